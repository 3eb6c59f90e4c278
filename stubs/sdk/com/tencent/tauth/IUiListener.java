// Stand-in for the QQ SDK's IUiListener, for running this app off a phone: told whether a share
// was handed to the QQ app.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(Object error);

    void onCancel();
}

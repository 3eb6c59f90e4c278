// Stand-in for Umeng push's PushAgent, for running this app off a phone: a no-op, as no push
// service is registered and no messages arrive.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {

    private static PushAgent instance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable() {
        Log.d("PushAgent", "enable: no push service off a phone");
    }
}

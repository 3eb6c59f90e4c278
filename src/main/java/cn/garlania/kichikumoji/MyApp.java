/*
 * Sets up process-wide services when the app starts: Umeng analytics settings, the Fresco image
 * pipeline backed by an OkHttp client, Logger, and then the WeChat, QQ and Weibo SDK handles, in
 * that order. The running Application stores itself in a static field so other code can reach it
 * through getInstance, which returns null until onCreate has run. Each of the three SDK getters is
 * synchronized and, if its field is null, reruns the same private init method that onCreate calls
 * before returning the handle.
 */
package cn.garlania.kichikumoji;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.orhanobut.logger.Logger;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.squareup.okhttp.OkHttpClient;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

public class MyApp extends Application {


    private static final String WX_APPID = "YOUR_WX_APPID";
    private static final String WX_APPID_DEBUG = "YOUR_WX_APPID_DEBUG";

    private static final String QQ_APPID = "YOUR_QQ_APPID";

    public static final String WEIBO_APPID = "YOUR_WEIBO_APPID";
    public static final String WEIBO_REDIRECT_URL = "http://api.example";
    /**
     * Permission names sent with Weibo authorization, joined into one comma-separated string;
     * every piece but the last ends with a comma, so the joined string has no gaps and no trailing
     * comma.
     */
    public static final String WEIBO_SCOPE =
            "email,direct_messages_read,direct_messages_write,"  //私信
            + "friendships_groups_read,friendships_groups_write,"   //好友管理
            + "statuses_to_me_read,follow_app_official_microblog,"  //微博
            + "invitation_write";

    private IWXAPI iwxapi;
    private Tencent mTencent;
    private IWeiboShareAPI mWeiboShareAPI;

    private static MyApp instance;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any SDK setup, so from here on getInstance returns this object instead of
        // null.
        instance = this;

        MobclickAgent.setDebugMode(false);// SDK调试模式

        AnalyticsConfig.enableEncrypt(true);
        MobclickAgent.openActivityDurationTrack(false);


        // Set up Fresco
        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory
                .newBuilder(this, new OkHttpClient())
                .build();
        // Fresco has to be initialized before any Drawee view is inflated, which is why it happens
        // here in Application.onCreate.
        Fresco.initialize(this, config);

        // Set up Logger
        Logger.init();

        WxOpenInit();
        QQOpenInit();
        WeiboOpenInit();
    }

    private void WeiboOpenInit() {
        //初始化新浪微博
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, WEIBO_APPID);
        mWeiboShareAPI.registerApp();    // 将应用注册到微博客户端

    }

    public synchronized IWeiboShareAPI getWeibo() {
        if (mWeiboShareAPI == null) {
            WeiboOpenInit();
        }
        return mWeiboShareAPI;
    }


    private void QQOpenInit() {
        //初始化腾讯QQ
        mTencent = Tencent.createInstance(QQ_APPID, this);
    }

    public synchronized Tencent getQQ() {
        if (mTencent == null) {
            QQOpenInit();
        }
        return mTencent;
    }

    private void WxOpenInit() {
        // The third argument asks the WeChat SDK to check the app signature; registerApp then
        // registers the same app id.
        iwxapi = WXAPIFactory.createWXAPI(this, WX_APPID, true);
        iwxapi.registerApp(WX_APPID);
    }

    public synchronized IWXAPI getWeChat() {
        if (iwxapi == null) {
            WxOpenInit();
        }
        return iwxapi;
    }


}

/*
 * Runs once when the app process starts and sets up the libraries it needs: the image pipeline,
 * crash reporting through Bugly, turning off the IM SDK's own crash reporting, and push messaging.
 */
package com.zenvavio.shixunlive;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.TIMManager;
import com.tencent.bugly.Bugly;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        Bugly.init(this.getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
        TIMManager.getInstance().disableCrashReport();
        JPushInterface.init(this);
    }
}

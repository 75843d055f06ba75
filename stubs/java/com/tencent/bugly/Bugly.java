// Stand-in for Bugly's Bugly entry class, written for this project from its caller
// (MyApplication.onCreate: Bugly.init(context, appId, debug)). The crashreport library on the class
// path has no Bugly class, so this hands on to CrashReport.initCrashReport; where that cannot run
// (no native library, no network) the failure is logged and ignored.
package com.tencent.bugly;

import android.content.Context;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

public class Bugly {
    private Bugly() {
    }

    /**
     * Only crash reporting is started; Bugly's own init also sets up its app upgrade module.
     */
    public static void init(Context context, String appId, boolean debug) {
        try {
            CrashReport.initCrashReport(context, appId, debug);
        } catch (Throwable t) {
            Log.w("Bugly", "crash report not started: " + t);
        }
    }
}

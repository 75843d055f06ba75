// Stand-in for JPush's JPushInterface (push service), written for this project from its caller
// (MyApplication.onCreate: JPushInterface.init(this)). There is no push service here: init only
// logs that it ran.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private JPushInterface() {
    }

    /**
     * Only logs; JPush's init starts its push service.
     */
    public static void init(Context context) {
        Log.i("JPushInterface", "init for " + context.getPackageName() + " (no push service in this build)");
    }
}

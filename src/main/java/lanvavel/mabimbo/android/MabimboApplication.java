/*
 * Application subclass that saves the application context in a static field during onCreate, so
 * code without a Context can reach it through getContext. It also builds one analytics Tracker on
 * first request and reuses it. leakWatch hands an object to the static leak watcher when one is
 * set; otherwise it only logs an error.
 */
package lanvavel.mabimbo.android;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import lanvavel.mabimbo.android.old.lib.U;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.squareup.leakcanary.RefWatcher;

public class MabimboApplication extends MultiDexApplication {

    private static RefWatcher refWatcher;
    private boolean hasLeakDebug = false;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this.getApplicationContext();
    }

    public static void leakWatch(Object object) {
        if(refWatcher != null) {
            U.log("LEAK WATCH");
            refWatcher.watch(object);
        } else {
            U.error("NO WATCHER");
        }
    }

    private static Context context;

    /**
     * Returns null until onCreate has run, because the static field is only assigned there.
     */
    public static Context getContext() {
        return context;
    }

    private Tracker mTracker;
    /**
     * Synchronized so that concurrent first calls cannot each build a Tracker; every caller gets
     * the same instance.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }

}

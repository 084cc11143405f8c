// Stand-in for a Google Analytics tracker: keeps its settings, the current screen name and the hits it is given; sends nothing.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private boolean mAutoActivityTracking, mExceptionReporting, mAdvertisingIdCollection;
    private String mScreenName;
    private final List<Map<String, String>> mHits = new ArrayList<>();

    public void enableAutoActivityTracking(boolean enabled) { mAutoActivityTracking = enabled; }
    public void enableExceptionReporting(boolean enabled) { mExceptionReporting = enabled; }
    public void enableAdvertisingIdCollection(boolean enabled) { mAdvertisingIdCollection = enabled; }
    public void setScreenName(String screenName) { mScreenName = screenName; }

    /** Kept with the screen name current when it was sent. */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (mScreenName != null) hit.put("screen", mScreenName);
        mHits.add(hit);
    }

    public String getScreenName() { return mScreenName; }
    public List<Map<String, String>> getHits() { return mHits; }
}

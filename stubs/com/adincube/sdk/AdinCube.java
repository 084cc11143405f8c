// Stand-in for the AdinCube ads SDK: an ad that is always available; nothing is shown, the rewarded listener hears fetched / shown, completed, hidden.
package com.adincube.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class AdinCube {
    private AdinCube() {
    }

    public static final class Rewarded {
        private static AdinCubeRewardedEventListener sListener;

        private Rewarded() {
        }

        public static boolean isReady(Activity activity) {
            return true;
        }

        public static void setEventListener(AdinCubeRewardedEventListener listener) {
            sListener = listener;
        }

        /** Reports the fetch later on the main thread, as the SDK's callbacks come after the call. */
        public static void fetch(Activity activity) {
            final AdinCubeRewardedEventListener l = sListener;
            if (l == null) return;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onAdFetched();
                }
            });
        }

        /** The ad is watched to its end at once: shown, completed, then hidden. */
        public static void show(Activity activity) {
            final AdinCubeRewardedEventListener l = sListener;
            if (l == null) return;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onAdShown();
                    l.onAdCompleted();
                    l.onAdHidden();
                }
            });
        }
    }

    public static final class Interstitial {
        private Interstitial() {
        }

        public static boolean isReady(Activity activity) {
            return true;
        }

        /** Shown and closed at once: nothing appears. */
        public static void show(Activity activity) {
        }
    }
}

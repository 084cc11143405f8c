// Stand-in for the AdinCube rewarded-ad listener: every event is a no-op unless overridden.
package com.adincube.sdk;

public abstract class AdinCubeRewardedEventListener {
    public void onAdFetched() {
    }

    public void onAdShown() {
    }

    public void onError(String error) {
    }

    public void onAdClicked() {
    }

    public void onAdCompleted() {
    }

    public void onAdHidden() {
    }
}

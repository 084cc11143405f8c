// Stand-in for the Google Play services client: connect/disconnect only set a flag; no service is reached.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
    private boolean mConnected;

    public void connect() { mConnected = true; }
    public void disconnect() { mConnected = false; }
    public boolean isConnected() { return mConnected; }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Api api) { return this; }

        public GoogleApiClient build() { return new GoogleApiClient(); }
    }
}

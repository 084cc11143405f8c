// Stand-in for the Google Play services client: connect/disconnect do nothing; no service is reached.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
    public void connect() { }
    public void disconnect() { }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Api api) { return this; }

        public GoogleApiClient build() { return new GoogleApiClient(); }
    }
}

// Stand-in for the ads library's ad request and its builder: it carries nothing to any network.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public Builder addNetworkExtras(Object extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

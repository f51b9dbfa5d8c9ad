// Stand-in for the MoPub SDK's SdkConfiguration: what the SDK is initialised with, built with
// Builder; the ad unit id is taken and not kept.
package com.mopub.common;

public class SdkConfiguration {

    private SdkConfiguration() {
    }

    public static class Builder {

        public Builder(String adUnitId) {
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}

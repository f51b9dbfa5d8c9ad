// Stand-in for the MoPub SDK's MoPubErrorCode: the error argument of the load-failure and
// playback-error callbacks.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL,
    VIDEO_NOT_AVAILABLE
}

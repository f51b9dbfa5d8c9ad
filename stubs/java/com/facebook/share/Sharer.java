// Stand-in for the Facebook SDK's Sharer: holds Result, what a share dialog hands its callback on
// success.
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}

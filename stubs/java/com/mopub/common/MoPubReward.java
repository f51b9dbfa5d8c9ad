// Stand-in for the MoPub SDK's MoPubReward: the completion argument; the project only passes it
// around.
package com.mopub.common;

public class MoPubReward {
}

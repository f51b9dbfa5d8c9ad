// Stand-in for the Facebook Audience Network SDK's Ad: what every ad callback is given.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}

// Stand-in for the Google Mobile Ads SDK's MediationAdRequest: only a parameter type here.
package com.google.ads.mediation;

public interface MediationAdRequest {
}

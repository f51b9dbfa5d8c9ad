// Stand-in for the MoPub SDK's PersonalInfoManager: keeps the consent state readable.
package com.mopub.common.privacy;

public class PersonalInfoManager {

    /** Null until consent is granted or revoked. */
    private Boolean consent;

    public void grantConsent() {
        consent = Boolean.TRUE;
    }

    public void revokeConsent() {
        consent = Boolean.FALSE;
    }

    /** Test hook: true if consent was granted, false if revoked, null if neither happened. */
    public Boolean getConsent() {
        return consent;
    }
}

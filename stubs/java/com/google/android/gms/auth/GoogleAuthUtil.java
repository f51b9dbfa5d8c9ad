// Stand-in for Play services' GoogleAuthUtil: nobody has granted access. getToken answers the
// token a run or test registered for the account with the hook setToken(account, token);
// otherwise it asks for consent by throwing UserRecoverableAuthException with an ACTION_CONSENT
// intent that nothing handles. While the availability code is not 0 it throws
// GooglePlayServicesAvailabilityException with that code.
package com.google.android.gms.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.PlayServicesStandIn;

import java.io.IOException;
import java.util.Collections;

public final class GoogleAuthUtil {
    public static final String ACTION_CONSENT = "com.google.android.gms.auth.CONSENT";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String account, String scope)
            throws IOException, GoogleAuthException {
        int code = PlayServicesStandIn.availability;
        if (code != 0) {
            throw new GooglePlayServicesAvailabilityException(code, "Google Play services not available", null);
        }
        String token = account != null ? PlayServicesStandIn.authTokens.get(account) : null;
        if (token != null) {
            return token;
        }
        Intent consent = new Intent(ACTION_CONSENT);
        consent.putExtra("authAccount", account);
        consent.putExtra("scope", scope);
        throw new UserRecoverableAuthException("NeedPermission", consent);
    }

    /** Forgets the token for whichever account holds it. */
    public static void clearToken(Context context, String token) {
        if (token != null) {
            PlayServicesStandIn.authTokens.values().removeAll(Collections.singleton(token));
        }
    }

    /** Hook: the token getToken answers for account; null removes it. */
    public static void setToken(String account, String token) {
        if (account == null) {
            return;
        }
        if (token == null) {
            PlayServicesStandIn.authTokens.remove(account);
        } else {
            PlayServicesStandIn.authTokens.put(account, token);
        }
    }
}

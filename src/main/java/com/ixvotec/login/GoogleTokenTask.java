/*
 * Supplies the OAuth token for GoogleAuthTask by asking GoogleAuthUtil for the stored account and
 * scope. Auth errors are handled here and yield null, while an IOException goes up to the base
 * task.
 */
package com.ixvotec.login;

import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.SharedPrefs;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;

public class GoogleTokenTask extends GoogleAuthTask {
    public GoogleTokenTask(GoogleSignInHelper helper, String authAccount, String scope) {
        super(helper, authAccount, scope);
    }

    @Override
    protected String getToken() throws IOException {
        String token = null;
        // The UserRecoverableAuthException catch must stay ahead of GoogleAuthException, its
        // superclass. It passes the recovery to the helper's UI thread, raises the req_authorize
        // flag and counts grant requests in SharedPrefs.
        try {
            token = GoogleAuthUtil.getToken(GameApp.mContext, accountName, scope);
        } catch (UserRecoverableAuthException userEx) {
            // Start the user recoverable action using the intent returned by
            // getIntent()
            helper.handleException(userEx);
            helper.setIsReqGrantAccessAccount(true);
            SharedPrefs.setInt("key_req_grant_access_account_count",
                    SharedPrefs.getInt("key_req_grant_access_account_count") + 1);
        } catch (GoogleAuthException fatalException) {
            logError("Unrecoverable error " + fatalException.getMessage(), fatalException);
        }
        return token;
    }
}

// Stand-in for the Facebook SDK's AccessToken: a parcelable token value plus the current token.
// Nobody is signed in until a run or test sets a token (setCurrentAccessToken, or
// LoginManager.simulateSuccess). Each change of the current token sends the local broadcast
// ACTION_CURRENT_ACCESS_TOKEN_CHANGED with the new token (or null) as EXTRA_NEW_ACCESS_TOKEN.
package com.facebook;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AccessToken implements Parcelable {
    public static final String ACTION_CURRENT_ACCESS_TOKEN_CHANGED = "com.facebook.sdk.ACTION_CURRENT_ACCESS_TOKEN_CHANGED";
    public static final String EXTRA_NEW_ACCESS_TOKEN = "com.facebook.sdk.EXTRA_NEW_ACCESS_TOKEN";
    /** A refreshed token lives 60 days. */
    private static final long REFRESHED_LIFETIME_MS = 60L * 24 * 3600 * 1000;

    private final String token;
    private final Set<String> permissions;
    private final long expiresMs;

    /** A token with no permissions. A null expiry means it never expires. */
    public AccessToken(String token, Date expires) {
        this(token, null, expires);
    }

    public AccessToken(String token, Collection<String> permissions, Date expires) {
        this.token = token;
        Set<String> granted = new LinkedHashSet<>();
        if (permissions != null) {
            granted.addAll(permissions);
        }
        this.permissions = Collections.unmodifiableSet(granted);
        this.expiresMs = expires != null ? expires.getTime() : Long.MAX_VALUE;
    }

    public static AccessToken getCurrentAccessToken() {
        return FacebookStandIn.currentAccessToken;
    }

    /** Makes token (may be null) the current one and broadcasts when it is a different object. */
    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = FacebookStandIn.currentAccessToken;
        FacebookStandIn.currentAccessToken = token;
        if (old != token) {
            Context context = FacebookStandIn.applicationContext;
            if (context != null) {
                Intent intent = new Intent(ACTION_CURRENT_ACCESS_TOKEN_CHANGED);
                intent.putExtra(EXTRA_NEW_ACCESS_TOKEN, token);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }

    /** Later on the main looper: replaces the current token, if any, by a copy valid 60 more days. */
    public static void refreshCurrentAccessTokenAsync() {
        FacebookStandIn.post(new Runnable() {
            @Override
            public void run() {
                AccessToken current = FacebookStandIn.currentAccessToken;
                if (current != null) {
                    setCurrentAccessToken(new AccessToken(current.token, current.permissions,
                            new Date(System.currentTimeMillis() + REFRESHED_LIFETIME_MS)));
                }
            }
        });
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    /** Never null. */
    public Date getExpires() {
        return new Date(expiresMs);
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresMs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeStringList(new ArrayList<>(permissions));
        dest.writeLong(expiresMs);
    }

    public static final Parcelable.Creator<AccessToken> CREATOR = new Parcelable.Creator<AccessToken>() {
        @Override
        public AccessToken createFromParcel(Parcel in) {
            String token = in.readString();
            List<String> permissions = new ArrayList<>();
            in.readStringList(permissions);
            return new AccessToken(token, permissions, new Date(in.readLong()));
        }

        @Override
        public AccessToken[] newArray(int size) {
            return new AccessToken[size];
        }
    };
}

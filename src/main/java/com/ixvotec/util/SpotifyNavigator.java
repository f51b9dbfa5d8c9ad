package com.ixvotec.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a music track: in the Spotify app when it is installed, otherwise on its web page.
 * trackInfo is a track URI ("spotify:track:<id>"), a web link or a bare track id.
 */
public class SpotifyNavigator {
    private static final String SPOTIFY_PACKAGE = "com.spotify.music";
    private static final String TRACK_URI_PREFIX = "spotify:track:";
    private static final String TRACK_WEB_PREFIX = "https://open.spotify.com/track/";

    public static void gotoSpotify(Context ctx, String trackInfo) {
        String info = trackInfo == null ? "" : trackInfo.trim();
        String appUri;
        String webUrl;
        if (info.startsWith("http://") || info.startsWith("https://")) {
            appUri = info;
            webUrl = info;
        } else if (info.startsWith(TRACK_URI_PREFIX)) {
            appUri = info;
            webUrl = TRACK_WEB_PREFIX + info.substring(TRACK_URI_PREFIX.length());
        } else {
            appUri = TRACK_URI_PREFIX + info;
            webUrl = TRACK_WEB_PREFIX + info;
        }
        Intent intent;
        if (PackageUtils.isHasPackage(ctx, SPOTIFY_PACKAGE)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUri));
            intent.setPackage(SPOTIFY_PACKAGE);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppServiceUtil.startActivity(ctx, intent);
    }
}

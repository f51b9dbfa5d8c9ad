/*
 * Each public check is a static test of one PushInfoData against one show rule. A failing check
 * goes through fail, which stores its code in the shared s_error_code_check and returns false. No
 * check here clears that field when it passes, so after a run of checks it holds the code of the
 * most recent failure, not necessarily of this run. getErrorCodeStr turns such a code into the
 * short text used for logs.
 */
package com.ixvotec.internalpush.core;

import android.content.Context;
import android.text.TextUtils;

import com.ixvotec.internalpush.data.PushInfoData;
import com.ixvotec.util.PackageUtils;

import java.io.File;

/**
 * Show rules of a promotion entry. Each check returns true when its rule passes; a failing check
 * leaves its code in s_error_code_check. Times in entries are seconds, stored show times are ms.
 */
public class PromotionChecker {
    private static final int CODE_INSTALLED = 1;
    private static final int CODE_NEW_PLAYER = 2;
    private static final int CODE_TIME_INVALID = 3;
    private static final int CODE_INTERVAL = 4;
    private static final int CODE_SHIELD = 5;
    private static final int CODE_DAY_LIMIT = 6;
    private static final int CODE_SHOW_TIMES = 7;
    private static final int CODE_BG_NOT_DOWNLOADED = 8;
    private static final int CODE_VIDEO_NOT_DOWNLOADED = 9;
    private static final int CODE_ICON_NOT_DOWNLOADED = 11;
    private static final int CODE_CLICKED = 12;

    /**
     * Written only by fail here. A reader must clear it before a run of checks, or a run that
     * passes leaves an older code in place.
     */
    public static int s_error_code_check = 0;

    /**
     * Returns false so that each check can record its code and give its result in one statement.
     */
    private static boolean fail(int code) {
        s_error_code_check = code;
        return false;
    }

    /**
     * new_player 1 shows to new players only, 2 to the others only, 0 to everyone.
     */
    public static boolean checkNewPlayerShow(PushInfoData d, boolean isNewPlayer) {
        int type = d.getNewPlayerType();
        // Example: type 1 with isNewPlayer false fails, and type 2 with isNewPlayer true fails.
        // Type 0 or any other value passes.
        if ((type == 1 && !isNewPlayer) || (type == 2 && isNewPlayer)) {
            return fail(CODE_NEW_PLAYER);
        }
        return true;
    }

    public static boolean checkIsNotInstalled(Context ctx, PushInfoData d) {
        // An entry with an empty package name passes without asking the package manager.
        if (!TextUtils.isEmpty(d.getPkgName()) && PackageUtils.isHasPackage(ctx, d.getPkgName())) {
            return fail(CODE_INSTALLED);
        }
        return true;
    }

    public static boolean checkTimeValid(PushInfoData d) {
        // Converted to seconds to match the entry's start and end times.
        long now = System.currentTimeMillis() / 1000;
        // A bound of 0 or less leaves that side open. A now equal to the start or end time still
        // passes.
        if ((d.getStartTime() > 0 && now < d.getStartTime()) || (d.getEndTime() > 0 && now > d.getEndTime())) {
            return fail(CODE_TIME_INVALID);
        }
        return true;
    }

    /**
     * Measured from the last show of the same kind: hit-top entries from the last hit-top show,
     * the others from the last open-screen show.
     */
    public static boolean checkInterval(PushInfoData d, long lastOpenScreenShow, long lastHitTopShow) {
        // A last-show time of 0 means no earlier show, and the check then passes.
        long last = d.isHitTopApp() ? lastHitTopShow : lastOpenScreenShow;
        // Example: interval 60 and the last show 30000 ms ago gives 30000 < 60000, so the check
        // fails.
        if (d.getShowInterval() > 0 && last > 0 && System.currentTimeMillis() - last < d.getShowInterval() * 1000) {
            return fail(CODE_INTERVAL);
        }
        return true;
    }

    /**
     * The shows of the current rotation are below rotation_times.
     */
    public static boolean checkShowTimes(PushInfoData d) {
        // Example: rotation_times 3 and 3 shows already gives 3 >= 3, so it fails. A
        // rotation_times of 0 turns the limit off.
        if (d.getRotationTimes() > 0 && d.getHaveRotationTimes() >= d.getRotationTimes()) {
            return fail(CODE_SHOW_TIMES);
        }
        return true;
    }

    public static boolean checkIsNotClicked(PushInfoData d) {
        if (d.isClicked()) {
            return fail(CODE_CLICKED);
        }
        return true;
    }

    public static boolean checkIconImgDownloaded(PushInfoData d) {
        if (!isCached(d.getIconImg(), d.getLocalPathIconImg())) {
            return fail(CODE_ICON_NOT_DOWNLOADED);
        }
        return true;
    }

    public static boolean checkBgImgDownloaded(PushInfoData d) {
        if (!isCached(d.getBgImg(), d.getLocalPathBgImg())) {
            return fail(CODE_BG_NOT_DOWNLOADED);
        }
        return true;
    }

    public static boolean checkVideoDownloaded(PushInfoData d) {
        if (!isCached(d.getVideoUrl(), d.getLocalPathVideo())) {
            return fail(CODE_VIDEO_NOT_DOWNLOADED);
        }
        return true;
    }

    /**
     * An entry without that file needs none.
     */
    private static boolean isCached(String url, String localPath) {
        // Example: no URL gives true with no file. A URL with an empty local path gives false, and
        // so does a path whose file has been deleted.
        return TextUtils.isEmpty(url) || (!TextUtils.isEmpty(localPath) && new File(localPath).exists());
    }

    /**
     * @param lastShieldTime when the player shielded the promotion (ms), 0 = never
     */
    public static boolean checkShieldTime(PushInfoData d, long lastShieldTime) {
        // Example: shielded 600000 ms ago with shield_time 3600 gives 600000 < 3600000, so it
        // fails.
        if (lastShieldTime > 0 && System.currentTimeMillis() - lastShieldTime < d.getShieldTime() * 1000) {
            return fail(CODE_SHIELD);
        }
        return true;
    }

    public static boolean checkDayLimit(PushInfoData d) {
        // A day limit of 0 or less means no daily cap.
        if (d.getDayLimit() > 0 && d.getTodayShowTimes() >= d.getDayLimit()) {
            return fail(CODE_DAY_LIMIT);
        }
        return true;
    }

    /**
     * Codes not in the list, such as 10, come back as "10 unknown".
     */
    public static String getErrorCodeStr(int code) {
        switch (code) {
            case 0:
                return "0 ok";
            case CODE_INSTALLED:
                return "1 installed";
            case CODE_NEW_PLAYER:
                return "2 not for this player";
            case CODE_TIME_INVALID:
                return "3 out of time";
            case CODE_INTERVAL:
                return "4 interval";
            case CODE_SHIELD:
                return "5 shielded";
            case CODE_DAY_LIMIT:
                return "6 day limit";
            case CODE_SHOW_TIMES:
                return "7 show times";
            case CODE_BG_NOT_DOWNLOADED:
                return "8 bg not downloaded";
            case CODE_VIDEO_NOT_DOWNLOADED:
                return "9 video not downloaded";
            case CODE_ICON_NOT_DOWNLOADED:
                return "11 icon not downloaded";
            case CODE_CLICKED:
                return "12 clicked";
            default:
                return code + " unknown";
        }
    }
}

/*
 * Builds and sends one analytics row for the "whitetile2_tabshow" table. The caller's six values
 * fill the first columns, narrowed to the column sizes, and every other column gets a fixed
 * placeholder or the current time and network state. Any exception while building or sending is
 * printed and swallowed.
 */
package com.ixvotec.exitpopup;

import com.ixvotec.base.util.DebugLog;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.NetworkUtil;
import com.ixvotec.util.report.ReportRecord;

public class TabShowReporter extends ReportRecord {
    public TabShowReporter() {
        super("whitetile2_tabshow");
    }

    /**
     * Values are narrowed by plain casts, so out-of-range input wraps: area1 = 70000 is stored as
     * short 4464, and action = 300 as byte 44.
     */
    public void report(int area1, int area_type, int action, int click_num,
                       int gain_num, String login_fail_reason) {
        try {
            putShort("area1", (short) area1);
            putByte("area_type", (byte) area_type);
            putByte("action", (byte) action);
            putShort("click_num", (short) click_num);
            putShort("gain_num", (short) gain_num);

            putString("login_fail_reason", login_fail_reason);
            // Both time columns use the same wall-clock time in seconds, not milliseconds.
            putLong("uptime", System.currentTimeMillis() / 1000);
            putLong("player_time", System.currentTimeMillis() / 1000);
            putString("network", String.valueOf(NetworkUtil.getNetworkState(GameApp.mContext)));
            // The remaining columns carry fixed zeros or empty strings, so each row has every
            // column this report fills.
            putString("source", "0");
            putInt("tab", 0);
            putInt("site", 0);

            putInt("music_id", 0);
            putString("music_name", "0");
            putInt("music_type", 0);
            putInt("first_login", 0);

            putString("account_id", "0");
            putInt("account_type", 0);
            putInt("ab_test_maidian", 0);
            putInt("login_crown", 0);

            putInt("login_star", 0);
            putInt("album_id", 0);
            putInt("music_id2", 0);

            putString("playlist_id", "");

            // The row is sent first and then rebuilt only for the debug log, so the log shows the
            // same values that were sent.
            NativeUtil.reportData(getTableName(), buildToReportStr(), true);
            DebugLog.d("pop_zzb", "埋点：" + buildToReportStr());
        } catch (Exception e) {

            e.printStackTrace();
        }

    }
}

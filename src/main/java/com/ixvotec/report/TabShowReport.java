/*
 * Builds and sends one tab-show row on the calling thread. The row holds upload time in seconds,
 * local time, mapped network code, the caller's action and status, and fixed values for area1,
 * music_id2, action2 and cover_id.
 */
package com.ixvotec.report;

import android.util.Log;

import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.NetworkUtil;
import com.ixvotec.util.report.ReportRecord;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TabShowReport extends ReportRecord {
    public TabShowReport() {
        super("whitetile2_tabshow_2");
    }

    public void report(int action, int status) {
        try {
            int state = NetworkUtil.getNetworkState(GameApp.mContext);
            // Map the network state to the report's network code; other values pass through
            switch (state) {
            case 0:
                state = 6;
                break;
            case 1:
                state = 1;
                break;
            case 2:
                state = 2;
                break;
            case 3:
                state = 3;
                break;
            case 4:
                state = 5;
                break;
            case 5:
                state = 4;
                break;
            default:
                break;
            }
            putLong("uptime", System.currentTimeMillis()/1000);
            // 24-hour HH, as in the other reports.
            putString("player_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            putInt("network", state);
            // These four fields are constants here; only action and status vary between calls.
            putInt("area1", 3118);
            putInt("action", action);
            putInt("music_id2", 99);
            putInt("status", status);
            putInt("action2", 0);
            putInt("cover_id", 0);
            // The action also goes to the debug log, tagged with the table name. An exception
            // anywhere in this method drops the row.
            Log.d("whitetile2_tabshow_2", ""+action);
            NativeUtil.reportData(getTableName(), buildToReportStr(), true);
        } catch(Exception e) {
        }
    }
}

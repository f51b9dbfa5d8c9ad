package com.ixvotec.report;

import android.text.format.DateFormat;
import android.util.Log;

import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.NetworkUtil;
import com.ixvotec.util.report.ReportRecord;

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
            // "hh" is the 12-hour clock with no AM/PM marker, so 13:05 is written 01:05; the other
            // reports use 24-hour HH.
            putString("player_time", DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date()).toString());
            putInt("network", state);
            // area1, music_id2, action2 and cover_id are fixed, the same in every row.
            putInt("area1", 3118);
            putInt("action", action);
            putInt("music_id2", 99);
            putInt("status", status);
            putInt("action2", 0);
            putInt("cover_id", 0);
            Log.d("whitetile2_tabshow_2", ""+action);
            NativeUtil.reportData(getTableName(), buildToReportStr(), true);
        } catch(Exception e) {
        }
    }
}

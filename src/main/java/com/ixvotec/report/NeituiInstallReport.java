/*
 * Records whether a package is installed, along with upload time in seconds, local time, mapped
 * network code and package name, and hands the row to NativeUtil.reportData. Unlike the card and
 * popup reports, it runs on the calling thread and catches only Exception.
 */
package com.ixvotec.report;

import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.AppServiceUtil;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.NetworkUtil;
import com.ixvotec.util.report.ReportRecord;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NeituiInstallReport extends ReportRecord {

    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public NeituiInstallReport() {
        super("whitetile2_neitui_installs");
    }

    private void reportInstall(String pkgName) {
        try {
            // install_states is 1 when AppServiceUtil finds the package and 2 otherwise.
            int istate = 2;
            if (AppServiceUtil.isHasPackage(pkgName)) {
                istate = 1;
            }
            int state = NetworkUtil.getNetworkState(GameApp.mContext);
            // Map the network state to the report's network code; other values pass through
            switch (state) {
            // A state of 0 is reported as 6, and an unlisted state such as 9 keeps its value.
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
            putString("player_time", dateFormat.format(new Date()));
            putInt("network", state);
            putByte("install_states", (byte)istate);
            putString("pkgname", pkgName);
            NativeUtil.reportData(getTableName(), buildToReportStr(), true);
        } catch (Exception e) {
        }
    }

    public static void reportNeituiInstall(String pkgName) {
        // Builds a fresh report for each call, so the formatter and fields of one instance are not
        // reused.
        new NeituiInstallReport().reportInstall(pkgName);
    }
}

/*
 * Reports an action on a popup. reportNeituiPopup posts to BackgroundExecutor, and the run builds
 * a new report with upload time in seconds, local time, mapped network code, popup, style, action,
 * package and ab value. It then sends the row through NativeUtil.reportData.
 */
package com.ixvotec.report;

import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.NetworkUtil;
import com.ixvotec.util.report.ReportRecord;
import com.ixvotec.util.async.BackgroundExecutor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NeituiPopupReport extends ReportRecord {

    /**
     * Each background run creates its own report, so this formatter is used by one thread only.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public NeituiPopupReport() {
        super("whitetile2_neitui_popup");
    }

    private void reportPopup(String popup, int action, int style, String pkgName, int ab) {
        try {
            int state = NetworkUtil.getNetworkState(GameApp.mContext);
            // Map the network state to the report's network code; other values pass through
            switch (state) {
                // States 4 and 5 swap to 5 and 4, 0 becomes 6, and 1 to 3 are kept.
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
            putString("popup", popup);
            putInt("style", style);
            putInt("action", action);
            putString("pkgname", pkgName);
            putInt("ab", ab);
            // Any Exception or Error here, even one from reportData, is swallowed and the row is
            // lost.
            NativeUtil.reportData(getTableName(), buildToReportStr(), true);
        } catch (Exception e) {
        } catch (Error e){
        }
    }

    public static void reportNeituiPopup(final String popup, final int action, final int style, final String pkgName, final int abType) {
        // The caller returns before the row is built, so the timestamps record when the task runs,
        // not when it was posted.
        BackgroundExecutor.post(new Runnable(){
            @Override
            public void run() {
                new NeituiPopupReport().reportPopup(popup, action, style, pkgName, abType);
            }
        });
    }
}

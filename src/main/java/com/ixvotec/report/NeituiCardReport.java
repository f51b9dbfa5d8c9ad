/*
 * Reports an event about a card. reportNeituiCard posts the work to BackgroundExecutor, and each
 * run builds a fresh report holding the upload time, local time, mapped network code, section,
 * card id, package, error code and info. It then hands the row to NativeUtil.reportData.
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

public class NeituiCardReport extends ReportRecord {

    /**
     * A new report object is built for each background run, so this formatter is never shared
     * between threads.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public NeituiCardReport() {
        super("whitetile2_neitui_mofang");
    }

    private void reportCard(byte section, int cardId, String pkgName, byte errorCode, String errorInfo) {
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
            putString("player_time", dateFormat.format(new Date()));
            putInt("network", state);
            putByte("section", section);
            putInt("card_id", cardId);
            putString("pkgname", pkgName);
            putByte("err_code", errorCode);
            putString("err_info", errorInfo);
            // Any Exception or Error while building or sending drops the row without a trace.
            NativeUtil.reportData(getTableName(), buildToReportStr(), true);
        } catch (Exception e) {

        } catch (Error e){

        }
    }

    public static void reportNeituiCard(final int section, final int cardId, final String pkgName, final int errorCode) {
        // Sends an empty error info.
        reportNeituiCard(section, cardId, pkgName, errorCode, "");
    }

    public static void reportNeituiCard(final int section, final int cardId, final String pkgName, final int errorCode, final String errorInfo) {
        BackgroundExecutor.post(new Runnable(){

            @Override
            public void run() {
                // section and errorCode are narrowed to byte, so 300 becomes 44. This runs after
                // the caller has already returned.
                new NeituiCardReport().reportCard((byte)section, cardId, pkgName, (byte)errorCode, errorInfo);
            }
        });
    }
}

/*
 * Builds one row for the whitetile2_ad_request table from an ad request's action, error code,
 * source and ad type. It adds the local time in seconds and the network state, logs the text and
 * hands it to NativeUtil.reportData.
 */
package com.ixvotec.util.report2;

import com.ixvotec.base.util.DebugLog;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.NetworkUtil;
import com.ixvotec.util.report.ReportRecord;

public class AdRequestReport extends ReportRecord {
    private static final String TABLE_NAME = "whitetile2_ad_request";

    public AdRequestReport() {
        super(TABLE_NAME);
    }

    /**
     * 
     * @param action 动作
     */
    public void report(int action, int reason, int srcId, int adType) {
        try {
            // Dividing milliseconds by 1000 gives whole seconds, e.g. 1234567 ms becomes 1234.
            putLong("uptime", System.currentTimeMillis() / 1000);
            putByte("network", NetworkUtil.getNetworkState(GameApp.mContext));
            putInt("action", action);
            putInt("errorcode", reason);
            putInt("source", srcId);
            putInt("ad_type", adType);

            String reportContent = this.buildToReportStr();
            DebugLog.d("reportAd", "tableName:" + this.getTableName() + "    data:" + reportContent);
            NativeUtil.reportData(this.getTableName(), reportContent, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

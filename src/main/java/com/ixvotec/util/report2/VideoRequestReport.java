/*
 * Builds one whitetile2_video_request row from a video ad request's action, error code, source, ad
 * type and scene. It adds the local time in seconds and the network state, then logs the text
 * under reportAd and sends it through NativeUtil.reportData.
 */
package com.ixvotec.util.report2;

import com.ixvotec.base.util.DebugLog;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.NetworkUtil;
import com.ixvotec.util.report.ReportRecord;

public class VideoRequestReport extends ReportRecord {
    private static final String TABLE_NAME = "whitetile2_video_request";

    public VideoRequestReport() {
        super(TABLE_NAME);
    }

    /**
     * 
     * @param action 动作
     */
    public void report(int action, int reason, int srcId, int adType, int scene) {
        try {
            putLong("uptime", System.currentTimeMillis() / 1000);
            putByte("network", NetworkUtil.getNetworkState(GameApp.mContext));
            putInt("action", action);
            putInt("errorcode", reason);
            putInt("source", srcId);
            putInt("ad_type", adType);
            // Same fields as AdRequestReport, with scene added.
            putInt("scene", scene);

            String reportContent = this.buildToReportStr();
            DebugLog.d("reportAd", "tableName:" + this.getTableName() + "    data:" + reportContent);
            NativeUtil.reportData(this.getTableName(), reportContent, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

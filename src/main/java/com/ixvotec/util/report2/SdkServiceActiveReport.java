/*
 * Sends a single cmplaysdk_service_active row with action fixed at 1, the local time in seconds
 * under uptime2, the network state and four empty reserve fields. It logs the text before sending.
 */
package com.ixvotec.util.report2;

import com.ixvotec.base.util.DebugLog;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.NetworkUtil;
import com.ixvotec.util.report.ReportRecord;

/**
 * 常驻服务启动
 */
public class SdkServiceActiveReport extends ReportRecord {
    private static final String TABLE_NAME = "cmplaysdk_service_active";

    public SdkServiceActiveReport() {
        super(TABLE_NAME);
    }

    public void report() {
        try {
            putLong("uptime2", System.currentTimeMillis() / 1000); // 用户本地时间
            putByte("network", NetworkUtil.getNetworkState(GameApp.mContext)); // 网络
            putInt("action", 1); // 动作
            // Empty reserve strings are still sent as keys with nothing after the equals sign,
            // e.g. reserve1=.
            putString("reserve1", "");
            putString("reserve2", "");
            putString("reserve3", "");
            putString("reserve4", "");

            String reportContent = this.buildToReportStr();
            DebugLog.d(TABLE_NAME, "tableName:" + this.getTableName() + "    data:" + reportContent);
            NativeUtil.reportData(this.getTableName(), reportContent, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

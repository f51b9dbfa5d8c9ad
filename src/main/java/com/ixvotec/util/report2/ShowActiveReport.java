/*
 * Sends one cmplaysdk_show_active row carrying the caller's action as type1, along with the
 * first-play flag and survival time. It adds the local time in seconds, the network state and a
 * GMT-formatted time from NativeUtil in reserve1.
 */
package com.ixvotec.util.report2;

import com.ixvotec.base.util.DebugLog;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.NetworkUtil;
import com.ixvotec.util.report.ReportRecord;

public class ShowActiveReport extends ReportRecord {

    private static final String TABLE_NAME = "cmplaysdk_show_active";

    public ShowActiveReport() {
        super(TABLE_NAME);
    }
    
    public void report(int action, int firstPlay, long survivalTime) {
        try {
            putLong("uptime2", System.currentTimeMillis() / 1000); // 用户本地时间
            putByte("network", NetworkUtil.getNetworkState(GameApp.mContext)); // 网络
            putInt("type1",action);
            putInt("firstplay",firstPlay); // 是否是第一次玩游戏
            putString("reserve1", NativeUtil.getCurTimeFormatGMT()); //GMT时间
            // reserve2 to reserve4 are sent empty, so they appear as key= in the text.
            putString("reserve2", "");
            putString("reserve3", "");
            putString("reserve4", "");
            putLong("survival_time", survivalTime); //存活时间

            String reportContent = this.buildToReportStr();
            // Logs under the infoc_log tag before the data goes to NativeUtil.reportData;
            // exceptions are printed and not rethrown.
            DebugLog.d("infoc_log", "tableName:" + this.getTableName() + "    data:" + reportContent);
            NativeUtil.reportData(this.getTableName(), reportContent, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

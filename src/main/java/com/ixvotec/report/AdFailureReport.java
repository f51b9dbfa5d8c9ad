/*
 * Logs an ad failure as one report row with a seconds timestamp, ad type, code and info; any
 * exception is printed and swallowed.
 */
package com.ixvotec.report;

import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.report.ReportRecord;

/**
 * 记录广告加载失败的情况
 */
public class AdFailureReport extends ReportRecord {
    public AdFailureReport() {
        super("whitetile2_ad_failure");
    }

    public void report(int type, int code, String info) {
        try {
            putLong("uptime2", System.currentTimeMillis()/1000);
            // The short casts keep only 16 bits, so a code of 70000 is stored as 4464.
            putInt("ad_type", (short)type);
            putInt("ad_code", (short)code);
            putString("ad_info", info);
            NativeUtil.reportData(getTableName(), buildToReportStr(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

package com.ixvotec.report;

import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.NetworkUtil;
import com.ixvotec.util.report.ReportRecord;

public class ChannelReport extends ReportRecord {
    public ChannelReport() {
        super("whitetile2_reportchannel");
    }

    /**
     * Reports a channel action; channelId is parsed as the second channel id.
     */
    public void report(String channelId, int type) {
        try {
            int channel = 0;
            // channelid is always written as 0.
            putInt("channelid", channel);
            // A non-numeric or null channelId throws here, and the whole row is dropped silently.
            channel = Integer.parseInt(channelId);
            putInt("channelid2", channel);
            putInt("action", type);
            putLong("uptime", System.currentTimeMillis()/1000);
            // The raw network state is sent here, without the remapping the other reports apply.
            putInt("network", NetworkUtil.getNetworkState(GameApp.mContext));
            NativeUtil.reportData(getTableName(), buildToReportStr(), true);
        } catch (Exception e){

        }
    }
}

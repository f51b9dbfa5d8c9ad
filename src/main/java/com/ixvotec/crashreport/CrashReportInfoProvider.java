package com.ixvotec.crashreport;

/**
 * What a crash record says about the app: its channel and the process that crashed.
 */
public interface CrashReportInfoProvider {

    String getChannelId();

    String getProcessName();
}

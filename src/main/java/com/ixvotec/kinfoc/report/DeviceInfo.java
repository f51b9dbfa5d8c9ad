package com.ixvotec.kinfoc.report;

/**
 * Device fields used in request headers and reports.
 */
public class DeviceInfo {
    public String strBrand;
    public String strModel;
    public int sdk;
    /** The app's versionCode as text. */
    public String strVersionCode;
}

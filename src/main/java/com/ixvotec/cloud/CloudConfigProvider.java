/*
 * Sets out the contract CloudConfigManager implements and forwards to its delegate: two refresh
 * triggers, typed reads keyed by config id, section and item with a fallback value, and two calls
 * that return a section's raw data as a single string or as a list.
 */
package com.ixvotec.cloud;

import android.content.Context;

import java.util.List;

/**
 * Both CloudConfigManager and the delegate it builds in its constructor implement this interface.
 */
public interface CloudConfigProvider {

    void forceRefreshData(Context context);
    void refreshData(Context context, boolean forceRefresh);

    boolean getBooleanValue(int cloudConfigId, String sectionId, String itemId, boolean defaultValue);
    double getDoubleValue(int cloudConfigId, String sectionId, String itemId, double defaultValue);
    long getLongValue(int cloudConfigId, String sectionId, String itemId, long defaultValue);
    String getStringValue(int cloudConfigId, String sectionId, String itemId, String defaultValue);
    int getIntValue(int cloudConfigId, String sectionId, String itemId, int defaultValue);

    String getData(int cloudConfigId, String sectionId);
    List<String> getDatas(int cloudConfigId, String sectionId);
}

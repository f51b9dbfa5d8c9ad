// Stand-in for the project's cocos2d-x engine hook ICloudConfigGetter: the engine reads cloud config
// through it (the NativeUtil shadow reaches it with Cocos2dxHelper.getCloudConfigGetter()).
package org.cocos2dx.lib;

public interface ICloudConfigGetter {
    boolean getBooleanValue(int appId, String tagName, String key, boolean defValue);

    String getData(int appId, String tagName);

    double getDoubleValue(int appId, String tagName, String key, double defValue);

    int getIntValue(int appId, String tagName, String key, int defValue);

    long getLongValue(int appId, String tagName, String key, long defValue);

    String getStringValue(int appId, String tagName, String key, String defValue);
}

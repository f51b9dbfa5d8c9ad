package com.ixvotec.internalpush.data;

/**
 * A promotion as a screen shows it. Subclasses fill the fields from their own data.
 */
public class BaseCardInfo implements PushData {
    protected long proId;
    protected String pkgName;
    protected String proName;
    protected int jumpType;
    protected String jumpUrl;
    protected long priority;

    public BaseCardInfo() {
    }

    @Override
    public long getProId() {
        return proId;
    }

    @Override
    public String getPkgName() {
        return pkgName;
    }

    @Override
    public long getPriority() {
        return priority;
    }

    @Override
    public int getJumpType() {
        return jumpType;
    }

    @Override
    public String getJumpUrl() {
        return jumpUrl;
    }
}

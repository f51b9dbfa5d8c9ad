package com.ixvotec.internalpush.data;

/**
 * What click handling and JumpHelper need from a promotion.
 */
public interface PushData {
    long getProId();

    String getPkgName();

    long getPriority();

    int getJumpType();

    String getJumpUrl();
}

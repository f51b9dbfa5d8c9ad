package com.ixvotec.share;

/**
 * The channel a share target sends to.
 */
public enum ShareChannel {
    Facebook,
    Messenger,
    Twitter,
    System,
    WeChat
}

package com.ixvotec.sharebase.share;

import com.ixvotec.sharebase.login.LoginListener;

/**
 * 分享登录回调
 */

public interface ShareLoginListener extends LoginListener {
}

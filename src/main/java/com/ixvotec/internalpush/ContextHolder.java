package com.ixvotec.internalpush;

import android.content.Context;

/**
 * The context the promotion module's static helpers use. InternalPush.init sets the application;
 * ExitGameParseCloudData sets the context it is built with.
 */
public class ContextHolder {
    public static Context mContext;
}

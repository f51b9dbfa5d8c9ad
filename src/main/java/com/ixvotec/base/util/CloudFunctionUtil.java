package com.ixvotec.base.util;

/**
 * The cloud config id that the promotion data lives under.
 */
public class CloudFunctionUtil {
    private static final int CLOUD_FUNCTION_TYPE = 2;

    public static int getCloudFunctionType() {
        return CLOUD_FUNCTION_TYPE;
    }
}

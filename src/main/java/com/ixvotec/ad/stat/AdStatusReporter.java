/*
 * Reports how many video or interstitial ads were shown by sending an HTTP GET to a stats
 * endpoint, and keeps the unsent count in SharedPrefs. sendAdStatus passes a type and count to
 * ReportService through an Intent. recordAdStatus does the request on a background executor,
 * setting the stored count for that ad type to 0 on success or saving it for a later retry on
 * failure. pingUrl makes the request and counts only HTTP 200 as success.
 */
package com.ixvotec.ad.stat;

import android.content.Intent;

import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.ReportService;
import com.ixvotec.util.NetworkUtil;
import com.ixvotec.util.PackageUtils;
import com.ixvotec.util.AppServiceUtil;
import com.ixvotec.util.Logger;
import com.ixvotec.util.SharedPrefs;
import com.ixvotec.util.async.BackgroundExecutor;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 说明: 广告状态统计上报
 */

public class AdStatusReporter {

    public static final int AD_VIDEO_SHOW = 1;          //视频广告展示
    public static final int AD_INTERSTITIAL_SHOW = 2;   //插屏广告展示

    public static final String URL_TOP = "http://p2.adstat.example/adv-stat?"; //统计上报的url头

    /**
     * Used for both the connect and the read timeout, so one ping can hold the background thread
     * for about 20 seconds.
     */
    public final static int TIME_OUT = 1000 * 10;   //ping的超时时间 10s

    /**
     * 上报视屏和插屏展示次数
     */
    public static void recordAdStatus(final int adType, final int showCount, final boolean isResend) {
        BackgroundExecutor.post(new Runnable() {
            @Override
            public void run() {
                StringBuffer buffer = new StringBuffer();
                // A count of zero or less sends nothing and leaves the stored count unchanged.
                if (showCount > 0) {
                    // For example, adType 1 and showCount 3 give URL_TOP followed by
                    // s=1&c=3&m=<MCC>&v=<app version>.
                    buffer.append(URL_TOP)
                            .append("s=").append(adType)
                            .append("&c=").append(showCount)
                            .append("&m=").append(NetworkUtil.getMCC(GameApp.mContext))
                            .append("&v=").append(PackageUtils.getAppVersion(GameApp.mContext));
                    Logger.info("AdUtil", "记录 recordAdStatus = " + buffer);
                    boolean result = pingUrl(buffer.toString());
                    // A type other than the two constants is still sent, but no stored count
                    // changes for it.
                    switch (adType) {
                        case AD_VIDEO_SHOW:
                            //上传服务器成功，则重置KEY，失败则存储进下次上传
                            if (result) {
                                SharedPrefs.setInt("key_ad_video_show", 0);
                            } else {
                                // On failure the stored count is overwritten with showCount rather
                                // than added to, so callers must pass the full pending total. When
                                // isResend is true a failed count is not kept for retry.
                                if (!isResend) {
                                    SharedPrefs.setInt("key_ad_video_show", showCount);
                                }
                            }
                            break;
                        case AD_INTERSTITIAL_SHOW:
                            if (result) {
                                SharedPrefs.setInt("key_ad_interstitial_show", 0);
                            } else {
                                if (!isResend) {
                                    SharedPrefs.setInt("key_ad_interstitial_show", showCount);
                                }
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * 展示视频或者插屏的时候，上传统计
     *
     * @param status 视频 AD_VIDEO_SHOW；插屏 AD_INTERSTITIAL_SHOW
     */
    public static void sendAdStatus(int status, int count) {
        // Nothing is sent from here; the report command, ad type and count go as Intent extras to
        // ReportService.
        Intent intent = new Intent(GameApp.mContext, ReportService.class);
        intent.putExtra("command_start_report", "command_record_ad");
        intent.putExtra("command_record_ad_status", status);
        intent.putExtra("command_record_ad_count", count);
        AppServiceUtil.startService(GameApp.mContext, intent);
    }

    /**
     * http Ping，使用HttpUrlConnection实现
     *
     * @param url 需要ping的地址
     * @return 是否成功
     */
    private static boolean pingUrl(String url) {
        HttpURLConnection conn = null;
        try {
            URL urlget = new URL(url);
            conn = (HttpURLConnection) urlget.openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            conn.setUseCaches(false);
            conn.setRequestMethod("GET");
            // Any other status, and any exception from parsing the URL, connecting or reading,
            // counts as failure.
            if (conn.getResponseCode() == 200) {
                Logger.info("AdUtil", "成功 = conn.getContent() = " + url);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Disconnects whether the request succeeded, got another status or threw.
            if (null != conn) {
                conn.disconnect();
            }
        }
        Logger.info("AdUtil", "失败 = " + url);
        return false;
    }
}

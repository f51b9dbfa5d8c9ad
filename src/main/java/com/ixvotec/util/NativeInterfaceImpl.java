package com.ixvotec.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.ixvotec.social.AccountManager;
import com.ixvotec.social.SocialManager;
import com.ixvotec.ad.AdListener2;
import com.ixvotec.ad.AdManager;
import com.ixvotec.ad.AdProvider;
import com.ixvotec.ad.stat.AdStatusReporter;
import com.ixvotec.base.PayAdapter;
import com.ixvotec.base.PayCallback;
import com.ixvotec.base.util.DebugLog;
import com.ixvotec.base.util.MainThreadUtil;
import com.ixvotec.appcard.CardManager;
import com.ixvotec.cloud.CloudConfigManager;
import com.ixvotec.debug.upload.DebugInfoUploader;
import com.ixvotec.dialog.TextInputDialog;
import com.ixvotec.exitpopup.ExitPopupManager;
import com.ixvotec.exitpopup.TabShowReporter;
import com.ixvotec.game.GameSceneManager;
import com.ixvotec.game.TidStringManager;
import com.ixvotec.internalpush.InternalPushConfig;
import com.ixvotec.internalpush.InternalPushHelper;
import com.ixvotec.internalpush.ui.OpenScreenActivity;
import com.ixvotec.ipc.SyncIpcProvider;
import com.ixvotec.kinfoc.report.KInfocReportManager;
import com.ixvotec.kinfoc.report.DeviceInfoProvider;
import com.ixvotec.notification.EnergyNotifier;
import com.ixvotec.notification.NotificationDispatcher;
import com.ixvotec.pay.PayAdapterGetter;
import com.ixvotec.report.SessionReporter;
import com.ixvotec.report.TabShowReport;
import com.ixvotec.share.EventLogger;
import com.ixvotec.share.ShareConfig;
import com.ixvotec.share.ShareHelper;
import com.ixvotec.channel.ChannelConfig;
import com.ixvotec.channel.ChannelInfo;
import com.ixvotec.channel.ProcessUtil;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.tile2.ui.ChristmasShareActivity;
import com.ixvotec.tile2.ui.LoveShareActivity;
import com.ixvotec.tile2.ui.ReportService;
import com.ixvotec.tile2.ui.ShareActivity;
import com.ixvotec.tile2.ui.SongMixShareActivity;
import com.ixvotec.tile2.ui.view.GiftCodeDialog;
import com.ixvotec.util.gamedata.GameTimeStore;
import com.ixvotec.util.report2.AddDataReport;
import com.ixvotec.util.report2.ShowActiveReport;
import com.ixvotec.webview.broadcast.WebBroadcast;
import com.ixvotec.webview.info.FeedbackInfo;
import com.ixvotec.webview.ipc.store.WebViewStore;
import com.ixvotec.webview.ui.WebViewActivity;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.ijinshan.cloudconfig.init.CloudConfigInitializer;
import com.ijinshan.cloudconfig.store.CloudConfigStore;
import com.umeng.analytics.game.UMGameAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeInterfaceImpl implements NativeInterface {
    /**
     * Static, so it is shared by every instance and survives as long as the process. Only the
     * background task in getDeviceAdId(Context, GAIDCallback) writes it; it stays null until a
     * lookup succeeds, and getDeviceAdId() falls back to the stored "key_gaid" preference while it
     * is null or empty.
     */
    private static String deviceAdId = null;
    /**
     * Action codes the native side passes as actionType to doAction. Because each is a final field
     * initialised with a constant, it counts as a compile-time constant and can be used as a case
     * label in doAction's switch. Code 5 has no case there, so it lands in default and does
     * nothing, like any unknown code.
     */
    private final int PAY_ACTION_GET_PRICE = 0;
    private final int PAY_ACTION_INIT = 1;
    private final int PAY_ACTION_QUERY_ORDERS = 2;
    private final int PAY_ACTION_PURCHASE = 3;
    private final int PAY_ACTION_CONSUME_ORDER = 4;
    private final int PAY_ACTION_IGNORED = 5;
    private final int PAY_ACTION_GET_SUBSCRIBE_INFO = 6;
    private final int PAY_ACTION_SUBSCRIBE_PURCHASE = 7;
    private final int PAY_ACTION_SUBSCRIBE_PAGE = 8;
    /**
     * Lazy caches for getVersionName and getVersionCode. Both start null; an empty string also
     * counts as unset, so a lookup that returned "" is retried on the next call.
     */
    private String versionName;
    private String versionCode;
    /**
     * Asset path opened by readPhoneCfgFromAsset; its phone_cfg_version field is what getPhoneCfg
     * compares against the cloud copy.
     */
    private final String phoneCfgAssetPath = "res/phonecfg.json";

    private final String phoneCfgFileName = "phonecfg.json";
    private final String wavemixInfoName = "wavemix-info";
    /**
     * One preferences file holds both the user mix switch and the decode time, so
     * getUserEnableMix, setUserEnableMix, getDecodeSimpleTime and setDecodeSimpleTime all open it
     * by this name.
     */
    private final String soundMixPrefsName = "com.ixvotec.lptms1.soundmix";
    private final String userEnableMixKey = "user_enable_mix";
    private final String decodeSimpleTimeKey = "decode_simple_time2";
    /**
     * Current unlock batch. startUnLockSongs adds one JSON object per song and refuses new input
     * while this list is non-empty; sendUnLockSuccess counts acknowledged songs in unlockKeys and
     * clears both lists once that count reaches this list's size. Neither list is synchronized, so
     * the calls are expected to come from one thread.
     */
    private ArrayList<JSONObject> unlockSongJsons = new ArrayList<JSONObject>();
    private ArrayList<String> unlockKeys = new ArrayList<String>();


    @Override
    public String getToken(int platform) {
        return SocialManager.getInstance().getToken(platform);
    }

    @Override
    public boolean isLogin(int platform) {
        return SocialManager.getInstance().isLogin(platform);
    }

    /**
     * AppActivity.getContext() must return the AppActivity itself; any other Context makes the
     * cast throw ClassCastException before the social manager is reached.
     */
    @Override
    public void loginIn(int platform) {
        AppActivity context = (AppActivity) AppActivity.getContext();
        SocialManager.getInstance().loginIn(context, platform);
    }

    @Override
    public void loginInReqFriendPermission() {
        AppActivity context = (AppActivity) AppActivity.getContext();
        AccountManager.getInstance().loginInReqFriendPermission(context);
    }

    /**
     * Status codes handed to NativeUtil.adStatusCallback by the listeners that showAd builds:
     * shown, watched to the end, skipped, closed, and failed to show.
     */
    public final int AD_SHOW = 1;
    public final int AD_COMPLETED = 2;
    public final int AD_CANCEL = 3;
    public final int AD_CLOSE = 4;
    public final int AD_CANNOT_SHOW = 5;

    @Override
    public void doRateUs() {
        AppServiceUtil.doRateUs(GameApp.mContext);
    }

    @Override
    public void scheduleNotification(int id, String title, String content, String ticker, String nextTime, int duration) {
        // The duration is multiplied by 1000 before it reaches the dispatcher, so 30 arrives as
        // 30000. The product is int arithmetic, so a duration above 2147483 wraps around to a
        // wrong value.
        NotificationDispatcher.getInstance().scheduleNotification(id, title, content, ticker, nextTime, duration * 1000);
    }

    @Override
    public void cancelNotificationSchedule(int notifyId) {
        NotificationDispatcher.getInstance().cancelNotificationSchedule(notifyId);
    }

    @Override
    public void showNotification(int id, String title, String content, String ticker) {
        NotificationDispatcher.getInstance().showNotification(id, title, content, ticker);
    }

    @Override
    public void clearNotification(int id) {
        NotificationDispatcher.getInstance().clearNotification(id);
    }

    @Override
    public void scheduleClearNotification(int id, String nextTime) {
        NotificationDispatcher.getInstance().scheduleClearNotification(id, nextTime);
    }

    @Override
    public void openApp(String pkName) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity; the NullPointerException from addFlags is caught below, so the call
        // then just logs a stack trace and opens nothing.
        try {
            Context context = GameApp.mContext;
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(pkName);
            // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called on a Context that is
            // not an Activity; without it the platform throws instead of launching.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getpkName() {
        // String.valueOf turns a null package name into the text "null" rather than returning
        // null.
        return String.valueOf(GameApp.mContext.getPackageName());
    }

    /**
     * Copies the stream in 1024-byte chunks into memory until read returns -1, then decodes
     * everything at once as UTF-8. The stream is read to its end but left open; the caller owns
     * closing it. getOpenFileList passes "" as the encoding argument.
     */
    public static String InputStreamTOString(InputStream in, String encoding)
            throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int count = -1;
        while ((count = in.read(data, 0, 1024)) != -1) {
            outStream.write(data, 0, count);
        }
        return new String(outStream.toByteArray(), "UTF-8");
    }

    /**
     * Dumps the current log buffer to logcat.txt under the directory
     * ChannelInfo.getExternalStorageDirectoryx reports and returns that file, or null when no
     * context is available or no file was written. It blocks the calling thread until the logcat
     * process exits.
     */
    @Override
    public File getLogcat(Context ctx) {
        if (ctx == null) {
            ctx = GameApp.mContext;
        }

        if (ctx == null) {
            Log.d("feedback", "context is null");
            return null;
        }
        String logFilePath = ChannelInfo.getExternalStorageDirectoryx(ctx) + "/logcat.txt";
        File logFile = new File(logFilePath);
        // The old dump is removed first so that the existence check at the end reflects this run
        // only; without it a stale file from an earlier call would be returned even when logcat
        // failed.
        if (logFile.exists()) {
            logFile.delete();
        }

        Log.d("feedback", "getting logcat to " + logFilePath);
        try {
            // "-d" makes logcat dump the buffer and exit instead of streaming forever, so waitFor
            // returns; "-f" writes into the file and "-v threadtime" adds time and thread columns
            // to each line.
            Process p = Runtime.getRuntime().exec("logcat -v threadtime -d -f " + logFilePath);
            try {
                int retCode = p.waitFor();
                Log.d("feedback", "get adb log finished at " + retCode);
            } finally {
                // destroy runs in finally so the child process is released even if waitFor is
                // interrupted; that exception and any exec failure are swallowed by the empty
                // catch below.
                p.destroy();
            }
        } catch (Exception ex) {
        }
        return logFile.exists() ? logFile : null;
    }

    @Override
    public String getChannel() {
        // Flavor checks win over the configured channel id, and Amazon is checked before Naranya;
        // only other builds read ChannelConfig.
        if (FlavorUtil.isAmazonFlavor()) {
            return "amazon";
        } else if (FlavorUtil.isNaranyaFlavor()) {
            return "naranya";
        }
        return ChannelConfig.getChannelId(GameApp.mContext);
    }

    @Override
    public String getAndroidId() {
        return AppServiceUtil.getAndroidID(GameApp.mContext);
    }

    @Override
    public void gotoGooglePlay(String url) {
        SocialHelper.openUrl(url);
    }

    @Override
    public String getUUID() {
        Log.d("pxpx", " uuid " + DeviceInfoProvider.getUUID(GameApp.mContext));
        return DeviceInfoProvider.getUUID(GameApp.mContext);
    }

    public static void getDeviceAdId(final Context context, final GAIDCallback callback) {
        // Raw AsyncTask: doInBackground runs on a worker thread, which getAdvertisingIdInfo needs
        // because it refuses to run on the main thread, and onPostExecute hands the result to the
        // callback on the main thread.
        new AsyncTask() {
            /*
             * Fetches the GAID (Google advertising id) in the background
             * and caches it in deviceAdId.
             */
            protected String fetchAdId(Void... params) {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (adInfo != null)
                        deviceAdId = adInfo.getId();
                } catch (GooglePlayServicesNotAvailableException exc) {
                    exc.printStackTrace();
                } catch (GooglePlayServicesRepairableException exc) {
                    exc.printStackTrace();
                } catch (Exception exc) {
                    exc.printStackTrace();
                } catch (Error err) {
                    err.printStackTrace();
                }

                // Returns the static field, not a local, so after a failed lookup the caller
                // receives an id cached by an earlier successful call, or null if none succeeded.
                return deviceAdId;
            }

            protected void deliverAdId(String result) {
                if(callback != null) {
                    callback.onGetGAID(result);
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // The params array is ignored; fetchAdId is called with no arguments.
                return fetchAdId();
            }

            @Override
            protected void onPostExecute(Object o) {
                // The cast holds because doInBackground only ever returns fetchAdId's String or
                // null.
                deliverAdId((String)o);
            }
        }.execute();
    }

    /**
     * onGetGAID is invoked on the main thread from onPostExecute, and its argument may be null
     * when no lookup has ever succeeded.
     */
    public static interface GAIDCallback {
        void onGetGAID(String gaid);
    }

    /**
     * Returns the id this process fetched, else the one stored in "key_gaid" (an earlier start's,
     * or the service fallback's), else "".
     */
    @Override
    public String getDeviceAdId() {
        return TextUtils.isEmpty(deviceAdId) ? SharedPrefs.getString("key_gaid", "") : deviceAdId;
    }

    @Override
    public void loadCloudData() {
        CloudConfigManager.getInstance().forceRefreshData(GameApp.mContext);
    }

    @Override
    public void CMBillingGameExit() {
    }

    @Override
    public void savePlayerPhoneInfo(String phoneInfo) {
        // android没有用到方法
    }

    @Override
    public void scanPlayerPhoneInfo() {
        // android没有用到方法
    }

    @Override
    public void mobileLoginCallback(int loginResult) {
    }

    @Override
    public void showMobileLoginDialog() {

    }

    @Override
    public void mobileLoginExit() {
    }

    private String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }

    @Override
    public String getWIFILocalIpAdress() {
        String str = "";
        if(GameApp.mContext == null) {
            return str;
        }
        WifiManager mWifiManager = (WifiManager) GameApp.mContext.getSystemService(Context.WIFI_SERVICE);
        if(!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        str = intToIp(ipAddress);
        return str;
    }

    @Override
    public void selectImage() {
    }

    /**
     * Restarts the app by scheduling AppActivity to launch about one second from now and then
     * killing the current process. The alarm must be registered before killProcess, because no
     * code after that call runs.
     */
    @Override
    public void restartApp() {
        Intent intent = new Intent(GameApp.mContext, AppActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(GameApp.mContext, 0,
                intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager am = (AlarmManager) GameApp.mContext.getSystemService(Context.ALARM_SERVICE);
        // From API 23 setExactAndAllowWhileIdle lets the alarm fire in Doze; from API 19 plain set
        // became inexact and could delay the relaunch, so setExact is used; on older releases set
        // is already exact. RTC does not wake a sleeping device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
        } else{
            am.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Picks the identifier handed to the TapTap pay adapter in doAction: the Facebook id when the
     * platform type is non-zero and that id is present, otherwise the network uuid. Null values
     * become "", so the result is never null; with type 0 the uuid is returned even when a
     * Facebook id exists.
     */
    public String getSocialId() {
        String socialId = "";
        String netUuid = NativeUtil.getNetUUid();
        if (TextUtils.isEmpty(netUuid)) {
            netUuid = "";
        }
        int type = NativeUtil.getPlatformType();
        String facebookId = NativeUtil.getFaceBookId();
        if (TextUtils.isEmpty(facebookId)) {
            facebookId = "";
        }
        if (type != 0 && !TextUtils.isEmpty(facebookId)) {
            socialId = facebookId;
        } else {
            socialId = netUuid;
        }
        return socialId;
    }

    @Override
    public void inviteTencentFriends(int type) {
    }

    /**
     * Chooses the app id by flavor in the same order as getChannel, Amazon before Naranya.
     * doAction passes the result to both subscription purchase calls.
     */
    @Override
    public final String getAppId() {
        Context context = GameApp.mContext;
        String appId = "YOUR_FACEBOOK_APP_ID";
        if (FlavorUtil.isAmazonFlavor()) {
            appId = "YOUR_AMAZON_FACEBOOK_APP_ID";
        } else if (FlavorUtil.isNaranyaFlavor()) {
            appId = "YOUR_NARANYA_FACEBOOK_APP_ID";
        }
        return appId;
    }

    @Override
    public String getCpuName() {
        return GameApp.getCpuName();
    }

    /**
     * Screen height in pixels from the app's resources; only when those are null does it fall back
     * to the default display's height, and it returns 0 when the window manager is also missing.
     */
    @Override
    public int getScreenHeight() {
        int height = 0;
        Resources resources = GameApp.getInstance().getResources();
        if (resources != null) {
            height = resources.getDisplayMetrics().heightPixels;
        }else {
            WindowManager windowManager = (WindowManager) GameApp.mContext.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager == null) {
                return height;
            }
            Display disPlay = windowManager.getDefaultDisplay();
            height = disPlay.getHeight();
            return height;
        }
        return height;
    }

    /**
     * Same lookup order as getScreenHeight, returning the width in pixels or 0.
     */
    @Override
    public int getScreenWidth() {
        int width = 0;
        Resources resources = GameApp.getInstance().getResources();
        if (resources != null) {
            width = resources.getDisplayMetrics().widthPixels;
        } else {
            WindowManager windowManager = (WindowManager) GameApp.mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            if (windowManager == null) {
                return width;
            }
            Display display = windowManager.getDefaultDisplay();
            width = display.getWidth();

        }
        return width;
    }

    @Override
    public String getSettingCardData() {
        return InternalPushHelper.getSettingCardData(GameApp.mContext);
    }

    @Override
    public boolean canShowSettingCard() {
        return InternalPushHelper.canShowSettingCard(GameApp.mContext);
    }

    /**
     * Returns false when the PackageManager is unavailable, so a missing package manager reads the
     * same as a device without the sensor.
     */
    @Override
    public boolean hasAccelerometerSensor() {
        PackageManager packageManager = GameApp.mContext.getPackageManager();
        boolean has = false;
        if (packageManager != null) {
            has = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
        }
        return has;
    }

    @Override
    public void clickSettingCard(String cardData) {
        InternalPushHelper.clickSettingCard(GameApp.mContext, cardData);
    }

    @Override
    public boolean canShowSettingCardRedDot() {
        return InternalPushHelper.canShowSettingCardRedDot(GameApp.mContext);
    }

    /**
     * Returns 0 when there is no context, or when the device reports no output sample rate.
     */
    @Override
    public int getSoundOutputSampleReate() {
        if (GameApp.mContext != null) {
            AudioManager audioManager = (AudioManager) GameApp.mContext.getSystemService(Context.AUDIO_SERVICE);
            String sampleRate = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            // The property is a decimal string such as "48000", parsed to 48000; a non-numeric
            // value would make parseInt throw NumberFormatException to the caller.
            return sampleRate != null ? Integer.parseInt(sampleRate) : 0;
        }
        else return 0;
    }

    /**
     * Runs lsof on this process's pid and returns its whole output, or "" when the command fails.
     * As a side effect each line is logged and lines mentioning "kinfoc" are counted, which gives
     * a quick view of how many report files the process holds open.
     */
    @Override
    public String getOpenFileList() {
        Process process = null;
        int counter=0;
        String ret = "";
        try{
            int pid = android.os.Process.myPid();
            Runtime runtime = Runtime.getRuntime();
            process = runtime.exec("lsof "+String.valueOf(pid));
            ret = InputStreamTOString(process.getInputStream(),"");
            String[] content=ret.split("\n");
            if(content!=null){
                for(String line:content){
                    Log.d("game",line);
                    if(-1!=line.indexOf("kinfoc")){
                        counter++;
                    }
                }
                Log.d("game","open file list total "+content.length+" files, has "+counter+" infoc files");
            }
        }catch (IOException e){
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The child process is destroyed in finally so it is released whether or not the
            // output was read.
            if (process != null) {
                process.destroy();
            }
        }
        return ret;
    }

    @Override
    public long getActiveResumeEndTime() {
        return GameApp.getActiveResumeEndTime();
    }

    @Override
    public int getTotalPssUsed() {
        return ActivityLogger.getTotalPssUsed(GameApp.mContext);
    }

    @Override
    public long getAppInitEndTime() {
        return GameApp.getAppInitEndTime();
    }

    @Override
    public long getAppStartTime() {
        return GameApp.getAppStartTime();
    }

    /**
     * Buckets the device into 0 to 9 by taking the CRC32 of the Android id as UTF-8 bytes modulo
     * 10. CRC32.getValue is always between 0 and 2^32-1, so the remainder is never negative; a
     * value of 3000000007, for example, lands in bucket 7. When the id is empty, the screen width
     * as text is hashed instead.
     */
    @Override
    public int getAndroidIdLast() {
        String androidId = DeviceInfoProvider.getAndroidId(GameApp.mContext);
        if (TextUtils.isEmpty(androidId)) {
            int width = AppServiceUtil.getScreenSize()[0];
            androidId = String.valueOf(width);
        }
        long last = 0;
        CRC32 crc32 = new CRC32();
        try {
            crc32.update(androidId.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        last = crc32.getValue();

        return (int)(last % 10);
    }

    @Override
    public int getSdkVer() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public String getPhoneModel() {
        return GameApp.getPhoneModel();
    }

    @Override
    public void onClickUpdate() {

    }

    @Override
    public void sendCheckUpdate(boolean force) {

    }

    @Override
    public void notifyUIChange(int state) {
        // The scene manager is told first so that isGaming below already reflects the new scene;
        // the sync SDK flag is then turned off while a game is running and back on otherwise.
        GameSceneManager.getInstance().onUiChanged(GameSceneManager.SceneType.valueOf(state));
        if (GameSceneManager.getInstance().isGaming()) {
            // 用户处于游戏流程
            SyncIpcProvider.setDmcSdkEnabled(false);
        } else {
            // 用户（当前）不游戏
            SyncIpcProvider.setDmcSdkEnabled(true);
        }
    }

    @Override
    public void onCLanguage() {
        Log.d("cfg", "UI process onCLanguage, pull cloud config");
        // Passes null and true to refreshData, unlike loadCloudData, which calls forceRefreshData
        // with the app context.
        CloudConfigManager.getInstance().refreshData(null, true);
    }

    @Override
    public String getCDbgPath() {
        return SocialHelper.getCDbgImagePath();
    }

    /**
     * Returns the file's content as UTF-8, or "" when the file is missing, empty or unreadable. It
     * relies on one read call filling the whole buffer; if that read returns fewer bytes than the
     * file length, the result stays "".
     */
    @Override
    public String readFile(String filePath) {
        File file = new File(filePath);
        FileInputStream localFileInputStream = null;
        String result = "";
        try {
            long fileSize = file.length();
            if (fileSize > 0) {
                byte[] localFileBuff = new byte[(int) fileSize];

                localFileInputStream = new FileInputStream(filePath);
                int writtenBytesCount = localFileInputStream.read(localFileBuff);

                if (fileSize == writtenBytesCount) {
                    result = new String(localFileBuff, "UTF-8");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally whichever path was taken; a failure while closing is
            // ignored.
            if (localFileInputStream != null) {
                try {
                    localFileInputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    @Override
    public void sendWebLoginstatus(String status) {
        // The status is stored before the broadcast goes out, so anything reacting to the
        // broadcast reads the new value.
        WebViewStore.getInstanse(GameApp.mContext).setLoginStatus(status);
        WebBroadcast.updateLoginState(GameApp.mContext);
    }

    @Override
    public boolean isWiredHeadsetOn() {
        // Reads the static state kept by WiredHeadStateReceiver; it reflects only changes that
        // receiver has seen.
        return WiredHeadStateReceiver.mCurrentState;
    }

    @Override
    public void notifyWiredHeadStateToNative(final boolean plug) {
        // Calls into NativeUtil are wrapped in a Runnable and handed to runOnGLThread; the same
        // pattern is used by every *OnGLThread method and by the other engine callbacks in this
        // class.
        SocialHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.notifyWiredHeadState(plug);
            }
        });
    }

    @Override
    public void launchShareActivity(int shareType) {
        // ShareConfig is static state shared with the share flow; the content type, song name and
        // score are set here before the share screen is started. When the network is down a
        // localized toast is shown instead and no activity starts, but the fields are already
        // overwritten.
        ShareConfig.sShareContentType = ShareConfig.SHARE_CONTENT_TYPE_H5;
        ShareConfig.sSongName = NativeUtil.getSongName();
        Context context = AppActivity.getContext();
        ActivityLogger.log("click share button", context);
        ShareConfig.sScore = NativeUtil.getScore();
        boolean bConnected = NetworkUtil.isNetworkAvailable(context);
        if(bConnected) {
            ShareActivity.invokeActivity(context, shareType);
        } else {
            String buttonText = NativeUtil.getLanguageTextByKey("share_fb_have_no_network");
            toastTip(buttonText);
        }
    }

    @Override
    public void energyShare(int energy) {
        ShareHelper.getInstance().energyShare(energy);
    }

    @Override
    public void rankingShare(int scene, String filePath) {
        // The content type is set to picture before the helper runs, so the share flow sees a
        // ranking share as a picture.
        ShareConfig.sShareContentType = ShareConfig.SHARE_CONTENT_TYPE_PICTURE;
        ShareHelper.getInstance().rankingShare(scene, filePath);
    }

    @Override
    public void sendFBGameRequest(int scene, String description) {
        ShareHelper.getInstance().sendFBGameRequest(scene, description);
    }

    @Override
    public void pictureShare(int shareType, String posterUrl, String songName) {
        ShareHelper.getInstance().pictureShare(shareType, posterUrl, songName);
    }

    @Override
    public void preSalesShare() {
        ShareHelper.getInstance().preSalesShare();
    }

    @Override
    public void inviteFriends(int scene) {
        ShareConfig.sShareContentType = ShareConfig.SHARE_CONTENT_INVITE;
        // Only the two ranking scenes go to inviteFriendAtRank; every other scene value, including
        // unknown ones, goes to inviteFriendAtMainPage.
        if((ShareConfig.SCENE_TOP_CHARTS == scene) || (ShareConfig.SCENE_SINGLES_RANKING == scene)) {
            ShareHelper.getInstance().inviteFriendAtRank(scene);
        } else {
            ShareHelper.getInstance().inviteFriendAtMainPage(scene);
        }
    }

    @Override
    public void halloweenShare(int shareType, String posterUrl, String songName) {
        ShareHelper.getInstance().halloweenShare(shareType, posterUrl, songName);
    }

    @Override
    public void subscriptionShare(int shareType, String posterUrl) {
        ShareHelper.getInstance().subscriptionShare(shareType, posterUrl);
    }

    @Override
    public void collectionWallShare() {
        ShareHelper.getInstance().collectionWallShare();
    }

    @Override
    public void openRanking(int type, String rankJson) {
        // A fresh share UUID is generated on every call; top-chart types (including the change
        // variant) and singles-ranking types (including the No1 variant) fetch a share picture
        // from rankJson, and any other type only gets the new UUID.
        ShareConfig.generateNewShareUUID();
        if ((ShareConfig.SCENE_TOP_CHARTS == type) || (ShareConfig.SCENE_TOP_CHARTS_CHANGE == type)) {
            ShareUploadHelper.getTopChartsSharePic(rankJson);
        } else if ((ShareConfig.SCENE_SINGLES_RANKING == type) || (ShareConfig.SCENE_SINGLES_RANKING_NO1 == type)) {
            ShareUploadHelper.getSinglesRankingSharePic(rankJson);
        }
    }

    @Override
    public void socialShare(final String url, final String content, final String imgData, final int shareState) {
        // The share runs on the main thread one second later; the content type and rank percent
        // are read when it runs, not when this method is called, so a ShareConfig change inside
        // that second alters the outcome.
        MainThreadUtil.postDelay(new Runnable() {
            @Override
            public void run() {
                // The H5-picture type is set by collectionWallClickShareBtn and by
                // resultPageClickShare; in that case the anniversary share handles the request and
                // the rank percent is not refreshed.
                if(ShareConfig.sShareContentType == ShareConfig.SHARE_CONTENT_TYPE_H5_PICTURE) {
                    ShareHelper.getInstance().anniversaryShare(url, content, imgData, shareState);
                } else {
                    ShareConfig.sRankPercent = NativeUtil.getRankPercent();
                    ShareHelper.getInstance().socialShare(url, content, imgData, shareState);
                }
            }
        }, 1000L);
    }

    @Override
    public void sendEmail(final String subject, final String to, final String body) {
        // The helper takes recipient first, then subject and body, so the arguments are reordered
        // here; AppActivity.BREAK_RECORD_SEND_EMAIL_REQUEST is the request code the email result
        // comes back with.
        SocialHelper.sendEmail(to, subject, body, AppActivity.BREAK_RECORD_SEND_EMAIL_REQUEST);
    }

    @Override
    public void shareCallbackOnGLThread(final int shareState, final int playGameScene) {
        SocialHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.shareCallback(shareState, playGameScene);
            }
        });
    }

    @Override
    public void sendEmailCallbackOnGLThread(final int result) {
        SocialHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.sendEmailCallback(result);
            }
        });
    }

    @Override
    public void loginCallbackOnGLThread(final int platformType, final int result, final String data) {
        SocialHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.i("dt", "platformType = " + platformType + "result = " + result);
                NativeUtil.loginCallback(platformType, result, data);
            }
        });
    }

    @Override
    public void loginOut(int platformType) {
        SocialManager.getInstance().loginOut(platformType);
    }

    @Override
    public void reqMeInfo(final int platformType) {
        // The social request is posted to the UI thread of the current AppActivity; as in loginIn,
        // the context must be that activity or the cast throws.
        AppActivity activity = (AppActivity)AppActivity.getContext();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                SocialManager.getInstance().reqMeInfo(platformType);
            }
        });
    }

    @Override
    public void reqMeFriends(final int platformType) {
        AppActivity activity = (AppActivity)AppActivity.getContext();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                SocialManager.getInstance().reqMeFriends(platformType);
            }
        });
    }

    public void reqMeInfoCallbackOnGLThread(final int platformType, final String data) {
        SocialHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.reqMeInfoCallback(platformType, data, false);
            }
        });
    }

    @Override
    public void reqMeInfoCallbackOnGLThread(final int platformType, final String data, final boolean forceUpdate) {
        SocialHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.reqMeInfoCallback(platformType, data, forceUpdate);
            }
        });
    }

    @Override
    public void reqMeFriendsCallbackOnGLThread(final int platformType, final String data) {
        SocialHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.reqMeFriendsCallback(platformType, data);
            }
        });
    }

    @Override
    public void reqInviteAbleFriends(final int platformType) {
        AppActivity activity = (AppActivity)AppActivity.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SocialManager.getInstance().reqInviteAbleFriends(platformType);
            }
        });
    }

    @Override
    public void reqInvitableFriendsCallbackOnGLThread(final int platformType, final String data) {
        SocialHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.reqInvitableFriendsCallback(platformType, data);
            }
        });
    }

    @Override
    public boolean hasUpgradeInfo() {
        return false;
    }

    @Override
    public String getDisplay() {
        return android.os.Build.DISPLAY;
    }

    @Override
    public void onActiveDataReported(boolean isAllChecked) {
    }

    @Override
    public void downloadAPP(String apk_url) {
    }

    @Override
    public void setShareAddDiamond(boolean status) {

    }

    @Override
    public String getOSVersion() {
        return String.valueOf(android.os.Build.VERSION.SDK_INT);
    }

    @Override
    public String getBrand() {
        return DeviceInfoProvider.getDeviceInfo(GameApp.mContext).strBrand;
    }

    @Override
    public String getProduct() {
        return android.os.Build.PRODUCT;
    }

    @Override
    public String getModel() {
        return DeviceInfoProvider.getDeviceInfo(GameApp.mContext).strModel;
    }

    @Override
    public String getBoard() {
        return android.os.Build.BOARD;
    }

    @Override
    public String getDevice() {
        return android.os.Build.DEVICE;
    }

    @Override
    public String getCodeName() {
        return android.os.Build.VERSION.CODENAME;
    }

    @Override
    public String getMcc() {
        Context context = GameApp.mContext;
        if (context == null) {
            return "";
        }
        // getSimOperator returns the MCC followed by the MNC as digits; the first three are the
        // MCC, so "310260" gives "310". An empty or shorter string gives "".
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String numeric = telManager.getSimOperator();
        if (numeric != null && numeric.length() >= 3) {
            return numeric.substring(0, 3);
        }
        return "";
    }

    @Override
    public String getMnc() {
        Context context = GameApp.mContext;
        if (context == null) {
            return "";
        }
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String numeric = telManager.getSimOperator();
        // Takes exactly the two characters after the MCC, so "310260" gives "26" and "46001" gives
        // "01"; fewer than five characters gives "".
        if (numeric != null && numeric.length() >= 5) {
            return numeric.substring(3, 5);
        }
        return "";
    }

    @Override
    public String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    @Override
    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    @Override
    public String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    @Override
    public String getHardware() {
        return android.os.Build.HARDWARE;
    }

    @Override
    public String getID() {
        return android.os.Build.ID;
    }

    @Override
    public String getGoogleIds() {
        return NativeUtil.getAndroidId();
    }

    @Override
    public boolean isGPAvailable() {
        return PackageUtils.isGPAvailable(GameApp.mContext);
    }

    @Override
    public boolean isFacebookInstalled() {
        return AppServiceUtil.isHasPackage("com.facebook.katanb");
    }

    @Override
    public boolean isMessengerInstalled() {
        return AppServiceUtil.isHasPackage("com.facebook.orca");
    }

    @Override
    public boolean isWeChatInstalled() {
        // Requires both the share helper's own support flag and the installed package; either one
        // missing gives false.
        boolean supportWehcat = ShareHelper.getInstance().isSupportWechat();
        boolean hasWechat = AppServiceUtil.isHasPackage("com.tencent.mm");
        return supportWehcat && hasWechat;
    }

    @Override
    public boolean isWeiboInstalled() {
        return AppServiceUtil.isHasPackage("com.sina.weibo");
    }

    @Override
    public boolean isTwitterInstalled() {
        return AppServiceUtil.isHasPackage("com.twitter.android");
    }

    @Override
    public boolean isInstalled(String packageName) {
        return AppServiceUtil.isHasPackage(packageName);
    }

    @Override
    public boolean isLeaveH5() {
        return SharedPrefs.getBoolean("key_h5_login", false);
    }

    @Override
    public boolean getTencentNotSlientTokenVaild(int type) {
        return false;
    }

    @Override
    public boolean isHasSimCard() {

        return false;
    }

    @Override
    public String getYYBInfo() {
        return null;
    }

    @Override
    public void appsflyerReportCustomerEvent(String eventName, String eventValue) {
        SessionReporter.reportCustomerEvent(GameApp.mContext, eventName, eventValue);
    }

    @Override
    public void costDiamond(int count) {
        SessionReporter.reportDiamondConsume(GameApp.mContext, count);
    }

    @Override
    public String doAction(int actionType, String data) {
        return null;
    }

    /**
     * Each call first installs a new PayCallback on the current adapter, replacing any earlier
     * one, so pay results are forwarded to NativeUtil through the latest callback. Flavor-specific
     * settings are applied next, and the requested action itself runs later through GameApp.post.
     * The method always returns "" at once; results arrive only through the callback. Without an
     * adapter nothing is installed or run.
     */
    @Override
    public String doAction(final int actionType, final String productId, final String data, final String developerPayload) {
        final PayAdapter payAdapter = PayAdapterGetter.getInstance().getAdapter();
        if (payAdapter != null) {
            payAdapter.setPayCallback(new PayCallback() {
                @Override
                public void onPayCallback(int resultCode) {
                    // payCallback
                    NativeUtil.onPayCallback(resultCode);
                }

                @Override
                public void onGetPriceCallback(String price) {
                    // GetPriceCallback
                    NativeUtil.onGetPriceCallback(price);
                    // Only a non-empty price string is parsed for product reporting; the native
                    // side is notified either way.
                    if (!TextUtils.isEmpty(price)) {
                        SessionReporter.parsePayProductInfos(price);
                    }
                }

                @Override
                public void onSendConsumeInfo(String productId, String developerPayload) {
                    // sendConsumeInfo
                    NativeUtil.onSendConsumeInfo(productId, developerPayload);
                }

                @Override
                public void onSendOrderInfo(String orderId, String orderData) {
                    // sendOrderInfo
                    NativeUtil.onSendOrderInfo(orderId, orderData);
                }

                @Override
                public void onSendReportInfoc(int report_id, int report_count) {
                    // A new TabShowReport is created for every report; nothing is kept between
                    // reports.
                    TabShowReport tabShowReport = new TabShowReport();
                    tabShowReport.report(report_id, report_count);
                }

                @Override
                public void onVerificTransaction() {
                    // Transaction verification is started on the GL thread rather than the
                    // adapter's callback thread.
                    SocialHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            NativeUtil.startVerificTransaction();
                        }
                    });

                }

                @Override
                public void onReportPurchase(String orderId) {
                    /** AppsFlyer自定义事件上传 */
                    SessionReporter.appsFlyerReportInnerPurchase(GameApp.mContext, orderId);
                }

                @Override
                public void isSubscribeState(int type, String data) {
                    NativeUtil.onSendSubscribeState(type, data);
                }

                @Override
                public void onSubscribePayCallback(String type, String days, String payType) {
                    NativeUtil.onSubscribePayCallback(type, days, payType);
                }

                @Override
                public void onGetSubscribeInfoCallback(String info) {
                    NativeUtil.onGetSubscribeInfoCallback(info);
                }
            });
        }
        if (payAdapter != null && (FlavorUtil.isNaranyaNMarket() || FlavorUtil.isNaranyaTigo())) {
            // 设置每行显示几列 1到3之间
            int countPerLine = Math.min(Math.max(CloudConfigManager
                    .getInstance().getIntValue(
                            2,
                            "section_common",
                            "cloud_key_naranya_pay_row_prefixgpArm", 1), 1), 3);
            PayAdapterGetter.getInstance().getAdapter()
                    .setPriceRowCount(countPerLine);
        } else if (payAdapter != null && (FlavorUtil.isNaranyaAlcatel() || FlavorUtil.isNaranyaClaro())) {
            // 设置每行显示几列 1到3之间
            int countPerLine = Math.min(Math.max(CloudConfigManager
                    .getInstance().getIntValue(
                            2,
                            "section_common",
                            "cloud_key_naranya_pay_row_prefixgpArm", 2), 1), 3);
            PayAdapterGetter.getInstance().getAdapter()
                    .setPriceRowCount(countPerLine);
        } else if (payAdapter != null && FlavorUtil.isTapTapFlavor()) {
            PayAdapterGetter.getInstance().getAdapter().setSocialId(getSocialId());
        }
        // The action is queued through GameApp.post, so it runs after this method has returned;
        // the parameters are final so the Runnable can capture them.
        GameApp.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (payAdapter != null) {
                    switch (actionType) {
                        // Codes 0 to 4 and 6 to 8 each map to one adapter call; code 5 and any
                        // unknown value fall to default and nothing happens.
                        case PAY_ACTION_GET_PRICE:
                            // getPrice
                            payAdapter.asyncGetPrice("");
                            break;
                        case PAY_ACTION_INIT:
                            // init
                            payAdapter.Init();
                            break;
                        case PAY_ACTION_QUERY_ORDERS:
                            payAdapter.asyncQueryOrders();
                            break;
                        case PAY_ACTION_PURCHASE:
                            // purchase
                            payAdapter.asyncPurchase(productId);
                            break;
                        case PAY_ACTION_CONSUME_ORDER:
                            // consumeOrder
                            payAdapter.consumeOrder(productId);
                            break;
                        case PAY_ACTION_GET_SUBSCRIBE_INFO:
                            // get Subscribe state
                            payAdapter.getSubscribeInfo(productId);
                            break;
                        case PAY_ACTION_SUBSCRIBE_PURCHASE:
                            // subscribe purchase
                            payAdapter.asyncSubscribePurchase(productId, data, developerPayload, getAppId(), "");
                            break;
                        case PAY_ACTION_SUBSCRIBE_PAGE:
                            // subscribe payment page
                            payAdapter.asyncScreenPageSubsPay(productId, data, developerPayload, getAppId());
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        return "";
    }

    @Override
    public void refreshTencentSlientToken(int type) {

    }

    @Override
    public void refreshTencentNotSlientToken(int type) {

    }

    @Override
    public boolean getTencentSlientTokenVaild(int type) {
        return false;
    }

    @Override
    public int getTencentUrlLoginPlatform() {
        return 0;
    }

    @Override
    public void setTencentUrlLoginPlatform(int platform) {

    }

    @Override
    public boolean switchUser(boolean isBusy) {

        return true;
    }

    @Override
    public String UrlEncode(String path) {

        return android.net.Uri.encode(path);
    }

    @Override
    public String UrlDecode(String path) {

        return android.net.Uri.decode(path);
    }

    @Override
    public boolean isXiaomiActAvailable() {
        return false;
    }

    @Override
    public void openXiaoMiActivity() {

    }

    @Override
    public boolean isXiaoMi() {
        return false;
    }

    @Override
    public void exitBaidu() {

    }

    @Override
    public boolean isBaidu() {
        return false;
    }

    @Override
    public boolean isSupportThirdPartyPay() {
        return false;
    }

    @Override
    public boolean isMobileChannel() {
        return false;
    }

    @Override
    public boolean isCMBilling() {
        return false;
    }

    @Override
    public boolean isPayOpen() {
        return false;
    }

    @Override
    public boolean isCMBillingActivity() {
        return false;
    }

    @Override
    public boolean isSupportMobilePay() {
        return false;
    }

    @Override
    public boolean isSupportQQ() {
        return false;
    }

    @Override
    public boolean isSupportWechatPay() {
        return false;
    }

    @Override
    public boolean isSupportWexinShare() {
        return false;
    }

    @Override
    public boolean isSupportWechatPublic() {
        return true;
    }

    @Override
    public void notifyAttentionWechatPulicOnGLThread() {
    }

    @Override
    public void reqPlayGamesUserInfo() {
        // Runs on the main thread 100 ms later; if the activity is gone nothing happens, and any
        // Throwable from the cast or sign-in is swallowed.
        SocialHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity context = AppActivity.getActivityRef();
                    if (context != null) {
                        AppActivity activity = (AppActivity) context;
                        activity.gpSignIn();
                    }
                } catch (Throwable throwable) {
                }
            }
        }, 100);
    }

    @Override
    public void reqPlayGamesUserInfoCallBackOnGLThread(final String returnData) {
        SocialHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.reqPlayGamesUserInfoCallBack(returnData);
            }
        });
    }

    @Override
    public void notifyPublicDataChange() {
        Logger.error("pxpx", "pxpx notifyPublicDataChange  ");
        // Commands reach ReportService as the string extra "command_start_report";
        // notifyCdFragmentDataChanged, notifyCloudDataChanged, notifyLevelingDataChanged,
        // loginGameCenterSuccess and sendScheduleAllNotificationsCommand use the same key with
        // their own command value.
        Intent serviceIntent = new Intent(GameApp.mContext, ReportService.class);
        serviceIntent.putExtra("command_start_report", "command_notify_public");
        AppServiceUtil.startService(GameApp.mContext, serviceIntent);
    }

    @Override
    public void postFeedbackInfo(final String feedbackInfo) {
        // Uses Cocos2dxHelper.runOnGLThread directly, so the feedback upload runs on the engine's
        // GL thread.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.doPostFeedbackInfo(feedbackInfo);
            }
        });
    }

    @Override
    public void onDebugInfoUploadRes(final int res) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.onUploadDebugInfoRes(res);
            }
        });
    }

    @Override
    public void showFeedback(boolean isFirstShow) {
        // The first time, the email route through onSendGmail is used; later calls show the
        // feedback dialog instead.
        if (isFirstShow) {
            SocialHelper.onSendGmail();
        } else {
            SocialHelper.showFeedBackDialog();
        }
    }

    @Override
    public void showFeedbackH5() {
        // The device info JSON is stored before the web page opens, so the page can read it from
        // WebViewStore; mode 2 is passed to the activity.
        WebViewStore.getInstanse(GameApp.mContext).setStringValue("feed_back_device_json", FeedbackInfo.getFeedbackDeviceinfo());
        WebViewActivity.StartWebViewActivity(AppActivity.getActivityRef(), "https://feedback.example/space", 2);
    }

    @Override
    public void throwDebugException(String exception) {
    }

    @Override
    public void showRecommendSuccessToast() {
    }

    @Override
    public void setMessAndRecommend() {
        // Stores the day count since the epoch: milliseconds divided by INTERVAL_DAY (86400000)
        // with the remainder dropped, so 1700000000000 ms becomes day 19675. Days roll over at UTC
        // midnight, not local midnight.
        SharedPrefs.setInt("key_gameproblem_mess_recommend", new Long(System.currentTimeMillis() / AlarmManager.INTERVAL_DAY).intValue());
    }

    @Override
    public void playGamesOver() {
        SessionReporter.reportGameRoundEnd(GameApp.mContext);
    }

    @Override
    public void setExitGameShow(boolean isExitGameShow) {
        SharedPrefs.setBoolean("key_gameproblem_adshowed", isExitGameShow);
    }

    @Override
    public int getPurchaseChannelType() {
        return 0;
    }

    @Override
    public int getSelectTencentAccountPlatform() {
        return 0;
    }

    @Override
    public boolean getLoginSelectAccount() {
        return false;
    }

    @Override
    public void setLoginSelectAccount(boolean isSelect) {
    }

    @Override
    public int getLoginPlatform() {
        return 0;
    }

    @Override
    public boolean isUIProcess() {
        // ProcessUtil is initialised with the app context before each query; isReportService below
        // skips that step and relies on an earlier init.
        ProcessUtil.init(GameApp.mContext);
        return ProcessUtil.IsUIProcess();
    }

    @Override
    public boolean isServiceProcess() {
        ProcessUtil.init(GameApp.mContext);
        return ProcessUtil.IsServiceProcess();
    }

    @Override
    public boolean isReportService() {
        return ProcessUtil.IsServiceProcess();
    }

    @Override
    public boolean isNetworkAvailable() {
        return NetworkUtil.isNetworkAvailable(GameApp.mContext);
    }

    @Override
    public void showWeekActivityGuide() {
    }

    @Override
    public boolean isMessageSDKEnable() {
        return SharedPrefs.getBoolean("key_msg_box_enable", true);
    }

    @Override
    public void setNotifyUpdateFlag() {
    }

    @Override
    public void sendNotifyUpdate() {
    }

    @Override
    public void startMessageBox(int actType) {
    }

    @Override
    public void notifyCurrentMsgIconInvalid() {
    }

    @Override
    public String getCurrentMessageIcon() {
        return "";
    }

    @Override
    public int getMessageCountWithRedDot() {
        return 0;
    }

    @Override
    public void sendUnLockSuccess(int songId, int moneyType) {
        // Acknowledgements are keyed by "songId:moneyType", for example "12:1", so a repeated
        // acknowledgement for the same pair is counted once.
        String key = songId + ":" + moneyType;
        if (!unlockKeys.contains(key)) {
            unlockKeys.add(key);
        }
        // Once as many distinct keys as queued songs have arrived, both lists are cleared and
        // startUnLockSongs accepts a new batch. With no batch queued the size is 0, so the first
        // acknowledgement clears the lists straight away.
        if (unlockKeys.size() >= unlockSongJsons.size()) {
            unlockSongJsons.clear();
            unlockKeys.clear();
        }
    }

    @Override
    public void startUnLockSongs(String key) {
        // While a batch is still waiting for acknowledgements, a new request is ignored entirely.
        if (unlockSongJsons.size() > 0) {
            return;
        }
        try {
            JSONArray array = new JSONArray(key);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = null;
                // getJSONObject throws when an element is not an object; the catch below then
                // keeps the entries already added and their queued tasks, so a batch can be left
                // partly filled.
                object = array.getJSONObject(i);
                unlockSongJsons.add(object);
                // optInt returns 0 for a missing or non-numeric field, so an object without songId
                // is queued as song 0.
                final int songId = object.optInt("songId");
                final int moneyType = object.optInt("moneyType");
                final int moneyNum = object.optInt("moneyNum");
                TaskQueue.Task task = new TaskQueue.Task() {
                    @Override
                    public void execute() {
                        // NativeUtil.pushUnlockMusicNotify takes the amount before the money type,
                        // the reverse of the JSON field order read above.
                        NativeUtil.pushUnlockMusicNotify(songId, moneyNum, moneyType, false);
                    }
                };
                TaskQueue.addTask(task);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notifyUnLockSuccess(String data) {

    }

    @Override
    public void showEditTextDialog(final int showType, final String songName) {
        final Activity activity = AppActivity.getActivityRef();
        // A missing or finishing activity means no dialog is shown and nothing is reported back.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // TextInputType.valueOf converts the native int code to the dialog's input
                    // mode before the dialog is shown on the UI thread.
                    TextInputDialog.TextInputType inputType = TextInputDialog.TextInputType.valueOf(showType);
                    TextInputDialog.show(activity, songName, inputType);
                }
            });
        }
    }

    @Override
    public void showFirstLoginRewardTips(final int type) {
    }

    @Override
    public boolean showCountdownWidget() {
        return false;
    }

    public void onSorryDialogShow() {
    }

    @Override
    public void onBackKeyClicked() {
        SocialHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.backKeyClicked();
            }
        });
    }

    @Override
    public void showAttentionWeChatPublicDialog() {
    }

    @Override
    public void showEnergyNotify(String showTime) {
        EnergyNotifier.setEnergyNotify(GameApp.mContext, showTime);
    }

    @Override
    public void showInsertScreen() {
        // Posted to the main thread after 10 ms; if no activity is current when it runs, nothing
        // is shown.
        SocialHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = AppActivity.getActivityRef();
                if (activity != null) {
                    InternalPushHelper.showInsertScreen(activity);
                }
            }
        }, 10);
    }

    @Override
    public void showOpenScreen() {
        DebugLog.d("internal_push", "NativeInterfaceImpl.showOpenScreen");
        SocialHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = AppActivity.getActivityRef();
                if (activity != null) {
                    InternalPushHelper.showOpenScreen(activity);
                }
            }
        }, 10);
    }

    @Override
    public void closeOpenScreen() {
        DebugLog.d("internal_push", "NativeInterfaceImpl.closeOpenScreen");
        SocialHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The reference is cast to OpenScreenActivity, so it must come from that activity;
                // when it is null the open screen is simply not closed.
                OpenScreenActivity activity = (OpenScreenActivity) OpenScreenActivity.getActivityRef();
                if (activity != null) {
                    activity.closeOpenScreen();
                }
            }
        }, 10);
    }

    @Override
    public boolean canShowOpenScreen(boolean isNewUser, int trigSceneId) {
        DebugLog.d("internal_push", "NativeInterfaceImpl.canShowOpenScreen" +
                "   isNewUrser:" + isNewUser + "  scence:" + trigSceneId);
        return InternalPushHelper.canShowOpenScreen(GameApp.mContext, trigSceneId, isNewUser);
    }

    @Override
    public boolean canShowResultCard() {
        // Always asks with 0 and false for the last two arguments.
        return InternalPushHelper.canShowResultCard(GameApp.mContext, 0, false);
    }

    @Override
    public boolean canShowInsertScreen() {
        return InternalPushHelper.canShowInsertScreen(GameApp.mContext);
    }

    @Override
    public boolean showResultSmallVideo(int scene, int x, int y, int width, int height) {
        // The context must be an Activity; the small video is laid out at the given x, y, width
        // and height in that activity.
        Activity activity = (Activity) AppActivity.getContext();
        return InternalPushHelper.showResultSmallVideo(activity, scene, x, y, width, height);
    }

    @Override
    public boolean canShowResultSmallVideo(int scene, boolean checkCloud) {
        return InternalPushHelper.canShowResultSmallVideo(scene, checkCloud);
    }

    @Override
    public void hideResultSmallVideo() {
        InternalPushHelper.hideResultSmallVideo((Activity) AppActivity.getContext());
    }

    @Override
    public String getResultCardData() {
        return InternalPushHelper.getResultCardData(GameApp.mContext);
    }

    @Override
    public void clickResultCard(String cardData) {
        InternalPushHelper.clickResultCard(GameApp.mContext, cardData);
    }

    @Override
    public void showGifIcon(int positionX, int positionY, int contentSize, int iconType, String iconUrl, String iconPath) {
    }

    @Override
    public void hideGifIcon() {
    }

    @Override
    public String getFilesDir() {
        return GameApp.mContext.getFilesDir().getAbsolutePath();
    }

    @Override
    public int getPositionX() {
        // The surface view stores the position as a float; the cast drops the fraction, so 12.9
        // becomes 12.
        return (int) Cocos2dxGLSurfaceView.mPositionX;
    }

    @Override
    public int getPositionY() {
        return (int) Cocos2dxGLSurfaceView.mPositionY;
    }

    @Override
    public void stGotoBattleNotifyMsg(int grade, int topscore) {
    }

    @Override
    public String getFamilyGamesData() {
        return InternalPushHelper.getFamilyGamesData(GameApp.mContext);
    }

    @Override
    public void clickFamilyGameCard(String gameData) {
        InternalPushHelper.clickFamilyGameCard(GameApp.mContext, gameData);
    }

    @Override
    public boolean canShowFamilyGamesRedDot() {
        return InternalPushHelper.canShowFamilyGamesRedDot(GameApp.mContext);
    }

    @Override
    public boolean canShowFamilyGamesCard() {
        return InternalPushHelper.canShowFamilyGamesCard(GameApp.mContext);
    }

    @Override
    public int getUserEnableMix() {
        SharedPreferences prefs = GameApp.mContext.getSharedPreferences(soundMixPrefsName, Context.MODE_PRIVATE);
        // Returns 0 until setUserEnableMix has stored a value.
        return prefs.getInt(userEnableMixKey, 0);
    }

    @Override
    public int setUserEnableMix(int enble) {
        SharedPreferences prefs = GameApp.mContext.getSharedPreferences(soundMixPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(userEnableMixKey, enble);
        // apply schedules an asynchronous write, while commit writes synchronously and blocks
        // until the preferences file is saved; the method always returns 0.
        editor.apply();
        editor.commit();
        return 0;
    }

    @Override
    public int getDecodeSimpleTime() {
        SharedPreferences prefs = GameApp.mContext.getSharedPreferences(soundMixPrefsName, Context.MODE_PRIVATE);
        return prefs.getInt(decodeSimpleTimeKey, 0);
    }

    @Override
    public int setDecodeSimpleTime(int time) {
        SharedPreferences prefs = GameApp.mContext.getSharedPreferences(soundMixPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(decodeSimpleTimeKey, time);
        // Only apply is used here, so the write finishes in the background; the method always
        // returns 0.
        editor.apply();
        return 0;
    }

    @Override
    public void onGameExit() {
        // The exit time is stored and notification scheduling is handed to ReportService before
        // the popup decision, so both happen even when no popup is shown.
        GameTimeStore.setLastExitGameTime(System.currentTimeMillis());
        sendScheduleAllNotificationsCommand();
        Context ctx = GameApp.mContext;
        int level = GameTimeStore.getUserLevel();
        int playCount = GameTimeStore.getPlayCount();
        int musicCount = GameTimeStore.getPlayMidIdCount();
        boolean canshowExitGame = ExitPopupManager.getInst().canShow(ctx, 0, false);
        // The exit popup needs user level 3 or more, at least one play and the popup manager's
        // approval; it is shown only if an activity is also available. For example level 2 with 10
        // plays fails on the level.
        boolean canshow = level >= 3 && playCount > 0 && canshowExitGame;
        DebugLog.d("internal_push_game_exit", "userLevel:" + level + "\nplayCount:"
                + playCount + "\nmusiCount:" + musicCount + "\ncanshowExitGame:" + canshowExitGame);
        Activity showPopupActivity = AppActivity.getActivityRef();
        // Result reported under 1041: 1 when the popup was shown, 2 when it was not; symbol
        // carries the reason for 2.
        int showPopupInfoc = 2;
        if (canshow && showPopupActivity != null) {
            DebugLog.d("internal_push_game_exit", "级数：" + level + ", 曲子数：" + playCount);
            String playedText = NativeUtil.getLanguageTextByKey("desktoppopup_played1");
            DebugLog.d("internal_push_game_exit", "获取语言表文案传给服务进程：" + playedText);
            String[] gameDatas = {
                    NativeUtil.getLanguageTextByKey("desktoppopup_played1"),
                    NativeUtil.getLanguageTextByKey("desktoppopup_played2"),
                    NativeUtil.getLanguageTextByKey("desktoppopup_played1s"),
                    NativeUtil.getLanguageTextByKey("desktoppopup_played2s")
            };
            ExitPopupManager.getInst().showExitGamePopup(showPopupActivity, musicCount, gameDatas);
            showPopupInfoc = 1;
        }

        boolean isFailShowInfoc = false;
        String symbol = "";
        // Reasons are checked in order: level below 3 gives "1", no plays gives "2", manager
        // refusal gives "102". The last branch is reached only when all three checks passed but no
        // activity was available, and then the network state or the per-product failure map
        // decides; "10" remains when neither applies.
        if (showPopupInfoc == 2) {
            symbol = "10";
            HashMap<String, Integer> failMap = ExitPopupManager.getInst()
                    .getNotCanshowReasonMap(GameApp.mContext);
            DebugLog.d("pop_qqk", "failMap=" + failMap);
            int notdataNetState = ExitPopupManager.getInst().getNotdataNetState(GameApp.mContext);
            if (level < 3) {
                symbol = "1";
            } else if (playCount < 1) {
                symbol = "2";
            } else if (!canshowExitGame) {
                symbol = "102";
            } else {
                if (notdataNetState != 0) {
                    // A non-zero network state is reported as the symbol itself, so a state of 5
                    // becomes "5".
                    symbol = notdataNetState + "";
                } else if (failMap.size() > 0) {
                    isFailShowInfoc = true;
                    Iterator entries = failMap.entrySet().iterator();
                    while (entries.hasNext()) {
                        Map.Entry entry = (Map.Entry) entries.next();
                        String proid = (String) entry.getKey();
                        int failReason = (Integer) entry.getValue();
                        int reasonCode;
                        // Failure reasons are translated to report codes: 7 to 3, 1 and 12 both to
                        // 4, 8 to 6, 80 to 8, 11 to 7, 110 to 9, and anything else to 10, so a
                        // reason of 5 is sent as "10".
                        if (failReason == 7) {
                            reasonCode = 3;
                        } else if (failReason == 1) {
                            reasonCode = 4;
                        } else if (failReason == 8) {
                            reasonCode = 6;
                        } else if (failReason == 80) {
                            reasonCode = 8;
                        } else if (failReason == 12) {
                            reasonCode = 4;
                        } else if (failReason == 11) {
                            reasonCode = 7;
                        } else if (failReason == 110) {
                            reasonCode = 9;
                        } else {
                            reasonCode = 10;
                        }

                        symbol = reasonCode + "";

                        DebugLog.d("pop_qqk", "proid="+proid+"failReason="+symbol);
                        // One report is sent per product with its parsed id, the raw failure
                        // reason and the translated code; a product id that is not a number throws
                        // only inside this try, so the remaining products are still reported.
                        try {
                            TabShowReporter sr = new TabShowReporter();
                            sr.report(1041, showPopupInfoc, 0, Integer.parseInt(proid),
                                    failReason, symbol);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // The single summary report is skipped when per-product reports were sent, so each exit
        // produces either one summary or one report per failed product.
        if (!isFailShowInfoc) {
            TabShowReporter sr = new TabShowReporter();
            sr.report(1041, showPopupInfoc, 0, 0, 0, symbol);
        }

        // 1 marks the first start (start count of 1 or less), 0 any later one.
        int showStartSession = NativeUtil.getStartTimes() <= 1 ? 1 : 0;
        long showtime = 0;
        if (showPopupActivity != null) {
            // Seconds since the activity resumed, with the remainder dropped: a resume 10500 ms
            // ago gives 10. Without an activity the time is reported as 0.
            showtime = (int) ((System.currentTimeMillis() - ((AppActivity) showPopupActivity).mResumeTime) / 1000);
        }
        ShowActiveReport sar = new ShowActiveReport();
        sar.report(2, showStartSession, showtime);
    }

    /**
     * Tells ReportService to schedule every notification; onGameExit sends it on each exit.
     */
    private void sendScheduleAllNotificationsCommand() {
        Intent serviceIntent = new Intent(GameApp.mContext, ReportService.class);
        serviceIntent.putExtra("command_start_report", "command_schedule_all_notifications");
        AppServiceUtil.startService(GameApp.mContext, serviceIntent);
    }

    /**
     * The request code 1010 and the intent are the same on every call, so each call returns a
     * PendingIntent that matches the earlier one; that lets am.cancel in onWeekRaceEnd and
     * onWeekRaceStart remove a previously set alarm before arming a new one. FLAG_UPDATE_CURRENT
     * refreshes the extras of the existing intent.
     */
    private PendingIntent createWeekRaceDiamondIntent() {
        Intent serviceIntent = new Intent(GameApp.mContext, ReportService.class);
        serviceIntent.putExtra("command_start_report", "command_start_show_get_week_race_diamond");
        return PendingIntent.getService(GameApp.mContext, 1010, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public boolean isSupportShareScreenShot() {
        return true;
    }

    @Override
    public boolean isSupportShare() {
        return true;
    }

    @Override
    public void resultPageClickShare() {
        // Starts a new share with a fresh UUID and marks the image as not yet uploaded; unlike the
        // two-argument overload it uploads nothing.
        ShareConfig.generateNewShareUUID();
        ShareConfig.sHaveUpdateImg = false;
        EventLogger.getInst().logEvent("clk_share_btn_result_pg");
    }

    @Override
    public void resultPageClickShare(int resultShareScene, int shareContentType) {
        // The scene, content type, song name and score are written to ShareConfig first; the H5
        // share URL is then requested, and for picture shares the upload that matches the scene
        // follows.
        ShareConfig.generateNewShareUUID();
        ShareConfig.sHaveUpdateImg = false;
        ShareConfig.sResultShareScene = resultShareScene;
        ShareConfig.sShareContentType = shareContentType;
        ShareConfig.sSongName = NativeUtil.getSongName();
        ShareConfig.sScore = NativeUtil.getScore();
        ShareUploadHelper.getH5ShareUrl("", null);
        if (ShareConfig.SHARE_CONTENT_TYPE_PICTURE == ShareConfig.sShareContentType) {
            String score = NativeUtil.getScore();
            switch (ShareConfig.sResultShareScene) {
                case ShareConfig.RESULT_SHARE_SCENE_NORMAL_MUSIC:
                    ShareUploadHelper.uploadGameInfoForComposePicture("", "", "");
                    break;
                case ShareConfig.RESULT_SHARE_SCENE_HALL_NORMAL: {
                    int hallLevel = SocialHelper.getHallLevel();
                    // Hall levels above 10 use the song name as the picture title, otherwise the
                    // localized screenshot text: level 11 shows the song, level 10 the text.
                    ShareUploadHelper.uploadGameInfoForComposePicture(1,
                            hallLevel > 10 ? NativeUtil.getSongName()
                                    : NativeUtil.getLanguageTextByKey("sharepic_screenshot"), score, hallLevel);
                    break;
                }
                case ShareConfig.RESULT_SHARE_SCENE_HALL_MASTER:
                    ShareUploadHelper.uploadMastersInfoForComposePicture(score, NativeUtil.getRanking(),
                            NativeUtil.getHighestAchievement());
                    break;
                case ShareConfig.RESULT_SHARE_SCENE_CHRISTMAS_COPY:
                    ShareUploadHelper.uploadChristmasCopyInfoForComposePicture(NativeUtil.getChallengeStatus(),
                            NativeUtil.getSongName(), SocialHelper.getScoreLevel(), NativeUtil.getChallengeLevel());
                    break;
                case ShareConfig.RESULT_SHARE_SCENE_COPY_SINGLE_TASK:
                case ShareConfig.RESULT_SHARE_SCENE_COPY_ACCUMULATIVE_TASK: {
                    int challengeStatus = NativeUtil.getChallengeStatus();
                    String songName = NativeUtil.getSongName();
                    int scoreLevel = SocialHelper.getScoreLevel();
                    int challengeLevel = NativeUtil.getChallengeLevel();
                    int challengeCurrentScore = NativeUtil.getChallengeCurrentScore();
                    int challengePassScore = NativeUtil.getChallengePassScore();
                    // The final argument is 2 when a pass score exists and 1 when it is 0.
                    ShareUploadHelper.uploadNewYearInfoForComposePicture(challengeStatus, songName, scoreLevel,
                            challengeLevel, challengeCurrentScore, challengePassScore,
                            challengePassScore != 0 ? 2 : 1);
                    break;
                }
                default:
                    break;
            }
        } else if (ShareConfig.SHARE_CONTENT_TYPE_H5_PICTURE == ShareConfig.sShareContentType) {
            switch (ShareConfig.sResultShareScene) {
                // Valentine and song-mix H5 shares upload nothing here; every other H5-picture
                // scene uploads the generic game info.
                case ShareConfig.RESULT_SHARE_SCENE_VALENTINE:
                case ShareConfig.RESULT_SHARE_SCENE_SONG_MIX:
                    break;
                default:
                    ShareUploadHelper.uploadGameInfoForComposePicture("", "", "");
                    break;
            }
        }
        EventLogger.getInst().logEvent("clk_share_btn_result_pg");
    }

    /**
     * Stores the track JSON and song id for the share flow and flags the audio as updated;
     * isUpdate is not read and the result is always true.
     */
    @Override
    public boolean ShareMusicTrack(String spotifyTrackInfo, int midId, int isUpdate) {
        ShareConfig.sTrackJson = spotifyTrackInfo;
        ShareConfig.sMid = midId;
        ShareConfig.sHaveUpdateAudio = true;
        return true;
    }

    @Override
    public void gotoSpotify(String spotifyTrackInfo) {
        SpotifyNavigator.gotoSpotify(GameApp.mContext, spotifyTrackInfo);
    }

    @Override
    public void adPrepare(final int adType) {
        Activity activity = AppActivity.getActivityRef();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdManager.prepareAd(adType);
                }
            });
        }
    }

    @Override
    public boolean canAdShow(int adType, int reportfrom, int startId, boolean isclicked) {
        // Records the caller's context in AdManager's static fields before asking whether any
        // provider is ready; mReportFrom is only updated for video ads, while mIsClicked is set
        // for every type. startId is not used.
        Logger.info("devtag", "Nativeutil canAdShow adType = " + adType + "  reportFrom:" + reportfrom + "    isClicked:" + isclicked);
        if(AdManager.TYPE_AD_VIDEO == adType) {
            AdManager.mReportFrom = reportfrom;
        }
        AdManager.mIsClicked = isclicked;
        return AdManager.isSomeoneReady(adType, reportfrom, false);
    }

    @Override
    public boolean canBusinessAdShow(int adType, int reportfrom, int startId, boolean isclicked) {
        // Same as canAdShow except that the readiness query passes true for the business flag.
        Logger.info("devtag", "Nativeutil canAdShow adType = " + adType + "  reportFrom:" + reportfrom + "    isClicked:" + isclicked);
        if(AdManager.TYPE_AD_VIDEO == adType) {
            AdManager.mReportFrom = reportfrom;
        }
        AdManager.mIsClicked = isclicked;
        return AdManager.isSomeoneReady(adType, reportfrom, true);
    }

    @Override
    public void showAd(int adType, final int reportfrom, final int startId) {
        showAd(adType, reportfrom, startId, false);
    }

    @Override
    public void showBusinessAd(int adType, int reportfrom, int startId) {
        showAd(adType, reportfrom, startId, true);
    }

    /**
     * Tries ad providers in the cloud-configured order on the UI thread and stops at the first one
     * that shows; ids of a different ad type are skipped, and business requests never use the
     * inner-push provider. Each attempt gets its own listener that reports show, close, skip or
     * completion to NativeUtil. Nothing happens when there is no current activity.
     */
    public void showAd(final int adType, final int reportfrom, final int startId, final boolean isBusiness) {
        Logger.info("devtag", "Nativeutil showAd adType = " + adType +"  reportFrom:"+reportfrom);
        if(AdManager.TYPE_AD_VIDEO == adType) {
            AdManager.mReportFrom = reportfrom;
        }
        // Unlike canAdShow, a show request always resets the clicked flag to false.
        AdManager.mIsClicked = false;
        Activity activity = AppActivity.getActivityRef();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean isShow = false;
                    Integer[] oldAdList = AdManager.getCloudKey();
                    Integer[] adList = oldAdList;
                    // For non-business requests that may show the hit-top rewarded video, the list
                    // is first passed through moveToFront with id 1009.
                    if(!isBusiness && InternalPushHelper.canShowHitTopRewardedVideo(reportfrom, false)) {
                        adList = AppServiceUtil.moveToFront(oldAdList, AdManager.ID_InnerPush);
                    }
                    for (int i = 0; i < adList.length; i++) {

                        final int id = adList[i];
                        if(AdManager.getADType(id) != adType) {
                            continue;
                        }
                        if(isBusiness && AdManager.ID_InnerPush == id) {
                            continue;
                        }
                        Logger.info("NativeUtil", "showAd  id = " + id);
                        // The listener captures id, reportfrom, startId and adType, so each status
                        // callback tells the native side which provider produced it.
                        AdProvider provider = AdManager.getAdInstance(id, new AdListener2() {
                            @Override
                            public void onInterstitialShow() {
                                new AddDataReport().report((byte) reportfrom, (byte) 3,
                                        (short) 4, (byte) startId);
                                Cocos2dxHelper.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.info("NativeUtil", "onInterstitialShow");
                                        NativeUtil.adStatusCallback(AD_SHOW, (short) id, adType);
                                    }
                                });
                            }

                            @Override
                            public void onVideoStarted() {
                                // Video callbacks are queued through TaskQueue rather than posted
                                // straight to the GL thread, as the interstitial callbacks are.
                                TaskQueue.addTask(new TaskQueue.Task() {
                                    @Override
                                    public void execute() {
                                        Logger.info("NativeUtil", "onVideoStarted");
                                        NativeUtil.adStatusCallback(AD_SHOW, id, adType);
                                    }
                                });
                            }

                            @Override
                            public void onInterstitialClose() {
                                Cocos2dxHelper.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.info("NativeUtil", "onInterstitialClose");
                                        NativeUtil.adStatusCallback(AD_CLOSE, (short) id, adType);
                                    }
                                });
                            }

                            @Override
                            public void onVideoCompleted(final boolean skipped) {
                                TaskQueue.addTask(new TaskQueue.Task() {
                                    @Override
                                    public void execute() {
                                        Logger.info("NativeUtil", "onVideoCompleted 1");
                                        // A skipped video is reported as a cancel; a finished one
                                        // raises the stored video count by one before handing it
                                        // to AdStatusReporter (4 stored becomes 5), then reports
                                        // completion and the played video.
                                        if (skipped) {
                                            new AddDataReport().report((byte) reportfrom, (byte) 4, (short) id,
                                                    (byte) startId);
                                            Logger.info("NativeUtil", "onVideoCompleted 2");
                                            NativeUtil.adStatusCallback(AD_CANCEL, id, adType);
                                        } else {
                                            int video= SharedPrefs.getInt("key_ad_video_show", 0);
                                            video++;
                                            Logger.info("AdUtil", "video = " + video);
                                            AdStatusReporter.recordAdStatus(AdStatusReporter.AD_VIDEO_SHOW, video, false);
                                            new AddDataReport().report((byte) reportfrom, (byte) 3, (short) id, (byte)startId);
                                            Logger.info("NativeUtil", "onVideoCompleted 3");
                                            NativeUtil.adStatusCallback(AD_COMPLETED, (short) id, adType);
                                            // 广告播完统计
                                            SessionReporter.reportVideoPlayed(GameApp.mContext);
                                        }
                                    }
                                });
                            }
                        });
                        if(null != provider) {
                            try {
                                // canShow is checked before show; an exception from either is
                                // caught here, so the loop moves on to the next provider.
                                if(provider.canShow(reportfrom)) {
                                    isShow = provider.show(reportfrom);
                                    if(adType == AdManager.TYPE_AD_IMAGE) {
                                        // For image ads a failed show sends AD_CANNOT_SHOW for
                                        // this provider and the loop continues; a successful one
                                        // raises the stored interstitial count by one and records
                                        // it.
                                        if(!isShow) {
                                            Cocos2dxHelper.runOnGLThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    NativeUtil.adStatusCallback(AD_CANNOT_SHOW, (short) id, adType);
                                                }
                                            });
                                            new AddDataReport().report((byte) reportfrom, (byte) 5,
                                                    (short) 4, (byte) startId);
                                        } else {
                                            int interstitial = SharedPrefs.getInt("key_ad_interstitial_show", 0);
                                            interstitial++;
                                            AdStatusReporter.recordAdStatus(AdStatusReporter.AD_INTERSTITIAL_SHOW, interstitial, false);
                                        }
                                    }
                                }
                            }catch(Exception e) {
                                e.printStackTrace();
                            }

                        }
                        // The first provider that shows ends the search; the remaining ones are
                        // never asked. If none shows, a video request reports nothing back.
                        if(isShow) {
                            Logger.info("NativeUtil", "showad = " + id);
                            return;
                        }
                    }

                }
            });
        }
    }

    @Override
    public void recordInterstitialAd(int startId, int reportfrom) {
    }

    @Override
    public void setSharedPreferenceInt(String key, int x) {
        SharedPrefs.setInt(key, x);
    }

    @Override
    public void setSharedPreferenceLong(String key, long x) { SharedPrefs.setLong(key, x); }

    @Override
    public void setSharedPreferenceBoolean(String key, boolean x) { SharedPrefs.setBoolean(key, x); }

    @Override
    public void startWebView(final String url) {
        startWebView(url, 0);
    }

    @Override
    public void startWebView(final String url, final int position) {
        // Queued through GameApp.post; position 2 opens the page in mode 3, every other position
        // in mode 0. The device info JSON is stored before the activity starts so the page can
        // read it.
        GameApp.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Activity activity = AppActivity.getActivityRef();
                if (activity != null) {
                    int mode = 0;
                    if (position == 2) {
                        mode = 3;
                    }
                    WebViewStore.getInstanse(GameApp.mContext).setStringValue("feed_back_device_json", FeedbackInfo.getFeedbackDeviceinfo());
                    WebViewActivity.StartWebViewActivity(activity, url, mode);
                }
            }
        });

    }

    @Override
    public void startWebView() {
        // The login state, player info and diamond, coin and life counts are written to
        // WebViewStore before the fixed page opens in mode 1, so the page can read them.
        boolean islogingamecenter = NativeUtil.isLoginGameCenter();
        WebViewStore.getInstanse(GameApp.mContext).setLoginGameService(islogingamecenter);
        String playerinfo = NativeUtil.getPlayerInfo();
        WebViewStore.getInstanse(GameApp.mContext).setUseInfo(playerinfo);
        WebViewStore.getInstanse(GameApp.mContext).setIntValue("diamond_count", NativeUtil.getDiamond(false));

        WebViewStore.getInstanse(GameApp.mContext).setIntValue("coin_count", NativeUtil.getCurCoin(false));

        WebViewStore.getInstanse(GameApp.mContext).setIntValue("life_count", NativeUtil.getCurHP(false));

        Log.e("pxpxpx", "startWebView  : " + NativeUtil.getDiamond(false) + "  " + NativeUtil.getCurCoin(false) + "  " + NativeUtil.getCurHP(false));
        WebViewStore.getInstanse(GameApp.mContext).setStringValue("feed_back_device_json", FeedbackInfo.getFeedbackDeviceinfo());
        WebViewActivity.StartWebViewActivity(AppActivity.getContext(),
                "http://board.example/dttwt2/christmas.html",
                1);
    }

    @Override
    public void startGetUnLockState(String musicIds) {
        try {
            // Builds an object of id to unlock state from a JSON-like array: ["12","15"] becomes
            // "12" and "15" after stripping brackets and splitting on commas, and the result is
            // {"12":true,"15":false}. Quotes are removed only for parsing, so quoted ids stay
            // quoted keys; unquoted input such as [12,15] gives {12:true,15:false}.
            musicIds = musicIds.replaceAll("\\[", "");
            musicIds = musicIds.replaceAll("]", "");
            String[] idArray = musicIds.split(",");
            StringBuilder unLockString = new StringBuilder();
            unLockString.append("{");
            for (int i = 0; i < idArray.length; i++) {
                if (!TextUtils.isEmpty(idArray[i])) {
                    boolean isUnLock = NativeUtil.isUnlockMusicByMid(Integer.parseInt(idArray[i].replaceAll("\"", "")));
                    String entry = idArray[i] + ":" + isUnLock;
                    if (i + 1 < idArray.length) {
                        unLockString.append(entry + ",");
                    } else {
                        unLockString.append(entry);
                    }
                }
            }
            unLockString.append("}");
            WebViewStore.getInstanse(GameApp.mContext).setSongLockCallback(unLockString.toString());
            Log.d("Web", "WebBroadcast.updateSongLockCallback");
            // The result is stored before the broadcast, so listeners read the new value; any
            // parse failure skips both steps.
            WebBroadcast.updateSongLockCallback(GameApp.mContext);
        } catch (Exception e) {
            Log.d("Web", e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void endLevel() {
        // Both level calls use the fixed level name "game1", so every end pairs with the last
        // start.
        UMGameAgent.finishLevel("game1");
    }

    @Override
    public void startLevel() {
        UMGameAgent.startLevel("game1");
    }

    @Override
    public boolean hadGetWechatPublicReward() {
        return false;
    }

    @Override
    public void wechatPublicRewardCallback() {
    }

    @Override
    public void enterLuckyWheel(String data) {

    }

    @Override
    public void showGiftConvertDialog() {
        Activity context = AppActivity.getActivityRef();
        if (context != null) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GiftCodeDialog.showDialog();
                }
            });
        }
    }


    @Override
    public boolean startGooglePlay(String packageName) {
        // packageName is not used: the same fixed store link is opened on every call, and true is
        // always returned.
        String url = "https://play.google.adsnmsl/store/apps/details?id=com.cleanmaster.mguard&referrer=utm_source%3D204122";
        gotoGooglePlay(url);
        return true;
    }

    @Override
    public boolean showSettingSmallVideo(int scene, int x, int y, int width, int height) {
        Activity activity = (Activity) AppActivity.getContext();
        return InternalPushHelper.showSettingSmallVideo(activity, scene, x, y, width, height);
    }

    @Override
    public boolean canShowSettingSmallVideo(int scene, boolean checkCloud) {
        return InternalPushHelper.canShowSettingSmallVideo(scene, checkCloud);
    }

    @Override
    public void hideSettingSmallVideo() {
        InternalPushHelper.hideSettingSmallVideo((Activity) AppActivity.getContext());
    }

    @Override
    public void launchSpringShareActivity(int type) {

    }

    @Override
    public void subscriptionClickShare(int type) {
        ShareConfig.generateNewShareUUID();
        ShareUploadHelper.uploadVipInfoForComposePicture(type);
    }

    @Override
    public boolean isNotVerifyStateInPurchasing() {
        return FlavorUtil.isNaranyaFlavor();
    }

    @Override
    public boolean isNotShowLoadingInPurchasing() {
        return FlavorUtil.isNaranyaFlavor()||FlavorUtil.isAmazonFlavor();
    }

    @Override
    public void initAdsAndSoOn() {
        final Activity activity = AppActivity.getActivityRef();
        if(activity != null) {
            // initActive is run on the UI thread; the reference must be an AppActivity for the
            // cast inside the Runnable.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((AppActivity)activity).initActive();
                }
            });
        }

    }

    @Override
    public void launchChristmasShareActivity() {
        Activity activity = AppActivity.getActivityRef();
        if(activity != null) {
            // The picture content type is set only when an activity exists, right before the share
            // screen starts.
            ShareConfig.sShareContentType = ShareConfig.SHARE_CONTENT_TYPE_PICTURE;
            ChristmasShareActivity.invokeActivity(activity);
        }
    }

    @Override
    public void launchSongMixShareActivity(String url, String songName) {
        final Activity activity = AppActivity.getActivityRef();
        if(activity != null) {
            // The stored file url is cleared before the song-mix share screen starts.
            SharedPrefs.setString("key_share_cd_file_url", "");
            SongMixShareActivity.start(activity, url, songName);
        }
    }

    @Override
    public void launchLoveShareActivity(int type) {
        final Activity activity = AppActivity.getActivityRef();
        if(activity != null) {
            LoveShareActivity.invokeActivity(activity, type);
        }
    }
    @Override
    public void reportVipUserState(int flag) {
        final int finalFlag = flag;
        Activity activity = AppActivity.getActivityRef();
        if(activity != null) {
            // Analytics events are logged on the UI thread with the flag under the key
            // "vip_user_state"; nothing is logged without an activity.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putInt("vip_user_state", finalFlag);
                    EventLogger.getInst().logEvent("vip_user_state", bundle);
                }
            });
        }
    }
    @Override
    public void reportLevelChange(int curLevel) {
        final int level = curLevel;
        Activity activity = AppActivity.getActivityRef();
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putInt("game_level", level);
                    EventLogger.getInst().logEvent("game_level", bundle);
                }
            });
        }
    }

    @Override
    public void redpacketShare(String shareUuid, String shareId, String imageUrl, String description, int time, int type) {

    }

    @Override
    public String getUniquePsuedoID() {
        String uniquePsuedoID = AppServiceUtil.getUniquePsuedoID(GameApp.mContext);
        Log.e("getUniquePsuedoID", "" + uniquePsuedoID);
        return  uniquePsuedoID;
    }

    @Override
    public boolean canShowResultSmallVideo(int scene, boolean checkCloud, int unused) {
        // The third argument is ignored; the two-argument check decides.
        return canShowResultSmallVideo(scene, checkCloud);
    }

    @Override
    public void checkUpdate(boolean force) {
    }

    @Override
    public void clickHalloweenShare(int halloweenStatus, int halloweenLevel) {
        ShareConfig.generateNewShareUUID();
        ShareConfig.sHalloweenStatus = halloweenStatus;
        ShareConfig.sHalloweenLevel = halloweenLevel;
        ShareConfig.sShareContentType = ShareConfig.SHARE_CONTENT_TYPE_PICTURE;
        ShareUploadHelper.uploadHalloweenInfoForComposePicture(halloweenStatus, halloweenLevel);
    }

    @Override
    public void collectionWallClickShareBtn(int mid, String songName, String collectionInfo, String songDesc) {
        ShareConfig.generateNewShareUUID();
        ShareConfig.sHaveUpdateImg = false;
        ShareConfig.sShareContentType = ShareConfig.SHARE_CONTENT_TYPE_H5_PICTURE;
        ShareConfig.sSongName = songName;
        ShareConfig.sMid = mid;
        ShareConfig.sSongDesc = songDesc;
        ShareConfig.sScore = NativeUtil.getScore();
        ShareUploadHelper.getH5ShareUrl("collection_system", null);
        ShareUploadHelper.uploadGameInfoForCollectionSysComposePicture("collection_system", collectionInfo);
        EventLogger.getInst().logEvent("clk_col_wall_share_btn");
    }

    @Override
    public void gameRequestCallbackOnGLThread(final int requestType, final int result) {
        SocialHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.gameRequestCallback(requestType, result);
            }
        });
    }

    @Override
    public int getABCTestCode() {
        return 0;
    }

    @Override
    public int getABTestType() {
        return SocialHelper.getABTestType();
    }

    @Override
    public AssetManager getAssetManager() {
        return GameApp.mContext.getAssets();
    }

    @Override
    public boolean getBooleanValue(int type, String section, String key, boolean defValue) {
        return CloudConfigManager.getInstance().getBooleanValue(type, section, key, defValue);
    }

    @Override
    public String getCardShowData(int cardType) {
        return CardManager.getInstance().getShowCardData(cardType);
    }

    @Override
    public String getChildChannel() {
        String childChannel;
        // Flavor builds get a fixed child channel from "1" to "5"; other builds use the stored id,
        // and "0" when none is stored.
        if (FlavorUtil.isAmazonFlavor()) {
            childChannel = "1";
        } else if (FlavorUtil.isNaranyaNMarket()) {
            childChannel = "2";
        } else if (FlavorUtil.isNaranyaTigo()) {
            childChannel = "3";
        } else if (FlavorUtil.isNaranyaAlcatel()) {
            childChannel = "4";
        } else if (FlavorUtil.isNaranyaClaro()) {
            childChannel = "5";
        } else {
            childChannel = SharedPrefs.getString("key_app_child_channel_id", "");
            if (TextUtils.isEmpty(childChannel)) {
                childChannel = "0";
            }
        }
        return childChannel;
    }

    @Override
    public String getCloudConfigVersion() {
        // The application context is handed to the cloud-config initializer before the store is
        // read.
        CloudConfigInitializer.setApplicationContext(GameApp.mContext);
        return CloudConfigStore.getInstanse().getString("local_version", "");
    }

    @Override
    public String getCloudPhoneConfigVersion() {
        // Returns the whole common-section data of type 2, not just a number; getPhoneCfg treats
        // it as the cloud config and reads its phone_cfg_version.
        return getData(2, "section_common");
    }

    @Override
    public String getData(int type, String section) {
        return CloudConfigManager.getInstance().getData(type, section);
    }

    @Override
    public String[] getDatas(int type, String section) {
        // Returns an empty array for a null or empty list. Converting into String[] throws
        // ArrayStoreException if the list holds anything other than strings.
        List datas = CloudConfigManager.getInstance().getDatas(type, section);
        if (datas != null && datas.size() > 0) {
            return (String[]) datas.toArray(new String[datas.size()]);
        }
        return new String[0];
    }

    @Override
    public double getDoubleValue(int type, String section, String key, double defValue) {
        return CloudConfigManager.getInstance().getDoubleValue(type, section, key, defValue);
    }

    @Override
    public int getIntValue(int type, String section, String key, int defValue) {
        return CloudConfigManager.getInstance().getIntValue(type, section, key, defValue);
    }

    @Override
    public boolean getIsQuickLoad() {
        return GameApp.isQuickLoad;
    }

    @Override
    public long getLongValue(int type, String section, String key, long defValue) {
        return CloudConfigManager.getInstance().getLongValue(type, section, key, defValue);
    }

    @Override
    public String getStringValue(int type, String section, String key, String defValue) {
        return CloudConfigManager.getInstance().getStringValue(type, section, key, defValue);
    }

    @Override
    public String getNetWork() {
        return String.valueOf(NetworkUtil.getNetworkState(GameApp.mContext));
    }

    @Override
    public String getOrderId() {
        return null;
    }

    @Override
    public String getPhoneCfg() {
        String localCfg = readPhoneCfgFromAsset();
        int localVersion = getPhoneCfgVer(localCfg);
        String cloudCfg = getCloudPhoneConfigVersion();
        // the cloud config wins only when its version is newer
        return getPhoneCfgVer(cloudCfg) <= localVersion ? localCfg : cloudCfg;
    }

    @Override
    public int getPhoneCfgVer(String cfg) {
        int version = 0;
        try {
            // Any JSONException, such as "" or text that is not a JSON object, is caught and
            // leaves the version at 0; so does a phone_cfg_version that is not an int.
            JSONObject object = new JSONObject(cfg);
            if (object != null && object.has("phone_cfg_version")) {
                version = object.getInt("phone_cfg_version");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public String readPhoneCfgFromAsset() {
        String result = "";
        Context context = GameApp.mContext;
        InputStream inputStream = null;
        FileInputStream fileInputStream = null;
        AssetFileDescriptor fileDescriptor = null;
        try {
            // The asset is read in 1024-byte chunks into memory and decoded as UTF-8; an
            // IOException leaves the result "".
            inputStream = context.getAssets().open(phoneCfgAssetPath);
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, count);
            }
            result = outStream.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                }
            }
            if (fileDescriptor != null) {
                try {
                    fileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    public int getPlatformType() {
        return 0;
    }

    @Override
    public int getShareABTestType() {
        return 1;
    }

    @Override
    public int getSongUnlockFlag(int songId) {
        return SongLockHelper.getSongLockFlag(songId);
    }

    @Override
    public boolean isSongUnlocked(int songId) {
        return SongLockHelper.isSongUnlocked(songId);
    }

    @Override
    public String getStringByTid(String tid) {
        return TidStringManager.getInstance().getStringByTid(tid);
    }

    @Override
    public int getTadId() {
        return 0;
    }

    @Override
    public String getUserPictureById(String userId) {
        return SocialManager.getInstance().getUserPictureById(userId);
    }

    @Override
    public String getVersionCode() {
        // Looked up once and cached; an empty result is looked up again on the next call.
        if (TextUtils.isEmpty(versionCode)) {
            versionCode = DeviceInfoProvider.getVersionCode(GameApp.mContext);
        }
        return versionCode;
    }

    @Override
    public String getVersionName() {
        if (TextUtils.isEmpty(versionName)) {
            versionName = DeviceInfoProvider.getVersionName(GameApp.mContext);
        }
        return versionName;
    }

    @Override
    public int getVirtualButton() {
        Context context = GameApp.mContext;
        // getHeight is the display height usable by apps, which leaves out system decorations such
        // as a navigation bar.
        int height = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        int realHeight = -1;
        try {
            // getRealMetrics is looked up by reflection
            Class.forName("android.view.Display").getMethod("getRealMetrics", DisplayMetrics.class)
                    .invoke(display, metrics);
            // heightPixels from getRealMetrics is the full physical height.
            realHeight = metrics.heightPixels;
        } catch (Exception e) {
        }
        if (realHeight == -1) {
            return -1;
        }
        // The difference is the height taken by system bars: real 1920 with usable 1794 returns
        // 126. Equal heights, or a failed reflective call, return -1.
        return realHeight != height ? realHeight - height : -1;
    }

    @Override
    public boolean isHaveVirtualButton() {
        Context context = GameApp.mContext;
        int height = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        int realHeight = -1;
        try {
            Class.forName("android.view.Display").getMethod("getRealMetrics", DisplayMetrics.class)
                    .invoke(display, metrics);
            realHeight = metrics.heightPixels;
        } catch (Exception e) {
        }
        if (realHeight == -1) {
            return false;
        }
        // Same comparison as getVirtualButton: true only when the real height differs from the
        // usable one; false when the reflective call failed.
        return realHeight != height;
    }

    @Override
    public boolean isAliBabaChannel() {
        return false;
    }

    @Override
    public boolean isFBUserHaveFriendsPermission() {
        return SocialManager.getInstance().isFBUserHaveFriendsPermission();
    }

    @Override
    public boolean isHasGooglePlayServices() {
        // 0 is ConnectionResult.SUCCESS, meaning Play services are present and usable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(GameApp.mContext) == 0;
    }

    @Override
    public boolean isInnerPushAppInstalled(String packageName) {
        return InternalPushHelper.isInnerPushAppInstalled(GameApp.mContext, packageName);
    }

    @Override
    public void loginGameCenterSuccess(int platform, boolean success) {
        // Sends the same notify-public command to ReportService as notifyPublicDataChange;
        // platform and success are not used.
        Log.e("pxpx", "pxpx notifyPublicDataChange  ");
        Intent serviceIntent = new Intent(GameApp.mContext, ReportService.class);
        serviceIntent.putExtra("command_start_report", "command_notify_public");
        AppServiceUtil.startService(GameApp.mContext, serviceIntent);
    }

    @Override
    public void notifyCdFragmentDataChanged() {
        Intent serviceIntent = new Intent(GameApp.mContext, ReportService.class);
        serviceIntent.putExtra("command_start_report", "command_notify_cd_fragment_data_changed");
        AppServiceUtil.startService(GameApp.mContext, serviceIntent);
    }

    @Override
    public void notifyCloudDataChanged() {
        Intent serviceIntent = new Intent(GameApp.mContext, ReportService.class);
        serviceIntent.putExtra("command_start_report", "command_notify_cloud_data_changed");
        AppServiceUtil.startService(GameApp.mContext, serviceIntent);
    }

    @Override
    public void notifyLevelingDataChanged() {
        Intent serviceIntent = new Intent(GameApp.mContext, ReportService.class);
        serviceIntent.putExtra("command_start_report", "command_notify_leveing_data_changed");
        AppServiceUtil.startService(GameApp.mContext, serviceIntent);
    }

    @Override
    public void notifyPurchaseVerifyResult(int result) {
    }

    @Override
    public void notifyTokenChangedOnGLThread(final int platformType, final String token) {
        SocialHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.notifyTokenChanged(platformType, token);
            }
        });
    }

    @Override
    public void onAddOfferWallReward(final int reward) {
        SocialHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.addOfferWallReward(reward);
            }
        });
    }

    @Override
    public void onDiamondModify(boolean isAdd, int count) {
        GameApp.getInstance().post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onGetPriceCallback(final String price) {
        SocialHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.getPriceCallback(price);
            }
        });
    }

    @Override
    public void onGetSubscribeInfoCallback(final String info) {
        SocialHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.getSubscribeInfoCallback(info);
            }
        });
    }

    @Override
    public void onGetWeekRaceDiamond(final String raceId) {
        SocialHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Race ids are kept as one comma-joined string: "" becomes ",r1" and then
                // ",r1,r2". An id the helper reports as already collected is not appended again.
                String ids = SharedPrefs.getString("key_get_week_race_diamond_ids", "");
                if (!SocialHelper.isHaveGotWeekRaceDiamond(raceId)) {
                    SharedPrefs.setString("key_get_week_race_diamond_ids", ids + "," + raceId);
                }
            }
        }, 10);
    }

    @Override
    public void onPayCallback(final int resultCode) {
        SocialHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.payCallback(resultCode);
            }
        });
    }

    @Override
    public void onSendConsumeInfo(final String productId, final String developerPayload) {
        SocialHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.sendConsumeInfo(productId, developerPayload);
            }
        });
    }

    @Override
    public void onSendOrderInfo(final String orderId, final String orderData) {
        SocialHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Each store flavor sends its own store code with the order: Play 0, Amazon 1,
                // Naranya 2, TapTap 9. A build matching none of them sends nothing.
                if (FlavorUtil.isGpFlavor()) {
                    NativeUtil.sendOrderInfo(orderId, orderData, 0);
                } else if (FlavorUtil.isAmazonFlavor()) {
                    NativeUtil.sendOrderInfo(orderId, orderData, 1);
                } else if (FlavorUtil.isNaranyaFlavor()) {
                    NativeUtil.sendOrderInfo(orderId, orderData, 2);
                } else if (FlavorUtil.isTapTapFlavor()) {
                    NativeUtil.sendOrderInfo(orderId, orderData, 9);
                }
            }
        });
    }

    @Override
    public void onSendSubscribeState(final int type, final String data) {
        SocialHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.sendSubscribeState(type, data);
            }
        });
    }

    @Override
    public void onSubscribePayCallback(final String type, final String days, final String payType) {
        SocialHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.subscribePayCallback(type, days, payType);
            }
        });
    }

    @Override
    public void onWeekRaceEnd(final String raceId) {
        SocialHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The race id is stored before the alarm is armed; the trigger time is derived
                // from the current time and 21.
                SharedPrefs.setString("key_week_race_id_just_end", raceId);
                long triggerAtMillis = SocialHelper.getTriggerAtMillis(System.currentTimeMillis(), 21);
                AlarmManager am = (AlarmManager) GameApp.mContext.getSystemService(Context.ALARM_SERVICE);
                PendingIntent pendingIntent = createWeekRaceDiamondIntent();
                // Cancelling first replaces any alarm left by an earlier race end or start,
                // because createWeekRaceDiamondIntent yields a matching PendingIntent.
                am.cancel(pendingIntent);
                try {
                    // RTC_WAKEUP wakes the device when the alarm fires; the API branches match
                    // restartApp, and any failure while setting the alarm is swallowed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        am.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
                    } else {
                        am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
                    }
                } catch (Throwable throwable) {
                }
            }
        }, 10);
    }

    @Override
    public void onWeekRaceStart(final String raceId, final long secondsLeft) {
        SocialHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SharedPrefs.setString("key_week_race_id_just_end", raceId);
                // The base time is now plus the seconds left converted to milliseconds, so 3600
                // seconds moves it one hour ahead before the trigger time is derived.
                long triggerAtMillis = SocialHelper.getTriggerAtMillis(System.currentTimeMillis() + secondsLeft * 1000L, 21);
                AlarmManager am = (AlarmManager) GameApp.mContext.getSystemService(Context.ALARM_SERVICE);
                PendingIntent pendingIntent = createWeekRaceDiamondIntent();
                am.cancel(pendingIntent);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        am.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
                    } else {
                        am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
                    }
                } catch (Throwable throwable) {
                }
            }
        }, 10);
    }

    @Override
    public void openBrowser(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // FLAG_ACTIVITY_NEW_TASK lets the view intent start from the app context rather than an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppServiceUtil.startActivity(GameApp.mContext, intent);
    }

    @Override
    public void openMainPage(String url) {
        SocialHelper.openMainPage(url);
    }

    @Override
    public void receiveFriendInviteUserIdOnGLThread(String userId) {
    }

    @Override
    public void setCardClick(String cardData) {
        CardManager.getInstance().saveCardClickCounts(cardData);
        CardManager.getInstance().saveAwardCard(cardData);
    }

    @Override
    public void setCardShow(int cardType) {
        CardManager.getInstance().saveCardShowCounts(cardType);
    }

    @Override
    public void setGameUserUUID(String uuid, String userId) {
        KInfocReportManager.setGameUserUUID(uuid, userId);
    }

    @Override
    public void setLanguage(String language, String country) {
        // Builds a lowercase tag for the internal-push config: ("EN", "US") gives "en_us", and an
        // empty country gives just "en". The language must be non-null or toLowerCase throws.
        StringBuilder builder = new StringBuilder();
        builder.append(language.toLowerCase());
        if (!TextUtils.isEmpty(country)) {
            builder.append("_");
            builder.append(country.toLowerCase());
        }
        InternalPushConfig.pullCloudConfigData(builder.toString());
        // An empty country is filled from the current locale only after the tag was built, so the
        // tag keeps the bare language while the app setting, stored prefs and sync provider
        // receive a full pair.
        if (TextUtils.isEmpty(country)) {
            country = GameApp.mContext.getResources().getConfiguration().locale.getCountry();
        }
        AppServiceUtil.setLanguage(GameApp.mContext, language, country);
        SharedPrefs.setString("key_language_selected", language);
        SharedPrefs.setString("key_country_selected", country);
        SyncIpcProvider.setLanguage(language, country);
    }

    @Override
    public void setSmallVideoAttributes(float ratio, String videoUrl, String coverUrl, String extra) {
        InternalPushHelper.setSmallVideoAttributes(ratio, videoUrl, coverUrl, extra);
    }

    @Override
    public void toastTip(final String text) {
        // The context must be an Activity; runOnUiThread lets callers on other threads, such as
        // the GL thread, show the toast.
        final Activity activity = (Activity) AppActivity.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void toastTipAtCenter(final String text, final boolean longDuration) {
        final Activity activity = (Activity) AppActivity.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // longDuration picks LENGTH_LONG, otherwise LENGTH_SHORT; the toast is centred
                // with no offset.
                Toast toast = Toast.makeText(activity, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    @Override
    public void uploadDebugInfo(String info, String type, String extra) {
        DebugInfoUploader.uploadDebugInfo(GameApp.mContext, info, type, extra);
    }

}

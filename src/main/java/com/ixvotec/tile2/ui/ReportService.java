/*
 * Runs as a background Android service that other components drive through start intents. Each
 * intent carries a command string under COMMAND_START_REPORT_KEY, and onStartCommand dispatches it
 * to report, notification, language, popup or native-callback helpers. onCreate arms an alarm that
 * sends COMMAND_START_REPORT_VALUE back to this service ten seconds later. On KitKat and above
 * each delivery re-arms it, while the device activity and cloud config version reports behind it
 * are held to once per six hours through stored timestamps. Two broadcast receivers keep battery
 * and charging figures in DeviceStateCache current, and a delayed handler task refreshes cloud
 * config unless a command removes it first.
 */
package com.ixvotec.tile2.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.ixvotec.ad.stat.AdStatusReporter;
import com.ixvotec.channel.ChannelConfig;
import com.ixvotec.cloud.CloudConfigManager;
import com.ixvotec.exitpopup.GameExitPopupActivity;
import com.ixvotec.notification.NotificationDispatcher;
import com.ixvotec.notification.NotificationIds;
import com.ixvotec.report.ChannelReport;
import com.ixvotec.report.NeituiPopupReport;
import com.ixvotec.share.ShareHelper;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.AppServiceUtil;
import com.ixvotec.util.Logger;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.NetworkUtil;
import com.ixvotec.util.SharedPrefs;
import com.ixvotec.util.SocialHelper;
import com.ixvotec.util.report.ActiveReport;
import com.ixvotec.util.report.DeviceStateCache;
import com.ixvotec.util.report2.CloudReport;
import com.ixvotec.util.report2.SdkServiceActiveReport;
import com.ixvotec.util.async.BackgroundExecutor;
import com.ixvotec.webview.image.ImagePreloader;
import com.ijinshan.cloudconfig.init.CloudConfigInitializer;
import com.ijinshan.cloudconfig.store.CloudConfigStore;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxHelper;

public class ReportService extends Service {

    /**
     * Every command travels as the value of this extra; COMMAND_START_REPORT_VALUE is the one the
     * service's own alarm sends, and it triggers the periodic report pass.
     */
    public static final String COMMAND_START_REPORT_KEY = "command_start_report";
    public static final String COMMAND_START_REPORT_VALUE = "start_report";
    /**
     * Intents sent with this command make the service show a week race diamond notification, but
     * only when SocialHelper says the diamond for the stored week race id has not yet been
     * collected.
     */
    public static final String COMMAND_START_SHOW_GET_WEEK_RACE_DIAMOND = "command_start_show_get_week_race_diamond";
    public static final String COMMAND_START_GAMEPROBLEM_EXIT = "command_start_gameproblem_exit";
    public static final String COMMAND_START_GAMEPROBLEM_HOME = "command_start_gameproblem_home";
    /**
     * With this command, the ERROCODE, ERROTYPE, ADTYPE and ABTYPE extras below supply the
     * arguments for the popup report; the EXIT and HOME commands read only the ADNAME extra.
     */
    public static final String COMMAND_START_GAMEPROBLEM_DISPROBLEM = "command_start_gameproblem_disproble";
    public static final String COMMAND_START_GAMEPROBLEM_ERROTYPE = "command_start_gameproblem_errortype";
    public static final String COMMAND_START_GAMEPROBLEM_ERROCODE = "command_start_gameproblem_errorcode";
    public static final String COMMAND_START_GAMEPROBLEM_ADTYPE = "command_start_gameproblem_adtype";
    public static final String COMMAND_START_GAMEPROBLEM_ADNAME = "command_start_gameproblem_adname";
    public static final String COMMAND_START_GAMEPROBLEM_ABTYPE = "command_start_gameproblem_abname";
    /**
     * 6 hours, i.e. 21,600,000 ms; it gates both doReport and reportCloudConfigVersion, and
     * matches the pre-KitKat repeating alarm interval of INTERVAL_HOUR + 5 * INTERVAL_HOUR.
     */
    private static final long reportIntervalMillis = TimeUnit.HOURS.toMillis(6);

    /**
     * The value sent in KEY_APPS_FLYER_UID with this command is stored in the static
     * APPS_FLYER_UID of the process running this service.
     */
    public static final String COMMAND_SET_APPS_FLYER_UID = "command_set_apps_flyer_uid";
    public static final String KEY_APPS_FLYER_UID = "apps_flyer_uid";
    /**
     * A boolean extra checked on every intent, whatever its command; when true, the channel id is
     * reported once (see the end of onStartCommand).
     */
    public static final String COMMAND_START_REPORT_CHANNEL_KEY = "report_channel";

    /**
     * The KEY_* extras below are read into a map under the same keys; the two age keys are added
     * only when the sender supplied them, since -1 marks them as absent.
     */
    public static final String COMMAND_START_REPORT_DMC_FB_INFO = "command_start_report_dmc_fb_info";
    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_AGE_MIN_DMC = "age_min";
    public static final String KEY_AGE_MAX_DMC = "age_max";
    /**
     * Sent with KEY_LANGUAGECODE and KEY_COUNTRYCODE; the pair is applied at once and persisted so
     * onCreate can re-apply it after a restart.
     */
    public static final String COMMAND_START_SET_LAN = "command_start_set_lan";
    public static final String KEY_LANGUAGECODE = "languageCode";
    public static final String KEY_COUNTRYCODE = "countryCode";

    public static final String VALUE_TYPE = "user_basic_info";
    // 经过 DELAY_DURATION 之后才调度下一次执行
    public static final long DELAY_DURATION = 10000;

    // 管理通知
    public static final String COMMAND_SCHEDULE_ALL_NOTIFICATIONS = "command_schedule_all_notifications";
    /**
     * This command and the other three notification commands are all forwarded unchanged to
     * NotificationDispatcher.handleIntent, which reads its own extras from the intent.
     */
    public static final String COMMAND_SHOW_NOTIFICATION = "command_show_notification";
    public static final String COMMAND_CLEAR_NOTIFICATION = "command_clear_notification";
    public static final String COMMAND_SCHEDULE_NOTIFICATION = "command_schedule_notification";


    // 弹出退出游戏弹窗
    public static final String COMMAND_GAME_EXIT_POPUP = "command_game_exit_popup";

    // 通知 leveling 数据变化
    public static final String COMMAND_NOTIFY_LEVELING_DATA_CHANGED = "command_notify_leveing_data_changed";

    // 通知 cd fragment 数据变化
    public static final String COMMAND_NOTIFY_CD_FRAGMENT_DATA_CHANGED = "command_notify_cd_fragment_data_changed";

    // 预加载图片
    public static final String COMMAND_PRELOAD_IMAGE = "command_preload_image";

    /**
     * Like the leveling and cd fragment commands, this only calls into NativeUtil and reads no
     * extras.
     */
    public static final String COMMAND_NOTIFY_CLOUD_DATA_CHANGED = "command_notify_cloud_data_changed";

    // 通知刷新 public data
    public static final String COMMAND_NOTIFY_PUBLICDATA_CHANGE_KEY = "command_notify_public";

    public static final String COMMAND_RECORD_AD  = "command_record_ad";

    //广告统计
    public static final String COMMAND_RECORD_AD_STATUS  = "command_record_ad_status";
    public static final String COMMAND_RECORD_AD_COUNT = "command_record_ad_count";



    /**
     * Sent through clearPendingCloudCfgUpdateTask; it cancels the delayed cloud config refresh if
     * that has not yet run.
     */
    public static final String COMMAND_REMOVE_PENDING_CLOUD_CFG_UPDATE_TASK = "command_remove_pending_cloud_cfg_update_task";

    /**
     * Both receivers are registered in onCreate and unregistered in onDestroy, so each field is
     * non-null for the whole life of the service.
     */
    private BroadcastReceiver batteryReceiver, powerReceiver;

    /**
     * Static, so it lives as long as the process; scheduleAlarm sets it and onStartCommand
     * compares against it, skipping doReport when a report command arrives within 5 s of the last
     * arming.
     */
    private static long alarmStartTime = 0;
    /**
     * Empty until a COMMAND_SET_APPS_FLYER_UID intent arrives; it becomes null if that intent
     * lacks the extra.
     */
    public static String APPS_FLYER_UID = "";

    /**
     * Created when the service is constructed, which happens on the main thread, so the posted
     * refresh task runs there too.
     */
    private Handler handler = new Handler();
    /**
     * Posted once from onCreate with a DELAY_DURATION (10 s) delay; removing it through the remove
     * command or onDestroy before then means no refresh happens from this service instance.
     */
    private Runnable cloudConfigUpdateTask = new Runnable() {
        @Override
        public void run() {
            CloudConfigManager.getInstance().refreshData(getApplicationContext(), false);
        }
    };

    /**
     * The cache is written only when the voltage or percentage actually differs, so repeated
     * broadcasts with the same figures cause no writes.
     */
    private void registerBatteryReceiver(){
        batteryReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    final int curlevel = intent.getIntExtra("level", 0);
                    final int total = intent.getIntExtra("scale", 100);
                    final int voltage = intent.getIntExtra("voltage", 0);
                    // Integer division truncates: level 45 of scale 50 gives 4500 / 50 = 90, and
                    // level 1 of scale 3 gives 33.
                    final int percent = curlevel * 100 / total;

                    if (DeviceStateCache.getInstanse().getCurrentBatteryVoltage() != voltage) {
                        DeviceStateCache.getInstanse().setCurrentBatteryVoltage(voltage);
                    }
                    if (percent != DeviceStateCache.getInstanse().getCurrentBatteryPercentage()) {
                        DeviceStateCache.getInstanse().setCurrentBatteryPercentage(percent);
                    }
                    Log.v("whitetile2_eat_srv", " mBatteryChangedReceiver voltage " + voltage);
                }
            }
        };
        final IntentFilter batteryChangeFilter = new IntentFilter();
        batteryChangeFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state right away instead of waiting for the next change.
        registerReceiver(batteryReceiver, batteryChangeFilter);
    }

    /**
     * Disconnects are also delivered, but only connects increment the charge counter kept in
     * DeviceStateCache.
     */
    private void registerPowerReceiver() {
        powerReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
                    DeviceStateCache.getInstanse().setDeviceChargeTimes(DeviceStateCache.getInstanse().getDeviceChargeTimes() + 1);
                    Log.v("whitetile2_eat_srv", " mScreenObserver ACTION_POWER_CONNECTED!!! ");
                }
            }
        };
        IntentFilter intentFilterPower = new IntentFilter();
        intentFilterPower.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilterPower.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(powerReceiver, intentFilterPower);
    }

    /**
     * Builds one activity record from network, first-play, screen, time, install, memory and
     * channel data, then passes it to NativeUtil.reportData under the record's table name and also
     * sends an SdkServiceActiveReport.
     */
    private void doReport() {
        try {
            DeviceStateCache cache = DeviceStateCache.getInstanse();
            // The 6-hour gate uses the last send time stored in DeviceStateCache, not
            // alarmStartTime, so frequent alarm wakeups still produce at most one report per
            // window.
            if (System.currentTimeMillis() - cache.getSrvReportTime() >= reportIntervalMillis) {
                // The timestamp is stored before the record is built, so if building or sending
                // throws, the window is used up anyway and the next attempt waits another 6 hours.
                cache.setSrvReportTime(System.currentTimeMillis());

                ActiveReport report = new ActiveReport();
                report.setNetworkState(NetworkUtil.getNetworkState(this));
                // getFirstPlayState clears its flag on the first call, so only the first report
                // that passes the gate carries the value 1.
                report.setFirstPlay(getFirstPlayState());
                report.setResolution(getScreenDisplaySize());
                report.setUpdateTime((int) (System.currentTimeMillis() / 1000));
                report.setPlayerTime(getCurrentTimeText());
                report.setInstallTime(NativeUtil.getInstallTime());
                report.setIsX86((byte) 0);
                report.setMemory(getTotalMemory());
                report.setSurvivalDays((short) 0);
                report.setChildChannel(ChannelConfig.getChildChannelId(getApplicationContext()));

                String str = report.buildToReportStr();
                NativeUtil.reportData(report.getTableName(), str, true);

                SdkServiceActiveReport st = new SdkServiceActiveReport();
                st.report();
                Logger.debug("ReportService", "KinfocTest doReport tableName:"+report.getTableName() +" data:"+str);
            }
        } catch (Exception e) {
            Log.e("ReportService", "doReport exception:" + e.toString());
        }
    }

    /**
     * Lets any component cancel the pending refresh from outside by sending the command through a
     * service start rather than touching the handler directly.
     */
    public static void clearPendingCloudCfgUpdateTask(Context context){
        Intent intent = new Intent(context, ReportService.class);
        intent.putExtra(COMMAND_START_REPORT_KEY, COMMAND_REMOVE_PENDING_CLOUD_CFG_UPDATE_TASK);
        AppServiceUtil.startService(context, intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Android finishes onCreate before the first onStartCommand, so everything set up here
        // exists before any command is handled.
        super.onCreate();
        // 记录服务启动时间
        DeviceStateCache.getInstanse().setPermanentServiceStartTime(System.currentTimeMillis());

        GameApp.forceLoadNativeLibraries();
        Cocos2dxHelper.initByService(this);

        Logger.debug("ReportService", "onCreate");
        // Arms the first report alarm; it also sets alarmStartTime, so a report command arriving
        // in the next 5 s skips doReport.
        scheduleAlarm();


        //恢复本地语言设置
        String sLanguageCode = SharedPrefs.getString("key_language_selected", "");
        String sCountryCode = SharedPrefs.getString("key_country_selected", "");
        // Only a non-empty stored language is re-applied; the stored country may be empty and is
        // passed along as is.
        if(!TextUtils.isEmpty(sLanguageCode)){
            AppServiceUtil.setLanguage(GameApp.mContext, sLanguageCode,sCountryCode);
        }

        registerBatteryReceiver();
        registerPowerReceiver();

        Log.d("cfg", "Service process set a cloud config updating task");
        // The refresh runs 10 s after creation unless a
        // COMMAND_REMOVE_PENDING_CLOUD_CFG_UPDATE_TASK intent or onDestroy removes it first.
        handler.postDelayed(cloudConfigUpdateTask, DELAY_DURATION);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(batteryReceiver);
        unregisterReceiver(powerReceiver);
        // The report alarm is not cancelled here, so a pending alarm can start the service again
        // after it is destroyed.
        handler.removeCallbacks(cloudConfigUpdateTask);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                String command = intent.getStringExtra(COMMAND_START_REPORT_KEY);
                // The periodic pass: doReport (time-gated), the cloud config version report
                // (6-hour gated), then ad status recording, which is not gated and runs on every
                // pass.
                if (TextUtils.equals(command, COMMAND_START_REPORT_VALUE)) {
                    Logger.debug("ReportService", "onStartCommand");

                    long currentTime = System.currentTimeMillis();
                    Logger.debug("ReportService", "current time is " + currentTime +
                            " duration is " + String.valueOf(currentTime - alarmStartTime));
                    // 距上次设置闹钟至少 5 秒才上报
                    if((currentTime - alarmStartTime) >= 5*1000) {
                        doReport();
                    }
                    reportCloudConfigVersion();
                    recordAdStatus();

                    // Below KitKat the alarm was set as repeating, so only newer versions need the
                    // one-shot alarm re-armed on each pass.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        scheduleAlarm();
                    }
                } else if (TextUtils.equals(command, COMMAND_START_GAMEPROBLEM_EXIT)) {
                    String adName = intent.getStringExtra(COMMAND_START_GAMEPROBLEM_ADNAME);
                    GameProblemView.showGameBoxlayout(getApplicationContext(), 2, adName);
                } else if (TextUtils.equals(command, COMMAND_START_GAMEPROBLEM_HOME)) {
                    String adName = intent.getStringExtra(COMMAND_START_GAMEPROBLEM_ADNAME);
                    GameProblemView.showGameBoxlayout(getApplicationContext(), 3, adName);
                } else if (TextUtils.equals(command, COMMAND_START_GAMEPROBLEM_DISPROBLEM)) {
                    String errorCode = intent.getStringExtra(COMMAND_START_GAMEPROBLEM_ERROCODE);
                    int type = intent.getIntExtra(COMMAND_START_GAMEPROBLEM_ERROTYPE, 0);
                    String adType = intent.getStringExtra(COMMAND_START_GAMEPROBLEM_ADTYPE);
                    int abType = intent.getIntExtra(COMMAND_START_GAMEPROBLEM_ABTYPE, -1);
                    // The popup is reported only when the error code and ad type are non-empty and
                    // an AB type was actually supplied; a missing error type simply becomes 0.
                    if (!TextUtils.isEmpty(errorCode) && !TextUtils.isEmpty(adType) && abType != -1) {
                        NeituiPopupReport.reportNeituiPopup(errorCode, 0, type, adType, abType);
                    }
                } else if (TextUtils.equals(command, COMMAND_START_REPORT_DMC_FB_INFO)) {
                    Map<String, Object> fb_info = new HashMap<String, Object>();
                    fb_info.put(KEY_ID, intent.getStringExtra(KEY_ID));
                    fb_info.put(KEY_NAME, intent.getStringExtra(KEY_NAME));
                    fb_info.put(KEY_GENDER, intent.getStringExtra(KEY_GENDER));
                    int age_min = intent.getIntExtra(KEY_AGE_MIN_DMC, -1);
                    // -1 is the default returned when the extra is missing, so a sender cannot
                    // pass -1 as a real age.
                    if (-1 != age_min) {
                        fb_info.put(KEY_AGE_MIN_DMC, age_min);
                    }
                    int age_max = intent.getIntExtra(KEY_AGE_MAX_DMC, -1);
                    if (-1 != age_max) {
                        fb_info.put(KEY_AGE_MAX_DMC, age_max);
                    }
                } else if (TextUtils.equals(command, COMMAND_START_SET_LAN)) {
                    String sLanguageCode = intent.getStringExtra(KEY_LANGUAGECODE);
                    String sCountryCode = intent.getStringExtra(KEY_COUNTRYCODE);
                    // The language is applied before it is persisted; a null code from a missing
                    // extra is stored as it comes.
                    AppServiceUtil.setLanguage(GameApp.mContext, sLanguageCode,sCountryCode);
                    SharedPrefs.setString("key_language_selected", sLanguageCode);
                    SharedPrefs.setString("key_country_selected", sCountryCode);
                } else if (TextUtils.equals(command, COMMAND_START_SHOW_GET_WEEK_RACE_DIAMOND)) {
                    // The week race id comes from preferences rather than from the intent,
                    // defaulting to an empty string when none was saved.
                    String week_race_id = SharedPrefs.getString("key_week_race_id_just_end", "");
                    if (!SocialHelper.isHaveGotWeekRaceDiamond(week_race_id)) {
                        NotificationIds.showGetWeekRaceDiamondNotification(week_race_id);
                        ShareHelper.getInstance().reportWhitetile2Class(605,1,0,0);
                    }
                } else if (TextUtils.equals(command, COMMAND_SCHEDULE_NOTIFICATION) ||
                        TextUtils.equals(command, COMMAND_SCHEDULE_ALL_NOTIFICATIONS) ||
                        TextUtils.equals(command, COMMAND_SHOW_NOTIFICATION) ||
                        TextUtils.equals(command, COMMAND_CLEAR_NOTIFICATION)) {
                    NotificationDispatcher.getInstance().handleIntent(intent);
                } else if (TextUtils.equals(command, COMMAND_NOTIFY_LEVELING_DATA_CHANGED)) {
                    NativeUtil.onLevelingDataChanged();
                } else if (TextUtils.equals(command, COMMAND_GAME_EXIT_POPUP)) {
                    GameExitPopupActivity.startExitGameActivity(this,
                            intent.getStringExtra("game_exit_data"),
                            intent.getIntExtra("game_exit_songs_num", 0),
                            intent.getStringArrayExtra("game_exit_playedsongs_text"));
                } else if (TextUtils.equals(command, COMMAND_NOTIFY_CD_FRAGMENT_DATA_CHANGED)) {
                    NativeUtil.onCdFragmentDataChanged();
                } else if (TextUtils.equals(command, COMMAND_REMOVE_PENDING_CLOUD_CFG_UPDATE_TASK)) {
                    Log.d("cfg", "remove pending cloud cfg update task");
                    handler.removeCallbacks(cloudConfigUpdateTask);
                } else if(TextUtils.equals(command, COMMAND_NOTIFY_PUBLICDATA_CHANGE_KEY)){
                    Logger.error("ymym","ymym  resetPublicData 11111");
                    NativeUtil.resetPublicData();
                    Logger.error("ymym","ymym  resetPublicData 222222");
                }else if (TextUtils.equals(command, COMMAND_NOTIFY_CLOUD_DATA_CHANGED)){
                    NativeUtil.onCloudDataChanged();
                }  else if (TextUtils.equals(command,COMMAND_SET_APPS_FLYER_UID)){
                    APPS_FLYER_UID = intent.getStringExtra(KEY_APPS_FLYER_UID);
                    Logger.debug("AppsFlyerLib","服务进程保存主进程传递过来的 AF uid  ReportService.APPS_FLYER_UID:"+APPS_FLYER_UID);
                }

                // Checked for every intent, so any command can also request preloading of all
                // images.
                if (intent.getBooleanExtra(COMMAND_PRELOAD_IMAGE, false)) {
                    ImagePreloader.getInst().startLoadImageAll();
                }

                // 渠道号只上报一次
                if (intent.getBooleanExtra(COMMAND_START_REPORT_CHANNEL_KEY, false)) {
                    // The two flags are updated after the report call, so a successful run makes
                    // all later intents skip this block.
                    if (ChannelConfig.needReport() && !ChannelConfig.hasReportChannel()) {
                        new ChannelReport().report(ChannelConfig.getChannelId(this), 1);
                        ChannelConfig.setNeedReport(false);
                        ChannelConfig.setHasReportChannel(true);
                    }
                }
            } else {
                Logger.debug("ReportService", "onStartCommand receive intent is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Exceptions in any command are caught and printed above, so the service always reaches
        // this return of the base class's default restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Reads the first line of /proc/meminfo, normally of the form "MemTotal:  3921512 kB", splits
     * it on whitespace and takes parts[1] as kilobytes.
     */
    private String getTotalMemory() {
        long mTotal = 0L;
        String mMemInfoPath = "/proc/meminfo";
        String mWantStr = "";
        // 系统内存信息文件
        try {
            FileReader fileReader = new FileReader(mMemInfoPath);
            BufferedReader mBufferedReader = new BufferedReader(fileReader, 8192);
            try {
                mWantStr = mBufferedReader.readLine();
                String[] parts = mWantStr.split("\\s+");
                for (String num : parts) {
                    Log.i(mWantStr, num + "\t");
                }
                // 获得系统总内存，单位是KB
                int initial_memory = Integer.valueOf(parts[1]).intValue();
                // KB转换为Byte
                mTotal = initial_memory * 1024L;
            } finally {
                mBufferedReader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // On a number parsing failure the raw first line is reported instead of a formatted
            // size.
            return mWantStr;
        }
        // When an IOException occurs, mTotal stays 0 and the formatted size of zero bytes is
        // returned.
        return Formatter.formatFileSize(getBaseContext(), mTotal);
    }

    private String getCurrentTimeText() {
        // The pattern is applied in the device's default time zone, so the text reflects the
        // player's local wall-clock time.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    private String getScreenDisplaySize() {
        // Returns null when no screen size was ever stored under this preference key.
        return SharedPrefs.getString("key_screen_display_size", null);
    }

    /**
     * Returns 1 the first time it runs, and writes false to the preference then, so every later
     * call returns 2.
     */
    private byte getFirstPlayState() {
        byte firstState = 0;
        boolean bFirst = SharedPrefs.getBoolean("key_first_play", true);
        firstState = (byte) (bFirst ? 1 : 2);
        if (bFirst) {
            SharedPrefs.setBoolean("key_first_play", false);
        }
        return firstState;
    }

    private void scheduleAlarm() {
        // Recorded before arming so onStartCommand can ignore report commands that arrive within 5
        // s of this moment.
        alarmStartTime = System.currentTimeMillis();
        Log.d("CF", "ALARM_SERVICE_START_TIME = " + alarmStartTime);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(getApplicationContext(), ReportService.class);
        intent.putExtra(ReportService.COMMAND_START_REPORT_KEY, ReportService.COMMAND_START_REPORT_VALUE);
        // Request code 1001 with an equal intent always resolves to the same PendingIntent, so the
        // cancel below removes any alarm armed earlier and FLAG_UPDATE_CURRENT refreshes its
        // extras.
        PendingIntent alarmIntent = PendingIntent.getService(
                getApplicationContext(), 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 取消已经创建了alarm,避免重复
        alarmMgr.cancel(alarmIntent);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On Marshmallow and above this one-shot alarm also fires in Doze idle; it fires
                // once, and the report pass re-arms it.
                alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() +
                        DELAY_DURATION, alarmIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() +
                        DELAY_DURATION, alarmIntent);
            } else {
                // Before KitKat a single repeating alarm is set: the first delivery comes after 10
                // s, then one every 6 hours, so it is never re-armed.
                alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() +
                        DELAY_DURATION, AlarmManager.INTERVAL_HOUR + AlarmManager.INTERVAL_HOUR * 5, alarmIntent);
            }
        } catch (Throwable th) {

        }
    }

    /**
     * The stored time defaults to -1, so the first call always passes the gate; the time is saved
     * only after report() returns, so a throw leaves the gate open for the next pass.
     */
    private void reportCloudConfigVersion() {
        long lastReportTime = SharedPrefs.getLong("last_report_cloud_config_ver_time", -1);
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastReportTime >= reportIntervalMillis) {
            // The config store is given the application context first, and only then is
            // local_version read from it, falling back to "none".
            CloudConfigInitializer.setApplicationContext(getApplicationContext());
            String version = CloudConfigStore.getInstanse().getString("local_version", "none");
            CloudReport report = new CloudReport();
            report.report((byte) 6, version);
            SharedPrefs.setLong("last_report_cloud_config_ver_time", currentTimeMillis);
        }
    }


    /**
     * Runs on BackgroundExecutor, so the preference reads and reports happen off the calling
     * thread; the caller returns at once.
     */
    public void recordAdStatus() {
        BackgroundExecutor.post(new Runnable() {
            @Override
            public void run() {
                int video = SharedPrefs.getInt("key_ad_video_show", 0);
                int interstitial = SharedPrefs.getInt("key_ad_interstitial_show", 0);
                Logger.info("ReportService", "video = " + video + "interstitial = " + interstitial);
                // Only positive stored counts are sent: the video count as type 1 and the
                // interstitial count as type 2; zero counts send nothing.
                if (video > 0) {
                    AdStatusReporter.recordAdStatus(1, video, true);
                }
                if (interstitial > 0) {
                    AdStatusReporter.recordAdStatus(2, interstitial, true);
                }

            }
        });
    }
}

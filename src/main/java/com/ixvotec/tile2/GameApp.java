/*
 * Application subclass that, when a process starts, records a start time unless one is already
 * set, sets up preferences and crash reporting, and then runs a different startup set for the UI,
 * service or web process. Each of those paths first loads the native game library through
 * doLoadNativeLibraries. That method tries the platform loader and then three file locations, and
 * the static loadSo flag makes later calls return at once. The class also routes the native
 * engine's cloud-config queries to CloudConfigManager. It exposes static timing fields, a CPU-name
 * probe and a main-thread Handler for posting work.
 */
package com.ixvotec.tile2;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.ixvotec.appcard.CardManager;
import com.ixvotec.base.util.DebugLog;
import com.ixvotec.channel.ChannelConfig;
import com.ixvotec.cloud.CloudConfigManager;
import com.ixvotec.cloud.CloudUpdateReceiver;
import com.ixvotec.cloud.WifiConnectionWatcher;
import com.ixvotec.crashreport.CrashReport;
import com.ixvotec.crashreport.CrashReportInfoProvider;
import com.ixvotec.channel.ProcessUtil;
import com.ixvotec.game.LocaleInitializer;
import com.ixvotec.internalpush.InternalPush;
import com.ixvotec.tile2.ui.ReportService;
import com.ixvotec.util.ConnectionChangedReceiver;
import com.ixvotec.util.IoUtil;
import com.ixvotec.util.SharedPrefs;
import com.ixvotec.util.prefs.PrefsImpl;
import com.ixvotec.util.AppServiceUtil;
import com.facebook.FacebookSdk;
import com.ijinshan.cloudconfig.debug.CloudConfigLogConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.ICloudConfigGetter;

public class GameApp extends Application {

    /**
     * Application context shared by static callers and the crash-report provider; it is assigned
     * in onCreate before initSdks and is null until then.
     */
    public static Context mContext;

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Per-process flag that becomes true once any load path succeeds, after which
     * doLoadNativeLibraries returns immediately.
     */
    public static boolean loadSo=false;

    /**
     * Assigned in onCreate; while it is null, forceLoadNativeLibraries does nothing.
     */
    private static GameApp instance = null;

    /**
     * Read from preferences in onCreate after initSdks; when it is true, delayInit is skipped in
     * every process except the service process.
     */
    public static boolean isQuickLoad = false;

    /**
     * Millisecond wall-clock times where 0 means not yet recorded; onCreate fills nBeginTime and
     * nAppInitEndTime only when they are still 0, so an earlier setter call takes precedence.
     */
    public static long nBeginTime=0;
    public static long nAppInitEndTime=0;
    public static long nActiveResumeEndTime=0;

    /**
     * Cache for getCpuName; an empty value means no name has been found yet.
     */
    public static String strCpuName = "";

    public static boolean isGDPREnforcedCountry = false;

    public static GameApp getInstance() {
        return instance;
    }

    /**
     * Copies the native library out of the apk into a selflib directory. The copy is named by
     * lastUpdateTime and versionCode, so an updated install gets a new file while the same install
     * reuses its copy; for example, 1000 and 7 give 1000_7_libcocos2dcpp.so. It returns null if
     * the directory cannot be created, no entry matches, or extraction or rename fails.
     */
    private File extractLibFromApk(String sourceDir, long lastUpdateTime, int versionCode) {
        FileOutputStream fout = null;
        InputStream in = null;
        boolean extractResult = false;
        File targetFile = null;
        String message = "start extracting lib from apk";
        Log.d("nativelib", message);

        File cacheDir = getFilesDir();
        // The parent of the files directory is the app data directory, so the copy lives in <data
        // dir>/selflib.
        String cacheDirPath = cacheDir.getParentFile().getAbsolutePath() + "/selflib";

        final String tempfileName = cacheDirPath + File.separator + String.valueOf(lastUpdateTime) + "_" + String.valueOf(versionCode) + "_libcocos2dcpp.so";
        targetFile = new File(tempfileName);

        // A target file only appears through the rename below, after a complete copy, so an
        // existing target can be loaded as is.
        if (targetFile.exists()) {
            message = "lib " + tempfileName + " exist load direct";
            Log.d("nativelib", message);
            return targetFile;
        }
        message = "lib " + tempfileName + " not exist extracting from apk";
        Log.d("nativelib", message);

        cacheDir = new File(cacheDirPath);
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        if (!cacheDir.exists()) {
            message = "create dir: " + cacheDir.getAbsolutePath() + " failed";
            Log.d("nativelib", message);
            return null;
        }

        // Deletes every copy ending in libcocos2dcpp.so, including ones from earlier installs; the
        // random temporary names below end in plain .so and are not matched.
        deleteOldLibs(cacheDir);

        Random random = new Random();
        random.nextInt();

        // The library is extracted under a random temporary name, which may be negative such as
        // -42.so, and is renamed to the target only after a full copy.
        final String filename = cacheDirPath + File.separator + String.valueOf(random.nextInt()) + ".so";
        File cacheFile = new File(filename);

        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            // Only the armeabi-v7a entry and then the x86 entry are tried; an apk with neither
            // yields null.
            ZipEntry entry = zipfile.getEntry("lib/armeabi-v7a/libcocos2dcpp.so");
            if (entry == null) {
                message = "armeabi-v7a entry is not exist  trying x86";
                Log.d("nativelib", message);
                entry = zipfile.getEntry("lib/x86/libcocos2dcpp.so");
            }

            if (null != entry) {
                in = zipfile.getInputStream(entry);
                fout = new FileOutputStream(cacheFile);
                byte[] buffer = new byte[1024];
                // Copies in 1 KB chunks until read returns 0 or -1.
                for (int ret = 0; (ret = in.read(buffer)) > 0; ) {
                    fout.write(buffer, 0, ret);
                }
                // Set only after the whole entry is written; an IOException leaves it false, so no
                // rename happens.
                extractResult = true;
                message = "extract success to " + filename;
                Log.d("nativelib", message);
            }
        } catch (IOException e) {
            message = e.toString();
            Log.d("nativelib", message);
            e.printStackTrace();
        } finally {
            if (null != fout) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            IoUtil.close(in);
            IoUtil.close(zipfile);
        }

        if (extractResult) {
            // The rename's return value is not used; success is judged by whether the target
            // exists afterwards.
            cacheFile.renameTo(targetFile);
            if (targetFile.exists()) {
                return targetFile;
            } else {
                message = "rename failed";
                Log.d("nativelib", message);
            }
        } else {
            message = "extract lib failed";
            Log.d("nativelib", message);
        }
        return null;
    }


    /**
     * MultiDex.install has to run here, before onCreate, so that classes in secondary dex files
     * can be loaded by the initialization that follows.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }


    /**
     * ProcessUtil is initialized first because the three process-specific init methods test the
     * process type through it. Preferences are set up before anything reads SharedPrefs. Each
     * init*Process call acts only in its own process.
     */
    private void initSdks() {
        ProcessUtil.init(mContext);
        SharedPrefs.init(this, new PrefsImpl(mContext, SharedPrefs.getPreferencesName()));
        Cocos2dxHelper.setSharedPreferenceImpl(new PrefsImpl(mContext, Cocos2dxHelper.getSharedPreferenceName()));
        CrashReport.init(this, crashReportInfo);

        initUiProcess();
        initServiceProcess();
        initWebProcess();
    }

    /**
     * Scans only the top level and deletes only files; if listFiles returns null, nothing happens.
     */
    private void deleteOldLibs(File parentDir) {

        File[] childlist = parentDir.listFiles();
        String s = "";
        if (null != childlist) {
            for (File file : childlist) {
                if (file.isFile()) {
                    s = file.getAbsolutePath();
                    if (s.endsWith("libcocos2dcpp.so")) {
                        Log.d("nativelib", "deleting old so :" + file.getName());
                        file.delete();
                    }
                }
            }
        }
    }


    /**
     * Passes the AppsFlyer UID to ReportService as an extra together with a command string.
     */
    private void startReportServiceWithUid(String uid) {
        Intent intent = new Intent(this, ReportService.class);
        intent.putExtra("command_start_report", "command_set_apps_flyer_uid");
        intent.putExtra("apps_flyer_uid", uid);
        com.ixvotec.util.AppServiceUtil.startService(this, intent);
    }

    /**
     * Looks for <data dir>/lib/libcocos2dcpp.so; the two info objects are used only for the null
     * check. UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch;
     * returning false lets the next fallback run.
     */
    private boolean loadLibFromFilesDir(ApplicationInfo applicationInfo, PackageInfo packageInfo) {
        String message = "";
        if (applicationInfo == null || packageInfo == null) {
            return false;
        }
        try {
            File fileDir = getFilesDir();
            String filename = fileDir.getParentFile().getAbsolutePath() + "/lib/libcocos2dcpp.so";
            File file = new File(filename);
            if (file.exists()) {
                System.load(filename);
                return true;
            } else {
                message = filename + " not exist";
                Log.d("nativelib", message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The native library and the config getter are set up before the SDKs. AppsFlyer must be
     * initialized before its UID is read; the UID is then stored in preferences and sent to
     * ReportService.
     */
    private void initUiProcess() {
        if (ProcessUtil.IsUIProcess()) {
            doLoadNativeLibraries();

            registerCloudConfigGetter();

            FacebookSdk.sdkInitialize(getApplicationContext());
            isGDPREnforcedCountry = com.ixvotec.policy.gdpr.GdprPolicy.checkIsGDPREnforcedCountry(mContext);
            InternalPush.init(this);
            CloudUpdateReceiver.getInstance(mContext);
            initWifiReceiverIfService();
            startReportService();

            initAppsFlyer();
            AppsFlyerLib afTracker = AppsFlyerLib.getInstance();
            String uid = afTracker.getAppsFlyerUID(mContext);
            saveAppsFlyerUid(uid);
            startReportServiceWithUid(uid);

            com.ixvotec.game.GameSceneManager.getInstance().addGameSceneListener(new com.ixvotec.game.GameSceneListener());
            ConnectionChangedReceiver.initNetType(mContext);
            initLateNoOp();
        }
    }

    private void saveAppsFlyerUid(String uid) {
        SharedPrefs.setString("appsflyer_uid", uid);
    }


    /**
     * Loads the library by its full path in the platform's nativeLibraryDir, logging both the
     * source and library directories first.
     */
    private boolean loadLibFromNativeDir(ApplicationInfo applicationInfo, PackageInfo packageInfo) {
        String message = "";
        if (applicationInfo == null || packageInfo == null) {
            return false;
        }
        try {
            message = "source dir: " + applicationInfo.sourceDir;
            Log.d("nativelib", message);
            message = "native lib dir: " + applicationInfo.nativeLibraryDir;
            Log.d("nativelib", message);
            String filename = applicationInfo.nativeLibraryDir + java.io.File.separator + "libcocos2dcpp.so";
            File file = new File(filename);
            if (file.exists()) {
                System.load(filename);
                return true;
            } else {
                message = filename + " not exist";
                Log.d("nativelib", message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Besides the shared setup, the service process initializes Cocos2dxHelper in service mode,
     * registers its exception handler and creates the service stats manager.
     */
    private void initServiceProcess() {
        if (ProcessUtil.IsServiceProcess()) {
            doLoadNativeLibraries();

            registerCloudConfigGetter();

            InternalPush.init(this);
            CloudUpdateReceiver.getInstance(mContext);
            Cocos2dxHelper.initByService(this);
            Cocos2dxHelper.registerExceptionHandler();

            com.ixvotec.stats.service.ServiceStatsManager.getInstance(mContext);

            FacebookSdk.sdkInitialize(getApplicationContext());
            initWifiReceiverIfService();
            ConnectionChangedReceiver.initNetType(mContext);
        }
    }

    /**
     * Last fallback. Unlike the other two loaders, it rethrows UnsatisfiedLinkError after printing
     * it, so the error reaches the caller of doLoadNativeLibraries with loadSo still false.
     */
    private boolean loadLibFromExtractedApk(ApplicationInfo applicationInfo, PackageInfo packageInfo) {
        if (applicationInfo == null || packageInfo == null) {
            return false;
        }
        try {
            File targetFile = extractLibFromApk(applicationInfo.sourceDir, packageInfo.lastUpdateTime, packageInfo.versionCode);
            if (targetFile == null || !targetFile.exists()) {
                return false;
            }
            System.load(targetFile.getAbsolutePath());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            throw e;
        }
        return false;
    }

    /**
     * Web process setup: native library, config getter, the Facebook SDK and Cocos2dxHelper in
     * service mode.
     */
    private void initWebProcess() {
        if (ProcessUtil.IsWebProcess()) {
            doLoadNativeLibraries();

            registerCloudConfigGetter();

            FacebookSdk.sdkInitialize(getApplicationContext());
            Cocos2dxHelper.initByService(this);
        }
    }

    private void initNoOp() {
    }

    private void startReportService() {
        Intent intent = new Intent(getApplicationContext(), ReportService.class);
        AppServiceUtil.startService(this, intent);
    }

    /**
     * Static entry point that does nothing before onCreate has set instance, and returns quickly
     * if the library is already loaded.
     */
    public static void forceLoadNativeLibraries() {
        if (instance != null) {
            instance.doLoadNativeLibraries();
        }
    }

    /**
     * Asks ReportService to preload images through a boolean extra; only delayInit in the service
     * process calls this.
     */
    private void startImagePreloadService() {
        Intent intent = new Intent(this, ReportService.class);
        intent.putExtra("command_preload_image", true);
        com.ixvotec.util.AppServiceUtil.startService(this, intent);
    }

    public static long getActiveResumeEndTime() {
        return nActiveResumeEndTime;
    }

    public static long getAppInitEndTime() {
        return nAppInitEndTime;
    }

    public static long getAppStartTime() {
        return nBeginTime;
    }

    /**
     * Reads at most the first 2048 characters of /proc/cpuinfo and takes the first
     * whitespace-separated token of the Hardware value, so a name like Foo Bar yields Foo. A
     * Hardware label at index 0 or past the first read counts as not found and returns an empty
     * string. Because empty results are not cached, the file is read again on the next call.
     */
    public static String getCpuName() {
        if (strCpuName != "") {
            return strCpuName;
        }
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            try {
                char[] buffer = new char[2048];
                // A single read may return fewer characters; the unused buffer slots stay as null
                // characters in the string.
                br.read(buffer, 0, 2048);
                String str = new String(buffer);
                int index = str.indexOf("Hardware");
                if (index <= 0) {
                    return strCpuName;
                }
                // "Hardware : <name>" splits into the label, the colon and the name
                String[] parts = str.substring(index).split("\\s+");
                if (parts.length > 2) {
                    GameApp.strCpuName = parts[2];
                }
            } finally {
                br.close();
            }
        } catch (IOException e) {
        }
        return strCpuName;


    }

    public static String getPhoneModel() {
        return android.os.Build.MODEL;
    }

    /**
     * Every method forwards its arguments unchanged to the CloudConfigManager singleton, which is
     * looked up on each call.
     */
    private void registerCloudConfigGetter() {
        Cocos2dxHelper.setCloudConfigGetter(new ICloudConfigGetter() {
            @Override
            public boolean getBooleanValue(int appId, String tagName, String key, boolean defValue) {
                return CloudConfigManager.getInstance().getBooleanValue(appId, tagName, key, defValue);
            }

            @Override
            public String getData(int appId, String tagName) {
                return CloudConfigManager.getInstance().getData(appId, tagName);
            }

            @Override
            public double getDoubleValue(int appId, String tagName, String key, double defValue) {
                return CloudConfigManager.getInstance().getDoubleValue(appId, tagName, key, defValue);
            }

            @Override
            public int getIntValue(int appId, String tagName, String key, int defValue) {
                return CloudConfigManager.getInstance().getIntValue(appId, tagName, key, defValue);
            }

            @Override
            public long getLongValue(int appId, String tagName, String key, long defValue) {
                return CloudConfigManager.getInstance().getLongValue(appId, tagName, key, defValue);
            }

            @Override
            public String getStringValue(int appId, String tagName, String key, String defValue) {
                return CloudConfigManager.getInstance().getStringValue(appId, tagName, key, defValue);
            }
        });
    }

    /**
     * All four conversion callbacks are empty, so attribution data is ignored. IMEI and Android ID
     * collection are turned off before init, and tracking starts only after init.
     */
    private void initAppsFlyer() {
        String DevKey = "YOUR_APPSFLYER_DEV_KEY";
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
            }

            @Override
            public void onAttributionFailure(String errorMessage) {

            }

            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {

            }
        };
        AppsFlyerLib.getInstance().setCollectIMEI(false);
        AppsFlyerLib.getInstance().setCollectAndroidID(false);
        AppsFlyerLib.getInstance().init(DevKey, conversionDataListener, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(this);

    }

    private void initLateNoOp() {
    }

    /**
     * Acts only in the service process; both the UI and service init paths call it.
     */
    private void initWifiReceiverIfService() {
        if (ProcessUtil.IsServiceProcess()) {
            WifiConnectionWatcher.getInstance().initWifiReceiver();
        }
    }

    public static void setActiveResumeEndTime(long ActiveResumeEndTime) {
        nActiveResumeEndTime = ActiveResumeEndTime;
    }

    public static void setAppInitEndTime(long AppInitEndTime) {
        nAppInitEndTime = AppInitEndTime;
    }

    public static void setAppStartTime(long BeginTime) {
        nBeginTime = BeginTime;
    }

    /**
     * Gives CrashReport the channel id and process name on demand. The field initializer runs
     * before onCreate, so the object exists when initSdks passes it; mContext is read only when a
     * value is requested.
     */
    private CrashReportInfoProvider crashReportInfo = new CrashReportInfoProvider() {

        @Override
        public String getChannelId() {
            return ChannelConfig.getChannelId(mContext);
        }

        @Override
        public String getProcessName() {
            return ProcessUtil.getProcessName();
        }

    };

    /**
     * In the UI process it preloads app card data. In the service process it starts image
     * preloading and initializes the locale from the saved language and country, using an empty
     * string when none is saved. It is public so it can run later when onCreate skips it.
     */
    public void delayInit() {
        if (ProcessUtil.IsUIProcess()) {
            initNoOp();
            CardManager.getInstance().preloadAppCardData();
        }
        if (ProcessUtil.IsServiceProcess()) {
            startImagePreloadService();
            String language = SharedPrefs.getString("key_language_selected", "");
            String subLanguage = SharedPrefs.getString("key_country_selected", "");
            LocaleInitializer.getInstance().init(this, language, subLanguage);
        }
    }

    /**
     * First tries System.loadLibrary with the name from the android.app.lib_name meta-data; a
     * missing bundle or key throws and falls through to the file-based loaders. If the package
     * lookups throw, the info objects stay null and each fallback returns false at once.
     */
    public void doLoadNativeLibraries() {
        String message = "";
        if (loadSo) {
            return;
        }
        ApplicationInfo applicationInfo = null;
        PackageInfo packageInfo = null;
        try {
            applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.GET_META_DATA);
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            System.loadLibrary(applicationInfo.metaData.getString("android.app.lib_name"));
            loadSo = true;
        } catch (Exception e) {
            loadSo = false;
            e.printStackTrace();
        } catch (UnsatisfiedLinkError e) {
            loadSo = false;
            e.printStackTrace();
        }

        if (loadSo) {
            return;
        }

        // fall back to loading the library from known locations, extracting it from the apk last
        message = "======== auto load lib failed, try load custom at " + com.ixvotec.channel.ProcessUtil.getProcessName();
        Log.d("nativelib", message);
        // The fallbacks run in order (files directory, native library directory, then extraction
        // from the apk), and the first success stops the chain.
        if (loadLibFromFilesDir(applicationInfo, packageInfo)) {
            loadSo = true;
        } else if (loadLibFromNativeDir(applicationInfo, packageInfo)) {
            loadSo = true;
        } else if (loadLibFromExtractedApk(applicationInfo, packageInfo)) {
            loadSo = true;
        }
    }

    /**
     * mContext and instance are set before super.onCreate and initSdks because those paths read
     * them. isQuickLoad is read only after initSdks has initialized SharedPrefs.
     */
    @Override
    public void onCreate() {
        if (GameApp.nBeginTime == 0) {
            GameApp.nBeginTime = System.currentTimeMillis();
        }

        DebugLog.setDebugModel(true);
        CloudConfigLogConfig.isDebug = true;

        mContext = getApplicationContext();

        instance = this;
        super.onCreate();
        initSdks();
        isQuickLoad = SharedPrefs.getBoolean("key_android_sdk_later_load", false);
        if (!isQuickLoad || ProcessUtil.IsServiceProcess()) {
            delayInit();
        }
        if (com.ixvotec.tile2.GameApp.getAppInitEndTime() == 0) {
            com.ixvotec.tile2.GameApp.setAppInitEndTime(System.currentTimeMillis());
        }

    }

    /**
     * The runnable runs on the main thread, whichever thread calls this.
     */
    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long timeMillis) {
        mainHandler.postDelayed(runnable, timeMillis);
    }
}

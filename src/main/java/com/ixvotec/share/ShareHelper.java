/*
 * Builds share content for the game's share entry points (song results, rankings, seasonal events,
 * invites, pre-sales and the web view) and sends each to a Facebook, WeChat, Twitter or system
 * share target, chosen by network state and by which apps are installed. Most entry points fill a
 * ShareContent with localized text from NativeUtil, an image path, a share type and a scene, then
 * call one of the shareToX methods. The shareToX methods that start a share first empty the shared
 * activityResults list through destory, then create a new target, start the share and register
 * that target, so onActivityResult forwards later results to the newest target instead of to ones
 * from earlier shares. One instance is reached through getInstance, and most entry points take
 * their activity from Cocos2dxActivity.getContext. When offline, many entry points show a toast
 * and report a failed share through NativeUtil.shareCallbackOnGLThread, then return.
 */
package com.ixvotec.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.aiming.mdt.R;
import com.ixvotec.share.wechat.BaseShare;
import com.ixvotec.share.wechat.FacebookTarget;
import com.ixvotec.share.wechat.SystemTarget;
import com.ixvotec.share.wechat.TwitterTarget;
import com.ixvotec.share.wechat.WeChatFriendShare;
import com.ixvotec.share.wechat.WeChatTimelineShare;
import com.ixvotec.social.PlayerInfo;
import com.ixvotec.social.RankUser;
import com.ixvotec.social.SocialManager;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.SongMixShareActivity;
import com.ixvotec.util.AppServiceUtil;
import com.ixvotec.util.Logger;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.NetworkUtil;
import com.ixvotec.util.SharedPrefs;
import com.ixvotec.util.ShareUploadHelper;
import com.ixvotec.util.SocialHelper;
import com.ixvotec.webview.ui.WebViewActivity;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Implements ActivityResultListener itself, so a hosting activity can pass its results here and
 * they are fanned out to the registered share targets.
 */
public class ShareHelper implements ActivityResultListener {
    /**
     * Listeners that receive forwarded activity results. registerActivityResult keeps entries that
     * are equal by equals() out of it, and each shareToX call that starts a share empties it
     * before adding its own target.
     */
    private ArrayList<ActivityResultListener> activityResults = new ArrayList<>();
    /**
     * Static and shared by every call; the US locale keeps the digits in the year-month-day string
     * the same whatever the device language is.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private OnShareListener listener;

    /**
     * Starts at 0 and changes only through setCallOnActivityResultTime; this class stores it but
     * does not use it for any decision.
     */
    private long callOnActivityResultTime = 0;
    /**
     * Wall-clock milliseconds of the last preSalesShare call that passed the debounce; it starts
     * at 0, so the first call always goes through.
     */
    private long lastPreSalesShareTime = 0;

    //----------------------private-------------------------------------------------

    private boolean hasNetwork() {
        return NetworkUtil.isNetworkAvailable(GameApp.mContext);
    }

    /**
     * Returns false after showing the localized no-network toast, so a caller can stop with a
     * single check; it does not look at installed apps.
     */
    private boolean checkNetwork(Activity activity) {
        if (!hasNetwork()) {
            showToast(activity, NativeUtil.getLanguageTextByKey("share_fb_have_no_network"));
            return false;
        }
        return true;
    }

    /**
     * Shared path for targets that need a third-party app. Only when the device is online and the
     * target's package is installed does it drop earlier listeners, start the share and register
     * the target. Otherwise the toast from checkAppAvailable is the only effect, and false is
     * returned.
     */
    private boolean shareViaTarget(Activity activity, BaseShare target, ShareContent content) {
        if (checkAppAvailable(activity, target.getDestAppPkgName())) {
            // Clearing before sharing means a result that arrives later cannot reach a target from
            // an abandoned earlier share.
            destory();
            target.shareContent(content);
            registerActivityResult(target);
            return true;
        }
        return false;
    }

    /**
     * Network is checked before the package, so when the device is offline and the app is also
     * missing, only the network toast appears.
     */
    private boolean checkAppAvailable(final Activity activity, String pkgName) {
        if (!hasNetwork()) {
            showToast(activity, NativeUtil.getLanguageTextByKey("share_fb_have_no_network"));
            return false;
        }
        if (!isInstalled(pkgName)) {
            showToast(activity, NativeUtil.getLanguageTextByKey("app_not_found"));
            return false;
        }
        return true;
    }

    /**
     * Lets other apps open the screenshot: setReadable(true, false) grants read permission to
     * every user, not just the owner. A null or empty path is ignored. The boolean that
     * setReadable returns is not checked, so a failure to change permissions passes silently.
     */
    private static void makeReadableByOthers(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        new File(path).setReadable(true, false);
    }

    /**
     * The toast is posted to the UI thread, so it can be called from any thread. It uses the
     * application context rather than the activity.
     */
    private void showToast(final Activity activity, final String toast) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GameApp.mContext, toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //----------------------public-------------------------------------------------
    public static String getCurTimeFormatStr() {
        Date curDate = new Date();
        return dateFormat.format(curDate);
    }

    /**
     * Lazy holder idiom: INSTANCE is built when InstanceHolder is first loaded, and the JVM runs
     * that class initialization once, under its own lock.
     */
    public static ShareHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Result-page share. It stores the song and score in ShareConfig statics, builds text from the
     * share_msg template with the song name, and starts an upload track. It then prefers the
     * Facebook timeline, then WeChat Moments, then the system share. The WeChat and system routes
     * clear the image path, so only Facebook receives the screenshot. When offline, the caller's
     * callbackId is reported with 0.
     */
    public void anniversaryShare(String sScore, String sSongName, String shotPath, final
    int callbackId) {
        if (!NativeUtil.isNetworkAvailable()) {
            NativeUtil.toastTip(NativeUtil.getLanguageTextByKey("share_fb_have_no_network"));
            NativeUtil.shareCallbackOnGLThread(callbackId, 0);
            return;
        }

        ShareConfig.sSongName = sSongName;
        ShareConfig.sScore = sScore;
        makeReadableByOthers(shotPath);
        String content = String.format(NativeUtil.getLanguageTextByKey("share_msg"), sSongName);
        // setScene here is repeated with the same value by setShareTypeAndScene in whichever
        // branch runs below.
        final int scene = ShareConfig.getSceneTypeOfResultPage();
        ShareContent shareContent = new ShareContent();
        shareContent.setDesc(content);
        shareContent.setImgPath(shotPath);
        shareContent.setScene(scene);

        ShareUploadHelper.startUploadTrack(null);
        // The Cocos2dx context must be an Activity, or this cast throws ClassCastException.
        final Activity activity = (Activity) Cocos2dxActivity.getContext();
        if (NativeUtil.isFacebookInstalled()) {
            shareContent.setShareTypeAndScene(ShareConfig.TYPE_FB_TIMELINE, scene);
            shareToFacebook(activity, shareContent, 2);
        } else if (NativeUtil.isWeChatInstalled()) {
            shareContent.setShareTypeAndScene(ShareConfig.TYPE_WECHAT_TIMELINE, scene);
            shareContent.setImgPath(null);
            shareToWechatMoment(activity, shareContent);
        } else {
            shareContent.setShareTypeAndScene(ShareConfig.TYPE_SYSTEM_SHARE, scene);
            shareContent.setImgPath(null);
            shareToSystem(activity, shareContent);
        }
    }

    /**
     * 圣诞卡片分享
     */
    public void christmasCardShare(int scene, String shotPath) {
        if (!NativeUtil.isNetworkAvailable()) {
            NativeUtil.toastTip(NativeUtil.getLanguageTextByKey("share_fb_have_no_network"));
            NativeUtil.shareCallbackOnGLThread(2, 0);
            return;
        }

        makeReadableByOthers(shotPath);
        String content = NativeUtil.getLanguageTextByKey("share_xmas_puzzle");

        ShareContent shareContent = new ShareContent();
        shareContent.setDesc(content);
        shareContent.setImgPath(shotPath);

        final Activity activity = (Activity) Cocos2dxActivity.getContext();

        if (NativeUtil.isFacebookInstalled()) {
            shareContent.setShareTypeAndScene(ShareConfig.TYPE_FB_TIMELINE, scene);
            shareToFacebook(activity, shareContent, 2);
        } else {
            shareContent.setShareTypeAndScene(ShareConfig.TYPE_SYSTEM_SHARE, scene);
            shareToSystem(activity, shareContent);
        }
    }

    /**
     * 收集墙系统分享
     */
    public void collectionWallShare() {
        if (!NativeUtil.isNetworkAvailable()) {
            NativeUtil.toastTip(NativeUtil.getLanguageTextByKey("share_fb_have_no_network"));
            NativeUtil.shareCallbackOnGLThread(2, 0);
            return;
        }
        ShareUploadHelper.startUploadInfoForCollectionSysH5();
        String content = NativeUtil.getLanguageTextByKey("Share_collection_txt");

        final int scene = ShareConfig.SCENE_COLLECTION_SYS_SHARE;
        ShareContent shareContent = new ShareContent();
        shareContent.setDesc(content);

        final Activity activity = (Activity) Cocos2dxActivity.getContext();

        if (NativeUtil.isFacebookInstalled()) {
            shareContent.setShareTypeAndScene(ShareConfig.TYPE_FB_TIMELINE, scene);
            shareToFacebook(activity, shareContent, 2);
        } else if (NativeUtil.isWeChatInstalled()) {
            // 没有facebook调用微信
            shareContent.setShareTypeAndScene(ShareConfig.TYPE_WECHAT_TIMELINE, scene);
            shareContent.setImgPath(null);
            shareToWechatMoment(activity, shareContent);
        } else {
            shareContent.setShareTypeAndScene(ShareConfig.TYPE_SYSTEM_SHARE, scene);
            shareContent.setImgPath(null);
            shareToSystem(activity, shareContent);
        }
    }

    /**
     * Empties the listener list. Each shareToX call that starts a share calls it before
     * registering its new target, so only listeners registered since the last share get results.
     */
    public void destory() {
        activityResults.clear();
        Logger.debug("MMM", "ShareHelper mActivityResultList destory ");
    }

    //恢复体力分享
    public void energyShare(int platform) {
        Activity activity = (Activity) Cocos2dxActivity.getContext();
        String content = NativeUtil.getLanguageTextByKey("share_how_fast");

        ShareContent shareContent = new ShareContent();
        shareContent.setShareTypeAndScene(platform, ShareConfig.SCENE_INVITE_FRIENDS_FOR_ENERGY);
        shareContent.setDesc(content);
        sharePlatform(activity, shareContent);
    }

    public long getCallOnActivityResultTime() {
        return callOnActivityResultTime;
    }

    /**
     * 万圣节活动分享
     */
    public void halloweenShare(int scene, String shotPath, String content) {
        if (!NativeUtil.isNetworkAvailable()) {
            NativeUtil.toastTip(NativeUtil.getLanguageTextByKey("share_fb_have_no_network"));
            NativeUtil.shareCallbackOnGLThread(2, 0);
            return;
        }

        makeReadableByOthers(shotPath);
        ShareContent shareContent = new ShareContent();
        shareContent.setDesc(content);
        shareContent.setImgPath(shotPath);

        final Activity activity = (Activity) Cocos2dxActivity.getContext();

        if (NativeUtil.isFacebookInstalled()) {
            shareContent.setShareTypeAndScene(ShareConfig.TYPE_FB_TIMELINE, scene);
            shareToFacebook(activity, shareContent, 2);
        } else {
            shareContent.setShareTypeAndScene(ShareConfig.TYPE_SYSTEM_SHARE, scene);
            shareToSystem(activity, shareContent);
        }
    }

    //游戏主页面分享
    public boolean inviteFriendAtMainPage(final int scene) {
        final Activity activity = (Activity) Cocos2dxActivity.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareContent content = new ShareContent();
                content.setDesc(NativeUtil.getLanguageTextByKey("share_how_fast"));
                content.setTargetUrl(ShareConfig.getUrl(ShareConfig.TYPE_FB_INVITE, scene));
                if (NativeUtil.isFacebookInstalled()) {
                    content.setShareTypeAndScene(ShareConfig.TYPE_FB_INVITE, scene);
                    shareToFacebook(activity, content, 1);
                } else if (NativeUtil.isWeChatInstalled()) {
                    content.setShareTypeAndScene(ShareConfig.TYPE_WECHAT, scene);
                    shareToWechat(activity, content);
                } else {
                    content.setShareTypeAndScene(ShareConfig.TYPE_SYSTEM_SHARE, scene);
                    shareToSystem(activity, content);
                }
            }
        });

        return true;
    }

    /**
     * 游戏内排行榜分享  游戏内只使用facebook分享
     */
    public boolean inviteFriendAtRank(final int scene) {
        final Activity activity = (Activity) Cocos2dxActivity.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareContent content = new ShareContent();
                content.setDesc(NativeUtil.getLanguageTextByKey("share_how_fast"));
                content.setTargetUrl(ShareConfig.getUrl(ShareConfig.TYPE_FB_INVITE, scene));
                content.setShareTypeAndScene(ShareConfig.TYPE_FB_INVITE, scene);
                shareToFacebook(activity, content, 1);
            }
        });

        return true;
    }

    /**
     * True only for A/B test group 0; every other group value gives false.
     */
    public boolean isHaveTipFirstShow() {
        int abType = SocialHelper.getABTestType();
        if (0 == abType) {
            return true;
        }
        return false;
    }

    /**
     * getPackageInfo throws for an unknown package. Catching Exception turns that, and any other
     * failure, into false. A null or empty name returns false without a lookup.
     */
    public boolean isInstalled(String pkg) {
        boolean installed = false;
        if (!TextUtils.isEmpty(pkg)) {
            try {
                GameApp.mContext.getPackageManager().getPackageInfo(pkg, PackageManager.GET_GIDS);
                installed = true;
            } catch (Exception e) {
                installed = false;
            }
        }
        return installed;
    }

    /**
     * Probes by reflection for a helper class and calls its static getInstance. It returns true
     * only if loading and invoking both succeed. The four checked exceptions are printed and give
     * false. Errors of other types, such as a failed class initializer, are not caught here.
     */
    public boolean isSupportWechat() {
        boolean exist = false;

        try {
            Class<?> clazz = Class.forName("com.ixvotec.lptms1_cn.wxapi" +
                    ".WechatHelper");
            Method getInstanceMethod = clazz.getMethod("getInstance");
            // The receiver argument to invoke is ignored for static methods, so the Class object
            // passed here has no effect.
            getInstanceMethod.invoke(clazz);  // 通过静态方法调用
            exist = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return exist;
    }

    /**
     * 情人节活动分享
     */
    public void loveShare(String shotPath, final int scene, String senderName) {
        if (!NativeUtil.isNetworkAvailable()) {
            NativeUtil.toastTip(NativeUtil.getLanguageTextByKey("share_fb_have_no_network"));
            NativeUtil.shareCallbackOnGLThread(scene, 0);
            return;
        }

        ShareConfig.sSongName = NativeUtil.getSongName();
        ShareConfig.sScore = NativeUtil.getScore();
        makeReadableByOthers(shotPath);

        String content;
        if (!TextUtils.isEmpty(senderName)) {
            content = String.format(NativeUtil.getLanguageTextByKey("share_valentine_fb_name"),
                    senderName);
        } else {
            // Even with no arguments, String.format still parses the template, so any percent sign
            // in this localized text is read as a format specifier.
            content = String.format(NativeUtil.getLanguageTextByKey("share_valentine_fb"));
        }

        final int resultScene = ShareConfig.getSceneTypeOfResultPage();
        ShareContent shareContent = new ShareContent();
        shareContent.setDesc(content);
        shareContent.setImgPath(shotPath);
        shareContent.setScene(resultScene);

        ShareUploadHelper.startUploadTrack(null);

        final Activity activity = (Activity) Cocos2dxActivity.getContext();

        if (NativeUtil.isFacebookInstalled()) {
            shareContent.setShareTypeAndScene(ShareConfig.TYPE_FB_TIMELINE, resultScene);
            shareToFacebook(activity, shareContent, 2);
        } else if (NativeUtil.isWeChatInstalled()) {
            // This route uses a WeChat friend share rather than Moments and drops the image, while
            // the system route below keeps it.
            shareContent.setShareTypeAndScene(ShareConfig.TYPE_WECHAT, resultScene);
            shareContent.setImgPath(null);
            shareToWechat(activity, shareContent);
        } else {
            shareContent.setShareTypeAndScene(ShareConfig.TYPE_SYSTEM_SHARE, resultScene);
            shareToSystem(activity, shareContent);
        }
    }

    /**
     * Forwards every result to each registered listener, in registration order. The for-each
     * iterator over an ArrayList throws ConcurrentModificationException if the list changes, so
     * listeners must not register or unregister while this loop runs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityResults != null && activityResults.size() != 0) {
            Logger.debug("MMM", "ShareHelper onActivityResult size=" + activityResults.size());
            for (ActivityResultListener l : activityResults) {
                Logger.debug("MMM", "ShareHelper onActivityResult " + l);
                l.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 图片分享函数
     */
    public void pictureShare(int scene, String shotPath, String content) {
        if (!NativeUtil.isNetworkAvailable()) {
            NativeUtil.toastTip(NativeUtil.getLanguageTextByKey("share_fb_have_no_network"));
            NativeUtil.shareCallbackOnGLThread(2, 0);
            return;
        }

        makeReadableByOthers(shotPath);

        ShareContent shareContent = new ShareContent();
        shareContent.setDesc(content);
        shareContent.setImgPath(shotPath);

        final Activity activity = (Activity) Cocos2dxActivity.getContext();

        if (NativeUtil.isFacebookInstalled()) {
            shareContent.setShareTypeAndScene(ShareConfig.TYPE_FB_TIMELINE, scene);
            shareContent.setShareContentType(ShareContent.SHARE_CONTENT_PHOTO);
            shareToFacebook(activity, shareContent, 2);
        } else {
            shareContent.setShareTypeAndScene(ShareConfig.TYPE_SYSTEM_SHARE, scene);
            shareToSystem(activity, shareContent);
        }
    }

    /**
     * 预售主分享
     */
    public void preSalesShare() {
        long currentTimeMS = System.currentTimeMillis();
        if ((currentTimeMS - lastPreSalesShareTime) < 500) {
            return;
        } else {
            lastPreSalesShareTime = currentTimeMS;
        }
        if (!NativeUtil.isNetworkAvailable()) {
            NativeUtil.toastTip(NativeUtil.getLanguageTextByKey("share_fb_have_no_network"));
            NativeUtil.shareCallbackOnGLThread(2, 0);
            return;
        }

        final String type = "warmup";

        // The share is built only after the warmup H5 link request finishes; the callback reads
        // the stored link rather than taking it as an argument.
        ShareUploadHelper.getH5ShareUrl(type, new ShareUploadHelper.RequestCallback() {
            @Override
            public void onReqFinish() {
                String url = SharedPrefs.getString("key_share_h5_url", "");
                // An empty stored link ends the flow here, with no toast and no share callback.
                if (!TextUtils.isEmpty(url)) {
                    String bannerUrl = SharedPrefs.getString("key_share_bannner_url", "");
                    // 如果bannerUrl为空，这里填一个必须可以访问到的图片的url
                    String DEFAULT_BANNER_URL = "http://images.example/beta/tmp/001-1.png";
                    if (TextUtils.isEmpty(bannerUrl)) {
                        bannerUrl = DEFAULT_BANNER_URL;
                    }
                    String content = String.format(NativeUtil.getLanguageTextByKey("Presale_share"));
                    ShareContent shareContent = new ShareContent();
                    shareContent.setDesc(content);
                    shareContent.setTargetUrl(url);
                    shareContent.setImageUrl(bannerUrl);
                    shareContent.setScene(ShareConfig.SCENE_PRE_SALES);
                    shareContent.setTitle(GameApp.mContext.getString(R.string
                            .app_name));

                    // The activity is fetched when the request finishes, not when preSalesShare
                    // was called. Type and scene are set separately here with setShareType and
                    // setScene.
                    Activity activity = (Activity) Cocos2dxActivity.getContext();
                    if (NativeUtil.isFacebookInstalled()) {
                        shareContent.setShareType(ShareConfig.TYPE_FB_TIMELINE);
                        shareToFacebook(activity, shareContent, 2);
                    } else {
                        shareContent.setShareType(ShareConfig.TYPE_SYSTEM_SHARE);
                        shareContent.setImgPath(null);
                        shareToSystem(activity, shareContent);
                    }
                }
            }
        });
    }

    // 排行榜分享
    public void rankingShare(int scene, String filePath) {
        if (!NativeUtil.isNetworkAvailable()) {
            NativeUtil.toastTip(NativeUtil.getLanguageTextByKey("share_fb_have_no_network"));
            NativeUtil.shareCallbackOnGLThread(2, 0);
            return;
        }

        List<RankUser> users = null;
        if (ShareConfig.SCENE_TOP_CHARTS == scene || ShareConfig.SCENE_TOP_CHARTS_CHANGE == scene) {
            users = SocialManager.getInstance().getTopChartsList();
        } else if (ShareConfig.SCENE_SINGLES_RANKING == scene || ShareConfig.SCENE_SINGLES_RANKING_NO1 == scene) {
            users = SocialManager.getInstance().getSinglesRankingList();
        }

        PlayerInfo info = SocialManager.getInstance().getMeInfo();
        int rank = -1;
        if (null != info) {
            String id = info.getId();
            rank = SocialManager.getInstance().getPositionAtRank(id, users);
            // The position is turned into a 1-based rank. If there is no player info, or the
            // player is not on the list (or there is none), it is shown below as 0 with a count
            // of 0.
            rank++;
        }
        int rankCount = 0;
        if (rank > 0) {
            // Example: 0-based position 2 in a 10-entry list gives rank 3 and rankCount 10 - 3 =
            // 7, the number of entries after the player.
            rankCount = users.size() - rank;
        } else {
            rank = 0;
        }
        String content = null;
        if (ShareConfig.SCENE_TOP_CHARTS == scene || ShareConfig.SCENE_TOP_CHARTS_CHANGE == scene) {
            // The top-charts template receives the count of players below first, then the rank;
            // the singles template receives the song name, then the rank.
            content = String.format(NativeUtil.getLanguageTextByKey("shareshow_text5"), rankCount,
                    rank);
        } else if (ShareConfig.SCENE_SINGLES_RANKING == scene || ShareConfig.SCENE_SINGLES_RANKING_NO1 == scene) {
            content = String.format(NativeUtil.getLanguageTextByKey("shareshow_text4"),
                    NativeUtil.getSongName(), rank);
        }
        makeReadableByOthers(filePath);
        ShareContent shareContent = new ShareContent();
        shareContent.setDesc(content);
        shareContent.setImgPath(filePath);

        final Activity activity = (Activity) Cocos2dxActivity.getContext();

        if (NativeUtil.isFacebookInstalled()) {
            shareContent.setShareTypeAndScene(ShareConfig.TYPE_FB_TIMELINE, scene);
            shareToFacebook(activity, shareContent, 2);
        } else {
            shareContent.setShareTypeAndScene(ShareConfig.TYPE_SYSTEM_SHARE, scene);
            shareToSystem(activity, shareContent);
        }
    }

    /**
     * Adds l unless an equal listener is already present, so registering the same target again
     * leaves a single entry. The size check only decides between searching first and adding
     * directly; both paths end with l in the list exactly once.
     */
    public void registerActivityResult(ActivityResultListener l) {
        Logger.debug("MMM", "ShareHelper registerActivityResult abc " + l);
        if (activityResults.size() != 0) {
            boolean found = false;
            for (ActivityResultListener registered : activityResults) {
                if (registered.equals(l)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                Logger.debug("MMM", "ShareHelper registerActivityResult add " + l);
                activityResults.add(l);
            } else {
                Logger.debug("MMM", "ShareHelper registerActivityResult exist,not add" + l);
            }
            Logger.debug("MMM", "ShareHelper after registerActivityResult size=" + activityResults.size());
        } else {
            activityResults.add(l);
            Logger.debug("MMM", "ShareHelper registerActivityResult add " + l);
            Logger.debug("MMM", "ShareHelper after registerActivityResult size=" + activityResults.size());
        }
    }

    /**
     * Collects the network state, the host taken from the URL and that host's server IP before
     * passing the report on. The duration is cast to int, so values above Integer.MAX_VALUE
     * milliseconds wrap around.
     */
    public void reportHttpException(int errorType, String errorStr, String url, long
            timeMillisSeconds) {
        String netState = String.valueOf(NetworkUtil.getNetworkState(GameApp.mContext));
        String host = NetworkUtil.getHostNameByUrl(url);
        String ip = NetworkUtil.getServerIP(host);

        NativeUtil.reportHttpException(errorType, errorStr, url,
                (int) timeMillisSeconds, netState, ip);
    }

    public void reportMessagePush(String msgId, String taskId, int
            messageType) {
        NativeUtil.reportMessagePush(msgId, taskId, messageType);
    }

    /**
     * 分享埋点
     */
    public void reportShareData(int currentPage, int action, int extra, int shareType) {
        int commonExtra = 0;
        if (currentPage == 600 || currentPage == 601)
            commonExtra = ShareUploadHelper.isRankingABTest ? 4 : 3;
        if (currentPage == 930 && action == 6300 && (shareType == 3 || shareType == 4 || shareType == 5)) {
            if (SongMixShareActivity.sSelectCustomImage) {
                action = 6352;
            } else {
                action = 6351;
            }
        }
        NativeUtil.reportShareData(currentPage, action, extra, shareType, commonExtra);
    }

    public void reportWhitetile2Class(int act, int id, int cont, int rst) {
        NativeUtil.reportWhitetile2Class(act, id, cont, rst);
    }

    //游戏好友求援入口
    public boolean sendFBGameRequest(final int scene, final String ids) {
        final Activity activity = (Activity) Cocos2dxActivity.getContext();
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ShareContent content = new ShareContent();
                content.setIdsToInvite(ids);
                content.setDesc(NativeUtil.getLanguageTextByKey("invite_index"));
                content.setScene(scene);
                content.setShareType(ShareConfig.TYPE_FB_GAME_REQUEST);
                shareToFacebook(activity, content, 4);
            }
        });

        return true;
    }

    public void setCallOnActivityResultTime(long callOnActivityResultTime) {
        this.callOnActivityResultTime = callOnActivityResultTime;
    }

    public void setOnShareListener(OnShareListener listener) {
        this.listener = listener;
    }

    /**
     * Maps a share type to its target. The Facebook action codes used are 1 for an invite, 2 for
     * the timeline, 3 for Messenger and 4 for a game request. Types not listed here do nothing and
     * report nothing.
     */
    public void sharePlatform(Activity activity, ShareContent content) {
        switch (content.getShareType()) {
            case ShareConfig.TYPE_FB_INVITE:
                shareToFacebook(activity, content, 1);
                break;
            case ShareConfig.TYPE_FB_TIMELINE:
                shareToFacebook(activity, content, 2);
                break;
            case ShareConfig.TYPE_FB_MESSENGER:
                shareToMessenger(activity, content);
                break;
            case ShareConfig.TYPE_TWITTER_SHARE:
                shareToTwitter(activity, content);
                break;
            case ShareConfig.TYPE_SYSTEM_SHARE:
                shareToSystem(activity, content);
                break;
            case ShareConfig.TYPE_WECHAT:
                shareToWechat(activity, content);
                break;
            case ShareConfig.TYPE_WECHAT_TIMELINE:
                shareToWechatMoment(activity, content);
                break;
            case ShareConfig.TYPE_FB_GAME_REQUEST:
                shareToFacebook(activity, content, 4);
                break;
            default:
                // 新增分享平台需要在此添加
                break;
        }
    }

    /**
     * Checks only the network, not whether Facebook is installed. The target is registered before
     * shareContent runs, the reverse of the order in shareViaTarget and shareToSystem.
     */
    public boolean shareToFacebook(Activity activity, ShareContent content, int fbShareAction) {
        if (!checkNetwork(activity)) {
            return false;
        }
        destory();
        FacebookTarget target = new FacebookTarget(activity, fbShareAction);
        registerActivityResult(target);
        target.shareContent(content);

        return true;
    }

    public boolean shareToMessenger(Activity activity, ShareContent content) {
        // Messenger goes through FacebookTarget with action 3 and, unlike shareToFacebook, also
        // needs the target's package to be installed.
        return shareViaTarget(activity, new FacebookTarget(activity, 3), content);
    }

    /**
     * Runs with no network or install check, which is why every entry point can fall back to it;
     * there is no return value to show failure.
     */
    public void shareToSystem(Activity activity, ShareContent content) {
        destory();
        SystemTarget target = new SystemTarget(activity);
        target.shareContent(content);
        Logger.debug("MMM", "ShareHelper shareToSystem ");
        registerActivityResult(target);
    }

    public boolean shareToTwitter(Activity activity, ShareContent content) {
        return shareViaTarget(activity, new TwitterTarget(activity), content);
    }

    public boolean shareToWechat(Activity activity, ShareContent content) {
        return shareViaTarget(activity, new WeChatFriendShare(activity), content);
    }

    public boolean shareToWechatMoment(Activity activity, ShareContent content) {
        return shareViaTarget(activity, new WeChatTimelineShare(activity), content);
    }

    /**
     * 社交推歌分享
     */
    public void socialShare(String sScore, String sSongName, String shotPath, final int
            callbackId) {
        if (!NativeUtil.isNetworkAvailable()) {
            NativeUtil.toastTip(NativeUtil.getLanguageTextByKey("share_fb_have_no_network"));
            NativeUtil.shareCallbackOnGLThread(callbackId, 0);
            return;
        }

        ShareConfig.sSongName = sSongName;
        ShareConfig.sScore = sScore;

        final String content;
        if (ShareConfig.SHARE_CONTENT_TYPE_PICTURE == ShareConfig.sShareContentType) {
            switch (ShareConfig.sResultShareScene) {
                case ShareConfig.RESULT_SHARE_SCENE_NORMAL_MUSIC:
                    // Score levels above 3 count as crowns. Level 5 becomes "2 " plus the crown
                    // word; levels up to 3 keep their number with the star word, so 3 becomes "3 "
                    // plus the star text.
                    int nStart = SocialHelper.getScoreLevel();
                    String strText = "";
                    if (nStart <= 3) {
                        strText = NativeUtil.getLanguageTextByKey("shareshow_text1_star");
                    } else {
                        nStart = nStart - 3;
                        strText = NativeUtil.getLanguageTextByKey("shareshow_text1_crown");
                    }
                    content = String.format(NativeUtil.getLanguageTextByKey("shareshow_text1_main"),
                            sSongName, nStart + " " + strText);
                    break;
                case ShareConfig.RESULT_SHARE_SCENE_HALL_NORMAL:
                    // An unparsable hall level stays 0 and takes the rank-percent branch. Hall
                    // level 16 uses its own template: the tile1 text when the score parses to 1,
                    // and the tile2 text otherwise, including when the score cannot be parsed.
                    int hallLv = 0;
                    try {
                        hallLv = Integer.parseInt(NativeUtil.getHallLevel());
                    } catch (NumberFormatException e) {
                    }
                    if (hallLv == 16) {
                        int s = 0;
                        try {
                            s = Integer.parseInt(ShareConfig.sScore);
                        } catch (NumberFormatException e) {
                        }
                        String jdText = "";
                        if (s == 1) {
                            jdText = NativeUtil.getLanguageTextByKey("jd_world_tile1");
                        } else {
                            jdText = NativeUtil.getLanguageTextByKey("jd_world_tile2");
                        }
                        content = String.format(NativeUtil.getLanguageTextByKey("shareshow_jd_main"), sScore, jdText);
                    } else {
                        // A rank percent of 50 or more, for example 72.5, appears in the text as
                        // "72.5%"; lower values show the score instead.
                        if (50.0F <= ShareConfig.sRankPercent) {
                            content = String.format(NativeUtil.getLanguageTextByKey("shareshow_text2_main"),
                                    ShareConfig.sRankPercent + "%");
                        } else {
                            content = String.format(NativeUtil.getLanguageTextByKey("shareshow_text3_main"),
                                    sScore);
                        }
                    }
                    break;
                case ShareConfig.RESULT_SHARE_SCENE_HALL_MASTER:
                    int rank = NativeUtil.getRanking();
                    // A positive ranking fills the rank template; 0 or a negative value falls back
                    // to the speed template with the score.
                    if (rank > 0) {
                        content = String.format(NativeUtil.getLanguageTextByKey("master_sharerank"), rank);
                    } else {
                        content = String.format(NativeUtil.getLanguageTextByKey("master_sharespeed"), sScore);
                    }
                    break;
                case ShareConfig.RESULT_SHARE_SCENE_CHRISTMAS_COPY:
                    // Challenge status 1 selects the success template; any other value selects the
                    // fail template. Both take the challenge level.
                    if (1 == NativeUtil.getChallengeStatus()) //通关
                    {
                        content = String.format(NativeUtil.getLanguageTextByKey("share_xmas_map"),
                                NativeUtil.getChallengeLevel());
                    } else {
                        content = String.format(NativeUtil.getLanguageTextByKey("share_xmas_map_fail"),
                                NativeUtil.getChallengeLevel());
                    }
                    break;
                case ShareConfig.RESULT_SHARE_SCENE_COPY_SINGLE_TASK:
                case ShareConfig.RESULT_SHARE_SCENE_COPY_ACCUMULATIVE_TASK:
                    if (1 == NativeUtil.getChallengeStatus()) //通关
                    {
                        content = String.format(NativeUtil.getLanguageTextByKey("share_newyear_map"),
                                NativeUtil.getChallengeLevel());
                    } else {
                        content = String.format(NativeUtil.getLanguageTextByKey("share_newyear_map_fail"),
                                NativeUtil.getChallengeLevel());
                    }
                    break;

                // An unlisted scene leaves the text null, but the share below still proceeds.
                default:
                    content = null;
                    break;
            }

        } else if (ShareConfig.SHARE_CONTENT_TYPE_H5 == ShareConfig.sShareContentType) {
            content = String.format(NativeUtil.getLanguageTextByKey("share_msg"), sSongName);
        } else {
            content = null;
        }

        makeReadableByOthers(shotPath);
        final int scene = ShareConfig.getSceneTypeOfResultPage();
        ShareContent shareContent = new ShareContent();
        shareContent.setDesc(content);
        shareContent.setImgPath(shotPath);
        shareContent.setScene(scene);

        // Picture shares keep the screenshot on every route, including WeChat Moments. H5 shares
        // start the upload track and send the image only to Facebook.
        if (ShareConfig.SHARE_CONTENT_TYPE_PICTURE == ShareConfig.sShareContentType) {
            final Activity activity = (Activity) Cocos2dxActivity.getContext();
            if (NativeUtil.isFacebookInstalled()) {
                shareContent.setShareTypeAndScene(ShareConfig.TYPE_FB_TIMELINE, scene);
                shareToFacebook(activity, shareContent, 2);
            } else if (NativeUtil.isWeChatInstalled()) {
                shareContent.setShareTypeAndScene(ShareConfig.TYPE_WECHAT_TIMELINE, scene);
                shareToWechatMoment(activity, shareContent);
            } else {
                shareContent.setShareTypeAndScene(ShareConfig.TYPE_SYSTEM_SHARE, scene);
                shareToSystem(activity, shareContent);
            }
        } else if (ShareConfig.SHARE_CONTENT_TYPE_H5 == ShareConfig.sShareContentType) {
            ShareUploadHelper.startUploadTrack(null);

            final Activity activity = (Activity) Cocos2dxActivity.getContext();
            if (NativeUtil.isFacebookInstalled()) {
                shareContent.setShareTypeAndScene(ShareConfig.TYPE_FB_TIMELINE, scene);
                shareToFacebook(activity, shareContent, 2);
            } else if (NativeUtil.isWeChatInstalled()) {
                shareContent.setShareTypeAndScene(ShareConfig.TYPE_WECHAT_TIMELINE, scene);
                shareContent.setImgPath(null);
                shareToWechatMoment(activity, shareContent);
            } else {
                shareContent.setShareTypeAndScene(ShareConfig.TYPE_SYSTEM_SHARE, scene);
                shareContent.setImgPath(null);
                shareToSystem(activity, shareContent);

                // Only the system-share fallback logs whether the image upload had finished at the
                // moment of sharing.
                if (ShareConfig.sUploadImgFinish) {
                    EventLogger.getInst().logEvent("at_upload_img_finish");
                } else {
                    EventLogger.getInst().logEvent("at_upload_img_not_finish");
                }
            }
        }
    }

    /**
     * 自定义歌曲混合的分享函数
     */
    public void songMixShare(Activity activity, String sSongName, String url, String shotPath, int callbackId) {
        if (!NativeUtil.isNetworkAvailable()) {
            NativeUtil.toastTip(NativeUtil.getLanguageTextByKey("share_fb_have_no_network"));
            NativeUtil.shareCallbackOnGLThread(callbackId, 0);
            return;
        }
        ShareConfig.sSongName = sSongName;
        makeReadableByOthers(shotPath);
        final String content = NativeUtil.getLanguageTextByKey("favorites_diy_share_txt2");
        final int scene = ShareConfig.getSceneTypeOfResultPage();
        ShareContent shareContent = new ShareContent();
        shareContent.setDesc(content);
        shareContent.setImgPath(shotPath);
        shareContent.setScene(scene);
        ShareUploadHelper.startUploadTrack("song_mix");
        if (NativeUtil.isFacebookInstalled()) {
            shareContent.setShareTypeAndScene(ShareConfig.TYPE_FB_TIMELINE, scene);
            shareToFacebook(activity, shareContent, 2);
        } else if (NativeUtil.isWeChatInstalled()) {
            shareContent.setShareTypeAndScene(ShareConfig.TYPE_WECHAT, scene);
            shareContent.setImgPath(null);
            shareToWechat(activity, shareContent);
        } else {
            shareContent.setShareTypeAndScene(ShareConfig.TYPE_SYSTEM_SHARE, scene);
            shareToSystem(activity, shareContent);
        }
    }

    /**
     * The text is a single space, so the screenshot carries the share. When offline, 2 is reported
     * as the callback argument.
     */
    public void subscriptionShare(int scene, String shotPath) {
        if (!NativeUtil.isNetworkAvailable()) {
            NativeUtil.toastTip(NativeUtil.getLanguageTextByKey("share_fb_have_no_network"));
            NativeUtil.shareCallbackOnGLThread(2, 0);
            return;
        }

        makeReadableByOthers(shotPath);
        ShareContent shareContent = new ShareContent();
        shareContent.setDesc(" ");
        shareContent.setImgPath(shotPath);

        final Activity activity = (Activity) Cocos2dxActivity.getContext();

        if (NativeUtil.isFacebookInstalled()) {
            shareContent.setShareTypeAndScene(ShareConfig.TYPE_FB_TIMELINE, scene);
            shareToFacebook(activity, shareContent, 2);
        } else {
            shareContent.setShareTypeAndScene(ShareConfig.TYPE_SYSTEM_SHARE, scene);
            shareToSystem(activity, shareContent);
        }
    }

    /**
     * Removes the first entry equal to l; a listener that is not present leaves the list
     * unchanged. Since registerActivityResult keeps at most one equal entry, this removes every
     * trace of l.
     */
    public void unRegisterActivityResult(ActivityResultListener l) {
        if (activityResults.size() != 0) {
            Logger.debug("MMM", "ShareHelper unRegisterActivityResult " + l);
            Logger.debug("MMM", "ShareHelper before unRegisterActivityResult size=" + activityResults.size());
            int index = -1;
            for (int i = 0; i < activityResults.size(); i++) {
                if (activityResults.get(i).equals(l)) {
                    index = i;
                    Logger.debug("MMM", "ShareHelper unRegisterActivityResult remove" + l);
                    break;
                }
            }
            if (index >= 0) {
                activityResults.remove(index);
            }
            Logger.debug("MMM", "ShareHelper after unRegisterActivityResult size=" + activityResults.size());
        }
    }

    /**
     * Runs only while the web view activity reference is set and its get() returns an activity;
     * otherwise it silently does nothing. Apart from shareToFacebook's own network check there is
     * no offline handling and no callback report.
     */
    public void webFBShare(int scene, String title, String content, String imageUrl, String targetUrl) {
        if (WebViewActivity.sWebViewActivity != null && WebViewActivity.sWebViewActivity.get() != null) {
            Activity activity = WebViewActivity.sWebViewActivity.get();
            ShareContent shareContent = new ShareContent();
            shareContent.setTitle(title);
            shareContent.setDesc(content);
            shareContent.setImageUrl(imageUrl);
            shareContent.setTargetUrl(targetUrl);
            shareContent.setScene(scene);
            shareContent.setShareType(ShareConfig.TYPE_FB_TIMELINE);
            shareToFacebook(activity, shareContent, 2);
        }
    }

    /**
     * Callback type stored by setOnShareListener, receiving the ShareContent that was shared.
     */
    public interface OnShareListener {
        void onShare(ShareContent content);
    }

    /**
     * Holder class whose first use creates the single ShareHelper returned by getInstance.
     */
    public static final class InstanceHolder {
        public static final ShareHelper INSTANCE = new ShareHelper();
    }

}

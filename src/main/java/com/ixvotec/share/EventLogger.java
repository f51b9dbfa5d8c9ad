/*
 * Sends analytics events to the Facebook AppEventsLogger through one lazily created instance, and
 * adds "PT2_" to the front of each event name. Static helpers turn ShareConfig scene codes and
 * share-type codes into numeric tab, area and function ids, and into scene tags that start with an
 * underscore. Launch logging records the locale and the version code, then queues the
 * Facebook-login state through SocialHelper. Several helpers read static fields of ShareConfig and
 * LoveShareActivity, so their results depend on what those fields held at call time.
 * GameApp.mContext must be ready before the first call to getInst.
 */
package com.ixvotec.share;

import android.app.Activity;
import android.app.Service;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.LoveShareActivity;
import com.ixvotec.util.AppServiceUtil;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.SocialHelper;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.util.Locale;

public class EventLogger {
    /**
     * APP启动事件
     */
    public static final String EVENT_ACTION_APP_LAUNCH_LANGUAGE = "app_Launch_Lan";
    /**
     * Event names are stored without a prefix, because logEvent and logShareResult add "PT2_"
     * before sending. For example, "login_state" reaches the logger as "PT2_login_state". A new
     * name written with the prefix already in it would end up with the prefix twice.
     */
    public static final String EVENT_ACTION_LOGIN_STATE = "login_state";
    public static final String EVENT_ACTION_MAIN_ACTIVE = "active_main";
    public static final String EVENT_ACTION_SHARE_ACTIVE = "active_share_activity";
    public static final String EVENT_ACTION_SERVICE_ACTIVE = "active_service";
    public static final String EVENT_ACTION_WECHAT_CANCEL = "at_wechat_cancel";
    public static final String EVENT_ACTION_WECHAT_SUCCESS = "at_wechat_success";
    public static final String EVENT_ACTION_WECHAT_FAILD = "at_wechat_faild";
    public static final String EVENT_ACTION_WECHAT_TIMELINE_CANCEL = "at_wechat_timeline_cancel";
    public static final String EVENT_ACTION_WECHAT_TIMELINE_SUCCESS = "at_wechat_timeline_success";
    public static final String EVENT_ACTION_WECHAT_TIMELINE_FAILD = "at_wechat_timeline_faild";
    public static final String EVENT_CLICK_WECHAT_SHARE = "clk_wechat";
    public static final String EVENT_CLICK_WECHAT_TIMELINE_SHARE = "clk_wechat_timeline";
    public static final String EVENT_CLICK_FB_TIMELINE = "clk_fb_timeline";
    public static final String EVENT_ACTION_FB_TIMELINE_CANCEL = "at_fb_timeline_cancel";
    public static final String EVENT_ACTION_FB_TIMELINE_SUCCESS = "at_fb_timeline_success";
    public static final String EVENT_ACTION_FB_TIMELINE_FAILD = "at_fb_timeline_faild";
    public static final String EVENT_ACTION_FB_TIMELINE_REQUEST = "at_fb_timeline_req";
    public static final String EVENT_CLICK_SINA_SHARE = "clk_sina";
    public static final String EVENT_ACTION_SINA_CANCEL = "at_sina_cancel";
    public static final String EVENT_ACTION_SINA_SUCCESS = "at_sina_success";
    public static final String EVENT_ACTION_SINA_FAILD = "at_sina_faild";
    public static final String EVENT_CLICK_FB_MESSENGER = "clk_fb_messenger";
    public static final String EVENT_ACTION_FB_MESSENGER_CANCEL = "at_fb_messenger_cancel";
    public static final String EVENT_ACTION_FB_MESSENGER_SUCCESS = "at_fb_messenger_success";
    public static final String EVENT_ACTION_FB_MESSENGER_FAILD = "at_fb_messenger_faild";
    public static final String EVENT_ACTION_VIP_USER_STATE = "vip_user_state";
    public static final String EVENT_ACTION_FB_MESSENGER_REQUEST = "at_fb_messenger_req";
    public static final String EVENT_CLICK_FB_INVITE = "clk_fb_invite";
    public static final String EVENT_ACTION_FB_INVITE_CANCEL = "at_fb_invite_cancel";
    public static final String EVENT_ACTION_FB_INVITE_SUCCESS = "at_fb_invite_success";
    public static final String EVENT_ACTION_FB_INVITE_FAILD = "at_fb_invite_faild";
    public static final String EVENT_ACTION_FB_INVITE_REQUEST = "at_fb_invite_req"; //fb邀请好友触发FB弹窗的次数
    public static final String EVENT_CLICK_TWITTER_SHARE = "clk_twitter_share"; //twitter分享按钮的点击次数
    public static final String EVENT_ACTION_TWITTER_SHARE_FAILD = "at_twitter_share_faild"; //twitter分享失败次数
    public static final String EVENT_ACTION_TWITTER_SHARE_SUCCESS = "at_twitter_share_success"; //twitter分享成功次数
    public static final String EVENT_CLICK_FB_GAME_REQ = "clk_fb_game_req"; //fb游戏请求分享按钮的点击次数
    public static final String EVENT_ACTION_FB_GAME_REQ_FAILD = "at_fb_game_req_faild"; //fb游戏请求分享失败次数
    public static final String EVENT_ACTION_FB_GAME_REQ_SUCCESS = "at_fb_game_req_success"; //fb游戏请求分享成功次数
    public static final String EVENT_ACTION_FB_GAME_REQ_CANCEL = "at_fb_game_req_cancel"; //fb游戏请求分享取消次数
    /**
     * Constants that begin with "_" are scene tags, not event names. getSceneTypeStr maps
     * ShareConfig scene codes onto them.
     */
    public static final String SCENE_COLLECTION_SYS_SHARE = "_col_sys"; //Collection wall 分享
    public static final String EVENT_CLICK_SYSTEM_SHARE = "clk_system_share"; //system分享按钮的点击次数
    public static final String EVENT_ACTION_SYSTEM_SHARE_VALID = "at_sys_share_valid";  // system分享是否有效的次数
    public static final String EVENT_ACTION_SYSTEM_SHARE_INVALID = "at_sys_share_invalid"; // system分享的结果未知的次数
    public static final String EVENT_CLICK_PUSH = "clk_push_ntfy";  //点击推送进入游戏的次数
    public static final String EVENT_RECEIVED_PUSH = "got_push_ntfy"; //推送到达的次数
    public static final String SCENE_RESULT_PAGE = "_result"; //结算页
    public static final String SCENE_SETTING_PAGE = "_setting"; //设置页
    public static final String SCENE_MULTI_FRIEND_INVITE = "_mf_invite"; //多人邀请分享
    public static final String SCENE_H5 = "_h5"; //H5
    public static final String SCENE_SUBS = "_subs";
    public static final String SCENE_HW_R = "_hw_r";
    public static final String SCENE_HW_M = "_hw_m";
    public static final String SCENE_CHRISTMAS_CARD = "_chr_cd"; //圣诞卡
    public static final String SCENE_SONG_MIX = "_mix";
    public static final String SCENE_PRE_SALES = "_presl";
    public static final String SCENE_CHRISTMAS_PIC = "_chr_pic"; //圣诞图片
    public static final String EVENT_CLICK_SHARE_BTN_AT_h5_PAGE = "clk_share_btn_h5_pg";//H5 页面的分享按钮
    public static final String EVENT_CLICK_SHARE_BTN_AT_RESULT_PAGE = "clk_share_btn_result_pg";//结算页的分享按钮
    public static final String EVENT_ACTION_USE_DEFAULT_COVER = "at_use_default_cover";// 使用默认封面的次数
    public static final String EVENT_ACTION_CHANGE_CD_FRONT_COVER_SUCCESS = "at_change_cd_cover_success";//更换CD封面成功的次数
    public static final String EVENT_ACTION_CHANGE_CD_FRONT_COVER_FAILD = "at_change_cd_cover_fail";//更换CD封面失败的次数
    public static final String EVENT_ACTION_CHANGE_CD_FRONT_COVER_SUCCESS_GALLERY = "at_change_cd_cover_success_ga";//“更换CD封面”成功次数,从相册选
    public static final String EVENT_ACTION_CHANGE_CD_FRONT_COVER_FAILD_GALLERY = "at_change_cd_cover_fail_ga";//“更换CD封面”失败次数,从相册选
    public static final String EVENT_ACTION_CHANGE_CD_FRONT_COVER_SUCCESS_CAMERA = "at_change_cd_cover_success_ca";//“更换CD封面”成功次数,从相机选
    public static final String EVENT_ACTION_CHANGE_CD_FRONT_COVER_FAILD_CAMERA = "at_change_cd_cover_fail_ca";//“更换CD封面”失败次数,从相机选
    public static final String EVENT_ACTION_UPLOAD_IMAGE_NOT_FINISH_WHEN_CLICK_SHARE = "at_upload_img_not_finish"; //点击Share按钮，图片未上传成功
    public static final String EVENT_ACTION_UPLOAD_IMAGE_FINISH_WHEN_CLICK_SHARE = "at_upload_img_finish"; //点击Share按钮，图片上传成功
    public static final String EVENT_ACTION_COMPLETE_REGISTRATION = "complete_registration"; //注册事件

    public static final String EVENT_CLICK_CHANGE_CD_FRONT_COVER = "clk_change_cd_cover";//点击“更换CD封面”按钮

    public static final String EVENT_CLICK_CHANGE_CD_FRONT_COVER_FROM_IMAGE_CAPTURE = "clk_camera";//照相更换CD封面按钮点击次数
    public static final String EVENT_CLICK_CHANGE_CD_FRONT_COVER_FROM_GALLERY = "clk_Gallery";//从相册选择图片更换CD封面按钮点击次数
    public static final String EVENT_CLICK_QUIT_CHANGE_CD_FRONT_COVER = "clk_quit_chg_cd_cover_pg";//退出更换CD页面点击次数
    public static final String EVENT_GAME_LEVEL = "game_level";//游戏等级

    public static final String SCENE_MAIN_PAGE = "_main"; //主页
    public static final String SCENE_MUSIC_HALL_PAGE = "_hall"; //音乐列表页
    public static final String SCENE_TOP_RANK = "_top_rank"; //榜单
    public static final String SCENE_SUB_RANK = "_sub_rank"; //分榜单
    public static final String SCENE_SUB_RANK_NO1 = "_sub_rank_no1"; //分榜单（冠军）
    public static final String SCENE_TOP_RANK_CHANGE = "_top_rank_chg"; //榜单变化
    public static final String SCENE_INVITE_FRIENDS_FOR_ENERGY = "_energy"; //邀请获取体力
    public static final String SCENE_VALENTINE = "_vlt"; //情人节
    public static final String SCENE_COPY_CHALLENGE = "_chr_cp"; //copy挑战
    public static final String EVENT_CLICK_COLLECTION_WALL_SHARE_BTN = "clk_col_wall_share_btn";
    public static final String EVENT_CLICK_CHRISTMAS_CARD_PAGE = "clk_chr_cd_share_btn"; //CD画布页面

    /**
     * Created once in the constructor. Every sending method reads it through getAppEventsLogger,
     * so all events share one logger bound to the application context.
     */
    private AppEventsLogger appEventsLogger = null;

    /**
     * Private, so InstanceHolder builds the only instance. The SDK is initialised before the
     * logger is created, and both calls read GameApp.mContext, so that context must already be set
     * when getInst first runs.
     */
    private EventLogger() {
        FacebookSdk.sdkInitialize(GameApp.mContext);
        appEventsLogger = AppEventsLogger.newLogger(GameApp.mContext);
    }

    /**
     * The first call loads InstanceHolder, which runs the constructor exactly once. The JVM's
     * class initialisation makes concurrent first calls wait for that single construction.
     */
    public static EventLogger getInst() {
        return InstanceHolder.instance;
    }

    /**
     * Maps a ShareConfig scene code to a numeric tab id. The starting value 910 is kept in only
     * two cases: SCENE_VALENTINE, whose branch assigns nothing, and SCENE_RESULT_PAGE while
     * LoveShareActivity.uploadTrackTag equals 1. Any scene without a case returns 0, including
     * SCENE_INVITE_FRIENDS_FOR_ENERGY even though getSceneTypeStr does give it a tag. Example: the
     * result page with uploadTrackTag 0 gives 300, and with 1 it gives 910.
     */
    public static int getTabByScene(int scene) {
        int tab = 910;
        switch (scene) {
            case ShareConfig.SCENE_MAIN_PAGE:
                tab = 200;
                break;
            case ShareConfig.SCENE_RESULT_PAGE:
                // Reads static state held by LoveShareActivity, so the answer depends on what that
                // class last stored and not only on the argument.
                if (LoveShareActivity.uploadTrackTag != 1) {
                    tab = 300;
                }
                break;
            case ShareConfig.SCENE_SETTING_PAGE:
                tab = 500;
                break;
            case ShareConfig.SCENE_MUSIC_HALL:
                // The music hall scene splits on the static ShareConfig.sResultShareScene. It
                // gives 401 when that field equals RESULT_SHARE_SCENE_HALL_MASTER and 400 for
                // anything else.
                if (ShareConfig.sResultShareScene == ShareConfig.RESULT_SHARE_SCENE_HALL_MASTER) {
                    tab = 401;
                } else {
                    tab = 400;
                }
                break;
            case ShareConfig.SCENE_TOP_CHARTS:
                tab = 600;
                break;
            case ShareConfig.SCENE_SINGLES_RANKING:
                tab = 601;
                break;
            case ShareConfig.SCENE_TOP_CHARTS_CHANGE:
                tab = 602;
                break;
            case ShareConfig.SCENE_SINGLES_RANKING_NO1:
                tab = 603;
                break;
            case ShareConfig.SCENE_FB_MULTI_FRIEND_INVITE:
                tab = 700;
                break;
            case ShareConfig.SCENE_H5_LOGIN:
                tab = 800;
                break;
            case ShareConfig.SCENE_SUBSCRIPTION:
                tab = 920;
                break;
            case ShareConfig.SCENE_HALLOWEEN_RESULT_PG:
                tab = 921;
                break;
            case ShareConfig.SCENE_HALLOWEEN_MAIN_PG_DLG:
                tab = 922;
                break;
            case ShareConfig.SCENE_COPY_CHALLENGE:
                tab = 925;
                break;
            case ShareConfig.SCENE_CHRISTMAS_CARD:
                tab = 923;
                break;
            // Nothing is assigned here, so this scene keeps the initial 910 instead of falling
            // through to the default 0.
            case ShareConfig.SCENE_VALENTINE:
                break;
            case ShareConfig.SCENE_SONG_MIX:
                tab = 930;
                break;
            case ShareConfig.SCENE_PRE_SALES:
                tab = 931;
                break;
            case ShareConfig.SCENE_COLLECTION_SYS_SHARE:
                tab = 220;
                break;
            case ShareConfig.SCENE_CHRISTMAS_PICTURE:
                tab = 932;
                break;
            // Unlisted scenes return 0, which callers can tell apart from the 910 starting value.
            default:
                tab = 0;
                break;
        }
        return tab;
    }

    /**
     * Only the share type decides the result; the scene argument is never read. The Facebook
     * invite, timeline and game-request types all map to 7001. Messenger, Twitter, system share
     * and the two WeChat types each get their own id. Any other type returns 0.
     */
    public static int getArea1BySceneAndType(int scene, int type) {
        int areaId = 0;//入口的ID，7001是SNS分享
        switch (type) {
            case ShareConfig.TYPE_FB_INVITE:
            case ShareConfig.TYPE_FB_TIMELINE:
            case ShareConfig.TYPE_FB_GAME_REQUEST:
                areaId = 7001;
                break;
            case ShareConfig.TYPE_FB_MESSENGER:
                areaId = 7002;
                break;
            case ShareConfig.TYPE_TWITTER_SHARE:
                areaId = 7003;
                break;
            case ShareConfig.TYPE_SYSTEM_SHARE:
                areaId = 7004;
                break;
            case ShareConfig.TYPE_WECHAT:
                areaId = 7006;
                break;
            case ShareConfig.TYPE_WECHAT_TIMELINE:
                areaId = 7007;
                break;
        }
        return areaId;
    }

    /**
     * Turns a ShareConfig scene code into one of the underscore tags above; for example,
     * SCENE_TOP_CHARTS gives "_top_rank". Unmatched codes return the empty string rather than
     * null, so callers can concatenate the result without checking it first.
     */
    public static String getSceneTypeStr(int sceneType) {
        String sceneTypeStr = "";
        switch (sceneType) {
            case ShareConfig.SCENE_MAIN_PAGE:
                sceneTypeStr = SCENE_MAIN_PAGE;
                break;
            case ShareConfig.SCENE_RESULT_PAGE:
                sceneTypeStr = SCENE_RESULT_PAGE;
                break;
            case ShareConfig.SCENE_SETTING_PAGE:
                sceneTypeStr = SCENE_SETTING_PAGE;
                break;
            case ShareConfig.SCENE_INVITE_FRIENDS_FOR_ENERGY:
                sceneTypeStr = SCENE_INVITE_FRIENDS_FOR_ENERGY;
                break;
            case ShareConfig.SCENE_MUSIC_HALL:
                sceneTypeStr = SCENE_MUSIC_HALL_PAGE;
                break;
            case ShareConfig.SCENE_TOP_CHARTS:
                sceneTypeStr = SCENE_TOP_RANK;
                break;
            case ShareConfig.SCENE_SINGLES_RANKING:
                sceneTypeStr = SCENE_SUB_RANK;
                break;
            case ShareConfig.SCENE_TOP_CHARTS_CHANGE:
                sceneTypeStr = SCENE_TOP_RANK_CHANGE;
                break;
            case ShareConfig.SCENE_SINGLES_RANKING_NO1:
                sceneTypeStr = SCENE_SUB_RANK_NO1;
                break;
            case ShareConfig.SCENE_FB_MULTI_FRIEND_INVITE:
                sceneTypeStr = SCENE_MULTI_FRIEND_INVITE;
                break;
            case ShareConfig.SCENE_H5_LOGIN:
                sceneTypeStr = SCENE_H5;
                break;
            case ShareConfig.SCENE_SUBSCRIPTION:
                sceneTypeStr = SCENE_SUBS;
                break;
            case ShareConfig.SCENE_HALLOWEEN_RESULT_PG:
                sceneTypeStr = SCENE_HW_R;
                break;
            case ShareConfig.SCENE_HALLOWEEN_MAIN_PG_DLG:
                sceneTypeStr = SCENE_HW_M;
                break;
            case ShareConfig.SCENE_COPY_CHALLENGE:
                sceneTypeStr = SCENE_COPY_CHALLENGE;
                break;
            case ShareConfig.SCENE_CHRISTMAS_CARD:
                sceneTypeStr = EventLogger.SCENE_CHRISTMAS_CARD;
                break;
            case ShareConfig.SCENE_VALENTINE:
                sceneTypeStr = SCENE_VALENTINE;
                break;
            case ShareConfig.SCENE_SONG_MIX:
                sceneTypeStr = EventLogger.SCENE_SONG_MIX;
                break;
            case ShareConfig.SCENE_PRE_SALES:
                sceneTypeStr = EventLogger.SCENE_PRE_SALES;
                break;
            case ShareConfig.SCENE_COLLECTION_SYS_SHARE:
                sceneTypeStr = EventLogger.SCENE_COLLECTION_SYS_SHARE;
                break;
            case ShareConfig.SCENE_CHRISTMAS_PICTURE:
                sceneTypeStr = EventLogger.SCENE_CHRISTMAS_PIC;
                break;
        }
        return sceneTypeStr;
    }

    /**
     * Takes no arguments and reads the static ShareConfig.sShareContentType instead, so it must be
     * called after that field is set for the current share. Picture content gives 6200, invite
     * gives 6100, both H5 variants give 6300, red package gives 6356, and anything else gives 0.
     */
    public static int getFunction1() {
        int functionId = 0; //选择哪个平台的ID
        switch (ShareConfig.sShareContentType) {
            case ShareConfig.SHARE_CONTENT_TYPE_PICTURE:
                functionId = 6200;
                break;
            case ShareConfig.SHARE_CONTENT_INVITE:
                functionId = 6100;
                break;
            case ShareConfig.SHARE_CONTENT_TYPE_H5:
            case ShareConfig.SHARE_CONTENT_TYPE_H5_PICTURE:
                functionId = 6300;
                break;
            case ShareConfig.SHARE_CONTENT_TYPE_RED_PACKAGE:
                functionId = 6356;
                break;
        }
        return functionId;
    }

    /**
     * Logs "PT2_complete_registration" with the device's Android id from NativeUtil under the key
     * "custom_id".
     */
    public void completeRegistration() {
        Bundle params = new Bundle();
        params.putString("custom_id", NativeUtil.getAndroidId());
        logEvent(EVENT_ACTION_COMPLETE_REGISTRATION, params);
    }

    /**
     * Every sending method in this class goes through this getter. Callers that use the returned
     * logger directly skip the "PT2_" prefix.
     */
    public AppEventsLogger getAppEventsLogger() {

        return appEventsLogger;
    }

    /**
     * Sends the launch event only when the default locale has a non-empty language. Otherwise
     * neither the launch event nor the login-state event is logged. The value is
     * "language-country" when a country exists: for example, "en" with "US" yields "en-US", and
     * "en" with no country stays "en". Locale.US fixes the formatting rules whatever the device
     * locale is.
     */
    public void logAppLaunchEvent() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if (!TextUtils.isEmpty(language)) {
            String country = locale.getCountry();
            if (!TextUtils.isEmpty(country)) {
                language = String.format(Locale.US, "%s-%s", language, country);
            }

            Bundle params = new Bundle();
            params.putString("locale", language);
            // The version code is looked up through AppServiceUtil for this app's own package
            // name.
            params.putInt("app_version", AppServiceUtil.getVersionCode(GameApp.mContext, GameApp.mContext.getPackageName()));
            logEvent(EVENT_ACTION_APP_LAUNCH_LANGUAGE, params);
            // The Facebook-login lookup and its event are wrapped in a Runnable passed to
            // SocialHelper.runOnGLThread. That helper, not this method, decides when they run.
            SocialHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    boolean isFBLogin = NativeUtil.isFBEverLoginBefore();
                    Bundle loginParams = new Bundle(); // 是否登录过fb
                    // The login state is stored as the string "true" or "false", not as a boolean
                    // extra.
                    loginParams.putString("login_state", String.valueOf(isFBLogin));
                    logEvent(EVENT_ACTION_LOGIN_STATE, loginParams);
                }
            });

        }
    }

    /**
     * Convenience form that sends the event with a null parameter bundle.
     */
    public void logEvent(String event) {
        logEvent(event, null);
    }

    /**
     * Null or empty names are dropped without any error. Any other name gets "PT2_" in front, so
     * "clk_wechat" is sent as "PT2_clk_wechat". Params may be null and are passed on unchanged.
     */
    public void logEvent(String event, Bundle params) {
        if (!TextUtils.isEmpty(event)) {
            event = "PT2_" + event;
            getAppEventsLogger().logEvent(event, params);
        }
    }

    /**
     * @param action 标记是什么平台的分享
     * @param source 记录从哪开始分享
     * @param result 记录分享的结果
     */
    public void logShareResult(String action, String source, String result) {
        // Both action and result must be non-empty or nothing is sent; source is not checked and
        // may be null or empty. The bundle carries "source" and "result", and the action gets the
        // same "PT2_" prefix as in logEvent. For example, "at_sina_success" is sent as
        // "PT2_at_sina_success".
        if (!TextUtils.isEmpty(action) && !TextUtils.isEmpty(result)) {
            Bundle bundle = new Bundle();
            bundle.putString("source", source);
            bundle.putString("result", result);
            action = "PT2_" + action;
            getAppEventsLogger().logEvent(action, bundle);
        }
    }

    /**
     * 页面活跃汇报
     */
    public void reportActive(Activity activity) {
        // All activities report under the one event name "PT2_active" and differ only by their
        // simple class name under "page". A null activity is ignored.
        if (activity != null) {
            Bundle params = new Bundle();
            String className = activity.getClass().getSimpleName();
            params.putString("page", className);
            getAppEventsLogger().logEvent("PT2_active", params);
        }
    }

    /**
     * 后台服务汇报
     */
    public void reportActive(Service service) {
        // Uses the same event name and key as the Activity overload, so services and activities
        // land in one stream, told apart only by class name.
        if (service != null) {
            Bundle params = new Bundle();
            String className = service.getClass().getSimpleName();
            params.putString("page", className);
            getAppEventsLogger().logEvent("PT2_active", params);
        }
    }

    /**
     * Initialization-on-demand holder. The instance is built when this nested class is first
     * loaded, which happens only through getInst, so creation is lazy without explicit locking.
     */
    private static class InstanceHolder {
        private static EventLogger instance = new EventLogger();
    }
}

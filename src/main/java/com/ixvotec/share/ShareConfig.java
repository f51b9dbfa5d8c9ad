/*
 * Holds the constants and process-wide static state that describe the share in progress: scene
 * codes, share-target codes, content kinds, fixed URLs, and fields such as the description, scene
 * and UUID that the current share writes. getUrl picks a target link from a share target and a
 * scene, reading sShareContentType. For some targets it calls getTransferV2Url, which asks
 * ShareContent.buildImageUrlBySence for a preview image based on sSceneType. It then appends sDesc
 * and the per-share UUID. Because all of this state is static, callers must set the scene,
 * description and content type before asking for URLs, or values left from an earlier share are
 * used.
 */
package com.ixvotec.share;

import android.net.Uri;
import android.text.TextUtils;

import com.aiming.mdt.R;
import com.ixvotec.cloud.CloudConfigManager;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.SharedPrefs;

import java.util.UUID;

public class ShareConfig {

    public static final String DEFUALT_BACKUP_IP = "203.0.113.10";

    /**
     * Read from cloud config once, when the class is initialised, with the same literal as
     * DEFUALT_BACKUP_IP as the fallback. Being static final, it keeps that first value even if the
     * config changes later.
     */
    public static final String BASE_BACKUP_IP  = CloudConfigManager.getInstance().getStringValue(2, "section_common",
            "cloud_key_ip_when_unable_to_resolve_host","203.0.113.10");


    public static final String SHARE_HOST_URL = "http://p2.share-host.example/shares";
    public static final String HOSTNAME = "p2.share-host.example";

    public static final String LINK_URL = "https://fb.me/APP_LINK_ID_MAIN";

    public static final String LINK_INBOUND_URI_PREFIX = "pianotiles2share://story/";

    public static final String LINK_ID_MAIN_PAGE = "1000";

    public static final String LINK_ID_RESULT_PAGE = "1001";

    public static float sRankPercent;

    public static final String MAIN_PAGE_MESSENGER_SHARE_CHANNEL = "https://goo.gl/790EWX";
    public static final String SETTING_SYSTEM_SHARE_CHANNEL = "https://goo.gl/7iBRcJ";
    public static final String SETTING_FB_APP_INVITE_CHANNEL = "https://goo.gl/tGEp2M";


    public static final String INVITE_PREVIEW_IMAGE_URL = "http://board.share-host.example/beta/tmp/006.jpg";

    public static final String RESULT_MESSENGER_SHARE_CHANNEL = "https://goo.gl/RDPQBZ";
    public static final String RESULT_TIMELINE_SHARE_CHANNEL = "https://goo.gl/UJBTXS";
    public static final String RESULT_TWITTER_SHARE_CHANNEL = "https://goo.gl/b6QjZF";
    public static final String RESULT_SYSTEM_SHARE_CHANNEL = "https://goo.gl/Y1tEhl";
    public static final String RESULT_TIMELINE_SHARE_A_CHANNEL = "https://goo.gl/gcgMtg";
    public static final String RESULT_TIMELINE_SHARE_B_CHANNEL = "https://goo.gl/FWpzY1";

    public static final String PREVIEW_IMAGE_URL_A = "http://board.share-host.example/beta/tmp/001-1.png";
    public static final String PREVIEW_IMAGE_URL_RESULT_SHARE_ONE_YEAR = "http://board.share-host.example/beta/tmp/one-year.png";
    public static final String PREVIEW_IMAGE_URL_CHRISTMAS_COPY_NOT_FINISH = "http://s.p2.share-host.example/tiles2/images/banner_christmas/banner.png";
    public static final String PREVIEW_IMAGE_URL_CHRISTMAS_COPY_FINISH = "http://s.p2.share-host.example/tiles2/images/banner_christmas/banner-2.png";
    public static final String PREVIEW_IMAGE_URL_RESULT_SHARE_DEFAULT = "http://board.share-host.example/beta/tmp/003-1.jpg";
    public static final String PREVIEW_IMAGE_URL_RESULT_PICTURE_SHARE_CONTENT_DEFAULT = "http://board.share-host.example/beta/tmp/005.jpg";
    public static final String MESSENGER_PREVIEW_IMAGE_URL = "http://board.share-host.example/beta/tmp/005.png";
    public static final String RESULT_SHARE_CONTENT_PICTURE = "http://tiles.share-host.example/d";
    public static final String RESULT_SHARE_CONTENT_PICTURE_FB = "http://tiles.share-host.example/bb";
    public static final String RESULT_SHARE_CONTENT_PICTURE_SY = "http://tiles.share-host.example/sy";
    public static final String RESULT_SHARE_CONTENT_PICTURE_MS = "http://tiles.share-host.example/ms";
    public static final String RESULT_SHARE_CONTENT_PICTURE_TW = "http://tiles.share-host.example/tw";
    public static final String RESULT_SHARE_H5_URL = "http://p2.share-host.example/statics/share.html";
    public static final String RESULT_SHARE_PICTURE_H5_URL  = "http://s.p2.share-host.example/transfer.html";
    public static final String RESULT_SHARE_PICTURE_H5_URL_V2  = "http://p2.share-host.example/transfer_v2";
    public static final String RESULT_SHARE_PICTURE_APP_LINK_URL = "https://fb.me/APP_LINK_ID_RESULT";

    // 主页
    public static final int SCENE_MAIN_PAGE = 1;
    // 结算页面
    public static final int SCENE_RESULT_PAGE = 2;
    // 设置界面
    public static final int SCENE_SETTING_PAGE = 3;
    // 索要体力界面
    public static final int SCENE_INVITE_FRIENDS_FOR_ENERGY = 4;
    public static final int SCENE_MUSIC_HALL = 5;
    // 排行榜
    public static final int SCENE_TOP_CHARTS = 6;
    public static final int SCENE_SINGLES_RANKING = 7;
    // 音乐排名变化
    public static final int SCENE_TOP_CHARTS_CHANGE = 8;
    // Singles Ranking 1号
    public static final int SCENE_SINGLES_RANKING_NO1 = 9;
    public static final int SCENE_FB_MULTI_FRIEND_INVITE = 10;
    public static final int SCENE_H5_LOGIN = 11;
    //vip条款
    public static final int SCENE_SUBSCRIPTION = 12;
    //万圣节结算页界面
    public static final int SCENE_HALLOWEEN_RESULT_PG = 13;
    //万圣节主界面弹窗
    public static final int SCENE_HALLOWEEN_MAIN_PG_DLG = 14;
    public static final int SCENE_COPY_CHALLENGE = 15;

    public static final int SCENE_CHRISTMAS_CARD = 16;

    public static final int SCENE_VALENTINE = 17;

    public static final int SCENE_SONG_MIX = 18;

    public static final int SCENE_PRE_SALES = 19;

    public static final int SCENE_COLLECTION_SYS_SHARE = 20;

    public static final int SCENE_CHRISTMAS_PICTURE = 21;

    /**
     * Outcome codes run 0, 1 and 2, each derived from RESULT_FAIL, so changing RESULT_FAIL shifts
     * all three.
     */
    public static final int RESULT_FAIL = 0;
    public static final int RESULT_SUCCESS = RESULT_FAIL + 1;
    public static final int RESULT_CANCEL = RESULT_FAIL + 2;

    /**
     * Share-target codes are offsets from TYPE_FB_INVITE: 1 through 7, then 9 (game request), 10
     * (QQ) and 11 (QQ zone). No constant here takes the value 8.
     */
    public static final int TYPE_FB_INVITE = 1;
    public static final int TYPE_FB_TIMELINE = TYPE_FB_INVITE + 1;
    public static final int TYPE_FB_MESSENGER = TYPE_FB_INVITE + 2;
    public static final int TYPE_TWITTER_SHARE = TYPE_FB_INVITE + 3;
    public static final int TYPE_SYSTEM_SHARE = TYPE_FB_INVITE + 4;
    // 微信
    public static final int TYPE_WECHAT = TYPE_FB_INVITE + 5;
    // 微信朋友圈
    public static final int TYPE_WECHAT_TIMELINE = TYPE_FB_INVITE + 6;
    //FB游戏邀请
    public static final int TYPE_FB_GAME_REQUEST = TYPE_FB_INVITE + 8;
    //QQ
    public static final int TYPE_QQ = TYPE_FB_INVITE + 9;
    //QQ空间
    public static final int TYPE_QQZONE = TYPE_FB_INVITE + 10;

    /**
     * Content kinds 0 to 4; the static sShareContentType holds the active one. It starts at 0, so
     * it counts as H5 until something assigns it, and it steers both getUrl and
     * buildImageUrlBySence.
     */
    public final static int SHARE_CONTENT_TYPE_H5 = 0;
    public final static int SHARE_CONTENT_TYPE_PICTURE = 1;
    public final static int SHARE_CONTENT_INVITE = 2;
    public final static int SHARE_CONTENT_TYPE_H5_PICTURE = 3;
    public final static int SHARE_CONTENT_TYPE_RED_PACKAGE = 4;
    public static int sShareContentType;

    /**
     * Starts at 0, which matches no RESULT_SHARE_SCENE constant, so getSceneTypeOfResultPage then
     * yields SCENE_RESULT_PAGE. buildImageUrlBySence also takes its default branch on 0.
     */
    public static int sResultShareScene;

    /**
     * Written by ShareContent.setScene and read by getTransferV2Url to choose the preview image,
     * so it reflects the last scene set on any ShareContent.
     */
    public static int sSceneType;

    public final static int RESULT_SHARE_SCENE_NORMAL_MUSIC = 1;
    public final static int RESULT_SHARE_SCENE_HALL_NORMAL = 2;
    public final static int RESULT_SHARE_SCENE_HALL_MASTER = 3;
    public final static int RESULT_SHARE_SCENE_CHRISTMAS_COPY = 4;
    public final static int RESULT_SHARE_SCENE_COPY_SINGLE_TASK = 5;
    public final static int RESULT_SHARE_SCENE_COPY_ACCUMULATIVE_TASK = 6;
    public final static int RESULT_SHARE_SCENE_VALENTINE = 7;
    public final static int RESULT_SHARE_SCENE_SONG_MIX = 8;
    public static String sTrackJson;

    public static String sScore;
    public static int sMid;
    public static String sSongName;
    public static String sSongDesc;
    public static String sDesc;
    public static int sHalloweenStatus;
    public static int sHalloweenLevel;

    /**
     * Only sHaveUpdateImg is read in this code: in the H5 branch of buildImageUrlBySence it allows
     * a stored banner URL to be used ahead of the formatted default image.
     */
    public static boolean sHaveUpdateImg = false;

    public static boolean sHaveUpdateAudio = true;

    public static boolean sUploadImgFinish = true;

    /**
     * Null until first requested; the same value is embedded in every image and transfer URL built
     * for the current share.
     */
    public static String sUUID;

    /**
     * Replaces the UUID unconditionally; call it when a new share starts so its URLs do not reuse
     * the previous share's id.
     */
    public static void generateNewShareUUID() {
        sUUID = UUID.randomUUID().toString();
    }

    /**
     * Creates the UUID lazily, so it never returns an empty value. Repeated calls return the same
     * id until generateNewShareUUID runs again.
     */
    public static String getCurrentShareUUID() {
        if (TextUtils.isEmpty(ShareConfig.sUUID)) {
            ShareConfig.generateNewShareUUID();
        }
        return ShareConfig.sUUID;
    }

    /**
     * Maps the result-page sub-scene to the scene code used for logging. For example,
     * sResultShareScene 3 (hall master) gives SCENE_MUSIC_HALL (5), and 6 (accumulative task)
     * gives SCENE_COPY_CHALLENGE (15). Normal music and unknown values keep SCENE_RESULT_PAGE (2).
     */
    public static int getSceneTypeOfResultPage() {
        int sceneForLogger = ShareConfig.SCENE_RESULT_PAGE;
        switch (sResultShareScene) {
            case RESULT_SHARE_SCENE_NORMAL_MUSIC:
                break;
            case RESULT_SHARE_SCENE_HALL_NORMAL:
            case RESULT_SHARE_SCENE_HALL_MASTER:
                sceneForLogger = ShareConfig.SCENE_MUSIC_HALL;
                break;
            case RESULT_SHARE_SCENE_CHRISTMAS_COPY:
            case RESULT_SHARE_SCENE_COPY_SINGLE_TASK:
            case RESULT_SHARE_SCENE_COPY_ACCUMULATIVE_TASK:
                sceneForLogger = SCENE_COPY_CHALLENGE;
                break;
            case RESULT_SHARE_SCENE_VALENTINE:
                sceneForLogger = SCENE_VALENTINE;
                break;
            case RESULT_SHARE_SCENE_SONG_MIX:
                sceneForLogger = SCENE_SONG_MIX;
                break;
            default:
                break;
        }
        return sceneForLogger;
    }

    /**
     * Builds RESULT_SHARE_PICTURE_H5_URL_V2 followed by the query
     * ?uuid=…&title=…&desc=…&image_url=…. The title, description and image URL are percent-encoded
     * so spaces, & or = in them cannot split the query. The image depends on sSceneType rather
     * than a parameter, so setScene must already have run.
     */
    public static String getTransferV2Url() {
        String image_url = ShareContent.buildImageUrlBySence(sSceneType);
        return new StringBuilder()
                // base url
                .append(RESULT_SHARE_PICTURE_H5_URL_V2)
                // uuid
                .append("?uuid=").append(getCurrentShareUUID())
                .append("&title=")
                .append(Uri.encode(GameApp.mContext.getResources().getString(R.string.app_name)))
                // desc
                .append("&desc=").append(Uri.encode(sDesc))
                // image url
                .append("&image_url=").append(Uri.encode(image_url)).toString();
    }

    /**
     * Returns null whenever no case assigns sUrl. Examples are TYPE_FB_TIMELINE or
     * TYPE_TWITTER_SHARE on the main or setting page, TYPE_QQ or TYPE_QQZONE in any scene, and
     * unlisted scenes such as SCENE_INVITE_FRIENDS_FOR_ENERGY. Callers must handle that null.
     */
    public static String getUrl(int mShareType, int mScene) {
        String sUrl = null;
        switch (mScene) {
            case ShareConfig.SCENE_MAIN_PAGE:
                switch (mShareType) {
                    case ShareConfig.TYPE_FB_INVITE:
                    case ShareConfig.TYPE_FB_MESSENGER:
                    case ShareConfig.TYPE_SYSTEM_SHARE:
                    case ShareConfig.TYPE_WECHAT:
                    case ShareConfig.TYPE_WECHAT_TIMELINE:
                    case TYPE_FB_GAME_REQUEST:
                        sUrl = RESULT_SHARE_PICTURE_H5_URL;
                        break;

                    case TYPE_FB_TIMELINE:
                    case TYPE_TWITTER_SHARE:
                        break;
                }
                break;
            case ShareConfig.SCENE_SETTING_PAGE:
                switch (mShareType) {
                    case ShareConfig.TYPE_FB_INVITE:
                    case ShareConfig.TYPE_FB_MESSENGER:
                    case ShareConfig.TYPE_SYSTEM_SHARE:
                    case ShareConfig.TYPE_WECHAT:
                    case ShareConfig.TYPE_WECHAT_TIMELINE:
                    case TYPE_FB_GAME_REQUEST:
                        sUrl = RESULT_SHARE_PICTURE_H5_URL;
                        break;
                    case TYPE_FB_TIMELINE:
                    case TYPE_TWITTER_SHARE:
                        break;
                }
                break;
            case ShareConfig.SCENE_MUSIC_HALL:
            case ShareConfig.SCENE_RESULT_PAGE:
            case ShareConfig.SCENE_COPY_CHALLENGE:
            case SCENE_VALENTINE:
            case ShareConfig.SCENE_SONG_MIX:
            case ShareConfig.SCENE_COLLECTION_SYS_SHARE:
            case ShareConfig.SCENE_HALLOWEEN_RESULT_PG:
            case ShareConfig.SCENE_HALLOWEEN_MAIN_PG_DLG:
            // In these scenes the link depends on the static content kind rather than the scene
            // itself.
            case SCENE_CHRISTMAS_CARD: {
                // For picture content, TYPE_FB_INVITE and TYPE_FB_GAME_REQUEST match no case and
                // get null. For example, scene 2 with TYPE_FB_MESSENGER (3) gets the transfer-v2
                // URL, while TYPE_SYSTEM_SHARE (5) gets the fixed picture H5 page.
                if (ShareConfig.SHARE_CONTENT_TYPE_PICTURE == ShareConfig.sShareContentType) {
                    switch (mShareType) {
                        case ShareConfig.TYPE_FB_TIMELINE:
                        case ShareConfig.TYPE_FB_MESSENGER:
                            sUrl = getTransferV2Url();
                            break;
                        case ShareConfig.TYPE_TWITTER_SHARE:
                        case ShareConfig.TYPE_SYSTEM_SHARE:
                        case ShareConfig.TYPE_WECHAT:
                        case ShareConfig.TYPE_WECHAT_TIMELINE:
                            sUrl = RESULT_SHARE_PICTURE_H5_URL;
                            break;
                    }
                } else if (ShareConfig.SHARE_CONTENT_TYPE_H5 == ShareConfig.sShareContentType
                        || ShareConfig.SHARE_CONTENT_TYPE_H5_PICTURE == ShareConfig.sShareContentType) {
                    // Uses a previously stored H5 link and returns an empty string if none was
                    // saved. Invite and red-package content skip both branches and return null.
                    sUrl = SharedPrefs.getString("key_share_h5_url", "");
                }
                break;
            }
            case ShareConfig.SCENE_SINGLES_RANKING:
            case ShareConfig.SCENE_TOP_CHARTS:
            case ShareConfig.SCENE_TOP_CHARTS_CHANGE:
            case ShareConfig.SCENE_SINGLES_RANKING_NO1:
            case ShareConfig.SCENE_SUBSCRIPTION:
                // Ranking and subscription scenes pick the link from the share target alone,
                // whatever sShareContentType holds.
                switch (mShareType) {
                    case ShareConfig.TYPE_FB_INVITE:
                    case ShareConfig.TYPE_FB_TIMELINE:
                    case ShareConfig.TYPE_FB_MESSENGER:
                    case ShareConfig.TYPE_FB_GAME_REQUEST:
                        sUrl = getTransferV2Url();
                        break;
                    case ShareConfig.TYPE_TWITTER_SHARE:
                    case ShareConfig.TYPE_SYSTEM_SHARE:
                    case ShareConfig.TYPE_WECHAT:
                    case ShareConfig.TYPE_WECHAT_TIMELINE:
                        sUrl = RESULT_SHARE_PICTURE_H5_URL;
                        break;
                }
                break;
            default:
                break;

        }

        return sUrl;
    }
}

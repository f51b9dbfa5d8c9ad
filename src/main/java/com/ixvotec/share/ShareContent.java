/*
 * Describes one share (scene, target, content kind, title, text, image and link) and works out the
 * preview image URL for a scene. buildImageUrlBySence reads ShareConfig's static state and stored
 * preferences. It falls back through stored keys in a fixed order, then to formatted resource
 * strings carrying the current share UUID, then to fixed default URLs. setShareTypeAndScene ties
 * this together: it records the type and scene, then computes imageUrl and targetUrl. Because
 * ShareConfig.getUrl may call back into buildImageUrlBySence, ShareConfig.sShareContentType and
 * the description should be set before that call.
 */
package com.ixvotec.share;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.aiming.mdt.R;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.SharedPrefs;
import com.ixvotec.util.ShareUploadHelper;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class ShareContent {


    /**
     * Content codes local to this object, separate from ShareConfig's SHARE_CONTENT_TYPE values.
     * setShareContentType changes only this instance, while image and link selection read
     * ShareConfig.sShareContentType.
     */
    public static final int SHARE_CONTENT_PHOTO = 2;
    public static final int SHARE_CONTENT_LINKS = 1;
    private int scene;

    private int shareType;
    private int shareContentType = SHARE_CONTENT_LINKS;
    /**
     * Filled from the app name at construction, so GameApp.mContext must be set before any
     * ShareContent is created.
     */
    private String title = GameApp.mContext.getResources().getString(R.string.app_name);
    private String desc;
    private String imgPath;
    private Bitmap btIcon;
    private String targetUrl;
    private String imageUrl;
    private String idsToInvite;

    /**
     * For result-page and music-hall scenes the outcome depends on the static content kind; other
     * scenes check their own stored key first. The result may be null: red-package or invite
     * content on the result page leaves it null. The song-mix, copy, Christmas-card and collection
     * scenes have no fixed fallback, so they can return an empty string.
     */
    public static String buildImageUrlBySence(int scene) {
        String url = null;

        if ((ShareConfig.SCENE_RESULT_PAGE == scene) || (ShareConfig.SCENE_MUSIC_HALL == scene)) {
            switch (ShareConfig.sShareContentType) {
                case ShareConfig.SHARE_CONTENT_TYPE_PICTURE: {
                    switch (ShareConfig.sResultShareScene) {

                        case ShareConfig.RESULT_SHARE_SCENE_HALL_MASTER: {

                            url = SharedPrefs.getString("key_master_banner_url","");
                            if(TextUtils.isEmpty(url)){
                                // The date is formatted as year-month-day in GMT, so devices in
                                // different time zones produce the same string for the same
                                // moment.
                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                                df.setTimeZone(TimeZone.getTimeZone("GMT"));
                                String timestamp = df.format(System.currentTimeMillis());
                                url = GameApp.mContext.getResources().getString(
                                        com.ixvotec.lptms1.R.string.masters_share_preview_img_url, timestamp,ShareConfig.getCurrentShareUUID());
                            }


                            break;
                        }
                        // Tries the screenshot URL, then the banner URL, then a fixed default, so
                        // this branch never yields an empty string.
                        default:
                            url = SharedPrefs.getString("key_screenshot_url", "");
                            if (TextUtils.isEmpty(url)) {
                                url = SharedPrefs.getString("key_share_bannner_url", "");
                            }
                            if (TextUtils.isEmpty(url)) {
                                url = ShareConfig.PREVIEW_IMAGE_URL_RESULT_PICTURE_SHARE_CONTENT_DEFAULT;
                            }
                            break;

                    }
                    break;
                }
                case ShareConfig.SHARE_CONTENT_TYPE_H5:
                    // Without an uploaded image the stored banner is ignored, and the URL is built
                    // from the resource template and the current UUID.
                    if (ShareConfig.sHaveUpdateImg) {
                        url = SharedPrefs.getString("key_share_bannner_url", "");
                        if (TextUtils.isEmpty(url)) {
                            url = GameApp.mContext.getResources().getString(com.ixvotec.lptms1.R.string.result_page_share_preview_img_url, ShareConfig.getCurrentShareUUID());
                        }
                    } else {
                        url = GameApp.mContext.getResources().getString(com.ixvotec.lptms1.R.string.result_page_share_preview_img_url, ShareConfig.getCurrentShareUUID());
                    }

                    // After the image is chosen, the event is reported: code 6351 when it fell
                    // back to the fixed default cover, 6352 otherwise. The default is used only if
                    // the formatted resource came out empty.
                    int mCurTab = EventLogger.getTabByScene(scene);
                    if (TextUtils.isEmpty(url)) {

                        url = ShareConfig.PREVIEW_IMAGE_URL_RESULT_SHARE_DEFAULT;
                      //打点
                        EventLogger.getInst().logEvent("at_use_default_cover");

                        ShareHelper.getInstance().reportShareData(mCurTab, 6351, 0, 0);
                    } else {
                        ShareHelper.getInstance().reportShareData(mCurTab, 6352, 0, 0);
                    }

                    break;
                // Red-package content sets no image, so the method returns null for it.
                case ShareConfig.SHARE_CONTENT_TYPE_RED_PACKAGE: {

                    break;
                }
                case ShareConfig.SHARE_CONTENT_TYPE_H5_PICTURE:
                    url = SharedPrefs.getString("key_screenshot_url", "");
                    if (TextUtils.isEmpty(url)) {
                        url = SharedPrefs.getString("key_share_bannner_url", "");
                    }
                    if (TextUtils.isEmpty(url)) {
                        url = ShareConfig.PREVIEW_IMAGE_URL_RESULT_PICTURE_SHARE_CONTENT_DEFAULT;
                    }
                    break;
            }

        } else if ((ShareConfig.SCENE_TOP_CHARTS == scene) || (ShareConfig.SCENE_TOP_CHARTS_CHANGE == scene)) {
            // Both chart scenes share one stored key and fall back to the ranking screenshot
            // template with the current UUID.
            url = SharedPrefs.getString("key_top_charts_url", "");
            if (TextUtils.isEmpty(url)) {
                url = GameApp.mContext.getResources().getString(com.ixvotec.lptms1.R.string.ranking_screen_shoot_share_preview_img_url,ShareConfig.getCurrentShareUUID());
            }
        } else if ((ShareConfig.SCENE_SINGLES_RANKING == scene) || (ShareConfig.SCENE_SINGLES_RANKING_NO1 == scene)) {
            url = SharedPrefs.getString("key_singles_ranking_url", "");
            if (TextUtils.isEmpty(url)) {
                url = GameApp.mContext.getResources().getString(com.ixvotec.lptms1.R.string.ranking_screen_shoot_share_preview_img_url,ShareConfig.getCurrentShareUUID());
            }
        } else if ((ShareConfig.SCENE_COPY_CHALLENGE == scene)) {
            // No fixed default here: if neither stored key is set, the result is an empty string.
            url = SharedPrefs.getString("key_copy_url", "");
            if (TextUtils.isEmpty(url)) {
                url = SharedPrefs.getString("key_share_bannner_url", "");
            }
        } else if ((ShareConfig.SCENE_HALLOWEEN_MAIN_PG_DLG == scene || ShareConfig.SCENE_HALLOWEEN_RESULT_PG == scene)) {
            url = SharedPrefs.getString("key_halloween_banner_url", "");
            if (TextUtils.isEmpty(url)) {
                // Fallback template filled with the Halloween status, the app language string and
                // the level, so those statics must be set before this scene is shared.
                url = GameApp.mContext.getResources().getString(com.ixvotec.lptms1.R.string.halloween_share_preview_img_url, ShareConfig.sHalloweenStatus, ShareUploadHelper.getAppLanStr(), ShareConfig.sHalloweenLevel);
            }
        } else if ((ShareConfig.SCENE_SUBSCRIPTION == scene)) {
            url = SharedPrefs.getString("key_vip_banner_url", "");
            if (TextUtils.isEmpty(url)) {
                url = GameApp.mContext.getResources().getString(com.ixvotec.lptms1.R.string.vip_subscription_preview_img_url, ShareHelper.getCurTimeFormatStr(), ShareConfig.getCurrentShareUUID());
            }
        }else if(ShareConfig.SCENE_VALENTINE == scene){
            url = SharedPrefs.getString("key_valentine_card_url","");
            if(TextUtils.isEmpty(url)){
                url = GameApp.mContext.getResources().getString(com.ixvotec.lptms1.R.string.valentine_2017_2_14_img_url,ShareHelper.getCurTimeFormatStr(),ShareConfig.getCurrentShareUUID());
            }
        } else if (ShareConfig.SCENE_SONG_MIX == scene) {
            // Uses the screenshot URL alone and may return an empty string.
            url = SharedPrefs.getString("key_screenshot_url", "");
        } else if (ShareConfig.SCENE_CHRISTMAS_CARD == scene) {
            url = SharedPrefs.getString("key_christmas_card_url", "");
            if (TextUtils.isEmpty(url)) {
                url = SharedPrefs.getString("key_share_bannner_url", "");
            }
        } else if (ShareConfig.SCENE_COLLECTION_SYS_SHARE == scene) {
            url = SharedPrefs.getString("key_share_bannner_url", "");
        }else {
            // Scenes not listed above, such as the main page or settings, always get the same
            // fixed preview image.
            url = ShareConfig.PREVIEW_IMAGE_URL_A;
        }
        return url;
    }

    public Bitmap getBtIcon() {
        return btIcon;
    }

    public void setBtIcon(Bitmap btIcon) {
        this.btIcon = btIcon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTargetUrl(String url) {
        this.targetUrl = url;
    }

    public String getTargetUrl() {
        return this.targetUrl;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getImgPath() {
        return this.imgPath;
    }

    /**
     * Also copies the text into ShareConfig.sDesc, which getTransferV2Url puts into the link's
     * desc parameter.
     */
    public void setDesc(String desc) {
        this.desc = desc;
        ShareConfig.sDesc = desc;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public int getShareType() {
        return this.shareType;
    }

    /**
     * Also copies the scene into ShareConfig.sSceneType, which getTransferV2Url uses to choose the
     * image embedded in the link.
     */
    public void setScene(int scene) {
        this.scene = scene;
        ShareConfig.sSceneType = scene;
    }

    public int getScene() {
        return this.scene;
    }

    public String getIdsToInvite() {
        return idsToInvite;
    }

    public void setIdsToInvite(String idsToInvite) {
        this.idsToInvite = idsToInvite;
    }

    public void setImageUrl(String url) {
        this.imageUrl = url;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setShareContentType(int shareContentType) {
        this.shareContentType = shareContentType;
    }

    public int getShareContentType() {
        return this.shareContentType;
    }

    /**
     * The scene is recorded first so that sSceneType is current when getUrl builds a transfer
     * link. For example, TYPE_FB_MESSENGER on SCENE_RESULT_PAGE with picture content stores the
     * screenshot URL as imageUrl. The targetUrl is then a transfer-v2 link that embeds that same
     * image URL, encoded.
     */
    public void setShareTypeAndScene(int shareType, int scene) {
        setShareType(shareType);
        setScene(scene);
        setImageUrl(buildImageUrlBySence(scene));
        setTargetUrl(ShareConfig.getUrl(shareType, scene));
    }

}

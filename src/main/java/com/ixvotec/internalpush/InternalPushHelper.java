/*
 * Static entry points the game calls into the promotion module. Each card or full-screen question
 * goes to a named PromotionSection, which checks eligibility, picks the entry to show, counts
 * shows and clicks and reports them; the open and insert screens and the hit-top video are shown
 * through InternalPushManager. The small-video part keeps the game's last video settings in static
 * fields and adds or removes a tagged video view over the activity's content on the UI thread.
 */
package com.ixvotec.internalpush;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.ixvotec.base.util.CloudFunctionUtil;
import com.ixvotec.base.util.DebugLog;
import com.ixvotec.cloud.CloudConfigManager;
import com.ixvotec.internalpush.core.PromotionChecker;
import com.ixvotec.internalpush.core.image.ImageLoadManager;
import com.ixvotec.internalpush.data.PushInfoData;
import com.ixvotec.internalpush.jump.JumpHelper;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.PackageUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What the game reaches of the promotion module: cards (setting page, result page, family games)
 * as JSON, the full-screen promotions (open screen, insert screen, hit-top rewarded video) and the
 * small promo videos the game places on its result and setting pages.
 */
public class InternalPushHelper {
    private static final String SMALL_VIDEO_SECTION = "section_small_video";
    private static final String RESULT_VIDEO_TAG = "internal_push_result_video";
    private static final String SETTING_VIDEO_TAG = "internal_push_setting_video";

    /**
     * Set together by setSmallVideoAttributes and read by each show; while sVideoUrl is empty no
     * small video shows.
     */
    private static float sVideoRatio;
    private static String sVideoUrl;
    private static String sCoverUrl;
    private static String sVideoExtra;

    private static boolean isNewPlayer() {
        // A start count of 0 or 1 marks a new player; every section check below gets this flag.
        return NativeUtil.getStartTimes() <= 1;
    }

    // ---- hit-top rewarded video (ad id 1009) ----

    /**
     * A hit-top entry with a downloaded video may play now. A click (isClicked) that finds none
     * sends a "not shown" row.
     */
    public static boolean canShowHitTopRewardedVideo(int entrance, boolean isClicked) {
        PromotionSection section = PromotionSection.get(PromotionSection.HIT_TOP_VIDEO);
        // The entrance becomes the section's scene before the check, so the check and its reports
        // use it.
        section.setScene(entrance);
        // The show entry is read only after a passing check; an entry without a video URL still
        // answers false.
        PushInfoData entry = section.check(isNewPlayer(), isClicked) ? section.getShowEntry() : null;
        return entry != null && !TextUtils.isEmpty(entry.getVideoUrl());
    }

    /**
     * Plays the hit-top video full screen. The listener hears onShow, onVideoStarted,
     * onVideoCompleted(skip) and onClose. Returns false when there is nothing to play.
     */
    public static boolean showHitTopRewardedVideo(Activity activity, int entrance, InternalPushScreen.InternalPushListener listener) {
        // Passing true here means a call that finds nothing sends the "not shown" row before false
        // is returned.
        if (activity == null || !canShowHitTopRewardedVideo(entrance, true)) {
            return false;
        }
        InternalPushManager screen = InternalPushManager.forSection(PromotionSection.HIT_TOP_VIDEO);
        screen.setListener(listener);
        screen.show(activity);
        return true;
    }

    // ---- open screen and insert screen ----

    public static boolean canShowOpenScreen(Context context, int trigSceneId, boolean isNewUser) {
        // The open screen uses the default InternalPushManager with the game's own scene id and
        // new-user flag, while the insert screen uses its section's manager with scene 0.
        return InternalPushManager.getInst().canShow(context, trigSceneId, isNewUser);
    }

    public static void showOpenScreen(Activity activity) {
        InternalPushManager.getInst().show(activity);
    }

    public static boolean canShowInsertScreen(Context context) {
        return InternalPushManager.forSection(PromotionSection.INSERT_SCREEN).canShow(context, 0, isNewPlayer());
    }

    public static void showInsertScreen(Activity activity) {
        InternalPushManager screen = InternalPushManager.forSection(PromotionSection.INSERT_SCREEN);
        // Checked again before showing, so a call when nothing is ready does nothing.
        if (screen.canShow(activity, 0, isNewPlayer())) {
            screen.show(activity);
        }
    }

    // ---- cards ----

    /**
     * The card JSON of the section's next entry, counted as shown, or "".
     */
    private static String getCardData(String sectionName) {
        PromotionSection section = PromotionSection.get(sectionName);
        // getInfoForShow(true) is asked only after a passing check that sends no report.
        String info = section.check(isNewPlayer(), false) ? section.getInfoForShow(true) : null;
        return info == null ? "" : info;
    }

    private static void clickCard(Context context, String sectionName, String cardData) {
        try {
            // The card JSON is parsed back with the current language key; malformed JSON or a
            // failing click handler is only logged.
            PushInfoData data = new PushInfoData(new JSONObject(cardData), InternalPushConfig.getLangKey());
            PromotionSection.get(sectionName).onClick(context, data);
        } catch (Exception e) {
            DebugLog.d("internal_push", "click " + sectionName + " bad card " + cardData);
        }
    }

    public static boolean canShowSettingCard(Context context) {
        // Unlike getSettingCardData, this check sends a "not shown" row when there is no card.
        return PromotionSection.get(PromotionSection.SETTING_CARD).check(isNewPlayer(), true);
    }

    public static String getSettingCardData(Context context) {
        return getCardData(PromotionSection.SETTING_CARD);
    }

    public static void clickSettingCard(Context context, String cardData) {
        clickCard(context, PromotionSection.SETTING_CARD, cardData);
    }

    /**
     * The card to show has never been shown.
     */
    public static boolean canShowSettingCardRedDot(Context context) {
        PromotionSection section = PromotionSection.get(PromotionSection.SETTING_CARD);
        // getShowEntry is read only when the check passed; a show count of 0 means the dot marks a
        // card the player has not seen.
        return section.check(isNewPlayer(), false) && section.getShowEntry().getShowTimes() == 0;
    }

    /**
     * @param report send a "not shown" row when there is no card
     */
    public static boolean canShowResultCard(Context context, int scene, boolean report) {
        PromotionSection section = PromotionSection.get(PromotionSection.RESULT_CARD);
        // The scene is stored on the section before the check, as with the hit-top video.
        section.setScene(scene);
        return section.check(isNewPlayer(), report);
    }

    public static String getResultCardData(Context context) {
        return getCardData(PromotionSection.RESULT_CARD);
    }

    public static void clickResultCard(Context context, String cardData) {
        clickCard(context, PromotionSection.RESULT_CARD, cardData);
    }

    // ---- family games ----

    /**
     * The family games that may be listed: in their time window, icon downloaded. Installed
     * games stay in the list; the game asks isInnerPushAppInstalled for each.
     */
    private static List<PushInfoData> getFamilyGames() {
        List<PushInfoData> games = new ArrayList<PushInfoData>();
        // The whole data list is filtered, not one show entry, so several games can be listed at
        // once.
        for (PushInfoData data : PromotionSection.get(PromotionSection.FAMILY_GAMES).getDataList()) {
            if (PromotionChecker.checkTimeValid(data) && PromotionChecker.checkIconImgDownloaded(data)) {
                games.add(data);
            }
        }
        return games;
    }

    /**
     * A JSON array of the games' cards, each counted as shown, or "".
     */
    public static String getFamilyGamesData(Context context) {
        PromotionSection section = PromotionSection.get(PromotionSection.FAMILY_GAMES);
        List<PushInfoData> games = getFamilyGames();
        if (games.isEmpty()) {
            return "";
        }
        StringBuilder json = new StringBuilder("[");
        for (PushInfoData data : games) {
            // A length above 1 means an element is already in after the opening bracket, so a
            // comma goes first; two games give "[{...},{...}]".
            if (json.length() > 1) {
                json.append(",");
            }
            json.append(data.toCardJson());
            // Every listed game is counted as shown once and reported with action 1 each time the
            // list is built.
            section.updateShowedStatus(data.getProId(), 1);
            section.report(1, data);
        }
        return json.append("]").toString();
    }

    public static void clickFamilyGameCard(Context context, String gameData) {
        clickCard(context, PromotionSection.FAMILY_GAMES, gameData);
    }

    /**
     * A listed game has been neither shown nor clicked yet.
     */
    public static boolean canShowFamilyGamesRedDot(Context context) {
        for (PushInfoData data : getFamilyGames()) {
            // A listed game that was never shown or clicked keeps the dot on.
            if (data.getShowTimes() == 0 && !data.isClicked()) {
                return true;
            }
        }
        return false;
    }

    public static boolean canShowFamilyGamesCard(Context context) {
        return !getFamilyGames().isEmpty();
    }

    // ---- small videos ----

    /**
     * The game's small video: aspect ratio (width / height), video and cover URLs, and extra data:
     * the card JSON its tap opens. The cover is downloaded at once.
     */
    public static void setSmallVideoAttributes(float ratio, String videoUrl, String coverUrl, String extra) {
        sVideoRatio = ratio;
        sVideoUrl = videoUrl;
        sCoverUrl = coverUrl;
        sVideoExtra = extra;
        // Only the cover is fetched now; the video plays from its URL when a view is shown.
        ArrayList<String> urls = new ArrayList<String>();
        urls.add(coverUrl);
        ImageLoadManager.getInstance().runLoadImageList(SMALL_VIDEO_SECTION, urls, null);
    }

    /**
     * @param checkCloud also require the page's switch ("result_enable" / "setting_enable") in the
     *                   cloud section "section_small_video"
     */
    private static boolean canShowSmallVideo(String cloudKey, boolean checkCloud) {
        // With checkCloud false only the URL is required; with true the page's cloud switch must
        // also be on, and a missing switch counts as off.
        return !TextUtils.isEmpty(sVideoUrl) && (!checkCloud || CloudConfigManager.getInstance().getBooleanValue(
                CloudFunctionUtil.getCloudFunctionType(), SMALL_VIDEO_SECTION, cloudKey, false));
    }

    /**
     * The scene plays no part in the check; the result and setting pages differ only in the cloud
     * key.
     */
    public static boolean canShowResultSmallVideo(int scene, boolean checkCloud) {
        return canShowSmallVideo("result_enable", checkCloud);
    }

    public static boolean canShowSettingSmallVideo(int scene, boolean checkCloud) {
        return canShowSmallVideo("setting_enable", checkCloud);
    }

    public static boolean showResultSmallVideo(Activity activity, int scene, int x, int y, int width, int height) {
        return showSmallVideo(activity, RESULT_VIDEO_TAG, scene, x, y, width, height);
    }

    public static boolean showSettingSmallVideo(Activity activity, int scene, int x, int y, int width, int height) {
        return showSmallVideo(activity, SETTING_VIDEO_TAG, scene, x, y, width, height);
    }

    public static void hideResultSmallVideo(Activity activity) {
        hideSmallVideo(activity, RESULT_VIDEO_TAG);
    }

    public static void hideSettingSmallVideo(Activity activity) {
        hideSmallVideo(activity, SETTING_VIDEO_TAG);
    }

    /**
     * Puts a muted, looping video over the activity in the rectangle (pixels from the top left),
     * at its aspect ratio, with the cover until it plays. Callable from any thread.
     */
    private static boolean showSmallVideo(final Activity activity, final String tag, final int scene,
                                          final int x, final int y, final int width, final int height) {
        if (activity == null || TextUtils.isEmpty(sVideoUrl) || width <= 0 || height <= 0) {
            return false;
        }
        // Copied now so the view built later on the UI thread uses this call's settings even if
        // setSmallVideoAttributes runs again meanwhile.
        final String videoUrl = sVideoUrl;
        // The cover's local path where the image loader stores files for this section.
        final String coverPath = ImageLoadManager.getImgLocalPath(activity, SMALL_VIDEO_SECTION, sCoverUrl);
        final String extra = sVideoExtra;
        final float ratio = sVideoRatio;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removes any earlier view with the same tag, so each page shows at most one small
                // video.
                removeSmallVideo(activity, tag);
                ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                if (content == null) {
                    return;
                }
                int w = width;
                int h = height;
                // Shrinks one side to fit the ratio inside the rectangle: width 300, height 200
                // and ratio 0.5 give 300 > 100, so w = 100 and h = 200; ratio 2 gives 300 > 400
                // false, so h = 150 and w = 300. A ratio of 0 or less fills the whole rectangle.
                if (ratio > 0) {
                    if (width > height * ratio) {
                        w = (int) (height * ratio);
                    } else {
                        h = (int) (width / ratio);
                    }
                }
                // The tag on the container is how removeSmallVideo finds it again.
                final FrameLayout box = new FrameLayout(activity);
                box.setTag(tag);
                final VideoView videoView = new VideoView(activity);
                box.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                // Added after the video so it draws on top until playback is ready.
                final ImageView cover = new ImageView(activity);
                cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (!TextUtils.isEmpty(coverPath)) {
                    cover.setImageBitmap(BitmapFactory.decodeFile(coverPath));
                }
                box.addView(cover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Muted and looping, and the cover is hidden only once the player is
                        // prepared.
                        mp.setLooping(true);
                        mp.setVolume(0, 0);
                        cover.setVisibility(View.GONE);
                        videoView.start();
                    }
                });
                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extraCode) {
                        // The cover stays in place of the video.
                        DebugLog.d("internal_push", "small video error " + what + "/" + extraCode);
                        // Returning true marks the error as handled, so VideoView shows no error
                        // dialog of its own.
                        return true;
                    }
                });
                box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickSmallVideo(activity, extra, scene);
                    }
                });
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h, Gravity.TOP | Gravity.LEFT);
                // Centers the fitted box in the requested rectangle: with the first example above,
                // leftMargin = x + (300 - 100) / 2 = x + 100.
                params.leftMargin = x + (width - w) / 2;
                params.topMargin = y + (height - h) / 2;
                content.addView(box, params);
                videoView.setVideoURI(Uri.parse(videoUrl));
                // Each time the view is added the show is reported with action 1; a tap reports
                // action 2 with the target's package and id.
                InternalPushReporter.getInst().reportNeituiApp(PromotionSection.TYPE_SMALL_VIDEO, 1, "", 0, "", scene, 0, 0);
            }
        });
        return true;
    }

    private static void clickSmallVideo(Context context, String extra, int scene) {
        try {
            // The extra data must be a card JSON; empty or malformed extra makes the tap only log.
            PushInfoData data = new PushInfoData(new JSONObject(extra), InternalPushConfig.getLangKey());
            JumpHelper.JumpByType(context, data);
            InternalPushReporter.getInst().reportNeituiApp(PromotionSection.TYPE_SMALL_VIDEO, 2, data.getPkgName(),
                    data.getProId(), "", scene, 0, data.getPriority());
        } catch (Exception e) {
            DebugLog.d("internal_push", "small video click without target: " + extra);
        }
    }

    private static void hideSmallVideo(final Activity activity, final String tag) {
        if (activity == null) {
            return;
        }
        // Removal also runs on the UI thread, since views may only change there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeSmallVideo(activity, tag);
            }
        });
    }

    private static void removeSmallVideo(Activity activity, String tag) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View box = content == null ? null : content.findViewWithTag(tag);
        // The container's first child is the video, as showSmallVideo adds it first; its playback
        // stops before the container leaves the content view.
        if (box != null) {
            ((VideoView) ((ViewGroup) box).getChildAt(0)).stopPlayback();
            content.removeView(box);
        }
    }

    // ---- other ----

    public static boolean isInnerPushAppInstalled(Context context, String packageName) {
        // Only asks the package check whether the named package is present.
        return PackageUtils.isHasPackage(context, packageName);
    }

    /**
     * Reports an event of another part of the app (e.g. the GDPR dialog's "show", "agree").
     */
    public static void reportData(String event, String param) {
        InternalPushReporter.getInst().reportEvent(event, param);
    }
}

package com.ixvotec.internalpush.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * One promotion entry of a cloud section. Keys of an entry:
 * pro_id, pkg_name, pro_name, title, subtitle, button_txt ("cancel||ok"), pro_type, reward_counts,
 * jump_type, jump_url, priority, icon_img, bg_img, video_url, hit_top (1 = hit-top kind),
 * new_player (0 all, 1 new players only, 2 old players only), start_time and end_time (epoch
 * seconds, 0 = open), show_interval and shield_time (seconds), rotation_times and day_limit
 * (shows, 0 = no limit). A text may also be an object of texts by language key ("en", "zh_cn").
 * The show state (rotation, shows, click, shows of the day) is kept by BaseParseCloudData.
 */
public class PushInfoData extends BaseCardInfo {
    private String title;
    private String subtitle;
    private String buttonTxt;
    private int proType;
    private int rewardCounts;
    private String iconImg;
    private String bgImg;
    private String videoUrl;
    private boolean hitTopApp;
    private int newPlayerType;
    private long startTime;
    private long endTime;
    private long showInterval;
    private long shieldTime;
    private int rotationTimes;
    private int dayLimit;

    private int haveRotationTimes;
    private int showTimes;
    private boolean clicked;
    private String showDay = "";
    private int dayShowTimes;

    private String localPathIconImg;
    private String localPathBgImg;
    private String localPathVideo;

    /**
     * @param lang language key used for texts given by language, e.g. "zh_cn"
     */
    public PushInfoData(JSONObject obj, String lang) {
        proId = obj.optLong("pro_id");
        pkgName = obj.optString("pkg_name");
        proName = text(obj, "pro_name", lang);
        title = text(obj, "title", lang);
        subtitle = text(obj, "subtitle", lang);
        buttonTxt = text(obj, "button_txt", lang);
        proType = obj.optInt("pro_type");
        rewardCounts = obj.optInt("reward_counts");
        jumpType = obj.optInt("jump_type");
        jumpUrl = obj.optString("jump_url");
        priority = obj.optLong("priority");
        iconImg = obj.optString("icon_img");
        bgImg = obj.optString("bg_img");
        videoUrl = obj.optString("video_url");
        hitTopApp = obj.optInt("hit_top") == 1;
        newPlayerType = obj.optInt("new_player");
        startTime = obj.optLong("start_time");
        endTime = obj.optLong("end_time");
        showInterval = obj.optLong("show_interval");
        shieldTime = obj.optLong("shield_time");
        rotationTimes = obj.optInt("rotation_times");
        dayLimit = obj.optInt("day_limit");
        localPathIconImg = obj.optString("icon_image_path");
        localPathBgImg = obj.optString("bg_image_path");
        localPathVideo = obj.optString("video_path");
    }

    /**
     * A plain string as it is; an object of texts gives the text of "lang_country", then of the
     * language alone, then "en", then any.
     */
    private static String text(JSONObject obj, String key, String lang) {
        JSONObject texts = obj.optJSONObject(key);
        if (texts == null) {
            return obj.optString(key);
        }
        if (!TextUtils.isEmpty(lang)) {
            if (texts.has(lang)) {
                return texts.optString(lang);
            }
            String language = lang.split("_")[0];
            if (texts.has(language)) {
                return texts.optString(language);
            }
        }
        if (texts.has("en")) {
            return texts.optString("en");
        }
        Iterator<String> keys = texts.keys();
        return keys.hasNext() ? texts.optString(keys.next()) : "";
    }

    /**
     * The entry as the game and the screens get it: resolved texts plus the local file paths.
     * The constructor reads it back.
     */
    public String toCardJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("pro_id", proId);
            obj.put("pkg_name", pkgName);
            obj.put("pro_name", proName);
            obj.put("title", title);
            obj.put("subtitle", subtitle);
            obj.put("button_txt", buttonTxt);
            obj.put("pro_type", proType);
            obj.put("reward_counts", rewardCounts);
            obj.put("jump_type", jumpType);
            obj.put("jump_url", jumpUrl);
            obj.put("priority", priority);
            obj.put("icon_img", iconImg);
            obj.put("bg_img", bgImg);
            obj.put("video_url", videoUrl);
            obj.put("hit_top", hitTopApp ? 1 : 0);
            obj.put("icon_image_path", localPathIconImg);
            obj.put("bg_image_path", localPathBgImg);
            obj.put("video_path", localPathVideo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    JSONObject stateToJson() throws JSONException {
        JSONObject state = new JSONObject();
        state.put("rotation", haveRotationTimes);
        state.put("shows", showTimes);
        state.put("clicked", clicked);
        state.put("day", showDay);
        state.put("day_shows", dayShowTimes);
        return state;
    }

    void stateFromJson(JSONObject state) {
        haveRotationTimes = state == null ? 0 : state.optInt("rotation");
        showTimes = state == null ? 0 : state.optInt("shows");
        clicked = state != null && state.optBoolean("clicked");
        showDay = state == null ? "" : state.optString("day");
        dayShowTimes = state == null ? 0 : state.optInt("day_shows");
    }

    /**
     * Counts one show: rotation, total and today's shows.
     */
    void addShow() {
        String today = today();
        if (!today.equals(showDay)) {
            showDay = today;
            dayShowTimes = 0;
        }
        dayShowTimes++;
        haveRotationTimes++;
        showTimes++;
    }

    void setClicked() {
        clicked = true;
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public int getTodayShowTimes() {
        return today().equals(showDay) ? dayShowTimes : 0;
    }

    public int getShowTimes() {
        return showTimes;
    }

    public boolean isClicked() {
        return clicked;
    }

    public String getProName() {
        return proName;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getButtonTxt() {
        return buttonTxt;
    }

    public int getProType() {
        return proType;
    }

    public int getRewardCounts() {
        return rewardCounts;
    }

    public String getIconImg() {
        return iconImg;
    }

    public String getBgImg() {
        return bgImg;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isHitTopApp() {
        return hitTopApp;
    }

    public int getNewPlayerType() {
        return newPlayerType;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getShowInterval() {
        return showInterval;
    }

    public long getShieldTime() {
        return shieldTime;
    }

    public int getRotationTimes() {
        return rotationTimes;
    }

    public int getHaveRotationTimes() {
        return haveRotationTimes;
    }

    public void setHaveRotationTimes(int haveRotationTimes) {
        this.haveRotationTimes = haveRotationTimes;
    }

    public int getDayLimit() {
        return dayLimit;
    }

    public String getLocalPathIconImg() {
        return localPathIconImg;
    }

    public void setLocalPathIconImg(String path) {
        localPathIconImg = path;
    }

    public String getLocalPathBgImg() {
        return localPathBgImg;
    }

    public void setLocalPathBgImg(String path) {
        localPathBgImg = path;
    }

    public String getLocalPathVideo() {
        return localPathVideo;
    }

    public void setLocalPathVideo(String path) {
        localPathVideo = path;
    }
}

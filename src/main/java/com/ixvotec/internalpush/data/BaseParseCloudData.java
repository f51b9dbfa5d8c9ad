package com.ixvotec.internalpush.data;

import android.content.Context;
import android.text.TextUtils;

import com.ixvotec.base.util.CloudFunctionUtil;
import com.ixvotec.base.util.DebugLog;
import com.ixvotec.internalpush.InternalPushConfig;
import com.ixvotec.internalpush.core.PromotionChecker;
import com.ixvotec.internalpush.core.image.ImageLoadManager;
import com.ixvotec.internalpush.ipc.IpcSpHelper;
import com.ixvotec.util.SharedPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One promotion section of the cloud config ({"data":[entry, ...]} or a bare array of entries,
 * see PushInfoData). It parses the entries, highest priority first, and keeps their show state
 * in SharedPrefs, so every process sees the same counts and clicks. ImageLoadManager drives
 * startAsynPreLoadImg.
 */
public abstract class BaseParseCloudData {
    private static final String KEY_STATUS = "internal_push_status_";
    private static final String KEY_DATA_SIG = "internal_push_data_sig_";

    protected Context appContext;
    protected CopyOnWriteArrayList<PushInfoData> dataList = new CopyOnWriteArrayList<>();
    protected List<PushInfoData> showList = new CopyOnWriteArrayList<>();
    /**
     * "proId:code" of each entry the last canShow rejected, joined by "!"; "10" when there was no
     * entry; "" after a successful canShow.
     */
    protected String notShowDetail = "";

    public abstract String getSectionName();

    /**
     * Reads and parses the section, then has its images (and videos) downloaded.
     */
    public void startAsynPreLoadImg() {
        String cloudData = ImageLoadManager.getInstance().getCloudData(CloudFunctionUtil.getCloudFunctionType(), getSectionName());
        parseData(cloudData);
        ArrayList<String> urls = new ArrayList<String>();
        for (PushInfoData pushInfoData : dataList) {
            urls.add(pushInfoData.getBgImg());
            urls.add(pushInfoData.getIconImg());
            urls.add(pushInfoData.getVideoUrl());
        }
        ImageLoadManager.getInstance().runLoadImageList(getSectionName(), urls, null);
    }

    /**
     * The entries with their show state re-read from storage and their local file paths.
     */
    public CopyOnWriteArrayList<PushInfoData> getDataList() {
        loadPromotionStatus(dataList);
        for (PushInfoData pushInfoData : dataList) {
            pushInfoData.setLocalPathIconImg(ImageLoadManager.getImgLocalPath(appContext, getSectionName(), pushInfoData.getIconImg()));
            pushInfoData.setLocalPathBgImg(ImageLoadManager.getImgLocalPath(appContext, getSectionName(), pushInfoData.getBgImg()));
            pushInfoData.setLocalPathVideo(ImageLoadManager.getImgLocalPath(appContext, getSectionName(), pushInfoData.getVideoUrl()));
        }
        return dataList;
    }

    /**
     * Picks the first entry that passes every check into showList. When none does, the entries
     * that used up their rotation start a new one and the checks run again.
     */
    public boolean canShow(boolean isNewPlayer, boolean getDataFirst) {
        showList.clear();
        if (getDataFirst) {
            getDataList();
        }
        if (dataList.isEmpty()) {
            notShowDetail = "10";
            return false;
        }
        if (pickEntry(isNewPlayer, null)) {
            notShowDetail = "";
            return true;
        }
        boolean reset = false;
        for (PushInfoData pushInfoData : dataList) {
            if (pushInfoData.getHaveRotationTimes() > 0 && pushInfoData.getHaveRotationTimes() >= pushInfoData.getRotationTimes()) {
                pushInfoData.setHaveRotationTimes(0);
                reset = true;
            }
        }
        if (reset) {
            savePromotionStatus(dataList);
        }
        StringBuilder detail = new StringBuilder();
        boolean canShow = pickEntry(isNewPlayer, detail);
        notShowDetail = canShow ? "" : detail.toString();
        DebugLog.d("internal_push", getSectionName() + " canShow:" + canShow + " " + notShowDetail);
        return canShow;
    }

    private boolean pickEntry(boolean isNewPlayer, StringBuilder detail) {
        String section = getSectionName();
        long lastShowOpenScreenTime = SharedPrefs.getLong("last_show_open_screen_time" + section, 0);
        long lastShowHitTopTime = SharedPrefs.getLong("last_show_hit_top_time" + section, 0);
        for (PushInfoData pushInfoData : dataList) {
            PromotionChecker.s_error_code_check = 0;
            long lastShieldTime = SharedPrefs.getLong("last_last_shield_time" + section + pushInfoData.getPkgName(), 0);
            if (PromotionChecker.checkNewPlayerShow(pushInfoData, isNewPlayer)
                    && PromotionChecker.checkIsNotInstalled(appContext, pushInfoData)
                    && PromotionChecker.checkTimeValid(pushInfoData)
                    && PromotionChecker.checkInterval(pushInfoData, lastShowOpenScreenTime, lastShowHitTopTime)
                    && PromotionChecker.checkShowTimes(pushInfoData)
                    && PromotionChecker.checkIsNotClicked(pushInfoData)
                    && PromotionChecker.checkIconImgDownloaded(pushInfoData)
                    && PromotionChecker.checkBgImgDownloaded(pushInfoData)
                    && PromotionChecker.checkVideoDownloaded(pushInfoData)
                    && PromotionChecker.checkShieldTime(pushInfoData, lastShieldTime)
                    && PromotionChecker.checkDayLimit(pushInfoData)) {
                showList.add(pushInfoData);
                return true;
            }
            if (detail != null) {
                if (detail.length() > 0) {
                    detail.append("!");
                }
                detail.append(pushInfoData.getProId()).append(":").append(PromotionChecker.s_error_code_check);
            }
        }
        return false;
    }

    /**
     * The entry canShow picked, as card JSON, counted as one show; null when none was picked.
     */
    public String getInfoForShow(boolean enterFromBackground) {
        if (showList.isEmpty()) {
            return null;
        }
        PushInfoData pushInfoData = showList.get(0);
        updateShowedStatus(pushInfoData.getProId(), 1);
        if (pushInfoData.isHitTopApp()) {
            SharedPrefs.setLong("last_show_hit_top_time" + getSectionName(), System.currentTimeMillis());
        } else {
            SharedPrefs.setLong("last_show_open_screen_time" + getSectionName(), System.currentTimeMillis());
        }
        return pushInfoData.toCardJson();
    }

    /**
     * Replaces the entries with the ones in json (none when it is empty or malformed). New section
     * data sets the section's first-show flag in IpcSpHelper; the first show clears it.
     */
    protected void parseData(String json) {
        List<PushInfoData> list = new ArrayList<PushInfoData>();
        if (!TextUtils.isEmpty(json)) {
            try {
                String trimmed = json.trim();
                JSONArray array = trimmed.startsWith("[") ? new JSONArray(trimmed) : new JSONObject(trimmed).optJSONArray("data");
                String lang = InternalPushConfig.getLangKey();
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    if (obj != null) {
                        list.add(new PushInfoData(obj, lang));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String sig = String.valueOf(json.hashCode());
            if (!sig.equals(SharedPrefs.getString(KEY_DATA_SIG + getSectionName(), ""))) {
                SharedPrefs.setString(KEY_DATA_SIG + getSectionName(), sig);
                IpcSpHelper.getInstance().sp_setBooleanValue(getSectionName(), true);
            }
        }
        // Stable sort: equal priorities keep the config order.
        Collections.sort(list, new Comparator<PushInfoData>() {
            @Override
            public int compare(PushInfoData a, PushInfoData b) {
                return a.getPriority() < b.getPriority() ? 1 : (a.getPriority() == b.getPriority() ? 0 : -1);
            }
        });
        loadPromotionStatus(list);
        dataList.clear();
        dataList.addAll(list);
    }

    private JSONObject readStatus() {
        String json = SharedPrefs.getString(KEY_STATUS + getSectionName(), "");
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }

    private void loadPromotionStatus(List<PushInfoData> list) {
        JSONObject status = readStatus();
        for (PushInfoData pushInfoData : list) {
            pushInfoData.stateFromJson(status.optJSONObject(String.valueOf(pushInfoData.getProId())));
        }
    }

    /**
     * Stores the show state of the given entries; the stored state of other entries stays.
     */
    protected void savePromotionStatus(List<PushInfoData> list) {
        JSONObject status = readStatus();
        try {
            for (PushInfoData pushInfoData : list) {
                status.put(String.valueOf(pushInfoData.getProId()), pushInfoData.stateToJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharedPrefs.setString(KEY_STATUS + getSectionName(), status.toString());
    }

    /**
     * @param status 1 = shown (show, rotation and day counts), 2 = clicked
     */
    public void updateShowedStatus(long proId, int status) {
        loadPromotionStatus(dataList);
        for (PushInfoData pushInfoData : dataList) {
            if (pushInfoData.getProId() == proId) {
                if (status == 1) {
                    pushInfoData.addShow();
                    IpcSpHelper.getInstance().sp_setBooleanValue(getSectionName(), false);
                } else if (status == 2) {
                    pushInfoData.setClicked();
                }
                List<PushInfoData> one = new ArrayList<PushInfoData>();
                one.add(pushInfoData);
                savePromotionStatus(one);
            }
        }
    }
}

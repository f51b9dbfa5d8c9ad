/*
 * Selects which promotion card, if any, to show when leaving the game, using cloud-configured
 * promotions for the "section_quit_card" section. startAsynPreLoadImg fetches and parses the cloud
 * data into dataList and downloads each entry's icon and background images, recording failed
 * downloads. canShow then runs each entry through the PromotionChecker rules and puts the first
 * one that passes into showList. If none passes, it resets spent rotation counts, checks again and
 * records a reason code per entry. getInfoForShowNt must come after a successful canShow: it takes
 * the chosen entry, stores show time and status, and builds an ExitGameCardInfo.
 */
package com.ixvotec.exitpopup;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ixvotec.base.util.CloudFunctionUtil;
import com.ixvotec.base.util.DebugLog;
import com.ixvotec.base.util.bitmap.BitmapLoadListener;
import com.ixvotec.internalpush.ContextHolder;
import com.ixvotec.internalpush.InternalPushReporter;
import com.ixvotec.internalpush.core.PromotionChecker;
import com.ixvotec.internalpush.core.image.ImageLoadManager;
import com.ixvotec.internalpush.data.BaseParseCloudData;
import com.ixvotec.internalpush.data.PushInfoData;
import com.ixvotec.internalpush.ipc.IpcSpHelper;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.SharedPrefs;
import com.ijinshan.cloudconfig.store.CloudConfigStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExitGameParseCloudData extends BaseParseCloudData {

    /**
     * Created on the first getInstance call; later calls return the same object and ignore their
     * context argument.
     */
    private static ExitGameParseCloudData instance = null;
    /**
     * Maps a promotion id, as a string, to the reason code from the second pass of checks; it is
     * emptied at the start of canShow and again when the second pass succeeds.
     */
    private HashMap<String, Integer> notShowReasons = new HashMap<>();

    /**
     * Holds one NOT_DATA entry, the network state at fetch time, only when the last preload found
     * no cloud data.
     */
    public HashMap<String, Boolean> mNotDataNetStateMap = new HashMap<>();
    /**
     * Image URL to network availability at the moment its download failed; read by the second pass
     * to refine reason codes 11 and 8.
     */
    public HashMap<String, Boolean> mFailBmpNetStateMap = new HashMap<>();
    public static final String NOT_DATA = "not_data";

    /**
     * Keeps the application context rather than the caller's, and registers this object with the
     * image loader.
     */
    private ExitGameParseCloudData(Context context) {
        appContext = context.getApplicationContext();
        ContextHolder.mContext = context;
        ImageLoadManager.getInstance().addImgPathObject(this);
    }

    public static ExitGameParseCloudData getInstance(Context context) {
        if (instance == null) {
            instance = new ExitGameParseCloudData(context);
        }
        return instance;
    }

    @Override
    public String getSectionName() {
        return "section_quit_card";
    }

    @Override
    public void startAsynPreLoadImg() {
        // Empty cloud data is still parsed below; only then is the network state recorded, so an
        // empty result can be told apart as offline or truly empty.
        String cloudData = ImageLoadManager.getInstance().getCloudData(CloudFunctionUtil.getCloudFunctionType(), getSectionName());
        mNotDataNetStateMap.clear();
        if (TextUtils.isEmpty(cloudData)) {
            mNotDataNetStateMap.put(NOT_DATA, NativeUtil.isNetworkAvailable());
        }
        DebugLog.d("internal_push", "startAsynPreLoadImg ExitGame json:" + cloudData);
        // Fills dataList from the JSON; its size is logged right after to show how many promotions
        // were parsed.
        parseData(cloudData);
        DebugLog.d("internal_push", "startAsynPreLoadImg ExitGame mInfoList.size():" + dataList.size());

        // Two URLs per entry, background first then icon, so N promotions queue 2N downloads.
        ArrayList<String> imgUrlList = new ArrayList<String>();
        for (PushInfoData pushInfoData : dataList) {
            imgUrlList.add(pushInfoData.getBgImg());
            imgUrlList.add(pushInfoData.getIconImg());
        }
        // Cleared before the new load so the map reflects failures from this run only.
        mFailBmpNetStateMap.clear();
        // Only failures matter here; each failed link is stored with whether the network was up
        // when it failed.
        ImageLoadManager.getInstance().setExtendListener(new BitmapLoadListener() {
            @Override
            public void onSuccessed(Bitmap bmp, String extInfo, String finalPath) {
            }

            @Override
            public void onFailed(String link, String localPath) {
                mFailBmpNetStateMap.put(link, NativeUtil.isNetworkAvailable());
            }
        });
        ImageLoadManager.getInstance().runLoadImageList(getSectionName(), imgUrlList, null);
    }

    /**
     * Refreshes each entry's local icon and background paths from its remote URL before returning
     * the list, so image checks and the card built later see current files.
     */
    @Override
    public CopyOnWriteArrayList<PushInfoData> getDataList() {
        for (PushInfoData pushInfoData : dataList) {
            pushInfoData.setLocalPathIconImg(ImageLoadManager.getImgLocalPath(appContext, getSectionName(), pushInfoData.getIconImg()));
            pushInfoData.setLocalPathBgImg(ImageLoadManager.getImgLocalPath(appContext, getSectionName(), pushInfoData.getBgImg()));
        }
        // Reads a boolean saved under the section name (default false) and reports 1 when it is
        // true and 2 otherwise, together with the cloud config's local version.
        boolean isFirstShow = IpcSpHelper.getInstance().sp_getBooleanValue(getSectionName(), false);
        String cloudVersion = CloudConfigStore.getInstanse().getString("local_version", "none");
        DebugLog.d("cloudVersion =" + cloudVersion);
        if (isFirstShow) {
            InternalPushReporter.getInst().reportMagicInfoc(cloudVersion, 1, "exit_game", "");
        } else {
            InternalPushReporter.getInst().reportMagicInfoc(cloudVersion, 2, "exit_game", "");
        }

        return super.getDataList();
    }

    @Override
    public boolean canShow(boolean isNewPlayer, boolean getDataFirst) {
        DebugLog.d("internal_push", "ExitGameParseCloudData.canShow()");
        // showList is rebuilt on each call, so a stale choice from an earlier call never survives.
        showList.clear();
        // Called for its side effects: it refreshes local image paths and sends the version
        // report; its return value is not used.
        getDataList();
        notShowReasons.clear();
        if (!dataList.isEmpty()) {
            boolean canShow = false;
            // Last show times for each kind of promotion, written by getInfoForShowNt and passed
            // to the interval check.
            long lastShowOpenScreenTime = SharedPrefs.getLong("last_show_open_screen_time" + getSectionName(), 0);
            long lastShowHitTopTime = SharedPrefs.getLong("last_show_hit_top_time" + getSectionName(), 0);
            long lastShieldTime = 0;
            for (int i = 0, size = dataList.size(); i < size; i++) {
                PushInfoData pushInfoData = dataList.get(i);
                if (pushInfoData != null) {
                    //屏蔽时间
                    lastShieldTime = SharedPrefs.getLong("last_last_shield_time" + getSectionName() + pushInfoData.getPkgName(), 0);
                    // The shared error code is reset per entry so that the code logged below comes
                    // from this entry's checks.
                    PromotionChecker.s_error_code_check = 0;
                    // When an entry's shield period is over and a shield time was stored, the
                    // stored time is cleared so later calls no longer apply it.
                    boolean isOverShieldTime = PromotionChecker.checkShieldTime(pushInfoData, lastShieldTime);
                    if (isOverShieldTime) {
                        if (lastShieldTime > 0) {
                            SharedPrefs.setLong("last_last_shield_time" + getSectionName() + pushInfoData.getPkgName(), 0);
                        }
                    }

                    // The checks short-circuit in this order, so an entry stops at its first
                    // failing rule; the shield result is checked twice, once through the cached
                    // value and once more directly.
                    if (PromotionChecker.checkNewPlayerShow(pushInfoData, isNewPlayer)
                            && PromotionChecker.checkIsNotInstalled(appContext, pushInfoData)
                            && PromotionChecker.checkTimeValid(pushInfoData)
                            && PromotionChecker.checkInterval(pushInfoData, lastShowOpenScreenTime, lastShowHitTopTime)
                            && PromotionChecker.checkShowTimes(pushInfoData)
                            && PromotionChecker.checkIsNotClicked(pushInfoData)
                            && PromotionChecker.checkIconImgDownloaded(pushInfoData)
                            && isOverShieldTime
                            && PromotionChecker.checkBgImgDownloaded(pushInfoData)
                            && PromotionChecker.checkShieldTime(pushInfoData, lastShieldTime)
                            && PromotionChecker.checkDayLimit(pushInfoData)) {
                        showList.add(pushInfoData);
                        canShow = true;
                        DebugLog.d("internal_push", "name:" + pushInfoData.getProName() + "  pro_id:" + pushInfoData.getProId() + "  filter rusult:" + PromotionChecker.getErrorCodeStr(PromotionChecker.s_error_code_check));
                        // Only the first passing entry in list order is chosen, so showList holds
                        // at most one promotion.
                        break;
                    } else {
                        DebugLog.d("internal_push", "name:" + pushInfoData.getProName() + "  pro_id:" + pushInfoData.getProId() + "  filter rusult:" + PromotionChecker.getErrorCodeStr(PromotionChecker.s_error_code_check));
                    }


                }
            }
            DebugLog.d("internal_push", "ExitGameParseCloudData.canShow()  canShow:" + canShow + "  mInfoList.size()" + dataList.size());

            if (!canShow) {
                // A second chance after rotation counts are reset; its result replaces this pass's
                // result.
                canShow = resetRotationAndCheckAgain(isNewPlayer);
            }

            return canShow;
        } else {
            DebugLog.d("internal_push", "ExitGameParseCloudData.canShow()  没有数据");

            // No promotions at all: reports with a fixed detail value and returns false without
            // trying the rotation reset.
            InternalPushReporter.getInst().reportNeituiApp(5, 4, "", 0, String.valueOf(10), 0, 0, 0);
            return false;
        }

    }

    // 所有推广都不满足条件时，重置轮换计数后再检查一遍
    private boolean resetRotationAndCheckAgain(boolean isNewPlayer) {
        // Entries whose shown rotation count has reached their limit start over at 0; for example
        // a limit of 3 with 3 shown resets, while 2 of 3 is left as is.
        for (PushInfoData pushInfoData : dataList) {
            if (pushInfoData != null) {
                if (pushInfoData.getHaveRotationTimes() >= pushInfoData.getRotationTimes())
                    pushInfoData.setHaveRotationTimes(0);
            }
        }
        // Saves the reset counts before checking again, so they persist whether or not an entry
        // now passes.
        savePromotionStatus(dataList);

        boolean canShow = false;
        long lastShowOpenScreenTime = SharedPrefs.getLong("last_show_open_screen_time" + getSectionName(), 0);
        long lastShowHitTopTime = SharedPrefs.getLong("last_show_hit_top_time" + getSectionName(), 0);
        // Collects "id:code" for each failing entry, joined with "!"; for example ids 101 failing
        // with 3 and 102 failing with 11 give "101:3!102:11".
        StringBuilder neituiDetailPushContent = new StringBuilder();
        for (int i = 0, size = dataList.size(); i < size; i++) {
            PushInfoData pushInfoData = dataList.get(i);
            if (pushInfoData != null) {
                long lastShieldTime = SharedPrefs.getLong("last_last_shield_time" + getSectionName() + pushInfoData.getPkgName(), 0);
                PromotionChecker.s_error_code_check = 0;

                boolean isOverShieldTime = PromotionChecker.checkShieldTime(pushInfoData, lastShieldTime);
                if (isOverShieldTime) {
                    if (lastShieldTime > 0) {
                        SharedPrefs.setLong("last_last_shield_time" + getSectionName() + pushInfoData.getPkgName(), 0);
                    }
                }
                if (PromotionChecker.checkNewPlayerShow(pushInfoData, isNewPlayer)
                        && PromotionChecker.checkIsNotInstalled(appContext, pushInfoData)
                        && PromotionChecker.checkTimeValid(pushInfoData)
                        && PromotionChecker.checkInterval(pushInfoData, lastShowOpenScreenTime, lastShowHitTopTime)
                        && PromotionChecker.checkShowTimes(pushInfoData)
                        && PromotionChecker.checkIsNotClicked(pushInfoData)
                        && PromotionChecker.checkIconImgDownloaded(pushInfoData)
                        && isOverShieldTime
                        && PromotionChecker.checkBgImgDownloaded(pushInfoData)
                        && PromotionChecker.checkShieldTime(pushInfoData, lastShieldTime)
                        && PromotionChecker.checkDayLimit(pushInfoData)) {
                    showList.add(pushInfoData);
                    DebugLog.d("internal_push", "name:" + pushInfoData.getProName() + "  pro_id:" + pushInfoData.getProId() + "  filter rusult:" + PromotionChecker.getErrorCodeStr(PromotionChecker.s_error_code_check));
                    canShow = true;
                    break;
                } else {
                    if (i != 0)
                        neituiDetailPushContent.append("!");
                    // The detail string keeps the raw checker code, while the reason map below can
                    // hold a refined code.
                    neituiDetailPushContent.append(String.valueOf(pushInfoData.getProId()));
                    neituiDetailPushContent.append(":");
                    neituiDetailPushContent.append(String.valueOf(PromotionChecker.s_error_code_check));
                    int reasonIndex = PromotionChecker.s_error_code_check;
                    // For code 11 the icon URL's failure record decides: it stays 11 only if that
                    // download failed while the network was up; if it failed offline or never
                    // failed this run, it becomes 110.
                    if (reasonIndex == 11) {
                        if (mFailBmpNetStateMap.get(pushInfoData.getIconImg()) != null && mFailBmpNetStateMap.get(pushInfoData.getIconImg())) {
                            reasonIndex = 11;
                        } else {
                            reasonIndex = 110;
                        }
                    } else if (PromotionChecker.s_error_code_check == 8) {
                        if (mFailBmpNetStateMap.get(pushInfoData.getBgImg()) != null && mFailBmpNetStateMap.get(pushInfoData.getBgImg())) {
                            reasonIndex = 8;
                        } else {
                            reasonIndex = 80;
                        }
                    }
                    // A later entry with the same id overwrites the earlier reason.
                    notShowReasons.put("" + pushInfoData.getProId(), reasonIndex);

                    DebugLog.d("internal_push", "name:" + pushInfoData.getProName() + "  pro_id:" + pushInfoData.getProId() + "  filter rusult:" + PromotionChecker.getErrorCodeStr(PromotionChecker.s_error_code_check));
                }
            }
        }
        DebugLog.d("internal_push", "ExitGameParseCloudData.resetHaveRotationTimesAndCheckAgain()  canShow:" + canShow + "   mInfoList.size():" + dataList.size());
        // On failure every entry's outcome is reported at once; on success the reasons are
        // dropped, so the map is only non-empty when nothing could be shown.
        if (!canShow) {
            InternalPushReporter.getInst().reportNeituiApp(5, 4, "", 0, neituiDetailPushContent.toString(), 0, 0, 0);
        } else {
            notShowReasons.clear();
        }
        return canShow;
    }


    @Override
    public String getInfoForShow(boolean enterFromBackground) {
        // Returns the card as JSON text, or null when there is nothing to show.
        ExitGameCardInfo info = getInfoForShowNt(enterFromBackground);
        return info == null ? null : info.toJson();
    }
    /**
     * 获取将要展示卡片的信息。
     */
    public ExitGameCardInfo getInfoForShowNt(boolean enterFromBackground) {
        DebugLog.d("internal_push", "ExitGameParseCloudData.getInfoForShow()");
        ExitGameCardInfo info = null;
        // Empty unless the most recent canShow returned true, so calling this first gives null.
        if (!showList.isEmpty()) {
            PushInfoData pushInfoData = showList.get(0);
            // Marks the chosen promotion as shown before the card is built, whether or not the
            // caller goes on to display it.
            updateShowedStatus(pushInfoData.getProId(), 1);

            // Stamps the current time under the key matching the promotion kind; canShow passes
            // these times to the interval check.
            if (pushInfoData.isHitTopApp()) {
                SharedPrefs.setLong("last_show_hit_top_time" + getSectionName(), System.currentTimeMillis());
            } else {
                SharedPrefs.setLong("last_show_open_screen_time" + getSectionName(), System.currentTimeMillis());
            }
            // The show event is reported only when the call is made on entering from the
            // background.
            if (enterFromBackground) {
                InternalPushReporter.getInst().reportNeituiApp(5, 1, pushInfoData.getPkgName(), pushInfoData.getProId(), "", ExitPopupManager.getInst().getScene(), 0, pushInfoData.getPriority());
            }
            // Uses the local image paths filled in by getDataList, not the remote URLs.
            info = new ExitGameCardInfo(
                    pushInfoData.getProId(), pushInfoData.getPkgName(), pushInfoData.getProName(),
                    pushInfoData.getLocalPathIconImg(), pushInfoData.getLocalPathBgImg(),
                    pushInfoData.getTitle(), pushInfoData.getSubtitle(),
                    pushInfoData.getProType(), pushInfoData.getRewardCounts(),
                    pushInfoData.getJumpType(), pushInfoData.getJumpUrl(),
                    pushInfoData.getButtonTxt(), pushInfoData.getPriority());
        }
        return info;
    }

    /**
     * Returns the live map, not a copy, so its contents change on the next canShow.
     */
    public HashMap<String, Integer> getNotShowReasonMap() {
        return notShowReasons;
    }
}

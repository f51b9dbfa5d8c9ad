// Stand-in for the native game (the C++ library behind NativeUtil's native methods), as a
// Robolectric shadow. It is not a game: it records what the game is told (report rows,
// callbacks, granted items, ...) in static lists and maps a run or test can read, keeps the few
// counters it is told about, and answers the getters plainly from `answers` and `texts`.
package com.ixvotec.util;

import android.util.Log;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Robolectric runs these static methods in place of NativeUtil's native ones, which would
 * otherwise need the loaded native library. Each void call goes through record, which appends it
 * to calls and logs it. Grant calls also add their count to items, and modifyGold subtracts when
 * add is false. Getters read answers, texts, items or unlockedSongs, falling back to fixed
 * defaults. loginCallback, reqMeInfoCallback and pushUnlockMusicNotify write into that state, so
 * getters called later reflect them. All of this state is static and shared by every thread and
 * test until reset clears it.
 */
@Implements(NativeUtil.class)
public class ShadowNativeUtil {
    private static final String TAG = "Game";

    /** One call into the game: the method name and its arguments. */
    public static class Call {
        public final String name;
        public final List<Object> args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = Collections.unmodifiableList(Arrays.asList(args));
        }

        @Override
        public String toString() {
            return name + args;
        }
    }

    /** Every void call into the game, in order (report rows, callbacks, grants, notices). */
    public static final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    /**
     * Items granted to the player, summed: diamond, gold, energy, relive, ipMusic, removeAds,
     * comMusic.
     */
    public static final Map<String, Integer> items = Collections.synchronizedMap(new HashMap<String, Integer>());
    /** The game's language table; a key that is absent answers itself. */
    public static final Map<String, String> texts = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Answers of the getters by getter name, boxed as the getter returns (e.g. "getSongName" a
     * String, "getRankPercent" a Float); a run or test may set them.
     */
    public static final Map<String, Object> answers = Collections.synchronizedMap(new HashMap<String, Object>());
    /** Songs unlocked through pushUnlockMusicNotify. */
    public static final Set<Integer> unlockedSongs = Collections.synchronizedSet(new HashSet<Integer>());

    /** Forgets what the game was told and set. Robolectric keeps it between tests: tests call this. */
    public static void reset() {
        calls.clear();
        items.clear();
        texts.clear();
        unlockedSongs.clear();
        answers.clear();
    }

    /** The calls of one name, in order. */
    public static List<Call> calls(String name) {
        List<Call> result = new ArrayList<Call>();
        synchronized (calls) {
            for (Call call : calls) {
                if (call.name.equals(name)) {
                    result.add(call);
                }
            }
        }
        return result;
    }

    private static int item(String name) {
        Integer n = items.get(name);
        return n == null ? 0 : n;
    }

    private static void record(String name, Object... args) {
        Call call = new Call(name, args);
        calls.add(call);
        Log.i(TAG, call.toString());
    }

    private static void grant(String item, int n) {
        synchronized (items) {
            items.put(item, item(item) + n);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T answer(String getter, T def) {
        Object value = answers.get(getter);
        return value == null ? def : (T) value;
    }

    // ---- Values read from the game ----

    @Implementation
    public static String getLanguageTextByKey(String key) {
        String text = texts.get(key);
        return text == null ? key : text;
    }

    @Implementation
    public static String getSongName() {
        return answer("getSongName", "");
    }

    @Implementation
    public static String getScore() {
        return answer("getScore", "0");
    }

    @Implementation
    public static String getHallLevel() {
        return answer("getHallLevel", "1");
    }

    @Implementation
    public static int getScoreLevel() {
        return answer("getScoreLevel", 0);
    }

    @Implementation
    public static float getRankPercent() {
        return answer("getRankPercent", 0f);
    }

    @Implementation
    public static int getRanking() {
        return answer("getRanking", 0);
    }

    @Implementation
    public static float getHighestAchievement() {
        return answer("getHighestAchievement", 0f);
    }

    @Implementation
    public static int getChallengeStatus() {
        return answer("getChallengeStatus", 0);
    }

    @Implementation
    public static int getChallengeLevel() {
        return answer("getChallengeLevel", 0);
    }

    @Implementation
    public static int getChallengeCurrentScore() {
        return answer("getChallengeCurrentScore", 0);
    }

    @Implementation
    public static int getChallengePassScore() {
        return answer("getChallengePassScore", 0);
    }

    @Implementation
    public static boolean getChallengeCopyAllFinishStatus() {
        return answer("getChallengeCopyAllFinishStatus", false);
    }

    @Implementation
    public static int getSongOrder() {
        return answer("getSongOrder", 0);
    }

    @Implementation
    public static String getShareDescription() {
        return answer("getShareDescription", "");
    }

    /** The last profile the game was given (reqMeInfoCallback), or {"data":null}. */
    @Implementation
    public static String getPlayerInfo() {
        return answer("getPlayerInfo", "{\"data\":null}");
    }

    @Implementation
    public static String getNetUUid() {
        return answer("getNetUUid", "");
    }

    /** The id of the last Facebook profile the game was given. */
    @Implementation
    public static String getFaceBookId() {
        return answer("getFaceBookId", "");
    }

    @Implementation
    public static boolean isLoginGameCenter() {
        return answer("isLoginGameCenter", false);
    }

    /** True once a Facebook login succeeded (loginCallback(1, 0, ...)). */
    @Implementation
    public static boolean isFBEverLoginBefore() {
        return answer("isFBEverLoginBefore", false);
    }

    @Implementation
    public static boolean isRemovedAds() {
        return item("removeAds") > 0;
    }

    @Implementation
    public static boolean isUnlockMusicByMid(int mid) {
        return unlockedSongs.contains(mid);
    }

    @Implementation
    public static int getDiamond(boolean b) {
        return item("diamond");
    }

    @Implementation
    public static int getCurCoin(boolean b) {
        return item("gold");
    }

    @Implementation
    public static int getCurHP(boolean b) {
        return item("energy");
    }

    @Implementation
    public static int getStartTimes() {
        return answer("getStartTimes", 1);
    }

    /** Seconds since the epoch of the first time it is asked, kept from then on. */
    @Implementation
    public static int getInstallTime() {
        synchronized (answers) {
            if (!answers.containsKey("getInstallTime")) {
                answers.put("getInstallTime", (int) (System.currentTimeMillis() / 1000));
            }
            return (Integer) answers.get("getInstallTime");
        }
    }

    @Implementation
    public static String getCurTimeFormatGMT() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    // ---- What the game is told ----

    @Implementation
    public static void shareCallback(int shareState, int playGameScene) {
        record("shareCallback", shareState, playGameScene);
    }

    @Implementation
    public static void sendEmailCallback(int result) {
        record("sendEmailCallback", result);
    }

    @Implementation
    public static void loginCallback(int platform, int result, String data) {
        record("loginCallback", platform, result, data);
        if (platform == 1 && result == 0) {
            answers.put("isFBEverLoginBefore", true);
        }
    }

    @Implementation
    public static void reqMeInfoCallback(int platform, String data, boolean forceUpdate) {
        record("reqMeInfoCallback", platform, data, forceUpdate);
        if (data == null) {
            return;
        }
        answers.put("getPlayerInfo", data);
        if (platform == 1) {
            try {
                JSONObject player = new JSONObject(data).optJSONObject("data");
                if (player != null) {
                    answers.put("getFaceBookId", player.optString("id"));
                }
            } catch (Exception e) {
                // not JSON: the id stays as it was
            }
        }
    }

    @Implementation
    public static void reqMeFriendsCallback(int platform, String data) {
        record("reqMeFriendsCallback", platform, data);
    }

    @Implementation
    public static void reqInvitableFriendsCallback(int platform, String data) {
        record("reqInvitableFriendsCallback", platform, data);
    }

    @Implementation
    public static void reqPlayGamesUserInfoCallBack(String json) {
        record("reqPlayGamesUserInfoCallBack", json);
    }

    @Implementation
    public static void notifyTokenChanged(int platform, String token) {
        record("notifyTokenChanged", platform, token);
    }

    @Implementation
    public static void gameRequestCallback(int requestType, int result) {
        record("gameRequestCallback", requestType, result);
    }

    @Implementation
    public static void notifyWiredHeadState(boolean plugged) {
        record("notifyWiredHeadState", plugged);
    }

    @Implementation
    public static void notifyNetWorkChange(int netStatus) {
        record("notifyNetWorkChange", netStatus);
    }

    @Implementation
    public static void adStatusCallback(int status, int adId, int adType) {
        record("adStatusCallback", status, adId, adType);
    }

    @Implementation
    public static void addOfferWallReward(int reward) {
        record("addOfferWallReward", reward);
    }

    @Implementation
    public static void backKeyClicked() {
        record("backKeyClicked");
    }

    @Implementation
    public static void doPostFeedbackInfo(String info) {
        record("doPostFeedbackInfo", info);
    }

    @Implementation
    public static void onUploadDebugInfoRes(int res) {
        record("onUploadDebugInfoRes", res);
    }

    @Implementation
    public static void pushUnlockMusicNotify(int songId, int moneyNum, int moneyType, boolean b) {
        record("pushUnlockMusicNotify", songId, moneyNum, moneyType, b);
        unlockedSongs.add(songId);
    }

    @Implementation
    public static void startVerificTransaction() {
        record("startVerificTransaction");
    }

    @Implementation
    public static void payCallback(int resultCode) {
        record("payCallback", resultCode);
    }

    @Implementation
    public static void getPriceCallback(String price) {
        record("getPriceCallback", price);
    }

    @Implementation
    public static void getSubscribeInfoCallback(String info) {
        record("getSubscribeInfoCallback", info);
    }

    @Implementation
    public static void sendConsumeInfo(String productId, String developerPayload) {
        record("sendConsumeInfo", productId, developerPayload);
    }

    @Implementation
    public static void sendOrderInfo(String orderId, String orderData, int store) {
        record("sendOrderInfo", orderId, orderData, store);
    }

    @Implementation
    public static void sendSubscribeState(int type, String data) {
        record("sendSubscribeState", type, data);
    }

    @Implementation
    public static void subscribePayCallback(String type, String days, String payType) {
        record("subscribePayCallback", type, days, payType);
    }

    @Implementation
    public static void androidLoadedEnd() {
        record("androidLoadedEnd");
    }

    @Implementation
    public static void doNotificationAction(int action, String json) {
        record("doNotificationAction", action, json);
    }

    @Implementation
    public static void openGetWeekRaceDiamondPage(String raceId) {
        record("openGetWeekRaceDiamondPage", raceId);
    }

    @Implementation
    public static void pushVipStoreNotify() {
        record("pushVipStoreNotify");
    }

    @Implementation
    public static void refreshSDKMessage() {
        record("refreshSDKMessage");
    }

    @Implementation
    public static void reportTask() {
        record("reportTask");
    }

    @Implementation
    public static void onOpenScreenClose() {
        record("onOpenScreenClose");
    }

    @Implementation
    public static void onShareH5ViewClosed() {
        record("onShareH5ViewClosed");
    }

    @Implementation
    public static void cloudUpdateNotify() {
        record("cloudUpdateNotify");
    }

    @Implementation
    public static void notifyCheckRecommendInstalled() {
        record("notifyCheckRecommendInstalled");
    }

    @Implementation
    public static void onCloudDataChanged() {
        record("onCloudDataChanged");
    }

    @Implementation
    public static void onCdFragmentDataChanged() {
        record("onCdFragmentDataChanged");
    }

    @Implementation
    public static void onLevelingDataChanged() {
        record("onLevelingDataChanged");
    }

    @Implementation
    public static void resetPublicData() {
        record("resetPublicData");
    }

    @Implementation
    public static void playSoundEffect(String inst, String key) {
        record("playSoundEffect", inst, key);
    }

    @Implementation
    public static void DiamondToLogFile(String line) {
        record("DiamondToLogFile", line);
    }

    // ---- Items granted to the player ----

    @Implementation
    public static void addDiamonds(int source, int count) {
        record("addDiamonds", source, count);
        grant("diamond", count);
    }

    @Implementation
    public static void modifyGold(boolean add, int amount, String reason) {
        record("modifyGold", add, amount, reason);
        grant("gold", add ? amount : -amount);
    }

    @Implementation
    public static void addEnergys(int n) {
        record("addEnergys", n);
        grant("energy", n);
    }

    @Implementation
    public static void addGolds(int n) {
        record("addGolds", n);
        grant("gold", n);
    }

    @Implementation
    public static void addRelives(int n) {
        record("addRelives", n);
        grant("relive", n);
    }

    @Implementation
    public static void addIPMusic(int n) {
        record("addIPMusic", n);
        grant("ipMusic", n);
    }

    @Implementation
    public static void addRemoveAds(int n) {
        record("addRemoveAds", n);
        grant("removeAds", n);
    }

    @Implementation
    public static void addComMusic(int n) {
        record("addComMusic", n);
        grant("comMusic", n);
    }

    // ---- Report rows handed to the game's reporter ----

    @Implementation
    public static void reportData(String table, String kv, boolean flag) {
        record("reportData", table, kv, flag);
    }

    @Implementation
    public static void reportShareData(int page, int action, int extra, int shareType, int commonExtra) {
        record("reportShareData", page, action, extra, shareType, commonExtra);
    }

    @Implementation
    public static void reportHttpException(int type, String msg, String url, int ms, String netState, String ip) {
        record("reportHttpException", type, msg, url, ms, netState, ip);
    }

    @Implementation
    public static void reportMessagePush(String msgId, String taskId, int type) {
        record("reportMessagePush", msgId, taskId, type);
    }

    @Implementation
    public static void reportWhitetile2Class(int act, int id, int cont, int rst) {
        record("reportWhitetile2Class", act, id, cont, rst);
    }

    @Implementation
    public static void reportTabshowOfShare(int tab, int action, int status) {
        record("reportTabshowOfShare", tab, action, status);
    }
}

/*
 * Connects Java code with the native game in two directions. Java callers use the static
 * forwarders, each of which fetches the lazily built NativeInterface, passes its arguments through
 * unchanged and returns its result where there is one. The native declarations are the game's
 * entry points: getters for values such as scores, challenge state and balances, and void methods
 * that hand it callbacks, resource changes and report rows. The forwarders and natives share no
 * Java state; the only field is the interface reference.
 */
package com.ixvotec.util;

/**
 * Bridge between the Java side and the native game. The game reaches Java through the one
 * NativeInterface that getNativeInterface() hands out; Java code reaches the same methods through
 * the static forwarders below, and calls into the game through the native methods.
 */
public class NativeUtil {
    /**
     * Written and read only inside getNativeInterface under the class lock, so every caller sees
     * the same instance once it exists.
     */
    private static NativeInterface sNativeInterface;

    /**
     * Creates the one NativeInterfaceImpl on first use and keeps it for the life of the process:
     * it holds the pending unlock batch and the version caches.
     */
    public static synchronized NativeInterface getNativeInterface() {
        // The first call to any forwarder below builds the instance; synchronizing on the class
        // keeps two threads from each building their own.
        if (sNativeInterface == null) {
            sNativeInterface = new NativeInterfaceImpl();
        }
        return sNativeInterface;
    }

    // ---- NativeInterface methods that Java code calls here ----

    public static void adPrepare(int adType) {
        // Each forwarder looks up the shared interface on every call instead of caching it, so
        // even the first call made in the process reaches the single instance.
        getNativeInterface().adPrepare(adType);
    }

    public static boolean canAdShow(int adType, int reportfrom, int startId, boolean isclicked) {
        // The four arguments go to the interface unchanged and its answer is returned as is; this
        // class adds no ad rules of its own.
        return getNativeInterface().canAdShow(adType, reportfrom, startId, isclicked);
    }

    public static String getAndroidId() {
        return getNativeInterface().getAndroidId();
    }

    public static int getAndroidIdLast() {
        return getNativeInterface().getAndroidIdLast();
    }

    public static String getDevice() {
        return getNativeInterface().getDevice();
    }

    public static String getModel() {
        return getNativeInterface().getModel();
    }

    public static String getOSVersion() {
        return getNativeInterface().getOSVersion();
    }

    public static int getPlatformType() {
        return getNativeInterface().getPlatformType();
    }

    public static String getUUID() {
        return getNativeInterface().getUUID();
    }

    public static String getVersionCode() {
        return getNativeInterface().getVersionCode();
    }

    public static boolean isFacebookInstalled() {
        return getNativeInterface().isFacebookInstalled();
    }

    public static boolean isNetworkAvailable() {
        // Answered by the interface, not by checking connectivity here.
        return getNativeInterface().isNetworkAvailable();
    }

    public static boolean isWeChatInstalled() {
        return getNativeInterface().isWeChatInstalled();
    }

    public static void loginCallbackOnGLThread(int platformType, int result, String data) {
        // The OnGLThread forwarders go through the interface, not straight to the similarly named
        // native loginCallback, shareCallback and related methods further down; the interface's
        // implementation decides how and when the game is reached.
        getNativeInterface().loginCallbackOnGLThread(platformType, result, data);
    }

    public static void notifyCloudDataChanged() {
        getNativeInterface().notifyCloudDataChanged();
    }

    public static void notifyTokenChangedOnGLThread(int platformType, String token) {
        getNativeInterface().notifyTokenChangedOnGLThread(platformType, token);
    }

    public static void onBackKeyClicked() {
        getNativeInterface().onBackKeyClicked();
    }

    public static void onGetPriceCallback(String price) {
        getNativeInterface().onGetPriceCallback(price);
    }

    public static void onGetSubscribeInfoCallback(String info) {
        getNativeInterface().onGetSubscribeInfoCallback(info);
    }

    public static void onPayCallback(int resultCode) {
        getNativeInterface().onPayCallback(resultCode);
    }

    public static void onSendConsumeInfo(String productId, String developerPayload) {
        getNativeInterface().onSendConsumeInfo(productId, developerPayload);
    }

    public static void onSendOrderInfo(String orderId, String orderData) {
        // Takes no store number, unlike the native sendOrderInfo, which needs one as its third
        // argument.
        getNativeInterface().onSendOrderInfo(orderId, orderData);
    }

    public static void onSendSubscribeState(int type, String data) {
        getNativeInterface().onSendSubscribeState(type, data);
    }

    public static void onSubscribePayCallback(String type, String days, String payType) {
        getNativeInterface().onSubscribePayCallback(type, days, payType);
    }

    public static void reqPlayGamesUserInfoCallBackOnGLThread(String returnData) {
        getNativeInterface().reqPlayGamesUserInfoCallBackOnGLThread(returnData);
    }

    public static void sendEmailCallbackOnGLThread(int result) {
        getNativeInterface().sendEmailCallbackOnGLThread(result);
    }

    public static void setCardClick(String cardData) {
        getNativeInterface().setCardClick(cardData);
    }

    public static void setCardShow(int cardType) {
        getNativeInterface().setCardShow(cardType);
    }

    public static void shareCallbackOnGLThread(int shareState, int playGameScene) {
        getNativeInterface().shareCallbackOnGLThread(shareState, playGameScene);
    }

    public static void toastTip(String text) {
        getNativeInterface().toastTip(text);
    }

    // ---- Calls into the game: values read from it ----

    public static native String getLanguageTextByKey(String key);

    /**
     * The native methods from here on are bound to the game's library at run time; calling one
     * before that library is loaded throws UnsatisfiedLinkError.
     */
    public static native String getSongName();

    public static native String getScore();

    /** The hall level as text; callers parse it. */
    public static native String getHallLevel();

    public static native int getScoreLevel();

    public static native float getRankPercent();

    public static native int getRanking();

    public static native float getHighestAchievement();

    /** 1 when the challenge was cleared. */
    public static native int getChallengeStatus();

    public static native int getChallengeLevel();

    public static native int getChallengeCurrentScore();

    public static native int getChallengePassScore();

    public static native boolean getChallengeCopyAllFinishStatus();

    public static native int getSongOrder();

    public static native String getShareDescription();

    /** The signed-in player as JSON: {"data":{"id","name",...}}. */
    public static native String getPlayerInfo();

    public static native String getNetUUid();

    public static native String getFaceBookId();

    public static native boolean isLoginGameCenter();

    public static native boolean isFBEverLoginBefore();

    public static native boolean isRemovedAds();

    public static native boolean isUnlockMusicByMid(int mid);

    public static native int getDiamond(boolean b);

    public static native int getCurCoin(boolean b);

    public static native int getCurHP(boolean b);

    /** The launch count; 1 or less is the first start. */
    public static native int getStartTimes();

    public static native int getInstallTime();

    /**
     * Returned as formatted text, so Java callers get no numeric timestamp from this call.
     */
    public static native String getCurTimeFormatGMT();

    // ---- Calls into the game: what it is told ----

    public static native void shareCallback(int shareState, int playGameScene);

    public static native void sendEmailCallback(int result);

    /** result: 0 ok, 1 cancel, 2 error. */
    public static native void loginCallback(int platform, int result, String data);

    public static native void reqMeInfoCallback(int platform, String data, boolean forceUpdate);

    public static native void reqMeFriendsCallback(int platform, String data);

    public static native void reqInvitableFriendsCallback(int platform, String data);

    public static native void reqPlayGamesUserInfoCallBack(String json);

    /** A null token means logged out. */
    public static native void notifyTokenChanged(int platform, String token);

    public static native void gameRequestCallback(int requestType, int result);

    public static native void notifyWiredHeadState(boolean plugged);

    public static native void notifyNetWorkChange(int netStatus);

    /** status: 1 show, 2 completed, 3 cancel, 4 close, 5 cannot show. */
    public static native void adStatusCallback(int status, int adId, int adType);

    public static native void addOfferWallReward(int reward);

    public static native void backKeyClicked();

    public static native void doPostFeedbackInfo(String info);

    public static native void onUploadDebugInfoRes(int res);

    public static native void pushUnlockMusicNotify(int songId, int moneyNum, int moneyType, boolean b);

    public static native void startVerificTransaction();

    public static native void payCallback(int resultCode);

    public static native void getPriceCallback(String price);

    public static native void getSubscribeInfoCallback(String info);

    public static native void sendConsumeInfo(String productId, String developerPayload);

    /**
     * Besides the order id and data, the game needs the store as an int; the Java forwarder above
     * does not supply it.
     */
    public static native void sendOrderInfo(String orderId, String orderData, int store);

    public static native void sendSubscribeState(int type, String data);

    public static native void subscribePayCallback(String type, String days, String payType);

    public static native void androidLoadedEnd();

    public static native void doNotificationAction(int action, String json);

    public static native void openGetWeekRaceDiamondPage(String raceId);

    public static native void pushVipStoreNotify();

    public static native void refreshSDKMessage();

    public static native void reportTask();

    public static native void onOpenScreenClose();

    public static native void onShareH5ViewClosed();

    public static native void cloudUpdateNotify();

    public static native void notifyCheckRecommendInstalled();

    public static native void onCloudDataChanged();

    public static native void onCdFragmentDataChanged();

    public static native void onLevelingDataChanged();

    public static native void resetPublicData();

    public static native void playSoundEffect(String inst, String key);

    public static native void DiamondToLogFile(String line);

    /**
     * Nothing on the Java side checks the counts passed to these add methods, so a zero or
     * negative value reaches the game unchanged.
     */
    public static native void addDiamonds(int source, int count);

    public static native void modifyGold(boolean add, int amount, String reason);

    public static native void addEnergys(int n);

    public static native void addGolds(int n);

    public static native void addRelives(int n);

    public static native void addIPMusic(int n);

    public static native void addRemoveAds(int n);

    public static native void addComMusic(int n);

    // ---- Report rows handed to the game's reporter ----

    /** One row of table, as k=v&... . */
    public static native void reportData(String table, String kv, boolean flag);

    /**
     * All five values are plain ints handed straight to the game's reporter; no Java code here
     * checks their ranges.
     */
    public static native void reportShareData(int page, int action, int extra, int shareType, int commonExtra);

    /**
     * The request time arrives in ms as an int and the network state as text, alongside the type,
     * message, url and ip.
     */
    public static native void reportHttpException(int type, String msg, String url, int ms, String netState, String ip);

    public static native void reportMessagePush(String msgId, String taskId, int type);

    public static native void reportWhitetile2Class(int act, int id, int cont, int rst);

    public static native void reportTabshowOfShare(int tab, int action, int status);
}

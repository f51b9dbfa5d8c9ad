/*
 * Builds share payloads for the game and exchanges them with the share server over HTTP, then
 * stores the returned image, audio, banner and page URLs in SharedPrefs for other screens to read.
 * Most public entry points capture the current share UUID, clear their result key, assemble a JSON
 * body from ShareConfig, SharedPrefs and NativeUtil, and then run the request on a new thread.
 * Each request URL goes through appendCommonParams, which starts the query string, and then gets a
 * sig parameter from SignatureUtil. PUT bodies go through httpPut or UploadFile, which retry up to
 * three times and may switch to a backup host, while GETs use httpGet. Results pass between
 * methods only through SharedPrefs keys and ShareConfig flags, so a payload picks up earlier
 * uploads only if those threads have already written their keys.
 */
package com.ixvotec.util;

import android.text.TextUtils;

import com.ixvotec.kinfoc.report.DeviceInfo;
import com.ixvotec.kinfoc.report.DeviceInfoProvider;
import com.ixvotec.share.ShareConfig;
import com.ixvotec.share.ShareHelper;
import com.ixvotec.social.AccountManager;
import com.ixvotec.social.PlayerInfo;
import com.ixvotec.social.RankUser;
import com.ixvotec.social.SocialManager;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.LoveShareActivity;
import com.ixvotec.util.SignatureUtil.HttpMethod;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareUploadHelper {
    // 分享服务器域名
    private static final String SERVER_DOMAIN = "api.share.example";

    /**
     * Fixed once when the class is loaded: true when NativeUtil.getAndroidIdLast() is even, so a
     * device stays in one group for the whole process. When true, ranking requests go to the
     * rank_banner_v2 path and buildRankingJson adds an order field to the body.
     */
    public static boolean isRankingABTest = NativeUtil.getAndroidIdLast() % 2 == 0;

    /**
     * PUTs the raw bytes of the file at strPath as the request body to strSvrUrl and returns the
     * response body as text. Returns null only for an empty URL, and an empty string after three
     * failed attempts. A missing or empty path still sends a request, with an empty body. The
     * caller signs the URL first, as startUploadImage does with buildSignedUrl.
     */
    public static String UploadFile(String strSvrUrl, String strPath){
        if(TextUtils.isEmpty(strSvrUrl)){
            return null;
        }
        // lHttpStart is reset at the start of each attempt, so the duration reported at the end
        // covers only the last attempt, not earlier retries or the sleeps between them.
        long lHttpStart = 0l;
        // nCode stays 0 unless an attempt reads the whole response, so a report after three
        // failures carries code 0 together with the last exception message.
        int nCode = 0;
        String strResponse = "";
        String strExcepMsg = "";
        HttpURLConnection httpCon = null;
        int nRetryCount = 0;
        // The loop exits only through the break on success or the break after the third failure;
        // continue only starts another attempt. Example: a resolve failure, a one-second sleep, a
        // retry on the backup host, a success, then break.
        do {
            try {
                lHttpStart = System.currentTimeMillis();
                int nRead = 0;
                byte[] bytes = new byte[1024];
                URL url = new URL(strSvrUrl);
                httpCon = (HttpURLConnection) url.openConnection();
                // Timeouts, method and headers are set before getOutputStream, because opening the
                // output stream starts the request and headers can no longer be changed after
                // that.
                applyRequestHeaders(httpCon, HttpMethod.PUT, "7d51e5840296");
                DataOutputStream out = new DataOutputStream(httpCon.getOutputStream());
                // The file is copied into the request in 1024-byte chunks. A path that does not
                // exist is skipped without an error, so the server then receives an empty body.
                if (!TextUtils.isEmpty(strPath)) {
                    File file = new File(strPath);
                    if(file.exists()){
                        FileInputStream fis = new FileInputStream(file);
                        try {
                            while ((nRead = fis.read(bytes, 0, 1024)) > 0) {
                                out.write(bytes, 0, nRead);
                            }
                        } finally {
                            fis.close();
                        }
                    }
                }
                out.flush();
                // read response
                InputStream is = httpCon.getInputStream();
                // The getInputStream call above throws for HTTP error statuses of 400 and above,
                // so such replies land in the catch block and count as a failed attempt, the same
                // as a network error.
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                byte[] data = new byte[1024];
                int length = 0;
                while ((length = is.read(data, 0, data.length)) != -1) {
                    byteOut.write(data, 0, length);
                }
                out.close();
                is.close();
                // toString decodes with the platform default charset, which is UTF-8 on Android.
                strResponse = byteOut.toString();
                // The status code is read only after the body, so only an attempt that succeeded
                // sets nCode.
                nCode = httpCon.getResponseCode();
                break;
            } catch (Exception exc) {
                exc.printStackTrace();
                strExcepMsg = exc.getMessage();
                nRetryCount++;
                // The third failure ends the loop without sleeping, so there are at most three
                // attempts with one-second waits between them.
                if (nRetryCount>=3) {
                    break;
                }
                // An interrupt during the wait is swallowed, and the next attempt starts at once.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                // Only a DNS failure that names the share domain switches hosts. The rewritten URL
                // is used for all later attempts and for the final report.
                if (isUseBackupIp(strExcepMsg)) {
                    strSvrUrl = useBackupHost(strSvrUrl);
                }
                continue;
            } finally {
                //!!!避免流泄漏
                if(httpCon!=null) {
                    httpCon.disconnect();
                    httpCon = null;
                }
            }
        } while (true);
        // Reported for success and failure alike. The URL passed here is the one used last, which
        // may be the backup-host form.
        ShareHelper.getInstance().reportHttpException(nCode, strExcepMsg, strSvrUrl, System.currentTimeMillis()-lHttpStart);
        return strResponse;
    }

    /**
     * Builds text of the form mt=<model>;os=<sdk>;cv=<version code> from DeviceInfoProvider. For
     * example, model M1, SDK 30 and version code 120 give mt=M1;os=30;cv=120.
     */
    private static String buildUserAgent() {
        DeviceInfo deviceInfo = DeviceInfoProvider.getDeviceInfo(GameApp.mContext);
        int nIntVer = deviceInfo.sdk;
        return String.format("mt=%s;os=%s;cv=%s", deviceInfo.strModel, String.valueOf(nIntVer), deviceInfo.strVersionCode);
    }

    /**
     * Prepares a connection for a request that carries a body: a 10 s connect timeout and a 20 s
     * read timeout, input and output enabled, caching off, the given method, and device and locale
     * headers. It must run before the output stream is opened. UploadFile and httpPut share it,
     * and both pass PUT.
     */
    private static void applyRequestHeaders(HttpURLConnection conn, HttpMethod httpMethod, String strBoundary) throws ProtocolException {
        int timeoutConnection = 10000;
        int timeoutSocket = 20000;
        conn.setConnectTimeout(timeoutConnection);
        conn.setReadTimeout(timeoutSocket);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        // setRequestMethod throws ProtocolException for a method name HttpURLConnection does not
        // accept, and the callers catch that as a failed attempt.
        conn.setRequestMethod(httpMethod.getMethodName());
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + strBoundary);
        String userAgent = buildUserAgent();
        conn.setRequestProperty("User-Agent", userAgent);
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        String lang = locale.getLanguage();
        // With language en and country US this gives en-US,en;q=0.8.
        String accLanguage = String.format("%s-%s,%s;q=0.8", lang, country, lang);
        conn.setRequestProperty("Accept-Language", accLanguage);
        conn.setRequestProperty("Content-Type", "application/json");
    }

    /**
     * Signs the full URL, query included, with SignatureUtil and appends the result as the last
     * parameter: ?sig= when the URL has no query, otherwise &sig=. Example: a path ending
     * /image?_plat=android&… already has a query, so it gets &sig=<value>. A parameter appended
     * after this call is not covered by the signature, so callers add event names and ids before
     * signing.
     */
    private static String buildSignedUrl(HttpMethod httpMethod, String strUrl) {
        String sig = SignatureUtil.sign(httpMethod, strUrl);
        try {
            URL url = new URL(strUrl);
            String query = url.getQuery();
            if (query == null) {
                return strUrl + "?" + "sig=" + sig;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return strUrl + "&" + "sig=" + sig;
    }

    /**
     * Starts the query string with ?, so the input must be a bare URL without its own query; every
     * caller passes one built from SERVER_DOMAIN and the share UUID. Example: …/shares/U/url
     * becomes
     * …/shares/U/url?_plat=android&_cv=<version>&_network=<state>&_lang=en-US&music_id=<sMid>.
     * music_id is read from ShareConfig at call time.
     */
    private static String appendCommonParams(String originalUrl) {
        String connectChar = "?";
        String strPlatform = "_plat=" + "android";
        String strVersionCode = "_cv=" + AppServiceUtil.getVersionCode(GameApp.mContext, GameApp.mContext.getPackageName());
        String strNetType = "_network=" + NetworkUtil.getNetworkState(GameApp.mContext);
        String strLang = "_lang=" + getAppLanStr();
        String strMusicId = "music_id=" + ShareConfig.sMid;
        return originalUrl + connectChar + strPlatform + "&" + strVersionCode + "&" + strNetType + "&" + strLang + "&" + strMusicId;
    }

    /**
     * Turns a leaderboard into the JSON body for a ranking picture: the player's 1-based rank, a
     * title, type 1 for a song board or 0 for the overall board, the access token, and the list of
     * users SocialManager chooses for the picture. Returns null when the chosen list is empty,
     * when the player or the first chosen user is not found in userList, or on a JSON error.
     * Callers treat null or empty as nothing to send.
     */
    private static String buildRankingJson(boolean isSingles, PlayerInfo meInfo, List<RankUser> userList){
        // 获取要分享的部分排行榜用户列表
        SocialManager manager = SocialManager.getInstance();
        // SocialManager picks which users appear on the picture; a null or empty pick means there
        // is nothing to draw.
        List<RankUser> usersForShare = manager.getRankUserForSharePic(meInfo.getId(), userList);
        if (usersForShare == null || usersForShare.size() == 0) {
            return null;
        }
        JSONObject jsObj = new JSONObject();
        try {
            // A negative position means the id is absent from userList. Otherwise adding one turns
            // the position into a rank, so position 0 becomes rank 1.
            int nMeRank = manager.getPositionAtRank(meInfo.id, userList);
            if (nMeRank < 0) {
                return null;
            }
            nMeRank += 1;
            jsObj.put("user_ranking", nMeRank);
            String rankName = "";
            // The song board takes its title from the current song name; the overall board uses
            // the localized leaderboard text.
            if (isSingles) {
                rankName = NativeUtil.getSongName();
            }else{
                rankName = NativeUtil.getLanguageTextByKey("leaderboard");
            }
            jsObj.put("rank_name", rankName);
            int nFlag = isSingles ? 1 : 0;
            jsObj.put("type", nFlag);
            String strToken = AccountManager.getInstance().getToken();
            jsObj.put("access_token", strToken);

            // The order field is sent only to the A/B group that uses the _v2 path, and the
            // overall board always sends 0.
            if (isRankingABTest) {
                if (isSingles) {
                    int order = NativeUtil.getSongOrder();
                    jsObj.put("order", order);
                }else{
                    jsObj.put("order", 0);
                }
            }

            JSONArray jsArray = new JSONArray();
            // nIdx starts negative, so the first pass of the loop looks up its rank, and later
            // users are numbered by counting up from it. Example: a first chosen user at position
            // 4 gets ranking 5, then 6, 7 and so on. This matches userList only when the chosen
            // users form a consecutive run of it.
            int nIdx = -1;
            for (RankUser user : usersForShare) {
                JSONObject jsUserObj = new JSONObject();
                if (nIdx < 0) {
                    nIdx = manager.getPositionAtRank(user.fbid, userList);
                    if (nIdx < 0) {
                        return null;
                    }
                    nIdx += 1;
                }else{
                    nIdx += 1;
                }
                jsUserObj.put("ranking", nIdx);
                jsUserObj.put("user_id", user.fbid);
                jsUserObj.put("user_name", user.nickname);
                int starCount = user.star;
                int crownCount = user.crown;
                // 单曲排行榜：星数超过3的部分记为皇冠，星数置0；否则皇冠为0
                if (isSingles) {
                    // Example: 5 stars become 0 stars and 2 crowns, while 3 stars stay 3 stars
                    // with 0 crowns. On the song board the crown count stored in RankUser is not
                    // used.
                    if (starCount > 3) {
                        crownCount = starCount - 3;
                        starCount = 0;
                    }else{
                        crownCount = 0;
                    }
                }
                jsUserObj.put("stars", starCount);
                jsUserObj.put("crowns", crownCount);
                jsUserObj.put("score", user.score);
                jsUserObj.put("user_level", user.level);
                jsArray.put(jsUserObj);
            }
            jsObj.put("list", jsArray);
            return jsObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces every occurrence of the share host name in the URL with ShareConfig.BASE_BACKUP_IP,
     * and returns null for an empty URL. The host name is written out here and in isUseBackupIp
     * rather than taken from SERVER_DOMAIN, so changing the domain means changing all three
     * places.
     */
    private static String useBackupHost(String srcUrl){
        String strHost = "api.share.example";
        String backupIp = ShareConfig.BASE_BACKUP_IP;
        String backupUrl = null;
        if (!TextUtils.isEmpty(srcUrl)) {
            backupUrl = srcUrl.replace(strHost,backupIp);
        }
        return backupUrl;
    }

    /**
     * Combines the saved language and country codes. Language pt with country BR gives pt-BR, no
     * saved country gives just the language, and nothing saved gives en. The result is used for
     * the _lang query parameter and in the Halloween payload.
     */
    public static String getAppLanStr() {
        String strLanguage = SharedPrefs.getString("key_language_selected", "en");
        String strCountry = SharedPrefs.getString("key_country_selected", "");
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(strLanguage);
        if (!TextUtils.isEmpty(strCountry)) {
            strBuilder.append("-");
            strBuilder.append(strCountry);
        }
        return strBuilder.toString();
    }

    /**
     * Called once from the worker thread after getH5ShareUrl finishes, whether or not it
     * succeeded, so any UI work inside it has to be posted to the main thread.
     */
    public interface RequestCallback {
        void onReqFinish();
    }

    /**
     * Fetches the share page, image, audio and banner URLs for the current share with a signed GET
     * and stores each one present in the reply. The four keys are cleared on the calling thread
     * before the worker starts, so readers see empty strings until the reply arrives, and any key
     * the reply lacks stays empty. The share UUID is read at call time, so a later change of share
     * does not redirect this request.
     */
    public static void getH5ShareUrl(final String eventName,final RequestCallback reqCb) {
        final String shareUuid = ShareConfig.getCurrentShareUUID();
        SharedPrefs.setString("key_uploading_cd_image_url", "");
        SharedPrefs.setString("key_share_h5_url", "");
        SharedPrefs.setString("key_uploading_audio_url", "");
        SharedPrefs.setString("key_share_bannner_url", "");
        new Thread() {
            public void run() {
                String domainUrl="http://" + SERVER_DOMAIN + "/shares/" + shareUuid + "/url";
                StringBuilder strBuilder = new StringBuilder();
                strBuilder.append(appendCommonParams(domainUrl));
                // event_name is added before signing, so the signature covers it.
                if (!TextUtils.isEmpty(eventName)) {
                    strBuilder.append("&").append("event_name=").append(eventName);
                }
                String fullUrl = strBuilder.toString();
                String strUrl = buildSignedUrl(HttpMethod.GET, fullUrl);
                // httpGet returns an empty string on failure, which makes the JSONObject
                // constructor throw; the catch below then leaves all four keys empty.
                String resp = httpGet(strUrl);
                try {
                    JSONObject jsObj = new JSONObject(resp);
                    if (jsObj != null) {
                        // getJSONObject throws when data is missing or is not an object, which
                        // also skips every key.
                        JSONObject jsData = jsObj.getJSONObject("data");
                        if (jsData != null) {
                            // isNull is true both for a missing key and for a JSON null, so only
                            // real values are stored.
                            if(!jsData.isNull("image_url")) {
                                String strImageUrl = jsData.getString("image_url");
                                SharedPrefs.setString("key_uploading_cd_image_url", strImageUrl);
                            }
                            if(!jsData.isNull("share_url")) {
                                String strShareUrl = jsData.getString("share_url");
                                SharedPrefs.setString("key_share_h5_url", strShareUrl);
                            }
                            if(!jsData.isNull("audio_url")) {
                                String audioUrl = jsData.getString("audio_url");
                                SharedPrefs.setString("key_uploading_audio_url", audioUrl);
                            }
                            if (!jsData.isNull("banner_url")) {
                                String banner_url =  jsData.getString("banner_url");
                                SharedPrefs.setString("key_share_bannner_url",banner_url);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached on every path out of the try, including parse failures.
                if (reqCb != null){
                    reqCb.onReqFinish();
                }
            }
        }.start();
    }

    /**
     * Assembles the JSON body that startUploadTrack PUTs to the share record. It draws on
     * ShareConfig fields, stored upload results and, for love shares, the texts held by
     * LoveShareActivity. It runs on whatever thread calls it and reads SharedPrefs at that moment,
     * so URLs from uploads still in progress are not included. A JSON error keeps the fields added
     * so far, and the object text is still returned.
     */
    public static String getShareInfo(){
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("music_id", ShareConfig.sMid);
            jsObj.put("music_name", ShareConfig.sSongName);
            jsObj.put("score", ShareConfig.sScore);
            jsObj.put("star", SocialHelper.getScoreLevel());
            String strDesc = "";
            // Song-mix shares take their description from native code; all other scenes use
            // ShareConfig.sDesc.
            if (ShareConfig.SCENE_SONG_MIX == ShareConfig.sSceneType) {
                strDesc = NativeUtil.getShareDescription();
            }else{
                strDesc = ShareConfig.sDesc;
            }
            jsObj.put("desc", strDesc);

            // When no new image upload has started, only an already stored CD image URL is sent,
            // and the field may be absent. Once startUploadImage has set sHaveUpdateImg, the field
            // is always present: the stored URL, else the image URL from getH5ShareUrl, else an
            // empty string.
            if (!ShareConfig.sHaveUpdateImg) {
                String cdFileUrl = SharedPrefs.getString("key_share_cd_file_url", "");
                if (!TextUtils.isEmpty(cdFileUrl)) {
                    jsObj.put("image_url", cdFileUrl);
                }
            }else{
                String cdFileUrl = SharedPrefs.getString("key_share_cd_file_url", "");
                if (!TextUtils.isEmpty(cdFileUrl)) {
                    jsObj.put("image_url", cdFileUrl);
                }else{
                    String uploadingCd = SharedPrefs.getString("key_uploading_cd_image_url", "");
                    jsObj.put("image_url", uploadingCd);
                }
            }
            // Audio follows the same rule, using sHaveUpdateAudio, key_share_audio_url and the
            // audio URL from getH5ShareUrl.
            if (!ShareConfig.sHaveUpdateAudio) {
                String strAudioUrl = SharedPrefs.getString("key_share_audio_url", "");
                if (!TextUtils.isEmpty(strAudioUrl)) {
                    jsObj.put("audio_url", strAudioUrl);
                }
            }else{
                String strAudioUrl = SharedPrefs.getString("key_share_audio_url", "");
                if (!TextUtils.isEmpty(strAudioUrl)) {
                    jsObj.put("audio_url", strAudioUrl);
                }else{
                    String uploadAudioUrl = SharedPrefs.getString("key_uploading_audio_url", "");
                    jsObj.put("audio_url", uploadAudioUrl);
                }
            }
            // key_screenshot_url is written by the banner compose methods below, so banner_url is
            // sent only after one of them has stored a result.
            final String bannerUrl = SharedPrefs.getString("key_screenshot_url", "");
            if (!TextUtils.isEmpty(bannerUrl)) {
                jsObj.put("banner_url", bannerUrl);
            }
            // uploadInfos must hold at least three entries whenever uploadTrackTag is positive, or
            // the index reads throw.
            if (LoveShareActivity.uploadTrackTag > 0) {
                jsObj.put("name", LoveShareActivity.uploadInfos[0]);
                jsObj.put("bless", LoveShareActivity.uploadInfos[1]);
                jsObj.put("from", "love");
                jsObj.put("dear", LoveShareActivity.uploadInfos[2]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsObj.toString();
    }

    /**
     * Requests a ranking picture for the song board in strJson. The board is parsed on the calling
     * thread; the player lookup, the body building and the signed PUT run on a worker. The picture
     * URL is stored under key_singles_ranking_url, which is cleared first and stays empty if the
     * player is unknown, the body cannot be built, or the reply lacks an image URL.
     */
    public static void getSinglesRankingSharePic(String strJson){
        final String shareUuid = ShareConfig.getCurrentShareUUID();
        SharedPrefs.setString("key_singles_ranking_url", "");
        final List<RankUser> userList = SocialManager.getInstance().getSinglesRankingFromJson(strJson);
        new Thread(new Runnable() {
            @Override
            public void run() {
                PlayerInfo meInfo = SocialManager.getInstance().getMeInfo();
                if (meInfo == null) {
                    return;
                }
                String strRankJson = buildRankingJson(true, meInfo, userList);
                if (TextUtils.isEmpty(strRankJson)) {
                    return;
                }
                String domainUrl="http://" + SERVER_DOMAIN + "/shares/" + shareUuid + "/rank_banner";
                // The path gets the _v2 suffix for the same A/B group that receives the order
                // field in the body.
                if (isRankingABTest) {
                    domainUrl  += "_v2";
                }
                domainUrl= appendCommonParams(domainUrl);
                // 签名包含请求体，但请求地址不带 __entity 参数
                String fullUrlNoSig = domainUrl + "&" + "__entity" + "=" + strRankJson;
                // sig is the only parameter added after appendCommonParams, and the body itself
                // goes out through httpPut. Example: for the body {"list":[]}, the signed text
                // ends with &__entity={"list":[]}, while the request URL ends with &sig=<value>.
                String strUrl = domainUrl + "&sig=" + SignatureUtil.sign(HttpMethod.PUT, fullUrlNoSig);
                String strResp = httpPut(strUrl, strRankJson);
                try {
                    // An empty reply from a failed PUT makes this constructor throw, so the key
                    // stays empty.
                    JSONObject jsObj = new JSONObject(strResp);
                    if (jsObj != null) {
                        JSONObject jsRankBanner = jsObj.getJSONObject("data");
                        if (jsRankBanner != null && !jsRankBanner.isNull("image_url")) {
                            String strImageUrl = jsRankBanner.getString("image_url");
                            SharedPrefs.setString("key_singles_ranking_url",strImageUrl);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same flow as getSinglesRankingSharePic, but for the overall board: type 0, the leaderboard
     * title, order 0 in the A/B group, and the result stored under key_top_charts_url.
     */
    public static void getTopChartsSharePic(String strJson){
        final String shareUuid = ShareConfig.getCurrentShareUUID();
        SharedPrefs.setString("key_top_charts_url", "");
        final List<RankUser> userList = SocialManager.getInstance().getTopChartsFromJson(strJson);
        new Thread(new Runnable() {
            @Override
            public void run() {
                PlayerInfo meInfo = SocialManager.getInstance().getMeInfo();
                if (meInfo == null) {
                    return;
                }
                String strRankJson = buildRankingJson(false, meInfo, userList);
                if (TextUtils.isEmpty(strRankJson)) {
                    return;
                }
                String domainUrl="http://" + SERVER_DOMAIN + "/shares/" + shareUuid + "/rank_banner";
                if (isRankingABTest) {
                    domainUrl  += "_v2";
                }
                domainUrl= appendCommonParams(domainUrl);
                // 签名包含请求体，但请求地址不带 __entity 参数
                String fullUrlNoSig = domainUrl + "&" + "__entity" + "=" + strRankJson;
                String strUrl = domainUrl + "&sig=" + SignatureUtil.sign(HttpMethod.PUT, fullUrlNoSig);
                String strResp = httpPut(strUrl, strRankJson);
                try {
                    JSONObject jsObj = new JSONObject(strResp);
                    if (jsObj != null) {
                        JSONObject jsRankBanner = jsObj.getJSONObject("data");
                        if (jsRankBanner != null && !jsRankBanner.isNull("image_url")) {
                            String strImageUrl = jsRankBanner.getString("image_url");
                            SharedPrefs.setString("key_top_charts_url",strImageUrl);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Performs a plain GET with 10 s timeouts. It returns the body for status 200 or 201, or an
     * empty string for any other status or any exception. There is no retry and no backup host.
     * The status code, the exception message and the elapsed time are always passed to
     * ShareHelper.reportHttpException.
     */
    public static String httpGet(String url) {
        long lHttpStart = 0l;
        int nCode = 0;
        String strResult = "";
        String strExcepMsg = "";
        HttpURLConnection httpConnection = null;
        try {
            lHttpStart = System.currentTimeMillis();
            URL getUrl = new URL(url);
            httpConnection = (HttpURLConnection) getUrl.openConnection();
            // No body is sent, so output stays disabled.
            httpConnection.setDoOutput(false);
            httpConnection.setDoInput(true);
            httpConnection.setUseCaches(false);
            httpConnection.setReadTimeout(10000);
            httpConnection.setConnectTimeout(10000);
            httpConnection.setRequestMethod("GET");
            httpConnection.connect();

            nCode = httpConnection.getResponseCode();
            if (nCode == HttpURLConnection.HTTP_OK ||
                    nCode == HttpURLConnection.HTTP_CREATED) {
                StringBuffer lines = new StringBuffer();
                BufferedReader bufReader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream(), "UTF-8"), 10 * 1024);
                String line;
                // readLine returns null at end of stream, and TextUtils.isEmpty is true for both
                // null and an empty line, so reading also stops at the first blank line. Each kept
                // line gets a trailing newline, which the JSON parser ignores.
                while(!TextUtils.isEmpty(line = bufReader.readLine())) {
                    lines.append(line).append("\n");
                }
                bufReader.close();
                strResult = lines.toString();
            }else{
                strResult = "";
            }
        } catch (Exception e) {
            strExcepMsg = e.getMessage();
        } finally {
            if(httpConnection!=null) {
                httpConnection.disconnect();
            }
        }
        ShareHelper.getInstance().reportHttpException(nCode, strExcepMsg, url, System.currentTimeMillis()-lHttpStart);
        return strResult;
    }

    /**
     * PUTs strJsonPara as UTF-8 to strSvrUrl, with the same retry and backup-host rules as
     * UploadFile, and returns the response text. Returns null when either argument is empty, so
     * callers must not pass an empty body. After three failures, including HTTP error statuses
     * that make getInputStream throw, it returns an empty string. Callers either check for empty
     * before parsing or rely on the parse exception.
     */
    public static String httpPut(String strSvrUrl, String strJsonPara){
        if(TextUtils.isEmpty(strSvrUrl) || TextUtils.isEmpty(strJsonPara)){
            return null;
        }
        long lHttpStart = 0l;
        int nCode = 0;
        String strResponse = "";
        String strExcepMsg = "";
        HttpURLConnection httpCon = null;
        int nRetryCount = 0;
        do {
            try {
                lHttpStart = System.currentTimeMillis();
                URL url = new URL(strSvrUrl);
                httpCon = (HttpURLConnection) url.openConnection();
                applyRequestHeaders(httpCon, HttpMethod.PUT, "7d51e5840296");
                DataOutputStream out = new DataOutputStream(httpCon.getOutputStream());
                // The body is encoded as UTF-8 explicitly, so non-ASCII names and lyrics are sent
                // as UTF-8 whatever the default charset is.
                byte[] data = strJsonPara.getBytes("UTF-8");
                out.write(data);
                out.flush();
                InputStream is = httpCon.getInputStream();
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                // data is reused as the read buffer once the body bytes have been written.
                data = new byte[1024];
                int length = 0;
                while ((length = is.read(data, 0, data.length)) != -1) {
                    byteOut.write(data, 0, length);
                }
                out.close();
                is.close();
                strResponse = byteOut.toString();
                nCode = httpCon.getResponseCode();
                break;
            } catch (Exception exc) {
                exc.printStackTrace();
                strExcepMsg = exc.getMessage();
                nRetryCount++;
                if (nRetryCount>=3) {
                    break;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                if (isUseBackupIp(strExcepMsg)) {
                    strSvrUrl = useBackupHost(strSvrUrl);
                }
                continue;
            } finally {
                //!!!避免流泄漏
                if(httpCon!=null) {
                    httpCon.disconnect();
                    httpCon = null;
                }
            }
        } while (true);
        ShareHelper.getInstance().reportHttpException(nCode, strExcepMsg, strSvrUrl, System.currentTimeMillis()-lHttpStart);
        return strResponse;
    }

    /**
     * Decides from an exception message whether to switch to the backup IP. It is true only when
     * the message is non-empty and contains both the resolver failure text and the share host
     * name. After the switch the host name is no longer in the URL, so later failures do not
     * match.
     */
    public static boolean isUseBackupIp(String strErrMsg){
        boolean bContainIpExc = TextUtils.isEmpty(strErrMsg) ? false : true;
        if(!bContainIpExc){
            return false;
        }
        if (strErrMsg.contains("Unable to resolve host") && strErrMsg.contains("api.share.example")) {
            return true;
        }
        return false;
    }

    /**
     * Sends a request without a body, using the given method and 10 s timeouts. It returns the
     * text for status 200 or 201, and an empty string for any other status or any exception.
     * Unlike httpGet it reports nothing to ShareHelper; like httpGet it stops reading at the first
     * blank line.
     */
    public static String simpleHttp(HttpMethod httpMethod, String url) {
        HttpURLConnection httpConnection = null;
        int nCode = 0;
        String strResult = "";
        try {
            URL getUrl = new URL(url);
            httpConnection = (HttpURLConnection) getUrl.openConnection();
            httpConnection.setDoOutput(false);
            httpConnection.setDoInput(true);
            httpConnection.setUseCaches(false);
            httpConnection.setReadTimeout(10000);
            httpConnection.setConnectTimeout(10000);
            httpConnection.setRequestMethod(httpMethod.getMethodName());
            httpConnection.connect();

            nCode = httpConnection.getResponseCode();
            if (nCode == HttpURLConnection.HTTP_OK ||
                    nCode == HttpURLConnection.HTTP_CREATED) {
                StringBuffer lines = new StringBuffer();
                BufferedReader bufReader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream(), "UTF-8"), 10 * 1024);
                String line;
                while(!TextUtils.isEmpty(line = bufReader.readLine())) {
                    lines.append(line).append("\n");
                }
                bufReader.close();
                strResult = lines.toString();
            }else{
                // A return inside the try still runs the finally block, so the connection is
                // disconnected on every path.
                return "";
            }
        } catch (Exception e) {
            return "";
        } finally {
            if(httpConnection!=null) {
                httpConnection.disconnect();
            }
        }
        return strResult;
    }

    /**
     * Uploads the CD background image file for the current share on a worker thread and stores the
     * returned URL under key_share_cd_file_url. sHaveUpdateImg switches the payload builders to
     * the fallback image URL. sUploadImgFinish is false while the worker runs and becomes true
     * again at the end, whether or not a path existed or the upload worked.
     */
    public static void startUploadImage() {
        final String shareUuid = ShareConfig.getCurrentShareUUID();
        new Thread() {
            public void run() {
                // The flags are set on the worker, not on the calling thread, so a payload built
                // right after this call may still see the old values.
                ShareConfig.sHaveUpdateImg = true;
                ShareConfig.sUploadImgFinish = false;
                String domainUrl= "http://" + SERVER_DOMAIN + "/shares/" + shareUuid + "/image";
                String strCommonUrl = appendCommonParams(domainUrl);
                final String cdFilePath = SocialHelper.getCDbgImagePath();
                if (!TextUtils.isEmpty(cdFilePath)) {
                    String strUrl = buildSignedUrl(HttpMethod.PUT, strCommonUrl);
                    String ret = UploadFile(strUrl, cdFilePath);
                    // The file hash is saved whenever the server returned some text, even if that
                    // text then fails to parse.
                    if(!TextUtils.isEmpty(ret)){
                        SocialHelper.saveFileMD5(new File(cdFilePath));
                        try {
                            JSONObject jsObj = new JSONObject(ret);
                            if (jsObj != null) {
                                JSONObject jsData = jsObj.getJSONObject("data");
                                if (jsData != null && !jsData.isNull("image_url")) {
                                    String strImageUrl = jsData.getString("image_url");
                                    SharedPrefs.setString("key_share_cd_file_url", strImageUrl);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                ShareConfig.sUploadImgFinish = true;
            }
        }.start();
    }

    /**
     * Creates or updates the share record for the collection system. It builds a body like
     * getShareInfo, but with a localized description, song_desc and no love fields, PUTs it with
     * eventName=collection_system, and stores any returned share page URL under key_share_h5_url.
     * Everything, including the SharedPrefs reads, happens on the worker thread. Unlike
     * getH5ShareUrl, the key is not cleared first, so an older page URL remains if this request
     * fails.
     */
    public static void startUploadInfoForCollectionSysH5(){
        final String shareUuid = ShareConfig.getCurrentShareUUID();
        new Thread() {
            public void run() {
                JSONObject jsObj = new JSONObject();
                try {
                    jsObj.put("music_id", ShareConfig.sMid);
                    jsObj.put("music_name", ShareConfig.sSongName);
                    String strDesc = "";
                    strDesc = NativeUtil.getLanguageTextByKey("Share_collection_txt");
                    jsObj.put("desc", strDesc);
                    jsObj.put("song_desc", ShareConfig.sSongDesc);
                    jsObj.put("score", ShareConfig.sScore);
                    jsObj.put("star", SocialHelper.getScoreLevel());
                    if (!ShareConfig.sHaveUpdateImg) {
                        String cdFileUrl = SharedPrefs.getString("key_share_cd_file_url", "");
                        if (!TextUtils.isEmpty(cdFileUrl)) {
                            jsObj.put("image_url", cdFileUrl);
                        }
                    }else{
                        String cdFileUrl = SharedPrefs.getString("key_share_cd_file_url", "");
                        if (!TextUtils.isEmpty(cdFileUrl)) {
                            jsObj.put("image_url", cdFileUrl);
                        }else{
                            String uploadingCd = SharedPrefs.getString("key_uploading_cd_image_url", "");
                            jsObj.put("image_url", uploadingCd);
                        }
                    }

                    if (!ShareConfig.sHaveUpdateAudio) {
                        String strAudioUrl = SharedPrefs.getString("key_share_audio_url", "");
                        if (!TextUtils.isEmpty(strAudioUrl)) {
                            jsObj.put("audio_url", strAudioUrl);
                        }
                    }else{
                        String strAudioUrl = SharedPrefs.getString("key_share_audio_url", "");
                        if (!TextUtils.isEmpty(strAudioUrl)) {
                            jsObj.put("audio_url", strAudioUrl);
                        }else{
                            String uploadAudioUrl = SharedPrefs.getString("key_uploading_audio_url", "");
                            jsObj.put("audio_url", uploadAudioUrl);
                        }
                    }

                    String strImageUrl = SharedPrefs.getString("key_screenshot_url", "");
                    if (!TextUtils.isEmpty(strImageUrl)) {
                        jsObj.put("banner_url", strImageUrl);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String json = jsObj.toString();
                String domainUrl= "http://" + SERVER_DOMAIN + "/shares/" + shareUuid;
                String strCommonUrl = appendCommonParams(domainUrl);
                // The event name is added before signing, so sig covers it.
                String strUrl = strCommonUrl + "&eventName=collection_system";
                String signedUrl = buildSignedUrl(HttpMethod.PUT, strUrl);
                String ret = httpPut(signedUrl, json);
                try {
                    JSONObject object = new JSONObject(ret);
                    if (object != null) {
                        JSONObject data = object.getJSONObject("data");
                        if (data != null && !data.isNull("share_url")) {
                            String strShareUrl = data.getString("share_url");
                            SharedPrefs.setString("key_share_h5_url", strShareUrl);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Starts two independent workers for the current share. One PUTs the getShareInfo body with
     * the optional eventName and stores the share page URL. The other PUTs the recorded track JSON
     * to /audio when sHaveUpdateAudio is set and stores the audio URL. No order is fixed between
     * them, so the info body may be built before or after the audio worker stores its URL and
     * resets sHaveUpdateAudio.
     */
    public static void startUploadTrack(String eventName) {
        final String shareUuid = ShareConfig.getCurrentShareUUID();
        //调用单独的线程上传songTrack
        final String sTrackJson = ShareConfig.sTrackJson;
        // sTrackJson is read before the threads start, so the audio upload sends the value held at
        // call time, not one assigned to ShareConfig.sTrackJson later.
        new Thread() {
            public void run() {
                // The body is built on this worker, so it reflects SharedPrefs and the flags as
                // they are when this thread runs.
                String infoJson = getShareInfo();
                String domainUrl= "http://" + SERVER_DOMAIN + "/shares/" + shareUuid;
                String strCommonUrl = appendCommonParams(domainUrl);
                StringBuilder strBuilder = new StringBuilder();
                strBuilder.append(strCommonUrl);
                if (!TextUtils.isEmpty(eventName)) {
                    strBuilder.append("&").append("eventName=").append(eventName);
                }
                String fullUrlNoSig = strBuilder.toString();
                String strUrl = buildSignedUrl(HttpMethod.PUT, fullUrlNoSig);
                String ret = httpPut(strUrl, infoJson);
                try {
                    JSONObject object = new JSONObject(ret);
                    if (object != null) {
                        JSONObject data = object.getJSONObject("data");
                        if (data != null && !data.isNull("share_url")) {
                            String strShareUrl = data.getString("share_url");
                            SharedPrefs.setString("key_share_h5_url", strShareUrl);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
        new Thread() {
            public void run() {
                // Without a pending audio change nothing is sent, but the flag is still cleared
                // below.
                if (ShareConfig.sHaveUpdateAudio) {
                    String domainUrl = "http://" + SERVER_DOMAIN + "/shares/" + shareUuid + "/audio";
                    String strCommonUrl = appendCommonParams(domainUrl);
                    String strFullUrl = buildSignedUrl(HttpMethod.PUT, strCommonUrl);
                    String ret = httpPut(strFullUrl, sTrackJson);
                    try {
                        JSONObject object = new JSONObject(ret);
                        if (object != null) {
                            JSONObject data = object.getJSONObject("data");
                            if (data != null && !data.isNull("audio_url")) {
                                String strAudioUrl = data.getString("audio_url");
                                SharedPrefs.setString("key_share_audio_url", strAudioUrl);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Clearing the flag makes later payload builders use only the stored audio URL,
                // not the fallback from getH5ShareUrl.
                ShareConfig.sHaveUpdateAudio = false;
            }
        }.start();
    }

    /**
     * Requests an event picture with the user's name under eventName=easterday and stores the
     * image URL under key_christmas_card_url. The URL is built and signed, and the key is cleared,
     * on the calling thread; only the PUT and the parse run on the worker. A reply without
     * data.image_url throws inside the try and leaves the key empty.
     */
    public static void uploadChristmasCardInfoForComposePicture(final String userName) {
        final String shareUuid = ShareConfig.getCurrentShareUUID();
        String strDominUrl = "http://" + SERVER_DOMAIN + "/shares/" + shareUuid + "/event_banner";
        strDominUrl = appendCommonParams(strDominUrl);
        strDominUrl = strDominUrl + "&eventName=easterday";
        final String shareUrl = buildSignedUrl(SignatureUtil.HttpMethod.PUT, strDominUrl);
        SharedPrefs.setString("key_christmas_card_url", "");
        new Thread() {
            @Override
            public void run() {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("name", userName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String ret = httpPut(shareUrl, jsonObj.toString());
                // httpPut returns null or an empty string on failure, and both are skipped here.
                if (!TextUtils.isEmpty(ret)) {
                    try {
                        JSONObject object = new JSONObject(ret);
                        JSONObject data = object.getJSONObject("data");
                        String strImageUrl = data.getString("image_url");
                        SharedPrefs.setString("key_christmas_card_url", strImageUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Same pattern as uploadChristmasCardInfoForComposePicture, with eventName=christmas_2016 and
     * a body of status, song name, stars and level. The result goes to key_copy_url, which
     * uploadNewYearInfoForComposePicture also writes, so when both run, the last reply to arrive
     * wins.
     */
    public static void uploadChristmasCopyInfoForComposePicture(final int status, final String songName, final int star, final int level){
        final String shareUuid = ShareConfig.getCurrentShareUUID();
        String strDominUrl = "http://" + SERVER_DOMAIN + "/shares/" + shareUuid + "/event_banner";
        strDominUrl = appendCommonParams(strDominUrl);
        strDominUrl = strDominUrl + "&eventName=christmas_2016";
        final String shareUrl = buildSignedUrl(SignatureUtil.HttpMethod.PUT, strDominUrl);
        SharedPrefs.setString("key_copy_url", "");
        new Thread() {
            @Override
            public void run() {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("status", status);
                    jsonObj.put("songName", songName);
                    jsonObj.put("star", star);
                    jsonObj.put("level", level);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String ret = httpPut(shareUrl, jsonObj.toString());
                if (!TextUtils.isEmpty(ret)) {
                    try {
                        JSONObject object = new JSONObject(ret);
                        JSONObject data = object.getJSONObject("data");
                        String strImageUrl = data.getString("image_url");
                        SharedPrefs.setString("key_copy_url", strImageUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Requests a collection-system banner. The body carries the song name and id, optional lyrics,
     * the CD image URL under url by the same sHaveUpdateImg rule as getShareInfo, and the event
     * name, which is also added to the query before signing. The body and the signed URL are built
     * on the calling thread. The reply's image URL goes to key_screenshot_url, which getShareInfo
     * and startUploadInfoForCollectionSysH5 send as banner_url.
     */
    public static void uploadGameInfoForCollectionSysComposePicture(final String strEventName,final String song_words){
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("songName", ShareConfig.sSongName);
            jsObj.put("songId", ShareConfig.sMid);
            if (!TextUtils.isEmpty(song_words)) {
                jsObj.put("words", song_words);
            }

            if (!ShareConfig.sHaveUpdateImg) {
                String cdFileUrl = SharedPrefs.getString("key_share_cd_file_url", "");
                if (!TextUtils.isEmpty(cdFileUrl)) {
                    jsObj.put("url", cdFileUrl);
                }
            }else{
                String cdFileUrl = SharedPrefs.getString("key_share_cd_file_url", "");
                if (!TextUtils.isEmpty(cdFileUrl)) {
                    jsObj.put("url", cdFileUrl);
                }else{
                    String uploadingCd = SharedPrefs.getString("key_uploading_cd_image_url", "");
                    jsObj.put("url", uploadingCd);
                }
            }

            if (!TextUtils.isEmpty(strEventName)) {
                jsObj.put("eventName", strEventName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String infoJson = jsObj.toString();
        final String strDomainUrl = "http://" + SERVER_DOMAIN + "/shares/" + ShareConfig.getCurrentShareUUID() + "/event_banner";
        String strUrl = appendCommonParams(strDomainUrl);
        if(!TextUtils.isEmpty(strEventName)){
            strUrl += "&eventName=" + strEventName;
        }
        final String strFullUrl = buildSignedUrl(HttpMethod.PUT, strUrl);
        // Clearing first means readers see an empty banner, not an older one, until this reply is
        // stored.
        SharedPrefs.setString("key_screenshot_url", "");
        new Thread(){
            @Override
            public void run() {
                String ret = httpPut(strFullUrl, infoJson);
                if(!TextUtils.isEmpty(ret)){
                    try {
                        JSONObject object = new JSONObject(ret);
                        JSONObject data = object.getJSONObject("data");
                        String strImageUrl = data.getString("image_url");
                        SharedPrefs.setString("key_screenshot_url", strImageUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Requests a score banner from the /banner endpoint rather than /event_banner. The type and
     * the hall level, sent as star, go out as strings, and a localized unit label is chosen from
     * the score type, the hall level and the score. The reply's image URL goes to
     * key_screenshot_url.
     */
    public static void uploadGameInfoForComposePicture(int nSocreType, String strName, String strScore, int nHallLevel){
        JSONObject object = new JSONObject();
        try {
            object.put("type", String.valueOf(nSocreType));
            object.put("name", strName);
            object.put("score", strScore);
            object.put("star",String.valueOf(nHallLevel));
            String unit;
            // Example: type 0 gives sharepic_score. Any other type with hall level 16 and score 1
            // gives jd_world_tile1, while a score of 2, or a non-numeric score parsed as 0, gives
            // jd_world_tile2. Other levels give sharepic_title_tile.
            if (nSocreType == 0) {
                unit = NativeUtil.getLanguageTextByKey("sharepic_score");
            }else if (nHallLevel == 16) {
                int nScore = 0;
                try {
                    nScore = Integer.parseInt(strScore);
                } catch (NumberFormatException e){

                }
                if (nScore == 1) {
                    unit = NativeUtil.getLanguageTextByKey("jd_world_tile1");
                }else{
                    unit = NativeUtil.getLanguageTextByKey("jd_world_tile2");
                }
            }else{
                unit = NativeUtil.getLanguageTextByKey("sharepic_title_tile");
            }
            object.put("unit", unit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String infoJson = object.toString();
        final String strDomainUrl = "http://" + SERVER_DOMAIN + "/shares/" + ShareConfig.getCurrentShareUUID() + "/banner";
        String strUrl = appendCommonParams(strDomainUrl);
        final String strFullUrl = buildSignedUrl(HttpMethod.PUT, strUrl);
        SharedPrefs.setString("key_screenshot_url", "");
        new Thread(){
            @Override
            public void run() {
                String ret = httpPut(strFullUrl, infoJson);
                if(!TextUtils.isEmpty(ret)){
                    try {
                        JSONObject object = new JSONObject(ret);
                        JSONObject data = object.getJSONObject("data");
                        String strImageUrl = data.getString("image_url");
                        SharedPrefs.setString("key_screenshot_url", strImageUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Requests an event banner from the current game result. The body holds the song id, name and
     * score from NativeUtil, the star level as a string, and the optional event name, which is
     * also added to the query before signing. It also holds activity_status 1 when the copy
     * challenge is all finished and 2 otherwise, strFbid as name, optional lyrics, and the CD
     * image URL by the sHaveUpdateImg rule. The reply's image URL goes to key_screenshot_url.
     */
    public static void uploadGameInfoForComposePicture(String strEventName,String strFbid,String song_words){
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("music_id", ShareConfig.sMid);
            jsObj.put("music_name", NativeUtil.getSongName());
            jsObj.put("score", NativeUtil.getScore());
            jsObj.put("star", String.valueOf(SocialHelper.getScoreLevel()));
            if (!TextUtils.isEmpty(strEventName)) {
                jsObj.put("eventName", strEventName);
            }
            boolean isCopyFinished = NativeUtil.getChallengeCopyAllFinishStatus();
            jsObj.put("activity_status", isCopyFinished ? 1 : 2);
            if (!TextUtils.isEmpty(strFbid)) {
                jsObj.put("name", strFbid);
            }
            if (!TextUtils.isEmpty(song_words)) {
                jsObj.put("words", song_words);
            }
            if (!ShareConfig.sHaveUpdateImg) {
                String cdFileUrl = SharedPrefs.getString("key_share_cd_file_url", "");
                if (!TextUtils.isEmpty(cdFileUrl)) {
                    jsObj.put("image_url", cdFileUrl);
                }
            }else{
                String cdFileUrl = SharedPrefs.getString("key_share_cd_file_url", "");
                if (!TextUtils.isEmpty(cdFileUrl)) {
                    jsObj.put("image_url", cdFileUrl);
                }else{
                    String uploadingCd = SharedPrefs.getString("key_uploading_cd_image_url", "");
                    jsObj.put("image_url", uploadingCd);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String infoJson = jsObj.toString();
        final String strDomainUrl = "http://" + SERVER_DOMAIN + "/shares/" + ShareConfig.getCurrentShareUUID() + "/event_banner";
        String strUrl = appendCommonParams(strDomainUrl);
        if(!TextUtils.isEmpty(strEventName)){
            strUrl+="&eventName="+strEventName;
        }
        final String strFullUrl = buildSignedUrl(HttpMethod.PUT, strUrl);
        SharedPrefs.setString("key_screenshot_url", "");
        new Thread(){
            @Override
            public void run() {
                String ret = httpPut(strFullUrl, infoJson);
                if(!TextUtils.isEmpty(ret)){
                    try {
                        JSONObject object = new JSONObject(ret);
                        JSONObject data = object.getJSONObject("data");
                        String strImageUrl = data.getString("image_url");
                        SharedPrefs.setString("key_screenshot_url",strImageUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Same pattern as uploadChristmasCardInfoForComposePicture, with eventName=halloween_2016 and
     * key_halloween_banner_url. The body holds status, level and the app language from
     * getAppLanStr, read on the worker thread.
     */
    public static void uploadHalloweenInfoForComposePicture(final int nStatus, final int nLevel) {
        final String shareUuid = ShareConfig.getCurrentShareUUID();
        String strDominUrl = "http://" + SERVER_DOMAIN + "/shares/" + shareUuid + "/event_banner";
        strDominUrl = appendCommonParams(strDominUrl);
        strDominUrl += "&eventName=halloween_2016";
        final String shareUrl = buildSignedUrl(SignatureUtil.HttpMethod.PUT, strDominUrl);
        SharedPrefs.setString("key_halloween_banner_url", "");
        new Thread(){
            @Override
            public void run() {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("status", nStatus);
                    jsonObj.put("level", nLevel);
                    jsonObj.put("lang",getAppLanStr());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String ret = httpPut(shareUrl, jsonObj.toString());
                if (!TextUtils.isEmpty(ret)) {
                    try {
                        JSONObject object = new JSONObject(ret);
                        JSONObject data = object.getJSONObject("data");
                        String strImageUrl = data.getString("image_url");
                        SharedPrefs.setString("key_halloween_banner_url", strImageUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Same pattern, with eventName=master and key_master_banner_url. Speed is sent as the given
     * text, rank as an int and score as a float.
     */
    public static void uploadMastersInfoForComposePicture(final String strSpeed,final int nRank,final float score) {
        final String shareUuid = ShareConfig.getCurrentShareUUID();
        String strDominUrl = "http://" + SERVER_DOMAIN + "/shares/" + shareUuid + "/event_banner";
        strDominUrl = appendCommonParams(strDominUrl);
        strDominUrl = strDominUrl + "&eventName=master";
        final String shareUrl = buildSignedUrl(SignatureUtil.HttpMethod.PUT, strDominUrl);
        SharedPrefs.setString("key_master_banner_url", "");
        new Thread() {
            @Override
            public void run() {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("speed", strSpeed);
                    jsonObj.put("rank", nRank);
                    jsonObj.put("score", score);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String ret = httpPut(shareUrl, jsonObj.toString());
                if (!TextUtils.isEmpty(ret)) {
                    try {
                        JSONObject object = new JSONObject(ret);
                        JSONObject data = object.getJSONObject("data");
                        String strImageUrl = data.getString("image_url");
                        SharedPrefs.setString("key_master_banner_url", strImageUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Same pattern, with eventName=easterday_add and a body of status, song name, stars, level,
     * score, total score and type. The result shares key_copy_url with
     * uploadChristmasCopyInfoForComposePicture, and this call clears that key first.
     */
    public static void uploadNewYearInfoForComposePicture(final int status, final String strSongName, final int star, final int level, final int score, final int total_score, final int type){
        final String shareUuid = ShareConfig.getCurrentShareUUID();
        String strDominUrl = "http://" + SERVER_DOMAIN + "/shares/" + shareUuid + "/event_banner";
        strDominUrl = appendCommonParams(strDominUrl);
        strDominUrl = strDominUrl + "&eventName=easterday_add";
        final String shareUrl = buildSignedUrl(SignatureUtil.HttpMethod.PUT, strDominUrl);
        SharedPrefs.setString("key_copy_url", "");
        new Thread() {
            @Override
            public void run() {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("status", status);
                    jsonObj.put("music_name", strSongName);
                    jsonObj.put("star", star);
                    jsonObj.put("level", level);
                    jsonObj.put("score", score);
                    jsonObj.put("total_score", total_score);
                    jsonObj.put("type", type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String ret = httpPut(shareUrl, jsonObj.toString());
                if (!TextUtils.isEmpty(ret)) {
                    try {
                        JSONObject object = new JSONObject(ret);
                        JSONObject data = object.getJSONObject("data");
                        String strImageUrl = data.getString("image_url");
                        SharedPrefs.setString("key_copy_url", strImageUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Same pattern, with eventName=song_mix. The body holds the current song id, the given name
     * and lyrics and, only if already stored, the CD image URL, with no fallback to the URL of an
     * upload in progress. The reply's image URL goes to key_screenshot_url.
     */
    public static void uploadSongMixInfoForComposePicture(final String song_name, final String song_words){

        final String shareUuid = ShareConfig.getCurrentShareUUID();
        String strDominUrl = "http://" + SERVER_DOMAIN + "/shares/" + shareUuid + "/event_banner";
        strDominUrl = appendCommonParams(strDominUrl);
        strDominUrl += "&eventName=song_mix";
        final String shareUrl = buildSignedUrl(SignatureUtil.HttpMethod.PUT, strDominUrl);
        SharedPrefs.setString("key_screenshot_url", "");
        new Thread() {
            @Override
            public void run() {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("songId", ShareConfig.sMid);
                    jsonObj.put("songName", song_name);
                    jsonObj.put("words", song_words);
                    String strImgFileUrl = SharedPrefs.getString("key_share_cd_file_url","");
                    if (!TextUtils.isEmpty(strImgFileUrl)) {
                        jsonObj.put("url", strImgFileUrl);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String ret = httpPut(shareUrl, jsonObj.toString());
                if (!TextUtils.isEmpty(ret)) {
                    try {
                        JSONObject object = new JSONObject(ret);
                        JSONObject data = object.getJSONObject("data");
                        String strImageUrl = data.getString("image_url");
                        SharedPrefs.setString("key_screenshot_url", strImageUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Same pattern, with eventName=valentine_2017 and key_valentine_card_url. name and words come
     * from LoveShareActivity.uploadInfos entries 0 and 1, read on the worker, so that array must
     * already hold them. The CD image URL is added only if it is stored.
     */
    public static void uploadValentineInfoForComposePicture() {
        final String shareUuid = ShareConfig.getCurrentShareUUID();
        String strDominUrl = "http://" + SERVER_DOMAIN + "/shares/" + shareUuid + "/event_banner";
        strDominUrl = appendCommonParams(strDominUrl);
        strDominUrl += "&eventName=valentine_2017";
        final String shareUrl = buildSignedUrl(SignatureUtil.HttpMethod.PUT, strDominUrl);
        SharedPrefs.setString("key_valentine_card_url", "");
        new Thread() {
            @Override
            public void run() {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("songName", NativeUtil.getSongName());
                    jsonObj.put("songId", ShareConfig.sMid);
                    jsonObj.put("name", LoveShareActivity.uploadInfos[0]);
                    jsonObj.put("words", LoveShareActivity.uploadInfos[1]);
                    String strImgFileUrl = SharedPrefs.getString("key_share_cd_file_url","");
                    if (!TextUtils.isEmpty(strImgFileUrl)) {
                        jsonObj.put("url", strImgFileUrl);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String ret = httpPut(shareUrl, jsonObj.toString());
                if (!TextUtils.isEmpty(ret)) {
                    try {
                        JSONObject object = new JSONObject(ret);
                        JSONObject data = object.getJSONObject("data");
                        String strImageUrl = data.getString("image_url");
                        SharedPrefs.setString("key_valentine_card_url", strImageUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Fetches a VIP banner with a signed GET through httpGet instead of a PUT. vipId is added to
     * the query before signing, and the image URL goes to key_vip_banner_url, which is cleared
     * first.
     */
    public static void uploadVipInfoForComposePicture(final int vipId) {
        final String shareUuid = ShareConfig.getCurrentShareUUID();
        String strDominUrl = "http://" + SERVER_DOMAIN + "/shares/" + shareUuid + "/vip_banner";
        strDominUrl = appendCommonParams(strDominUrl);
        strDominUrl += "&vipId=" + vipId;
        final String shareUrl = buildSignedUrl(SignatureUtil.HttpMethod.GET, strDominUrl);
        SharedPrefs.setString("key_vip_banner_url", "");
        new Thread() {
            @Override
            public void run() {
                // httpGet returns an empty string on any failure, which the check below skips.
                String ret = httpGet(shareUrl);
                if (!TextUtils.isEmpty(ret)) {
                    try {
                        JSONObject object = new JSONObject(ret);
                        JSONObject data = object.getJSONObject("data");
                        String strImageUrl = data.getString("image_url");
                        SharedPrefs.setString("key_vip_banner_url", strImageUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }
}

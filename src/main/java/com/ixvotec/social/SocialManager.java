/*
 * Holds the app's social state in one shared instance. It parses two kinds of leaderboard JSON
 * into RankUser lists kept in its fields, finds a user in a list, and picks the few rows shown
 * around that user. Login, token and friend requests go to the AuthBase of the chosen platform:
 * Facebook through AccountManager or Google Play through GooglePlayLogin. Any other platform type,
 * the WeChat one included, makes these calls do nothing or return null or false.
 */
package com.ixvotec.social;

import android.app.Activity;
import android.text.TextUtils;

import com.ixvotec.sharebase.AuthBase;
import com.ixvotec.util.NativeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialManager {
    public static final int LOGIN_CACEL = 1;
    public static final int LOGIN_FAIL = 2;
    public static final int LOGIN_SUCCESS = 0;
    public static final int TYPE_LOGIN_PLATFORM_FACEBOOK = 1;
    public static final int TYPE_LOGIN_PLATFORM_GP = 4;
    public static final int TYPE_LOGIN_PLATFORM_WECHAT = 1001;
    private static SocialManager instance = null;
    /**
     * Every parse call clears and refills these same list objects rather than replacing them, and
     * the getters hand them out, so references obtained earlier see the new contents.
     */
    private List<RankUser> topChartsList = new ArrayList();
    private List<RankUser> singlesRankingList = new ArrayList();

    private SocialManager() {
    }

    /**
     * Maps a platform type to its login helper; only types 1 and 4 are handled, and everything
     * else returns null.
     */
    private AuthBase getPlatform(int platformType) {
        switch (platformType) {
            case TYPE_LOGIN_PLATFORM_FACEBOOK:
                return AccountManager.getInstance();
            case TYPE_LOGIN_PLATFORM_GP:
                return GooglePlayLogin.getInstance();
            default:
                return null;
        }
    }

    /**
     * Creates the single instance on first use, checking again inside the lock so that two threads
     * racing here still build only one.
     */
    public static SocialManager getInstance() {
        if (instance == null) {
            synchronized (SocialManager.class) {
                if (instance == null) {
                    instance = new SocialManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the player JSON from NativeUtil and returns a PlayerInfo built from data.id and
     * data.name. It returns null when data is absent or null, or when parsing fails, for example
     * because id or name is missing.
     */
    public PlayerInfo getMeInfo() {
        PlayerInfo playerInfo = null;
        String playerJson = NativeUtil.getPlayerInfo();
        try {
            JSONObject response = new JSONObject(playerJson);
            if (!response.isNull("data")) {
                JSONObject data = response.getJSONObject("data");
                playerInfo = new PlayerInfo(data.getString("id"), data.getString("name"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return playerInfo;
    }

    /**
     * Returns the index of the first entry whose fbid equals userId ignoring case. It returns -1
     * for an empty id, a null or empty list, or no match; entries with a null fbid never match.
     */
    public int getPositionAtRank(String userId, List<RankUser> list) {
        if (TextUtils.isEmpty(userId) || list == null || list.isEmpty()) {
            return -1;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (userId.equalsIgnoreCase(list.get(i).fbid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Picks up to three users around the one with id userId. At index 0 it takes the first three, at
     * the last index the last three, otherwise one above, the user and one below. With 10 entries,
     * index 4 gives 3..5 and index 9 gives 7..9. If the user is not found the result is empty.
     */
    public List<RankUser> getRankUserForSharePic(String userId, List<RankUser> list) {
        List<RankUser> nearbyUsers = new ArrayList();
        int positionAtRank = getInstance().getPositionAtRank(userId, list);
        int size = list.size();
        if (positionAtRank >= 0) {
            if (positionAtRank == 0) {
                for (int i = 0; i < 3; i++) {
                    if (size > i) {
                        nearbyUsers.add(list.get(i));
                    }
                }
            } else if (positionAtRank == size - 1) {
                int i;
                // Starts three entries before the end. For short lists the i >= 0 test skips
                // negative indexes, so with size 2 and the user last, only indexes 0 and 1 are
                // taken.
                for (i = size - 3; i < size; i++) {
                    if (i >= 0 && size > i) {
                        nearbyUsers.add(list.get(i));
                    }
                }
            } else {
                // Takes the row above, the user and the row below; the bounds checks always pass
                // here because the user is neither first nor last.
                for (int i = positionAtRank - 1; i < positionAtRank + 2; i++) {
                    if (i >= 0 && size > i) {
                        nearbyUsers.add(list.get(i));
                    }
                }
            }
        }
        return nearbyUsers;
    }

    /**
     * Clears the singles list, then fills it from rank_list, reading fbid, nickname, star, score
     * and level; any absent or null field keeps its default of null or 0. Empty input or no
     * rank_list leaves the list empty. A parse error stops the loop but keeps the entries added so
     * far.
     */
    public List<RankUser> getSinglesRankingFromJson(String rankJson) {
        this.singlesRankingList.clear();
        if (TextUtils.isEmpty(rankJson)) {
            return this.singlesRankingList;
        }
        try {
            JSONArray rankList;
            JSONObject json = new JSONObject(rankJson);
            if (!json.isNull("rank_list")) {
                rankList = json.getJSONArray("rank_list");
                for (int i = 0; i < rankList.length(); i++) {
                    json = rankList.getJSONObject(i);
                    RankUser rankUser = new RankUser();
                    if (!json.isNull("fbid")) {
                        rankUser.fbid = json.getString("fbid");
                    }
                    if (!json.isNull("nickname")) {
                        rankUser.nickname = json.getString("nickname");
                    }
                    if (!json.isNull("star")) {
                        rankUser.star = json.getInt("star");
                    }
                    if (!json.isNull("score")) {
                        rankUser.score = json.getInt("score");
                    }
                    if (!json.isNull("level")) {
                        rankUser.level = json.getInt("level");
                    }
                    // The picture is derived from fbid through AccountManager, so an entry without
                    // fbid passes null there.
                    rankUser.pic = getUserPictureByIdWithNoToken(rankUser.fbid);
                    this.singlesRankingList.add(rankUser);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this.singlesRankingList;
    }

    public List<RankUser> getSinglesRankingList() {
        return this.singlesRankingList;
    }

    public String getToken(int platformType) {
        AuthBase platform = getPlatform(platformType);
        return platform != null ? platform.getToken() : null;
    }

    /**
     * Same parsing as getSinglesRankingFromJson, but into the top charts list, reading crown in
     * place of score, so score stays 0 here.
     */
    public List<RankUser> getTopChartsFromJson(String rankJson) {
        this.topChartsList.clear();
        if (TextUtils.isEmpty(rankJson)) {
            return this.topChartsList;
        }
        try {
            JSONArray rankList;
            JSONObject json = new JSONObject(rankJson);
            if (!json.isNull("rank_list")) {
                rankList = json.getJSONArray("rank_list");
                for (int i = 0; i < rankList.length(); i++) {
                    json = rankList.getJSONObject(i);
                    RankUser rankUser = new RankUser();
                    if (!json.isNull("fbid")) {
                        rankUser.fbid = json.getString("fbid");
                    }
                    if (!json.isNull("nickname")) {
                        rankUser.nickname = json.getString("nickname");
                    }
                    if (!json.isNull("crown")) {
                        rankUser.crown = json.getInt("crown");
                    }
                    if (!json.isNull("star")) {
                        rankUser.star = json.getInt("star");
                    }
                    if (!json.isNull("level")) {
                        rankUser.level = json.getInt("level");
                    }
                    rankUser.pic = getUserPictureByIdWithNoToken(rankUser.fbid);
                    this.topChartsList.add(rankUser);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this.topChartsList;
    }

    public List<RankUser> getTopChartsList() {
        return this.topChartsList;
    }

    /**
     * Both picture lookups go straight to AccountManager, whatever the login platform.
     */
    public String getUserPictureById(String userId) {
        return AccountManager.getInstance().getUserPictureById(userId);
    }

    public String getUserPictureByIdWithNoToken(String userId) {
        return AccountManager.getInstance().getUserPictureByIdWithNoToken(userId);
    }

    public boolean isFBUserHaveFriendsPermission() {
        return AccountManager.getInstance().isFBUserHaveFriendsPermission();
    }

    public boolean isLogin(int platformType) {
        AuthBase platform = getPlatform(platformType);
        return platform != null ? platform.isLogin() : false;
    }

    public void loginIn(Activity activity, int platformType) {
        AuthBase platform = getPlatform(platformType);
        if (platform != null) {
            platform.loginIn(activity);
        }
    }

    public void loginOut(int platformType) {
        AuthBase platform = getPlatform(platformType);
        if (platform != null) {
            platform.loginOut();
        }
    }

    public void reqInviteAbleFriends(int platformType) {
        AuthBase platform = getPlatform(platformType);
        if (platform != null) {
            platform.reqInviteAbleFriends();
        }
    }

    public void reqMeFriends(int platformType) {
        AuthBase platform = getPlatform(platformType);
        if (platform != null) {
            platform.reqMeFriends();
        }
    }

    /**
     * For Google Play the static marker is set before the request, so GooglePlayLogin already sees
     * it while handling reqMeInfo; other platforms leave it unchanged.
     */
    public void reqMeInfo(int platformType) {
        AuthBase platform = getPlatform(platformType);
        if (platform != null) {
            if (TYPE_LOGIN_PLATFORM_GP == platformType) {
                GooglePlayLogin.callReqMeInfoFrom = 2;
            }
            platform.reqMeInfo();
        }
    }
}

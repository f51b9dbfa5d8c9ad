/*
 * Plain holder for one leaderboard entry, filled from ranking JSON by SocialManager.
 */
package com.ixvotec.social;

public class RankUser {
    public int crown;
    public String fbid;
    public int level;
    public String nickname;
    public String pic;
    public int score;
    public int star;
}

package com.ixvotec.util;

import com.ixvotec.AppTestCase;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ShareUploadHelperTest extends AppTestCase {

    @Test
    public void resultPageShareUploadsAndStoresAnswers() throws Exception {
        ShadowNativeUtil.answers.put("getSongName", "Song");
        ShadowNativeUtil.answers.put("getScore", "88");
        ShadowNativeUtil.answers.put("getHallLevel", "12");
        try (ShareServer server = new ShareServer()
                .answer("/url", "{\"share_url\":\"http://h5/s\",\"image_url\":\"http://h5/cd.jpg\","
                        + "\"banner_url\":\"http://h5/b.png\"}")
                .answer("/banner", "{\"image_url\":\"http://h5/shot.png\"}")) {
            NativeUtil.getNativeInterface().resultPageClickShare(2, 1);

            assertEquals("http://h5/shot.png", ShareServer.awaitPref("key_screenshot_url"));
            assertEquals("http://h5/b.png", ShareServer.awaitPref("key_share_bannner_url"));
            assertEquals("http://h5/s", SharedPrefs.getString("key_share_h5_url", ""));
            assertEquals("http://h5/cd.jpg", SharedPrefs.getString("key_uploading_cd_image_url", ""));
            assertTrue(server.request("/url").matches("GET .*&sig=.*"));
            JSONObject banner = new JSONObject(server.body("/banner"));
            assertEquals("1", banner.getString("type"));
            assertEquals("Song", banner.getString("name"));
            assertEquals("88", banner.getString("score"));
            assertEquals("12", banner.getString("star"));
        }
    }

    @Test
    public void singlesRankingBannerCarriesRankAndCrowns() throws Exception {
        ShadowNativeUtil.answers.put("getPlayerInfo", "{\"data\":{\"id\":\"b\",\"name\":\"B\"}}");
        String path = ShareUploadHelper.isRankingABTest ? "rank_banner_v2" : "rank_banner";
        try (ShareServer server = new ShareServer().answer(path, "{\"image_url\":\"http://h5/rank.png\"}")) {
            NativeUtil.getNativeInterface().openRanking(7, "{\"rank_list\":[{\"fbid\":\"a\",\"star\":5},"
                    + "{\"fbid\":\"b\",\"star\":2},{\"fbid\":\"c\",\"star\":4}]}");

            assertEquals("http://h5/rank.png", ShareServer.awaitPref("key_singles_ranking_url"));
            JSONObject rank = new JSONObject(server.body(path));
            assertEquals(2, rank.getInt("user_ranking"));
            assertEquals(1, rank.getInt("type"));
            JSONObject first = rank.getJSONArray("list").getJSONObject(0);
            assertEquals(1, first.getInt("ranking"));
            assertEquals(0, first.getInt("stars"));
            assertEquals(2, first.getInt("crowns"));
            assertEquals(2, rank.getJSONArray("list").getJSONObject(1).getInt("stars"));
        }
    }

    @Test
    public void vipBannerIsSignedForTheGetItIsSentWith() throws Exception {
        try (ShareServer server = new ShareServer().answer("/vip_banner", "{\"image_url\":\"http://h5/vip.png\"}")) {
            NativeUtil.getNativeInterface().subscriptionClickShare(2);

            assertEquals("http://h5/vip.png", ShareServer.awaitPref("key_vip_banner_url"));
            String[] request = server.request("/vip_banner").split(" ");
            String[] signed = request[1].split("&sig=");
            assertEquals("GET", request[0]);
            assertEquals(SignatureUtil.sign(SignatureUtil.HttpMethod.GET, signed[0]), signed[1]);
        }
    }

    @Test
    public void failedUploadIsRetried() throws Exception {
        try (ShareServer server = new ShareServer().answer("/event_banner", "{\"image_url\":\"http://h5/hw.png\"}")) {
            server.failNext(1);
            NativeUtil.getNativeInterface().clickHalloweenShare(1, 3);

            assertEquals("http://h5/hw.png", ShareServer.awaitPref("key_halloween_banner_url"));
            assertEquals(2, server.requests.size());
            JSONObject body = new JSONObject(server.body("/event_banner"));
            assertEquals(1, body.getInt("status"));
            assertEquals(3, body.getInt("level"));
            assertTrue(server.request("/event_banner").contains("eventName=halloween_2016"));
        }
    }

    @Test
    public void backupAddressOnlyWhenShareHostDoesNotResolve() {
        assertTrue(ShareUploadHelper.isUseBackupIp(
                "Unable to resolve host \"api.share.example\": No address associated with hostname"));
        assertFalse(ShareUploadHelper.isUseBackupIp(
                "Unable to resolve host \"other.example\": No address associated with hostname"));
        assertFalse(ShareUploadHelper.isUseBackupIp("failed to connect to api.share.example"));
        assertFalse(ShareUploadHelper.isUseBackupIp(null));
    }

    @Test
    public void collectionWallComposeSendsCoverUnderUrl() throws Exception {
        SharedPrefs.setString("key_share_cd_file_url", "http://h5/cd.jpg");
        try (ShareServer server = new ShareServer()) {
            NativeUtil.getNativeInterface().collectionWallClickShareBtn(7, "Song", "my words", "desc");

            JSONObject body = new JSONObject(server.body("/event_banner"));
            assertEquals("http://h5/cd.jpg", body.getString("url"));
            assertEquals("Song", body.getString("songName"));
            assertEquals("my words", body.getString("words"));
        }
    }
}

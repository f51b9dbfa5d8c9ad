/*
 * Holds the data for one exit-game promotion card and converts it to and from a JSON string. The
 * full constructor fills every field from a chosen promotion. toJson writes the same keys that the
 * string constructor reads, so a card can be passed along as text and rebuilt. Fields declared in
 * BaseCardInfo (id, package, name, jump type and URL, priority) are set directly alongside this
 * class's own fields.
 */
package com.ixvotec.exitpopup;

import android.text.TextUtils;

import com.ixvotec.internalpush.data.BaseCardInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ExitGameCardInfo extends BaseCardInfo {
    public String mIconImagePath;
    public String mBgImagePath;
    public String mTitle;
    public String mSubtitle;
    /**
     * These two are private and have no accessor here, so they are carried only through the
     * constructors and toJson.
     */
    private int proType;
    private int rewardCounts;
    public String mButtonTxt;

    /**
     * Copies each argument into its field as given, with no checks; the image paths are expected
     * to be local file paths, which is what getInfoForShowNt passes.
     */
    public ExitGameCardInfo(long proId, String pkgName, String proName,
                            String iconImgPath, String bgImgPath,
                            String title, String subtitle,
                            int proType, int rewardCounts,
                            int jumpType, String jumpUrl, String buttonTxt,long priority) {
        this.proId = proId;
        this.pkgName = pkgName;
        this.proName = proName;
        this.mIconImagePath = iconImgPath;
        this.mBgImagePath = bgImgPath;

        this.mTitle = title;
        this.mSubtitle = subtitle;

        this.proType = proType;
        this.rewardCounts = rewardCounts;

        this.jumpType = jumpType;
        this.jumpUrl = jumpUrl;
        this.mButtonTxt = buttonTxt;
        this.priority = priority;
    }

    /**
     * A null or empty string skips parsing entirely, leaving every field at its Java default (null
     * for strings, 0 for numbers).
     */
    public ExitGameCardInfo(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // Each key is applied only when it is present and not JSON null, so a missing key
                // keeps the field's default rather than failing the whole parse.
                if (!jsonObject.isNull("pro_id")) {
                    proId = jsonObject.getLong("pro_id");
                }
                if (!jsonObject.isNull("pkg_name")) {
                    pkgName = jsonObject.getString("pkg_name");
                }
                if (!jsonObject.isNull("pro_name")) {
                    proName = jsonObject.getString("pro_name");
                }
                if (!jsonObject.isNull("icon_image_path")) {
                    mIconImagePath = jsonObject.getString("icon_image_path");
                }

                if (!jsonObject.isNull("bg_image_path")) {
                    mBgImagePath = jsonObject.getString("bg_image_path");
                }
                if (!jsonObject.isNull("title")) {
                    mTitle = jsonObject.getString("title");
                }
                if (!jsonObject.isNull("subtitle")) {
                    mSubtitle = jsonObject.getString("subtitle");
                }
                if (!jsonObject.isNull("pro_type")) {
                    proType = jsonObject.getInt("pro_type");
                }
                if (!jsonObject.isNull("reward_counts")) {
                    rewardCounts = jsonObject.getInt("reward_counts");
                }
                if (!jsonObject.isNull("jump_type")) {
                    jumpType = jsonObject.getInt("jump_type");
                }

                if (!jsonObject.isNull("jump_url")) {
                    jumpUrl = jsonObject.getString("jump_url");
                }
                if (!jsonObject.isNull("button_txt")) {
                    mButtonTxt = jsonObject.getString("button_txt");
                }
                // optInt yields 0 when "priority" is absent or not numeric, so unlike the other
                // keys it always assigns a value.
                priority = jsonObject.optInt("priority");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes every field under the same key names the string constructor reads; org.json drops a
     * key whose value is null, so a null string field stays null after the round trip.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pro_id", proId);
            jsonObject.put("pkg_name", pkgName);
            jsonObject.put("pro_name", proName);
            jsonObject.put("icon_image_path", mIconImagePath);

            jsonObject.put("bg_image_path", mBgImagePath);
            jsonObject.put("title", mTitle);
            jsonObject.put("subtitle", mSubtitle);
            jsonObject.put("pro_type", proType);

            jsonObject.put("reward_counts", rewardCounts);
            jsonObject.put("jump_type", jumpType);
            jsonObject.put("jump_url", jumpUrl);
            jsonObject.put("button_txt", mButtonTxt);
            jsonObject.put("priority",priority);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returns the object as text even if a put failed, so the result may lack keys but is
        // never null.
        return jsonObject.toString();
    }
}

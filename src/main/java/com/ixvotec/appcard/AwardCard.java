/*
 * Holds one promotion card: display text, image URL and cached path, target package and link,
 * reward type and amount, and the show limits used when choosing cards. A card is built from a
 * JSON string or object, with missing keys read as 0 or empty strings, and the source object is
 * kept in jsonData. toJson returns that stored object with the cached icon path added. toObject
 * builds a fresh object from the fields for storage.
 */
package com.ixvotec.appcard;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AwardCard {

    public int card_id;  //卡片id
    public int priority; //卡排序优先级
    public int scene_type; //奖励场景分类 1->钻石 2->金币 3->无奖励
    public int reward_counts; //奖励值
    public int continue_show_max; //连续展示最大次数
    public int total_show_max; //同一个卡，总展示最多次数
    public int interval_show; //时间间隔
    public String pkg; // 包名
    public String image_url; //图片地址
    public String title; //标题
    public String subtitle; //描述
    public String button_txt; //按钮文本
    public String url; //跳转地址
    public int jumpType;
    public String image_path; //本地路径
    /**
     * The same object the card was built from, not a copy, so changes made by toJson are visible
     * to whoever passed it in.
     */
    public JSONObject jsonData;

    /**
     * If the string is not valid JSON, the exception is caught, every field keeps its default of 0
     * or null, and jsonData stays null.
     */
    public AwardCard(String json) {
        try {
            JSONObject object = new JSONObject(json);
            card_id = object.optInt("card_id");
            priority = object.optInt("priority");
            scene_type = object.optInt("scene_type");
            reward_counts = object.optInt("reward_counts");
            continue_show_max = object.optInt("continue_show_max");
            total_show_max = object.optInt("total_show_max");
            interval_show = object.optInt("interval_show");
            pkg = object.optString("pkg");
            image_url = object.optString("image_url");
            title = object.optString("title");
            subtitle = object.optString("subtitle");
            button_txt = object.optString("button_txt");
            url = object.optString("url");
            jumpType = object.optInt("jumpType");
            image_path = object.optString("image_path");
            jsonData = object;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the string constructor, this one catches nothing, so the object must not be null.
     */
    public AwardCard(JSONObject object) {
        card_id = object.optInt("card_id");
        priority = object.optInt("priority");
        scene_type = object.optInt("scene_type");
        reward_counts = object.optInt("reward_counts");
        continue_show_max = object.optInt("continue_show_max");
        total_show_max = object.optInt("total_show_max");
        pkg = object.optString("pkg");
        image_url = object.optString("image_url");
        title = object.optString("title");
        subtitle = object.optString("subtitle");
        button_txt = object.optString("button_txt");
        url = object.optString("url");
        jumpType = object.optInt("jumpType");
        image_path = object.optString("image_path");
        interval_show = object.optInt("interval_show");
        jsonData = object;
    }

    /**
     * Writes the cached icon path into jsonData itself. Later calls and other holders of jsonData
     * see the added image_path. A card whose JSON did not parse gives "".
     */
    public String toJson(){
        String json = "";
        if (jsonData == null) {
            return json;
        }
        try {
            if (TextUtils.isEmpty(image_url)) {
                json = jsonData.toString();
            } else {
                String path = ImageCache.getIconPath(image_url);
                jsonData.put("image_path", path);
                json = jsonData.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * image_path is not written, so a card rebuilt from this object reads it back as an empty
     * string; toJson adds it again when image_url is set.
     */
    public JSONObject toObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("card_id", card_id);
            object.put("priority", priority);
            object.put("scene_type", scene_type);
            object.put("reward_counts", reward_counts);
            object.put("continue_show_max", continue_show_max);
            object.put("total_show_max", total_show_max);
            object.put("interval_show", interval_show);
            object.put("pkg", pkg);
            object.put("image_url", image_url);
            object.put("title", title);
            object.put("subtitle", subtitle);
            object.put("button_txt", button_txt);
            object.put("url", url);
            object.put("jumpType", jumpType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}

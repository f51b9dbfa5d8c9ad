/*
 * Chooses which promotion card to show on each screen and grants install rewards. Card lists come
 * from cloud config for each section. preloadAppCardData caches their images, and getShowCardData
 * sorts a section's cards by priority and returns the first one that is not capped, clicked,
 * installed, uncached or recently installed. Show counts and click flags are kept in PrefStore for
 * each card id. Clicked cards that have a package are saved by saveAwardCard. addCardAward later
 * grants the reward for any saved card whose package is installed: it removes the card from the
 * list, counts it toward the daily cap and records an install time that marks the card unavailable
 * for under seven days.
 */
package com.ixvotec.appcard;

import android.os.Handler;
import android.text.TextUtils;

import com.ixvotec.channel.ProcessUtil;
import com.ixvotec.cloud.CloudConfigManager;
import com.ixvotec.report.NeituiCardReport;
import com.ixvotec.report.NeituiInstallReport;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.TipsGetGiftSuccedDialog;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.NetworkUtil;
import com.ixvotec.util.PackageUtils;
import com.ixvotec.util.TaskQueue;
import com.ixvotec.util.async.BackgroundExecutor;
import com.ixvotec.util.prefs.PrefStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardManager {

    private static CardManager instance;

    /**
     * Holds the JSON array of cards saved by saveAwardCard that are waiting for their package to
     * be installed.
     */
    private static final String KEY_APP_CARD_INSTALL = "card_install:"; //存储安装的卡片
    /**
     * Suffixed with the day string from getYearConcatDay, so each day counts under its own key and
     * the count starts over when that string changes.
     */
    private static final String KEY_AWARD_MAX_COUNT = "award_max:"; //获取奖励次数
    private static final String KEY_CLICK_COUNT = "card_click:"; //卡片是否点击过
    private static final String KEY_SHOW_COUNT = "card_show:"; //卡片连续展示次数
    private static final String KEY_SHOW_MAX_COUNT = "card_show_max:"; //卡片累计展示次数

    /**
     * Sorts by priority, highest first. Priorities 5, 9, 1 come out as 9, 5, 1, and equal
     * priorities keep their list order because Collections.sort is stable.
     */
    static class PriorityComparator implements Comparator<AwardCard> {
        @Override
        public int compare(AwardCard e1, AwardCard e2) {
            return e1.priority < e2.priority ? 1 : (e1.priority == e2.priority ? 0 : -1);
        }
    }

    public static CardManager getInstance() {
        if (instance == null) {
            synchronized (CardManager.class) {
                if (instance == null) {
                    instance = new CardManager();
                }
            }
        }
        return instance;
    }

    /**
     * 添加安装卡片奖励
     */
    public void addCardAward() {
        BackgroundExecutor.post(new Runnable() {
            @Override
            public void run() {
                // grantAward rewrites the stored list, but this loop walks the copy loaded here,
                // so removals do not shift its indices.
                List<AwardCard> cards = loadInstalledCards();
                if (cards != null && cards.size() != 0) {
                    int count = cards.size();
                    for (int i = 0; i < count; i++) {
                        final AwardCard card = cards.get(i);
                        boolean isHav = PackageUtils.isHasPackage(GameApp.mContext, card.pkg);
                        if (isHav) {
                            grantAward(card);
                        }
                    }
                }
            }
        });
    }

    /**
     * 返回需要展示的卡页面数据
     *
     * @param section 页面
     * @return 卡片数据
     */
    public String getShowCardData(final int section) {
        String data = CloudConfigManager.getInstance().getData(2, getSectionName(section));
        // 3 is passed as the default cap; pickCard returns no card once today's award count
        // reaches this value.
        int awardMax = CloudConfigManager.getInstance().getIntValue(2,
                "section_common", "cloud_key_card_award_max_day", 3);
        AwardCard card;
        String json = "";
        if (TextUtils.isEmpty(data)) {
            //没有配置广告
            reportCard(5, section, 0, "");
        } else {
            card = pickCard(data, section, awardMax);
            if (card != null) {
                json = card.toJson();
            }
        }
        // Empty when the section has no config or no card qualifies; otherwise the chosen card's
        // JSON with image_path filled in.
        return json;
    }

    /**
     * 启动时，预下载数据和图片
     */
    public void preloadAppCardData() {
        // 只在游戏进程执行
        final boolean isUIProcess = ProcessUtil.IsUIProcess();
        // Outside the UI process nothing is preloaded.
        if (isUIProcess) {
            BackgroundExecutor.post(new Runnable() {
                @Override
                public void run() {
                    // True only when the cloud flag disallows image loading and the device is not
                    // on Wi-Fi. ImageCache receives this as neverShow.
                    boolean neverShow = !CloudConfigManager.getInstance().getBooleanValue(2,
                            "section_common", "cloud_key_is_load_card_image", true)
                            && !CardUtils.isWifiNetworkAvailable(GameApp.mContext);
                    boolean isNetWork = NetworkUtil.isNetworkAvailable(GameApp.mContext);
                    String[] sections = {"section_result_card", "section_setting_card",
                            "section_battle_card", "section_popup_card"};
                    for (String section : sections) {
                        String data = CloudConfigManager.getInstance().getData(2, section);
                        if (TextUtils.isEmpty(data)) {
                            continue;
                        }
                        List<AwardCard> cards = parseCards(data);
                        if (cards == null || cards.size() <= 0) {
                            continue;
                        }
                        // Sorted so that images for higher-priority cards are requested first.
                        Collections.sort(cards, new PriorityComparator());
                        for (AwardCard card : cards) {
                            // 缓存图片
                            ImageCache.startLoadImage(card, section, isNetWork, neverShow);
                        }
                    }
                }
            });
        }
    }

    /**
     * 需要上报的APP包名
     */
    public void reportAppInstallByCloud() {
        String content = CloudConfigManager.getInstance().getStringValue(2,
                "section_common", "cloud_key_report_app_install", "");
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // Each package name from the split list gets its own install report.
        List<String> apps = CardUtils.splitString(content);
        if (apps == null || apps.size() == 0) {
            return;
        }
        int count = apps.size();
        for (int i = 0; i < count; i++) {
            NeituiInstallReport.reportNeituiInstall(apps.get(i));
        }
    }

    /**
     * 保存展示卡片效果点击时
     *
     * @param data 卡片
     */
    public void saveAwardCard(String data) {
        AwardCard card = new AwardCard(data);
        // Cards without a package are not saved, because addCardAward can match saved cards only
        // by installed package.
        if (card != null && !TextUtils.isEmpty(card.pkg)) {
            List<AwardCard> cards = loadInstalledCards();
            if (cards != null) {
                boolean isRepeat = false;
                int count = cards.size();
                for (int i = 0; i < count; i++) {
                    if (card.card_id == cards.get(i).card_id) {
                        isRepeat = true;
                        break;
                    }
                }
                // A card whose card_id is already stored is left as it is; otherwise the whole
                // list is written back through toObject, which drops image_path.
                if (!isRepeat) {
                    cards.add(card);
                    JSONArray array = new JSONArray();
                    for (AwardCard storedCard : cards) {
                        array.put(storedCard.toObject());
                    }
                    PrefStore.putString(KEY_APP_CARD_INSTALL, array.toString());
                }
            }
        }
    }

    /**
     * 每天成功安装获取奖励次数统计
     */
    public void saveAwardMaxOfDay() {
        int times = PrefStore.getInt(KEY_AWARD_MAX_COUNT + CardUtils.getYearConcatDay());
        // A stored -1 is treated as no awards yet, e.g. -1 → 0 → stored 1; any other value n is
        // stored as n + 1.
        if (times == -1) {
            times = 0;
        }
        PrefStore.putInt(KEY_AWARD_MAX_COUNT + CardUtils.getYearConcatDay(), ++times);
    }

    /**
     * 记录卡片效果点击状态
     *
     * @param data 卡片数据
     */
    public void saveCardClickCounts(String data) {
        AwardCard card = new AwardCard(data);
        // A card_id of 0, which is also what an unparsable string yields, records nothing.
        if (card != null && card.card_id != 0) {
            //记录已点击
            PrefStore.putBoolean(KEY_CLICK_COUNT + card.card_id, true);
        }
    }

    /**
     * 卡片效果展示时统计
     *
     * @param id 卡片Id
     */
    public void saveCardShowCounts(int id) {
        // 連續展示次數
        int count = PrefStore.getInt(KEY_SHOW_COUNT + id);
        if (count == -1) {
            count = 0;
        }
        // Consecutive count, cleared by pickCard when it restarts the rotation.
        PrefStore.putInt(KEY_SHOW_COUNT + id, ++count);
        // 需要累计展示次數（状态變化）
        int countMax = PrefStore.getInt(KEY_SHOW_MAX_COUNT + id);
        if (countMax == -1) {
            countMax = 0;
        }
        // Total count, which only the popup section compares with total_show_max; no shown code
        // resets it.
        PrefStore.putInt(KEY_SHOW_MAX_COUNT + id, ++countMax);
    }

    /**
     * 筛选出能展示的卡片，卡片优先级展示控制
     *
     * @param data      所有卡片数据
     * @param awardMax  每天获取奖励最大值
     * @param section   卡片所在页面
     * @return 返回卡片
     */
    private AwardCard pickCard(String data, int section, int awardMax) {
        AwardCard card = null;
        List<AwardCard> cards = parseCards(data);
        //当天达到获取积分次数最大值
        int times = PrefStore.getInt(KEY_AWARD_MAX_COUNT + CardUtils.getYearConcatDay());
        // Checked before any card is examined: once today's award count reaches awardMax, no card
        // is returned and status 4 is reported.
        if (times >= awardMax) {
            //获取奖励次数已满，不能继续展示
            reportCard(4, section, 0, "");
            return card;
        }
        if (cards == null || cards.size() <= 0) {
            return card;
        }
        //按照卡片优先级排序
        Collections.sort(cards, new PriorityComparator());
        // The first pass returns the highest-priority card that is under its consecutive show
        // limit, not clicked and in state 0, and, for the popup section, also under its total show
        // limit.
        for (AwardCard tempCard : cards) {
            //是否达到连续展示次数或者已经点击过
            int count = PrefStore.getInt(KEY_SHOW_COUNT + tempCard.card_id);
            boolean isClick = PrefStore.getBoolean(KEY_CLICK_COUNT + tempCard.card_id);
            if ((section != CardUtils.POPUP_SCENE || PrefStore.getInt(KEY_SHOW_MAX_COUNT + tempCard.card_id) < tempCard.total_show_max)
                    && !isClick && count < tempCard.continue_show_max
                    && getCardStatus(tempCard) == 0) {
                return tempCard;
            }
        }
        // Reached when every card failed the first pass. The rotation restarts by clearing the
        // consecutive counts and click flags of each card still allowed in this section, and the
        // highest-priority card in state 0 is chosen. Example: card A (priority 9), shown twice
        // with continue_show_max 2, and card B (priority 5), clicked, both fail the first pass;
        // here both are reset and A is returned if its status is 0.
        int count = cards.size();
        for (int i = 0; i < count; i++) {
            AwardCard tempCard = cards.get(i);
            if (section != CardUtils.POPUP_SCENE || PrefStore.getInt(KEY_SHOW_MAX_COUNT + tempCard.card_id) < tempCard.total_show_max) {
                //重置展示和点击状态，重新开始轮换
                PrefStore.putInt(KEY_SHOW_COUNT + tempCard.card_id, 0);
                PrefStore.putBoolean(KEY_CLICK_COUNT + tempCard.card_id, false);
                int state = getCardStatus(tempCard);
                if (card == null && state == 0) {
                    //选出一个最高优先级的卡片
                    card = tempCard;
                }
                // If nothing was picked, only the last card's state is reported, and only when
                // that card passed the popup check.
                if (card == null && i == count - 1) {
                    reportCard(state, section, tempCard.card_id, tempCard.pkg);
                }
            }
        }
        return card;
    }

    /**
     * 获取页面名称
     *
     * @param section 页面
     * @return 页面名称
     */
    private String getSectionName(int section) {
        String sectionName = "";
        switch (section) {
            case CardUtils.RESULT_SCENE:
                sectionName = "section_result_card";
                break;
            case CardUtils.SETTING_SCENE:
                sectionName = "section_setting_card";
                break;
            case CardUtils.BATTLE_SCENE:
                sectionName = "section_battle_card";
                break;
            case CardUtils.POPUP_SCENE:
                sectionName = "section_popup_card";
                break;
        }
        // An unknown section gives an empty name.
        return sectionName;
    }

    /**
     * @param status  位置状态
     * @param section 页面
     * @param cardId  卡片id
     * @param pkg     卡片pkg
     */
    private void reportCard(int status, int section, int cardId, String pkg) {
        // Only the result, setting and battle sections are reported; popup calls do nothing.
        if (section == CardUtils.RESULT_SCENE || section == CardUtils.SETTING_SCENE || section == CardUtils.BATTLE_SCENE) {
            int cardStatus = 0;
            // Maps input 5, 1, 2, 3, 4 to 12, 13, 14, 15, 16; any other status, including 0, is
            // not reported.
            if (status == 5) {
                cardStatus = 12;
            } else if (status == 1) {
                cardStatus = 13;
            } else if (status == 2) {
                cardStatus = 14;
            } else if (status == 3) {
                cardStatus = 15;
            } else if (status == 4) {
                cardStatus = 16;
            }
            if (cardStatus != 0) {
                NeituiCardReport.reportNeituiCard(CardUtils.getTrackerSection(section), cardId, pkg, cardStatus);
            }
        }
    }

    /**
     * 解析卡片数据
     *
     * @param json 数据
     * @return 卡片列表
     */
    private List<AwardCard> parseCards(String json) {
        List<AwardCard> cards = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(json);
            JSONArray array = object.getJSONArray("data");
            //解析卡片
            int count = array.length();
            for (int i = 0; i < count; i++) {
                cards.add(new AwardCard(array.optJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON or a missing data array yields null, while an empty array yields an
            // empty list. Callers check for both.
            cards = null;
        }
        return cards;
    }

    /**
     * 检测卡片状态
     *
     * @param card 卡
     * @return 合法状态0 正常 1已安装 2数据未缓存 3未达到安装间隔时间
     */
    private int getCardStatus(AwardCard card) {
        int status = 0;
        // The checks run in order, so an installed package returns 1 even if its icon is not
        // cached.
        boolean isHav = PackageUtils.isHasPackage(GameApp.mContext, card.pkg);
        if (isHav) {
            //已安装
            status = 1;
        } else if (!ImageCache.isCacheIcon(card.image_url)) {
            //缓存未完成
            status = 2;
        } else {
            //判断距上次安装的间隔天数
            String data = LocalCache.get(GameApp.mContext).getAsString(String.valueOf(card.card_id));
            // The value is the install time in milliseconds that grantAward stores under the card
            // id. A card installed 3 days ago gives day 3, which is under 7, so the status is 3; a
            // value that is not a number is ignored and the status stays 0.
            if (!TextUtils.isEmpty(data)) {
                try {
                    long last = Long.valueOf(data);
                    if (last > 0) {
                        int day = CardUtils.getDayInterval(last, System.currentTimeMillis());
                        if (day < 7) {
                            status = 3;
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        return status;
    }

    /**
     * 获取卡片安装数据
     *
     * @return 卡片列表
     */
    private List<AwardCard> loadInstalledCards() {
        List<AwardCard> cards;
        String json = PrefStore.getString(KEY_APP_CARD_INSTALL);
        // Never returns null: a missing value or unreadable JSON gives an empty list.
        if (TextUtils.isEmpty(json)) {
            cards = new ArrayList<>();
        } else {
            cards = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(json);
                int count = array.length();
                for (int i = 0; i < count; i++) {
                    cards.add(new AwardCard(array.optJSONObject(i)));
                }
            } catch (JSONException e1) {
                // Falls back to reading a single stored object as a one-card list before giving
                // up.
                try {
                    JSONObject object = new JSONObject(json);
                    cards.add(new AwardCard(object));
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                e1.printStackTrace();
            }
        }
        return cards;
    }

    /**
     * 从数组中删除指定元素
     *
     * @param card 要删除的卡片
     */
    private void removeInstalledCard(AwardCard card) {
        List<AwardCard> cards = loadInstalledCards();
        // Only the first entry with the card's id is removed, and the list is rewritten even when
        // no entry matched; with an empty list nothing is written.
        if (cards != null && cards.size() > 0) {
            int count = cards.size();
            for (int i = 0; i < count; i++) {
                if (card.card_id == cards.get(i).card_id) {
                    cards.remove(i);
                    break;
                }
            }
            JSONArray array = new JSONArray();
            for (AwardCard storedCard : cards) {
                array.put(storedCard.toObject());
            }
            PrefStore.putString(KEY_APP_CARD_INSTALL, array.toString());
        }
    }

    /**
     * 安装成功后发放奖励
     *
     * @param card 卡片
     */
    private void grantAward(final AwardCard card) {
        // Taken off the clicked-card list before the reward is queued, so an addCardAward run
        // before the queued task has run does not grant it again.
        removeInstalledCard(card);
        // Recommendation cards give no currency; they only notify and record the install time that
        // getCardStatus uses.
        if (card.scene_type == CardUtils.AWARD_RECOM) {
            TaskQueue.addTask(new TaskQueue.Task() {
                @Override
                public void execute() {
                    NativeUtil.notifyCheckRecommendInstalled();
                    //记录安装时间
                    LocalCache.get(GameApp.mContext).put(String.valueOf(card.card_id), String.valueOf(System.currentTimeMillis()));
                }
            });
        } else {
            NativeUtil.DiamondToLogFile("gold_source_card_install=" + card.scene_type + ", =" + card.card_id);
            // Counted toward today's cap at once, before the queued task adds the currency.
            saveAwardMaxOfDay();
            TaskQueue.addTask(new TaskQueue.Task() {
                @Override
                public void execute() {
                    if (card.scene_type == CardUtils.AWARD_DIAMOND) {
                        //钻石
                        NativeUtil.addDiamonds(CardUtils.APP_CARD_AWARD_CODE, card.reward_counts);
                    } else if (card.scene_type == CardUtils.AWARD_GOLD) {
                        //金币
                        NativeUtil.modifyGold(true, card.reward_counts, "");
                    }
                    NativeUtil.notifyCheckRecommendInstalled();
                    //记录安装时间
                    LocalCache.get(GameApp.mContext).put(String.valueOf(card.card_id), String.valueOf(System.currentTimeMillis()));
                }
            });
            // The success dialog, with the amount and type, is posted 500 ms later on a Handler
            // created on the calling thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TipsGetGiftSuccedDialog.showTipsGetSuccedDialog(GameApp.mContext, card.reward_counts, card.scene_type);;
                }
            }, 500);
        }
    }
}

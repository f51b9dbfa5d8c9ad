package com.ixvotec.internalpush;

import android.content.Context;

import com.ixvotec.internalpush.core.image.ImageLoadManager;
import com.ixvotec.internalpush.data.BaseParseCloudData;
import com.ixvotec.internalpush.data.PushData;
import com.ixvotec.internalpush.data.PushInfoData;
import com.ixvotec.internalpush.jump.JumpHelper;

import java.util.HashMap;

/**
 * One of the module's own promotion sections (config id CloudFunctionUtil.getCloudFunctionType()),
 * with its report type. The first get of a section registers it with ImageLoadManager.
 */
class PromotionSection extends BaseParseCloudData {
    static final String OPEN_SCREEN = "section_open_screen";
    static final String INSERT_SCREEN = "section_insert_screen";
    static final String SETTING_CARD = "section_push_setting_card";
    static final String RESULT_CARD = "section_push_result_card";
    static final String FAMILY_GAMES = "section_family_games";
    static final String HIT_TOP_VIDEO = "section_hit_top_video";
    /** Report type of the small videos, which have no section (5 is the exit popup's). */
    static final int TYPE_SMALL_VIDEO = 8;

    private static final String[] NAMES = {OPEN_SCREEN, INSERT_SCREEN, SETTING_CARD, RESULT_CARD, FAMILY_GAMES, HIT_TOP_VIDEO};
    private static final int[] TYPES = {1, 2, 3, 4, 6, 7};
    private static final HashMap<String, PromotionSection> sections = new HashMap<>();

    private final String sectionName;
    private final int reportType;
    private int scene;

    private PromotionSection(Context context, String sectionName, int reportType) {
        this.appContext = context;
        this.sectionName = sectionName;
        this.reportType = reportType;
    }

    static synchronized PromotionSection get(String name) {
        PromotionSection section = sections.get(name);
        if (section == null) {
            int type = 0;
            for (int i = 0; i < NAMES.length; i++) {
                if (NAMES[i].equals(name)) {
                    type = TYPES[i];
                }
            }
            Context context = ContextHolder.mContext == null ? null : ContextHolder.mContext.getApplicationContext();
            section = new PromotionSection(context, name, type);
            sections.put(name, section);
            ImageLoadManager.getInstance().addImgPathObject(section);
        }
        return section;
    }

    /**
     * Registers (and so preloads) every section.
     */
    static void loadAll() {
        for (String name : NAMES) {
            get(name);
        }
    }

    @Override
    public String getSectionName() {
        return sectionName;
    }

    /**
     * The scene the next reports carry.
     */
    void setScene(int scene) {
        this.scene = scene;
    }

    /**
     * canShow on fresh data; a "not shown" row is sent when report is true.
     */
    boolean check(boolean isNewPlayer, boolean report) {
        boolean canShow = canShow(isNewPlayer, true);
        if (!canShow && report) {
            InternalPushReporter.getInst().reportNeituiApp(reportType, 4, "", 0, notShowDetail, scene, 0, 0);
        }
        return canShow;
    }

    /**
     * The entry the last check picked, or null.
     */
    PushInfoData getShowEntry() {
        return showList.isEmpty() ? null : showList.get(0);
    }

    /**
     * Counts the picked entry as shown and reports it.
     */
    @Override
    public String getInfoForShow(boolean report) {
        PushInfoData entry = getShowEntry();
        String info = super.getInfoForShow(report);
        if (info != null && report) {
            report(1, entry);
        }
        return info;
    }

    /**
     * Opens the target, marks the entry clicked and reports the click.
     */
    void onClick(Context context, PushData data) {
        JumpHelper.JumpByType(context, data);
        updateShowedStatus(data.getProId(), 2);
        report(2, data);
    }

    void report(int action, PushData data) {
        InternalPushReporter.getInst().reportNeituiApp(reportType, action, data.getPkgName(), data.getProId(), "", scene, 0, data.getPriority());
    }
}

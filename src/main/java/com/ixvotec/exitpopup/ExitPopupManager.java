/*
 * Singleton that puts the exit-game popup behind the InternalPushScreen interface and hands
 * eligibility checks, show data and not-show reasons to ExitGameParseCloudData. showExitGamePopup
 * packs the show data, the song count and the played-song texts into an Intent and starts
 * ReportService with an exit-popup command. The popup's clicks come back through onClickAd and
 * onClickShield, which jump, record status or shield time, and report. Both handlers read the
 * scene stored by the latest canShow call, and onClickAd also reads the listener set through
 * setListener, so those calls must come first for the reports and close callback to be right.
 */
package com.ixvotec.exitpopup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixvotec.base.util.DebugLog;
import com.ixvotec.internalpush.InternalPushReporter;
import com.ixvotec.internalpush.InternalPushScreen;
import com.ixvotec.internalpush.jump.JumpHelper;
import com.ixvotec.internalpush.data.PushData;
import com.ixvotec.tile2.ui.ReportService;
import com.ixvotec.util.AppServiceUtil;
import com.ixvotec.util.SharedPrefs;

import java.util.HashMap;

public class ExitPopupManager implements InternalPushScreen {

    /**
     * Stays 0 until canShow is first called.
     */
    private int scene = 0;

    /**
     * May be null; onClickAd checks it before calling onClose.
     */
    private InternalPushListener listener;

    private static class InstanceHolder {
        /**
         * The holder class is only loaded on the first getInst call, so the instance is created
         * lazily, and the JVM's class initialisation makes that creation happen once.
         */
        private static ExitPopupManager INSTANCE = new ExitPopupManager();
    }

    public static ExitPopupManager getInst() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public boolean canShow(final Context context, final int scene, final boolean isNewPlayer) {
        // The scene is kept as a side effect. Click reports use it later through getScene, so
        // they report the scene from the most recent canShow call.
        this.scene = scene;
        return ExitGameParseCloudData.getInstance(context).canShow(isNewPlayer, true);
    }

    @Override
    public void show(final Context context) {
    }

    public void showExitGamePopup(Activity context, int songnum, final String[] playedSongsText) {
        String exitData = getInfoForShow(context);
        DebugLog.d("Exit game show");
        // The Intent goes to ReportService, not to the popup activity, but its extras use the
        // activity's own keys so the same names can be copied onward.
        Intent intent = new Intent(context, ReportService.class);
        intent.putExtra("command_start_report", "command_game_exit_popup");
        intent.putExtra(GameExitPopupActivity.GAME_EXIT_POPDATA, exitData);
        intent.putExtra(GameExitPopupActivity.GAME_EXIT_POP_SONGNUM, songnum);
        intent.putExtra(GameExitPopupActivity.GAME_EXIT_POP_PLAYEDSONG_TEXT, playedSongsText);
        AppServiceUtil.startService(context, intent);
    }

    @Override
    public String getInfoForShow(final Context context) {
        return ExitGameParseCloudData.getInstance(context).getInfoForShow(true);
    }

    public HashMap<String, Integer> getNotCanshowReasonMap(final Context context) {
        return ExitGameParseCloudData.getInstance(context).getNotShowReasonMap();
    }

    /**
     * 得到没有数据时的网络状态
     * 
     * @param context
     * @return 0：无记录 5：记录为true 50：记录为false
     */
    public int getNotdataNetState(final Context context) {
        // Returns 0 when no entry is recorded, 5 when the stored flag is true and 50 when it is
        // false.
        int state = 0;
        if (ExitGameParseCloudData.getInstance(context).mNotDataNetStateMap.containsKey(ExitGameParseCloudData.NOT_DATA)) {
            // The value is unboxed to boolean, so the map must hold a non-null Boolean under
            // NOT_DATA.
            boolean wifi = ExitGameParseCloudData.getInstance(context).mNotDataNetStateMap.get(ExitGameParseCloudData.NOT_DATA);
            if (wifi) {
                state = 5;
            } else {
                state = 50;
            }
        }
        return state;
    }

    @Override
    public void onClickAd(final Context context, final PushData pushData) {
        // A null pushData skips everything, including the jump, the status update, the listener
        // callback and the report.
        if (pushData != null) {
            JumpHelper.JumpByType(context, pushData);
            ExitGameParseCloudData.getInstance(context).updateShowedStatus(pushData.getProId(),
                    2);
            if (listener != null) {
                listener.onClose();
            }
            // The scene argument comes from the most recent canShow call, not from pushData.
            InternalPushReporter.getInst().reportNeituiApp(5, 2, pushData.getPkgName(),
                    pushData.getProId(), "", getScene(), 0,
                    pushData.getPriority());
        }
    }

    @Override
    public void onClickClose(final Context context, final PushData pushData) {
    }

    public int getScene() {
        return scene;
    }

    @Override
    public boolean onBackPressed(Context context, PushData pushData) {
        // Always returns false and takes no action.
        return false;
    }

    @Override
    public void setListener(InternalPushListener listener) {
        this.listener = listener;
    }

    public void onClickShield(Context context, PushData pushData) {
        // Unlike onClickAd, pushData must be non-null here. The key joins the prefix, the section
        // name and the package name with no separator, and stores the current time in
        // milliseconds.
        SharedPrefs.setLong(
                "last_last_shield_time" + ExitGameParseCloudData.getInstance(context).getSectionName()
                        + pushData.getPkgName(),
                System.currentTimeMillis());
        InternalPushReporter.getInst().reportNeituiApp(5, 11, pushData.getPkgName(),
                pushData.getProId(), "", getScene(), 0,
                pushData.getPriority());
    }
}

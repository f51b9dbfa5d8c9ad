/*
 * Boots the real application under Robolectric and prints a report more than it checks. The report
 * covers the process name, the launched activity and its view tree, any dialog still showing, each
 * service start and the captured log. With no app.process property, the launcher activity is
 * built, and its content view must be the Cocos2dx GL surface. Otherwise the app is restarted
 * under the process name the property gives. Either branch then drains the started services, and
 * in the :service branch each ReportService intent is fed to a single service instance.
 */
package com.ixvotec.tile2;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvotec.channel.ProcessUtil;
import com.ixvotec.tile2.ui.ReportService;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric creates the Application that the manifest names, and the launcher intent
 * starts its activity, as Android joins them. Prints what the player's screen holds and the app's
 * log. With -Dapp.process=:service (or :web) it poses as that process instead: the process name
 * is set and the Application starts again, as Android does in a new process; as :service it also
 * runs ReportService with the intents the start sent it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof GameApp);
        // An empty default selects the UI-process branch.
        String process = System.getProperty("app.process", "");
        StringBuilder out = new StringBuilder();
        if (process.isEmpty()) {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            assertNotNull(launch);
            // The launcher class is taken from the manifest's launch intent and started with that
            // intent, so its action and extras match a real launch.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // Idling lets work posted during setup, such as dialogs, run before the screen is
            // dumped.
            shadowOf(Looper.getMainLooper()).idle();
            out.append("process ").append(ProcessUtil.getProcessName()).append('\n');
            out.append("activity ").append(activity.getClass().getName())
                    .append(activity.isFinishing() ? " (finishing)" : " (resumed)").append('\n');
            View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            dump(content, "  ", out);
            // Only the latest dialog is dumped, and only while it is still showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                out.append("dialog ").append(dialog.getClass().getName()).append('\n');
                dump(dialog.getWindow().getDecorView(), "  ", out);
            }
            assertSame(Cocos2dxGLSurfaceView.getInstance(), content);
        } else {
            // Robolectric has already started the app as the UI process: its service starts are dropped.
            while (shadowOf(app).getNextStartedService() != null) {
            }
            // The process name has to be set before ProcessUtil.init and the second onCreate, so
            // that the start takes the branch for that process.
            ShadowApplication.setProcessName(app.getPackageName() + process);
            ProcessUtil.init(app);
            app.onCreate();
            shadowOf(Looper.getMainLooper()).idle();
            out.append("process ").append(ProcessUtil.getProcessName()).append('\n');
            assertEquals(app.getPackageName() + process, ProcessUtil.getProcessName());
        }
        // Built on the first ReportService intent and reused for the rest, so every command
        // reaches one service instance.
        ServiceController<ReportService> reportService = null;
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            // The extras keys are sorted through a TreeSet so the printed line is stable between
            // runs; an intent without a component is shown by its action.
            out.append("started service ").append(service.getComponent() != null ? service.getComponent().getShortClassName() : service.getAction())
                    .append(' ').append(service.getExtras() == null ? "" : new java.util.TreeSet<>(service.getExtras().keySet()).toString()).append('\n');
            if (process.equals(":service") && service.getComponent() != null
                    && service.getComponent().getClassName().equals(ReportService.class.getName())) {
                if (reportService == null) {
                    reportService = Robolectric.buildService(ReportService.class, service).create();
                }
                // Each intent is run as a start command with flags 0 and start id 1, and the
                // looper is idled so posted work runs.
                reportService.withIntent(service).startCommand(0, 1);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        out.append("log:\n");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            out.append("  ").append(item.tag).append(": ").append(item.msg).append('\n');
        }
        System.out.print(out);
    }

    /**
     * Prints one line per view, depth first, indenting children by two more spaces. Each line
     * holds the simple class name, the resource entry name when the view has an id, the text for
     * TextViews, and "(hidden)" for any view that is not VISIBLE.
     */
    private static void dump(View view, String indent, StringBuilder out) {
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append(view.getVisibility() == View.VISIBLE ? "" : " (hidden)").append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}

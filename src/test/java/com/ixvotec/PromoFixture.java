/*
 * Helpers that drive the app's promotion, card and popup code under Robolectric. cloud first
 * resets the promotion module's static state as a new process would have it. It then writes the
 * given sections to a cache file, has the cloudconfig fetcher load that file through a file: URL,
 * reloads promotion images and waits for background work to finish. Other helpers build promotion
 * and card JSON, install packages with intent filters, launch the game, run queued ReportService
 * starts, and search the rows the game's reporter received.
 */
package com.ixvotec;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.ijinshan.cloudconfig.deepcloudconfig.CloudConfigFetcher;
import com.ixvotec.appcard.ImageCache;
import com.ixvotec.exitpopup.ExitGameParseCloudData;
import com.ixvotec.internalpush.InternalPush;
import com.ixvotec.internalpush.core.image.ImageLoadManager;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.tile2.ui.ReportService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the promotion, popup, notification and link tests. */
public final class PromoFixture {
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Stores these sections (name, data JSON, ...) as the cloud config through the cloudconfig
     * fetcher from a file: URL; the promotion module then reads them as after a cloud update.
     */
    public static void cloud(String... nameData) throws Exception {
        // Must run before the fetch, so that sections from an earlier test don't survive into this
        // one.
        newPromotionProcess();
        JSONArray sections = new JSONArray();
        for (int i = 0; i < nameData.length; i += 2) {
            // Every section gets id 2. The data text is parsed into a JSON value, so an object or
            // array is stored as JSON and not as a quoted string.
            sections.put(new JSONObject().put("id", 2).put("name", nameData[i])
                    .put("data", new JSONTokener(nameData[i + 1]).nextValue()));
        }
        // The nanoTime suffix gives each call its own version string, so two calls never write the
        // same version.
        File doc = file("cfg.json", new JSONObject().put("version", "v" + System.nanoTime()).put("sections", sections).toString());
        System.setProperty("cloudconfig.url", doc.toURI().toString());
        try {
            assertTrue(CloudConfigFetcher.getInstance().getConfig(false));
        } finally {
            // Cleared in finally so the property is gone even when the assertion fails, and later
            // fetches don't read this file.
            System.clearProperty("cloudconfig.url");
        }
        // Reloads the promotion images only after the new sections are stored, then waits for the
        // loads that this queues.
        ImageLoadManager.getInstance().reloadAll();
        TestApp.settle();
    }

    /** The promotion module as in a new process (Robolectric keeps its statics between tests). */
    private static void newPromotionProcess() throws Exception {
        ((Map<?, ?>) field(Class.forName("com.ixvotec.internalpush.PromotionSection"), "sections").get(null)).clear();
        ((List<?>) field(ImageLoadManager.class, "objects").get(ImageLoadManager.getInstance())).clear();
        // Reset so that InternalPush.init registers its receiver again, as it would in a new
        // process.
        field(ImageLoadManager.class, "receiverRegistered").set(ImageLoadManager.getInstance(), false);
        field(ExitGameParseCloudData.class, "instance").set(null, null);
        // Runs last, once the sections map, the image list, the receiver flag and the exit-popup
        // singleton have all been cleared.
        InternalPush.init(app());
    }

    private static Field field(Class<?> c, String name) throws Exception {
        // getDeclaredField finds only fields declared on c itself, so callers must pass the class
        // that declares the field; setAccessible allows private fields.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Waits (bounded) for the promotion loader to download url for the section. */
    public static void awaitDownload(String section, String url) throws Exception {
        // Polls at most 100 times, 50 ms apart, which gives the download about 5 seconds before
        // the assertion below fails with url as its message.
        for (int i = 0; i < 100 && ImageLoadManager.getImgLocalPath(app(), section, url).isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertFalse(url, ImageLoadManager.getImgLocalPath(app(), section, url).isEmpty());
    }

    /** A promotion entry opening its store page; extra: more "key":value pairs, or "". */
    public static String promo(long id, int priority, String extra) {
        // For example, promo(7, 3, "") gives pkg_name com.promo.p7 with a matching market
        // jump_url; a non-empty extra is appended after one extra comma.
        return "{\"pro_id\":" + id + ",\"pkg_name\":\"com.promo.p" + id + "\",\"priority\":" + priority
                + ",\"title\":\"Title " + id + "\",\"button_txt\":\"Later||Go\",\"jump_type\":1,"
                + "\"jump_url\":\"market://details?id=com.promo.p" + id + "\"" + (extra.isEmpty() ? "" : "," + extra) + "}";
    }

    /** An app card of the cloud card sections. */
    public static String card(int id, int priority, String url, int scene, int continueMax, int totalMax) {
        // %1$d reuses id without moving the ordinary argument count, so the next %s still takes
        // url and the later %d take scene, continueMax and totalMax in order.
        return String.format("{\"card_id\":%d,\"priority\":%d,\"pkg\":\"com.card.p%1$d\",\"image_url\":\"%s\","
                + "\"scene_type\":%d,\"reward_counts\":50,\"continue_show_max\":%d,\"total_show_max\":%d,"
                + "\"title\":\"T%1$d\",\"button_txt\":\"No||Go\",\"jumpType\":2,\"url\":\"market://details?id=com.card.p%1$d\"}",
                id, priority, url, scene, continueMax, totalMax);
    }

    /** An app card whose icon is already downloaded. */
    public static String cachedCard(int id, int priority, int scene, int continueMax, int totalMax) throws Exception {
        // The nanoTime part makes the url new on every call, so the cached icon file can't already
        // exist.
        String url = "http://cards.invalid/" + id + "-" + System.nanoTime() + ".png";
        // createNewFile returns false when the file already exists, so the assertion fails rather
        // than reuse an icon from an earlier card.
        assertTrue(new File(ImageCache.getIconPath(url)).createNewFile());
        return card(id, priority, url, scene, continueMax, totalMax);
    }

    public static File file(String name, String text) throws Exception {
        // The nanoTime prefix keeps files with the same name apart in the cache directory.
        File f = new File(app().getCacheDir(), System.nanoTime() + name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** Installs pkg; with a filter (action, category[, scheme]) it has an activity pkg.Main taking it. */
    public static void install(String pkg, int version, String... filter) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = version;
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        pm.installPackage(info);
        // A non-empty filter must hold at least an action and a category; the third entry, a data
        // scheme, is optional.
        if (filter.length > 0) {
            ComponentName c = new ComponentName(pkg, pkg + ".Main");
            IntentFilter f = new IntentFilter(filter[0]);
            f.addCategory(filter[1]);
            if (filter.length > 2) {
                f.addDataScheme(filter[2]);
            }
            pm.addActivityIfNotPresent(c);
            pm.addIntentFilterForActivity(c, f);
        }
    }

    public static AppActivity game() {
        // Launches with the app's own launch intent, as the system would, and not with a bare
        // intent.
        AppActivity a = Robolectric.buildActivity(AppActivity.class,
                app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())).setup().get();
        // idle(0) runs only main-looper tasks that are already due, without moving the clock
        // forward.
        idle(0);
        return a;
    }

    public static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task that falls due on the
        // way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void runReportService() {
        // startedServices drains the whole queue, so service starts other than ReportService are
        // taken from it and dropped here as well.
        for (Intent i : TestApp.startedServices()) {
            if (i.getComponent() != null && ReportService.class.getName().equals(i.getComponent().getClassName())) {
                Robolectric.buildService(ReportService.class, i).create().startCommand(0, 1);
            }
        }
        // Gives the work the service posted 200 ms of main-looper time.
        idle(200);
    }

    /** Fails unless a row of the table (after background work) holds all these key=value pairs. */
    public static void assertRow(String table, String... kv) throws Exception {
        // Settles first, because rows are reported from background work.
        TestApp.settle();
        List<String> rows = TestApp.rows(table);
        for (String row : rows) {
            // A row passes when its &-separated parts include every exact key=value given, in any
            // order; for example "a=1&b=2" matches ("b=2").
            if (Arrays.asList(row.split("&")).containsAll(Arrays.asList(kv))) {
                return;
            }
        }
        fail(Arrays.toString(kv) + " not in " + rows);
    }

    public static void homeKey() {
        // The "homekey" reason is what marks this broadcast as a home key press and not some other
        // system-dialog close.
        app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle(0);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static Intent nextActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The next started activity of this class (others are skipped), or null. */
    public static Intent nextActivity(Class<?> c) {
        Intent i;
        // The empty loop body is deliberate: the condition itself consumes every started activity
        // of another class until a match or null.
        while ((i = nextActivity()) != null && (i.getComponent() == null || !c.getName().equals(i.getComponent().getClassName()))) {
        }
        return i;
    }
}

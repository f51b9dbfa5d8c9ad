/*
 * Checks two small helpers under Robolectric: PackageUtils' version lookups and app launch against
 * the shadow package manager, and ViewPulseAnimator's setup and its bottom-margin updates, which
 * the test drives by calling the update listener itself with a hand-made ValueAnimator.
 */
package com.ixvotec.util;

import android.app.Application;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.ixvotec.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static com.ixvotec.PromoFixture.*;
import static org.junit.Assert.*;

/** PackageUtils and ViewPulseAnimator. */
public class SmallHelpersTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void packageUtilsAnswerForInstalledAndMissingPackages() throws Exception {
        assertEquals(String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode),
                PackageUtils.getAppVersion(app));
        // A package that is not installed gives -1 and a null PackageInfo rather than an
        // exception.
        assertEquals(-1, PackageUtils.getVersionCode(app, "com.none"));
        assertNull(PackageUtils.getPackageInfo(app, "com.none"));
        install("com.some.app", 7, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        assertEquals(7, PackageUtils.getVersionCode(app, "com.some.app"));
        PackageUtils.openApp(app, "com.some.app");
        Intent open = nextActivity();
        assertEquals("com.some.app.Main", open.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, open.getFlags());
    }

    @Test
    public void pulseLiftsTheViewEarlyInEachCycleAfterItsDelay() throws Exception {
        FrameLayout parent = new FrameLayout(app);
        View view = new View(app);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(10, 10);
        params.bottomMargin = 5;
        parent.addView(view, params);
        ViewPulseAnimator pulse = new ViewPulseAnimator(view, 1000, 2, 100, 0.5f);
        pulse.initIfNecessary();
        // The animator is private, so reflection reads it to check the delay and the timing curve
        // that initIfNecessary built.
        Field field = ViewPulseAnimator.class.getDeclaredField("animator");
        field.setAccessible(true);
        ValueAnimator animator = (ValueAnimator) field.get(pulse);
        assertEquals(200, animator.getStartDelay());
        // An input of 0.8 already maps to the end value 1, so the lift is done before the cycle
        // ends and the view holds for the rest of it.
        assertEquals(1f, animator.getInterpolator().getInterpolation(0.8f), 1e-6);

        // A null interpolator makes this animator linear, so at fraction 0.5 its value is the
        // middle key 20, and at 1 it is back to 0.
        ValueAnimator at = ValueAnimator.ofInt(0, 20, 0);
        at.setInterpolator(null);
        at.setCurrentFraction(0.5f);
        pulse.onAnimationUpdate(at);
        // Called twice on purpose: 25 is the original margin 5 plus 20, so each update sets the
        // margin from the base rather than adding to the current one.
        pulse.onAnimationUpdate(at);
        assertEquals(25, ((FrameLayout.LayoutParams) view.getLayoutParams()).bottomMargin);
        at.setCurrentFraction(1f);
        pulse.onAnimationUpdate(at);
        assertEquals(5, ((FrameLayout.LayoutParams) view.getLayoutParams()).bottomMargin);
        pulse.teardown();
        assertFalse(animator.isStarted());
    }
}

/*
 * Robolectric tests for the GDPR consent flow under a German locale. Starting AppActivity in an
 * enforced country shows a consent dialog, and agreeing passes consent to IronSource so the dialog
 * is not shown again. Declining ends the process through System.exit(0), which is caught by a
 * SecurityManager installed for the test. Under a US locale no dialog appears and IronSource
 * consent is true.
 */
package com.ixvotec.policy.gdpr;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.facebook.FacebookStandIn;
import com.ironsource.mediationsdk.IronSource;
import com.ixvotec.AppTestCase;
import com.ixvotec.ad.AdManager;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.SharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "de-rDE")
public class GdprTest extends AppTestCase {

    private static AlertDialog startGame() {
        // Each start seeds the same ad config and resets the static AdManager.sCloudKey, so a
        // value from an earlier start doesn't carry into this one.
        SharedPrefs.setString("key_ad_new", "{\"ad_platform\":[{\"id\":\"1014\"}]}");
        AdManager.sCloudKey = null;
        Robolectric.buildActivity(AppActivity.class).setup();
        // Null when no dialog was shown, as in the US case.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void enforcedCountryAsksOnceAndAgreementReachesAdProviders() {
        assertTrue(GameApp.isGDPREnforcedCountry);
        AlertDialog dialog = startGame();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Advancing the looper by 600 ms lets the delayed work after agreement run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(dialog.isShowing());
        assertEquals(Boolean.TRUE, IronSource.getConsent());

        // A second start in the same test must leave no dialog showing.
        assertFalse(startGame().isShowing());
    }

    @Test
    public void declineEndsTheProcessAndAdsStayNonPersonal() {
        AlertDialog dialog = startGame();
        // Before any choice, Facebook auto-logging and advertiser ID collection are off.
        assertEquals(Boolean.FALSE, FacebookStandIn.autoLogAppEventsEnabled);
        assertEquals(Boolean.FALSE, FacebookStandIn.advertiserIDCollectionEnabled);
        SecurityManager before = System.getSecurityManager();
        // This manager allows every permission but turns exit into an exception carrying the
        // status, so the test outlives the decline. The earlier manager is restored in the finally
        // block.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Reaching this line means declining didn't try to exit.
            fail("declining must end the process");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // After a decline, the policy reports no agreement.
        assertFalse(GdprPolicy.checkIfGDPRAgreedAdStayInformed(RuntimeEnvironment.getApplication()));
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void outsideTheEuNothingIsAskedAndAdsArePersonal() {
        // Outside the EU, no dialog is created at all.
        assertNull(startGame());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Boolean.TRUE, IronSource.getConsent());
    }
}

/*
 * Starts the Serveurs server with a given parameter file, runs ParamsServeur on a Robolectric
 * activity, and checks which dialog appears and whether the app is blocked. An obsolete version
 * gets a dialog that can be dismissed. An expired version blocks, cannot be cancelled and
 * suppresses the obsolete dialog. API bounds can block with an incompatibility dialog.
 */
package com.lannelor.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import serveurs.Serveurs;

@RunWith(RobolectricTestRunner.class)
public class ParamsServeurTest {

    /**
     * The served parameters are reset after each test, so no test's file carries over into the
     * next.
     */
    @After
    public void reponseParDefaut() {
        Serveurs.setParams(null);
    }

    /** Le fichier de parametres que sert le bouchon, lu comme BaseActivity.initParamsServeur le lit. */
    private static ParamsServeur lire(String fichier) throws InterruptedException {
        Serveurs.demarrer();
        Serveurs.setParams(fichier);
        ParamsServeur params = new ParamsServeur(Robolectric.setupActivity(Activity.class), "005");
        params.recupererParamsDansFichierServeur();
        // Polls up to 30 times, sleeping 100 ms and idling the main looper 100 ms each time, so
        // the wait is about 3 s; it stops as soon as any dialog exists and otherwise returns
        // params with all three still null.
        for (int i = 0; i < 30 && params.expiredDialog == null && params.obsoleteDialog == null && params.incompatibleDialog == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return params;
    }

    private static String message(AlertDialog dialogue) {
        return shadowOf(dialogue).getMessage().toString();
    }

    @Test
    public void nouvelleVersionDisponibleAvecSonMessageEtPlusTard() throws Exception {
        // The file holds one KEY;value pair per line, separated by newlines.
        ParamsServeur params = lire("MSGOBS;Box'n TV 3.2 est disponible\nVEROBS;1");
        assertEquals("Nouvelle version disponible", shadowOf(params.obsoleteDialog).getTitle().toString());
        assertEquals("Box'n TV 3.2 est disponible", message(params.obsoleteDialog));
        assertFalse(params.blocked);
        params.obsoleteDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(params.obsoleteDialog.isShowing());
    }

    @Test
    public void versionExpireeAvecSonMessageEtNonAnnulable() throws Exception {
        ParamsServeur params = lire("MSGEXP;Mettez Box'n TV a jour\nVEREXP;1\nVEROBS;1");
        assertTrue(params.blocked);
        assertEquals("Mettez Box'n TV a jour", message(params.expiredDialog));
        // VEREXP and VEROBS are both 1 here; the expiry wins, and no obsolete dialog is built.
        assertNull("pas de nouvelle version si bloquee", params.obsoleteDialog);
        // A back press must leave the expired dialog showing.
        params.expiredDialog.onBackPressed();
        assertTrue(params.expiredDialog.isShowing());
    }

    @Test
    public void bornesDApiAndroid() throws Exception {
        ParamsServeur params = lire("MSGINCOMP;Android trop recent\nAPIMAX;34");
        assertTrue(params.blocked);
        assertEquals("Version incompatible", shadowOf(params.incompatibleDialog).getTitle().toString());
        assertEquals("Android trop recent", message(params.incompatibleDialog));
        // The test expects APIMAX 34 and APIMIN 36 each to block on the SDK level Robolectric
        // runs.
        assertTrue(lire("APIMIN;36").blocked);

        // A range from 21 to 35 with both version flags at 0 must block nothing and create no
        // dialog, so lire waits its full 30 rounds.
        params = lire("APIMIN;21\nAPIMAX;35\nVEREXP;0\nVEROBS;0");
        assertFalse(params.blocked);
        assertNull(params.incompatibleDialog);
        assertNull(params.expiredDialog);
        assertNull(params.obsoleteDialog);
    }
}

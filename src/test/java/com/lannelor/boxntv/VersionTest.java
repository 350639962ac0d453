/*
 * Checks that an expired version gets a blocking dialog. The title and message are read from the
 * latest dialog, back must leave it shown, and its positive button must start the app's store page
 * through a market URI.
 */
package com.lannelor.boxntv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VersionTest {

    @Test
    public void laVersionExpireeBloqueParLeDialogueVersionObsolete() throws Exception {
        MainActivity a = Demarrage.lancer(new Intent()).get();
        Demarrage.tourner(2);
        AlertDialog dialogue = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Version obsolète", shadowOf(dialogue).getTitle().toString());
        assertEquals("La version 316 de Box'n TV (005) n'est plus en service : installez la dernière version pour continuer.",
                shadowOf(dialogue).getMessage().toString());
        // Back is sent to the dialog itself; it must stay shown because the dialog cannot be
        // cancelled.
        dialogue.onBackPressed();
        assertTrue("non annulable", dialogue.isShowing());
        dialogue.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.lannelor.boxntv", shadowOf(a).getNextStartedActivity().getDataString());
    }
}

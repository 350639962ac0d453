/*
 * Tests the back button on the main screen. With nothing open, back shows a quit confirmation and
 * the negative button keeps the activity running. An open details pane is closed first, with no
 * dialog. The positive button of a new dialog finishes the activity.
 */
package com.lannelor.boxntv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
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
public class QuitterTest {

    private static AlertDialog retour(MainActivity activite) throws Exception {
        // Presses back, gives one Demarrage.tourner step, and returns the latest dialog after
        // checking that it is shown with the quit question.
        activite.onBackPressed();
        Demarrage.tourner(1);
        AlertDialog dialogue = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogue.isShowing());
        assertEquals("Quitter l'application ?", shadowOf(dialogue).getMessage().toString());
        return dialogue;
    }

    @Test
    public void retourDemandeQuitterEtQuitteSurOui() throws Exception {
        MainActivity activite = Demarrage.lancer(new Intent()).get();
        Demarrage.tourner(1);
        AlertDialog dialogue = retour(activite);
        dialogue.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets the work posted by the click run before the dialog and
        // activity state are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialogue.isShowing());
        assertFalse(activite.isFinishing());

        // details ouverts : le retour les ferme d'abord, sans dialogue
        ListesChainesTest.carte(activite.fragmentsCategories.get("Chaines"), "TF1").findViewById(com.lannelor.medias.R.id.btnDetails).performClick();
        Demarrage.tourner(1);
        assertTrue(activite.detailsFragment.isAffiche);
        activite.onBackPressed();
        assertFalse(activite.detailsFragment.isAffiche);
        // The latest dialog is still the first one, now dismissed, which shows that back opened no
        // new dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        AlertDialog deuxieme = retour(activite);
        // Each back press builds a new dialog rather than reshowing the previous one.
        assertNotSame(dialogue, deuxieme);
        deuxieme.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(deuxieme.isShowing());
        assertTrue(activite.isFinishing());
    }
}

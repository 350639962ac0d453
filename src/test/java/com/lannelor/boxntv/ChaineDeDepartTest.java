/*
 * Checks which channel is selected at startup and on later intents. An id_media extra chooses it,
 * an id of 0 keeps the current one, and a channel clicked in the list is still selected after the
 * activity is destroyed and relaunched without an extra. selection asserts that the activity's
 * selected item and the highlighted item of the "Chaines" list agree, then returns its label.
 */
package com.lannelor.boxntv;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.lannelor.tools.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChaineDeDepartTest {

    private static String selection(MainActivity activite) {
        // The media number must equal the adapter's highlighted id, so the list and the player
        // agree.
        assertEquals(((Media) activite.selectedItem).num, activite.fragmentsCategories.get("Chaines").getRecyclerAdapter().idItemSelectionne);
        return ((Media) activite.selectedItem).libelle;
    }

    @Test
    public void idMediaDeLIntentPuisDerniereChaineLueAuRetour() throws Exception {
        ActivityController<MainActivity> controleur = Demarrage.lancer(new Intent().putExtra("id_media", 7));
        MainActivity activite = controleur.get();
        Demarrage.tourner(1);
        assertEquals("Arte", selection(activite));

        // une autre intention, l'application deja ouverte (singleTop) : pause, onNewIntent, reprise
        controleur.pause().newIntent(new Intent().putExtra("id_media", 4)).resume();
        Demarrage.tourner(1);
        assertEquals("Canal+", selection(activite));
        // An id of 0 leaves Canal+ selected.
        controleur.pause().newIntent(new Intent().putExtra("id_media", 0)).resume();
        Demarrage.tourner(1);
        assertEquals("Canal+", selection(activite));

        ListesChainesTest.carte(activite.fragmentsCategories.get("Chaines"), "W9").findViewById(com.lannelor.medias.R.id.btn).performClick();
        Demarrage.tourner(1);
        assertEquals("W9", selection(activite));
        // Full teardown, then a new launch with an empty intent: W9 coming back shows the last
        // chosen channel is kept beyond the activity instance.
        controleur.pause().stop().destroy();
        activite = Demarrage.lancer(new Intent()).get();
        Demarrage.tourner(1);
        assertEquals("W9", selection(activite));
    }
}

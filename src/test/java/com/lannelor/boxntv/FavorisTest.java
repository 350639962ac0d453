/*
 * Robolectric tests of favourites. The first test opens a channel's details from its Chaines card,
 * toggles the favourite button, and checks its icon and the Favoris tab. It then destroys and
 * relaunches the activity to check that the list persists. The second test builds a GestMedias on
 * a bare activity and asks for favourites before any channel list exists. The helpers reuse carte,
 * attendre and liste from ListesChainesTest.
 */
package com.lannelor.boxntv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannelor.medias.GestMedias;
import com.lannelor.pager.PagerRecyclerViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FavorisTest {

    /** Ouvre les details de la chaine depuis sa carte (btnDetails) ; rend le bouton favoris des details. */
    private static ImageButton details(MainActivity activite, String chaine) throws Exception {
        // carte scrolls the Chaines list to the channel first, so a card below the screen can
        // still be clicked.
        ListesChainesTest.carte(activite.fragmentsCategories.get("Chaines"), chaine).findViewById(com.lannelor.medias.R.id.btnDetails).performClick();
        // Waits until the header shows this channel's name, so a header left from the previous
        // channel is not taken for the new one.
        ListesChainesTest.attendre(() -> activite.detailsChaineFragment.headerContenu != null
                && chaine.equals(((TextView) activite.detailsChaineFragment.headerContenu.findViewById(com.lannelor.medias.R.id.libelle)).getText().toString()));
        return activite.detailsChaineFragment.headerContenu.findViewById(com.lannelor.medias.R.id.btnFavoris);
    }

    private static int icone(ImageButton bouton) {
        // The resource id the drawable was created from tells favoris and favoris_on apart.
        return shadowOf(bouton.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void boutonDesDetailsAjouteOuRetireEtLaListeResteApresRedemarrage() throws Exception {
        ActivityController<MainActivity> controleur = Demarrage.lancer(new Intent());
        MainActivity activite = controleur.get();
        Demarrage.tourner(2);
        PagerRecyclerViewFragment favoris = activite.fragmentsCategories.get("Favoris");
        assertEquals(Collections.emptyList(), ListesChainesTest.liste(favoris));

        ImageButton bouton = details(activite, "France 4");
        // France 4 must show channel number 14 in the header.
        assertEquals("14", ((TextView) activite.detailsChaineFragment.headerContenu.findViewById(com.lannelor.medias.R.id.numCanal)).getText().toString());
        assertEquals(com.lannelor.medias.R.drawable.favoris, icone(bouton));
        bouton.performClick();
        assertEquals(com.lannelor.medias.R.drawable.favoris_on, icone(bouton));
        assertEquals(Arrays.asList("France 4"), ListesChainesTest.liste(favoris));
        // Back closes the details before another channel's card is clicked.
        activite.onBackPressed();

        details(activite, "TF1").performClick();
        // TF1 is expected before France 4 even though it was added later.
        assertEquals(Arrays.asList("TF1", "France 4"), ListesChainesTest.liste(favoris));
        activite.onBackPressed();
        details(activite, "France 4").performClick();
        assertEquals(Arrays.asList("TF1"), ListesChainesTest.liste(favoris));
        activite.onBackPressed();
        // Arte is added here without a check; the list after the restart verifies it.
        details(activite, "Arte").performClick();

        // Full teardown before relaunch, so the favourites seen next must come from storage, not
        // from the old activity.
        controleur.pause().stop().destroy();
        activite = Demarrage.lancer(new Intent()).get();
        Demarrage.tourner(2);
        favoris = activite.fragmentsCategories.get("Favoris");
        assertEquals(Arrays.asList("TF1", "Arte"), ListesChainesTest.liste(favoris));
        bouton = details(activite, "TF1");
        assertEquals(com.lannelor.medias.R.drawable.favoris_on, icone(bouton));
        bouton.performClick();
        assertEquals(Arrays.asList("Arte"), ListesChainesTest.liste(favoris));
    }

    @Test
    public void favorisVidesDemandesAvantLaListeDesChaines() {
        // The GestMedias gets a bare activity with no channel list loaded; the three flags are
        // passed as they stand.
        GestMedias gestMedias = new GestMedias(Robolectric.buildActivity(Activity.class).setup().get(), true, false, false);
        // The result must be an empty list, with no exception and no null listeMedias.
        assertEquals(Collections.emptyList(), gestMedias.getListeChainesFreeboxFavoritesAvecListeNum().listeMedias);
    }
}

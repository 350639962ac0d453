/*
 * Robolectric test of the first screen: it launches the main activity with an empty intent and
 * reads the tab labels out of the sliding tab strip. It then checks which category page is current
 * and reads the channel labels from the adapter behind the channel category.
 */
package com.lannelor.boxntv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannelor.pager.PagerRecyclerViewFragment;
import com.lannelor.tools.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void demarreSurLesOngletsEtLaListeDesChainesDeLaBase() throws Exception {
        MainActivity activite = Demarrage.lancer(new Intent()).get();
        Demarrage.tourner(1);

        // The tab strip's first child is the row that holds one view per tab, and each tab's label
        // sits in the standard text1 view, so the loop reads the labels in display order.
        ViewGroup bande = (ViewGroup) ((ViewGroup) activite.findViewById(com.lannelor.pager.R.id.sliding_tabs)).getChildAt(0);
        List<String> onglets = new ArrayList<>();
        for (int i = 0; i < bande.getChildCount(); i++)
            onglets.add(((TextView) bande.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
        assertEquals(Arrays.asList("Recherche", "Favoris", "Chaines", "Séries", "Magazine", "Divertissement", "Actu/Infos",
                "Doc/Reportages", "Jeunesse", "Musique", "Films", "Sport", "Locales", "Europe", "Afrique", "Moyen-Orient",
                "Asie/Russie", "Amériques"), onglets);
        assertEquals("Chaines", ((PagerRecyclerViewFragment) activite.conteneurFragment.getFragmentEnCours()).libelle);

        List<String> chaines = new ArrayList<>();
        for (Object chaine : activite.fragmentsCategories.get("Chaines").getRecyclerAdapter().items)
            chaines.add(((Media) chaine).libelle);
        // Only the first four labels are pinned, along with the total of 24, so the order is
        // checked without listing every entry; the last assertion expects an inactive channel to
        // be left out.
        assertEquals(Arrays.asList("TF1", "France 2", "France 3", "Canal+"), chaines.subList(0, 4));
        assertEquals(24, chaines.size());
        assertFalse("chaine inactive", chaines.contains("Numéro 23"));
    }
}

/*
 * Tests the personal data consent flow, shown in the full-screen container on first launch.
 * Accepting everything stores four true flags and moves on to the tips, which appear only once.
 * Choosing per purpose stores each switch and turns off personalised ads. The full-screen close
 * button hides content pushed while nothing was current. Each click goes through cliquer, which
 * looks the button up inside the full-screen fragment's view.
 */
package com.lannelor.boxntv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.lannelor.pager.FullScreenFragment;
import com.lannelor.rgpd.RgpdBloc;
import com.lannelor.rgpd.RgpdDetailsFragment;
import com.lannelor.rgpd.RgpdFragment;
import com.lannelor.tips.ToolsTipsFullscreenFragment;
import com.lannelor.tools.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RgpdTest {

    private static void cliquer(MainActivity a, int id) throws InterruptedException {
        // Throws a NullPointerException if the id is not in the content currently shown, so each
        // call relies on the previous step having shown the expected screen.
        a.fullScreenFragment.getView().findViewById(id).performClick();
        Demarrage.tourner(1);
    }

    @Test
    public void accepterToutEnregistreLeChoixPuisLesAstucesUneSeuleFois() throws Exception {
        ActivityController<MainActivity> c = Demarrage.lancer(new Intent());
        MainActivity a = c.get();
        Demarrage.tourner(1);
        View plein = a.findViewById(com.lannelor.pager.R.id.fullScreenConteneur);
        assertTrue(a.fullScreenFragment.fragmentEnCours instanceof RgpdFragment);
        assertEquals(View.VISIBLE, plein.getVisibility());

        cliquer(a, com.lannelor.rgpd.R.id.btnAccepter);
        SharedPreferences p = a.getSharedPreferences("UserInfo", 0);
        // Accepting all sets the choice-made flag, the global flag and both purpose flags; the
        // false default makes any missing key fail.
        for (String cle : new String[]{"rgpdSet", "rgpdGlobal", "rgpd-ad", "rgpd-analytics"}) assertTrue(cle, p.getBoolean(cle, false));
        assertTrue(a.fullScreenFragment.fragmentEnCours instanceof ToolsTipsFullscreenFragment);
        assertEquals(View.VISIBLE, plein.getVisibility());

        cliquer(a, com.lannelor.tips.R.id.btnFermerTips2);
        assertTrue(p.getBoolean("tips-300", false));
        // Closing the tips stores tips-300 and takes the container out of the layout (GONE, not
        // INVISIBLE).
        assertEquals(View.GONE, plein.getVisibility());

        // The activity is destroyed and relaunched with the same preferences, so neither consent
        // nor tips may come back, and nothing is current in the full-screen fragment.
        c.pause().stop().destroy();
        a = Demarrage.lancer(new Intent()).get();
        Demarrage.tourner(1);
        assertNull(a.fullScreenFragment.fragmentEnCours);
        assertEquals(View.GONE, a.findViewById(com.lannelor.pager.R.id.fullScreenConteneur).getVisibility());
    }

    @Test
    public void parametrerParFinaliteEtEnregistrer() throws Exception {
        MainActivity a = Demarrage.lancer(new Intent()).get();
        Demarrage.tourner(2);
        cliquer(a, com.lannelor.rgpd.R.id.btnDetails);
        assertTrue(a.fullScreenFragment.fragmentEnCours instanceof RgpdDetailsFragment);
        // The first block is the ads purpose and starts checked. Clicking its switch turns it off,
        // while the second block is left untouched and must be saved as true.
        RgpdBloc pub = a.rgpdApp.detailsFragment.blocs.get(0), stats = a.rgpdApp.detailsFragment.blocs.get(1);
        assertEquals("rgpd-ad", pub.cleUserPref);
        assertTrue(pub.switchOuiNon.isChecked());
        pub.switchOuiNon.performClick();

        cliquer(a, com.lannelor.rgpd.R.id.btnEnregistrer);
        SharedPreferences p = a.getSharedPreferences("UserInfo", 0);
        assertTrue(p.getBoolean("rgpdSet", false));
        assertFalse(p.getBoolean("rgpd-ad", true));
        assertTrue(p.getBoolean(stats.cleUserPref, false));
        // With one purpose refused, the global flag stays false and the ad manager stops using
        // personalised ads.
        assertFalse(p.getBoolean("rgpdGlobal", false));
        assertFalse(a.gestPub.isUtiliserPubPerso);
        assertTrue(a.fullScreenFragment.fragmentEnCours instanceof ToolsTipsFullscreenFragment);
    }

    /** Un premier contenu empile alors que rien n'est en cours (choix deja fait), puis le bouton fermer du plein ecran. */
    @Test
    public void leBoutonFermerDuPleinEcranFermeQuandRienNEstEmpile() throws Exception {
        MenuTest.dejaLance();
        MainActivity a = Demarrage.lancer(new Intent()).get();
        Demarrage.tourner(1);
        FullScreenFragment plein = a.fullScreenFragment;
        BaseFragment details = a.rgpdApp.getDetailsFragment();
        // The details fragment is pushed as a header while nothing is current, because dejaLance
        // skipped both consent and tips.
        details.isHeader = true;
        plein.setFragmentContenu(details);
        Demarrage.tourner(1);
        assertTrue(plein.isAffiche);
        // With only this content pushed, the close button must hide the full-screen fragment and
        // set its view to GONE.
        cliquer(a, com.lannelor.pager.R.id.btnFermer);
        assertFalse(plein.isAffiche);
        assertEquals(View.GONE, plein.getView().getVisibility());
    }
}

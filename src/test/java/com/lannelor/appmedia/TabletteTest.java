/*
 * Walks the mini TV of the tablet home screen (1280x800 dp, landscape) through moving aside,
 * recall, opening and closing the menu, and entering and leaving full screen. It checks layout
 * sizes, overlay visibility and translation, and that the player is playing at the start and at
 * the end. taille formats layout parameters as "WxH" so the mini TV size can be saved and compared
 * later.
 */
package com.lannelor.appmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.lannelor.boxntv.Demarrage;
import com.lannelor.boxntv.Gestes;
import com.lannelor.boxntv.MainActivity;
import com.lannelor.mediaplayer.PlayFreebox2;
import com.lannelor.tools.ToolsEcran;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w1280dp-h800dp-land")
public class TabletteTest {

    static String taille(View vue) {
        ViewGroup.LayoutParams lp = vue.getLayoutParams();
        // Either value may be MATCH_PARENT (-1) or WRAP_CONTENT (-2) rather than pixels.
        return lp.width + "x" + lp.height;
    }

    @Test
    public void laMiniTvSeDeplaceEtPasseEnPleinEcranEtLeMenuSOuvre() throws Exception {
        MainActivity activite = Gestes.lancer();
        Demarrage.tourner(2);
        PlayFreebox2 lecteur = Gestes.lecteur(activite);
        View tv = activite.findViewById(R.id.tvLayout), zone = activite.findViewById(R.id.zoneTvLayout);
        // Saved so the exit from full screen can be checked against it.
        String miniTv = taille(tv);
        assertEquals(View.VISIBLE, lecteur.viewHomeTablette.getVisibility());
        assertTrue(Gestes.vlc(activite).isPlaying());

        // déplacer la mini TV (bouton de l'overlay), puis la rappeler en réaffichant l'overlay d'un toucher
        lecteur.viewHomeTablette.findViewById(R.id.btnBougerTvOverlay).performClick();
        Demarrage.tourner(1);
        // The move button shifts the TV zone 284 dp to the right, converted to pixels.
        assertEquals(ToolsEcran.dpToPx(284), zone.getTranslationX(), 0.5);
        View toucher = activite.findViewById(R.id.touchOverlayHomeTablette);
        // If the overlay is still showing, a first touch hides it, so the next touch is always the
        // one that shows it again and brings the zone back to 0.
        if (lecteur.overlayHomeTablette.visible) Gestes.toucher(toucher, 50, 50);
        Gestes.toucher(toucher, 50, 50);
        Demarrage.tourner(1);
        assertEquals(0, zone.getTranslationX(), 0.5);

        // menu
        activite.findViewById(R.id.btnMenu).performClick();
        Demarrage.tourner(1);
        assertTrue(activite.menuFragment.isVisible());
        activite.findViewById(R.id.btnMenu).performClick();
        Demarrage.tourner(1);
        assertFalse(activite.menuFragment.isVisible());

        // plein écran (bouton de l'activité), retour (bouton de l'overlay TV), plein écran (bouton de l'overlay)
        activite.findViewById(R.id.btnPleinEcranTablette).performClick();
        Demarrage.tourner(1);
        // Full screen: the TV layout takes the whole 1280x800 screen, with the TV overlay shown
        // and the tablet home overlay hidden.
        assertEquals("1280x800", taille(tv));
        assertEquals(View.VISIBLE, lecteur.viewOverlayTv.getVisibility());
        assertEquals(View.INVISIBLE, lecteur.viewHomeTablette.getVisibility());
        assertEquals("Chaines", activite.switchListFragment.fragmentListeMedias.libelle);
        // btn3 of the TV overlay leaves full screen and restores the saved mini size.
        activite.findViewById(R.id.btn3).performClick();
        Demarrage.tourner(1);
        assertEquals(miniTv, taille(tv));
        assertEquals(View.VISIBLE, lecteur.viewHomeTablette.getVisibility());
        lecteur.viewHomeTablette.findViewById(R.id.btnPleinEcranTabletteOverlay).performClick();
        Demarrage.tourner(1);
        assertEquals("1280x800", taille(tv));
        assertTrue(Gestes.vlc(activite).isPlaying());
    }
}

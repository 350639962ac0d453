/*
 * Opens the Options panel the way a user does: full screen, a touch on the video, then the
 * overlay's Options button. It then clicks radio buttons and checks the stored preference, the
 * stream URL and the VLC settings. Default choices are saved and apply to the next channel chosen,
 * while choices for the current stream reopen it at once. Layout sizes come from the
 * w411dp-h891dp-port qualifiers.
 */
package com.lannelor.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;

import com.lannelor.boxntv.Demarrage;
import com.lannelor.boxntv.Gestes;
import com.lannelor.boxntv.MainActivity;
import com.lannelor.tools.ToolsPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class OptionsTest {

    /** Plein écran par le bouton de rotation, un toucher sur la vidéo, puis le bouton Options de l'overlay TV. */
    static MainActivity ouvrirOptions() throws Exception {
        MainActivity activite = Gestes.lancer();
        Demarrage.tourner(2);
        Gestes.lecteur(activite).viewHomeSmartphone.findViewById(R.id.btnRotationOverlay).performClick();
        Demarrage.tourner(1);
        // The touch at 200, 400 lands on the video so the TV overlay with its Options button
        // appears; the panel must be visible before the helper returns.
        Gestes.toucher(activite.findViewById(R.id.touch), 200, 400);
        Demarrage.tourner(1);
        activite.findViewById(R.id.btn2).performClick();
        assertEquals(View.VISIBLE, activite.findViewById(R.id.options).getVisibility());
        return activite;
    }

    static void cocher(MainActivity activite, int id) throws Exception {
        // Each click is followed by Demarrage.tourner(1) before the caller asserts anything.
        activite.findViewById(id).performClick();
        Demarrage.tourner(1);
    }

    static boolean coche(MainActivity activite, int id) {
        return ((RadioButton) activite.findViewById(id)).isChecked();
    }

    @Test
    public void lesChoixParDefautSontEnregistresEtServentALaChaineSuivante() throws Exception {
        MainActivity activite = ouvrirOptions();

        cocher(activite, R.id.bmeSegQualiteFluxDefautHd);
        assertEquals(1, ToolsPreferences.getUserParamInt(activite, "qualiteFluxParDefaut"));
        // In full screen, channels are chosen from the list in switchListFragment, not from the
        // Chaines category list.
        Gestes.choisir(activite.switchListFragment.fragmentListeMedias.listView, 5);
        Demarrage.tourner(1);
        assertEquals(LectureTest.IPTV + "203&flavour=hd", Gestes.url(activite));

        cocher(activite, R.id.bmeSegTypeFluxDefautTnt);
        assertEquals(2, ToolsPreferences.getUserParamInt(activite, "fluxParDefaut"));
        Gestes.choisir(activite.switchListFragment.fragmentListeMedias.listView, 6);
        Demarrage.tourner(1);
        assertEquals(LectureTest.TNT + "613&flavour=hd", Gestes.url(activite));
        // The current-stream TNT button follows the source actually being played.
        assertTrue(coche(activite, R.id.bmeSegTypeFluxActuelTnt));

        cocher(activite, R.id.bmeSegFormatEcranHauteur);
        assertEquals(1, ToolsPreferences.getUserParamInt(activite, "formatEcran"));
        assertEquals("16:9", Gestes.vlc(activite).getAspectRatio());
        View overlay = activite.findViewById(R.id.touch);
        // With height fit, the overlay is as wide as a 16:9 image at the 411 screen height in
        // landscape: 411 × 16 / 9 = 730.67, rounded up to 731.
        assertEquals("overlay à la largeur de l'image 16:9", (int) Math.ceil(411 * 16f / 9f), overlay.getLayoutParams().width);
        cocher(activite, R.id.bmeSegFormatEcranPlein);
        assertEquals(0, ToolsPreferences.getUserParamInt(activite, "formatEcran"));
        assertNull(Gestes.vlc(activite).getAspectRatio());
        assertTrue(Gestes.vlc(activite).getScale() > 0);
        // Full format clears the aspect ratio, sets a positive scale and widens the overlay to the
        // 891 screen width.
        assertEquals(891, overlay.getLayoutParams().width);
    }

    @Test
    public void laQualiteLaSourceEtLAccelerationEnCoursRelancentLaLecture() throws Exception {
        MainActivity activite = ouvrirOptions();
        // The first channel plays at start (service 201 in ld), with SD and ADSL checked as the
        // current choices.
        assertEquals(LectureTest.IPTV + "201&flavour=ld", Gestes.url(activite));
        assertTrue(coche(activite, R.id.bmeSegQualiteFluxActuelSd) && coche(activite, R.id.bmeSegTypeFluxActuelAdsl));

        cocher(activite, R.id.bmeSegQualiteFluxActuelHd);
        assertEquals(LectureTest.IPTV + "201&flavour=hd", Gestes.url(activite));
        cocher(activite, R.id.bmeSegTypeFluxActuelTnt);
        assertEquals(LectureTest.TNT + "201&flavour=hd", Gestes.url(activite));
        cocher(activite, R.id.bmeSegTypeFluxActuelAdsl);
        cocher(activite, R.id.bmeSegQualiteFluxActuelSd);
        // Going back takes two clicks, source back to ADSL and then quality back to SD, to return
        // to the ld IPTV URL.
        assertEquals(LectureTest.IPTV + "201&flavour=ld", Gestes.url(activite));
        assertTrue(Gestes.vlc(activite).isPlaying());

        assertTrue(coche(activite, R.id.bmeSegAccelerationOn));
        assertTrue(Gestes.vlc(activite).getMedia().isHWDecoderEnabled());
        cocher(activite, R.id.bmeSegAccelerationOff);
        assertEquals(0, ToolsPreferences.getUserParamInt(activite, "acceleration"));
        assertFalse(Gestes.vlc(activite).getMedia().isHWDecoderEnabled());
        cocher(activite, R.id.bmeSegAccelerationFull);
        assertTrue(Gestes.vlc(activite).getMedia().isHWDecoderEnabled());
        // Full turns hardware decoding back on, and the stored value becomes 2.
        assertEquals("Max enregistré une fois la lecture lancée", 2, ToolsPreferences.getUserParamInt(activite, "acceleration"));
    }
}

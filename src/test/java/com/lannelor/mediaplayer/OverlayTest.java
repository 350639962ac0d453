/*
 * Launches the main activity through Gestes and drives its home overlay with synthetic taps and
 * swipes, calling Demarrage.tourner between steps so each effect can be checked. The first test
 * checks that taps toggle the overlay content and that it hides by itself after a wait. It then
 * switches to the full-screen overlay and checks that this overlay shows the current time. The
 * second test checks that vertical swipes move the music stream volume and that the volume bar
 * height follows it.
 */
package com.lannelor.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import com.lannelor.boxntv.Demarrage;
import com.lannelor.boxntv.Gestes;
import com.lannelor.boxntv.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The qualifiers fix the screen at 411dp by 891dp in portrait, so resources resolve for that size
 * when the activity is built.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class OverlayTest {

    @Test
    public void unToucherAfficheOuMasqueLesOverlaysEtLOverlayDeLaMaisonSeMasqueSeul() throws Exception {
        MainActivity activite = Gestes.lancer();
        View toucher = activite.findViewById(R.id.touchOverlayHomeSmartphone);
        View contenu = activite.findViewById(R.id.contenuOverlayHomeSmartphone);
        // No touch happens before this check, so the content must have hidden on its own; the
        // three taps that follow must alternate visible, hidden, visible.
        Demarrage.tourner(7);
        assertEquals("masqué seul après le délai", View.INVISIBLE, contenu.getVisibility());
        Gestes.toucher(toucher, 200, 100);
        Demarrage.tourner(1);
        assertEquals(View.VISIBLE, contenu.getVisibility());
        Gestes.toucher(toucher, 200, 100);
        Demarrage.tourner(1);
        assertEquals(View.INVISIBLE, contenu.getVisibility());
        Gestes.toucher(toucher, 200, 100);
        Demarrage.tourner(1);
        assertEquals(View.VISIBLE, contenu.getVisibility());
        // With no further tap, visible content must hide again; the single tourner(1) between taps
        // is expected to be too short to trigger that.
        Demarrage.tourner(6);
        assertEquals("masqué seul après le délai", View.INVISIBLE, contenu.getVisibility());

        // l'overlay TV, en plein écran : l'heure
        Gestes.lecteur(activite).viewHomeSmartphone.findViewById(R.id.btnRotationOverlay).performClick();
        Demarrage.tourner(1);
        View contenuTv = activite.findViewById(R.id.contenu);
        assertEquals(View.INVISIBLE, contenuTv.getVisibility());
        // The time is read before and after the tap, so the check holds across a minute change:
        // with avant "10:59" and apres "11:00", btn1 may show either.
        String avant = new SimpleDateFormat("HH:mm").format(new Date());
        Gestes.toucher(activite.findViewById(R.id.touch), 600, 200);
        Demarrage.tourner(1);
        String apres = new SimpleDateFormat("HH:mm").format(new Date());
        assertEquals(View.VISIBLE, contenuTv.getVisibility());
        String heure = ((TextView) activite.findViewById(R.id.btn1)).getText().toString();
        assertTrue(heure, heure.equals(avant) || heure.equals(apres));
        Gestes.toucher(activite.findViewById(R.id.touch), 600, 200);
        Demarrage.tourner(1);
        assertEquals(View.INVISIBLE, contenuTv.getVisibility());
    }

    @Test
    public void unGlissementVerticalSurLaVideoRegleLeVolume() throws Exception {
        MainActivity activite = Gestes.lancer();
        Demarrage.tourner(2);
        AudioManager audio = (AudioManager) activite.getSystemService(Context.AUDIO_SERVICE);
        // max and avant come from the same AudioManager the activity uses, so they reflect the
        // volume the swipes change.
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), avant = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        View toucher = activite.findViewById(R.id.touchOverlayHomeSmartphone);
        View barre = activite.findViewById(R.id.contenuOverlayHomeSmartphone).findViewById(R.id.volumeEnCours);
        // volumeFond has a fixed height barreMax; the volumeEnCours height scaled by max/barreMax
        // must equal the stream volume, with integer division: max 15, barreMax 300 and a 200 px
        // bar give 200 * 15 / 300 = 10.
        int barreMax = activite.findViewById(R.id.contenuOverlayHomeSmartphone).findViewById(R.id.volumeFond).getLayoutParams().height;
        // The overlay state is kept so the test can check that a swipe does not toggle it as a tap
        // would.
        boolean visible = Gestes.lecteur(activite).overlayHomeSmartphone.visible;

        // The reverse swipe below swaps the second and third numbers, so the two swipes run in
        // opposite vertical directions; this one must raise the volume.
        Gestes.glisser(toucher, 200, 200, 20, 12);
        Demarrage.tourner(1);
        int haut = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertTrue(avant + " -> " + haut, haut > avant);
        assertEquals(haut, barre.getLayoutParams().height * max / barreMax);
        assertEquals("un glissement n'est pas un toucher", visible, Gestes.lecteur(activite).overlayHomeSmartphone.visible);

        // The opposite swipe must bring the volume below haut, and the bar must follow again.
        Gestes.glisser(toucher, 200, 20, 200, 12);
        Demarrage.tourner(1);
        int bas = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertTrue(haut + " -> " + bas, bas < haut);
        assertEquals(bas, barre.getLayoutParams().height * max / barreMax);
    }
}

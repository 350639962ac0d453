/*
 * Plays France 3 with both IPTV URLs pointing at hosts that do not exist. It checks three things:
 * the player errors read from the log reach the servers as a report, playback falls through to the
 * TNT HD stream, and hardware acceleration is still on afterwards. The journal is plugged in
 * before each test and unplugged after it, so it is scoped to this test.
 */
package com.lannelor.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.lannelor.boxntv.Demarrage;
import com.lannelor.boxntv.Gestes;
import com.lannelor.boxntv.MainActivity;
import com.lannelor.medias.ChaineFreebox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import appareil.JournalAndroid;
import serveurs.Serveurs;

/** Les erreurs du lecteur lues dans logcat (bouchon stubs/bin/logcat, dans le PATH) : rapport au serveur, accélération matérielle. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class ErreurLecteurTest {

    @Before
    public void brancherLeJournal() {
        JournalAndroid.brancher();
    }

    @After
    public void debrancherLeJournal() {
        JournalAndroid.debrancher();
    }

    @Test
    public void lesErreursDuLecteurPartentAuServeurEtSansErreurDuDecodeurLAccelerationReste() throws Exception {
        MainActivity activite = Gestes.lancer();
        LectureTest.wifi(activite);
        Demarrage.tourner(2);
        // Reports are counted before the channel is chosen, so only reports caused by the broken
        // URLs make the count grow.
        int rapports = Serveurs.nombreErreurs();
        ChaineFreebox france3 = LectureTest.chaine(activite, 3);
        france3.urlLd = "rtsp://ld-absent.example/stream";
        france3.urlSd = "rtsp://sd-absent.example/stream";
        Gestes.choisir(LectureTest.chaines(activite), 3);
        Demarrage.tourner(3);

        assertEquals(LectureTest.TNT + "202&flavour=hd", Gestes.url(activite));
        assertTrue("aucun rapport : la commande logcat (stubs/bin) est-elle dans le PATH ?", Serveurs.nombreErreurs() > rapports);
        String rapport = Serveurs.derniereErreur();
        assertTrue(rapport, rapport.startsWith("GET ") && rapport.contains(" E VLC ") && rapport.contains("-absent.example/stream"));
        // The report must also carry vc=117, isTablette=false from the portrait phone qualifiers,
        // and typeFreebox=Révolution.
        assertTrue(rapport, rapport.contains("vc=117") && rapport.contains("isTablette=false") && rapport.contains("typeFreebox=Révolution"));

        // la surveillance de l'accélération (5 lectures du journal, où sont les erreurs d'accès ci-dessus) ne la coupe pas
        Demarrage.tourner(6);
        // Checking the URL again shows that the monitoring did not switch playback to another
        // stream.
        assertTrue(((RadioButton) activite.findViewById(R.id.bmeSegAccelerationOn)).isChecked());
        assertEquals(LectureTest.TNT + "202&flavour=hd", Gestes.url(activite));
    }
}

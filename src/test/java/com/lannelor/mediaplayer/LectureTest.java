/*
 * Plays channels through the main activity and checks which stream URL is opened, and by VLC or
 * ExoPlayer, according to the user options, what the channel offers and the network. The helpers
 * here are shared with the other player tests. chaines() and chaine() reach the Chaines list,
 * wifi() makes a connected wifi network active, and fluxOuverts() rebuilds from the log the order
 * of URLs VLC tried. Demarrage.tourner(n) is called between steps before anything is asserted.
 */
package com.lannelor.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.lannelor.boxntv.Demarrage;
import com.lannelor.boxntv.Gestes;
import com.lannelor.mediaplayer_exoplayer.MediaPlayerExoPlayer;
import com.lannelor.boxntv.MainActivity;
import com.lannelor.medias.ChaineFreebox;
import com.lannelor.tools.ToolsPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class LectureTest {

    /**
     * URL prefix to which the service number and flavour are appended, as in IPTV +
     * "202&flavour=ld".
     */
    static final String IPTV = "rtsp://mafreebox.freebox.fr/fbxtv_pub/stream?namespace=1&service=";
    /** Le Freebox Player que la playlist du bouchon donne (stubs/donnees/freebox.properties, player_ip). */
    static final String TNT = "rtsp://192.168.1.15/fbxdvb/stream?service=";

    static RecyclerView chaines(MainActivity activite) {
        return activite.fragmentsCategories.get("Chaines").listView;
    }

    static ChaineFreebox chaine(MainActivity activite, int num) {
        // Linear search over the adapter items; a number that is not found fails the test with an
        // AssertionError naming the channel.
        for (Object c : activite.fragmentsCategories.get("Chaines").getRecyclerAdapter().items)
            if (((ChaineFreebox) c).num == num) return (ChaineFreebox) c;
        throw new AssertionError("chaîne " + num);
    }

    /** L'appareil sur le wifi (de la Freebox). */
    static void wifi(MainActivity activite) {
        // Robolectric's connectivity shadow then reports an active, connected wifi network, which
        // the ExoPlayer test needs before its stream can play.
        shadowOf((ConnectivityManager) activite.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Les URL ouvertes par le lecteur VLC, dans l'ordre (traces de MediaPlayerVlc2). */
    static List<String> fluxOuverts() {
        List<String> urls = new ArrayList<>();
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("MediaPlayerVlc2"))
            if (l.msg.startsWith("ouvrirFlux : url: ")) urls.add(l.msg.substring(18, l.msg.indexOf(" - isAccVideo")));
        return urls;
    }

    @Test
    public void toucherUneCarteJoueLaChaineEtLaRetient() throws Exception {
        MainActivity activite = Gestes.lancer();
        Demarrage.tourner(2);
        Gestes.choisir(chaines(activite), 3);
        Demarrage.tourner(2);

        // Channel 3 is service 202; with default options the low-definition IPTV stream is chosen
        // and played.
        assertEquals(IPTV + "202&flavour=ld", Gestes.url(activite));
        assertTrue(Gestes.vlc(activite).isPlaying());
        PlayFreebox2 lecteur = Gestes.lecteur(activite);
        assertEquals(View.INVISIBLE, lecteur.messageView.getVisibility());
        String programme = activite.gestEpg.getEpgItemNow(3).libelle;
        assertEquals(programme, ((TextView) lecteur.viewHomeSmartphone.findViewById(R.id.libOverlay)).getText().toString());
        // The channel is remembered both as the previous channel and in the chaineEnCours
        // preference.
        assertEquals(3, activite.gestPlay.getNumChaineFreeboxPrecedente());
        assertEquals("3", ToolsPreferences.getUserParam(activite, "chaineEnCours"));
    }

    @Test
    public void leFluxSuitLesOptionsEtCeQueLaChaineOffre() throws Exception {
        MainActivity activite = Gestes.lancer();
        Demarrage.tourner(2);
        // Quality 1 is set before choosing and applies to each next channel; each choice is then
        // checked against what that channel offers.
        ToolsPreferences.setUserParamInt(activite, "qualiteFluxParDefaut", 1);
        Gestes.choisir(chaines(activite), 5);
        Demarrage.tourner(1);
        assertEquals("HD demandée et offerte", IPTV + "203&flavour=hd", Gestes.url(activite));
        Gestes.choisir(chaines(activite), 8);
        Demarrage.tourner(1);
        assertEquals("C8 n'a pas de HD", IPTV + "372&flavour=ld", Gestes.url(activite));
        Gestes.choisir(chaines(activite), 11);
        Demarrage.tourner(1);
        assertEquals("France 4 n'est qu'en TNT", TNT + "205&flavour=hd", Gestes.url(activite));

        ToolsPreferences.setUserParamInt(activite, "qualiteFluxParDefaut", 0);
        // fluxParDefaut 2 puts TNT first while quality is back to 0; a channel without TNT stays
        // on IPTV in ld.
        ToolsPreferences.setUserParamInt(activite, "fluxParDefaut", 2);
        Gestes.choisir(chaines(activite), 6);
        Demarrage.tourner(1);
        assertEquals("TNT en priorité", TNT + "613&flavour=hd", Gestes.url(activite));
        Gestes.choisir(chaines(activite), 4);
        Demarrage.tourner(1);
        assertEquals("Canal+ n'a pas de TNT", IPTV + "210&flavour=ld", Gestes.url(activite));
        assertTrue(Gestes.vlc(activite).isPlaying());
    }

    @Test
    public void unFluxEnErreurPasseAuSuivantPuisLeMessageQuandToutEchoue() throws Exception {
        MainActivity activite = Gestes.lancer();
        Demarrage.tourner(2);
        ChaineFreebox france3 = chaine(activite, 3);
        String ld = "rtsp://ld-absent.example/stream", sd = "rtsp://sd-absent.example/stream", tntHd = "rtsp://tnt-absent.example/fbxdvb";
        france3.urlLd = ld;
        ShadowLog.clear();
        Gestes.choisir(chaines(activite), 3);
        Demarrage.tourner(2);
        // The broken ld URL is tried four times before moving on to the channel's untouched sd
        // URL, which plays.
        assertEquals(List.of(ld, ld, ld, ld, france3.urlSd), fluxOuverts());
        assertTrue(Gestes.vlc(activite).isPlaying());

        france3.urlSd = sd;
        france3.urlTntHd = tntHd;
        ShadowLog.clear();
        // Channel 5 plays in between, so its URL comes first in the list, and subList(1, 9) skips
        // it.
        Gestes.choisir(chaines(activite), 5);
        Demarrage.tourner(1);
        Gestes.choisir(chaines(activite), 3);
        Demarrage.tourner(3);
        List<String> flux = fluxOuverts();
        // Four tries on ld, then four on sd, and every later attempt is the TNT HD URL. When all
        // of them fail, playback stops and the "Chaine indisponible" message shows.
        assertEquals(List.of(ld, ld, ld, ld, sd, sd, sd, sd), flux.subList(1, 9));
        assertFalse(flux.subList(9, flux.size()).isEmpty());
        for (String url : flux.subList(9, flux.size())) assertEquals(tntHd, url);
        assertFalse(Gestes.vlc(activite).isPlaying());
        PlayFreebox2 lecteur = Gestes.lecteur(activite);
        assertEquals(View.VISIBLE, lecteur.messageView.getVisibility());
        assertEquals("Chaine indisponible", ((TextView) lecteur.messageView.findViewById(R.id.msgLibelle)).getText().toString());
    }

    @Test
    public void unFluxHttpEstJoueParExoPlayerEnWifiSeulement() throws Exception {
        MainActivity activite = Gestes.lancer();
        Demarrage.tourner(2);
        String http = "http://mafreebox.freebox.fr/fbxtv_pub/202/index.m3u8";
        chaine(activite, 3).urlLd = http;
        Gestes.choisir(chaines(activite), 3);
        Demarrage.tourner(1);
        PlayFreebox2 lecteur = Gestes.lecteur(activite);
        // Without wifi the http stream is not started and the loading view stays visible.
        assertEquals("hors wifi : chargement", View.VISIBLE, lecteur.messageView.findViewById(R.id.chargement).getVisibility());

        wifi(activite);
        // Once wifi is on, another channel is played and 3 is chosen again, so the choice is made
        // under the new network state.
        Gestes.choisir(chaines(activite), 5);
        Demarrage.tourner(1);
        Gestes.choisir(chaines(activite), 3);
        Demarrage.tourner(1);
        // The ExoPlayer wrapper is a private field of PlayFreebox2, read by reflection through
        // Gestes.champ.
        PlayerView vue = (PlayerView) ((MediaPlayerExoPlayer) Gestes.champ(PlayFreebox2.class, "mediaPlayerExoPlayer", lecteur)).getPlayerView();
        assertEquals(View.VISIBLE, vue.getVisibility());
        assertEquals(http, String.valueOf(((SimpleExoPlayer) vue.getPlayer()).getMediaUri()));
        assertTrue(((SimpleExoPlayer) vue.getPlayer()).isPlaying());
        assertFalse(Gestes.vlc(activite).isPlaying());
        assertEquals(View.INVISIBLE, lecteur.messageView.getVisibility());
        assertEquals("3", ToolsPreferences.getUserParam(activite, "chaineEnCours"));
    }

    @Test
    public void apresLAccueilLaChaineRepartEtFermerLAppliLacheLeVolume() throws Exception {
        ActivityController<MainActivity> controleur = Demarrage.lancer(new Intent());
        MainActivity activite = controleur.get();
        Demarrage.tourner(2);
        controleur.pause().stop();
        ShadowLog.clear();
        // Coming back from stop resumes the same activity; no ERROR trace from PlayFreebox2 may
        // mention ouvrirFlux, and VLC must be playing again.
        controleur.restart().start().resume();
        Demarrage.tourner(2);
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("PlayFreebox2"))
            assertFalse(l.msg, l.type == android.util.Log.ERROR && l.msg.contains("ouvrirFlux"));
        assertTrue(Gestes.vlc(activite).isPlaying());

        controleur.pause().stop().destroy();
        // Destroying the activity must remove every observer on Settings.System, which is where
        // the volume is watched.
        assertTrue("plus d'écoute du volume", shadowOf(activite.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).isEmpty());
    }
}

/*
 * Exercises GestFreebox built on an activity from activite(): first opening a session and then
 * reading and changing UPnP AV, then finding the player address through playlist detection. Each
 * wait uses attendre(), which drives the main looper until the condition holds or fails after 10
 * s.
 */
package com.lannelor.freebox;

import static com.lannelor.freebox.OutilsSessionFbx.activite;
import static com.lannelor.freebox.OutilsSessionFbx.attendre;
import static com.lannelor.freebox.OutilsSessionFbx.trace;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lannelor.boxntv.Gestes;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import serveurs.Serveurs;

@RunWith(RobolectricTestRunner.class)
public class GestFreeboxSessionTest {

    @Test
    public void testSessionOuvreLaSessionQueTestSession2PasseAuxAppelsUpnpAv() throws Exception {
        Serveurs.demarrer();
        GestFreebox gestFreebox = new GestFreebox(activite());
        gestFreebox.testSession();
        // sessionFbx is private, so Gestes.champ reads it by reflection; testSession2 is only
        // called once a sessionToken exists.
        attendre("session ouverte", () -> ((SessionFbx) Gestes.champ(GestFreebox.class, "sessionFbx", gestFreebox)).sessionToken != null);

        ShadowLog.clear();
        gestFreebox.testSession2();
        attendre("état UPnP AV lu et changé", () -> trace("ApiChaine", "getUpnpAvStatut/upnpAv/success")
                && trace("ApiChaine", "setUpnpAvStatut/upnpAv/success"));
        assertFalse(trace("ApiChaine", "getUpnpAvStatut/upnpAv/failure") || trace("ApiChaine", "setUpnpAvStatut/upnpAv/failure"));
    }

    /** Sans adresse gardée, la playlist donne l'adresse du player TNT : la TNT reste utilisable après deux détections. */
    @Test
    public void laTntTrouveeDansLaPlaylistResteUtilisableApresDeuxDetections() throws Exception {
        Serveurs.demarrer();
        GestFreebox gestFreebox = new GestFreebox(activite());
        // Nothing is called before this wait, so the first detection starts during construction;
        // playlistDetecting must drop before a second one is requested.
        attendre("première détection", () -> !gestFreebox.playlistDetecting);
        gestFreebox.refreshIpPlayer();
        attendre("seconde détection", () -> !gestFreebox.playlistDetecting);
        // Two attempts: the one started with the object, plus the one from refreshIpPlayer.
        assertEquals(2, gestFreebox.detectionAttempts);
        assertEquals("192.168.1.15", GestFreebox.getIp());
        assertTrue("TNT utilisable", gestFreebox.isUtiliserTnt());
    }
}

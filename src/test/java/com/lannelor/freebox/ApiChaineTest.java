/*
 * Tests the channel API client against the servers started by Serveurs.demarrer. The UPnP AV state
 * is read, flipped and read again. Each step is awaited through a log trace, and the returned
 * state is parsed from the last word of the first JsonUpnpAv log line. The channel list test waits
 * for its listener instead.
 */
package com.lannelor.freebox;

import static com.lannelor.freebox.OutilsSessionFbx.attendre;
import static com.lannelor.freebox.OutilsSessionFbx.ouvrirSession;
import static com.lannelor.freebox.OutilsSessionFbx.trace;
import static com.lannelor.freebox.OutilsSessionFbx.traces;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import serveurs.Serveurs;

@RunWith(RobolectricTestRunner.class)
public class ApiChaineTest {

    /** L'état UPnP AV que la Freebox a rendu (JsonUpnpAv.UpnpAvConfig.display()). */
    private static boolean etatRendu() {
        // Only the first JsonUpnpAv trace is read, which is why each step clears the log first.
        // The text after the last space goes to Boolean.parseBoolean, so anything but "true" (in
        // any case) gives false.
        String msg = traces("JsonUpnpAv").get(0);
        return Boolean.parseBoolean(msg.substring(msg.lastIndexOf(' ') + 1));
    }

    @Test
    public void litPuisChangeLEtatDuServeurUpnpAv() throws Exception {
        Serveurs.demarrer();
        ApiChaine apiChaine = new ApiChaine();
        // The read and write calls use the session opened by ouvrirSession; the list test sets
        // none.
        apiChaine.appAuth = ouvrirSession();

        ShadowLog.clear();
        apiChaine.getUpnpAvStatut();
        attendre("lecture", () -> trace("ApiChaine", "getUpnpAvStatut/upnpAv/success"));
        boolean avant = etatRendu();

        ShadowLog.clear();
        apiChaine.setUpnpAvStatut(!avant);
        attendre("changement", () -> trace("ApiChaine", "setUpnpAvStatut/upnpAv/success"));
        // The flipped value must be rendered by the write reply and again by a fresh read, so the
        // change is checked as stored and not only as echoed.
        assertEquals(!avant, etatRendu());

        ShadowLog.clear();
        apiChaine.getUpnpAvStatut();
        attendre("relecture", () -> trace("ApiChaine", "getUpnpAvStatut/upnpAv/success"));
        assertEquals(!avant, etatRendu());
    }

    /** La liste des chaînes du bouquet Freebox TV arrive au listener. */
    @Test
    public void laListeDesChainesDuBouquetArriveAuListener() throws Exception {
        Serveurs.demarrer();
        ApiChaine apiChaine = new ApiChaine();
        AtomicReference<List<ChaineApiFreebox>> recue = new AtomicReference<>();
        // The listener stores the list in an AtomicReference, so the waiting test thread sees the
        // value set by the callback.
        apiChaine.setApiChaineListener(recue::set);
        apiChaine.recupererListeChaine();
        attendre("liste des chaînes", () -> recue.get() != null);
        ChaineApiFreebox tf1 = recue.get().get(0);
        assertEquals("uuid-webtv-612", tf1.uuid);
        assertEquals(1, tf1.number);
        assertTrue(tf1.available);
    }
}

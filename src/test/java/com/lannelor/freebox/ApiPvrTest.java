/*
 * Drives ApiPvr with a session token from ouvrirSession() and checks its results through the log.
 * Each call is followed by attendre() on a trace under the ApiPvr tag, then Precord or
 * JsonPvrMedia traces are searched for the expected text. ShadowLog.clear() before each call keeps
 * only that call's traces, so a success logged by an earlier step cannot satisfy the next wait.
 * Recording names include System.nanoTime(), so entries left on the Freebox by other runs are not
 * matched.
 */
package com.lannelor.freebox;

import static com.lannelor.freebox.OutilsSessionFbx.attendre;
import static com.lannelor.freebox.OutilsSessionFbx.enregistrementsAffiches;
import static com.lannelor.freebox.OutilsSessionFbx.idEnregistrement;
import static com.lannelor.freebox.OutilsSessionFbx.ouvrirSession;
import static com.lannelor.freebox.OutilsSessionFbx.trace;
import static com.lannelor.freebox.OutilsSessionFbx.traces;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Instant;

import serveurs.Serveurs;

@RunWith(RobolectricTestRunner.class)
public class ApiPvrTest {

    /**
     * Builds a recording on channel uuid-webtv-201 from debut to fin in epoch seconds; across
     * tests only the name and the times change.
     */
    private static Precord enregistrement(String nom, long debut, long fin) {
        Precord p = new Precord();
        p.name = nom;
        p.channelUuid = "uuid-webtv-201";
        p.start = debut;
        p.end = fin;
        p.media = "Disque dur";
        p.path = "Enregistrements";
        p.channelQuality = "auto";
        p.channelType = "iptv";
        p.broadcastType = "tv";
        return p;
    }

    /**
     * The token goes straight into appAuth, so the refusal test can pass a token that no session
     * opened.
     */
    private static ApiPvr pvr(String sessionToken) {
        ApiPvr pvr = new ApiPvr();
        pvr.appAuth = sessionToken;
        return pvr;
    }

    @Test
    public void creeLitModifieEtSupprimeUnEnregistrementProgramme() throws Exception {
        Serveurs.demarrer();
        ApiPvr pvr = pvr(ouvrirSession());
        long maintenant = Instant.now().getEpochSecond();
        String nom = "Programme " + System.nanoTime();

        ShadowLog.clear();
        pvr.setEnregistrement(enregistrement(nom, maintenant + 3600, maintenant + 7200));
        attendre("création", () -> trace("ApiPvr", "setEnregistrement/pvrProgrammed/success"));
        // The text is wrapped in newlines so "name : X" cannot also match a longer name starting
        // with X, such as the renamed one checked further down.
        assertEquals(1, enregistrementsAffiches("\nname : " + nom + "\n").size());
        assertEquals("chaîne lue et rendue sous channel_uuid", 1, enregistrementsAffiches("\nchannel_uuid : uuid-webtv-201\n").size());
        // Precord keeps no id, so the id is read back by name from the programmed list over HTTP;
        // null would mean the new recording was not found there.
        String id = idEnregistrement(pvr.appAuth, nom);
        assertNotNull(id);

        ShadowLog.clear();
        pvr.getDetailsEnregistrement(id);
        attendre("détail", () -> trace("ApiPvr", "getDetailsEnregistrement/pvrProgrammed/success"));
        assertEquals(1, enregistrementsAffiches("\nstart : " + (maintenant + 3600) + "\nend : " + (maintenant + 7200)).size());

        PrecordUpdate maj = new PrecordUpdate();
        maj.name = nom + " modifié";
        maj.subname = "le test";
        ShadowLog.clear();
        pvr.setModificationEnregistrement(id, maj);
        // Modification is awaited on the setEnregistrement success trace, not on a trace of its
        // own.
        attendre("modification", () -> trace("ApiPvr", "setEnregistrement/pvrProgrammed/success"));
        assertEquals(1, enregistrementsAffiches("\nname : " + nom + " modifié\n").size());

        ShadowLog.clear();
        pvr.deleteEnregistrement(id);
        attendre("suppression", () -> trace("ApiPvr", "deleteEnregistrement/pvrProgrammed/success"));
        // Reading the deleted id must now end in the failure trace, which shows the deletion
        // reached the Freebox.
        pvr.getDetailsEnregistrement(id);
        attendre("détail refusé", () -> trace("ApiPvr", "getDetailsEnregistrement/pvrProgrammed/failure"));
    }

    @Test
    public void listeLeDisqueLesEnregistrementsTerminesEtLesProgrammes() throws Exception {
        Serveurs.demarrer();
        ApiPvr pvr = pvr(ouvrirSession());
        long maintenant = Instant.now().getEpochSecond();
        String passe = "Passé " + System.nanoTime(), futur = "Futur " + System.nanoTime();
        ShadowLog.clear();
        // One recording ended an hour ago and one starts in an hour: with maintenant = 10000 the
        // windows are 2800–6400 and 13600–17200. Each must show up in only one of the two
        // listings.
        pvr.setEnregistrement(enregistrement(passe, maintenant - 7200, maintenant - 3600));
        attendre("création", () -> trace("ApiPvr", "setEnregistrement/pvrProgrammed/success"));
        ShadowLog.clear();
        pvr.setEnregistrement(enregistrement(futur, maintenant + 3600, maintenant + 7200));
        attendre("création", () -> trace("ApiPvr", "setEnregistrement/pvrProgrammed/success"));

        ShadowLog.clear();
        pvr.getListeDisques();
        attendre("disques", () -> trace("ApiPvr", "getListeDisques : success"));
        // Disk details are read from the JsonPvrMedia traces, matching the media name set in
        // enregistrement() and the reported size.
        assertTrue(traces("JsonPvrMedia").contains("display : media : Disque dur"));
        assertTrue(traces("JsonPvrMedia").contains("display : total_bytes : 250000000000"));

        ShadowLog.clear();
        pvr.getListeEnregistrements();
        attendre("terminés", () -> trace("ApiPvr", "getListeEnregistrements : success"));
        assertEquals(1, enregistrementsAffiches("\nname : " + passe + "\n").size());
        assertEquals(0, enregistrementsAffiches("\nname : " + futur + "\n").size());

        ShadowLog.clear();
        pvr.getListeEnregistrementsProgrammes();
        attendre("programmés", () -> trace("ApiPvr", "getListeEnregistrementsProgrammes : success"));
        assertEquals(1, enregistrementsAffiches("\nname : " + futur + "\n").size());
        assertEquals(0, enregistrementsAffiches("\nname : " + passe + "\n").size());
    }

    @Test
    public void sansSessionOuverteLaFreeboxRefuseLesAppelsPvr() throws Exception {
        Serveurs.demarrer();
        ShadowLog.clear();
        pvr("jeton-de-session-inconnu").getListeDisques();
        attendre("refus", () -> trace("ApiPvr", "getListeDisques : Invalid session token, or not session token sent"));
        // The success trace must also be absent, so logging both outcomes would fail the test.
        assertFalse(trace("ApiPvr", "getListeDisques : success"));
    }
}

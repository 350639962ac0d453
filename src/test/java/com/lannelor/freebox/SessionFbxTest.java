/*
 * Runs SessionFbx.connexion() through its cases: a first authorisation followed by a session,
 * reuse of the app_token kept in the "UserInfo" preferences, and refusal either at authorisation
 * or at login. A listener built by session() sets an AtomicBoolean when sessionOuverte() fires.
 * trackId, appToken and sessionToken are read afterwards to tell which path was taken.
 */
package com.lannelor.freebox;

import static com.lannelor.freebox.OutilsSessionFbx.activite;
import static com.lannelor.freebox.OutilsSessionFbx.attendre;
import static com.lannelor.freebox.OutilsSessionFbx.trace;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import serveurs.Serveurs;

@RunWith(RobolectricTestRunner.class)
public class SessionFbxTest {

    /**
     * Each session gets its own flag, so the second connexion in a test cannot be satisfied by the
     * first one's callback.
     */
    private static SessionFbx session(Activity activite, AtomicBoolean ouverte) {
        SessionFbx session = new SessionFbx(activite);
        session.setSessionFbxListener(new SessionFbx.SessionFbxListener() {
            @Override
            public void getApiVersionResponded(boolean result) {
            }

            @Override
            public void sessionOuverte() {
                ouverte.set(true);
            }
        });
        return session;
    }

    private static String jetonGarde(Activity activite) {
        // Mode 0 is Context.MODE_PRIVATE; null means no token is stored.
        return activite.getSharedPreferences("UserInfo", 0).getString("app_token", null);
    }

    @Test
    public void autoriseLAppliOuvreLaSessionPuisRepartDuJetonGarde() throws Exception {
        Serveurs.demarrer();
        Activity activite = activite();
        AtomicBoolean ouverte = new AtomicBoolean();
        SessionFbx premiere = session(activite, ouverte);
        premiere.connexion();
        attendre("session ouverte après autorisation", ouverte::get);
        // A positive trackId shows that an authorisation request was made and followed.
        assertTrue("suivi de l'autorisation", premiere.trackId > 0);
        assertNotNull(premiere.sessionToken);
        assertEquals("app_token gardé", premiere.appToken, jetonGarde(activite));

        AtomicBoolean rouverte = new AtomicBoolean();
        SessionFbx seconde = session(activite, rouverte);
        seconde.connexion();
        attendre("session ouverte avec le jeton gardé", rouverte::get);
        // Both sessions share one activity and therefore one preferences file; trackId staying 0
        // shows the kept token was used without a new request.
        assertEquals("pas de nouvelle demande d'autorisation", 0, seconde.trackId);
        assertEquals(premiere.appToken, seconde.appToken);
        assertNotNull(seconde.sessionToken);
        // A new login gives a new session token even with the same app token.
        assertNotEquals(premiere.sessionToken, seconde.sessionToken);
    }

    @Test
    public void autorisationRefuseeSurLaFreeboxEffaceLeJetonGarde() throws Exception {
        Serveurs.demarrer();
        Activity activite = activite();
        AtomicBoolean ouverte = new AtomicBoolean();
        SessionFbx session = session(activite, ouverte);
        Serveurs.setAutorisation("denied");
        // The finally restores the default authorisation answer for later tests, even when the
        // wait fails.
        try {
            session.connexion();
            attendre("jeton effacé", () -> trace("SessionFbx", "razAppToken"));
        } finally {
            Serveurs.setAutorisation(null);
        }
        assertTrue("le jeton avait été donné", session.trackId > 0);
        assertNull(jetonGarde(activite));
        assertFalse(ouverte.get());
        assertNull(session.sessionToken);
    }

    @Test
    public void jetonGardeInconnuDeLaFreeboxSessionRefusee() throws Exception {
        Serveurs.demarrer();
        Activity activite = activite();
        // commit() writes synchronously, so the token is stored before connexion() reads the
        // preferences.
        activite.getSharedPreferences("UserInfo", 0).edit().putString("app_token", "jeton-que-la-freebox-n-a-pas-donne").commit();
        AtomicBoolean ouverte = new AtomicBoolean();
        SessionFbx session = session(activite, ouverte);
        session.connexion();
        attendre("refus de la session", () -> trace("SessionFbx", "ouvrirSession/loginSession/failure"));
        // The stored token is tried directly, so no authorisation is requested, and the login is
        // refused.
        assertEquals("pas de demande d'autorisation", 0, session.trackId);
        assertFalse(ouverte.get());
        assertNull(session.sessionToken);
    }
}

/*
 * Checks the session statistics sent after launch. The stored per-purpose choices are ads yes and
 * analytics no. After six Demarrage.tourner steps, the events recorded by the analytics manager
 * must include the consent summary, the ads-consent event and the portrait presentation event. The
 * recorded list is used as the failure message, so a mismatch shows what was actually sent.
 */
package com.lannelor.boxntv;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatSessionTest {

    @Test
    public void lesStatistiquesDeSessionArriventAGestAnalytics5sApresLaReprise() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).edit().putBoolean("rgpdSet", true)
                .putBoolean("rgpd-ad", true).putBoolean("rgpd-analytics", false).commit(); // choix par finalite d'un lancement precedent
        MainActivity a = Demarrage.lancer(new Intent()).get();
        Demarrage.tourner(6);
        String evenements = a.gestAnalytics.evenements.toString();
        assertTrue(evenements, a.gestAnalytics.evenements.contains("consentements : oui / non / oui / non"));
        assertTrue(evenements, a.gestAnalytics.evenements.contains("event : GA017-CstAds / oui /  / 1"));
        assertTrue(evenements, a.gestAnalytics.evenements.contains("event : GA019-AppPresentation / Portrait /  / 0"));
    }
}

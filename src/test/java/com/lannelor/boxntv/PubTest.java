/*
 * Robolectric tests of the GestPub ad manager as seen from the main activity: consent, banner
 * placement, timing rules between banners, the interstitial profile, and banners cancelled during
 * their delay. The static GestPub.TS_DERNIER_AFFICHAGE holds the last counted display time in
 * seconds and is shared by every test in the JVM. For that reason, setup interrupts leftover
 * auto-close threads and resets it, and teardown pauses the activity and resets the server ad
 * profile. Tests wait in real time through attendre, which also advances the main looper, because
 * ad work runs on separate threads as well as the main one.
 */
package com.lannelor.boxntv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.lannelor.pub.GestPub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import serveurs.Serveurs;

@RunWith(RobolectricTestRunner.class)
public class PubTest {

    private static final String TABLETTE = "sw600dp-w1280dp-h800dp-land";

    /** L'activite lancee par le test, mise en pause a la fin. */
    private ActivityController<MainActivity> controleur;

    @Before
    public void premierProcessus() throws InterruptedException {
        // Les activites des tests precedents de la JVM restent ouvertes : la fermeture automatique de leur pub
        // (GestPub.AutoClose, duree maximale d'affichage ecoulee) poserait le statique TS_DERNIER_AFFICHAGE pendant ce test.
        List<Thread> fermetures = new ArrayList<>();
        // Scans the stack of every live thread and keeps those with a GestPub.AutoClose frame
        // anywhere in it.
        for (Map.Entry<Thread, StackTraceElement[]> fil : Thread.getAllStackTraces().entrySet())
            for (StackTraceElement appel : fil.getValue())
                if (appel.getClassName().equals(GestPub.AutoClose.class.getName())) fermetures.add(fil.getKey());
        for (Thread fil : fermetures) fil.interrupt(); // interrompue, elle ne ferme rien
        // Waits at most one second per thread so a stuck thread cannot hang setup, then idles the
        // main looper to run anything those threads posted.
        for (Thread fil : fermetures) fil.join(1000);
        shadowOf(Looper.getMainLooper()).idle();
        GestPub.TS_DERNIER_AFFICHAGE = 0; // statique : un test precedent de la JVM l'a peut-etre pose
    }

    @After
    public void profilParDefaut() {
        // One test makes the servers return an interstitial profile, so the default is restored
        // here before the next test.
        Serveurs.setProfilPub(null);
        // l'utilisateur quitte l'app : sa pub est retiree (onPause), ses fils de pub ne touchent plus aux tests suivants
        if (controleur != null) controleur.pause();
    }

    private MainActivity lancer() {
        // Kept in the field so the @After method can pause this activity.
        controleur = Demarrage.lancer(new Intent());
        return controleur.get();
    }

    /** Un lancement precedent : choix RGPD fait, astuces vues. */
    private static void dejaLanceUneFois() {
        // Unlike MenuTest.dejaLance, this also stores a use count of 1. Tests that use it expect a
        // banner right at launch, while after dejaLance the launch shows none.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).edit()
                .putBoolean("rgpdSet", true).putBoolean("tips-300", true).putInt("NbUtilisations", 1).commit();
    }

    private static AdView banniere(MainActivity a, int idLayout) {
        ViewGroup layout = a.findViewById(idLayout);
        // The banner is taken as the layout's last child; the cast fails if that child is not an
        // AdView.
        return (AdView) layout.getChildAt(layout.getChildCount() - 1);
    }

    /** Le temps passe (l'horloge de l'app est celle de la JVM) : le dernier affichage a eu lieu minutes plus tot. */
    private static void plusTard(int minutes) {
        // Moves the stored timestamp back rather than the clock: plusTard(4) subtracts 240, so the
        // last display looks 240 seconds older.
        GestPub.TS_DERNIER_AFFICHAGE -= minutes * 60L;
    }

    /** Boucle principale en temps reel jusqu'a ce que la condition tienne (au plus secondes). */
    private static boolean attendre(BooleanSupplier condition, int secondes) throws InterruptedException {
        // Polls ten times per second. For 3 seconds this gives at most 30 rounds of a real 100 ms
        // sleep plus 100 ms of main looper time, so both other threads and posted main-thread work
        // advance.
        for (int i = 0; i < secondes * 10 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checked once more after the loop, so the result reflects the state after the last round.
        return condition.getAsBoolean();
    }

    private static boolean visible(View vue) {
        return vue.getVisibility() == View.VISIBLE;
    }

    @Test
    public void consentementUmpDemandeQuandLaFreeboxEstDetectee() throws Exception {
        MainActivity a = lancer();
        // With no stored preferences, the launch goes through consent; two Demarrage.tourner steps
        // are given before the consent status and ad choice are checked.
        Demarrage.tourner(2);
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, UserMessagingPlatform.getConsentInformation(a).getConsentStatus());
        assertTrue(a.getSharedPreferences("UserInfo", 0).getBoolean("rgpd-ad", false));
        assertTrue(a.gestPub.isUtiliserPubPerso);
    }

    @Test
    public void banniereEmplacement1AuRetourAvecBoutonFermer() throws Exception {
        MenuTest.dejaLance();
        MainActivity a = lancer();
        ActivityController<MainActivity> c = controleur;
        View pub = a.findViewById(R.id.pubConteneur), fermer = a.findViewById(R.id.btnFermerPub);
        assertFalse("pas de pub au premier lancement", attendre(() -> visible(pub), 3));

        // Stopping, moving the last display 4 minutes back and then restarting simulates a later
        // return to the app, which must show the banner.
        c.pause().stop();
        plusTard(4);
        c.restart().resume();
        assertTrue(attendre(() -> visible(pub), 3));
        // On a phone, the ad unit id for placement 1 is the smartphone one, read from the banner
        // added to pubLayout.
        assertEquals("ADMOB_AD_UNIT_ID_EMPLACEMENT1_SMARTPHONE", banniere(a, R.id.pubLayout).getAdUnitId());
        // The close button appears after the banner, hence the longer 5 s wait.
        assertTrue(attendre(() -> visible(fermer), 5));
        fermer.performClick();
        assertFalse(visible(pub));
    }

    @Test
    public void reglesDeTempsDesBannieres() throws Exception {
        dejaLanceUneFois();
        MainActivity a = lancer();
        View pub = a.findViewById(R.id.pubConteneur), fermer = a.findViewById(R.id.btnFermerPub);
        assertTrue(attendre(() -> visible(pub), 3));
        assertFalse("bouton fermer 3 s apres", visible(fermer));
        a.gestPub.desactiverEmplacementActif(); // retiree avant la duree minimale : ne compte pas
        // 0 shows that the early removal recorded no display time.
        assertEquals(0, GestPub.TS_DERNIER_AFFICHAGE);

        a.gestPub.activerEmplacement(1);
        assertTrue(attendre(() -> visible(pub), 2));
        assertTrue(attendre(() -> visible(fermer), 5));
        fermer.performClick();
        // Closing with the button records the current time in seconds; the delta of 1 absorbs a
        // tick of the clock between the two reads.
        assertEquals(System.currentTimeMillis() / 1000, GestPub.TS_DERNIER_AFFICHAGE, 1);
        a.gestPub.activerEmplacement(1);
        // Reactivated at once, placement 1 stays hidden because less than 3 minutes have passed
        // since the recorded time. Moving that time 3 minutes back lets it show again.
        assertFalse("intervalle de 3 min", attendre(() -> visible(pub), 2));

        plusTard(3);
        // With the raw parameter DMA at 2, the banner is expected to hide by itself within 4 s and
        // to record its time without any click.
        a.gestPub.setParametresBruts("DMA", "2");
        a.gestPub.activerEmplacement(1);
        assertTrue(attendre(() -> visible(pub), 2));
        assertTrue("fermee apres la duree maximale", attendre(() -> !visible(pub), 4));
        assertEquals(System.currentTimeMillis() / 1000, GestPub.TS_DERNIER_AFFICHAGE, 1);
    }

    @Test
    @Config(qualifiers = TABLETTE)
    public void banniereEmplacement2EnPleinEcranTablette() throws Exception {
        dejaLanceUneFois();
        MainActivity a = lancer();
        Demarrage.tourner(2);
        // On the tablet layout, the full-screen button moves the ad to the landscape container:
        // that container shows, the normal one stays hidden, and its banner uses the tablet id.
        a.findViewById(com.lannelor.appmedia.R.id.btnPleinEcranTablette).performClick();
        assertTrue(attendre(() -> visible(a.findViewById(R.id.pubPaysageConteneur)), 3));
        assertFalse(visible(a.findViewById(R.id.pubConteneur)));
        assertEquals("ADMOB_AD_UNIT_ID_EMPLACEMENT1_TABLETTE", banniere(a, R.id.pubPaysageLayout).getAdUnitId());
    }

    private static void onglet(MainActivity a, int numero) {
        ((ViewGroup) ((ViewGroup) a.findViewById(com.lannelor.pager.R.id.sliding_tabs)).getChildAt(0)).getChildAt(numero).performClick();
    }

    @Test
    @Config(qualifiers = TABLETTE)
    public void interstitielQuandLeProfilEst2PuisRetourAuxBannieres() throws Exception {
        // The servers return ad profile 2;20 for this launch; an interstitial must be loaded
        // within 5 s, and the profile must be the interstitial one.
        Serveurs.setProfilPub("2;20");
        dejaLanceUneFois();
        MainActivity a = lancer();
        assertTrue(attendre(() -> a.gestPub.interstitialAd != null, 5));
        assertEquals("ADMOB_AD_UNIT_ID_INTERSTITIEL_TABLETTE", a.gestPub.interstitialAd.getAdUnitId());
        assertEquals(GestPub.PROFIL_PUB_INTERSTITAL, a.gestPub.profilPub);
        View pub = a.findViewById(R.id.pubConteneur);
        onglet(a, 3);
        // A tab change is the trigger here; with the interstitial profile, no banner may follow
        // it.
        assertFalse("pas de banniere avec le profil 2", attendre(() -> visible(pub), 2));

        // Waits up to 22 s, a margin over the 20 s in the message, for the profile to fall back to
        // banners; afterwards a tab change must show a banner again.
        assertTrue("retour aux bannieres apres 20 s", attendre(() -> a.gestPub.profilPub == GestPub.PROFIL_PUB_BANNER, 22));
        onglet(a, 4);
        assertTrue(attendre(() -> visible(pub), 2));
    }

    @Test
    public void consentementNonRequisSansFormulaire() throws Exception {
        // NOT_REQUIRED is written straight into the consent library's preferences before launch,
        // and the status must still be NOT_REQUIRED after startup.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserMessagingPlatform", 0).edit()
                .putInt("consentStatus", ConsentInformation.ConsentStatus.NOT_REQUIRED).commit();
        MainActivity a = lancer();
        Demarrage.tourner(2);
        assertEquals("pas de formulaire", ConsentInformation.ConsentStatus.NOT_REQUIRED, UserMessagingPlatform.getConsentInformation(a).getConsentStatus());
    }

    @Test
    public void pubDesactiveePendantSaTemporisationResteMasquee() throws Exception {
        MenuTest.dejaLance();
        MainActivity a = lancer();
        View pub = a.findViewById(R.id.pubConteneur);
        controleur.pause().stop();
        controleur.restart().resume();
        // A stop and restart counts as a return to the app and starts the first-display delay
        // thread; the test waits until that thread exists before leaving again.
        assertTrue(attendre(() -> a.gestPub.threadPremierAffichage != null, 3));
        controleur.pause().stop(); // l'utilisateur repart pendant la temporisation du premier affichage
        assertFalse(attendre(() -> visible(pub), 3));

        controleur.restart().resume();
        // After a normal return the banner shows, so only the display that was pending during the
        // departure was dropped.
        assertTrue(attendre(() -> visible(pub), 3));
        a.gestPub.desactiverEmplacementActif();
        // The raw parameter AA is set to 2 before placement 1 is reactivated, and then deactivated
        // at once.
        a.gestPub.setParametresBruts("AA", "2");
        a.gestPub.activerEmplacement(1);
        a.gestPub.desactiverEmplacementActif(); // pendant la temporisation des affichages suivants
        assertFalse(attendre(() -> visible(pub), 3));
    }
}

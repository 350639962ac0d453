/*
 * Robolectric tests of the EPG shown in the channel tabs. Each test launches MainActivity, steps
 * it with Demarrage.tourner, and compares the cards, genre tabs and details fragment with
 * GestEpg.listeEpgNow and the adapters' listeEpgNow. Several tests switch Serveurs to an
 * unreachable Freebox or refused EPG files so the app falls back to the publisher's files; they
 * restore those static switches in finally blocks. One test moves the default time zone to
 * simulate night and day, and another wraps the GestEpg listener to count automatic refreshes.
 */
package com.lannelor.boxntv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannelor.epg.GestEpg;
import com.lannelor.medias.ChaineFreebox;
import com.lannelor.medias.MediaRecyclerAdapter;
import com.lannelor.tools.EpgItem;
import com.lannelor.tools.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import serveurs.Serveurs;

@RunWith(RobolectricTestRunner.class)
public class EpgTest {

    private static String texte(View vue, int id) {
        return ((TextView) vue.findViewById(id)).getText().toString();
    }

    /**
     * The tab title must be a key of fragmentsCategories; otherwise get returns null and the call
     * throws.
     */
    private static MediaRecyclerAdapter liste(MainActivity activite, String onglet) {
        return (MediaRecyclerAdapter) activite.fragmentsCategories.get(onglet).getRecyclerAdapter();
    }

    /** Chaque chaîne de la liste a son programme (aligné sur la liste, à l'antenne depuis « depuis ») ; la carte montre titre, horaires, avancement. */
    private static void verifierCartes(MainActivity activite, Date depuis) {
        MediaRecyclerAdapter chaines = liste(activite, "Chaines");
        // Item i is paired with listeEpgNow entry i, so both lists must share order and the EPG
        // list must be at least as long as the items.
        for (int i = 0; i < chaines.items.size(); i++) {
            EpgItem programme = chaines.listeEpgNow.get(i);
            assertEquals(chaines.items.get(i).num, programme.idChaine);
            // A programme is current when complete, already started and ending after depuis.
            // Because depuis is taken before the refresh, a programme that ends during the test
            // still passes.
            assertTrue("en cours sur " + programme.idChaine, programme.isComplete && !programme.dateDeb.after(new Date()) && programme.dateFin.after(depuis));
        }
        View carte = activite.fragmentsCategories.get("Chaines").getView();
        EpgItem premier = chaines.listeEpgNow.get(0);
        assertEquals(premier.libelle, texte(carte, R.id.libProgramme));
        assertEquals(premier.getStrHeureDeb(), texte(carte, R.id.libHeureDeb));
        assertEquals(premier.getStrHeureFin(), texte(carte, R.id.libHeureFin));
        // progressBarWidth is static; with a width of zero, the width check below would pass for
        // any progress.
        assertTrue(ChaineFreebox.progressBarWidth > 0);
        // The expected width is the bar width times the percentage over 100, truncated. For
        // example, 300 px at 42.5 % gives 127; the delta of 1 absorbs rounding.
        assertEquals((int) (ChaineFreebox.progressBarWidth * premier.getFloatPourcentageAvancement() / 100),
                carte.findViewById(R.id.pbDureeActif).getLayoutParams().width, 1);
    }

    /** Cartes remplies par l'EPG de la Freebox (by_time), puis par la mise à jour automatique (3 s après chaque reprise, puis toutes les 30 s). */
    @Test
    public void chaqueCarteMontreLeProgrammeEnCoursEtLaMiseAJourAutoLeRafraichit() throws Exception {
        ActivityController<MainActivity> controleur = Demarrage.lancer(new Intent());
        MainActivity activite = controleur.get();
        Demarrage.tourner(1);
        // A non-null fbx_id marks a programme from the Freebox EPG; the fallback test checks that
        // items from the publisher files have none.
        assertTrue("EPG de la Freebox", activite.gestEpg.listeEpgNow.get(0).isComplete && activite.gestEpg.listeEpgNow.get(0).fbx_id() != null);

        controleur.pause().resume(); // l'utilisateur quitte l'app et y revient
        // The list reference is kept right after resuming, so a different object after the wait
        // proves a recomputation rather than the startup load.
        List<EpgItem> charge = activite.gestEpg.listeEpgNow;
        Date reprise = new Date();
        // Four steps run past the delay the refresh waits after each resume.
        Demarrage.tourner(4);
        assertNotSame("recalculé par GestEpg.maj", charge, activite.gestEpg.listeEpgNow);
        // The Chaines adapter must hold the very same list object that GestEpg holds, so the cards
        // show the refreshed data.
        assertSame(activite.gestEpg.listeEpgNow, liste(activite, "Chaines").listeEpgNow);
        verifierCartes(activite, reprise);
    }

    /** Un onglet de genre = ses chaînes fixes + celles qui diffusent ce genre maintenant (catégories de l'API : Séries 3, Films 1 et 2). */
    @Test
    public void lesOngletsDeGenreGagnentLesChainesQuiDiffusentCeGenre() throws Exception {
        MainActivity activite = Demarrage.lancer(new Intent()).get();
        Demarrage.tourner(2);
        // Each row gives the tab title, the fixed category code, then the programme category
        // labels that add a channel to that tab.
        String[][] genres = {{"Séries", "SER", "Série"}, {"Films", "FIL", "Film", "Téléfilm"}};
        for (String[] genre : genres) {
            // Expected channels start from those fixed to the code. TreeSet drops duplicates and
            // sorts, so the comparison ignores order and counts a fixed channel once.
            Set<Integer> attendues = new TreeSet<>(activite.gestMedias.getListeChainesFreeboxCategorie1AvecListeNum(genre[1]).listeNumMedias.keySet());
            for (EpgItem programme : activite.gestEpg.listeEpgNow) {
                // Labels from index 2 on are genre names. A channel whose current programme
                // carries one of them is added.
                if (Arrays.asList(genre).subList(2, genre.length).contains(programme.categorie)) attendues.add(programme.idChaine);
            }
            Set<Integer> onglet = new TreeSet<>();
            for (Media chaine : liste(activite, genre[0]).items) onglet.add(chaine.num);
            assertEquals(genre[0], attendues, onglet);
        }
    }

    /** Détails d'une chaîne : le programme en cours, sa description (programs/{id}), les suivants (by_channel). */
    @Test
    public void lesDetailsMontrentProgrammeDescriptionEtSuivants() throws Exception {
        MainActivity activite = Demarrage.lancer(new Intent()).get();
        Demarrage.tourner(1);
        // Clicks the details button found first in the Chaines view. The assertions below use item
        // 0 and its programme.
        activite.fragmentsCategories.get("Chaines").getView().findViewById(R.id.btnDetails).performClick();
        Demarrage.tourner(2);

        EpgItem programme = liste(activite, "Chaines").listeEpgNow.get(0);
        View details = activite.detailsChaineFragment.getView();
        assertEquals(liste(activite, "Chaines").items.get(0).libelle, texte(activite.detailsChaineFragment.headerView, R.id.libelle));
        assertEquals(programme.libelle, texte(details, R.id.libProgramme));
        String description = texte(details, R.id.desc) + texte(details, R.id.descWide);
        assertFalse("description chargée (by_time n'en donne que le début) et affichée", description.isEmpty());
        // Either the shown text extends the short description, or the short description extends
        // the text shown in desc, depending on which is longer.
        assertTrue(description, description.startsWith(programme.descCourte) || programme.descCourte.startsWith(texte(details, R.id.desc)));
        View suivants = activite.detailsChaineFragment.footerView;
        // The first following programme starts when the current one ends, so its start label
        // equals the current end time.
        assertEquals(programme.getStrHeureFin(), texte(suivants, R.id.libHeureDebSuiv1));
        assertFalse(texte(suivants, R.id.libProgrammeSuiv1).isEmpty());
    }

    /** Sans drawable c{num}, le logo de la carte est celui de la Freebox (logos68x60/{uuid}.png). */
    @Test
    public void lesLogosViennentDeLaFreebox() throws Exception {
        MainActivity activite = Demarrage.lancer(new Intent()).get();
        Demarrage.tourner(2);
        ChaineFreebox tf1 = (ChaineFreebox) liste(activite, "Chaines").items.get(0);
        // A logoResId of 0 means no bundled drawable, so the card must show the logo loaded from
        // the Freebox.
        assertEquals(0, tf1.logoResId);
        ImageView logo = activite.fragmentsCategories.get("Chaines").getView().findViewById(R.id.imgLogoChaine);
        Bitmap image = ((BitmapDrawable) logo.getDrawable()).getBitmap();
        // 68 by 60 matches the size in the logos68x60 path.
        assertEquals(68, image.getWidth());
        assertEquals(60, image.getHeight());
    }

    /** Freebox injoignable : les fichiers EPG de l'éditeur remplissent cartes et onglets ; les détails prennent la description d'epgd.php. */
    @Test
    public void sansEpgFreeboxLesFichiersEpgRemplissentCartesOngletsEtDetails() throws Exception {
        Serveurs.setFreeboxJoignable(false);
        try {
            // debut is taken before launch, so a programme valid at launch passes verifierCartes.
            Date debut = new Date();
            MainActivity activite = Demarrage.lancer(new Intent()).get();
            Demarrage.tourner(3);
            // isFreeboxCrystal true marks the fallback to the publisher's EPG files.
            assertTrue(activite.gestEpg.isFreeboxCrystal);
            for (EpgItem programme : activite.gestEpg.listeEpgNow) {
                // Every programme must come from the files: an image on the test EPG host and no
                // fbx_id.
                assertTrue("du fichier : " + programme.idChaine, programme.urlImage.startsWith("https://epg.example/") && programme.fbx_id() == null);
            }
            verifierCartes(activite, debut);
            Set<Integer> series = new TreeSet<>(activite.gestMedias.getListeChainesFreeboxCategorie1AvecListeNum("SER").listeNumMedias.keySet());
            // Here the genre is matched by idCategorie 3 instead of by label, since file items are
            // checked through their numeric category.
            for (EpgItem programme : activite.gestEpg.listeEpgNow) if (programme.idCategorie == 3) series.add(programme.idChaine);
            Set<Integer> onglet = new TreeSet<>();
            for (Media chaine : liste(activite, "Séries").items) onglet.add(chaine.num);
            assertEquals(series, onglet);

            // The programme button acts on the selected channel, so its number is captured before
            // the click.
            ChaineFreebox enCours = (ChaineFreebox) activite.selectedItem;
            activite.findViewById(R.id.contenuOverlayHomeSmartphone).findViewById(R.id.btnProgrammeOverlay).performClick();
            Demarrage.tourner(2);
            EpgItem programme = activite.gestEpg.getEpgItemNow(enCours.num);
            View details = activite.detailsChaineFragment.getView();
            assertEquals(programme.libelle, texte(details, R.id.libProgramme));
            assertTrue("description d'epgd.php", programme.desc != null && !programme.desc.isEmpty());
            String description = texte(details, R.id.desc) + texte(details, R.id.descWide);
            // desc must be a prefix of the loaded description; the rest may be displayed in
            // descWide.
            assertTrue(description, !description.isEmpty() && programme.desc.startsWith(texte(details, R.id.desc)));
            assertEquals(programme.getStrHeureFin(), texte(activite.detailsChaineFragment.footerView, R.id.libHeureDebSuiv1));
        } finally {
            Serveurs.setFreeboxJoignable(true);
        }
    }

    /** Fichiers EPG seuls, la nuit (tranche 0, la suivante est la 1) comme le jour : chaque chaîne n'est qu'une fois dans son genre. */
    @Test
    public void deNuitCommeDeJourLesFichiersEpgMettentChaqueChaineUneFoisDansSonGenre() throws Exception {
        // TimeZone.setDefault changes the whole JVM, so the original zone is saved for the finally
        // block.
        TimeZone fuseau = TimeZone.getDefault();
        Serveurs.setFreeboxJoignable(false);
        try {
            for (int heure : new int[]{3, 8}) {
                // Minutes elapsed since midnight UTC, from 0 to 1439.
                long minutes = System.currentTimeMillis() / 60000 % 1440;
                // Offset in minutes that makes local time heure:30, brought into -720..719.
                // Example: at 10:00 UTC (600) with heure 3, 210 - 600 + 720 = 330, floorMod leaves
                // 330, minus 720 gives -390, so UTC-6:30 and local 3:30.
                int decalage = (int) Math.floorMod(heure * 60 + 30 - minutes + 720, 1440) - 720;
                TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(decalage * 60))); // il est {heure} h 30
                ActivityController<MainActivity> controleur = Demarrage.lancer(new Intent());
                controleur.pause(); // l'utilisateur quitte l'app aussitôt : les fichiers se chargent sans mise à jour automatique
                Demarrage.tourner(3);
                GestEpg gestEpg = controleur.get().gestEpg;
                int total = 0;
                for (String genre : new String[]{"Séries", "Films", "Actu", "Musique", "Divertissement", "Jeunesse", "Doc", "Sport", "Magazine"}) {
                    List<Integer> chaines = gestEpg.getListeNumChainesNowPourLaCategorie(genre);
                    // The list and its TreeSet have equal sizes only if no channel appears twice
                    // for that genre.
                    assertEquals(heure + " h " + genre + " " + chaines, new TreeSet<>(chaines).size(), chaines.size());
                    total += chaines.size();
                }
                // A positive total keeps the check from passing vacuously when the files gave no
                // programme at all.
                assertTrue(heure + " h", total > 0);
            }
        } finally {
            TimeZone.setDefault(fuseau);
            Serveurs.setFreeboxJoignable(true);
        }
    }

    /** Fichiers EPG refusés (503) au lancement puis revenus : ouvrir le programme d'une chaîne les redemande et remplit les cartes. */
    @Test
    public void unFichierEpgRefuseEstRedemande() throws Exception {
        Serveurs.setFreeboxJoignable(false);
        // Both switches are static, and the EPG files keep being refused until the switch is set
        // back.
        Serveurs.setEpgDisponible(false);
        try {
            Date debut = new Date();
            MainActivity activite = Demarrage.lancer(new Intent()).get();
            Demarrage.tourner(4);
            // The files come back only after launch, so cards filled later can only come from the
            // request made after the click.
            Serveurs.setEpgDisponible(true);
            activite.findViewById(R.id.contenuOverlayHomeSmartphone).findViewById(R.id.btnProgrammeOverlay).performClick();
            Demarrage.tourner(3);
            for (EpgItem programme : liste(activite, "Chaines").listeEpgNow) {
                assertTrue("en cours sur " + programme.idChaine, programme.isComplete && programme.dateFin.after(debut));
            }
        } finally {
            // Resets the static switches even when an assertion fails.
            Serveurs.setEpgDisponible(true);
            Serveurs.setFreeboxJoignable(true);
        }
    }

    /** Quitter l'app et y revenir deux fois de suite : une seule mise à jour automatique, celle de la dernière reprise. */
    @Test
    public void quitterEtRevenirVitePasseAUneSeuleMiseAJourAuto() throws Exception {
        ActivityController<MainActivity> controleur = Demarrage.lancer(new Intent());
        final GestEpg gestEpg = controleur.get().gestEpg;
        Demarrage.tourner(2);
        // Two quick pause and resume pairs; only the refresh scheduled by the last resume should
        // run.
        controleur.pause().resume().pause().resume();
        // Keeps the screen's listener so the wrapper can forward every call and the UI still
        // updates.
        final GestEpg.GestEpgListener ecran = gestEpg.epgListener;
        final int[] majs = {0};
        // Installed after the resumes, so only refreshes that fire during the next five steps are
        // counted.
        gestEpg.setGestEpgListener(new GestEpg.GestEpgListener() {
            public void listeEpgNowChanged() { majs[0]++; ecran.listeEpgNowChanged(); }
            public void epgDetailsCharge(EpgItem epgItem) { ecran.epgDetailsCharge(epgItem); }
            public void listeEpgTimeStampChanged(long timeStamp) { ecran.listeEpgTimeStampChanged(timeStamp); }
            public void listeEpgPourLaChaineChargee(List<EpgItem> liste) { ecran.listeEpgPourLaChaineChargee(liste); }
        });
        Demarrage.tourner(5);
        // Exactly one call to listeEpgNowChanged shows that the refresh scheduled by the earlier
        // resume was dropped.
        assertEquals(1, majs[0]);
    }
}

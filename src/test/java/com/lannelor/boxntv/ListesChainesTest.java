/*
 * Robolectric tests of the channel tabs: tab clicks and pager swipes, fixed and genre-driven tab
 * contents, card logos and badges, search by name or number, duplicate channels written into the
 * app's SQLite base, and smooth scrolling. The static helpers liste, attendre and carte are
 * package-visible and reused by FavorisTest. carte scrolls a tab's RecyclerView so a card is bound
 * before it is read, and attendre steps the app until a condition holds.
 */
package com.lannelor.boxntv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannelor.medias.MediaRecyclerAdapter;
import com.lannelor.pager.PagerRecyclerViewFragment;
import com.lannelor.pager.SmoothScrollLinearLayoutManager;
import com.lannelor.tools.EpgItem;
import com.lannelor.tools.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListesChainesTest {

    /**
     * Keeps labels in list order; a null list yields an empty list instead of failing.
     */
    static List<String> noms(List<? extends Media> medias) {
        List<String> noms = new ArrayList<>();
        if (medias != null) for (Media m : medias) noms.add(m.libelle);
        return noms;
    }

    static List<String> liste(PagerRecyclerViewFragment onglet) {
        return noms(((MediaRecyclerAdapter) onglet.getRecyclerAdapter()).items);
    }

    /** Laisse tourner l'application jusqu'a ce que la condition soit vraie (15 s au plus). */
    static void attendre(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The condition is tested before each step, so no step runs once it holds. The assert
        // after the loop fails if 15 steps were not enough.
        for (int s = 0; s < 15 && !condition.getAsBoolean(); s++) Demarrage.tourner(1);
        assertTrue(condition.getAsBoolean());
    }

    /** La carte de la chaine dans la liste de l'onglet (la liste defile jusqu'a elle). */
    static View carte(PagerRecyclerViewFragment onglet, String chaine) {
        RecyclerView vue = onglet.listView;
        MediaRecyclerAdapter adapter = (MediaRecyclerAdapter) vue.getAdapter();
        // With a header view, the header holds adapter position 0, so item positions shift by one.
        // An absent channel gives indexOf -1.
        int position = liste(onglet).indexOf(chaine) + (adapter.headerView != null ? 1 : 0);
        vue.scrollToPosition(position);
        // Idling the main looper lets the RecyclerView lay out the card it scrolled to; without
        // that, no holder may be bound yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A null holder at that position throws NullPointerException and fails the test.
        return vue.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View onglet(MainActivity activite, String titre) {
        // The first child of the tab strip holds one view per tab, with the title in
        // android.R.id.text1.
        ViewGroup bande = (ViewGroup) ((ViewGroup) activite.findViewById(com.lannelor.pager.R.id.sliding_tabs)).getChildAt(0);
        for (int i = 0; i < bande.getChildCount(); i++)
            if (((android.widget.TextView) bande.getChildAt(i).findViewById(android.R.id.text1)).getText().toString().equals(titre))
                return bande.getChildAt(i);
        // An unknown title fails with that title as the message.
        throw new AssertionError(titre);
    }

    /** Les chaines de la page en cours du pager, telles que sa liste les montre. */
    private static List<String> listeAffichee(MainActivity activite) {
        View page = enCours(activite).getView();
        // The page must be attached to the pager, so the list read is the one on screen and not a
        // detached fragment view.
        assertTrue(page.getParent() == activite.conteneurFragment.viewPager);
        return noms(((MediaRecyclerAdapter) ((RecyclerView) page.findViewById(com.lannelor.pager.R.id.scroll)).getAdapter()).items);
    }

    private static PagerRecyclerViewFragment enCours(MainActivity activite) {
        return (PagerRecyclerViewFragment) activite.conteneurFragment.getFragmentEnCours();
    }

    @Test
    public void ongletsEtBalayageChangentLaListe() throws Exception {
        MainActivity activite = Demarrage.lancer(new Intent()).get();
        Demarrage.tourner(1);
        View entete = activite.findViewById(R.id.headerRecherche);
        assertEquals(View.GONE, entete.getVisibility());

        onglet(activite, "Recherche").performClick();
        assertEquals("Recherche", enCours(activite).libelle);
        assertEquals(View.VISIBLE, entete.getVisibility());
        // Opening Recherche shows the search header and gives focus to the search field.
        assertTrue(activite.findViewById(R.id.saiRecherche).isFocused());

        // Robolectric ne suit pas le focus dans getCurrentFocus() : on lui donne la vue qui l'a
        shadowOf(activite).setCurrentFocus(activite.getWindow().getDecorView().findFocus());
        // Index 11 is Sport in the current tab order; adding a tab before it shifts this index.
        activite.conteneurFragment.viewPager.setCurrentItem(11); // balayage jusqu'a Sport
        Demarrage.tourner(1);
        assertEquals("Sport", enCours(activite).libelle);
        assertEquals(View.GONE, entete.getVisibility());
        // The page the pager shows must list the same channels as the Sport fragment's adapter.
        assertEquals(liste(activite.fragmentsCategories.get("Sport")), listeAffichee(activite));
        assertTrue(listeAffichee(activite).contains("L'Équipe"));

        onglet(activite, "Afrique").performClick();
        Demarrage.tourner(1);
        assertEquals("Afrique", enCours(activite).libelle);
        assertEquals(Arrays.asList("Canal Algérie", "2M Maroc"), listeAffichee(activite));
    }

    @Test
    public void categoriesParCode1Ou2EtGroupes() throws Exception {
        MainActivity activite = Demarrage.lancer(new Intent()).get();
        // Waits until the Séries adapter has its EPG list, since genre-driven channels come from
        // it.
        attendre(() -> ((MediaRecyclerAdapter) activite.fragmentsCategories.get("Séries").getRecyclerAdapter()).listeEpgNow != null);
        // liste fixe : categorie1 ou categorie2 ; LCP (INF, sans flux) et Numero 23 (inactive) n'y sont pas
        String[][] attendus = {
                {"Séries", "TF1", "M6", "TMC"},
                {"Actu", "France 2", "France 3", "BFM TV", "BFM Paris", "Deutsche Welle", "Al Jazeera", "NHK World"},
                {"Locales", "France 3", "BFM Paris"},
                {"Films", "Canal+", "Arte", "TMC", "Paris Première"},
        };
        for (String[] attendu : attendus) {
            MediaRecyclerAdapter adapter = (MediaRecyclerAdapter) activite.fragmentsCategories.get(attendu[0]).getRecyclerAdapter();
            List<String> fixe = Arrays.asList(attendu).subList(1, attendu.length);
            // listeMediasFixe is compared in order, element by element.
            assertEquals(attendu[0], fixe, noms(adapter.listeMediasFixe));
            // items may hold more channels; only the fixed ones must be present.
            assertTrue(attendu[0], noms(adapter.items).containsAll(fixe));
        }
        // s'y ajoutent les chaines dont le programme en cours est du genre de l'onglet
        MediaRecyclerAdapter series = (MediaRecyclerAdapter) activite.fragmentsCategories.get("Séries").getRecyclerAdapter();
        for (int i = 0; i < series.items.size(); i++) {
            EpgItem programme = series.listeEpgNow.get(i);
            assertEquals(series.items.get(i).num, programme.idChaine);
            // A channel outside the fixed list is accepted only when its current programme is
            // labelled Série.
            assertTrue(series.items.get(i).libelle, noms(series.listeMediasFixe).contains(series.items.get(i).libelle) || "Série".equals(programme.categorie));
        }
        assertEquals(Arrays.asList("Deutsche Welle", "Rai Uno"), liste(activite.fragmentsCategories.get("Europe")));
        assertEquals(Arrays.asList("Al Jazeera"), liste(activite.fragmentsCategories.get("Moyen-Orient")));
        assertEquals(Arrays.asList("NHK World", "CCTV 4"), liste(activite.fragmentsCategories.get("Asie")));
        assertEquals(Arrays.asList("TV5 Québec Canada"), liste(activite.fragmentsCategories.get("Amériques")));
    }

    @Test
    public void cartesLogoEtBadgesDeLaBase() throws Exception {
        MainActivity activite = Demarrage.lancer(new Intent()).get();
        Demarrage.tourner(2);
        PagerRecyclerViewFragment chaines = activite.fragmentsCategories.get("Chaines");
        String[] noms = {"TF1", "Canal+", "Paris Première", "France 4"};
        // 0 means no badge: the badge view must then be INVISIBLE rather than GONE.
        int[] badges = {0, com.lannelor.medias.R.drawable.tv_by_canal, com.lannelor.medias.R.drawable.abo, com.lannelor.medias.R.drawable.tnt};
        for (int i = 0; i < noms.length; i++) {
            String nom = noms[i];
            // Logos load asynchronously, so the card is fetched again at each step until its
            // drawable is set.
            attendre(() -> ((ImageView) carte(chaines, nom).findViewById(com.lannelor.medias.R.id.imgLogoChaine)).getDrawable() != null); // Picasso
            // The card is looked up again after waiting, since the list may have rebound another
            // view at that position.
            View carte = carte(chaines, nom);
            Bitmap logo = ((BitmapDrawable) ((ImageView) carte.findViewById(com.lannelor.medias.R.id.imgLogoChaine)).getDrawable()).getBitmap();
            assertEquals(noms[i], 68, logo.getWidth()); // logos68x60 de la Freebox
            ImageView badge = carte.findViewById(com.lannelor.medias.R.id.imgRestriction);
            if (badges[i] == 0) {
                assertEquals(noms[i], View.INVISIBLE, badge.getVisibility());
            } else {
                assertEquals(noms[i], View.VISIBLE, badge.getVisibility());
                // getCreatedFromResId tells which drawable resource the badge bitmap was decoded
                // from.
                assertEquals(noms[i], badges[i], shadowOf(((BitmapDrawable) badge.getDrawable()).getBitmap()).getCreatedFromResId());
            }
        }
    }

    @Test
    public void rechercheParNomOuNumero() throws Exception {
        MainActivity activite = Demarrage.lancer(new Intent()).get();
        Demarrage.tourner(1);
        onglet(activite, "Recherche").performClick();
        EditText saisie = activite.findViewById(R.id.saiRecherche);
        // Each row holds the query, then the expected Recherche list in order; a row with only the
        // query expects no result.
        String[][] cas = {
                {"france", "France 2", "France 3", "France 5", "France 4"},
                {"14", "France 4"},          // numero de canal (la chaine 11 de la base)
                {"5", "France 5", "TV5 Québec Canada"},
                {"L'É", "L'Équipe"},         // apostrophe dans la requete
                {"\"", },                    // guillemet : aucune chaine, pas d'erreur
                {"LCP"},                     // sans flux
                {"23"},                      // inactive
                {""},
        };
        for (String[] c : cas) {
            saisie.setText(c[0]);
            // No step runs between setText and the check, so the search result must be ready right
            // after the text changes.
            assertEquals(c[0], Arrays.asList(c).subList(1, c.length), liste(activite.fragmentRecherche));
        }
        saisie.setText("Arte");
        // The list the pager shows must follow the query too, not only the Recherche fragment's
        // adapter.
        assertEquals(Arrays.asList("Arte"), listeAffichee(activite));
    }

    @Test
    public void chainesDeMemesOrdreEtCanalToutesListees() throws Exception {
        ActivityController<MainActivity> controleur = Demarrage.lancer(new Intent());
        MainActivity activite = controleur.get();
        Demarrage.tourner(1);
        // The app is closed before its database is written to, then relaunched so the new row is
        // read at startup.
        controleur.pause().stop().destroy();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activite.getDatabasePath(activite.getString(com.lannelor.medias.R.string.base_chaines_freebox)).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // The new row has its own numChaine 27 but shares canal 1 and ordre 1 with TF1.
        db.execSQL("INSERT INTO chaine(numChaine,idApiFreebox,numCanal,libelle,urlHd,ordre) VALUES(27,'uuid-webtv-1612',1,'TF1 HD','rtsp://mafreebox.freebox.fr/fbxtv_pub/stream?namespace=1&service=612&flavour=hd',1)");
        db.close();
        activite = Demarrage.lancer(new Intent()).get();
        Demarrage.tourner(1);
        List<String> chaines = liste(activite.fragmentsCategories.get("Chaines"));
        // The two rows tie on canal and ordre, so their relative order is not fixed; only the set
        // of the first two is checked.
        assertEquals(new HashSet<>(Arrays.asList("TF1", "TF1 HD")), new HashSet<>(chaines.subList(0, 2)));
        assertEquals("France 2", chaines.get(2));
    }

    /** Defilement doux d'une liste (gestionnaire du pager) vers une chaine placee au-dessus de l'ecran. */
    @Test
    public void leDefilementDouxRemonteJusquALaChaineVisee() throws Exception {
        MainActivity activite = Demarrage.lancer(new Intent()).get();
        Demarrage.tourner(2);
        RecyclerView liste = activite.fragmentsCategories.get("Chaines").listView;
        // Swaps in the pager's SmoothScrollLinearLayoutManager, so the scroll below exercises it.
        LinearLayoutManager lm = new SmoothScrollLinearLayoutManager(activite, LinearLayoutManager.VERTICAL, false);
        liste.setLayoutManager(lm);
        // Starting from the last item puts position 0 above the screen.
        liste.scrollToPosition(liste.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        liste.smoothScrollToPosition(0);
        // Gives the animated scroll up to 5 s of looper time in 100 ms slices before checking the
        // first visible item.
        for (int i = 0; i < 50; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, lm.findFirstVisibleItemPosition());
    }
}

/*
 * Launches the main activity under Robolectric with native graphics and checks what channel cards,
 * detail views and image views display. Each test starts its own activity and takes a snapshot of
 * the channel list through chaines(). The adapter test builds MediaRecyclerAdapter instances
 * directly and binds holders by hand, inside a real RecyclerView as parent. The details test
 * reuses one DetailsChaineFreebox panel across two programmes, then opens the details fragment
 * from a card. The image test draws ImageMedia and ImageMediaTablette into bitmaps and samples one
 * pixel.
 */
package com.lannelor.medias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannelor.boxntv.Demarrage;
import com.lannelor.boxntv.MainActivity;
import com.lannelor.tools.EpgItem;
import com.lannelor.tools.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/** Listes fusionnées (chaînes fixes + programmes), panneau de détails réutilisé, découpe des descriptions, images détourées. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AffichageChainesTest {

    /**
     * Returns a new ArrayList of the channels in the activity's media manager, so tests index a
     * fixed order; the Media objects themselves are shared, so changes such as isFavoris reach the
     * app.
     */
    private static List<Media> chaines(MainActivity activite) {
        return new ArrayList<>(activite.gestMedias.getListeChainesFreeboxAvecListeNum().listeMedias);
    }

    /**
     * Fails with ClassCastException if the view with this id is not a TextView.
     */
    private static String texte(View vue, int id) {
        return ((TextView) vue.findViewById(id)).getText().toString();
    }

    private static String programme(RecyclerView.ViewHolder carte) {
        return texte(carte.itemView, R.id.libProgramme);
    }

    /** Une carte est liée à la bonne chaîne : programme d'EPG après une chaîne fixe, chaîne hors de la liste EPG, pub sans footer ; doublons ôtés. */
    @Test
    public void listeFusionneeLieChaqueCarteASaChaine() throws Exception {
        // lancer returns a controller whose get() gives the started activity.
        MainActivity activite = Demarrage.lancer(new Intent()).get();
        Demarrage.tourner(1);
        List<Media> chaines = chaines(activite);
        // The list of the "Chaines" category serves only as the parent for onCreateViewHolder, so
        // cards are inflated with real layout params.
        RecyclerView parent = activite.fragmentsCategories.get("Chaines").listView;

        // Position 0 holds the fixed channel and position 1 the EPG item; the card at position 1
        // must show the libelle of chaines.get(1), not the item's own libelle.
        MediaRecyclerAdapter fusion = new MediaRecyclerAdapter(activite, null, null);
        fusion.setListeMediasFixe(new ArrayList<>(chaines.subList(0, 1)));
        EpgItem programme = new EpgItem(chaines.get(1).num);
        programme.setMedia(chaines.get(1));
        programme.ordre = chaines.get(1).ordre;
        programme.ordre2 = chaines.get(1).ordre2;
        programme.libelle = "Programme de la chaine 2";
        fusion.setListeMediasParEpg(new ArrayList<>(Arrays.asList((Media) programme)));
        // View type 10 is used for every card in this test.
        RecyclerView.ViewHolder carte = fusion.onCreateViewHolder(parent, 10);
        fusion.onBindViewHolder(carte, 1);
        assertEquals(chaines.get(1).libelle, programme(carte));

        // The EPG list has one item, and position 0 then position 2 are bound on the same holder,
        // so a channel without an EPG entry must show its own libelle after reuse.
        MediaRecyclerAdapter liste = new MediaRecyclerAdapter(activite, chaines, activite.gestEpg.listeEpgNow.subList(0, 1));
        carte = liste.onCreateViewHolder(parent, 10);
        liste.onBindViewHolder(carte, 0);
        liste.onBindViewHolder(carte, 2);
        assertEquals(chaines.get(2).libelle, programme(carte));

        liste = new MediaRecyclerAdapter(activite, chaines, null);
        liste.setHeaderView(new View(activite));
        liste.setAdView();
        // The expected channel index is position - 1: with positionAd 5, position is 7 and the
        // card must show chaines.get(6).
        int position = liste.positionAd + 2;
        liste.onBindViewHolder(carte, position);
        assertEquals(chaines.get(position - 1).libelle, programme(carte));

        // chaines.get(0) appears twice; the result must be the first three channels once each,
        // sorted in Media's natural order.
        LinkedList<Media> doublons = new LinkedList<>(Arrays.asList(chaines.get(0), chaines.get(1), chaines.get(2), chaines.get(0)));
        List<Media> attendu = new ArrayList<>(chaines.subList(0, 3));
        Collections.sort(attendu);
        assertEquals(attendu, liste.removeDuplicates(doublons));
    }

    /** Le panneau de détails, réutilisé d'une chaîne favorite sans programme à une autre avec programme complet, montre tout de la seconde ;
     *  une description sans espace ni tiret (panneau et fragment de détails) garde chaque caractère. */
    @Test
    public void detailsReutilisesEtDescriptionSansEspace() throws Exception {
        MainActivity activite = Demarrage.lancer(new Intent()).get();
        Demarrage.tourner(1);
        List<Media> chaines = chaines(activite);
        DetailsChaineFreebox details = new DetailsChaineFreebox(activite);
        FrameLayout cadre = new FrameLayout(activite);
        ((ChaineFreebox) chaines.get(0)).isFavoris = true;
        details.setChaineFreebox((ChaineFreebox) chaines.get(0));
        details.affAfficher(cadre);

        // This item has no secondary title, season, episode or image, so the first affInfos
        // displays a programme without those fields.
        EpgItem sansInfos = activite.gestEpg.listeEpgNow.get(2);
        sansInfos.libelleSec = null;
        sansInfos.numSaison = sansInfos.numEpisode = 0;
        sansInfos.urlImage = null;
        details.setChaineFreebox((ChaineFreebox) chaines.get(1));
        details.setEpgNow(sansInfos);
        details.affInfos();
        EpgItem complet = activite.gestEpg.listeEpgNow.get(1);
        complet.libelleSec = "Le sous-titre";
        complet.numSaison = 2;
        complet.urlImage = "http://mafreebox.freebox.fr/image.png";
        // A single word with no space or hyphen, longer than a line, so the panel has no natural
        // point to break it.
        complet.desc = "Unmotsansespacenitiretbienpluslongqueleslignesdecotedelimage";
        details.setEpgNow(complet);
        // Measuring and laying out at 1080 by 1920 before and after the second affInfos gives the
        // views real sizes, so the height checks below mean each view was laid out with content.
        cadre.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        cadre.layout(0, 0, 1080, 1920);
        details.affInfos();
        cadre.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        cadre.layout(0, 0, 1080, 1920);

        ImageButton favoris = cadre.findViewById(R.id.btnFavoris);
        assertEquals(R.drawable.favoris, shadowOf(favoris.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, cadre.findViewById(R.id.blocInfosProgramme).getVisibility());
        assertEquals(View.VISIBLE, cadre.findViewById(R.id.blocInfosEpisode).getVisibility());
        assertEquals(View.VISIBLE, cadre.findViewById(R.id.imgEmission).getVisibility());
        for (int id : new int[] {R.id.libSecondaire, R.id.libSaison, R.id.desc}) assertTrue(cadre.findViewById(id).getHeight() > 0);
        // The shown text must be a prefix of the word longer than 5 characters, so the word is cut
        // rather than dropped.
        assertTrue(texte(cadre, R.id.desc), complet.desc.startsWith(texte(cadre, R.id.desc)) && texte(cadre, R.id.desc).length() > 5);

        // détails ouverts depuis une carte : le mot se répartit sur les lignes sans perdre de caractère
        activite.fragmentsCategories.get("Chaines").getView().findViewById(R.id.btnDetails).performClick();
        Demarrage.tourner(2);
        // 34 characters repeated 6 times gives a 204-character word; joining desc through desc5
        // and descWide in order must rebuild it exactly, so no character is lost between lines.
        String mot = "Supercalifragilisticexpialidocious".repeat(6);
        activite.detailsChaineFragment.splitDesc(mot);
        String affiche = "";
        for (int id : new int[] {R.id.desc, R.id.desc2, R.id.desc3, R.id.desc4, R.id.desc5, R.id.descWide}) affiche += texte(activite.detailsChaineFragment.getView(), id);
        assertEquals(mot, affiche);
    }

    /** ImageMedia et ImageMediaTablette montrent le bitmap entier mis à la taille de la vue (moitié gauche rouge, droite bleue). */
    @Test
    public void imagesDetoureesMontrentToutLeBitmap() throws Exception {
        MainActivity activite = Demarrage.lancer(new Intent()).get();
        // The 400 by 200 source is red on its left half and blue on its right half (x from 200 to
        // 399).
        Bitmap source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        new Canvas(source).drawColor(Color.RED);
        for (int x = 200; x < 400; x++) for (int y = 0; y < 200; y++) source.setPixel(x, y, Color.BLUE);
        // Each view is 200 by 100, half the source size; if the whole bitmap is scaled, view pixel
        // (140, 80) maps to source (280, 160), which is blue, while a crop showing the top-left
        // corner at full size would give red.
        for (ImageView vue : new ImageView[] {new ImageMedia(activite), new ImageMediaTablette(activite)}) {
            vue.setImageDrawable(new BitmapDrawable(activite.getResources(), source));
            vue.layout(0, 0, 200, 100);
            Bitmap rendu = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
            vue.draw(new Canvas(rendu));
            assertEquals(vue.getClass().getSimpleName(), Color.BLUE, rendu.getPixel(140, 80));
        }
    }
}

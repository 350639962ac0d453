/*
 * Drives full-screen TV on a portrait phone of 411x891 dp, entered by the rotation button or by
 * turning the device, and the full-screen channel list with its category pager and tabs.
 * afficherSeries chains the common path: rotation button, a touch on the video that opens the list
 * on "Chaines", then a left swipe to "Séries". The tests then pick a channel, wait for the
 * automatic EPG refresh, turn the device back, or release a swipe that is too short. Before each
 * test, the static ToolsOrientation instance is cleared by reflection and the portrait flag reset.
 */
package com.lannelor.appmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.lannelor.boxntv.Demarrage;
import com.lannelor.boxntv.Gestes;
import com.lannelor.boxntv.MainActivity;
import com.lannelor.mediaplayer.PlayFreebox2;
import com.lannelor.medias.ChaineFreebox;
import com.lannelor.medias.MediaRecyclerAdapter;
import com.lannelor.tools.EpgItem;
import com.lannelor.tools.ToolsOrientation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Téléphone : plein écran par le bouton de rotation ou en tournant l'appareil, et la liste des chaînes du plein écran. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class PleinEcranTest {

    /** ToolsOrientation est un singleton statique lié à la première activité de la JVM : on le délie pour chaque test. */
    @Before
    public void delierToolsOrientation() throws Exception {
        // getDeclaredField reaches the private static field; set(null, null) clears it, since a
        // static field takes a null receiver.
        Field instance = ToolsOrientation.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Matches the portrait qualifier configured on the class.
        ToolsOrientation.isPortrait = true;
    }

    static void verifierTv(MainActivity activite) {
        PlayFreebox2 lecteur = Gestes.lecteur(activite);
        assertEquals(View.VISIBLE, lecteur.viewOverlayTv.getVisibility());
        assertEquals(View.INVISIBLE, lecteur.viewHomeSmartphone.getVisibility());
        ViewGroup.LayoutParams lp = activite.findViewById(R.id.fragment_contenant_header).getLayoutParams();
        // In landscape the header container spans the whole swapped screen, 891 wide and 411 high.
        assertEquals("tout l'écran, en paysage", "891x411", lp.width + "x" + lp.height);
    }

    /** L'appareil tourné : l'écran (qualificatifs) puis l'accéléromètre, que suit ToolsOrientation. */
    static void tourner(MainActivity activite, String orientation, float... gravite) throws Exception {
        // The resource configuration changes first, then a single accelerometer sample follows:
        // gravity of 9.8 on x means the device lies on its side (landscape), 9.8 on y means
        // upright (portrait).
        RuntimeEnvironment.setQualifiers(orientation);
        shadowOf((SensorManager) activite.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(gravite).build());
        Demarrage.tourner(1);
    }

    /** Bouton de rotation, touche sur la vidéo (liste plein écran « Chaines »), glissement vers la gauche : « Séries ». */
    static SwitchListFragment afficherSeries(MainActivity activite) throws Exception {
        // Two seconds of main loop let startup finish before the button is pressed.
        Demarrage.tourner(2);
        Gestes.lecteur(activite).viewHomeSmartphone.findViewById(R.id.btnRotationOverlay).performClick();
        Demarrage.tourner(1);
        // After the button, the activity asks for sensor-driven landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activite.getRequestedOrientation());
        verifierTv(activite);

        // A touch at 600,200 on the video opens the full-screen list, which starts on "Chaines".
        Gestes.toucher(activite.findViewById(R.id.touch), 600, 200);
        Demarrage.tourner(1);
        SwitchListFragment liste = activite.switchListFragment;
        assertEquals("Chaines", liste.fragmentListeMedias.libelle);

        // un glissement vers la gauche sur la liste : la catégorie suivante
        ViewPager pager = liste.fragmentListeMedias.viewPager;
        // Two drags of -100 px, 200 px to the left in all, move toward the next category;
        // endFakeDrag lets the pager settle.
        pager.beginFakeDrag();
        pager.fakeDragBy(-100);
        pager.fakeDragBy(-100);
        pager.endFakeDrag();
        // Ten 100 ms steps: idling the looper runs pending callbacks and computeScroll advances
        // the pager's scroller, one frame per step.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pager.computeScroll(); // une trame d'affichage
        }
        Demarrage.tourner(1);
        assertEquals("Séries", liste.fragmentListeMedias.libelle);
        return liste;
    }

    @Test
    public void leBoutonRotationPasseEnPleinEcranAvecLaListeDesChaines() throws Exception {
        MainActivity activite = Gestes.lancer();
        SwitchListFragment liste = afficherSeries(activite);
        // The first card of the "Séries" list, cast to ChaineFreebox for its number and stream
        // URL.
        ChaineFreebox serie = (ChaineFreebox) liste.fragmentListeMedias.getRecyclerAdapter().items.get(0);
        Gestes.choisir(liste.fragmentListeMedias.listView, serie.num);
        Demarrage.tourner(1);
        // Choosing the card plays its urlLd stream and makes it the activity's selected item.
        assertEquals(serie.urlLd, Gestes.url(activite));
        assertEquals(serie, activite.selectedItem);
        verifierTv(activite);
    }

    /** Attend la mise à jour automatique de l'EPG (toutes les 30 s), puis vérifie que la liste plein écran affichée porte le nouvel EPG. */
    static void verifierMajEpg(MainActivity activite, String libelle) throws Exception {
        List<EpgItem> avant = activite.gestEpg.listeEpgNow;
        // One second per pass, for at most 35 s, until listeEpgNow points to another list; the
        // test compares references, so only a new list counts.
        for (int i = 0; i < 35 && activite.gestEpg.listeEpgNow == avant; i++) Demarrage.tourner(1);
        // Fails if no refresh happened within the 35 passes.
        assertNotSame("mise à jour automatique", avant, activite.gestEpg.listeEpgNow);
        Demarrage.tourner(1);
        assertEquals(libelle, activite.switchListFragment.fragmentListeMedias.libelle);
        MediaRecyclerAdapter adapter = (MediaRecyclerAdapter) activite.switchListFragment.fragmentListeMedias.getRecyclerAdapter();
        assertFalse(adapter.listeEpgNow.isEmpty());
        // Each programme shown must be the very same object as one in the new list (==), so
        // programmes kept from the old list fail.
        for (EpgItem programme : adapter.listeEpgNow)
            assertTrue("programme à jour sur " + programme.idChaine, activite.gestEpg.listeEpgNow.stream().anyMatch(p -> p == programme));
    }

    @Test
    public void laMiseAJourAutoDeLEpgAtteintLesListesPleinEcranDeGenreEtDeGroupe() throws Exception {
        MainActivity activite = Gestes.lancer();
        SwitchListFragment liste = afficherSeries(activite);
        verifierMajEpg(activite, "Séries");

        // The tab is found by its text in the full-screen tab strip, and the first match is
        // clicked.
        ViewGroup onglets = liste.getView().findViewById(R.id.sliding_tabs_libre);
        ArrayList<View> onglet = new ArrayList<>();
        onglets.findViewsWithText(onglet, "Moyen-Orient", View.FIND_VIEWS_WITH_TEXT);
        onglet.get(0).performClick();
        Demarrage.tourner(1);
        verifierMajEpg(activite, "Moyen-Orient");
    }

    @Test
    public void tournerLeTelephonePasseEnPleinEcranEtRevient() throws Exception {
        MainActivity activite = Gestes.lancer();
        Demarrage.tourner(2);

        // Gravity along x: landscape, which must give full-screen TV and create the list fragment.
        tourner(activite, "+land", 9.8f, 0, 0);
        verifierTv(activite);
        assertNotNull(activite.switchListFragment);

        tourner(activite, "+port", 0, 9.8f, 0);
        PlayFreebox2 lecteur = Gestes.lecteur(activite);
        assertEquals(View.VISIBLE, lecteur.viewHomeSmartphone.getVisibility());
        assertEquals(View.INVISIBLE, lecteur.viewOverlayTv.getVisibility());
        ViewGroup.LayoutParams lp = activite.findViewById(R.id.fragment_contenant_header).getLayoutParams();
        // Back in portrait the header takes the width in 16:9: 411 * 9 / 16 = 231.19, kept as 231.
        assertEquals("la largeur, en 16:9", "411x231", lp.width + "x" + lp.height);
    }

    /** Un glissement trop court, relâché : la liste revient au milieu et reste sur la même catégorie. */
    @Test
    public void unGlissementRelacheAvantLaPageGardeLaCategorie() throws Exception {
        MainActivity activite = Gestes.lancer();
        SwitchListFragment liste = afficherSeries(activite);
        // A single 10 px drag is too short to reach the next page, so the pager falls back.
        ViewPager pager = liste.fragmentListeMedias.viewPager;
        pager.beginFakeDrag();
        pager.fakeDragBy(-10);
        pager.endFakeDrag();
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pager.computeScroll();
        }
        Demarrage.tourner(1);
        assertEquals("Séries", liste.fragmentListeMedias.libelle);
    }
}

/*
 * Robolectric tests of Freebox detection as the user sees it. One launches MainActivity against
 * the test servers, then checks the menu labels, the private GestFreebox flags read through
 * Gestes.champ, and that neither dialog was created. The other makes the Freebox unreachable and
 * waits for the presence dialog. It then makes the box reachable again and presses the positive
 * button to check detection, the EPG source and the player host.
 */
package com.lannelor.boxntv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lannelor.freebox.GestFreebox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import serveurs.Serveurs;

@RunWith(RobolectricTestRunner.class)
public class DetectionFreeboxTest {

    /**
     * Casts the view found by id to TextView. A missing id or another widget type throws, which
     * fails the test.
     */
    private static String texte(View vue, int id) {
        return ((TextView) vue.findViewById(id)).getText().toString();
    }

    /** /api_version donne le modèle, la playlist dit que Freebox TV est là et donne l'hôte TNT : le menu les montre. */
    @Test
    public void leMenuMontreLeModeleEtLaTntDeLaFreeboxDetectee() throws Exception {
        MainActivity activite = Demarrage.lancer(new Intent()).get();
        Demarrage.tourner(2);
        // The menu button lives inside the smartphone home overlay, so it is looked up under that
        // container.
        activite.findViewById(R.id.contenuOverlayHomeSmartphone).findViewById(R.id.btnMenuOverlay).performClick();
        Demarrage.tourner(1);

        View menu = activite.menuFragment.getView();
        assertEquals("Freebox : Révolution", texte(menu, R.id.libFreebox));
        assertEquals("TNT HD configurée : OUI", texte(menu, R.id.libPlayer));
        GestFreebox gestFreebox = activite.gestFreebox;
        // Both flags are private fields read by reflection. A renamed field makes Gestes.champ
        // throw AssertionError rather than yield false.
        assertTrue((boolean) Gestes.champ(GestFreebox.class, "isFreeboxDetectee", gestFreebox) && (boolean) Gestes.champ(GestFreebox.class, "isFreeboxTvDetectee", gestFreebox));
        assertNull("pas de « Freebox non détectée »", gestFreebox.dialogPresence);
        assertNull("pas de « Freebox TV indisponible »", gestFreebox.dialogTv);
    }

    /** Freebox injoignable : la détection échoue, « Freebox non détectée » s'affiche ; rebranchée, Réessayer la détecte. */
    @Test
    public void freeboxInjoignableAfficheLePopupEtReessayerLaDetecteUneFoisRebranchee() throws Exception {
        Serveurs.setFreeboxJoignable(false);
        try {
            MainActivity activite = Demarrage.lancer(new Intent()).get();
            GestFreebox gestFreebox = activite.gestFreebox;
            // Steps the app at most ten times and stops as soon as the presence dialog exists and
            // is showing. This way the test neither waits a fixed time nor loops forever.
            for (int i = 0; i < 10 && (gestFreebox.dialogPresence == null || !gestFreebox.dialogPresence.isShowing()); i++) Demarrage.tourner(1);
            AlertDialog popup = gestFreebox.dialogPresence;
            assertTrue("popup affiché", popup != null && popup.isShowing());
            assertEquals("Freebox non détectée", shadowOf(popup).getTitle().toString());
            assertFalse((boolean) Gestes.champ(GestFreebox.class, "isFreeboxDetectee", gestFreebox));

            // Reachability comes back before the click, so the detection that the positive button
            // starts can succeed.
            Serveurs.setFreeboxJoignable(true);
            popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Demarrage.tourner(1);
            assertTrue("Freebox détectée", (boolean) Gestes.champ(GestFreebox.class, "isFreeboxDetectee", gestFreebox));
            assertFalse("apresFreeboxDetectee : l'EPG repasse à la Freebox", activite.gestEpg.isFreeboxCrystal);
            assertEquals("TNT trouvée dans la playlist", "192.168.1.15", gestFreebox.getIpPlayer());
        } finally {
            // Serveurs switches are static and outlive this test, so they are reset even when an
            // assertion fails.
            Serveurs.setFreeboxJoignable(true);
        }
    }
}

/*
 * Robolectric tests of the app menu. Each test first writes the shared preferences a previous
 * launch would leave, so that no consent screen or tips screen covers the main activity. It then
 * opens the menu and checks its labels and buttons. On a phone, the menu is opened from the player
 * overlay button, and each button is checked by the activity it starts or the state it leaves. On
 * a tablet layout, the menu button toggles the details pane.
 */
package com.lannelor.boxntv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.lannelor.tips.ToolsTipsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /** Un lancement précédent : choix RGPD fait et astuces vues. */
    static void dejaLance() {
        // Writes to "UserInfo" with commit, so the values are stored before the activity launches;
        // PubTest and RgpdTest call this too.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).edit()
                .putBoolean("rgpdSet", true).putBoolean("tips-300", true).commit();
    }

    private static String texte(View vue, int id) {
        // The cast throws a NullPointerException if the id is not found and a ClassCastException
        // if the view is not a TextView.
        return ((TextView) vue.findViewById(id)).getText().toString();
    }

    @Test
    public void leMenuMontreAppliEtFreeboxEtOuvreAssistanceConfidentialiteDonneesEtAstuces() throws Exception {
        dejaLance();
        MainActivity a = Demarrage.lancer(new Intent()).get();
        Demarrage.tourner(3);
        a.findViewById(com.lannelor.mediaplayer.R.id.btnMenuOverlay).performClick();
        Demarrage.tourner(1);
        View menu = a.menuFragment.getView();
        // The menu is shown inside the details fragment, so its current fragment is compared with
        // the menu by identity.
        assertSame(a.menuFragment, a.detailsFragment.fragmentEnCours);
        assertEquals("Box'n TV", texte(menu, R.id.libApp));
        assertEquals("3.1.6 - 117", texte(menu, R.id.version));
        assertEquals("Freebox : Révolution", texte(menu, R.id.libFreebox));
        assertEquals("TNT HD configurée : OUI", texte(menu, R.id.libPlayer));

        // Each button is checked through the next activity recorded by the shadow. The support URI
        // is compared with its query cleared, and then parameter by parameter, because the fw
        // value is only required to be all digits.
        menu.findViewById(R.id.btnAssistance).performClick();
        Uri assistance = shadowOf(a).getNextStartedActivity().getData();
        assertEquals("https://www.vendor.example/fr/app/support/android/index.php", assistance.buildUpon().clearQuery().build().toString());
        assertEquals("menu", assistance.getQueryParameter("origine"));
        assertEquals("false", assistance.getQueryParameter("ta"));
        assertEquals("false", assistance.getQueryParameter("cw"));
        assertTrue(assistance.getQueryParameter("fw").matches("\\d+"));
        assertEquals("00000000-0000-0000-0000-000000000000", assistance.getQueryParameter("ai"));

        menu.findViewById(R.id.btnPrivacy).performClick();
        assertEquals("https://www.vendor.example/fr/app/privacy.php", shadowOf(a).getNextStartedActivity().getDataString());

        a.getSharedPreferences("UserMessagingPlatform", 0).edit().clear().commit(); // consentement pas encore donne
        menu.findViewById(R.id.btnDonneesPerso).performClick();
        Demarrage.tourner(1);
        // After the personal data button and one Demarrage.tourner step, the consent library must
        // report OBTAINED even though its stored state was just cleared.
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, UserMessagingPlatform.getConsentInformation(a).getConsentStatus());

        menu.findViewById(R.id.btnTips).performClick();
        Demarrage.tourner(1);
        assertTrue(a.detailsFragment.fragmentEnCours instanceof ToolsTipsFragment);
        assertTrue(a.detailsFragment.isAffiche);
    }

    @Test
    @Config(qualifiers = "sw600dp-w1280dp-h800dp-land")
    public void surTabletteLeBoutonMenuOuvreEtFermeLeMenu() throws Exception {
        dejaLance();
        MainActivity a = Demarrage.lancer(new Intent()).get();
        Demarrage.tourner(1);
        // The details container is read before the first click, so the same view can be checked
        // visible after one click and invisible after the second.
        View details = a.findViewById(com.lannelor.pager.R.id.fragment_contenant_details);
        a.findViewById(com.lannelor.appmedia.R.id.btnMenu).performClick();
        Demarrage.tourner(1);
        assertSame(a.menuFragment, a.detailsFragment.fragmentEnCours);
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals("Box'n TV", texte(a.menuFragment.getView(), R.id.libApp));
        // The second click hides the container straight away, with no Demarrage.tourner step
        // before the check.
        a.findViewById(com.lannelor.appmedia.R.id.btnMenu).performClick();
        assertEquals(View.INVISIBLE, details.getVisibility());
    }
}

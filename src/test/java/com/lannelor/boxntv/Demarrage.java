package com.lannelor.boxntv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lannelor.tools.EpgItem;
import com.lannelor.tools.Media;
import com.lannelor.tools.RecyclerViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import serveurs.Serveurs;

/**
 * Demarrage de l'application, comme le lanceur : les serveurs de stubs/, puis MainActivity
 * (create, start, post-create, resume), quelques secondes de boucle principale, puis ce que montre
 * l'ecran (textes des vues visibles, dialogue compris) et une image PNG de la fenetre sous target/.
 * Pas un test : les motifs par defaut de surefire ne le prennent pas ; mvn test -Dtest=Demarrage
 * (secondes de boucle : -Ddemarrage.secondes=8, qualificatifs d'ecran : -Ddemarrage.ecran=w411dp-h891dp-port).
 * Une carte de liste est precedee de la chaine qu'elle montre (son logo a l'ecran).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Demarrage {

    @Test
    public void demarrer() throws Exception {
        // The qualifiers must be set before the activity is built so that its resources resolve
        // for that screen. The default is a 411×891 dp portrait phone.
        org.robolectric.RuntimeEnvironment.setQualifiers(System.getProperty("demarrage.ecran", "w411dp-h891dp-port"));
        ActivityController<MainActivity> controleur = lancer(new Intent());
        // The default of 8 seconds gives 80 rounds of 100 ms in tourner.
        tourner(Integer.getInteger("demarrage.secondes", 8));

        View fenetre = controleur.get().getWindow().getDecorView();
        System.out.println("===== Ecran =====");
        afficher(fenetre, "");
        // The latest dialog may already be dismissed. It is printed only while it still shows.
        Dialog dialogue = ShadowDialog.getLatestDialog();
        if (dialogue != null && dialogue.isShowing()) {
            System.out.println("===== Dialogue =====");
            afficher(dialogue.getWindow().getDecorView(), "");
        }
        File png = new File("target/ecran.png");
        // Any failure here, such as a zero-size window that createBitmap rejects, is only printed.
        // The screen text above is already out, and the run still succeeds.
        try {
            Bitmap image = Bitmap.createBitmap(fenetre.getWidth(), fenetre.getHeight(), Bitmap.Config.ARGB_8888);
            fenetre.draw(new Canvas(image));
            try (FileOutputStream sortie = new FileOutputStream(png)) {
                image.compress(Bitmap.CompressFormat.PNG, 100, sortie);
            }
            System.out.println("===== Image : " + png.getAbsolutePath() + " =====");
        } catch (Throwable t) {
            System.out.println("===== Image impossible : " + t + " =====");
        }
    }

    /** Les serveurs de stubs/, puis MainActivity lancee comme par le lanceur (extras de l'intent donne en plus). */
    public static ActivityController<MainActivity> lancer(Intent extras) {
        Serveurs.demarrer();
        Intent lanceur = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.lannelor.boxntv", MainActivity.class.getName()).putExtras(extras);
        // visible() attaches the window, so views are measured and laid out. Without it, sizes and
        // getGlobalVisibleRect would be empty.
        return Robolectric.buildActivity(MainActivity.class, lanceur).create().start().postCreate(null).resume().visible();
    }

    /** Laisse tourner la boucle principale en temps reel, pour les fils et les rappels de l'application. */
    public static void tourner(int secondes) throws InterruptedException {
        // Each round sleeps 100 ms of real time so background threads can progress. It then
        // advances the main looper clock by the same 100 ms so posted and delayed callbacks run.
        // For example, 3 seconds gives 30 rounds.
        for (int i = 0; i < secondes * 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void afficher(View vue, String retrait) {
        if (vue.getVisibility() != View.VISIBLE) return;
        // A ViewPager keeps off-screen pages attached. Only the page actually on screen is
        // printed.
        if (vue.getParent() instanceof ViewPager && !vue.getGlobalVisibleRect(new Rect())) return;
        if (vue.getParent() instanceof RecyclerView && ((RecyclerView) vue.getParent()).getAdapter() instanceof RecyclerViewAdapter) {
            RecyclerViewAdapter<?> adapter = (RecyclerViewAdapter<?>) ((RecyclerView) vue.getParent()).getAdapter();
            // A header takes adapter position 0, so one is subtracted. With a header, the child at
            // adapter position 3 is item 2, and the header itself gives -1.
            int position = ((RecyclerView) vue.getParent()).getChildAdapterPosition(vue) - (adapter.headerView != null ? 1 : 0);
            // Positions outside the items, such as the header at -1, give no item and no channel
            // line.
            Object item = position >= 0 && position < adapter.getItemCount() ? adapter.getObject(position) : null;
            if (item instanceof EpgItem) item = ((EpgItem) item).getMedia();
            if (item instanceof Media) System.out.println(retrait + "[" + ((Media) item).num + " " + ((Media) item).libelle + "]");
        }
        if (vue instanceof TextView && ((TextView) vue).getText().length() > 0) {
            System.out.println(retrait + ((TextView) vue).getText().toString().replace('\n', ' '));
        }
        if (vue instanceof ViewGroup) {
            ViewGroup groupe = (ViewGroup) vue;
            for (int i = 0; i < groupe.getChildCount(); i++) afficher(groupe.getChildAt(i), retrait + " ");
        }
    }
}

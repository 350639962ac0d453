package com.lannelor.boxntv;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lannelor.mediaplayer.GestPlay;
import com.lannelor.mediaplayer.PlayFreebox2;
import com.lannelor.mediaplayer_vlc.MediaPlayerVlc2;
import com.lannelor.tools.Media;
import com.lannelor.tools.RecyclerViewAdapter;

import org.robolectric.Shadows;
import org.videolan.libvlc.MediaPlayer;

import java.lang.reflect.Field;

/**
 * Gestes d'utilisateur (toucher, glisser, choisir une carte) et lecture de l'état du lecteur,
 * pour les tests du lecteur.
 */
public final class Gestes {

    private Gestes() {
    }

    /** MainActivity lancee par le lanceur, sans extras. */
    public static MainActivity lancer() {
        return Demarrage.lancer(new Intent()).get();
    }

    /** Un doigt posé puis levé au point (x, y) de la vue. */
    public static void toucher(View vue, float x, float y) {
        // A touch is a glide with no move steps: DOWN, then UP at the same point 20 ms later.
        glisser(vue, x, y, y, 0);
    }

    /** Un doigt posé en (x, y0), déplacé en n pas jusqu'à y1, puis levé. */
    public static void glisser(View vue, float x, float y0, float y1, int n) {
        long t = SystemClock.uptimeMillis();
        vue.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= n; i++)
            vue.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / n, 0));
        vue.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * (n + 1), MotionEvent.ACTION_UP, x, y1, 0));
    }

    /** Touche le bouton de la carte de la chaîne num dans une liste affichée. */
    public static void choisir(RecyclerView liste, int num) {
        RecyclerViewAdapter<?> adapter = (RecyclerViewAdapter<?>) liste.getAdapter();
        for (int i = 0; i < adapter.items.size(); i++)
            if (((Media) adapter.items.get(i)).num == num) liste.scrollToPosition(i + (adapter.headerView != null ? 1 : 0));
        // Idling lets the list lay out after the scroll, so the card is among the attached
        // children.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < liste.getChildCount(); i++) {
            View carte = liste.getChildAt(i);
            // Only attached children are searched. A card that is not laid out cannot be touched.
            int position = liste.getChildAdapterPosition(carte) - (adapter.headerView != null ? 1 : 0);
            Object item = position >= 0 && position < adapter.items.size() ? adapter.getObject(position) : null;
            if (item instanceof Media && ((Media) item).num == num) {
                carte.findViewById(com.lannelor.medias.R.id.btn).performClick();
                return;
            }
        }
        // Fails the test when no laid-out card shows that channel.
        throw new AssertionError("pas de carte affichée pour la chaîne " + num);
    }

    public static PlayFreebox2 lecteur(MainActivity activite) {
        // playFreebox is private to GestPlay and is read by reflection.
        return (PlayFreebox2) champ(GestPlay.class, "playFreebox", activite.gestPlay);
    }

    /** Le lecteur libVLC (bouchon) de l'application : URL reçue, lecture en cours. */
    public static MediaPlayer vlc(MainActivity activite) {
        return (MediaPlayer) champ(MediaPlayerVlc2.class, "mMediaPlayer", champ(PlayFreebox2.class, "mediaPlayerVlc", lecteur(activite)));
    }

    public static String url(MainActivity activite) {
        return String.valueOf(vlc(activite).getUri());
    }

    /**
     * Only a field declared on exactly this class is found, not on its superclasses. Any
     * reflection failure becomes an AssertionError, so the test fails.
     */
    public static Object champ(Class<?> classe, String nom, Object objet) {
        try {
            Field f = classe.getDeclaredField(nom);
            f.setAccessible(true);
            return f.get(objet);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

/*
 * Mounts a TimeScrollFragment in the launched activity, scrolls its horizontal RecyclerView to the
 * end 100 px at a time, and checks each bound hour cell against its own item. Evening hours must
 * use 16 sp text and the others 14 sp, and hours other than midnight must hide the day label and
 * have no root background. Every visible child is checked after each step, so a style left over
 * from a recycled cell's previous hour is caught.
 */
package com.lannelor.appmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannelor.boxntv.Demarrage;
import com.lannelor.boxntv.Gestes;
import com.lannelor.boxntv.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideHoraireTest {

    /** Le guide horaire défilé d'un bout à l'autre : les cases recyclées gardent le style de leur heure (soirée plus grande, minuit). */
    @Test
    public void lesCasesRecycleesPrennentLeStyleDeLeurHeure() throws Exception {
        MainActivity activite = Gestes.lancer();
        TimeScrollFragment guide = new TimeScrollFragment();
        activite.getSupportFragmentManager().beginTransaction().add(android.R.id.content, guide).commitNow();
        // One second of main loop lets the fragment build its list before scrolling starts.
        Demarrage.tourner(1);
        RecyclerView liste = guide.recyclerView;
        int vues = 0;
        while (liste.canScrollHorizontally(1)) {
            liste.scrollBy(100, 0);
            for (int i = 0; i < liste.getChildCount(); i++) {
                View vue = liste.getChildAt(i);
                int position = liste.getChildAdapterPosition(vue);
                // Position 0 is the header; a negative position, for a child being detached, is
                // skipped too.
                if (position < 1) continue; // en-tête
                TimeScrollItem heure = guide.adapter.get(position);
                TextView libelle = vue.findViewById(R.id.libelle);
                // The expected size is converted from sp to pixels with the screen metrics, e.g.
                // 16 sp at a scale of 1 gives 16 px; the 0.5 px tolerance absorbs rounding.
                float taille = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, heure.isSoir ? 16 : 14, vue.getResources().getDisplayMetrics());
                assertEquals(heure.strHeure, taille, libelle.getTextSize(), 0.5f);
                // Midnight cells are left out of these two checks, so they may show the day label
                // and a background.
                if (!heure.isMinuit) {
                    assertEquals(heure.strHeure, View.GONE, vue.findViewById(R.id.libJour).getVisibility());
                    assertNull(heure.strHeure, vue.findViewById(R.id.root).getBackground());
                }
                vues++;
            }
        }
        // A cell is counted again at each step it stays on screen; more than 100 checks shows the
        // loop really scrolled through the list.
        assertTrue(vues > 100);
    }
}

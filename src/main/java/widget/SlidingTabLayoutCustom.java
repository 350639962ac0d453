package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.lannelor.tools.BaseFragment;

import java.util.List;

/**
 * Description : Barre d'onglets de la liste plein écran (SwitchListFragment).<br>
 * Les onglets sont les libellés d'une liste de fragments (et non les pages du ViewPager, qui ne sert
 * qu'au swipe droite/gauche). Un clic sur un onglet ou un swipe change l'onglet sélectionné et prévient
 * le listener avec le fragment correspondant.
 */
public class SlidingTabLayoutCustom extends SlidingTabLayout {

    private List<BaseFragment> listeFragments;
    /**
     * This value is not bounded by the list size; an index past the tabs selects no tab and hides
     * the indicator.
     */
    private int ixItiemSelectionne;
    private SlidingTabLayoutCustomListener listener;

    public interface SlidingTabLayoutCustomListener {
        void tabChanged(BaseFragment fragment);

        void tabTouched();
    }

    public SlidingTabLayoutCustom(Context context) {
        super(context);
    }

    public SlidingTabLayoutCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingTabLayoutCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSlidingTabLayoutCustomListener(SlidingTabLayoutCustomListener listener) {
        this.listener = listener;
    }

    /**
     * Fragments dont les libellés font les onglets
     */
    public void setListeFragments(List<BaseFragment> listeFragments) {
        this.listeFragments = listeFragments;
        populateTabStrip();
    }

    /**
     * Le ViewPager ne sert qu'au swipe : ses pages ne sont pas des onglets, il n'est pas suivi.
     * La bande est reconstruite à partir de la liste de fragments.
     */
    @Override
    public void setViewPager(ViewPager viewPager) {
        // The argument is ignored and super is not called, so the pager is neither stored nor
        // listened to.
        populateTabStrip();
    }

    @Override
    protected void populateTabStrip() {
        // Does not call super: the tabs come from listeFragments. A null list leaves the strip
        // empty.
        bandeauOnglets.removeAllViews();
        if (listeFragments == null) return;
        for (BaseFragment fragment : listeFragments) {
            ajouterOnglet(fragment.libelle, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int ix = bandeauOnglets.indexOfChild(v);
                    if (ix < 0) return;
                    selectionner(ix);
                    // tabTouched comes after tabChanged, and only for clicks, not swipes.
                    if (listener != null) listener.tabTouched();
                }
            });
        }
        // Keeps the previous index across rebuilds, so a shorter list can leave it past the last
        // tab.
        marquerSelection(ixItiemSelectionne);
    }

    /**
     * Marque l'onglet ix comme sélectionné (sans prévenir le listener)
     */
    public void setItiemSelected(int ix) {
        ixItiemSelectionne = ix;
        marquerSelection(ix);
    }

    public void setNextItiemSelected() {
        if (listeFragments == null || listeFragments.isEmpty()) return;
        // Wraps around. Example: with 3 fragments, next from 2 is 0.
        selectionner((ixItiemSelectionne + 1) % listeFragments.size());
    }

    public void setPreviousItiemSelected() {
        if (listeFragments == null || listeFragments.isEmpty()) return;
        // Adding the size keeps the operand non-negative, because Java's % keeps the sign.
        // Previous from 0 with 3 fragments is 2.
        selectionner((ixItiemSelectionne - 1 + listeFragments.size()) % listeFragments.size());
    }

    /**
     * Déplace l'indicateur pendant le swipe, vers l'onglet suivant (left) ou précédent
     */
    public void setOffsetX(boolean left, float fractionOffset, int offsetPixel, int traductionNonUtilisee) {
        // The target may be -1 or past the last tab. onDraw then keeps the indicator on the
        // current tab.
        int ixCible = left ? ixItiemSelectionne + 1 : ixItiemSelectionne - 1;
        bandeauOnglets.deplacerIndicateur(ixItiemSelectionne, ixCible, fractionOffset);
    }

    /**
     * Sélectionne l'onglet ix et prévient le listener avec son fragment
     */
    private void selectionner(int ix) {
        // Out-of-range indexes are dropped without notifying the listener.
        if (listeFragments == null || ix < 0 || ix >= listeFragments.size()) return;
        setItiemSelected(ix);
        if (listener != null) listener.tabChanged(listeFragments.get(ix));
    }
}

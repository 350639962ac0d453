/*
 * Builds a scrollable tab bar for a ViewPager: setViewPager registers one shared PagerListener and
 * fills a BandeauOnglets strip with one tab per adapter page title. Tab clicks move the pager; the
 * pager's scroll callbacks slide the indicator drawn by the strip, scroll this view so the current
 * tab sits near the left edge, and are then forwarded to the caller's listener. setCustomTabView
 * and setDistributeEvenly are only read while tabs are built, so they must be called before
 * setViewPager to take effect.
 */
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Description : Barre d'onglets d'un ViewPager.<br>
 * Un HorizontalScrollView qui contient une bande (LinearLayout) d'onglets construits à partir des titres
 * de l'adapter du ViewPager. Un clic sur un onglet affiche la page, un changement de page fait défiler
 * la bande et marque l'onglet sélectionné (setSelected), l'indicateur de sélection est dessiné sous l'onglet.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int MARGE_ONGLET_DP = 16;
    private static final int TAILLE_TEXTE_ONGLET_SP = 12;
    private static final int DECALAGE_TITRE_DP = 24;

    protected int idLayoutOnglet;
    protected int idTexteOnglet;
    protected boolean distribuerUniformement;
    protected ViewPager viewPager;
    protected final BandeauOnglets bandeauOnglets;
    private final int decalageTitrePx;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private final PagerListener pagerListener = new PagerListener();

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the visible width, which gives the weighted tabs of
        // distribuerUniformement a width to share.
        setFillViewport(true);
        decalageTitrePx = dpToPx(DECALAGE_TITRE_DP);
        bandeauOnglets = new BandeauOnglets(context);
        addView(bandeauOnglets, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Layout des onglets et id du TextView du titre dans ce layout
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        idLayoutOnglet = layoutResId;
        idTexteOnglet = textViewId;
    }

    /**
     * Les onglets se partagent toute la largeur
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        distribuerUniformement = distributeEvenly;
    }

    /**
     * Listener de l'appelant, prévenu des changements de page du ViewPager
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Attache le ViewPager et (re)construit les onglets avec les titres de son adapter
     */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            // Detaching from the previous pager keeps it from still driving this strip; removal
            // works because the same pagerListener instance was added.
            this.viewPager.removeOnPageChangeListener(pagerListener);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pagerListener);
        }
        // Also runs for a null pager, which leaves the strip empty.
        populateTabStrip();
    }

    protected void populateTabStrip() {
        // Clearing first keeps repeated calls from duplicating tabs.
        bandeauOnglets.removeAllViews();
        if (viewPager == null) return;
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            ajouterOnglet(adapter.getPageTitle(i), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The page index is looked up at click time from the tab's place in the strip,
                    // which matches page order because tabs are added in adapter order.
                    int ix = bandeauOnglets.indexOfChild(v);
                    if (ix >= 0) viewPager.setCurrentItem(ix);
                }
            });
        }
        // Highlights the current page once all tabs exist.
        marquerSelection(viewPager.getCurrentItem());
    }

    /**
     * Ajoute un onglet à la bande
     */
    protected View ajouterOnglet(CharSequence titre, OnClickListener clickListener) {
        View vueOnglet = null;
        TextView texteOnglet = null;
        if (idLayoutOnglet != 0) {
            // Inflating with the strip as parent but not attached gives the view LinearLayout
            // params, which the cast below relies on.
            vueOnglet = LayoutInflater.from(getContext()).inflate(idLayoutOnglet, bandeauOnglets, false);
            texteOnglet = (TextView) vueOnglet.findViewById(idTexteOnglet);
        }
        if (vueOnglet == null) {
            vueOnglet = creerOngletParDefaut(getContext());
        }
        // Without a matching text id, a view that is itself a TextView gets the title; otherwise
        // no title is set.
        if (texteOnglet == null && vueOnglet instanceof TextView) {
            texteOnglet = (TextView) vueOnglet;
        }
        if (distribuerUniformement) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vueOnglet.getLayoutParams();
            if (lp == null) lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
            // Zero width with weight 1 gives every tab an equal share of the strip.
            lp.width = 0;
            lp.weight = 1;
            vueOnglet.setLayoutParams(lp);
        }
        if (texteOnglet != null) texteOnglet.setText(titre);
        vueOnglet.setOnClickListener(clickListener);
        bandeauOnglets.addView(vueOnglet);
        return vueOnglet;
    }

    protected TextView creerOngletParDefaut(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAILLE_TEXTE_ONGLET_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        // 16dp of padding on each side, for example 32px at density 2.
        int marge = dpToPx(MARGE_ONGLET_DP);
        textView.setPadding(marge, marge, marge, marge);
        return textView;
    }

    /**
     * Marque l'onglet sélectionné, place l'indicateur dessous et fait défiler la bande jusqu'à lui
     */
    protected void marquerSelection(int position) {
        for (int i = 0; i < bandeauOnglets.getChildCount(); i++) {
            bandeauOnglets.getChildAt(i).setSelected(i == position);
        }
        // Target equal to position with fraction 0 puts the indicator exactly under the tab.
        bandeauOnglets.deplacerIndicateur(position, position, 0f);
        scrollToTab(position, 0);
    }

    protected void scrollToTab(int position, int decalagePx) {
        // Ignores positions with no tab, such as a page index before the tabs exist.
        if (position < 0 || position >= bandeauOnglets.getChildCount()) return;
        View onglet = bandeauOnglets.getChildAt(position);
        int x = onglet.getLeft() + decalagePx;
        // Keeps a 24dp gap on the left so part of the previous tab stays visible; only the first
        // tab at rest is flush. At density 2 a tab at left 600 scrolls to 552;
        // HorizontalScrollView.scrollTo clamps values out of range.
        if (position > 0 || decalagePx > 0) x -= decalageTitrePx;
        scrollTo(x, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) scrollToTab(viewPager.getCurrentItem(), 0);
    }

    protected int dpToPx(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
        // 0.5, so 5px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Suit les pages du ViewPager et prévient le listener de l'appelant
     */
    private class PagerListener implements ViewPager.OnPageChangeListener {
        /**
         * Last state from onPageScrollStateChanged; it starts at 0, which is SCROLL_STATE_IDLE.
         */
        private int etatScroll;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int nbOnglets = bandeauOnglets.getChildCount();
            if (position >= 0 && position < nbOnglets) {
                // For the last page position + 1 has no tab; onDraw then ignores the target.
                bandeauOnglets.deplacerIndicateur(position, position + 1, positionOffset);
                View onglet = bandeauOnglets.getChildAt(position);
                // Scrolls in step with the drag: an offset of 0.5 on a 200px tab shifts the scroll
                // by 100px.
                int decalage = (onglet != null) ? (int) (positionOffset * onglet.getWidth()) : 0;
                scrollToTab(position, decalage);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // When idle, no onPageScrolled calls will follow, so the indicator and scroll are set
            // here; during a scroll only the selected flags change and onPageScrolled keeps
            // tracking the drag.
            if (etatScroll == ViewPager.SCROLL_STATE_IDLE) {
                marquerSelection(position);
            } else {
                for (int i = 0; i < bandeauOnglets.getChildCount(); i++) {
                    bandeauOnglets.getChildAt(i).setSelected(i == position);
                }
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            etatScroll = state;
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * Bande d'onglets, dessine l'indicateur de sélection sous l'onglet sélectionné
     */
    protected static class BandeauOnglets extends LinearLayout {
        private static final int EPAISSEUR_INDICATEUR_DP = 3;
        private static final int COULEUR_INDICATEUR = 0xFF33B5E5;

        private final Paint paintIndicateur = new Paint();
        private final int epaisseurIndicateurPx;
        private int positionIndicateur;
        private int positionCible;
        private float fraction;

        BandeauOnglets(Context context) {
            super(context);
            // ViewGroups skip onDraw by default; without this the indicator would never be
            // painted.
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            epaisseurIndicateurPx = (int) (EPAISSEUR_INDICATEUR_DP * getResources().getDisplayMetrics().density + 0.5f);
            paintIndicateur.setColor(COULEUR_INDICATEUR);
        }

        /**
         * Place l'indicateur sur l'onglet position, décalé de fraction vers l'onglet positionCible
         */
        void deplacerIndicateur(int position, int positionCible, float fraction) {
            this.positionIndicateur = position;
            this.positionCible = positionCible;
            this.fraction = fraction;
            // Requests a redraw so onDraw paints the indicator at its new place.
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Nothing is drawn while the strip is empty or the position has no tab.
            if (positionIndicateur < 0 || positionIndicateur >= getChildCount()) return;
            View onglet = getChildAt(positionIndicateur);
            float gauche = onglet.getLeft();
            float droite = onglet.getRight();
            if (fraction > 0f && positionCible >= 0 && positionCible < getChildCount()) {
                View cible = getChildAt(positionCible);
                // Linear interpolation of both edges: a tab at 0 to 100 moving toward one at 100
                // to 250 with fraction 0.4 gives 40 to 160.
                gauche = gauche + fraction * (cible.getLeft() - gauche);
                droite = droite + fraction * (cible.getRight() - droite);
            }
            int hauteur = getHeight();
            // A bar along the bottom edge, epaisseurIndicateurPx tall, for example 6px for 3dp at
            // density 2.
            canvas.drawRect(gauche, hauteur - epaisseurIndicateurPx, droite, hauteur, paintIndicateur);
        }
    }
}

/*
 * Hosts a vertical list inside a three-page ViewPager so that a horizontal swipe on the list is
 * reported to a listener, after which the pager snaps back to its middle page. onCreateView builds
 * the view only once and caches it. While doing so it picks a layout manager from typeLayout, adds
 * header and footer filler views and a forwarding ListeListener to the adapter, and on tablets
 * reports end-of-grid state while scrolling. The parent drives the vertical position through
 * setScrollY and setScrollToObject, which convert pixel offsets into item positions. In both
 * updateFlexibleSpace and setScrollY, the list_background view is moved to follow the scroll.
 * Setters such as setTypeLayout and the adapter setters can be called before the view exists; the
 * ones that touch the list check it for null.
 */
package com.lannelor.pager;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.lannelor.tools.EpgItem;
import com.lannelor.tools.ListeListener;
import com.lannelor.tools.Media;
import com.lannelor.tools.OnSwipeTouchListener;
import com.lannelor.tools.RecyclerViewAdapter;
import com.lannelor.tools.ToolsEcran;
import com.lannelor.tools.ToolsLog;

public class PagerRecyclerViewFragmentSpecial extends PagerScrollableFragment<ObservableRecyclerView> {

    // recevoir les informations venant de mon pager parent
    public boolean swipeDroite;
    /**
     * Possible values of typeLayout; onCreateView reads them only on its first run. The phone home
     * value (1) and the tablet home value (10) both lead to the same grid branch.
     */
    public static int TYPE_LAYOUT_STANDARD = 0;
    public static int TYPE_LAYOUT_ACCUEIL_SMARTPHONE = 1;
    public static int TYPE_LAYOUT_TV = 2;
    public static int TYPE_LAYOUT_ACCUEIL_TABLETTE = 10;

    public String categorie;

    public RecyclerViewAdapter getRecyclerAdapter() {
        return recyclerAdapter;
    }

    private RecyclerViewAdapter recyclerAdapter;
    public String groupe;
    /**
     * Static, so it is shared by every instance; it is read from resources in each onCreateView
     * that builds a new view.
     */
    private static boolean isTablet;

    /**
     * Static and set in onCreateView, so getNbColonnesAccueil returns 0 until some instance has
     * built its view.
     */
    private static int nbColonnesAccueil;

    // Constructeur sans paramètre requis
    public PagerRecyclerViewFragmentSpecial(){}
    public ToolsLog log = new ToolsLog("PagerRecyclerViewFragmentSpecial", ToolsLog.NIVEAU_DEBUG_VVV);

    // Taille de l'item en dp
    public int itemSizeDp;

    // Param pour scroll to item
    public int scrollOffset;


    public ObservableRecyclerView listView;

    /**
     * Cached root view. It is not cleared in onDestroyView, so a later onCreateView returns this
     * same view without running the setup again.
     */
    private View vueConteneur;

    public View headerFillerView;
    public View footerFillerView;
    public View adView;
    /**
     * Kept here so it can be applied to an adapter that is set later, in both
     * setHauteurMinAremplir and setRecyclerAdapter.
     */
    private int hauteurMinAremplir;

    public Object getObjetEnCours() {
        return objetEnCours;
    }

    public Object objetEnCours;
    public ViewPager viewPager;

    public RecyclerView.RecycledViewPool recycledViewPool;



    /**
     * Only takes effect if set before the first onCreateView; after that the layout manager is not
     * replaced.
     */
    public int typeLayout = 0;


    /**
     * When true, the adapter gets headerFillerView as its header; otherwise its header is set to
     * null.
     */
    public boolean isHeaderView = false;

    public static int getNbColonnesAccueil() {
        return nbColonnesAccueil;
    }

    // ************** INTERFACE ****************
    // L'interface Callback permet de communiquer avec l'activité parent
    public interface PagerRecyclerViewFragmentSpecialListener {
        void swipe(boolean swipeDroite);
        void offsetXchanged(boolean swipeDroite, float positionOffset, int positionOffsetPixels, int traductionNonUtilisee);

    }

    public PagerRecyclerViewFragmentSpecial.PagerRecyclerViewFragmentSpecialListener listener;

    public void setPagerRecyclerViewFragmentSpecialListener(PagerRecyclerViewFragmentSpecial.PagerRecyclerViewFragmentSpecialListener listener) {
        this.listener = listener;
    }

    /**
     * Pushes the title and minimum fill height to the adapter, then installs it. swapAdapter with
     * true recycles the views currently shown. This is the path that puts the adapter back after
     * onDestroyView has set it to null.
     */
    private void setRecyclerAdapter() {
        if(recyclerAdapter != null) {
            recyclerAdapter.libelle = titre;
            recyclerAdapter.setHauteurMinAremplir(hauteurMinAremplir);

        }
        if(listView != null) {
            listView.swapAdapter(recyclerAdapter, true);
        }
    }


    /**
     * Décale le fond de la liste selon le scroll, puis transmet à la classe parent.
     */
    @Override
    public void updateFlexibleSpace(int scrollY, boolean firstScroll, boolean dragging, View viewScrollInterface) {

        final View headerBackground = viewScrollInterface.findViewById(R.id.list_background);
        // The background sits at the header height and slides up with the scroll, stopping at 0.
        // For example, with a header of 300 px, a scrollY of 100 gives 200, and a scrollY of 400
        // gives 0.
        ViewHelper.setTranslationY(headerBackground, Math.max(0, -scrollY + hauteurHeaderMaxAvecTabPx));
        super.updateFlexibleSpace(scrollY, firstScroll, dragging, viewScrollInterface);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView on every view creation, including when the cached view is
        // returned, so the adapter is put back on the list each time.
        setRecyclerAdapter();
    }

    public void setHauteurMinAremplir(int hauteurMinAremplir) {
        this.hauteurMinAremplir = hauteurMinAremplir;
        if(recyclerAdapter != null) {
            recyclerAdapter.setHauteurMinAremplir(hauteurMinAremplir);
        }
    }

    public void setRecyclerAdapter(RecyclerViewAdapter recyclerAdapter) {
        this.recyclerAdapter = recyclerAdapter;
        setRecyclerAdapter();
    }


    /**
     * La création de la vue ne se réalise que si la vue est vide,
     * sinon la vue déjà créée est renvoyée.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A returned cached view skips the whole setup below, including the listeners, the layout
        // manager and the adapter wiring.
        if(vueConteneur != null) {
            return vueConteneur;
        }

        isTablet = getResources().getBoolean(R.bool.isTablet);
        nbColonnesAccueil = getResources().getInteger(R.integer.nbColonnesAccueil);

        CustomPagerAdapter pagerAdapter = new CustomPagerAdapter(getContext());

        // The pager adapter supplies the scrollable list that is read later through getViewScroll.
        pagerAdapter.setItemPrincipal2(container, R.layout.view_test);


        vueConteneur = inflater.inflate(
                R.layout.pager_recycler_view_fragment_special, container,
                false);

        // The ViewPager has three pages: 0 and 2 are swipe targets and 1 holds the list.
        viewPager = (ViewPager) vueConteneur.findViewById(R.id.pagerPourScrollHorizontal);
        viewPager.setAdapter(pagerAdapter);
        // On se place sur la 2 eme page (autorise le swipe droite/gauche)
        viewPager.setCurrentItem(1, false);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int positionFenetre) {

                // ATTENTION ! Ce callback est appelé AVANT que le swipe ne se produise.

                if(positionFenetre == 0) {
                    // Reaching page 0 means a swipe to the left side, so swipeDroite is false;
                    // reaching page 2 sets it to true. Page 1 leaves the last value unchanged.
                    swipeDroite = false;
                } else if(positionFenetre == 2) {
                    swipeDroite = true;
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // When the swipe settles, a swipe is reported only if the pager left page 1. The
                // list is then hidden, moved back to page 1 without animation, and faded in over
                // 200 ms, which hides the jump.
                if(state == ViewPager.SCROLL_STATE_IDLE) {

                    // If a drag ends back on page 1, no swipe is reported, but the list still
                    // fades out and back in.
                    if(listener != null && viewPager.getCurrentItem() != 1) {
                        listener.swipe(swipeDroite);
                    }
                    listView.setAlpha(0);
                    viewPager.setCurrentItem(1, false);

                    // Faire apparaitre la liste
                    listView.animate().alpha(1).setDuration(200);

                }
            }
        });


        // Vue scrollable fournie par le pager (swipe droite/gauche)
        listView = (ObservableRecyclerView) pagerAdapter.getViewScroll();

        if(isTablet) {

            // On tablets only, each scroll step reports through listeListener.onFinDeliste whether
            // the end of the grid has been reached: 2 when the last row holds one item, 1 when the
            // last row is full, and 0 otherwise or when not dragging or settling.
            listView.addOnScrollListener(new RecyclerView.OnScrollListener(){
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {


                    try {

                        // Signale la fin de liste selon le remplissage de la dernière ligne de la grille
                        if(recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING || recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {
                            // The cast also works for the grid layout, because GridLayoutManager
                            // extends LinearLayoutManager.
                            LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                            int indexLastItem = recyclerView.getAdapter().getItemCount() - 1;

                            int indexLastVisibleItem = lm.findLastCompletelyVisibleItemPosition();

                            // With 3 columns: 10 items give indexLastItem 9 and modulo 0, so 2 is
                            // reported at the end. 9 items give 8 and modulo 2, so 1 is reported.
                            // 8 items give 7 and modulo 1, so 0 is reported.
                            int modulo = indexLastItem % nbColonnesAccueil;

                            boolean isEndList = false;
                            // The end is reached once the last fully visible position is within
                            // one of the last index. For example, with the last index at 9, it is
                            // reached when position 8 is fully visible.
                            if(indexLastVisibleItem + 1 >= indexLastItem)  {
                                isEndList = true;
                            }

                            if(modulo == 0 && indexLastItem > 0  && isEndList) {
                                listeListener.onFinDeliste(2);

                            } else if(modulo == nbColonnesAccueil -1 && indexLastItem > 0 && isEndList) {
                                listeListener.onFinDeliste(1);
                            } else {
                                listeListener.onFinDeliste(0);
                            }


                        } else {

                            listeListener.onFinDeliste(0);
                        }




                    }   catch(Exception e) {
                        // Any exception thrown above, such as one caused by a null listeListener,
                        // a layout manager that is not linear, or zero columns, is logged and the
                        // scroll goes on.
                        log.e("Proc","Erreur : " + e.toString());
                    }
                }
            });
        }






        if(isTablet) {
            hauteurHeaderMaxAvecTabPx = 0;

        } else {
            // On phones the header height is the 16:9 height of the portrait screen width plus the
            // tab bar, computed in integer math. For example, 1080 px × 9 / 16 gives 607, plus the
            // tab height.
            hauteurHeaderMaxAvecTabPx = ToolsEcran.largeurEcranTotalPortraitPx(getActivity()) * 9 / 16 + getResources().getDimensionPixelSize(R.dimen.tab_hauteur);
        }

        if(typeLayout == TYPE_LAYOUT_STANDARD) {
            // A vertical list whose smoothScrollToPosition ends with the target item at the top.
            listView.setLayoutManager(new SmoothScrollLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        } else if(typeLayout == TYPE_LAYOUT_ACCUEIL_SMARTPHONE || typeLayout == TYPE_LAYOUT_ACCUEIL_TABLETTE) {
                // Le nombre de colonnes de la grille est défini en ressource
                int nbColonnes = getResources().getInteger(R.integer.nbColonnesAccueil);

                listView.setLayoutManager(new GridLayoutManager(getActivity(), nbColonnes));
        } else if(typeLayout == TYPE_LAYOUT_TV) {

            CenterLayoutManager centerLayoutManager = new CenterLayoutManager(getActivity());
            listView.setLayoutManager(centerLayoutManager);

            // The cast requires the list's layout params to be MarginLayoutParams. The list gets a
            // left margin of 2 dp.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();

            int margeGauche = ToolsEcran.dpToPx(2);
            layoutParams.setMargins(margeGauche,0,0,0);
            listView.setLayoutParams(layoutParams);


            hauteurHeaderMaxAvecTabPx = ToolsEcran.dpToPx(1);
        }


            // Whatever branch ran above, the header height becomes 1 dp here. The header filler
            // and the background translations use this value until setHauteurHeaderMaxAvecTabPx
            // changes it.
            hauteurHeaderMaxAvecTabPx = ToolsEcran.dpToPx(1);

            // Permet d'avoir un margin entre le top et le début de la liste
            headerFillerView = LayoutInflater.from(getActivity()).inflate(R.layout.recycler_header_filler, null);
            // The header filler is exactly as tall as hauteurHeaderMaxAvecTabPx.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, hauteurHeaderMaxAvecTabPx);

            headerFillerView.setLayoutParams(params);


            // Permet d'avoir un margin entre la fin de la liste et le bas
            footerFillerView = LayoutInflater.from(getActivity()).inflate(R.layout.recycler_footer_filler, null);



        // This wiring only happens when an adapter was set before the first onCreateView. An
        // adapter set later is installed by setRecyclerAdapter without a header, footer or
        // forwarding listener.
        if (recyclerAdapter != null ) {

            // On a un placeholder vide en entete de liste si besoin
            if(isHeaderView) {
                recyclerAdapter.setHeaderView(headerFillerView);
            } else {
                recyclerAdapter.setHeaderView(null);
            }

            // Les delegues de changements (Favoris, changement ecran,...)
            final ListeListener fallbackListener = listeListener;
            recyclerAdapter.setListeListener(new ListeListener() {
                @Override
                public void onItemDetails(Object objet) {
                    if(listeListener != null) {
                        listeListener.onItemDetails(objet);
                    } else if(fallbackListener == null) {
                        return;
                    } else {
                        fallbackListener.onItemDetails(objet);
                    }
                }

                @Override
                public void onItemDeplacement(Object itemDeplace, int positionNouvelle) {
                    if(listeListener != null) {
                        listeListener.onItemDeplacement(itemDeplace, positionNouvelle);
                    }

                }

                @Override
                public void onItemDetails(Object itemDetaille, EpgItem epgItemTarget) {
                    if(listeListener != null) {
                        listeListener.onItemDetails(itemDetaille, epgItemTarget);
                    } else if(fallbackListener == null) {
                        return;
                    } else {
                        fallbackListener.onItemDetails(itemDetaille, epgItemTarget);
                    }
                }

                @Override
                public void onItemSelectionne(Object object) {
                    if(listeListener != null) {
                        listeListener.onItemSelectionne(object);
                    } else if(fallbackListener == null) {
                        return;
                    } else {
                        fallbackListener.onItemSelectionne(object);
                    }
                }

                @Override
                public void onItemFavoris(Object object) {
                    if(listeListener != null) {
                        listeListener.onItemFavoris(object);
                    }
                }

                // End-of-list events from the adapter are ignored; here the end of the list is
                // only reported by the tablet scroll listener.
                @Override
                public void onFinDeliste(int position) {

                }

            });

                recyclerAdapter.libelle = titre;
                if(categorie != null) {
                    // Set only to true when categorie is non-null; this code never resets it to
                    // false.
                    recyclerAdapter.isCategorie = true;
                }

            // footerFillerView
          recyclerAdapter.setFooterView(footerFillerView);

          listView.setAdapter(recyclerAdapter);

        }

        // Sharing a pool lets several of these lists reuse each other's item views;
        // setRecycledViewPool applies a pool set later.
        if(recycledViewPool != null) {
            listView.setRecycledViewPool(recycledViewPool);
        }

        vueConteneur.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
            @Override
            public void onSwipeTop() {
            }
            @Override
            public void onSwipeRight() {
            }
            @Override
            public void onSwipeLeft() {
            }
            @Override
            public void onSwipeBottom() {
            }

        });

        return vueConteneur;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Tmp pour test couleurs
        if("Gaming".equals(libelle)) {
            view.setBackgroundColor(Color.BLUE);
        }
    }

    @Override
    public void setScrollY(int scrollY, int previousScrollY, boolean animationsRapides) {


        // Does nothing when there is no view, no list with id scroll, or no first child, since its
        // height is the unit used for the conversion.
        View view = getView();

        if(view == null) {
            return;
        }

        // on retrouve la view RecyclerView (dans laquelle on ecrit l'ID scroll)
        ObservableRecyclerView lv = (ObservableRecyclerView) view.findViewById(R.id.scroll);


        if(lv != null) {
            int decalageSurItemPx;

            View headView = lv.getChildAt(0);
            int nbItemScrollY = 0;
            if(headView == null) {
                return;
            }
            // When scrollY grows, it is split into an item index and an offset, assuming every
            // item is as tall as the first visible child. For example, a height of 200 and a
            // scrollY of 450 give item 2 with offset 50. Otherwise the target is item 0 offset by
            // the full scrollY.
            if(previousScrollY < scrollY)  {
                // scroll Up
                nbItemScrollY = (int) Math.floor(scrollY / headView.getHeight());
                decalageSurItemPx = scrollY % headView.getHeight();
            } else {
                decalageSurItemPx = scrollY;
            }

            // Callbacks are removed during this programmatic scroll so it does not feed back into
            // updateFlexibleSpace, and they are put back at the end of the method.
            lv.setScrollViewCallbacks(null);

            if(animationsRapides) {

                RecyclerView.LayoutManager lm = lv.getLayoutManager() ;
                if(lm != null && lm instanceof LinearLayoutManager) {
                    // La difference entre smoothScrollToPosition et scrollToPositionWithOffset est que pour la premiere
                    // methode il y a un scroll smooth avant d'aterrir sur la ligne
                    // et que pour la seconde methode, le positionnement est immédiat
                    if(scrollY == 0) {
                        // Only a scrollY of 0 is animated, as a smooth scroll to the item index;
                        // any other value jumps at once.
                        lm.smoothScrollToPosition(lv, null, nbItemScrollY);
                    } else {
                        LinearLayoutManager lm2 = (LinearLayoutManager) lm;
                        // The negative offset puts the top of the item that many pixels above the
                        // list's top edge.
                        lm2.scrollToPositionWithOffset(nbItemScrollY, -decalageSurItemPx);
                    }

                }


            } else {
                RecyclerView.LayoutManager lm = lv.getLayoutManager() ;
                if(lm != null && lm instanceof LinearLayoutManager) {
                    LinearLayoutManager lm2 = (LinearLayoutManager)lm;
                    lm2.scrollToPositionWithOffset(nbItemScrollY, -decalageSurItemPx);
                }
            }




            final View headerCouverturePlayer = view.findViewById(R.id.list_background);
            if (animationsRapides) {
                // Same translation as updateFlexibleSpace: animated over 200 ms in fast mode and
                // applied at once otherwise.
                ViewPropertyAnimator.animate(headerCouverturePlayer).translationY(Math.max(0, -scrollY + hauteurHeaderMaxAvecTabPx)).setDuration(200).start();

            } else {
                ViewPropertyAnimator.animate(headerCouverturePlayer).translationY(Math.max(0, -scrollY + hauteurHeaderMaxAvecTabPx)).setDuration(0).start();
            }
            lv.setScrollViewCallbacks(this);
        }
    }

    @Override
    public void onDetach(){
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The adapter and callbacks are removed, but vueConteneur is kept. The next onCreateView
        // returns it as is, and onActivityCreated installs the adapter again.
        super.onDestroyView();

        // Les listeners
        listView.setAdapter(null);
        listView.setTouchInterceptionViewGroup(null);
        listView.setScrollViewCallbacks(null);


        headerFillerView = null;
        footerFillerView = null;
        adView = null;
        objetEnCours = null;

    }


    /**
     * Stores the current object and marks it as selected in the adapter, which requires it to be a
     * Media when both are non-null. A list refresh is then run on the main thread 500 ms later.
     * Each call starts its own thread, so quick repeated calls each trigger a refresh.
     */
    public void setObjetEnCours(Object objetEnCours) {
        this.objetEnCours = objetEnCours;


        if(recyclerAdapter != null && objetEnCours != null) {
            recyclerAdapter.idItemSelectionne = ((Media) objetEnCours).num;
        }


        // Refresh différé de 500 ms sur le thread principal
        Thread refreshing = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });

            }
        });

        refreshing.start();

    }

    /**
     * Rebinds every item, for example to show the new selected id, then updates the footer; it
     * does nothing while the list or adapter is missing.
     */
    public void refresh() {
        if(listView != null) {

            if(recyclerAdapter != null) {
                recyclerAdapter.notifyDataSetChanged();

                recyclerAdapter.refreshFooterView();
            }
        }


    }
    /**
     * Scrolls the list to the adapter position of object. Position 0 is the header, so any result
     * below 1 means the object was not found and nothing happens. With scroll, it first jumps to
     * half an item per preceding item plus scrollOffset, then smoothly brings item position−1 to
     * the top. Without scroll, it jumps straight to position−1, offset by scrollOffset−1. This
     * only happens when itemSizeDp converts to more than 0 px, so it also avoids a division by
     * zero.
     */
    public void setScrollToObject(Object object, boolean withScroll) {

        RecyclerView.LayoutManager lm;

        // ATTENTION, la position 0 (id entete) n'est pas comptabilisée
        // Conclusion : position < 1 == objet non trouve ==> Return
        if(recyclerAdapter == null) {
            return;
        }
        int position = recyclerAdapter.getPositionObject(object);
        if(position < 1) {
            return;
        }

        int itemSizePx = ToolsEcran.dpToPx(itemSizeDp);

        if(withScroll) {
            int itemSizeDemi = ToolsEcran.dpToPx(itemSizeDp) / 2;

            // Le scroll en Y d'abord, puis le smooth scroll sur la position
            int nbItemScrollY = position - 1;
            // For example, if dpToPx(itemSizeDp) is 200 and position is 5, the half item size is
            // 100 and finalScrollY is 4 × 100 + scrollOffset.
            int finalScrollY = itemSizeDemi * nbItemScrollY + scrollOffset;

            lm = listView.getLayoutManager();

            if(lm != null && lm instanceof LinearLayoutManager) {
                listView.scrollVerticallyTo(finalScrollY);
            }

            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {
                @Override public int getVerticalSnapPreference() { return SNAP_TO_START; }
            };

            smoothScroller.setTargetPosition(nbItemScrollY);

            if(lm != null && lm instanceof LinearLayoutManager) {
                lm.startSmoothScroll(smoothScroller);
            }


        } else {
            int finalScrollY = (position - 1) * ToolsEcran.dpToPx(itemSizeDp);
            lm = listView.getLayoutManager();


            // Pas de scroll
            if(lm != null && lm instanceof LinearLayoutManager) {

                if(itemSizePx > 0) {
                    // utilise offset
                    LinearLayoutManager lm2 = (LinearLayoutManager) lm;
                    // (position−1) × itemSizePx divided by itemSizePx gives back position−1. For
                    // example, position 5 gives 4.
                    int curFirstVisibleItemPosition = finalScrollY / itemSizePx;
                    lm2.scrollToPositionWithOffset(curFirstVisibleItemPosition, scrollOffset -1);

                }
            }




        }


    }

    /**
     * Must be called before the first onCreateView; later calls change only the field.
     */
    public void setTypeLayout(int typeLayout) {
        this.typeLayout = typeLayout;

    }

    /**
     * Applied at once if the list exists; otherwise onCreateView applies it.
     */
    public void setRecycledViewPool(RecyclerView.RecycledViewPool recycledViewPool) {
        this.recycledViewPool = recycledViewPool;
        if(listView != null) {
            listView.setRecycledViewPool(recycledViewPool);
        }
    }

    public void setAdView() {
        if(recyclerAdapter != null) {
            recyclerAdapter.setAdView();
        }
    }

    /**
     * Supplies the values used by setScrollToObject. While itemSizeDp stays 0, its no-scroll
     * branch does nothing.
     */
    public void setPatramsPourScrollToObject(int scrollOffset, int itemSizeDp) {

        this.scrollOffset = scrollOffset;
        this.itemSizeDp = itemSizeDp;

    }

}

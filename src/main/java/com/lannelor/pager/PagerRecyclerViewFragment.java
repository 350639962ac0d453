/*
 * Shows a list or grid of items inside a pager page and keeps the list, its background and the
 * selected item in step with a scroll position. The host passes in the adapter, layout type,
 * header flag, minimum height, recycled view pool and scroll parameters through setters. Each
 * setter stores its value and pushes it onto the adapter or list if they already exist, and it is
 * applied again when the view is built. onCreateView builds the view once and caches it, and
 * onActivityCreated reattaches the adapter that onDestroyView removes. Scroll requests arrive as
 * an item object, an adapter position or a pixel offset, and each becomes a LinearLayoutManager
 * jump or smooth scroll, while on tablets a scroll listener reports to listeListener when the last
 * row is reached.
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

public class PagerRecyclerViewFragment extends PagerScrollableFragment<ObservableRecyclerView>
{
    /**
     * Values for typeLayout, which onCreateView reads to pick the layout manager, so the type must
     * be set before the view is first created.
     */
    public static int TYPE_LAYOUT_STANDARD = 0;
    public static int TYPE_LAYOUT_ACCUEIL_SMARTPHONE = 1;
    public static int TYPE_LAYOUT_TV = 2;
    public static int TYPE_LAYOUT_ACCUEIL_TABLETTE = 10;


    /**
     * Static, so every instance shares the values that the most recent onCreateView read from
     * resources; the tablet scroll listener takes the row length from here.
     */
    private static int _nbColonnesAccueil;
    private static boolean isTablet;

    public String categorie;
    public String groupe;
    public View headerFillerView;
    public View footerFillerView;
    public View adView;

    public ObservableRecyclerView listView;
    /**
     * Set through setObjetEnCours, which copies its num to the adapter as the selected item id;
     * onDestroyView clears it.
     */
    public Object objetEnCours;
    /**
     * itemSizeDp and scrollOffset are only read by setScrollToObject, so set them first with
     * setPatramsPourScrollToObject; with itemSizeDp 0 the non-animated jump is skipped.
     */
    public int itemSizeDp;
    public int scrollOffset;
    public RecyclerView.RecycledViewPool recycledViewPool;
    private RecyclerViewAdapter _recyclerAdapter;
    /**
     * Kept here so that an adapter handed in later still receives the value in
     * setRecyclerAdapter().
     */
    private int _hauteurMinAremplir;
    /**
     * Cached root view: every later onCreateView returns it unchanged, so the setup there runs
     * once per fragment instance.
     */
    private View _vueConteneur;

    public int typeLayout = TYPE_LAYOUT_STANDARD;
    public boolean isHeaderView =false;

    public static int getNbColonnesAccueil()
    {
        return _nbColonnesAccueil;
    }

    public ToolsLog log = new ToolsLog("PagerRecyclerViewFragment",ToolsLog.NIVEAU_DEBUG_VVV);

    /**
     * Pushes the title, minimum fill height and category flag onto the adapter, then swaps it into
     * the list; with true, swapAdapter also drops and recycles the views made by the previous
     * adapter. A null adapter leaves the list with no adapter.
     */
    private void setRecyclerAdapter()
    {
        if(_recyclerAdapter != null)
        {
            _recyclerAdapter.libelle = titre;
            _recyclerAdapter.setHauteurMinAremplir(_hauteurMinAremplir) ;
            _recyclerAdapter.libelle = titre;
            if(categorie != null)
            {
                _recyclerAdapter.isCategorie = true;
            }
        }
        if(listView != null)
        {
            listView.swapAdapter(_recyclerAdapter,true);
        }

    }

    /**
     * Does nothing until both the list and the adapter exist; it changes views, so call it on the
     * main thread.
     */
    public void refresh()
    {
        if(listView != null)
        {
            if(_recyclerAdapter != null)
            {
                _recyclerAdapter.notifyDataSetChanged();
                _recyclerAdapter.refreshFooterView();
            }
        }
    }

    public void setAdView()
    {
        if(_recyclerAdapter != null)
            _recyclerAdapter.setAdView();
    }

    public void setHauteurMinAremplir(int pHauteur)
    {
        _hauteurMinAremplir = pHauteur;
        if(_recyclerAdapter != null)
            _recyclerAdapter.setHauteurMinAremplir(pHauteur);
    }
    /**
     * A non-null object must be a Media, or the cast throws ClassCastException.
     */
    public void setObjetEnCours(Object pObjet)
    {
        this.objetEnCours = pObjet;
        if(_recyclerAdapter != null)
        {
            if(pObjet != null)
            _recyclerAdapter.idItemSelectionne = ((Media)pObjet).num;

        }

        // Refreshes half a second later from a worker thread, posting back to the main looper
        // because refresh changes views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        refresh();
                    }
                });

            }
        }).start();

    }
    public void setPatramsPourScrollToObject(int pDecalageDepuisHautPx,int pDecalageItemChaqueItemDp)
    {
        scrollOffset = pDecalageDepuisHautPx;
        itemSizeDp = pDecalageItemChaqueItemDp;
    }


    /**
     * Stored so that onCreateView can apply it when the list does not exist yet; sharing one pool
     * lets several lists reuse item views.
     */
    public void setRecycledViewPool(RecyclerView.RecycledViewPool objetRecycler)
    {
        this.recycledViewPool = objetRecycler;
        if(listView != null)
        {
            listView.setRecycledViewPool(recycledViewPool);
        }
    }

    /**
     * Moves the background down by the header height minus the scroll, clamped at zero: with a 200
     * px header, scrollY 50 gives 150 px and scrollY 300 gives 0.
     */
    @Override
    public void updateFlexibleSpace(int scrollY,boolean firstScroll, boolean dragging,View view) {
                View backGround = view.findViewById(R.id.list_background);
                ViewHelper.setTranslationY(backGround, Math.max(0, -scrollY + hauteurHeaderMaxAvecTabPx));
                super.updateFlexibleSpace(scrollY, firstScroll, dragging,view);

    }


    /**
     * Returns 0 when the layout manager is not a LinearLayoutManager (GridLayoutManager counts as
     * one), and RecyclerView.NO_POSITION (-1) when no item is fully visible; listView must already
     * exist.
     */
    public int getIndexPremierItemVisible()
    {
        int indexItem = 0;
        RecyclerView.LayoutManager layout = listView.getLayoutManager();

        if(layout != null)
        {
            if(layout instanceof LinearLayoutManager)
                indexItem= ((LinearLayoutManager) layout).findFirstCompletelyVisibleItemPosition();
        }

        return indexItem;
    }

    public Object getObjetEnCours()
    {
        return this.objetEnCours;
    }
    /**
     * Any exception, including a NullPointerException before the adapter or list exists, is logged
     * and turned into null.
     */
    public Object getPremierItemVisible()
    {
        try
        {
            return _recyclerAdapter.getObject(getIndexPremierItemVisible());
        }
        catch (Exception e)
        {
            log.E("getPremierItemVisible", "Erreur : " + e.getMessage());
            return null;
        }
    }

    /**
     * Finds the object's adapter position and scrolls so that the item just before it lines up
     * with the top of the list.
     */
    public void setScrollToObject(Object pObject, boolean pAvecAnimation) {

        if (_recyclerAdapter == null)
            return;

        int indexItemSelectionne = _recyclerAdapter.getPositionObject(pObject);
        if (indexItemSelectionne < 1) //On ne scroll pas au premier élément
            return;

        int hauteurItemPx = ToolsEcran.dpToPx(itemSizeDp);


        if (pAvecAnimation == true) {

            // First jumps to an estimate of half an item height per item plus scrollOffset: if
            // dpToPx(itemSizeDp) is 120, index 5 gives 60*4 + scrollOffset; the smooth scroller
            // then finishes at position index-1.
            int depart = ToolsEcran.dpToPx(itemSizeDp) / 2; //Sert de point de départ
            int hauteurAscenseure = (depart * (indexItemSelectionne - 1)) + scrollOffset;

            RecyclerView.LayoutManager layout = listView.getLayoutManager();

            if (layout != null) {
                if (layout instanceof LinearLayoutManager) {
                    listView.scrollVerticallyTo(hauteurAscenseure);
                }
            }

            // SNAP_TO_START aligns the target's top edge with the list's top instead of only
            // bringing the item into view.
            RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {
                @Override
                public int getVerticalSnapPreference() {
                    return SNAP_TO_START;
                }

            };
            smoothScroller.setTargetPosition(indexItemSelectionne - 1);


            if (layout != null) {
                if (layout instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) layout).startSmoothScroll(smoothScroller);
                }
            }
        } else {
            int hauteurMontéeAscenseurPx = ((indexItemSelectionne - 1) * ToolsEcran.dpToPx(itemSizeDp));

            RecyclerView.LayoutManager layout = listView.getLayoutManager();

            // Dividing by the item height undoes the multiplication, so index 5 lands on position
            // 4, placed scrollOffset-1 px below the top; the hauteurItemPx > 0 check avoids
            // dividing by zero.
            if (layout != null && hauteurItemPx > 0) {
                if (layout instanceof LinearLayoutManager) {
                    int indexItem = (hauteurMontéeAscenseurPx / hauteurItemPx);
                    ((LinearLayoutManager) layout).scrollToPositionWithOffset(indexItem, scrollOffset - 1);
                }
            }

        }
    }


    /**
     * Positions below 1 are ignored, as in setScrollToObject; otherwise the item is placed flush
     * with the top with no animation.
     */
    public void setScrollToPosition(int pIndexItemSelectionne,boolean avecAnimation)
    {
        if(_recyclerAdapter == null)
            return;
        if(pIndexItemSelectionne < 1)
            return;

        RecyclerView.LayoutManager layout = listView.getLayoutManager();

        if(layout != null)
        {
            if(layout instanceof LinearLayoutManager)
                ((LinearLayoutManager) layout).scrollToPositionWithOffset(pIndexItemSelectionne, 0);

        }

    }



    /**
     * Turns a pixel scroll into a first item and an offset inside it, taking the current first
     * child's height as the height of every item.
     */
    @Override
    public void setScrollY(int scrollY,int ancienScrollY,boolean withAnimation) {

        View view = getView();

        if (view == null) {
            return;
        }

        final ObservableRecyclerView scrollable = (ObservableRecyclerView)view.findViewById(R.id.scroll);
        if(scrollable== null)
        {
            return;
        }



        View item = scrollable.getChildAt(0);
        if(item == null) //On est au tout début
        {
            return;
        }
        // When scrolling down, scrollY 250 with a 100 px first child gives item 2 and offset 50,
        // so the list shows position 2 shifted up 50 px; otherwise it shows item 0 shifted up by
        // the whole scrollY. That child's height must not be zero.
        int numItem = 0;
        int decalageSurItemPx = scrollY;

        if(ancienScrollY < scrollY)
        {
            int hauteurItem = item.getHeight();

            numItem = scrollY / hauteurItem;
            decalageSurItemPx = scrollY % hauteurItem;

        }

        // Callbacks are detached here and reattached at the end so that this programmatic scroll
        // does not come back through this fragment's own scroll callbacks.
        scrollable.setScrollViewCallbacks(null);
        if(withAnimation)
        {
            RecyclerView.LayoutManager layout = scrollable.getLayoutManager();

            if (layout != null) {
                if (layout instanceof LinearLayoutManager) {

                    // At scrollY 0 the list scrolls smoothly to numItem; any other value jumps
                    // there.
                    if (scrollY == 0)
                        layout.smoothScrollToPosition(scrollable, null, numItem);
                    else {
                        ((LinearLayoutManager) layout).scrollToPositionWithOffset(numItem, -decalageSurItemPx);
                    }
                }
            }


            // The background uses the same formula as updateFlexibleSpace, animated over 200 ms
            // here and with zero duration in the other branch.
            ViewPropertyAnimator.animate(view.findViewById(R.id.list_background)).translationY(Math.max(0, -scrollY + hauteurHeaderMaxAvecTabPx)).setDuration(200).start();
        }
        else
        {
            RecyclerView.LayoutManager layout = scrollable.getLayoutManager();

            if (layout != null) {
                if (layout instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) layout).scrollToPositionWithOffset(numItem,-decalageSurItemPx);
                }

            }

            ViewPropertyAnimator.animate(view.findViewById(R.id.list_background)).translationY(Math.max(0, -scrollY + hauteurHeaderMaxAvecTabPx)).setDuration(0).start();
        }


        scrollable.setScrollViewCallbacks(this);
    }

    public RecyclerViewAdapter getRecyclerAdapter()
    {
        return  _recyclerAdapter;
    }

    public void setRecyclerAdapter(RecyclerViewAdapter pAdapter)
    {
        _recyclerAdapter = pAdapter;
        setRecyclerAdapter();
    }

    /**
     * Read only in onCreateView, so changing it after the view is built leaves the layout manager
     * as it was.
     */
    public void setTypeLayout(int pTypeLayout) {
        this.typeLayout = pTypeLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs on every activity creation; this restores the adapter when onCreateView has
        // returned the cached view after onDestroyView set the adapter to null.
        setRecyclerAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pViewgroup, Bundle pBundle)
    {
        if(_vueConteneur != null)
        {
            return _vueConteneur;
        }

        // Stored in the static fields shared by all instances.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        _nbColonnesAccueil = getResources().getInteger(R.integer.nbColonnesAccueil);

        View rootView = pInflater.inflate(R.layout.pager_recycler_view_fragment, pViewgroup, false);

        _vueConteneur = rootView;
        listView = (ObservableRecyclerView) rootView.findViewById(R.id.scroll);
        listView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        if(isTablet)
        {
            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    try {
                        boolean derniereLigne = false;

                        // Outside dragging and settling the listener always receives 0.
                        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING || recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING)
                        {

                            LinearLayoutManager layoutManager
                                    = LinearLayoutManager.class.cast(recyclerView.getLayoutManager());
                            int totalItemCount = recyclerView.getAdapter().getItemCount();
                            // The end counts as reached when the last or second-to-last item is
                            // fully visible.
                            if ((layoutManager.findLastCompletelyVisibleItemPosition()+1) >= totalItemCount-1) {
                                //End has been reached
                                derniereLigne = true;

                            }

                            // With 3 columns, 7 items give last position 6, remainder 0, and
                            // report 2; 9 items give position 8, remainder 2 (columns-1), and
                            // report 1; any other remainder, or the end not reached, reports 0.
                            int positionDernierItem = totalItemCount -1;
                            int reste = positionDernierItem%(getNbColonnesAccueil());
                            if(reste == 0 && positionDernierItem > 0 && derniereLigne == true)
                            {
                                listeListener.onFinDeliste(2); //veut dire ligne paire
                            }
                            else if(reste == (getNbColonnesAccueil()-1) && positionDernierItem > 0 && derniereLigne == true)
                                listeListener.onFinDeliste(1); //veut dire ligne impaire
                            else
                                listeListener.onFinDeliste(0); //On reset
                        }
                        else
                            listeListener.onFinDeliste(0); //On reset
                    }
                    catch (Exception e)
                    {
                        // A null listeListener, a layout manager that is not a
                        // LinearLayoutManager, or a zero column count throws here; the exception
                        // is logged and scrolling goes on.
                        log.E("Proc", "Erreur : " + e.getMessage());
                    }
                }
            });

        }


        int hauteurHeaderPx = 0;


        if (!isTablet) {
            // A 16:9 video height from the portrait width: 1080 px gives 1080*9/16 = 607 px after
            // integer division, plus the tab height.
            int hauteurVideoPx = ((ToolsEcran.largeurEcranTotalPortraitPx(getActivity())) * 9) / 16;
            int hauteurTabPx = getResources().getDimensionPixelSize(R.dimen.tab_hauteur);
            hauteurHeaderMaxAvecTabPx = hauteurVideoPx + hauteurTabPx;
        }
        else
            hauteurHeaderMaxAvecTabPx = 0;



        // A typeLayout that matches none of the constants leaves the list without a layout
        // manager, so RecyclerView lays out no items.
        if(typeLayout == TYPE_LAYOUT_STANDARD)
            listView.setLayoutManager(new SmoothScrollLinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
        else if(typeLayout == TYPE_LAYOUT_ACCUEIL_SMARTPHONE || typeLayout == TYPE_LAYOUT_ACCUEIL_TABLETTE ) {
            int nbColonnesAccueil = getResources().getInteger(R.integer.nbColonnesAccueil);
            listView.setLayoutManager(new GridLayoutManager(getActivity(), nbColonnesAccueil));
        }

        else if(typeLayout == TYPE_LAYOUT_TV)
        {
            // The cast requires the list's layout params to be margin params.
            listView.setLayoutManager(new CenterLayoutManager(getActivity()));
            ViewGroup.MarginLayoutParams layoutParamsRecyclerView = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
            layoutParamsRecyclerView.setMargins(ToolsEcran.dpToPx(2),0,0,0);
            listView.setLayoutParams(layoutParamsRecyclerView);

            hauteurHeaderMaxAvecTabPx = ToolsEcran.dpToPx(1);
        }
        // Whatever the branches computed, the header height ends up as one dp for every layout
        // type, and updateFlexibleSpace and setScrollY use that value.
        hauteurHeaderMaxAvecTabPx = ToolsEcran.dpToPx(1);

        hauteurHeaderPx = hauteurHeaderMaxAvecTabPx;


        // Inflated without a parent, so the header's width and height are set explicitly.
        headerFillerView = LayoutInflater.from(getActivity()).inflate(R.layout.recycler_header_filler, null);
        headerFillerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, hauteurHeaderPx));
        footerFillerView = LayoutInflater.from(getActivity()).inflate(R.layout.recycler_footer_filler,null);

        if(_recyclerAdapter != null)
        {

            // The header filler is attached only if isHeaderView was set before the view was
            // created.
            if(isHeaderView)
                _recyclerAdapter.setHeaderView(headerFillerView);
            else
                _recyclerAdapter.setHeaderView(null);

            // Each call reads listeListener at that moment, so a listener set later still receives
            // events; the listener present now is kept as a fallback for the detail and selection
            // callbacks only.
            final ListeListener listenerInitial = listeListener;
            _recyclerAdapter.setListeListener(new ListeListener() {
                @Override
                public void onItemDetails(Object pObjetActif) {
                    if(listeListener !=null)
                        listeListener.onItemDetails(pObjetActif);
                    else if(listenerInitial != null)
                        listenerInitial.onItemDetails(pObjetActif);
                }

                // End-of-list events from the adapter are dropped; on tablets the scroll listener
                // above reports them.
                @Override
                public void onFinDeliste(int pPaireImpaire) {
                }

                @Override
                public void onItemDetails(Object pObjetActif, EpgItem pEpg) {
                    if(listeListener !=null)
                        listeListener.onItemDetails(pObjetActif,pEpg);
                    else if(listenerInitial != null)
                        listenerInitial.onItemDetails(pObjetActif, pEpg);
                }

                @Override
                public void onItemSelectionne(Object pObjetActif) {
                    if(listeListener !=null)
                        listeListener.onItemSelectionne(pObjetActif);
                    else if(listenerInitial != null)
                        listenerInitial.onItemSelectionne(pObjetActif);
                }

                // Favourite and move events have no fallback and are lost while listeListener is
                // null.
                @Override
                public void onItemFavoris(Object pDonnee) {
                    if(listeListener !=null)
                        listeListener.onItemFavoris(pDonnee);
                }

                @Override
                public void onItemDeplacement(Object pDonnee,int pPos) {
                    if(listeListener !=null)
                        listeListener.onItemDeplacement(pDonnee,pPos);
                }
            });


                _recyclerAdapter.libelle = titre;

                log.V(ToolsLog.NIVEAU_DEBUG_VV, "onCreateView", "setAdapter (" + titre + ") categorie : " + categorie);
                if (categorie != null)
                    _recyclerAdapter.isCategorie = true;

                log.V(ToolsLog.NIVEAU_DEBUG_VV, "onCreateView", "setAdapter (" + titre + ") recyclerAdapter.isCategorie : " + _recyclerAdapter.isCategorie);
            _recyclerAdapter.setFooterView(footerFillerView);

            listView.setAdapter(_recyclerAdapter);
        }


        // Applies a pool set before the view existed; setRecycledViewPool covers the later case.
        if(recycledViewPool != null)
            listView.setRecycledViewPool(recycledViewPool);

        _vueConteneur.setOnTouchListener(new OnSwipeTouchListener(getContext())
        {
            public void onSwipeTop()
            {

            }
            public void onSwipeRight()
            {

            }
            public void onSwipeLeft()
            {

            }
            public void onSwipeBottom()
            {

            }

        });




        return _vueConteneur;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Detaches the adapter and scroll hooks and drops the filler, ad and current-object
     * references; listView and the cached container stay, so the next onCreateView returns them
     * and onActivityCreated reattaches the adapter.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listView.setAdapter(null);
        listView.setTouchInterceptionViewGroup(null);
        listView.setScrollViewCallbacks(null);

        headerFillerView = null;
        footerFillerView = null;
        adView = null;
        objetEnCours = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        if(libelle == "Gaming")
        {
            view.setBackgroundColor(Color.BLUE);
        }



    }


}

/*
 * Hosts a set of scrollable list fragments in a ViewPager with a sliding tab strip and relays
 * their item events to one outer listener. onViewCreated must run before addFragment, because it
 * creates the adapter, the tab strip, the shared view pool and the header sizes. Each added
 * PagerRecyclerViewFragment receives the current layout type, the header flag and the shared
 * RecycledViewPool. finAddFragment then selects the initial page and rebuilds the tabs. Page
 * changes and item callbacks arrive here and are forwarded to PagerConteneurFragmentListener, so
 * the host activity only deals with this container.
 */
package com.lannelor.pager;

import android.animation.IntEvaluator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.ksoichiro.android.observablescrollview.Scrollable;
import com.lannelor.tools.BaseFragment;
import com.lannelor.tools.EpgItem;
import com.lannelor.tools.ListeListener;
import com.lannelor.tools.ToolsEcran;
import com.lannelor.tools.ToolsLog;

import java.util.LinkedList;
import java.util.List;

import widget.SlidingTabLayout;

public class PagerConteneurFragment extends Fragment implements ListeListener {

    public ToolsLog log = new ToolsLog("PagerConteneurFragment", ToolsLog.NIVEAU_DEBUG_VVV);

    public ViewGroup container;
    public boolean isTablet;

    private RecyclerView.RecycledViewPool recycledViewPool;

    /**
     * Drives a view's height from an animator: each evaluate step computes the interpolated value
     * and writes it into the view's layout params before returning it. For example, fraction 0.5
     * between 100 and 300 sets the height to 200, so a ValueAnimator using this evaluator resizes
     * the view frame by frame.
     */
    public class HeightEvaluator extends IntEvaluator {
        private View view;

        public HeightEvaluator(View view) {
            this.view = view;
        }

        @Override
        public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
            int newHeight = super.evaluate(fraction, startValue, endValue);

            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = newHeight;
            view.setLayoutParams(layoutParams);

            return newHeight;
        }
    }

    public interface PagerConteneurFragmentListener {
        void onFinDeListe(int indexDernieriItemAffiche);

        void onFragmentAfficheChanged(PagerRecyclerViewFragment fragment);

        void onActivite();

        void onViewCreated(ViewGroup container);

        void onPropagerHauteurHeader(int hauteurHeaderPx);

        void onItemSelectionne(Object itemSelectionne);

        void onItemDetails(Object itemSelectionne);

        void onItemDetails(Object itemSelectionne, EpgItem itemSelectionneEPG);

        void onItemDeplacement(Object itemSelectionne, int position);

        void onItemFavoris(Object itemSelectionne);

        void onTest();
    }

    public View vueConteneur;
    public PagerRecyclerViewFragment dernierFragmentSelectione;
    private boolean isDeployeAvantOuvertureDetails;
    public String name;
    public ViewPager viewPager;
    public TabNavigationAdapter2 tabAdapter;
    public int typeLayout;
    public boolean isHeaderView;
    private SlidingTabLayout mSlidingTabLayout;
    private View imageView;
    private View overlayView;
    private FrameLayout headerLayout;
    public int headerHeight;
    public int headerMinHeight;
    public int headerGapPx;
    public int scrollMinY;
    public int scrollMaxY;
    public int screenWidthPx;
    private int hauteurMinAremplir;

    private Interpolator interpolator;

    private boolean isDeployerHeaderAuto = false;
    private boolean isReplierHeaderAuto = false;
    private boolean isDeploiementEnCours = false;
    private boolean isRepliEnCours = false;
    private boolean isSensDeploiement;
    private int deadZoneDeployerHeaderAutoPx;
    private int deadZoneReplierHeaderAutoPx;


    /**
     * Outer receiver of all forwarded events; every call site checks it for null, so the container
     * works without one.
     */
    public PagerConteneurFragmentListener listener;
    public int indexFragmentInitial;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so onViewCreated can pass the parent container to listener.onViewCreated.
        this.container = container;
        View v = inflater.inflate(R.layout.pager_conteneur_fragment_new, container, false);
        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.vueConteneur = view;
        // Read before initRecycledViewPool so that the pool size depends on the device type.
        isTablet = getResources().getBoolean(R.bool.isTablet);

        initRecycledViewPool();

        if (listener!=null){
            listener.onViewCreated(container);
        }

        //PagerAdapter
        viewPager = (ViewPager) vueConteneur.findViewById(R.id.pager);
        tabAdapter = new TabNavigationAdapter2(getActivity().getSupportFragmentManager());
        viewPager.setAdapter(tabAdapter);

        //SlidingTabLayout
        mSlidingTabLayout = (SlidingTabLayout) vueConteneur.findViewById(R.id.sliding_tabs);

        // Attach the view pager to our tab strip
        mSlidingTabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        mSlidingTabLayout.setDistributeEvenly(true);

        mSlidingTabLayout.setViewPager(viewPager);

        // The listener is set on the tab strip rather than on the ViewPager.
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            //Page selectionne
            @Override
            public void onPageSelected(int position) {

                // Records the selected page so onItemSelectionne can later store it in
                // fragmentDeSelectionDuMedia. The cast assumes every page added here is a
                // PagerRecyclerViewFragment.
                dernierFragmentSelectione = (PagerRecyclerViewFragment) tabAdapter.getItem(position);
                if (listener != null && dernierFragmentSelectione != null) {
                    listener.onFragmentAfficheChanged(dernierFragmentSelectione);
                }
                if (listener != null) {
                    listener.onActivite();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });



        //Parametre au niveau du parent
        screenWidthPx = ToolsEcran.largeurEcranTotalPortraitPx(getActivity());
        int screenHeightPx = ToolsEcran.hauteurEcranTotalPortraitPx(getActivity());

        // Initialise les paramettres du scroll
        isDeployerHeaderAuto = true;
        isReplierHeaderAuto = true;
        deadZoneDeployerHeaderAutoPx = ToolsEcran.dpToPx(20);
        deadZoneReplierHeaderAutoPx = ToolsEcran.dpToPx(15);
        interpolator = new LinearOutSlowInInterpolator();   // Déclaration globale de l'interpolator animatorinitial
        // Header uses a 16:9 ratio of the portrait screen width and is 0 on tablets. For example,
        // a width of 1080 px gives 1080 * 9 / 16 = 607 with integer division. The minimum height
        // is then smaller by the dimension header_ecart_hauteur_min_max.
        headerHeight = (isTablet) ? 0 : (screenWidthPx * 9 / 16);
        headerGapPx = getResources().getDimensionPixelSize(R.dimen.header_ecart_hauteur_min_max);
        headerMinHeight = headerHeight-headerGapPx;
        scrollMinY = 0+headerMinHeight;
        scrollMaxY = 0 +headerHeight;

        int tabSize = getResources().getDimensionPixelSize(R.dimen.recycler_view_margin_top);

        // Must follow the viewPager lookup, because it registers a layout listener on that view.
        calculerLaHauteurMinAremplir();

    }

    /**
     * Only objects whose exact class is PagerRecyclerViewFragment get the header flag, the layout
     * type and the shared pool. Subclasses do not match the getClass comparison. If called before
     * onViewCreated, tabAdapter is null: the parent reference is set but the fragment never
     * reaches the pager. Each call replaces the adapter listener with an equivalent one.
     */
    public void addFragment(PagerScrollableFragment fragment) {
        fragment.setRefParent(this);

        if (fragment.getClass() == PagerRecyclerViewFragment.class) {
            PagerRecyclerViewFragment f = (PagerRecyclerViewFragment) fragment;
            f.isHeaderView = isHeaderView;
            f.setTypeLayout(typeLayout);
            f.setRecycledViewPool(recycledViewPool);
        }

        if (tabAdapter != null) {
            tabAdapter.addFragment(fragment);
            tabAdapter.setTabNavigationAdapterListener(new TabNavigationAdapter2.TabNavigationAdapterListener() {

                @Override
                public void itemAfficheChange(PagerScrollableFragment fragmentAffiche) {
                    if (listener != null) {
                        listener.onActivite();
                    }
                }
            });
        }

    }

    /**
     * The ViewPager's height is only known after layout. The listener therefore removes itself on
     * the first global layout, so it runs once, and then pushes the computed minimum fill height
     * to the recycler fragments present in the adapter at that moment. Fragments added afterwards
     * do not receive it from here.
     */
    public void calculerLaHauteurMinAremplir() {
        // Attend la mise en page du ViewPager pour connaître sa hauteur
        ViewTreeObserver vto = viewPager.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int viewpagerHauteurPx = PagerConteneurFragment.this.viewPager.getHeight();

                hauteurMinAremplir = viewpagerHauteurPx + 504;

                for (int i = 0; i < tabAdapter.getCount(); i++) {
                    PagerScrollableFragment f = (PagerScrollableFragment) tabAdapter.getItem(i);
                    if (f != null && f.getClass() == PagerRecyclerViewFragment.class) {
                        PagerRecyclerViewFragment fragmentRecycler = (PagerRecyclerViewFragment) f;
                        fragmentRecycler.setHauteurMinAremplir(hauteurMinAremplir);
                    }
                }
            }
        });
    }

    /**
     * Stores the type for fragments added later and applies it at once to the existing
     * PagerRecyclerViewFragment pages.
     */
    public void changeTypeLayout(int typeLayout) {
        this.typeLayout = typeLayout;
        for (PagerScrollableFragment fragment : tabAdapter.listeFragments) {
            if (fragment.getClass() == PagerRecyclerViewFragment.class) {
                PagerRecyclerViewFragment f = (PagerRecyclerViewFragment) fragment;
                f.setTypeLayout(typeLayout);
            }
        }
    }

    /**
     * Jumps to the initial page without animation, then reattaches the pager so the tab strip
     * rebuilds its tabs from the fragments added so far.
     */
    public void finAddFragment() {
        viewPager.setCurrentItem(indexFragmentInitial, false);
        mSlidingTabLayout.setViewPager(viewPager);

    }


    /**
     * Returns null until onViewCreated has created the pager and adapter.
     */
    public BaseFragment getFragmentEnCours() {
        if (tabAdapter != null && viewPager != null) {
            return (BaseFragment) tabAdapter.getItem(viewPager.getCurrentItem());
        } else {
            return null;
        }
    }

    public void setIndexFragmentEnCours(int index) {
        viewPager.setCurrentItem(index, false);
    }


    public List<BaseFragment> getFragments() {
        List<BaseFragment> listeFragments = new LinkedList<>();
        for (int i = 0; i < tabAdapter.getCount(); i++) {
            BaseFragment fragment = (BaseFragment) tabAdapter.getItem(i);
            listeFragments.add(fragment);
        }
        return listeFragments;
    }

    public void notifyDataSetChanged() {
        tabAdapter.notifyDataSetChanged();
    }

    /**
     * Creates the pool lazily and only once. View type 10 may hold 250 recycled holders on tablets
     * and 50 otherwise. When putRecycledViewToPool triggers this before onViewCreated, isTablet is
     * still false, so the limit is 50.
     */
    public void initRecycledViewPool() {
        if (recycledViewPool == null) {
            recycledViewPool = new RecyclerView.RecycledViewPool();
            recycledViewPool.setMaxRecycledViews(10, isTablet ? 250 : 50);
        }

    }


    public void setPagerConteneurFragmentListener(PagerConteneurFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemSelectionne(Object itemSelectionne) {
        // Remembers which page the selection came from. This stays null until onPageSelected has
        // reported a page.
        fragmentDeSelectionDuMedia = dernierFragmentSelectione;

        if (listener != null) {
            listener.onItemSelectionne(itemSelectionne);
        }
    }

    @Override
    public void onFinDeliste(int indexDernierItemAffiche) {
        if (listener != null) {
            listener.onFinDeListe(indexDernierItemAffiche);
        }

    }

    @Override
    public void onItemDetails(Object itemSelectionne) {
        // Sets the scroll lock flag before the details request is forwarded; both onItemDetails
        // overloads do this.
        this.isScollLocked = true;

        if (listener != null) {
            listener.onItemDetails(itemSelectionne);
        }
    }

    @Override
    public void onItemDetails(Object itemSelectionne, EpgItem itemSelectionneEPG) {
        this.isScollLocked = true;
        if (listener != null) {
            listener.onItemDetails(itemSelectionne, itemSelectionneEPG);
        }
    }

    @Override
    public void onItemDeplacement(Object itemSelectionne, int position) {
    }

    @Override
    public void onItemFavoris(Object itemSelectionne) {
    }

    public void setIndexFragmentInitial(int index) {
        this.indexFragmentInitial = index;
    }

    @Override
    public void onStart() {
        super.onStart();

        // On phones the header is asked to collapse on every start.
        if (!isTablet) {
            setHeaderExpanded(false);
        }

    }


    public void setHeaderExpanded(boolean isExpanded){


    }


    /**
     * Lets child lists hand a ViewHolder back to the shared pool, creating the pool first if
     * needed.
     */
    public void putRecycledViewToPool(RecyclerView.ViewHolder viewHolder) {
        initRecycledViewPool();
        if (recycledViewPool != null) {
            recycledViewPool.putRecycledView(viewHolder);
        }
    }

    //Liste  des flags
    private boolean isScollLocked;

    /**
     * Public scroll bookkeeping fields that other pager classes can read and write directly.
     */
    public int oldScrollY = 0;
    public Scrollable oldScrollable = null;
    public int oldScrollDetailsY = 0;
    public PagerRecyclerViewFragment fragmentDeSelectionDuMedia;


}

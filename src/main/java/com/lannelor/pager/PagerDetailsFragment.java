/*
 * Shows a details panel that hosts one child content fragment at a time and keeps a stack of the
 * fragments it replaced. Calling setFragmentContenu either starts a new main fragment, which
 * empties the stack and notifies afficherDetails, or swaps in place, or pushes the current
 * fragment before showing the new one. The back button pops that stack until it is empty and then
 * clears the panel and calls masquerDetails. When the content's direct superclass is
 * FragmentAvecHeader, its header and footer views are inserted around the scroll area 10 ms after
 * the transaction. The stack is created in onCreateView, so content may only be set once the view
 * exists.
 */
package com.lannelor.pager;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.Scrollable;
import com.lannelor.tools.BaseFragment;
import com.lannelor.tools.FragmentAvecHeader;
import com.lannelor.tools.ToolsEcran;
import com.lannelor.tools.ToolsLog;

import java.util.EmptyStackException;
import java.util.Stack;

public class PagerDetailsFragment extends PagerScrollableFragment<ObservableScrollView> {

    /**
     * The log tag uses libelle's value at construction time, before any later assignment.
     */
    public ToolsLog log = new ToolsLog("PagerDetailsFragment " + libelle, ToolsLog.NIVEAU_DEBUG_VVV);
    /**
     * History for the back button, created in onCreateView. It is empty after clear and after a
     * new main fragment.
     */
    private Stack<BaseFragment> pileFragmentsPrecedents;
    public BaseFragment fragmentEnCours;
    public int detailsHeightPx;
    /**
     * Gate for scroll updates: true only while details are on screen. clear resets it.
     */
    public boolean isAffiche;

    public boolean isTablette;
    /**
     * Selects between two visual modes. When false, the header and footer become translucent with
     * visible separators, and the close button changes its icon and visibility rules.
     */
    public boolean isFillerHaut = true;
    public boolean isIntegrerHeader = false;
    public View headerView;
    public View footerView;


    public interface PagerDetailsFragmentListener {

        public void afficherDetails();

        public void masquerDetails();

    }

    public PagerDetailsFragmentListener listener;


    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Scroll events can arrive after the view is destroyed or while the panel is hidden; both
        // cases are ignored.
        if (getView()==null){
            return;
        }
        if (!isAffiche) {
            return;
        }
        updateFlexibleSpace(scrollY, firstScroll, dragging, getView());
    }

    @Override
    public void setScrollY(int scrollY, int previousScrollY, boolean animationsRapides) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;

        v = inflater.inflate(R.layout.pager_details_fragment, container, false);

        // Uses a 16:9 height from the portrait width; with the tab height added, this gives the
        // maximum header height stored for the superclass.
        detailsHeightPx = ToolsEcran.largeurEcranTotalPortraitPx(getActivity()) * 9 / 16;
        int tabPx = getResources().getDimensionPixelSize(R.dimen.tab_hauteur);
        hauteurHeaderMaxAvecTabPx = detailsHeightPx + tabPx;

        int headerGap = getResources().getDimensionPixelSize(R.dimen.header_ecart_hauteur_min_max);

        int paddingTopHeader = detailsHeightPx - headerGap;

        View fillerHeader = v.findViewById(R.id.fillerHeader);
        ViewGroup.LayoutParams paramsFillerHeader = fillerHeader.getLayoutParams();

        if (!isFillerHaut) {
            // Alpha 40 out of 255 on black gives a light translucent shade.
            int transparency = 40;  //0 invisible
            v.findViewById(R.id.header).setBackgroundColor(Color.argb(transparency, 0, 0, 0));
            v.findViewById(R.id.separateurHeader).setVisibility(View.VISIBLE);
            v.findViewById(R.id.btnFermer).setBackgroundColor(Color.TRANSPARENT);

            v.findViewById(R.id.footer).setBackgroundColor(Color.argb(transparency, 0, 0, 0));
            v.findViewById(R.id.separateurFooter).setVisibility(View.VISIBLE);

            // On phones shorter than 640 dp, an extra small close image is shown.
            if (!isTablette && ToolsEcran.hauteurEcranTotalPortraitDp(getActivity()) < 640) {
                v.findViewById(R.id.imgMiniFermer).setVisibility(View.VISIBLE);
            }
        } else {
            v.findViewById(R.id.separateurHeader).setVisibility(View.GONE);
            v.findViewById(R.id.separateurFooter).setVisibility(View.GONE);
            v.setBackgroundColor(getResources().getColor(R.color.details_background_color));
        }

        int hauteurFillerHeader = paddingTopHeader + headerGap + 1;

        paramsFillerHeader.height = hauteurFillerHeader;
        if (isTablette) {
            paramsFillerHeader.height = 0;
        } else if (!isFillerHaut) {
            paramsFillerHeader.height = 0;
        }

        paramsFillerHeader.height = 0;
        fillerHeader.setLayoutParams(paramsFillerHeader);

        pileFragmentsPrecedents = new Stack<>();

        return v;
    }


    /**
     * Uses commitAllowingStateLoss so clearing still works after the activity has saved its state.
     * The removeAllElements call is wrapped because the stack is null if no view was ever created.
     */
    public void clear() {

        if (fragmentEnCours != null) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction t = fm.beginTransaction().remove(fragmentEnCours);
            t.commitAllowingStateLoss();
        }

        try {
            pileFragmentsPrecedents.removeAllElements();
        } catch (Exception e) {
            log.e("clear", "Erreur " + e.getMessage());
        }

        isAffiche = false;
    }

    public View getHeader() {
        return getView().findViewById(R.id.header);
    }


    /**
     * Returns 0 when there is no view yet or no scroll child.
     */
    public int getScroll() {
        int currentScrollY = 0;

        if (getView() != null) {
            Scrollable scrollView = (Scrollable) getView().findViewById(R.id.scroll);

            if (scrollView != null) {
                currentScrollY = scrollView.getCurrentScrollY();
            }
        }

        return currentScrollY;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageButton btnBack = (ImageButton) view.findViewById(R.id.btnFermer);

        // Tablets and the non-filler mode show the back icon on the close button.
        if (isTablette || !isFillerHaut) {
            btnBack.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.back));
        } else {
            ObservableScrollView scrollView = (ObservableScrollView) view.findViewById(R.id.scroll);
        }

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pressing back with history pops the previous fragment and shows it with
                // isModifier true. That removes the current one without pushing it, so each press
                // goes one level back. With an empty stack, the panel is cleared and the listener
                // is told to hide details.
                if (!pileFragmentsPrecedents.empty()) {
                    try {
                        BaseFragment fragment = pileFragmentsPrecedents.pop();

                        setFragmentContenu(fragment, false, true);
                        return;
                    } catch (EmptyStackException ese) {
                        ese.printStackTrace();
                        log.e("btnFermer/onClick", "Erreur EmptyStackException - " + ese.getMessage());
                    } catch (Exception e) {
                        log.e("btnFermer/onClick", "Erreur - " + e.getMessage());
                    }
                }

                clear();
                fermer();

            }
        });

    }


    public void setPagerDetailsFragmentListener(PagerDetailsFragmentListener pagerDetailsFragmentListener) {
        listener = pagerDetailsFragmentListener;
    }

    public void setFragmentContenu(final BaseFragment fragment) {
        setFragmentContenu(fragment, false);
    }

    /**
     * The boolean is passed on as isNouveauFragmentPrincipal.
     */
    public void setFragmentContenu(final BaseFragment fragment, boolean isAfficheTemplateMultiligne) {
        setFragmentContenu(fragment, isAfficheTemplateMultiligne, false);
    }

    /**
     * Requires getView() to be non-null and, when isModifier is true, a fragmentEnCours to remove.
     * Navigating forward (both flags false) pushes the previous fragmentEnCours, which is null on
     * the first call. For example, showing A as new main, then B, then back gives a stack of [A]
     * after B, and back pops A with an in-place swap.
     */
    public void setFragmentContenu(final BaseFragment fragment, boolean isNouveauFragmentPrincipal, boolean isModifier) {

        if (isNouveauFragmentPrincipal) {
            try {
                pileFragmentsPrecedents.removeAllElements();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        //Enlève l'ancien fragment
        if (isModifier) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction t = fm.beginTransaction().remove(fragmentEnCours);
            t.commitAllowingStateLoss();
        }

        //Affiche le nouveau fragment
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction t = fm.beginTransaction().replace(R.id.contenuFragmentConteneur, fragment);
        t.commitAllowingStateLoss();

        //Affiche le bouton quetter
        ImageButton btnQuetter = (ImageButton) getView().findViewById(R.id.btnFermer);

        if (isNouveauFragmentPrincipal) {
            if (isTablette || !isFillerHaut) {
                btnQuetter.setVisibility(View.GONE);
            }
            if (listener != null) {
                listener.afficherDetails();
            }
        } else if (isModifier) {
            if (isTablette) {
                if (pileFragmentsPrecedents.isEmpty()) {
                    btnQuetter.setVisibility(View.GONE);
                }
            } else if (!isFillerHaut) {
                btnQuetter.setVisibility(View.GONE);
            }
        } else {
            pileFragmentsPrecedents.push(fragmentEnCours);
            if (isTablette) {
                if (!pileFragmentsPrecedents.isEmpty()) {
                    btnQuetter.setVisibility(View.VISIBLE);
                }
            } else if (!isFillerHaut) {
                btnQuetter.setVisibility(View.VISIBLE);
            }
        }
        // The close label follows the button's visibility, whichever branch changed it.
        getView().findViewById(R.id.libFermer).setVisibility(btnQuetter.getVisibility());

        //Mémorise le fragment affiché
        fragmentEnCours = fragment;

        // The header and footer are added 10 ms later, after the replace transaction is committed.
        // isAdded is checked so that nothing touches a detached fragment.
        getView().postDelayed(new Runnable() {

            @Override
            public void run() {
                isIntegrerHeader = true;

                if (isIntegrerHeader && isAdded()) {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Only fragments whose direct superclass is FragmentAvecHeader
                            // qualify; deeper subclasses are skipped.
                            if (fragment.getClass().getSuperclass() == FragmentAvecHeader.class) {
                                try {
                                    //Ajoute le header
                                    LinearLayout headerContenu = (LinearLayout) getView().findViewById(R.id.headerContenu);
                                    View header = ((FragmentAvecHeader) fragment).getHeader(headerContenu);
                                    // The previous header is removed first so that headers do not
                                    // pile up across content changes.
                                    if (headerView != null) {
                                        headerContenu.removeView(headerView);
                                    }
                                    if (header != null) {
                                        View scrollView = getView().findViewById(R.id.scroll);
                                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                                        // Anchoring the scroll view below the header, and above
                                        // the footer further down, keeps the content from being
                                        // drawn under them.
                                        params.addRule(RelativeLayout.BELOW, R.id.header);
                                        scrollView.setLayoutParams(params);
                                        headerContenu.addView(header);
                                        headerView = header;
                                    }

                                    //Ajoute le footer
                                    LinearLayout footerContenu = (LinearLayout) getView().findViewById(R.id.footerContenu);
                                    View footer = ((FragmentAvecHeader) fragment).getFooter(footerContenu);
                                    if (footerView != null) {
                                        footerContenu.removeView(footerView);
                                    }
                                    if (footer != null) {
                                        View scrollView = getView().findViewById(R.id.scroll);
                                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                                        params.addRule(RelativeLayout.ABOVE, R.id.footer);
                                        scrollView.setLayoutParams(params);
                                        footerContenu.addView(footer);
                                        footerView = footer;
                                    }
                                } catch (Exception e) {
                                    log.e("setFragmentContenu", "TRACK>> fragment == FragmentAvecHeader ERREUR !!!!!");
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }

            }
        }, 10);
    }

    private void fermer() {
        if (listener != null) {
            listener.masquerDetails();
        }
    }
}

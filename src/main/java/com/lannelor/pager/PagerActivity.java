/*
 * Abstract activity that coordinates a pager container, a details panel and a full-screen overlay.
 * onPostCreate requires a subclass to have set conteneurFragment, then runs the setup in a fixed
 * order: subclass fragments, full-screen fragment, list content, pager listeners, details and
 * search. Details is a side panel shown by visibility over a grey background on tablets, and a
 * panel slid in with translationX on phones; canOpenDetails gates both opening and closing. The
 * activity implements the full-screen listener to show and hide fullScreenConteneur.
 * ConteneurListener forwards container events to the abstract hooks. Back closes details first,
 * then asks before quitting.
 */
package com.lannelor.pager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.nineoldandroids.view.ViewPropertyAnimator;
import com.lannelor.objetsbase.BaseActivity;
import com.lannelor.tips.ToolsTips;
import com.lannelor.tools.BaseFragment;
import com.lannelor.tools.EpgItem;
import com.lannelor.tools.ToolsEcran;
import com.lannelor.tools.ToolsLog;

/**
 * Description : Activité de base du pager : gère les détails, le plein écran, les tips et la recherche.
 */
public abstract class PagerActivity extends BaseActivity implements FullScreenFragment.FullScreenFragmentListener {
    /**
     * Created by initDetails; onBackPressed reads it directly, so setup must have run before back
     * is pressed.
     */
    public PagerDetailsFragment detailsFragment;
    public FullScreenFragment fullScreenFragment;
    public PagerConteneurFragment conteneurFragment;
    public ToolsTips tips;
    /**
     * Filled in onCreate from ToolsEcran. On phones it serves as the translationX that moves the
     * details panel off screen.
     */
    public int screenWidthPx;
    public int screenHeightPx;
    private ToolsLog log = new ToolsLog("PagerActivity", ToolsLog.NIVEAU_DEBUG_VVV);

    // -=-=-=-=-=-=-=-=-=-=-=-=-=-=- Gestion RGPD -=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-
    public abstract void afficherRgpd();

    /**
     * Creates tips if needed, shows its fragment in the details panel without a header, and opens
     * the panel through setContenuDetails.
     */
    public void afficherTipsDepuisMenu() {
        initTips();
        try {
            if (tips != null) {
                BaseFragment tipsFragment = tips.getFragment();
                tipsFragment.isHeader = false;
                setContenuDetails(tipsFragment, false);
            }
        } catch (Exception e) {
            log.e("afficherTipsDepuisMenu", "Erreur : " + e.getMessage());
        }
    }

    // -=-=-=-=-=-=-=-=-=-=-=-=-=-=- Gestion Tips -=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-
    public void afficherTipsFullscreen() {
        log.d(ToolsLog.NIVEAU_DEBUG_V, "afficherTipsFullscreen", "");
        // Returns early if the tips were already seen, or if a tips object already exists. Because
        // afficherTipsDepuisMenu also creates tips, opening them from the menu first stops the
        // full-screen tips for this instance.
        if (ToolsTips.isVu(PagerActivity.this)) {
            return;
        } else if (tips != null) {
            return;
        }
        initTips();

        try {
            if (tips != null) {
                BaseFragment tipsFragment = tips.getFullscreenFragment();
                tipsFragment.isHeader = false;
                // Passing true makes the fragment call afficherFullScreen on its listener. The
                // following bringToFront calls then raise the container, the layout and the
                // fragment view above their siblings.
                fullScreenFragment.setFragmentContenu(tipsFragment, true);
                findViewById(R.id.fullScreenConteneur).bringToFront();
                findViewById(R.id.fullScreenLayout).bringToFront();
                fullScreenFragment.getView().bringToFront();
                // Lets the tablet tap handler in initFullScreenFragment know there are tips to
                // dismiss.
                tips.isAffiche = true;
            }
        } catch (Exception e) {
            log.e("afficherTipsFullscreen", "Erreur : " + e.getMessage());
        }
    }

    public abstract void apresRgpd();

    /**
     * On tablets, opening is allowed only while isDetailsOpen is false. On phones it depends only
     * on alwaysShowDetails. ouvrirDetails and fermerDetails both test this, so on a phone with
     * alwaysShowDetails false the panel neither opens nor closes.
     */
    public boolean canOpenDetails() {
        if (isTablet) {
            if (!isDetailsOpen) {
                return true;
            } else {
                return false;
            }
        } else {
            if (alwaysShowDetails) {
                return true;
            } else {
                return false;
            }
        }

    }

    // -=-=-=-=-=-=-=-=-=-=-=-=-=-=- Gestion Détails -=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-
    public void fermerDetails() {
        // Clears the details content either way. Tablets hide the panel and the grey background;
        // phones slide the panel right by screenWidthPx over 140 ms.
        if (canOpenDetails()) {
            if (isTablet) {
                findViewById(R.id.fragment_contenant_details).setVisibility(View.INVISIBLE);
                findViewById(R.id.tabstretchFondGrise).setVisibility(View.INVISIBLE);
                detailsFragment.clear();
            } else {
                detailsFragment.clear();
                ViewPropertyAnimator.animate(findViewById(R.id.fragment_contenant_details)).translationX(screenWidthPx).setDuration(140).start();
            }
        }
    }

    // --=-=-=-=-=-=-=-=-=-=-=-=-=-=- Gestion conteneurs de fragments -=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
    public abstract void initContenuListes();

    @Override
    public void afficherFullScreen() {
        // Made visible and raised, so the overlay draws above the pager.
        findViewById(R.id.fullScreenConteneur).setVisibility(View.VISIBLE);
        findViewById(R.id.fullScreenConteneur).bringToFront();
    }

    public abstract void initFragments();

    // -=-=-=-=-=-=-=-=-=-=-=-=-=-=- Gestion création/affichage détails -=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
    public void initDetails() {
        // Created and attached only once, while the tablet flag, parent reference and listener
        // below are reapplied on every call.
        if (detailsFragment == null) {
            detailsFragment = new PagerDetailsFragment();
            detailsFragment.setLibelle("Accueil");
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_contenant_details, detailsFragment).commitAllowingStateLoss();
        }

        detailsFragment.isTablette = isTablet;
        detailsFragment.setRefParent(this);

        // Requests from the details fragment go through ouvrirDetails and fermerDetails, so the
        // canOpenDetails gate also applies to them.
        detailsFragment.setPagerDetailsFragmentListener(new PagerDetailsFragment.PagerDetailsFragmentListener() {
            @Override
            public void afficherDetails() {
                ouvrirDetails();
            }

            @Override
            public void masquerDetails() {
                fermerDetails();
            }
        });

        // Tablets start with the panel hidden and close it when the grey background is tapped.
        // Phones move it off screen right away with a duration of 0.
        if (isTablet) {
            findViewById(R.id.fragment_contenant_details).setVisibility(View.INVISIBLE);
            findViewById(R.id.tabstretchFondGrise).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fermerDetails();
                }
            });
        } else {
            ViewPropertyAnimator.animate(findViewById(R.id.fragment_contenant_details)).translationX(screenWidthPx).setDuration(0).start();
        }
    }

    public void initFullScreenFragment() {
        // Initialisation du fragment plein écran
        if (fullScreenFragment == null) {
            // Created only on the first call. On tablets, tapping the container closes the overlay
            // only while tips are shown, and marks them as seen first.
            fullScreenFragment = new FullScreenFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fullScreenLayout, fullScreenFragment).commitAllowingStateLoss();
            try {
                if (isTablet) {
                    findViewById(R.id.fullScreenConteneur).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (tips != null && tips.isAffiche) {
                                tips.setIsVu();
                                tips.isAffiche = false;
                                fullScreenFragment.fermer();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                log.e("initFullScreenFragment", "Erreur : " + e.getMessage());
            }
        }
    }

    public abstract void initPagerListeners();

    /*
        Si un champs avec l'id 'saiRecherche' est détecté, la recherche est gérée automatiquement
     */
    // -=-=-=-=-=-=-=-=-=-=-=-=-=-=- Gestion recherche -=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-
    public void initRecherche() {
        // Search is optional: without a saiRecherche field nothing is wired.
        EditText saiRecherche = (EditText) findViewById(R.id.saiRecherche);
        if (saiRecherche == null) {
            return;
        }

        saiRecherche.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Called on every text change with the whole current text, not only the changed
                // part.
                onSearchChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public abstract void initRgpd();

    public void initTips() {
        // Created at most once; its fermer callback hides the full-screen container and clears the
        // shown flag.
        if (tips != null) {
            return;
        } else {
            tips = new ToolsTips(this);
            tips.setToolsTipsListener(new ToolsTips.ToolsTipsListener() {
                @Override
                public void fermer() {
                    masquerFullScreen();
                    tips.isAffiche = false;
                }
            });
        }
    }

    public abstract void onEndOfList(int position);

    public abstract void onFragmentChanged(PagerRecyclerViewFragment fragment);

    public abstract void onItemDetails2(Object myObject, EpgItem programme);

    public abstract void onItemSelected(Object myObject);

    public abstract void onSearchChanged(String search);

    public abstract void onHeaderHeightChanged();

    public abstract void onPagerViewCreated(ViewGroup view);

    public void ouvrirDetails() {
        // Sets isAffiche before showing the panel, so onBackPressed will close the details first.
        // Tablets show the grey background and the panel; phones slide the panel to 0 over 200 ms.
        if (canOpenDetails()) {
            if (isTablet) {
                findViewById(R.id.tabstretchFondGrise).setVisibility(View.VISIBLE);
                findViewById(R.id.fragment_contenant_details).setVisibility(View.VISIBLE);
                detailsFragment.isAffiche = true;
            } else {
                detailsFragment.isAffiche = true;
                ViewPropertyAnimator.animate(findViewById(R.id.fragment_contenant_details)).translationX(0f).setDuration(200).start();
            }
        }
    }

    // -=-=-=-=-=-=-=-=-=-=-=-=-=-=- Gestion Statistiques -=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-
    @Override
    public void statSession() {
        super.statSession();
    }

    @Override
    public void masquerFullScreen() {
        // Also reached from FullScreenFragment.fermer through the listener.
        findViewById(R.id.fullScreenConteneur).setVisibility(View.GONE);
    }

    // -=-=-=-=-=-=-=-=-=-=-=-=-=-=-=- Gestion onBackPressed() -=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-
    public void parentOnBackPressed() {
        // Runs the default back behavior without the details check and the quit dialog of
        // onBackPressed.
        super.onBackPressed();
    }

    // -=-=-=-=-=-=-=-=-=-=-=-=-=-=- Gestion AlertDialog -=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-
    public AlertDialog quitDialog = null;

    @Override
    public void onBackPressed() {
        // Checked in order: open details are closed first, then a showing quit dialog is
        // dismissed, and otherwise a new quit dialog is built.
        if (detailsFragment.isAffiche) {
            fermerDetails();
        } else if (quitDialog != null && quitDialog.isShowing()) {
            quitDialog.dismiss();
        } else {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Quitter l'application ?").setCancelable(true).setPositiveButton("Quitter", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // quitDialog refers to the dialog created just below, which is assigned
                        // before the dialog can be shown.
                        quitDialog.cancel();
                        parentOnBackPressed();
                    }
                }).setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        quitDialog.cancel();
                    }
                });
                quitDialog = builder.create();
                quitDialog.show();
            } catch (Exception e) {
                log.e("onBackPressed", "Erreur : " + e.getMessage());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        screenWidthPx = ToolsEcran.hauteurEcranTotalPortraitPx(this);
        screenHeightPx = ToolsEcran.largeurEcranTotalPortraitPx(this);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The subclass must set conteneurFragment before this point, otherwise all setup is
        // skipped. initFragments runs first so the later steps find the subclass's fragments.
        if (conteneurFragment == null) {
            log.e("onPostCreate", "pagerConteneurFragment est null. Aucun fragment ne peut être chargé. Il faut initialiser un pager avant");
            return;
        }

        initFragments();
        initFullScreenFragment();
        initContenuListes();

        initPagerListeners();
        initDetails();
        initRecherche();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Puts a fixed key and value into outState before the superclass saves its own state.
        final String WORKAROUND_FOR_BUG_19917_KEY = "WORKAROUND_FOR_BUG_19917_KEY";
        final String WORKAROUND_FOR_BUG_19917_VALUE = "WORKAROUND_FOR_BUG_19917_VALUE";
        outState.putString(WORKAROUND_FOR_BUG_19917_KEY, WORKAROUND_FOR_BUG_19917_VALUE);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only logs; unlike onPostCreate, it skips nothing.
        if (conteneurFragment == null) {
            log.e("onStart", "pagerConteneurFragment est null. Aucun fragment ne peut être chargé. Il faut initialiser un pager avant");
        }
    }

    // -=-=-=-=-=-=-=-=-=-=-=-=-=-=- Gestion détails -=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-
    public void setContenuDetails(BaseFragment fragment) {
        // The one-argument form passes true and does not open the panel; the two-argument form
        // forwards the flag and then opens the panel.
        detailsFragment.setFragmentContenu(fragment, true);
    }

    public void setContenuDetails(BaseFragment fragment, boolean etreAfficheUneSeuleFois) {
        detailsFragment.setFragmentContenu(fragment, etreAfficheUneSeuleFois);
        ouvrirDetails();
    }

    /**
     * Relaye les événements du PagerConteneurFragment vers la PagerActivity.
     */
    public static class ConteneurListener implements PagerConteneurFragment.PagerConteneurFragmentListener {
        /**
         * Relays container events to the activity's abstract hooks. Both onItemDetails overloads
         * also open the details panel; the one-argument form passes a null programme.
         * onPropagerHauteurHeader drops the height it receives, and callbacks with empty bodies
         * are ignored.
         */
        public final PagerActivity activity;

        public ConteneurListener(PagerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onActivite() {
        }

        @Override
        public void onFinDeListe(int idFragment) {
            activity.onEndOfList(idFragment);
        }

        @Override
        public void onFragmentAfficheChanged(PagerRecyclerViewFragment fragmentAffiche) {
            activity.onFragmentChanged(fragmentAffiche);
        }

        @Override
        public void onItemDeplacement(Object item, int position) {
        }

        @Override
        public void onItemDetails(Object myObject) {
            activity.onItemDetails2(myObject, null);
            activity.ouvrirDetails();
        }

        @Override
        public void onItemDetails(Object myObject, EpgItem programme) {
            activity.onItemDetails2(myObject, programme);
            activity.ouvrirDetails();
        }

        @Override
        public void onItemFavoris(Object item) {
        }

        @Override
        public void onItemSelectionne(Object myObject) {
            activity.onItemSelected(myObject);
        }

        @Override
        public void onPropagerHauteurHeader(int heightPx) {
            activity.onHeaderHeightChanged();
        }

        @Override
        public void onTest() {
        }

        @Override
        public void onViewCreated(ViewGroup view) {
            activity.onPagerViewCreated(view);
        }
    }
}

/*
 * Main screen of a TV-channel app built on MediaActivity. It builds a tabbed pager of channel
 * lists: search, favourites, all channels, genre categories and regional groups. Each tab is bound
 * to a MediaRecyclerAdapter filled from gestMedias and gestEpg, and the same tabs are mirrored in
 * a full-screen list shown over the player. Consent handling runs through initRgpd and
 * afficherRgpd, which lead on to apresRgpd, while ad slots, the side menu and the support page
 * hang off the same activity. initFragments must run before initContenuListes, refreshEpgNow and
 * onChaineFavoriteChanged, since they read fragmentsCategories, which it creates.
 */
package com.lannelor.boxntv;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;

import com.lannelor.appmedia.MediaActivity;
import com.lannelor.appmedia.SwitchListFragment;
import com.lannelor.freebox.GestFreebox;
import com.lannelor.medias.ListeMediasAvecListeNum;
import com.lannelor.medias.MediaRecyclerAdapter;
import com.lannelor.pager.PagerConteneurFragment;
import com.lannelor.pager.PagerRecyclerViewFragment;
import com.lannelor.pager.PagerRecyclerViewFragmentSpecial;
import com.lannelor.rgpd.Rgpd;
import com.lannelor.tools.BaseFragment;
import com.lannelor.tools.BaseRgpd;
import com.lannelor.tools.EpgItem;
import com.lannelor.tools.Media;
import com.lannelor.tools.ToolsConnexion;
import com.lannelor.tools.ToolsLog;
import com.lannelor.tools.ToolsPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends MediaActivity {

    /**
     * Logger for this class; each log.d call below passes its own detail level.
     */
    private ToolsLog log = new ToolsLog("MainActivity", ToolsLog.NIVEAU_DEBUG_VVV);

    public static final int INDEX_NUL = 0;

    /**
     * Layout mode handed to every adapter created here; initFragments sets it to the tablet or
     * smartphone home layout, so any adapter built before that call gets 0.
     */
    public int typeLayout = 0;

    /**
     * Tabs keyed by a short name (e.g. key "Actu" has title "Actu/Infos"). Being a HashMap, loops
     * over it run in no set order, so the on-screen order comes only from the addFragment calls in
     * initFragments.
     */
    public Map<String, PagerRecyclerViewFragment> fragmentsCategories;
    /**
     * Search tab, whose adapter is replaced on every onSearchChanged.
     */
    public PagerRecyclerViewFragment fragmentRecherche;
    /**
     * Set by initContenuListes; the favourites and channels adapters are kept in their own fields
     * and not in adaptersCategories.
     */
    public MediaRecyclerAdapter adapterFavoris;
    public MediaRecyclerAdapter adapterChaines;
    /**
     * Adapters for the genre and regional tabs only, keyed like fragmentsCategories; refreshEpgNow
     * compares the full-screen list's adapter against these to find which key it belongs to.
     */
    public Map<String, MediaRecyclerAdapter> adaptersCategories;
    /**
     * Built lazily by initMenuFragment and then reused.
     */
    public MenuFragment menuFragment;
    /**
     * Created once by initRgpd; afficherRgpd and statSession read it.
     */
    public RgpdApp rgpdApp;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both flags are assigned before super.onCreate, so they already hold while the parent's
        // setup runs.
        videoEnabled = true;
        isFreebox = true;
        super.onCreate(savedInstanceState);

        int idLayoutMainActivity = com.lannelor.appmedia.R.layout.media_default_activity;
        if(idLayoutMainActivity == -1) idLayoutMainActivity = com.lannelor.pager.R.layout.pager_default_activity;
        setContentView(idLayoutMainActivity);

        // The pager container replaces whatever is in fragment_contenant_pager;
        // commitAllowingStateLoss does not throw if the state was already saved, but the
        // transaction may then be lost on restore.
        FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
        conteneurFragment = new PagerConteneurFragment();
        ft2.replace(com.lannelor.pager.R.id.fragment_contenant_pager, conteneurFragment);
        ft2.commitAllowingStateLoss();
        conteneurFragment.name = "Accueil";
        conteneurFragment.setPagerConteneurFragmentListener(new ConteneurListener(this));

        log.d(ToolsLog.NIVEAU_DEBUG_VV, "onCreate", "savedInstanceState : " + savedInstanceState);

        // Extras of the launching intent are handled here; intents delivered later go through
        // onNewIntent.
        Intent intent = this.getIntent();
        traiteIntent(intent);

    }

    /**
     * initRgpd runs first so rgpdApp exists. If consent is already recorded statically, apresRgpd
     * runs at once. Then, unless rgpdApp reports consent set, the active ad slot is turned off and
     * the consent fragment, without header, goes into the full-screen container and is brought to
     * the front. Otherwise apresRgpd runs. Closing that screen goes through fermerRgpd in
     * initRgpd, which also calls apresRgpd.
     */
    @Override
    public void afficherRgpd() {
        log.d(ToolsLog.NIVEAU_DEBUG_V, "afficherRgpd", "");
        initRgpd();

        if (Rgpd.isRgpdSetStatic()) apresRgpd();

        if (!rgpdApp.isRgpdSet()) {
            log.d(ToolsLog.NIVEAU_DEBUG_V, "initRgpd", "fullScreenConteneur => VISIBLE");
            this.gestPub.desactiverEmplacementActif();
            BaseFragment fragment = rgpdApp.getFragment();
            fragment.isHeader = false;
            fullScreenFragment.setFragmentContenu(fragment, true);
            fullScreenFragment.getView().bringToFront();
        } else {
            apresRgpd();
        }
    }

    /**
     * Opens the support web page in a browser with analytics parameters in the query string.
     * typeAssistance picks the "origine" value: 1 "tnt", 2 "activer_tnt", 3 "tnt_requise", 4
     * "tnt_indispo", and the two GestFreebox constants their own codes. Anything else, such as the
     * 0 sent from the menu, stays "menu". The numeric cases are tested first, so a constant equal
     * to 1 to 4 would take that branch instead.
     */
    @Override
    public void assistance(int typeAssistance) {
        try {
            String origine = "menu";
            if (typeAssistance == 1) {
                origine = "tnt";
            } else if (typeAssistance == 3) {
                origine = "tnt_requise";
            } else if (typeAssistance == 2) {
                origine = "activer_tnt";
            } else if (typeAssistance == 4) {
                origine = "tnt_indispo";
            } else if (typeAssistance == GestFreebox.ASSISTANCE_ORIGINE_FBX_NON_DETECTEE) {
                origine = "fbx_non_detect";
            } else if (typeAssistance == GestFreebox.ASSISTANCE_ORIGINE_ABS_OPTION_TV) {
                origine = "abs_option_tv";
            }

            gestAnalytics.setParamUrl("origine", origine);
            gestAnalytics.setParamUrl("ta", String.valueOf(isTablet));


            // Wifi state and the force-wifi setting each sit in their own try, so a failure
            // records "err" for that one parameter ("cw" or "fw") instead of dropping the whole
            // page.
            try {
                String param = "false";
                if (ToolsConnexion.isConnecteWifi(MainActivity.this)) param = "true";
                gestAnalytics.setParamUrl("cw", param);
            } catch (Exception e) {
                gestAnalytics.setParamUrl("cw", "err");
                log.e("assistance", "Erreur : " + e.getMessage());
                e.printStackTrace();
            }
            try {
                String param = String.valueOf(ToolsConnexion.getForceWifi(MainActivity.this));
                gestAnalytics.setParamUrl("fw", param);
            } catch (Exception e) {
                gestAnalytics.setParamUrl("fw", "err");
                log.e("assistance", "Erreur : " + e.getMessage());
                e.printStackTrace();
            }

            // The query is whatever gestAnalytics holds at this point, including "origine", "ta"
            // (the tablet flag) and the two wifi parameters set above.
            String url = "https://www.vendor.example/fr/app/support/android/index.php?" + gestAnalytics.getParamsUrl();

            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(webIntent);
        } catch (Exception e) {
            // Any failure is only logged, including startActivity finding no app able to view the
            // URL.
            log.e("ouvrirAssistance", "Erreur : " + e.getMessage());
        }
    }

    /**
     * Runs when the pager tab changes. The full-screen list remembers the new tab, and ad slot 1
     * is reactivated. The search tab shows its header, focuses the text field and asks for the
     * soft keyboard. Any other tab hides the keyboard and the search header, and any exception
     * there is ignored.
     */
    @Override
    public void onFragmentChanged(PagerRecyclerViewFragment dernierFragmentSelectione) {
        if (switchListFragment != null) {
            switchListFragment.dernierFragmentSelectione = dernierFragmentSelectione;
        }
        if (gestPub != null) {
            gestPub.activerEmplacement(1);
        }

        EditText searchView = findViewById(R.id.saiRecherche);
        // Matched on libelle, which initFragments sets to "Recherche" only for fragmentRecherche.
        if (dernierFragmentSelectione.libelle.equalsIgnoreCase("Recherche")) {
            findViewById(R.id.headerRecherche).setVisibility(View.VISIBLE);
            searchView.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchView, InputMethodManager.SHOW_IMPLICIT);
        } else {
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                findViewById(R.id.headerRecherche).setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Passes straight to the parent; the full-screen list's listener calls it with a null epgItem
     * for its one-argument case.
     */
    @Override
    public void onItemDetails2(Object item, EpgItem epgItem) {
        super.onItemDetails2(item, epgItem);
    }

    /**
     * Gives each tab in fragmentsCategories its adapter. "Chaines" (matched case-insensitively
     * against "CHAINES") gets the full channel list and "Favoris" the favourites. Every other tab
     * gets an adapter in adaptersCategories labelled with its key and filled from its categorie
     * code or its groupe. The second constructor argument, the now-playing EPG list, is null here;
     * refreshEpgNow fills it later.
     */
    @Override
    public void initContenuListes() {

        gestMedias.getListeChainesFreeboxAvecListeNum();
        MediaRecyclerAdapter adapter;
        adaptersCategories = new HashMap<>();
        for (Map.Entry<String, PagerRecyclerViewFragment> entry : fragmentsCategories.entrySet()) {
            String key = entry.getKey();
            PagerRecyclerViewFragment fragment = entry.getValue();

            if (fragment.libelle.equalsIgnoreCase("CHAINES")) {
                adapter = new MediaRecyclerAdapter(MainActivity.this, gestMedias.getListeChainesFreeboxAvecListeNum().listeMedias, null, typeLayout);
                adapterChaines = adapter;
            } else if (fragment.libelle.equalsIgnoreCase("Favoris")) {
                adapter = new MediaRecyclerAdapter(MainActivity.this, gestMedias.getListeChainesFreeboxFavoritesAvecListeNum().listeMedias, null, typeLayout);
                adapterFavoris = adapter;
            } else {
                adaptersCategories.put(key, new MediaRecyclerAdapter(MainActivity.this, null, null, typeLayout));
                adaptersCategories.get(key).libelle = key;
                adaptersCategories.get(key).categorie = fragment.categorie;
                adaptersCategories.get(key).groupe = fragment.groupe;

                // initFragments gives each such tab either a categorie (e.g. "SER" for "Séries")
                // or a groupe (e.g. "Europe"), not both; if both were set, the groupe list would
                // replace the category list, since it is applied second.
                if (adaptersCategories.get(key).categorie != null) {
                    adaptersCategories.get(key).setListeMediasFixe(gestMedias.getListeChainesFreeboxCategorie1AvecListeNum(fragment.categorie).listeMedias);
                }
                if (adaptersCategories.get(key).groupe != null) {
                    adaptersCategories.get(key).setListeMediasFixe(gestMedias.getListeChainesFreeboxGroupeAvecListeNum(fragment.groupe).listeMedias);
                }
                adapter = adaptersCategories.get(key);
            }

            fragment.setRecyclerAdapter(adapter);

        }
    }

    /**
     * Builds all tabs and registers them with the pager container. typeLayout is chosen by device
     * type and copied to the container; the header view is off in both cases. Each tab gets a map
     * key, a displayed titre and a libelle, plus a categorie code for genre tabs or a groupe name
     * for regional tabs.
     */
    @Override
    public void initFragments() {
        if (isTablet) {
            typeLayout = PagerRecyclerViewFragment.TYPE_LAYOUT_ACCUEIL_TABLETTE;
            conteneurFragment.isHeaderView = false;
        } else {
            typeLayout = PagerRecyclerViewFragment.TYPE_LAYOUT_ACCUEIL_SMARTPHONE;
            conteneurFragment.isHeaderView = false;
        }

        conteneurFragment.typeLayout = typeLayout;

        // The search tab is added before any category, so it takes the first position;
        // initListeMediasTvPleinEcran drops that first entry when building the full-screen list.
        fragmentRecherche = new PagerRecyclerViewFragment();
        fragmentRecherche.libelle = "Recherche";
        fragmentRecherche.titre = "Recherche";
        conteneurFragment.addFragment(fragmentRecherche);

        // These keys are also what refreshEpgNow passes to getListeNumChainesNowPourLaCategorie,
        // so renaming a key changes that lookup as well.
        fragmentsCategories = new HashMap<>();

        fragmentsCategories.put("Favoris", new PagerRecyclerViewFragment());
        fragmentsCategories.get("Favoris").titre = "Favoris";
        fragmentsCategories.get("Favoris").libelle = "Favoris";
        fragmentsCategories.put("Chaines", new PagerRecyclerViewFragment());
        fragmentsCategories.get("Chaines").titre = "Chaines";
        fragmentsCategories.get("Chaines").libelle = "Chaines";
        fragmentsCategories.put("Séries", new PagerRecyclerViewFragment());
        fragmentsCategories.get("Séries").titre = "Séries";
        fragmentsCategories.get("Séries").libelle = "Séries";
        fragmentsCategories.get("Séries").categorie = "SER";
        fragmentsCategories.put("Magazine", new PagerRecyclerViewFragment());
        fragmentsCategories.get("Magazine").titre = "Magazine";
        fragmentsCategories.get("Magazine").libelle = "Magazine";
        fragmentsCategories.get("Magazine").categorie = "MAG";
        fragmentsCategories.put("Divertissement", new PagerRecyclerViewFragment());
        fragmentsCategories.get("Divertissement").titre = "Divertissement";
        fragmentsCategories.get("Divertissement").libelle = "Divertissement";
        fragmentsCategories.get("Divertissement").categorie = "DIV";
        fragmentsCategories.put("Actu", new PagerRecyclerViewFragment());
        fragmentsCategories.get("Actu").titre = "Actu/Infos";
        fragmentsCategories.get("Actu").libelle = "Actu";
        fragmentsCategories.get("Actu").categorie = "INF";
        fragmentsCategories.put("Doc", new PagerRecyclerViewFragment());
        fragmentsCategories.get("Doc").titre = "Doc/Reportages";
        fragmentsCategories.get("Doc").libelle = "Doc";
        fragmentsCategories.get("Doc").categorie = "DOC";
        fragmentsCategories.put("Films", new PagerRecyclerViewFragment());
        fragmentsCategories.get("Films").titre = "Films";
        fragmentsCategories.get("Films").libelle = "Films";
        fragmentsCategories.get("Films").categorie = "FIL";
        fragmentsCategories.put("Musique", new PagerRecyclerViewFragment());
        fragmentsCategories.get("Musique").titre = "Musique";
        fragmentsCategories.get("Musique").libelle = "Musique";
        fragmentsCategories.get("Musique").categorie = "MUS";
        fragmentsCategories.put("Jeunesse", new PagerRecyclerViewFragment());
        fragmentsCategories.get("Jeunesse").titre = "Jeunesse";
        fragmentsCategories.get("Jeunesse").libelle = "Jeunesse";
        fragmentsCategories.get("Jeunesse").categorie = "ENF";
        fragmentsCategories.put("Sport", new PagerRecyclerViewFragment());
        fragmentsCategories.get("Sport").titre = "Sport";
        fragmentsCategories.get("Sport").libelle = "Sport";
        fragmentsCategories.get("Sport").categorie = "SPO";
        fragmentsCategories.put("Locales", new PagerRecyclerViewFragment());
        fragmentsCategories.get("Locales").titre = "Locales";
        fragmentsCategories.get("Locales").libelle = "Locales";
        fragmentsCategories.get("Locales").categorie = "LOC";
        fragmentsCategories.put("Europe", new PagerRecyclerViewFragment());
        fragmentsCategories.get("Europe").titre = "Europe";
        fragmentsCategories.get("Europe").libelle = "Europe";
        fragmentsCategories.get("Europe").groupe = "Europe";
        fragmentsCategories.put("Afrique", new PagerRecyclerViewFragment());
        fragmentsCategories.get("Afrique").titre = "Afrique";
        fragmentsCategories.get("Afrique").libelle = "Afrique";
        fragmentsCategories.get("Afrique").groupe = "Afrique";
        fragmentsCategories.put("Moyen-Orient", new PagerRecyclerViewFragment());
        fragmentsCategories.get("Moyen-Orient").titre = "Moyen-Orient";
        fragmentsCategories.get("Moyen-Orient").libelle = "Moyen-Orient";
        fragmentsCategories.get("Moyen-Orient").groupe = "Moyen-Orient";
        fragmentsCategories.put("Asie", new PagerRecyclerViewFragment());
        fragmentsCategories.get("Asie").titre = "Asie/Russie";
        fragmentsCategories.get("Asie").libelle = "Asie";
        fragmentsCategories.get("Asie").groupe = "Asie";
        fragmentsCategories.put("Amériques", new PagerRecyclerViewFragment());
        fragmentsCategories.get("Amériques").titre = "Amériques";
        fragmentsCategories.get("Amériques").libelle = "Amériques";
        fragmentsCategories.get("Amériques").groupe = "Amériques";

        // Tab order is fixed by these calls, not by the map: "Jeunesse", "Musique" and "Films"
        // appear here in a different order from the one they were created in above.
        conteneurFragment.addFragment(fragmentsCategories.get("Favoris"));

        conteneurFragment.addFragment(fragmentsCategories.get("Chaines"));
        conteneurFragment.addFragment(fragmentsCategories.get("Séries"));
        conteneurFragment.addFragment(fragmentsCategories.get("Magazine"));
        conteneurFragment.addFragment(fragmentsCategories.get("Divertissement"));
        conteneurFragment.addFragment(fragmentsCategories.get("Actu"));
        conteneurFragment.addFragment(fragmentsCategories.get("Doc"));
        conteneurFragment.addFragment(fragmentsCategories.get("Jeunesse"));
        conteneurFragment.addFragment(fragmentsCategories.get("Musique"));
        conteneurFragment.addFragment(fragmentsCategories.get("Films"));
        conteneurFragment.addFragment(fragmentsCategories.get("Sport"));
        conteneurFragment.addFragment(fragmentsCategories.get("Locales"));
        conteneurFragment.addFragment(fragmentsCategories.get("Europe"));
        conteneurFragment.addFragment(fragmentsCategories.get("Afrique"));
        conteneurFragment.addFragment(fragmentsCategories.get("Moyen-Orient"));
        conteneurFragment.addFragment(fragmentsCategories.get("Asie"));
        conteneurFragment.addFragment(fragmentsCategories.get("Amériques"));


        // With search at 0 and favourites at 1, index 2 is the "Chaines" tab, if the container
        // indexes fragments in the order they were added; finAddFragment is called once every tab
        // is in.
        conteneurFragment.setIndexFragmentInitial(2);
        conteneurFragment.finAddFragment();
    }

    /**
     * Builds the list shown over the player only once; later calls stop at the guard. It goes into
     * the overlay's list container given by gestPlay and takes the pager's fragments minus the
     * first. It also copies the current item, the selected tab and the tab the media was picked
     * from. Its listener shows the list of the chosen tab and routes detail and selection events
     * back to this activity.
     */
    @Override
    public void initListeMediasTvPleinEcran() {
        if (switchListFragment != null) return;

        switchListFragment = new SwitchListFragment();

        getSupportFragmentManager().beginTransaction()
                .replace(gestPlay.getOverLay().getIdLayoutListeMedias(), switchListFragment)
                .commitAllowingStateLoss();

        List<BaseFragment> mList1 = conteneurFragment.getFragments();
        // Drops the first fragment, which initFragments registers as the search tab, so search is
        // not offered over the player.
        mList1.remove(0);
        switchListFragment.setListeFragments(mList1);
        switchListFragment.fragmentListeMedias.setObjetEnCours(gestPlay.objectEnCours);
        switchListFragment.dernierFragmentSelectione = conteneurFragment.dernierFragmentSelectione;
        switchListFragment.fragmentDeSelectionDuMedia = conteneurFragment.fragmentDeSelectionDuMedia;
        switchListFragment.setSwitchListFragmentListener(new SwitchListFragment.SwitchListFragmenttListener() {
            @Override
            public void tabChanged(BaseFragment dernierFragmentSelectione) {
                switchListFragment.setFragmentListeTv(dernierFragmentSelectione);
            }

            @Override
            public void onItemDetails(Object item) {
                MainActivity.this.onItemDetails2(item, null);
            }

            @Override
            public void onItemDetails(Object item, EpgItem epgItem) {
                MainActivity.this.onItemDetails2(item, epgItem);
            }

            @Override
            public void onItemSelectionne(Object item) {
                MainActivity.this.onItemSelected(item);
            }
        });
    }

    /**
     * Builds the side menu once and wires its actions. The personal-data action opens the ad
     * consent form, the tips action opens the tips, and the assistance action calls assistance(0),
     * which is sent as origin "menu". The privacy action opens a page in a browser, and the search
     * action does nothing.
     */
    public void initMenuFragment() {
        if (menuFragment != null) return;

        menuFragment = new MenuFragment();
        menuFragment.setGestFreebox(gestFreebox);
        menuFragment.setMenuFragmentListener(new MenuFragment.MenuFragmentListener() {
            @Override
            public void ouvrirDonneesPerso() {
                MainActivity.this.gestPub.afficherConsentement();
            }

            @Override
            public void ouvrirTips() {
                MainActivity.this.afficherTipsDepuisMenu();
            }

            @Override
            public void ouvrirRecherche() {

            }

            @Override
            public void ouvrirAssistance() {
                MainActivity.this.assistance(0);
            }

            @Override
            public void ouvrirPrivacy() {
                Uri uri = Uri.parse("https://www.vendor.example/fr/app/privacy.php");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                MainActivity.this.startActivity(i);
            }
        });
    }

    /**
     * Creates rgpdApp only once. Rgpd.ACTIVITY is assigned before RgpdApp is built, and the
     * personalised-ads flag is read from it straight away.
     */
    @Override
    public void initRgpd() {
        if (rgpdApp != null) return;

        Rgpd.ACTIVITY = this;
        rgpdApp = new RgpdApp();
        gestPub.isUtiliserPubPerso = rgpdApp.isPubPersoAdMob();

        // ouvrirRgpdDetails puts the detail screen in whichever container is on screen, with a
        // header only in the full-screen case. fermerRgpd closes the full-screen container and
        // hides the consent UI. It then rereads the personalised-ads choice, since it may have
        // changed, before continuing with apresRgpd.
        rgpdApp.setRgpdListener(new BaseRgpd.RgpdListener() {
            @Override
            public void ouvrirRgpdDetails() {
                log.d(ToolsLog.NIVEAU_DEBUG_VV, "initRgpd/RgpdListener", "ouvrirRgpdDetails");
                if (detailsFragment.isAffiche) {
                    if (rgpdApp != null) detailsFragment.setFragmentContenu(rgpdApp.getDetailsFragment());
                }

                if (fullScreenFragment.isAffiche) {
                    if (rgpdApp != null) {
                        BaseFragment fragment = rgpdApp.getDetailsFragment();
                        fragment.isHeader = true;
                        fullScreenFragment.setFragmentContenu(fragment);
                    }
                }

            }

            @Override
            public void fermerRgpd() {
                log.d(ToolsLog.NIVEAU_DEBUG_VV, "initRgpd/RgpdListener", "fermerRgpd");
                if (detailsFragment.isAffiche) {
                    log.d(ToolsLog.NIVEAU_DEBUG_VV, "initRgpd/RgpdListener", "detailsFragmentObservable.fermer()");
                }
                if (fullScreenFragment.isAffiche) {
                    log.d(ToolsLog.NIVEAU_DEBUG_VV, "initRgpd/RgpdListener", "fullScreenFragment.fermer()");
                    fullScreenFragment.fermer();
                }
                rgpdApp.masquer();
                gestPub.isUtiliserPubPerso = rgpdApp.isPubPersoAdMob();
                apresRgpd();
            }


        });
    }

    /**
     * After the parent handles the selection, each tab that already has an adapter receives the
     * current item. The full-screen list gets it too, and it records the tab the item was picked
     * from as fragmentDeSelectionDuMedia.
     */
    @Override
    public void onItemSelected(Object item) {
        super.onItemSelected(item);
        if(fragmentsCategories != null){
            for (Map.Entry<String, PagerRecyclerViewFragment> entry : fragmentsCategories.entrySet()) {
                PagerRecyclerViewFragment fragment =entry.getValue();
                if(fragment != null && fragment.getRecyclerAdapter() != null){
                    entry.getValue().setObjetEnCours(item);
                }
            }
        }
        if(switchListFragment != null){
            // The cast requires item to be a Media (or null) whenever the full-screen list exists;
            // anything else throws ClassCastException.
            switchListFragment.setMediaEnCours((Media) item);
            switchListFragment.fragmentDeSelectionDuMedia = switchListFragment.dernierFragmentSelectione;
        }
    }

    /**
     * Builds a fresh adapter on each change of the search text. When the filtered list is null,
     * the adapter is empty; otherwise it holds the matching channels and the now-playing EPG
     * entries for their channel numbers.
     */
    @Override
    public void onSearchChanged(String mot) {
        ListeMediasAvecListeNum listeChainesFiltreeAvecListeNum =  gestMedias.getListeChainesFreeboxFiltreeAvecListeNum(mot);
        MediaRecyclerAdapter adapter;
        if(listeChainesFiltreeAvecListeNum == null) {
            adapter = new MediaRecyclerAdapter(MainActivity.this, null, null, typeLayout);
        }else {
            adapter = new MediaRecyclerAdapter(MainActivity.this, gestMedias.getListeChainesFreeboxFiltreeAvecListeNum(mot).listeMedias, gestEpg.getListeEpgNowPourListeNumChaine(listeChainesFiltreeAvecListeNum.listeNumMedias), typeLayout);
        }
            fragmentRecherche.setRecyclerAdapter(adapter);
    }

    /**
     * An intent reaching the running activity gets the same handling as the one that created it.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        traiteIntent(intent);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();

        log.d(ToolsLog.NIVEAU_DEBUG_VV, "onPostResume", "Deb");
    }

    /**
     * Only logs the "id_media" (default 1) and "media" extras of getIntent(); nothing is stored
     * here.
     */
    @Override
    public void onResume() {
        super.onResume();

        Intent intent = getIntent();
        Bundle bunble = intent.getExtras();

        if (bunble != null) {
            int id_media = bunble.getInt("id_media", 1);
            String media = bunble.getString("media");
            log.d(ToolsLog.NIVEAU_DEBUG_VV, "onPostResume", "id_media : " + id_media);
            log.d(ToolsLog.NIVEAU_DEBUG_VV, "onPostResume", "media : " + media);

        } else {
            log.d(ToolsLog.NIVEAU_DEBUG_VV, "onPostResume", "extras est null");
        }

    }

    /**
     * rgpdApp must already have been created by initRgpd before session stats are sent.
     */
    @Override
    public void statSession() {
        super.statSession();
        rgpdApp.stats(gestAnalytics);
    }

    /**
     * Pushes fresh now-playing EPG data into every tab that has an adapter, then into the
     * full-screen list. "Chaines" takes the whole now list and "Favoris" the entries for the
     * favourite channel numbers. Other tabs first get their channel list rebuilt from the channels
     * airing now for that map key, then the EPG entries for those channels. The current item's EPG
     * is refreshed last, with errors only logged.
     */
    @Override
    public void refreshEpgNow() {
        PagerRecyclerViewFragmentSpecial recyclerFragment;
        if(switchListFragment != null){
           recyclerFragment = switchListFragment.fragmentListeMedias;//récupére la liste plein-écran
        }
        for (Map.Entry<String, PagerRecyclerViewFragment> entry : fragmentsCategories.entrySet()) {

            String key = entry.getKey();
            PagerRecyclerViewFragment fragment = entry.getValue();

            if (fragment != null && fragment.getRecyclerAdapter() != null) {

                if (fragment.libelle.equalsIgnoreCase("CHAINES")) {
                    ((MediaRecyclerAdapter) fragment.getRecyclerAdapter()).listeEpgNow = gestEpg.listeEpgNow;
                } else if (fragment.libelle.equalsIgnoreCase("Favoris")) {
                    ((MediaRecyclerAdapter) fragment.getRecyclerAdapter()).listeEpgNow = gestEpg.getListeEpgNowPourListeNumChaine(gestMedias.getListeChainesFreeboxFavoritesAvecListeNum().listeNumMedias);
                } else {
                    ((MediaRecyclerAdapter) fragment.getRecyclerAdapter()).setListeMediasParEpg(gestMedias.getListeChainesFreebox(gestEpg.getListeNumChainesNowPourLaCategorie(key)));
                    ((MediaRecyclerAdapter) fragment.getRecyclerAdapter()).listeEpgNow = gestEpg.getListeEpgNowPourListeNumChaine(((MediaRecyclerAdapter) fragment.getRecyclerAdapter()).getListeNumMedias());
                }
                fragment.refresh();
            }

            // The full-screen list is handled inside the loop. With a "Chaines" or "Favoris" label
            // it is updated on each map entry. With any other label, only the entry whose adapter
            // in adaptersCategories is the same object updates and refreshes it.
            if(switchListFragment != null && switchListFragment.fragmentListeMedias != null && switchListFragment.fragmentListeMedias.getRecyclerAdapter() != null){
                if(switchListFragment.fragmentListeMedias.libelle.equalsIgnoreCase("CHAINES")){
                    ((MediaRecyclerAdapter) switchListFragment.fragmentListeMedias.getRecyclerAdapter()).listeEpgNow = gestEpg.listeEpgNow;
                }else if(switchListFragment.fragmentListeMedias.libelle.equalsIgnoreCase("Favoris")){
                    ((MediaRecyclerAdapter) switchListFragment.fragmentListeMedias.getRecyclerAdapter()).listeEpgNow = gestEpg.getListeEpgNowPourListeNumChaine(gestMedias.getListeChainesFreeboxFavoritesAvecListeNum().listeNumMedias);
                }else {
                    // continue moves to the next map entry; the tab fragment for this entry has
                    // already been refreshed above.
                    if(switchListFragment.fragmentListeMedias.getRecyclerAdapter() != adaptersCategories.get(key)) continue;
                    ((MediaRecyclerAdapter) switchListFragment.fragmentListeMedias.getRecyclerAdapter()).setListeMediasParEpg(gestMedias.getListeChainesFreebox(gestEpg.getListeNumChainesNowPourLaCategorie(key)));
                   ((MediaRecyclerAdapter) switchListFragment.fragmentListeMedias.getRecyclerAdapter()).listeEpgNow = gestEpg.getListeEpgNowPourListeNumChaine(((MediaRecyclerAdapter) switchListFragment.fragmentListeMedias.getRecyclerAdapter()).getListeNumMedias());
                }

                switchListFragment.fragmentListeMedias.refresh();
            }

        }

        try {
            refreshEpgEnCours(gestPlay.objectEnCours);
        } catch (Exception e) {
            log.e("listeEpgNowChanged", "Erreur : " + e.getMessage());
        }



    }

    /**
     * Registers ad slot 1 with the pubLayout views and slot 2 with the pubPaysage views, each with
     * its container, layout and close button. It then sets the three ad unit ids according to
     * device type.
     */
    @Override
    public void parametrerPubs(){

        log.d(ToolsLog.NIVEAU_DEBUG_VV, "parametrerPubs", "");

        gestPub.addEmplacement(1, (FrameLayout) findViewById(R.id.pubLayout), (RelativeLayout) findViewById(R.id.pubConteneur), (Button) findViewById(R.id.btnFermerPub));
        gestPub.addEmplacement(2, (FrameLayout) findViewById(R.id.pubPaysageLayout), (RelativeLayout) findViewById(R.id.pubPaysageConteneur), (Button) findViewById(R.id.btnFermerPubPaysage));

        if (isTablet) {
            gestPub.setAdMobIdEmplacement1("ADMOB_AD_UNIT_ID_EMPLACEMENT1_TABLETTE");
            gestPub.setAdMobIdEmplacement2("ADMOB_AD_UNIT_ID_EMPLACEMENT2_TABLETTE");
            gestPub.setAdMobIdInterstitiel("ADMOB_AD_UNIT_ID_INTERSTITIEL_TABLETTE");
        } else {
            gestPub.setAdMobIdEmplacement1("ADMOB_AD_UNIT_ID_EMPLACEMENT1_SMARTPHONE");
            gestPub.setAdMobIdEmplacement2("ADMOB_AD_UNIT_ID_EMPLACEMENT2_SMARTPHONE");
            gestPub.setAdMobIdInterstitiel("ADMOB_AD_UNIT_ID_INTERSTITIEL_SMARTPHONE");
        }


    }

    @Override
    public void onEpgTimeStampChanged(long newTimeStamp) {

    }

    /**
     * Reloads the favourites tab from gestMedias into its existing adapter, matches its EPG
     * entries to the favourite channel numbers and redraws it. Any error, such as the tab or its
     * adapter not yet being built, is caught and logged.
     */
    @Override
    public void onChaineFavoriteChanged(Media media) {

        try {
            PagerRecyclerViewFragment fragment = fragmentsCategories.get("Favoris");

            ListeMediasAvecListeNum listeChainesFreeboxFavoritesAvecListeNum = gestMedias.getListeChainesFreeboxFavoritesAvecListeNum();

            fragment.getRecyclerAdapter().setListeItems(listeChainesFreeboxFavoritesAvecListeNum.listeMedias);
            ((MediaRecyclerAdapter) fragment.getRecyclerAdapter()).listeEpgNow = gestEpg.getListeEpgNowPourListeNumChaine(listeChainesFreeboxFavoritesAvecListeNum.listeNumMedias);

            fragment.refresh();

        } catch (Exception e) {
            log.e("onMediaFavoris", "Erreur : " + e.getMessage());
        }
    }

    /**
     * Clears the tab list shown in the full-screen overlay, if that overlay list exists.
     */
    @Override
    public void resetFragmentsLayout(){
        if(switchListFragment != null) switchListFragment.setFragmentListeTv(null);
    }

    /**
     * Toggles the details panel: it closes the panel when shown, and otherwise opens the menu in
     * it, building the menu on first use.
     */
    @Override
    public void openMenu() {
        log.d(ToolsLog.NIVEAU_DEBUG_VV, "onOuvertureMenu", "deb");

        initMenuFragment();
        if (detailsFragment.isAffiche) {
            fermerDetails();
        } else {
            setContenuDetails(menuFragment, true);
        }
    }

    /**
     * Reads "id_media" from the extras, with 1 when absent, and stores it as preference
     * "numChaineFreeboxPrecedente" only when it is positive. For example, extras without
     * "id_media" store 1, while 0 or -3 store nothing. The "media" string is only logged.
     */
    public void traiteIntent(Intent intent) {
        Bundle bunble = intent.getExtras();
        if (bunble != null) {
            int id_media = bunble.getInt("id_media", 1);
            String media = bunble.getString("media");
            log.d(ToolsLog.NIVEAU_DEBUG_VV, "traiteIntent", "id_media : " + id_media);
            log.d(ToolsLog.NIVEAU_DEBUG_VV, "traiteIntent", "media : " + media);

            if (id_media > 0) {
                ToolsPreferences.setUserParamInt(MainActivity.this, "numChaineFreeboxPrecedente", id_media);
            }
        } else {
            log.d(ToolsLog.NIVEAU_DEBUG_VV, "traiteIntent", "extras est null");
        }
    }
}

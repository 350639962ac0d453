/*
 * Builds the side menu view. onCreateView inflates it, fills labels for the app name, the version,
 * gestFreebox's label and whether a player IP is set, and wires four buttons to menuListener.
 * getHeader then pulls the headerMenu view out of that inflated layout and hands it to the
 * FragmentAvecHeader base. For this to work, onCreateView must run first, and setGestFreebox must
 * be called before onCreateView for those two labels to be filled. Each step sits in its own try
 * block, so a missing view or a null collaborator only leaves that one label or button unset.
 */
package com.lannelor.boxntv;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannelor.freebox.GestFreebox;
import com.lannelor.tools.FragmentAvecHeader;
import com.lannelor.tools.ToolsLog;
import com.lannelor.tools.ToolsSystem;

public class MenuFragment extends FragmentAvecHeader {

    // ===========================================
    //          MEMBRES
    // ===========================================

    // Pour gérer les log
    public ToolsLog log = new ToolsLog("MenuFragment", ToolsLog.NIVEAU_DEBUG_VVV);

    /**
     * Optional; every button checks it for null before calling, so clicks do nothing until
     * setMenuFragmentListener runs.
     */
    public MenuFragmentListener menuListener;

    /**
     * Inflated layout kept from onCreateView; getHeader reads it.
     */
    private View vue;
    private GestFreebox gestFreebox;

    // ===========================================
    //          MODIFIEURS
    // ===========================================
    /**
     * Aller récuperer l'affichage du menu item haut du menu
     */

    @Override
    public View getHeader(View v) {
        // Returns the headerMenu view detached from its container: an Android view can have only
        // one parent, so it must be removed before it can be added elsewhere.
        View vue = null;

        // vueRacine is overwritten with the given view here, whereas onCreateView only fills it
        // when it is still null.
        vueRacine = v;

        // If onCreateView has not run, this.vue is null; the exception is caught and null is
        // returned, meaning no header.
        try {
            // Emplacement du menu header
            vue = this.vue.findViewById(R.id.headerMenu);

            // Enlever le composant en lui-même
            ViewGroup conteneurHeaderMenu = this.vue.findViewById(R.id.conteneurHeaderMenu);
            conteneurHeaderMenu.removeView(vue);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        return vue;
    }

    /**
     * Pas de pied de menu
     */

    @Override
    public View getFooter(View v) {
        // Null means this menu has no footer.
        return null;
    }

    // ===========================================
    //          SURCHARGES
    // ===========================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            this.vue = inflater.inflate(R.layout.menu_fragment, container, false);

            // Only a null vueRacine is filled, so a root already given to getHeader is kept.
            if (vueRacine == null) {
                vueRacine = this.vue;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Mettre le libellé de l'application
            TextView libApp = this.vue.findViewById(R.id.libApp);
            libApp.setText(ToolsSystem.getAppName(this.getContext()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Mettre le libellé de la version de l'application
            TextView libVersion = this.vue.findViewById(R.id.version);
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // Shows versionName, a dash and versionCode, for example 2.0 - 40.
            libVersion.setText(pInfo.versionName + " - " + pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Mettre le libellé de la Freebox connectée
            TextView libFreebox = this.vue.findViewById(R.id.libFreebox);
            // gestFreebox must be set through setGestFreebox before this runs; otherwise the null
            // access is caught and the label keeps its layout text.
            libFreebox.setText("Freebox : " + gestFreebox.getLibelleFreebox());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Mettre le libellé du player TNT
            TextView libPlayer = this.vue.findViewById(R.id.libPlayer);
            // Shows the OUI text unless getIpPlayer() returns the empty string. A null return also
            // shows OUI, since "".equals(null) is false; a null gestFreebox throws and is caught.
            libPlayer.setText(!"".equals(gestFreebox.getIpPlayer()) ? "TNT HD configurée : OUI" : "TNT HD configurée : NON");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Evenement du clic du bouton Tips
            View btnTips = this.vue.findViewById(R.id.btnTips);
            // Each button only forwards its click to menuListener; the actual work for Tips,
            // Assistance, personal data and Privacy is done by the listener.
            btnTips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuListener != null) {
                        menuListener.ouvrirTips();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Evenement du clic du bouton Assistance
            View btnAssistance = this.vue.findViewById(R.id.btnAssistance);
            btnAssistance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuListener != null) {
                        menuListener.ouvrirAssistance();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Evenement du clic du bouton Données personnelles
            View btnDonneesPerso = this.vue.findViewById(R.id.btnDonneesPerso);
            btnDonneesPerso.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuListener != null) {
                        menuListener.ouvrirDonneesPerso();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Evenement du clic du bouton Privacy
            View btnPrivacy = this.vue.findViewById(R.id.btnPrivacy);
            btnPrivacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuListener != null) {
                        menuListener.ouvrirPrivacy();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return this.vue;
    }

    // ===========================================
    //          RECEPTION
    // ===========================================

    /**
     * Méthode de réception de la gest freebox
     */
    public void setGestFreebox(GestFreebox gestFbx) {
        // Read during onCreateView, so it has to be set before the view is created for the box
        // labels to show.
        gestFreebox = gestFbx;
    }

    /**
     * Interface propre au menu pour mettre en place les actions sur
     * ouvrir recherche, tips .. etc
     */
    public interface MenuFragmentListener {
        void ouvrirAssistance();
        void ouvrirTips();
        void ouvrirDonneesPerso();
        void ouvrirPrivacy();
        void ouvrirRecherche();
    }

    /**
     * Mettre en place un listener propre au menu
     */
    public void setMenuFragmentListener(MenuFragmentListener listener) {
        // Replaces any previous listener. The click handlers read it at click time, so it can also
        // be set after onCreateView.
        menuListener = listener;
    }
}

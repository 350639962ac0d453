/*
 * Overlay fragment that shows one child BaseFragment in contenuFragmentConteneur and keeps earlier
 * children on a stack, so the phone close button steps back through them before closing.
 * setFragmentContenu swaps the child, pushes the previous one unless called in "shown several
 * times" mode, sets the header visibility, and 100 ms later installs a custom header view when the
 * child directly extends FragmentAvecHeader. fermer removes the child, clears the stack, hides the
 * root view and tells the listener. The listener is the host activity, when it implements
 * FullScreenFragmentListener.
 */
package com.lannelor.pager;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.lannelor.tools.BaseFragment;
import com.lannelor.tools.FragmentAvecHeader;
import com.lannelor.tools.ToolsLog;

import java.util.EmptyStackException;
import java.util.Stack;

/**
 * Description : Fragment à mettre dans les activités.
 * Le fragment permet d'afficher un fragment enfant ; les fragments précédents sont conservés dans une pile.
 */
public class FullScreenFragment extends BaseFragment {
    /**
     * Read only in onViewCreated, so it must be set before the fragment's view is created to take
     * effect.
     */
    public boolean isTablette;
    public View rootView; // Vue racine du fragment
    /**
     * Child currently shown; fermer removes it and the close button replaces it with the popped
     * one.
     */
    public BaseFragment fragmentEnCours;
    /**
     * Set true whenever content is loaded and false by fermer.
     */
    public boolean isAffiche;
    public ToolsLog log = new ToolsLog("FullScreenFragment", ToolsLog.NIVEAU_DEBUG_VVV);
    /**
     * Kept so that the next custom header can remove it, leaving at most one custom header in
     * headerContenu.
     */
    public View headerView; // View courante du header, retirée avant l'ajout d'un nouveau header

    public interface FullScreenFragmentListener {
        public void afficherFullScreen();

        public void masquerFullScreen();
    }

    public FullScreenFragmentListener listener;

    /**
     * Created in onCreateView, so it is null before the view exists and is recreated empty
     * whenever the view is rebuilt.
     */
    private Stack<BaseFragment> pileFragmentsPrecedents;
    private Activity activity;

    public void fermer() {
        // commitAllowingStateLoss lets closing work even after the host has saved its state.
        getChildFragmentManager().beginTransaction().remove(fragmentEnCours).commitAllowingStateLoss();
        if (listener != null) {
            listener.masquerFullScreen();
        }

        try {
            // Any exception here, such as a stack not yet created, is caught so the root view is
            // still hidden below.
            pileFragmentsPrecedents.removeAllElements();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // GONE removes the overlay from layout; setFragmentContenu makes it VISIBLE again.
        rootView.setVisibility(View.GONE);
        isAffiche = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The listener is only set when the host implements the interface; otherwise it stays null
        // and show/hide notifications are skipped.
        if (activity instanceof FullScreenFragmentListener) {
            listener = (FullScreenFragmentListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.plein_ecran_fragment, container, false);

        pileFragmentsPrecedents = new Stack<BaseFragment>();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageButton btnFermer = (ImageButton) view.findViewById(R.id.btnFermer);

        // On tablets the close controls are INVISIBLE, not GONE, so they keep their space, and no
        // close handler is installed.
        if (isTablette) {
            btnFermer.setVisibility(View.INVISIBLE);
            view.findViewById(R.id.libFermer).setVisibility(View.INVISIBLE);
        } else {
            btnFermer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Works like a back button: it pops the previous child, restores that child's
                    // header visibility and shows it. The popped child is not pushed again, so
                    // each tap goes back one level, and a tap on an empty stack closes the
                    // overlay.
                    if (!pileFragmentsPrecedents.empty()) {
                        try {
                            fragmentEnCours = pileFragmentsPrecedents.pop();
                            setAfficherHeader(fragmentEnCours.isHeader, fragmentEnCours.libelle); // Gestion header
                            getChildFragmentManager().beginTransaction().replace(R.id.contenuFragmentConteneur, fragmentEnCours).commitAllowingStateLoss();
                        } catch (EmptyStackException ex) {
                            fermer();
                        } catch (Exception e) {
                            e.printStackTrace();
                            fermer();
                        }
                    } else {
                        fermer();
                    }
                }
            });

            ObservableScrollView scrollViewFullscreen = (ObservableScrollView) view.findViewById(R.id.scroll);
        }
    }

    /**
     * Fixe l'état d'affichage du header
     */
    public void setAfficherHeader(boolean aAfficherHeader, String libelle) {
        // Header and top filler are toggled together; GONE also removes the space they take. The
        // custom header view inside is handled separately in setFragmentContenu.
        if (aAfficherHeader) {
            rootView.findViewById(R.id.header).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.fillerHaut).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.header).setVisibility(View.GONE);
            rootView.findViewById(R.id.fillerHaut).setVisibility(View.GONE);
        }
    }

    public void setFragmentContenu(final BaseFragment fragment) {
        // Defaults to stacking mode, so the current child is kept for the close button.
        setFragmentContenu(fragment, false);
    }

    /**
     * Charge le BaseFragment (childFragment) dans contenuFragmentConteneur.
     *
     * @param fragment
     * @param aAffichePlusieursFois true : le plein écran est affiché via le listener ; false : le fragment en cours est empilé.
     */
    public void setFragmentContenu(final BaseFragment fragment, boolean aAffichePlusieursFois) {
        try {
            // Marks the overlay shown and makes it visible before the transaction, so the content
            // appears without waiting for a listener call.
            isAffiche = true;
            rootView.setVisibility(View.VISIBLE);
            getChildFragmentManager().beginTransaction().replace(R.id.contenuFragmentConteneur, fragment).commitAllowingStateLoss();

            // When true, the listener is asked to show the full-screen container and the current
            // child is dropped instead of kept. When false, the current child is pushed. Example:
            // load A, then B, both with false: the stack holds [A] and B is shown; one close tap
            // shows A with an empty stack, and a second tap calls fermer.
            if (aAffichePlusieursFois) {
                if (listener != null) {
                    listener.afficherFullScreen();
                }
            } else if (fragmentEnCours != null) {
                pileFragmentsPrecedents.push(fragmentEnCours);
            }

            // Stored after the push so the stack holds the previous child and not the new one.
            fragmentEnCours = fragment;
            setAfficherHeader(fragment.isHeader, fragment.libelle);

            /* Gestion du header s'il y en a un */
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    /* Gestion du header en fonction du type de fragment s'il s'agit d'une classe héritant de FragmentAvecHeader */
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the UI thread 100 ms after loading, using the activity
                            // stored in onAttach. The exact-superclass test means fragments
                            // extending a subclass of FragmentAvecHeader get no custom header.
                            if (fragment.getClass().getSuperclass() == FragmentAvecHeader.class) {
                                try {
                                    LinearLayout headerContenu = (LinearLayout) rootView.findViewById(R.id.headerContenu);
                                    View headerAvecImage = ((FragmentAvecHeader) fragment).getHeader(headerContenu);
                                    // A null header leaves the previous custom header in place.
                                    if (headerAvecImage != null) {
                                        // Removes the old custom header before adding the new one,
                                        // so headers do not pile up.
                                        if (headerView != null) {
                                            headerContenu.removeView(headerView);
                                        }

                                        headerContenu.addView(headerAvecImage);
                                        headerView = headerAvecImage;
                                    }
                                } catch (Exception e) {
                                    log.e("setFragmentContenu", "TRACK>> fragment == FragmentAvecHeader ERREUR !!!!!");
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

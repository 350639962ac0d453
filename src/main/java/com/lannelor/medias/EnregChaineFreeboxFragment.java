/*
 * Shows a TV channel and its current programme: a header with logo, name, channel number and
 * favourite toggle, then the programme's title, times, progress, episode data, image and
 * description, and up to three following programmes. The host passes in the channel, the main
 * EpgItem and the list of following programmes through setters. Display is deferred:
 * affInfosTemporise waits on a background thread until the fragment is visible, then runs affInfos
 * on the UI thread; the first measured layout of descRef also triggers it. getHeader and getFooter
 * detach the channel and next-programme blocks from this layout and give them to the host, and
 * affInfos then reads them through headerContenu and footerContenu. Once a programme is shown,
 * refreshAuto updates its progress bar every 30 seconds until onDetach stops the thread.
 */
package com.lannelor.medias;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.MainThread;

import com.squareup.picasso.Picasso;
import com.lannelor.tools.EpgItem;
import com.lannelor.tools.FragmentAvecHeader;
import com.lannelor.tools.JustifyTextView;
import com.lannelor.tools.OnSwipeTouchListener;
import com.lannelor.tools.ToolsEcran;
import com.lannelor.tools.ToolsLog;
import com.lannelor.tools.ToolsString;

import java.util.ArrayList;
import java.util.List;

public class EnregChaineFreeboxFragment extends FragmentAvecHeader {

    public ToolsLog log = new ToolsLog("DetailsChaineFreeboxFragment", ToolsLog.NIVEAU_DEBUG_VVV);

    public static final int DEFAULT_VALUE = 0;
    /**
     * Channel shown in the header; each header step in affInfos sits in its own try, so if this is
     * null the error is logged and the rest of the screen is still filled.
     */
    private ChaineFreebox chaineFreebox;
    /**
     * Main programme; when it is null or has no dateDeb, affInfos hides the programme blocks and
     * shows the unavailable label. setEpgSuiv also uses its start date as the cutoff for following
     * programmes, and the refresh thread reads its progress.
     */
    private EpgItem epgItem;
    /**
     * Following programmes; setEpgSuiv trims this list in place, and affProgrammesSuivants shows
     * at most its first three entries.
     */
    private List<EpgItem> listEpgSuiv;
    /**
     * Root view inflated in onCreateView; every view lookup goes through it, so the display
     * methods need onCreateView to have run.
     */
    private View vue;
    public boolean isTablette;
    /**
     * Blocks detached from this fragment's layout, cached so that later calls to getHeader and
     * getFooter return the same view rather than searching a layout they were already removed
     * from.
     */
    public View headerBlock, footerBlock;
    /**
     * A non-null value makes refreshAuto return early, and setting it back to null ends the
     * refresh loop after its current sleep.
     */
    public Thread refreshThread;
    /**
     * Height of descRef; it stays 0 until a layout pass reports a nonzero height, which is what
     * the global layout listener checks.
     */
    private int memDescHeight;
    private View vueDetails;
    /**
     * Notified on a right swipe (phones only) and after each favourite toggle; may be null, and
     * each call site checks for that.
     */
    public DetailsChaineFreeboxFragmentListener detailsListener;

    /**
     * Callbacks to the host: precedent asks it to go back, chaineFavoriteChange passes the channel
     * after its isFavoris flag has been flipped.
     */
    public interface DetailsChaineFreeboxFragmentListener {
        void precedent();

        void chaineFavoriteChange(ChaineFreebox cf);
    }


    /**
     * Constructeur
     */
    public EnregChaineFreeboxFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Interrupting wakes the refresh thread from its 30 second sleep, and clearing the
            // field makes its loop condition false; the catch absorbs the case where no refresh
            // thread was ever created.
            refreshThread.interrupt();
            refreshThread = null;
        } catch (Exception ex) {
        }
    }

    /**
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        vue = inflater
                .inflate(R.layout.details_chaine_freebox_fragment2, container, false);

        // lock swipe on tablette
        boolean isTablet = getResources().getBoolean(
                R.bool.isTablet);
        // Swipe navigation is attached only when the isTablet resource is false; of the four
        // directions only a right swipe does anything.
        if (!isTablet) {
            vue.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
                @Override
                public void onSwipeRight() {
                    if (detailsListener != null) {
                        detailsListener.precedent();
                    }
                }

                @Override
                public void onSwipeLeft() {
                }

                @Override
                public void onSwipeBottom() {
                }

                @Override
                public void onSwipeTop() {
                }

            });

        }
        // descRef is used only to detect the first real layout, after which the description lines
        // have widths that splitDescAffecteTexte can measure against.
        final TextView descRef = (TextView) vue.findViewById(R.id.descRef);
        ViewTreeObserver vtob = descRef.getViewTreeObserver();
        if (vtob.isAlive()) {

            vtob.addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            // The listener is never removed. Until a nonzero height is stored,
                            // every layout pass stores the current height and schedules a
                            // redisplay; after that, later passes do nothing.
                            if (memDescHeight == 0) {
                                memDescHeight = descRef.getHeight();
                                affInfosTemporise();
                            }
                        }
                    });
        }

        return vue;
    }


    public void initDetails() {
    }

    /**
     * Attribue la chaine
     * @param cf
     */
    public void setChaineFreebox(ChaineFreebox cf) {
        chaineFreebox = cf;
    }

    /**
     * Attribue l'epgItem principal
     *
     * @param epgItem
     */
    public void setEpgItemPrincipal(EpgItem epgItem) {
        this.epgItem = epgItem;
        affInfosTemporise();
    }

    public void affInfosTemporise() {
        // Polls isVisible every 2 ms, waits 50 ms more, then hands affInfos to the UI thread; the
        // wait lets views have their size before the description is split by width.
        Thread tempo = new Thread(new Runnable() {

            @Override
            public void run() {
                while (!EnregChaineFreeboxFragment.this.isVisible()) {
                    try {
                        Thread.sleep(2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // isAdded is tested before posting and again inside the posted task, because the
                // fragment can be detached while the task waits in the UI queue.
                if (EnregChaineFreeboxFragment.this.isAdded()) {
                    EnregChaineFreeboxFragment.this.getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (EnregChaineFreeboxFragment.this.isAdded()) {
                                affInfos();
                            }
                        }
                    });
                }
            }
        });
        // The thread spends most of its life in the polling loop, so it runs at minimum priority.
        tempo.setPriority(Thread.MIN_PRIORITY);
        tempo.start();
    }

    public void affInfos() {
        // Convenience form that always clears the description views before refilling them.
        affInfos(true);
    }

    @MainThread
    public void affInfos(Boolean premiereFois) {
        RelativeLayout blocInfosProgramme = (RelativeLayout) vue.findViewById(R.id.blocInfosProgramme);
        RelativeLayout blocInfosEpisode = (RelativeLayout) vue.findViewById(R.id.blocInfosEpisode);
        RelativeLayout blocProgrammesSuivants = null;
        // When the host has taken the footer, the next-programme block lives in footerContenu;
        // otherwise it is still inside vue.
        if (footerContenu != null) {
            try {
                blocProgrammesSuivants = (RelativeLayout) footerContenu.findViewById(R.id.blocProgrammesSuivants);

            } catch (Exception ex) {
                log.e("affInfos", "libs pros suiv - erreur - " + ex.getMessage());
            }
        } else {
            blocProgrammesSuivants = (RelativeLayout) vue.findViewById(R.id.blocProgrammesSuivants);
        }
        // Header fields are read from headerContenu, set by getHeader; each one is in its own try
        // so a missing view or a null channel only logs an error.
        try {
            ImageView imgChaine = (ImageView) headerContenu.findViewById(R.id.imgLogoChaine);
            chaineFreebox.setImageLogo(imgChaine);
        } catch (Exception ex) {
            log.e("affInfos", "imgLogoChaine - erreur - " + ex.getMessage());
        }
        try {
            TextView libChaine = (TextView) headerContenu.findViewById(R.id.libelle);
            libChaine.setText(this.chaineFreebox.libelle);
        } catch (Exception ex) {
            log.e("affInfos", "libChaine - erreur - " + ex.getMessage());
        }

        try {
            final ImageButton favorisButton = (ImageButton) headerContenu.findViewById(R.id.btnFavoris);

            if (chaineFreebox.isFavoris) {
                favorisButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.favoris_on));
            } else {
                favorisButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.favoris));
            }
            // The listener is set again on each affInfos call, replacing the previous one. A click
            // flips isFavoris on the shared ChaineFreebox object, redraws the icon from the new
            // value, then tells the host.
            favorisButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chaineFreebox.isFavoris = ! chaineFreebox.isFavoris;
                    if (chaineFreebox.isFavoris) {
                        favorisButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.favoris_on));
                    } else {
                        favorisButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.favoris));
                    }
                    if (detailsListener != null) {
                        detailsListener.chaineFavoriteChange(chaineFreebox);
                    }
                }
            });
        } catch (Exception ex) {
            log.e("btnFavoris", "imgLogoChaine - erreur - " + ex.getMessage());
        }

        try {
            TextView libNumCanal = (TextView) headerContenu.findViewById(R.id.numCanal);
            // Concatenating with an empty string turns numCanal into text, whatever its type.
            libNumCanal.setText(chaineFreebox.numCanal + "");
        } catch (Exception ex) {
            log.e("affInfos", "numCanal - erreur - " + ex.getMessage());
        }

        TextView libProgramme = (TextView) vue.findViewById(R.id.libProgramme);
        TextView libProgrammeIndisponible = (TextView) vue
                .findViewById(R.id.libProgrammeIndisponible);

        TextView libSecondaire = (TextView) vue.findViewById(R.id.libSecondaire);
        TextView libSaison = (TextView) vue.findViewById(R.id.libSaison);
        TextView libCategorie = (TextView) vue.findViewById(R.id.libCategorie);
        TextView libHeureDeb = (TextView) vue.findViewById(R.id.libHeureDeb);
        TextView libHeureFin = (TextView) vue.findViewById(R.id.libHeureFin);
        ProgressBar pbDuree = (ProgressBar) vue.findViewById(R.id.pbDuree);
        ImageView imgEmission = (ImageView) vue.findViewById(R.id.imgEmission);
        ImageView imgRestriction = (ImageView) vue.findViewById(R.id.imgRestriction);
        ImageView imgFlagPayante = (ImageView) vue.findViewById(R.id.imgFlagPayante);


        // dateDeb is the test for a usable programme; without it the else branch shows only the
        // unavailable label.
        if (epgItem != null && epgItem.dateDeb != null) {
            blocInfosProgramme.setVisibility(View.VISIBLE);
            blocInfosEpisode.setVisibility(View.VISIBLE);
            if (blocProgrammesSuivants != null) {
                blocProgrammesSuivants.setVisibility(View.VISIBLE);
            }
            libProgrammeIndisponible.setVisibility(View.INVISIBLE);
            libProgramme.setText(epgItem.libelle);
            libCategorie.setText(epgItem.categorie);
            libHeureDeb.setText(epgItem.getStrHeureDeb());
            libHeureFin.setText(epgItem.getStrHeureFin());

            TextView libSeparateurHeure = (TextView) vue.findViewById(R.id.libSeparateurHeure);
            TextView libStatutHeure = (TextView) vue.findViewById(R.id.libStatutHeure);
            // A percentage up to 100 is shown on the progress bar; above 100 the bar is hidden and
            // the separator and status labels are shown instead. refreshAuto applies the same rule
            // every 30 seconds.
            if (epgItem.getPourcentageAvancement() <= 100) {
                pbDuree.setProgress(epgItem.getPourcentageAvancement());
                pbDuree.setVisibility(View.VISIBLE);
                libSeparateurHeure.setVisibility(View.GONE);
                libStatutHeure.setVisibility(View.GONE);
            } else {
                pbDuree.setVisibility(View.GONE);
                libSeparateurHeure.setVisibility(View.VISIBLE);
                libStatutHeure.setVisibility(View.VISIBLE);
            }

            // A secondary title of one character or fewer is treated as absent and its view is
            // collapsed; the season and episode text below follows the same rule.
            if (epgItem.libelleSec != null && epgItem.libelleSec.length() > 1) {
                libSecondaire.setVisibility(View.VISIBLE);
                libSecondaire.setText(epgItem.libelleSec);
            } else {
                libSecondaire.setVisibility(View.GONE);
            }
            if (epgItem.getNumSaisonEpisodeLong() != null && epgItem.getNumSaisonEpisodeLong().length() > 1) {
                libSaison.setVisibility(View.VISIBLE);
                libSaison.setText(epgItem.getNumSaisonEpisodeLong());
            } else {
                libSaison.setVisibility(View.GONE);
            }
            Boolean imgFlag = false;
            // Picasso loads the image asynchronously; imgFlag records only that a URL of more than
            // one character exists, not that the load succeeded.
            if (epgItem.urlImage != null && epgItem.urlImage.length() > 1) {
                Picasso.with(imgEmission.getContext()).load(epgItem.urlImage).into(imgEmission);
                imgFlag = true;
            }
            JustifyTextView desc = (JustifyTextView) vue.findViewById(R.id.desc);
            JustifyTextView desc2 = (JustifyTextView) vue.findViewById(R.id.desc2);
            JustifyTextView desc3 = (JustifyTextView) vue.findViewById(R.id.desc3);
            JustifyTextView desc4 = (JustifyTextView) vue.findViewById(R.id.desc4);
            JustifyTextView desc5 = (JustifyTextView) vue.findViewById(R.id.desc5);
            JustifyTextView descWide = (JustifyTextView) vue.findViewById(R.id.descWide);
            descWide.justifierLaDerniereLigne = false;

            // When premiereFois is true, all six description views are emptied so that text from
            // an earlier programme cannot stay in lines that the new split leaves unfilled.
            if (premiereFois) {
                desc.setText("");
                desc2.setText("");
                desc3.setText("");
                desc4.setText("");
                desc5.setText("");
                descWide.setText("");
            }

            RelativeLayout.LayoutParams params = null;
            // With an image, the description is spread over the five narrow lines desc to desc5
            // next to it, and splitDesc puts whatever is left into descWide below.
            if (imgFlag) {
                imgEmission.setVisibility(View.VISIBLE);
                desc.setVisibility(View.VISIBLE);
                desc2.setVisibility(View.VISIBLE);
                desc3.setVisibility(View.VISIBLE);
                desc4.setVisibility(View.VISIBLE);
                desc5.setVisibility(View.VISIBLE);
                if (! ToolsString.isVideOuNull(epgItem.desc)) {
                    splitDesc(epgItem.desc);
                } else {
                    desc.setText("");
                }
                params = (RelativeLayout.LayoutParams) descWide
                        .getLayoutParams();
                // With the image layout, descWide gets a top margin of -2 dp; the no-image branch
                // uses 7 dp. Both are converted to pixels by ToolsEcran.dpToPx.
                params.setMargins(0, ToolsEcran.dpToPx(-2), 0, 0);

            } else {
                // Without an image, the narrow lines are collapsed and the whole description goes
                // into descWide, with its last line left unjustified.
                imgEmission.setVisibility(View.INVISIBLE);
                desc.setVisibility(View.GONE);
                desc2.setVisibility(View.GONE);
                desc3.setVisibility(View.GONE);
                desc4.setVisibility(View.GONE);
                desc5.setVisibility(View.GONE);
                if (epgItem.desc != null) {
                    descWide.setText(epgItem.desc);
                } else {
                    descWide.setText("");
                }
                params = (RelativeLayout.LayoutParams) descWide
                        .getLayoutParams();
                params.setMargins(0, ToolsEcran.dpToPx(7), 0, 0);
            }
            descWide.setLayoutParams(params);

            // The progress refresh thread is started only from this branch, so it runs only after
            // a programme with a start date has been shown.
            refreshAuto();

        } else {
            // INVISIBLE rather than GONE keeps these blocks' space, so the layout does not shift
            // around the unavailable label.
            blocInfosProgramme.setVisibility(View.INVISIBLE);
            blocInfosEpisode.setVisibility(View.INVISIBLE);
            if (blocProgrammesSuivants != null) {
                blocProgrammesSuivants.setVisibility(View.INVISIBLE);
            }
            libProgrammeIndisponible.setVisibility(View.VISIBLE);
        }
    }


    public void affProgrammesSuivants() {

        // Nothing is shown until setEpgSuiv has supplied a list.
        if (listEpgSuiv == null) {
            return;
        }
        TextView libHeureDeb1 = null;
        TextView libProgramme1 = null;
        TextView libHeureDeb2 = null;
        TextView libProgramme2 = null;
        TextView libHeureDeb3 = null;
        TextView libProgramme3 = null;
        // The label lookup follows the same rule as in affInfos: footer views when the host holds
        // the footer, otherwise the fragment's own layout.
        if (footerContenu != null) {
            try {
                libHeureDeb1 = (TextView) footerContenu.findViewById(R.id.libHeureDebSuiv1);
                libProgramme1 = (TextView) footerContenu.findViewById(R.id.libProgrammeSuiv1);
                libHeureDeb2 = (TextView) footerContenu.findViewById(R.id.libHeureDebSuiv2);
                libProgramme2 = (TextView) footerContenu.findViewById(R.id.libProgrammeSuiv2);
                libHeureDeb3 = (TextView) footerContenu.findViewById(R.id.libHeureDebSuiv3);
                libProgramme3 = (TextView) footerContenu.findViewById(R.id.libProgrammeSuiv3);
            } catch (Exception ex) {
                log.e("affInfos", "libs pros suiv - erreur - " + ex.getMessage());
            }
        } else {
            libHeureDeb1 = (TextView) vue.findViewById(R.id.libHeureDebSuiv1);
            libProgramme1 = (TextView) vue.findViewById(R.id.libProgrammeSuiv1);
            libHeureDeb2 = (TextView) vue.findViewById(R.id.libHeureDebSuiv2);
            libProgramme2 = (TextView) vue.findViewById(R.id.libProgrammeSuiv2);
            libHeureDeb3 = (TextView) vue.findViewById(R.id.libHeureDebSuiv3);
            libProgramme3 = (TextView) vue.findViewById(R.id.libProgrammeSuiv3);
        }
        // Slot n is filled from entry n-1 when the list is long enough and collapsed otherwise;
        // for example a two-entry list fills slots one and two and hides slot three.
        if (listEpgSuiv.size() > 0) {
            EpgItem epgItem1 = listEpgSuiv.get(0);
            libHeureDeb1.setText(epgItem1.getStrHeureDeb());
            libProgramme1.setText(epgItem1.libelle);
            libHeureDeb1.setVisibility(View.VISIBLE);
            libProgramme1.setVisibility(View.VISIBLE);
        } else {
            libHeureDeb1.setVisibility(View.GONE);
            libProgramme1.setVisibility(View.GONE);
        }
        if (listEpgSuiv.size() > 1) {
            EpgItem epgItem2 = listEpgSuiv.get(1);
            libHeureDeb2.setText(epgItem2.getStrHeureDeb());
            libProgramme2.setText(epgItem2.libelle);
            libHeureDeb2.setVisibility(View.VISIBLE);
            libProgramme2.setVisibility(View.VISIBLE);
        } else {
            libHeureDeb2.setVisibility(View.GONE);
            libProgramme2.setVisibility(View.GONE);
        }
        if (listEpgSuiv.size() > 2) {
            EpgItem epgItem3 = listEpgSuiv.get(2);
            libHeureDeb3.setText(epgItem3.getStrHeureDeb());
            libProgramme3.setText(epgItem3.libelle);
            libHeureDeb3.setVisibility(View.VISIBLE);
            libProgramme3.setVisibility(View.VISIBLE);
        } else {
            libHeureDeb3.setVisibility(View.GONE);
            libProgramme3.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the given view's height to WRAP_CONTENT; it needs the view to already have layout
     * params.
     */
    public void setHeightWrapContent(View vue) {
        ViewGroup.LayoutParams params = vue.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        vue.setLayoutParams(params);
    }

    public void splitDesc(String desc) {
        JustifyTextView desc1 = (JustifyTextView) vue.findViewById(R.id.desc);
        JustifyTextView desc2 = (JustifyTextView) vue.findViewById(R.id.desc2);
        JustifyTextView desc3 = (JustifyTextView) vue.findViewById(R.id.desc3);
        JustifyTextView desc4 = (JustifyTextView) vue.findViewById(R.id.desc4);
        JustifyTextView desc5 = (JustifyTextView) vue.findViewById(R.id.desc5);
        TextView descWide = (JustifyTextView) vue.findViewById(R.id.descWide);
        // Each line starts as justified; a line loses justification only if it consumes the end of
        // the text, so the final short line is not stretched across the width.
        desc1.justifierLaDerniereLigne = true;
        desc2.justifierLaDerniereLigne = true;
        desc3.justifierLaDerniereLigne = true;
        desc4.justifierLaDerniereLigne = true;
        desc5.justifierLaDerniereLigne = true;

        // The flags are set before this check, so with a null description the lines keep their
        // earlier text and are all marked justified.
        if (desc == null) {
            return;
        }
        try {
            // -- desc1 --
            desc = splitDescAffecteTexte(desc1, desc);
            if (desc.equals("")) {
                desc1.justifierLaDerniereLigne = false;
            }
            // -- desc2 --
            desc = splitDescAffecteTexte(desc2, desc);
            if (desc.equals("")) {
                desc2.justifierLaDerniereLigne = false;
            }

            // -- desc3 --
            desc = splitDescAffecteTexte(desc3, desc);
            if (desc.equals("")) {
                desc3.justifierLaDerniereLigne = false;
            }
            // -- desc4 --
            desc = splitDescAffecteTexte(desc4, desc);
            if (desc.equals("")) {
                String text = (String) desc4.getText();
                desc4.justifierLaDerniereLigne = false;
            }
            // -- desc5 --
            desc = splitDescAffecteTexte(desc5, desc);
            if (desc.equals("")) {
                desc5.justifierLaDerniereLigne = false;
            }
            // Text left after five lines goes into descWide below the image; if everything fit,
            // this sets descWide to the empty remainder.
            descWide.setText(desc);

        }  catch (Exception ex) {
            // On any failure the first line shows an error text and all other description views
            // are emptied, so no partial split stays on screen.
            desc1.setText("Erreur desc");
            desc2.setText("");
            desc3.setText("");
            desc4.setText("");
            desc5.setText("");
            descWide.setText("");
        }
    }

    private String splitDescAffecteTexte(TextView ref, String desc) {
        // A missing view or an empty or null text ends the chain: the empty remainder makes the
        // callers treat the text as finished.
        if (ref == null) {
            return "";
        }
        if (ToolsString.isVideOuNull(desc)) {
            return "";
        }
        try {
            Paint paint = ref.getPaint();

            // breakText counts how many leading characters fit within the view's current width in
            // pixels, measured forwards with the view's own Paint.
            int nbLettre = paint.breakText(desc, 0, desc.length(), true,
                    ref.getWidth(), null);
            // If the whole remaining text fits, it goes into this view and nothing is left for the
            // next line.
            if (desc.length() == nbLettre) {
                ref.setText(desc);
                return "";
            }

            // The cut is moved back to the last space or hyphen, whichever comes later. For
            // example, with "Un film de cape" and 12 fitting characters, the cut "Un film de c"
            // has a space at 10, so "Un film de" is shown and "cape" is returned.
            String monStringCoupe = desc.substring(0, nbLettre);
            int pos1 = monStringCoupe.lastIndexOf(" ");
            int pos2 = monStringCoupe.lastIndexOf("-");
            int posUtile;
            // A later hyphen wins: with a cut of "porte-av", the hyphen at 5 beats the absence of
            // a space, so "porte" is shown and "avions" is returned without the hyphen.
            if (pos2 > pos1) {
                posUtile = pos2;
            } else {
                posUtile = pos1;
            }
            // With neither a space nor a hyphen, the whole cut is shown and the remainder starts
            // one character after it.
            if (pos1 < 0 && pos2 < 0) {
                posUtile = monStringCoupe.length();
            }

            monStringCoupe = monStringCoupe.substring(0, posUtile);
            ref.setText(monStringCoupe);
            // Skipping posUtile + 1 drops the space or hyphen at the cut; the extra check removes
            // one more space when the break falls on a double space.
            desc = desc.substring(posUtile + 1);
            if (desc.startsWith(" ")) {
                desc = desc.substring(1);
            }
            return desc;
        } catch (Exception ex) {
            log.e("splitDescAffecteTexte", "erreur");
            ex.printStackTrace();
            // The error text is returned as the remainder, so the next line in splitDesc displays
            // it.
            return "Erreur split";
        }
    }

    public void refreshAuto() {

        // Only one refresh thread may exist; later calls from affInfos reuse the running one,
        // which always reads the current epgItem field.
        if (refreshThread != null) {
            return;
        }
        refreshThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The loop runs until onDetach sets refreshThread to null; an interrupt only
                    // cuts one sleep short, after which one more update is posted before the
                    // condition is checked.
                    while (EnregChaineFreeboxFragment.this.refreshThread != null) {
                        try {
                            Thread.sleep(30 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // View updates must run on the main thread, so each tick posts a task to
                        // the main Looper and updates only the progress bar and its two
                        // alternative labels.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                ProgressBar pbDuree = (ProgressBar) vue.findViewById(R.id.pbDuree);
                                TextView libSeparateurHeure = (TextView) vue.findViewById(R.id.libSeparateurHeure);
                                TextView libStatutHeure = (TextView) vue.findViewById(R.id.libStatutHeure);
                                if (epgItem != null) {

                                    if (epgItem.getPourcentageAvancement() <= 100) {
                                        pbDuree.setProgress(epgItem.getPourcentageAvancement());
                                        pbDuree.setVisibility(View.VISIBLE);
                                        libSeparateurHeure.setVisibility(View.GONE);
                                        libStatutHeure.setVisibility(View.GONE);
                                    } else {
                                        pbDuree.setVisibility(View.GONE);
                                        libSeparateurHeure.setVisibility(View.VISIBLE);
                                        libStatutHeure.setVisibility(View.VISIBLE);
                                    }
                                }

                            }
                        });
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // The thread is started only when a main programme exists, and at minimum priority since
        // it sleeps most of the time.
        if (epgItem != null) {

            refreshThread.setPriority(Thread.MIN_PRIORITY);
            refreshThread.start();
        }

    }

    /**
     * Remplace la description du precedent par celle de l'eit en parametre car c'est le même
     * @param eit
     */
    public void majEpgNow(EpgItem eit) {
        try {
            // The description is copied only when both items have the same idEpg, but the screen
            // is redrawn in every case; any exception, including a null eit or epgItem, is only
            // logged.
            if (eit.idEpg().equals(epgItem.idEpg())) epgItem.desc = eit.desc;
            affInfos();
        } catch (Exception ex) {
            log.e("majEpgNow", "Erreur : " + ex.getMessage());
        }
    }

    /**
     * Attribue une listes les programmes suivants a celui definit par l'epg principal
     * @param listEpgSuiv
     */
    public void setEpgSuiv(List<EpgItem> listEpgSuiv) {
        // The field keeps the caller's own list, and the removals below change that same list.
        this.listEpgSuiv = listEpgSuiv;
        try {
            // Items are gathered first and removed after the loop, because removing from a list
            // while iterating it with for-each raises ConcurrentModificationException.
            ArrayList<EpgItem> aSupprimer = new ArrayList<>();
            for (EpgItem item : listEpgSuiv) {
                // Items starting at or before the main programme's start are dropped, leaving only
                // later programmes. This needs setEpgItemPrincipal to have been called first;
                // otherwise the exception is printed and nothing is displayed.
                if (item.dateDeb.before(epgItem.dateDeb)
                        || item.dateDeb.equals(epgItem.dateDeb)) {
                    aSupprimer.add(item);
                }
            }
            for (EpgItem item : aSupprimer) {
                listEpgSuiv.remove(item);
            }
            affProgrammesSuivants();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public View getHeader(final View header) {
        // headerContenu is set at once and again on the first layout pass, after which the
        // listener removes itself so it runs only once.
        final ViewTreeObserver observer = header.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver
                    .OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    headerContenu = header;
                    observer.removeOnGlobalLayoutListener(this);
                }
            });
        }
        headerContenu = header;
        // The channel block's container in the fragment layout is hidden, and the block itself is
        // moved into the host's header.
        ViewGroup contBloc = vue.findViewById(R.id.conteneurBlocChaine);
        contBloc.setVisibility(View.GONE);
        // The block is detached from its parent only on the first call; later calls return the
        // cached view because it can no longer be found in vue.
        if (headerBlock != null) {
            return headerBlock;
        } else {
            View chaineBloc = vue.findViewById(R.id.blocChaine);
            contBloc.removeView(chaineBloc);
            headerBlock = chaineBloc;
            return chaineBloc;
        }
    }

    @Override
    public View getFooter(final View footer) {
        // Same pattern as getHeader: footerContenu is set immediately and again on the first
        // layout, then the listener unregisters itself.
        final ViewTreeObserver observer = footer.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver
                    .OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    footerContenu = footer;
                    observer.removeOnGlobalLayoutListener(this);
                }
            });
        }

        footerContenu = footer;
        ViewGroup contBloc = vue.findViewById(R.id.conteneurBlocProgrammesSuivants);
        contBloc.setVisibility(View.GONE);
        if (footerBlock != null) {
            return footerBlock;
        } else {
            // After removal, blocProgrammesSuivants is reachable only through footerBlock, and
            // affInfos and affProgrammesSuivants then look up its labels through footerContenu.
            View bloc = vue.findViewById(R.id.blocProgrammesSuivants);
            contBloc.removeView(bloc);
            footerBlock = bloc;
            return bloc;
        }
    }

    public void setDetailsChaineFreeboxFragmentListener(DetailsChaineFreeboxFragmentListener listener) {
        detailsListener = listener;
    }
}

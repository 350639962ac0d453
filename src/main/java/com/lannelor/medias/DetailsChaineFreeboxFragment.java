/*
 * Shows a TV channel's details in a fragment: a header with logo, name, channel number and
 * favourite toggle, the current programme with a progress bar, image and description, and up to
 * three following programmes. The host calls setChaineFreebox, setEpgItemPrincipal and setEpgSuiv,
 * and moves the channel block and the following-programmes block into its own containers through
 * getHeader and getFooter, after which affInfos finds those widgets in headerContenu and
 * footerContenu. Drawing waits for the fragment to be visible and laid out, because the
 * description is split by measured widths. A background thread started by refreshAuto redraws the
 * progress every 30 seconds until onDetach clears it.
 */
package com.lannelor.medias;

import android.app.Activity;
import android.content.res.Resources;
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

public class DetailsChaineFreeboxFragment extends FragmentAvecHeader {
    public ToolsLog log = new ToolsLog("DetailsChaineFreeboxFragment", ToolsLog.NIVEAU_DEBUG_VVV);


    /**
     * Told when the favourite flag is toggled and, on phones only, when the user swipes right; it
     * may be null, and every call site checks for that.
     */
    public DetailsChaineFreeboxFragmentListener listener;

    /**
     * Channel block taken out of the fragment layout on the first getHeader call and returned
     * unchanged on later calls, so the same child is never removed twice; footerView plays the
     * same role for getFooter.
     */
    public View headerView;
    public View footerView;

    public interface DetailsChaineFreeboxFragmentListener {
        public void chaineFavoriteChange(ChaineFreebox chaineFreebox);
        public void precedent();
    }
    public static final int DEFAULT_INDEX = 0;

    private ChaineFreebox chaineFreebox;
    private EpgItem epgItem;
    private List<EpgItem> listEpgSuiv;
    /**
     * Height of descRef measured on the first layout pass; 0 means not yet measured, which is how
     * the layout listener knows to trigger the first draw.
     */
    private int memDescHeight;

    /**
     * Thread chargé de mettre à jour la partie horaire des infos d'un programme en cours.
     */
    public Thread refreshThread;

    /**
     * Root of the inflated layout; every body widget lookup goes through it, so all drawing
     * methods need onCreateView to have run first.
     */
    private View vue;
    private View vueDetails;

    public boolean isTablette;

    public void setDetailsChaineFreeboxFragmentListener(DetailsChaineFreeboxFragmentListener detailsChaineFreeboxFragmentListener) {
        this.listener = detailsChaineFreeboxFragmentListener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Inflates the layout, adds swipe handling on phones, and arms the layout listener that
     * performs the first real draw once sizes are known.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        vue = inflater.inflate(R.layout.details_chaine_freebox_fragment2,container,false);

        // Tablets get no swipe listener, so precedent is only reachable by swiping on phones.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            vue.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
                public void onSwipeRight() {
                    if (listener != null) {
                        listener.precedent();
                    }
                }
                public void onSwipeLeft() {
                }
                public void onSwipeBottom() {
                }
                public void onSwipeTop() {
                }
            });
        }

        // descRef is only a probe: before layout getHeight returns 0, and the description split
        // needs laid-out widths, so the draw waits for this view to be measured.
        final TextView descRef = (TextView) vue.findViewById(R.id.descRef);
        ViewTreeObserver vto = descRef.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is never removed and runs on every layout pass; this check
                    // limits the draw to the first pass, and if descRef still measures 0 the field
                    // stays 0 and the next pass tries again.
                    if (memDescHeight == 0) {
                        memDescHeight = descRef.getHeight();
                        affInfosTemporise();
                    }

                }
            });
        }

        return vue;
    }


    /**
     * Shortcut used by majEpgNow; it passes true, so old description text is always cleared first.
     */
    public void affInfos(){
       affInfos(true);
    }
    /**
     * Fills the header from chaineFreebox and the body from epgItem, and must run on the UI
     * thread. Each header widget is set in its own try, so a missing header container
     * (headerContenu null before getHeader) or a null channel only logs and the other widgets are
     * still set. When isNouvelleInfo is true, the description views are blanked before being
     * refilled.
     */
    @MainThread
    public void affInfos(final Boolean isNouvelleInfo){
        RelativeLayout blocInfosProgramme = (RelativeLayout) vue.findViewById(R.id.blocInfosProgramme);
        RelativeLayout blocInfosEpisode = (RelativeLayout) vue.findViewById(R.id.blocInfosEpisode);
        RelativeLayout blocProgrammesSuivants = null;
        // Once the host has taken the footer, the following-programmes block lives there;
        // otherwise it is still inside vue. It can end up null, hence the null checks below.
        if (footerContenu != null) {
            try {
                blocProgrammesSuivants = (RelativeLayout) footerContenu.findViewById(R.id.blocProgrammesSuivants);
            } catch (Exception e) {
                log.e("affInfos", "libs pros suiv - erreur - " + e.getMessage());
            }
        } else {
            blocProgrammesSuivants =
                    (RelativeLayout) vue.findViewById(R.id.blocProgrammesSuivants);
        }

        // Logo chaine
        try {
            ImageView imgLogoChaine = (ImageView) headerContenu.findViewById(R.id.imgLogoChaine);
            chaineFreebox.setImageLogo(imgLogoChaine);
        } catch (Exception e) {
            log.e("affInfos", "imgLogoChaine - erreur - " + e.getMessage());
        }

        // Nom chaine
        try {
            TextView libChaine = (TextView) headerContenu.findViewById(R.id.libelle);
            libChaine.setText(chaineFreebox.libelle);
        } catch (Exception e) {
            log.e("affInfos", "libChaine - erreur - " + e.getMessage());
        }

        // bouton favoris
        try {
            final ImageButton btnFavoris = (ImageButton) headerContenu.findViewById(R.id.btnFavoris);
            // The icon shows the current state; the click handler flips the flag on the shared
            // ChaineFreebox object itself, so the listener receives the already updated instance.
            if (chaineFreebox.isFavoris) {
                btnFavoris.setImageDrawable(getContext().getResources().getDrawable(R.drawable.favoris_on));
            } else {
                btnFavoris.setImageDrawable(getContext().getResources().getDrawable(R.drawable.favoris));
            }
            btnFavoris.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chaineFreebox.isFavoris = !chaineFreebox.isFavoris;
                    if (chaineFreebox.isFavoris) {
                        btnFavoris.setImageDrawable(getContext().getResources().getDrawable(R.drawable.favoris_on));
                    } else {
                        btnFavoris.setImageDrawable(getContext().getResources().getDrawable(R.drawable.favoris));
                    }
                    if (listener != null){
                        listener.chaineFavoriteChange(chaineFreebox);
                    }
                }
            });
        } catch (Exception e) {
            log.e("btnFavoris", "imgLogoChaine - erreur - " + e.getMessage());
        }

        // NumCanal
        try {
            TextView numcanal = (TextView) headerContenu.findViewById(R.id.numCanal);
            // Appending "" builds a String, so the CharSequence overload of setText is used.
            numcanal.setText(chaineFreebox.numCanal + "");
        } catch (Exception e) {
            log.e("affInfos", "numCanal - erreur - " + e.getMessage());
        }


        TextView libProgramme = (TextView) vue.findViewById(R.id.libProgramme);
        TextView libProgrammeIndisponible = (TextView) vue.findViewById(R.id.libProgrammeIndisponible);

        TextView libSecondaire = (TextView) vue.findViewById(R.id.libSecondaire);
        TextView libSaison = (TextView) vue.findViewById(R.id.libSaison);
        TextView libCategorie = (TextView) vue.findViewById(R.id.libCategorie);
        TextView libHeureDeb = (TextView) vue.findViewById(R.id.libHeureDeb);
        TextView libHeureFin = (TextView) vue.findViewById(R.id.libHeureFin);
        ProgressBar pbDuree = (ProgressBar) vue.findViewById(R.id.pbDuree);
        ImageView imgEmission = (ImageView) vue.findViewById(R.id.imgEmission);
        ImageView imgRestriction = (ImageView) vue.findViewById(R.id.imgRestriction);
        ImageView imgFlagPayante = (ImageView) vue.findViewById(R.id.imgFlagPayante);

        // With no programme or no start date, the info blocks are hidden and the "unavailable"
        // label is shown; refreshAuto is only reached in the else branch.
        if ((epgItem == null) || (epgItem.dateDeb == null)){
            blocInfosProgramme.setVisibility(View.INVISIBLE);
            blocInfosEpisode.setVisibility(View.INVISIBLE);
            if (blocProgrammesSuivants!=null){
                blocProgrammesSuivants.setVisibility(View.INVISIBLE);
            }
            libProgrammeIndisponible.setVisibility(View.VISIBLE);
        }
        else {
            blocInfosProgramme.setVisibility(View.VISIBLE);
            blocInfosEpisode.setVisibility(View.VISIBLE);
            if (blocProgrammesSuivants!=null){
                blocProgrammesSuivants.setVisibility(View.VISIBLE);
            }
            libProgrammeIndisponible.setVisibility(View.INVISIBLE);

            // Nom du programme
            libProgramme.setText(epgItem.libelle);

            // category
            libCategorie.setText(epgItem.categorie);

            // libelle secondaire (si renseigné)
            if ((epgItem.libelleSec==null) || (epgItem.libelleSec.length() <= 1)) {
                // A secondary title of null or at most one character (for example "-") is hidden
                // with GONE, so its space collapses.
                libSecondaire.setVisibility(View.GONE);
            } else {
                libSecondaire.setVisibility(View.VISIBLE);
                libSecondaire.setText(epgItem.libelleSec);
            }

            // Saison
            if ((epgItem.getNumSaisonEpisodeLong()==null) || (epgItem.getNumSaisonEpisodeLong().length() <= 1)) {
                // Same rule as the secondary title: season/episode text of one character or less
                // is dropped from the layout.
                libSaison.setVisibility(View.GONE);
            } else {
                libSaison.setVisibility(View.VISIBLE);
                libSaison.setText(epgItem.getNumSaisonEpisodeLong());
            }

            // horaire debut
            libHeureDeb.setText(epgItem.getStrHeureDeb());

            // horaire fin
            libHeureFin.setText(epgItem.getStrHeureFin());

            // separateur et status heure
            TextView libSeparateurHeure = (TextView) vue.findViewById(R.id.libSeparateurHeure);
            TextView libStatutHeure = (TextView) vue.findViewById(R.id.libStatutHeure);

            // Barre progression
            int avancement = epgItem.getPourcentageAvancement();
            // Up to 100 percent the programme is taken as running and the bar is shown; above
            // that, the bar is hidden and the separator and status labels appear. For example, 45
            // sets the bar to 45, while 120 hides it. refreshAuto repeats this rule every 30
            // seconds.
            if(avancement <= 100) {
                pbDuree.setProgress(epgItem.getPourcentageAvancement());
                pbDuree.setVisibility(View.VISIBLE);
                libSeparateurHeure.setVisibility(View.GONE);
                libStatutHeure.setVisibility(View.GONE);
            } else {
                pbDuree.setVisibility(View.GONE);
                libSeparateurHeure.setVisibility(View.VISIBLE);
                libStatutHeure.setVisibility(View.VISIBLE);
            }

            // image emission
            Boolean isImageFound = false;
            // Picasso loads the image asynchronously; isImageFound only means a URL of more than
            // one character exists, not that the load succeeded.
            if ((epgItem.urlImage != null) && (epgItem.urlImage.length() > 1)) {
                Picasso.with(imgEmission.getContext()).load(epgItem.urlImage).into(imgEmission);
                isImageFound = true;
            }

            // description
            JustifyTextView desc = (JustifyTextView) vue.findViewById(R.id.desc);
            JustifyTextView desc2 = (JustifyTextView) vue.findViewById(R.id.desc2);
            JustifyTextView desc3 = (JustifyTextView) vue.findViewById(R.id.desc3);
            JustifyTextView desc4 = (JustifyTextView) vue.findViewById(R.id.desc4);
            JustifyTextView desc5 = (JustifyTextView) vue.findViewById(R.id.desc5);
            JustifyTextView descWide = (JustifyTextView) vue.findViewById(R.id.descWide);
            // The wide area never stretches its last line, unlike the columns, which splitDesc
            // sets to justify.
            descWide.justifierLaDerniereLigne = false;

            // Blanking matters because splitDesc leaves columns it does not reach untouched;
            // without it, a shorter new text would leave old lines behind.
            if (isNouvelleInfo) {
                desc.setText("");
                desc2.setText("");
                desc3.setText("");
                desc4.setText("");
                desc5.setText("");
                descWide.setText("");
            }

            // With an image, the text flows through the five columns beside it and any overflow
            // goes to descWide, pulled up by a -2dp margin. Without one, the columns are GONE and
            // descWide gets the whole text with a 7dp top margin.
            if (isImageFound) {
                imgEmission.setVisibility(View.VISIBLE);
                desc.setVisibility(View.VISIBLE);
                desc2.setVisibility(View.VISIBLE);
                desc3.setVisibility(View.VISIBLE);
                desc4.setVisibility(View.VISIBLE);
                desc5.setVisibility(View.VISIBLE);

                if (!ToolsString.isVideOuNull(epgItem.desc)) {
                    splitDesc(epgItem.desc);
                } else {
                    // Only the first column is cleared here; the others rely on the earlier
                    // blanking when isNouvelleInfo is true.
                    desc.setText("");
                }
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) descWide.getLayoutParams();
                lp.setMargins(0, ToolsEcran.dpToPx(-2), 0, 0);
                descWide.setLayoutParams(lp);
            } else {
                // pas d'image : Zone description élargié
                imgEmission.setVisibility(View.INVISIBLE);
                desc.setVisibility(View.GONE);
                desc2.setVisibility(View.GONE);
                desc3.setVisibility(View.GONE);
                desc4.setVisibility(View.GONE);
                desc5.setVisibility(View.GONE);
                if (epgItem.desc != null){
                    descWide.setText(epgItem.desc);
                } else {
                    descWide.setText("");
                }
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) descWide.getLayoutParams();
                lp.setMargins(0, ToolsEcran.dpToPx(7), 0, 0);
                descWide.setLayoutParams(lp);
            }

            // refreshAuto returns at once if a thread already exists, so repeated redraws do not
            // stack refresh threads.
            refreshAuto();
        }
    }

    /**
     * Delays the draw until the fragment is shown. A background thread polls isVisible every 2 ms,
     * then waits 50 ms more so widths are settled, then posts affInfos(true) to the UI thread.
     * isAdded is checked before getActivity, which returns null when detached, and again on the UI
     * thread, because the fragment may detach between the post and the run.
     */
    public void affInfosTemporise(){
        Thread t1 = new Thread(new Runnable() {
            @Override
            public void run() {
                while (! isVisible()){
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
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                affInfos(true);
                            }
                        }
                    });
                }
            }
        });
        t1.setPriority(Thread.MIN_PRIORITY);
        t1.start();
    }

    /**
     * Fills up to three rows of following programmes; row i is shown only if the list holds more
     * than i items. For example, a list of 2 shows rows 1 and 2 and sets row 3 to GONE. It does
     * nothing while the list is null.
     */
    public void affProgrammesSuivants() {
        if (listEpgSuiv==null) {return;}
        TextView libHeureDebSuiv1 = null;
        TextView libProgrammeSuiv1 = null;
        TextView libHeureDebSuiv2 = null;
        TextView libProgrammeSuiv2 = null;
        TextView libHeureDebSuiv3 = null;
        TextView libProgrammeSuiv3 = null;

        // Lookups follow the same rule as in affInfos: use the footer container if the host has
        // taken it, otherwise vue.
        if (footerContenu != null) {
            try {
                libHeureDebSuiv1 = (TextView) footerContenu.findViewById(R.id.libHeureDebSuiv1);
                libProgrammeSuiv1 = (TextView) footerContenu.findViewById(R.id.libProgrammeSuiv1);
                libHeureDebSuiv2 = (TextView) footerContenu.findViewById(R.id.libHeureDebSuiv2);
                libProgrammeSuiv2 = (TextView) footerContenu.findViewById(R.id.libProgrammeSuiv2);
                libHeureDebSuiv3 = (TextView) footerContenu.findViewById(R.id.libHeureDebSuiv3);
                libProgrammeSuiv3 = (TextView) footerContenu.findViewById(R.id.libProgrammeSuiv3);
            } catch (Exception e) {
                log.e("affInfos", "libs pros suiv - erreur - " + e.getMessage());
            }
        } else {
            libHeureDebSuiv1 = (TextView) vue.findViewById(R.id.libHeureDebSuiv1);
            libProgrammeSuiv1 = (TextView) vue.findViewById(R.id.libProgrammeSuiv1);
            libHeureDebSuiv2 = (TextView) vue.findViewById(R.id.libHeureDebSuiv2);
            libProgrammeSuiv2 = (TextView) vue.findViewById(R.id.libProgrammeSuiv2);
            libHeureDebSuiv3 = (TextView) vue.findViewById(R.id.libHeureDebSuiv3);
            libProgrammeSuiv3 = (TextView) vue.findViewById(R.id.libProgrammeSuiv3);
        }


        if (listEpgSuiv.size() > 0) {
            EpgItem epg1 = listEpgSuiv.get(0);
            libHeureDebSuiv1.setText(epg1.getStrHeureDeb());
            libProgrammeSuiv1.setText(epg1.libelle);
            libHeureDebSuiv1.setVisibility(View.VISIBLE);
            libProgrammeSuiv1.setVisibility(View.VISIBLE);
        } else {
            libHeureDebSuiv1.setVisibility(View.GONE);
            libProgrammeSuiv1.setVisibility(View.GONE);
        }
        if (listEpgSuiv.size() > 1) {
            EpgItem epg2 = listEpgSuiv.get(1);
            libHeureDebSuiv2.setText(epg2.getStrHeureDeb());
            libProgrammeSuiv2.setText(epg2.libelle);
            libHeureDebSuiv2.setVisibility(View.VISIBLE);
            libProgrammeSuiv2.setVisibility(View.VISIBLE);
        } else {
            libHeureDebSuiv2.setVisibility(View.GONE);
            libProgrammeSuiv2.setVisibility(View.GONE);
        }
        if (listEpgSuiv.size() > 2) {
            EpgItem epg3 = listEpgSuiv.get(2);
            libHeureDebSuiv3.setText(epg3.getStrHeureDeb());
            libProgrammeSuiv3.setText(epg3.libelle);
            libHeureDebSuiv3.setVisibility(View.VISIBLE);
            libProgrammeSuiv3.setVisibility(View.VISIBLE);
        } else {
            libHeureDebSuiv3.setVisibility(View.GONE);
            libProgrammeSuiv3.setVisibility(View.GONE);
        }
    }

    public void initDetails(){
    }

    /**
     * Puts into desct as much of desc as fits on one line of its current width, cut at the last
     * space or hyphen, and returns the rest with that separator dropped. It returns "" when the
     * view is null, the text is empty or everything fits, and returns "Erreur split" on exception,
     * which then flows into the next column. For example, "alpha beta-gamma delta" with 12
     * characters fitting gives "alpha beta-g": space at 5, hyphen at 10, so the cut is at 10,
     * "alpha beta" is shown and "gamma delta" is returned.
     */
    private String splitDescAffecteTexte(TextView desct, String desc){
        if (desct == null) {
            return "";
        }
        if (ToolsString.isVideOuNull(desc)) {
            return "";
        }
        try {
            Paint paint = desct.getPaint();

            // With a width of 0 (not yet laid out), breakText returns 0, the view gets "" and the
            // whole text is returned, so everything would cascade down to descWide; that is why
            // drawing waits for layout.
            int nb_char = paint.breakText(desc, 0, desc.length(), true, desct.getWidth(), null);
            if (desc.length() == nb_char) {
                desct.setText(desc);
                return "";
            }
            String texteAffichable = desc.substring(0, nb_char);

            int espace = texteAffichable.lastIndexOf(" ");
            int diese = texteAffichable.lastIndexOf("-");
            // le plus tard parmi diese et espace
            int coupure = espace;
            if (diese > espace) {coupure = diese;}
            // si pas d'espace ou de punc
            if ((espace < 0 ) && (diese < 0 )) {coupure = nb_char;}

            // When there is no space or hyphen, the cut falls at nb_char, so a word is split
            // mid-way and no character is dropped.
            texteAffichable = texteAffichable.substring(0, coupure);
            desct.setText(texteAffichable);

            // le caractère de coupure (espace ou tiret) n'est pas repris
            String s2 = desc.substring(coupure < nb_char ? coupure + 1 : coupure);
            // s'il y a un espace, on le supprime
            if (s2.startsWith(" ")) {
                s2 = s2.substring(1);
            }
            return s2;
        } catch (Exception e) {
            log.e("splitDescAffecteTexte", "erreur");
            e.printStackTrace();
            return "Erreur split";
        }
    }

    /**
     * Copies only the description from the given item into the current one and redraws; the other
     * fields of the argument are ignored. If the current item is null, the exception is logged and
     * nothing is redrawn.
     */
    public void majEpgNow(EpgItem epgItem) {
        try {
            boolean isVieuxProg = (epgItem.idEpg().equals(this.epgItem.idEpg()));
            this.epgItem.desc = epgItem.desc;
            affInfos();
        } catch (Exception e) {
            log.e("majEpgNow", "Erreur : " + e.getMessage());
        }
    }

    /**
     * Stores the channel without drawing it; affInfos reads it on the next redraw.
     */
    public void setChaineFreebox(ChaineFreebox chaineFreebox){
        this.chaineFreebox = chaineFreebox;
    }

    /**
     * Chains splitDescAffecteTexte through desc, desc2 to desc5, one line's width each, and puts
     * whatever remains into descWide. Each column justifies its last line except the one where the
     * text ends, so a short final line is not stretched. For text filling two and a half columns,
     * desc3 returns "" and loses justification, while desc4 and desc5 get empty input and keep
     * their previous text.
     */
    public void splitDesc(String desc){
        JustifyTextView desc1 = (JustifyTextView) vue.findViewById(R.id.desc);
        JustifyTextView desc2 = (JustifyTextView) vue.findViewById(R.id.desc2);
        JustifyTextView desc3 = (JustifyTextView) vue.findViewById(R.id.desc3);
        JustifyTextView desc4 = (JustifyTextView) vue.findViewById(R.id.desc4);
        JustifyTextView desc5 = (JustifyTextView) vue.findViewById(R.id.desc5);
        TextView descWide = (JustifyTextView) vue.findViewById(R.id.descWide);

        desc1.justifierLaDerniereLigne = true;
        desc2.justifierLaDerniereLigne = true;
        desc3.justifierLaDerniereLigne = true;
        desc4.justifierLaDerniereLigne = true;
        desc5.justifierLaDerniereLigne = true;

        // The justification flags are reset before this early return, so they hold even when there
        // is no text.
        if (desc == null) {
            return;
        }

        try {

            String desc2Texte = splitDescAffecteTexte(desc1, desc);
            // changement de frame
            if (desc2Texte.equals("")) {desc1.justifierLaDerniereLigne = false;}
            String desc3Texte = splitDescAffecteTexte(desc2, desc2Texte);
            // changement de frame
            if (desc3Texte.equals("")) {desc2.justifierLaDerniereLigne = false;}
            String desc4Texte = splitDescAffecteTexte(desc3, desc3Texte);
            // changement de frame
            if (desc4Texte.equals("")) {desc3.justifierLaDerniereLigne = false;}
            String desc5Texte = splitDescAffecteTexte(desc4, desc4Texte);
            // changement de frame
            if (desc5Texte.equals("")) {String test = (String) desc4.getText(); desc4.justifierLaDerniereLigne = false;}
            String descWideTexte = splitDescAffecteTexte(desc5, desc5Texte);
            // changement de frame
            if (descWideTexte.equals("")) { desc5.justifierLaDerniereLigne = false;}
            descWide.setText(descWideTexte);
        } catch (Exception e) {
            // Any failure replaces the whole description with an error marker in the first column
            // and blanks the rest.
            desc1.setText("Erreur desc");
            desc2.setText("");
            desc3.setText("");
            desc4.setText("");
            desc5.setText("");
            descWide.setText("");
        }
    }

    /**
     * Starts one background thread that wakes every 30 seconds and posts a progress update to the
     * main looper, applying the same 100 percent rule as affInfos. The loop reads refreshThread on
     * each pass and ends once onDetach sets it to null. The posted code reads epgItem when it
     * runs, so a programme set later through setEpgItemPrincipal is picked up.
     */
    public void refreshAuto(){

        if (refreshThread != null){
            return;
        }
        refreshThread = new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    while (refreshThread != null) {
                        try {
                            Thread.sleep(30 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ProgressBar pbDuree = (ProgressBar) vue.findViewById(R.id.pbDuree);
                                TextView libSeparateurHeure = (TextView) vue.findViewById(R.id.libSeparateurHeure);
                                TextView libStatutHeure = (TextView) vue.findViewById(R.id.libStatutHeure);

                                if (epgItem==null) {return;}
                                int avancement = epgItem.getPourcentageAvancement();
                                if (avancement <= 100) {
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
                        });
                    }
                }catch (Exception e){
                e.printStackTrace();
                }
            }
        });
        if (epgItem!=null) {
            refreshThread.setPriority(Thread.MIN_PRIORITY);
            refreshThread.start();
        }
    }

    /**
     * Stores the programme and schedules a delayed draw instead of drawing at once, because the
     * view may not be visible or measured yet.
     */
    public void setEpgItemPrincipal(EpgItem epgItem){
        this.epgItem = epgItem;
        affInfosTemporise();
    }


    /**
     * Keeps the given list, not a copy, and removes from it every item starting at or before the
     * current programme's start, so the caller's list is changed too. For example, with the
     * current programme at 20:00 and items at 19:00, 20:00 and 21:00, only 21:00 remains. Removals
     * are collected first, because removing while iterating would throw
     * ConcurrentModificationException. The current programme must be set first; otherwise the
     * exception is printed, and the list stays stored unfiltered and not shown.
     */
    public void setEpgSuiv(List<EpgItem> listEpgSuiv){
        this.listEpgSuiv = listEpgSuiv;
        ArrayList<EpgItem> listEpgAEnlever = new ArrayList<EpgItem>();
        try {
            for (EpgItem epgSuiv : listEpgSuiv) {
                if (epgSuiv.dateDeb.before(epgItem.dateDeb) || (epgSuiv.dateDeb.equals(epgItem.dateDeb))) {
                    listEpgAEnlever.add(epgSuiv);
                }
            }
            for (EpgItem epgASuppr : listEpgAEnlever) {
                listEpgSuiv.remove(epgASuppr);
            }
            affProgrammesSuivants();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fonction qui force la hauteur à wrap_content
     * @param vue
     */
    public void setHeightWrapContent(View vue){
        // The view must already have layout params, which are reused and changed in place.
        ViewGroup.LayoutParams layoutParams =	vue.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        vue.setLayoutParams(layoutParams);
    }

    @Override
    public View getHeader(View view) {
        final ViewTreeObserver vto = view.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    headerContenu = view;
                    vto.removeOnGlobalLayoutListener(this);
                }
            });
        }
        headerContenu = view;
        ViewGroup tmp = ((ViewGroup) vue.findViewById(R.id.conteneurBlocChaine));
        tmp.setVisibility(View.GONE);

        if (headerView != null) {
            return headerView;
        }

        View vGroupFleche = vue.findViewById(R.id.blocChaine);
        tmp.removeView(vGroupFleche);
        headerView = vGroupFleche;
        return vGroupFleche;
    }

    @Override
    public View getFooter(View view) {
        final ViewTreeObserver vto = view.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    footerContenu = view;
                    vto.removeOnGlobalLayoutListener(this);
                }
            });
        }
        footerContenu = view;
        ViewGroup tmp = ((ViewGroup) vue.findViewById(R.id.conteneurBlocProgrammesSuivants));
        tmp.setVisibility(View.GONE);

        if (footerView != null) {
            return footerView;
        }

        View vProcSuivants = vue.findViewById(R.id.blocProgrammesSuivants);
        tmp.removeView(vProcSuivants);
        footerView = vProcSuivants;
        return vProcSuivants;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            refreshThread.interrupt();
            refreshThread = null;
        } catch (Exception e) {}
    }
}

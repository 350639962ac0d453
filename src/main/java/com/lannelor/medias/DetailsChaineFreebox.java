/*
 * Builds and fills an information panel for one Freebox channel: its name, logo, channel number, a
 * favourite toggle, the programme airing now and up to three following programmes. The caller sets
 * the channel with setChaineFreebox and the current programme with setEpgNow, then calls
 * affAfficher, which inflates the layout once and places it in a container. setEpgSuiv and
 * majEpgNow later refresh parts of the same view. The display methods read chaineFreebox and
 * vueDetails without null checks. Toggling the favourite flag changes the channel object itself
 * and notifies the optional listener.
 */
package com.lannelor.medias;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lannelor.tools.EpgItem;
import com.lannelor.tools.ToolsLog;

import java.util.ArrayList;
import java.util.List;

// Panneau d'infos lors de l'affichage des chaines de la freebox

public class DetailsChaineFreebox
{
    public ToolsLog log=new ToolsLog("DetailsChaineFreebox",ToolsLog.NIVEAU_DEBUG_VVV);

    /**
     * Optional; when null, a favourite change is only stored on the channel object.
     */
    public DetailsChaineFreeboxListener listener;

    /**
     * Called after the favourite button has flipped isFavoris, with the channel carrying its new
     * value.
     */
    public interface DetailsChaineFreeboxListener
    {
        void chaineFavoriteChange(ChaineFreebox chaine);
    }


    private ChaineFreebox chaineFreebox;

    private EpgItem epgItem;

    /**
     * Following programmes. This is the caller's own list, and setEpgSuiv removes entries from it.
     */
    private List<EpgItem> listEpgSuiv;

    private View vueDetails;

    public Activity activity;

    public DetailsChaineFreebox(Activity activity)
    {

       this.activity=activity;

    } //---

    public void affAfficher(ViewGroup leCadre)
    {
        initDetails();

        // Clearing the container first leaves this panel as its only child; a second call re-adds
        // the same inflated view.
        leCadre.removeAllViews();
        leCadre.addView(vueDetails);


        affInfos();

    } //---


    public void affInfos()
    {
        affInfos(true);
    }

    /**
     * Needs initDetails and setChaineFreebox to have run first. The channel part is always filled,
     * while the programme blocks are shown only when an epgItem is set.
     */
    public void affInfos(Boolean avecInfosSuiv)
    {


        RelativeLayout blocInfosProgramme = (RelativeLayout) vueDetails.findViewById(R.id.blocInfosProgramme);
        RelativeLayout blocInfosEpisode = (RelativeLayout) vueDetails.findViewById(R.id.blocInfosEpisode);
        ImageView imgLogoChaine=(ImageView) vueDetails.findViewById(R.id.imgLogoChaine);
        TextView libelle = (TextView) vueDetails.findViewById(R.id.libelle);
        TextView libProgramme = (TextView) vueDetails.findViewById(R.id.libProgramme);
        TextView libSecondaire = (TextView) vueDetails.findViewById(R.id.libSecondaire);
        TextView libSaison = (TextView) vueDetails.findViewById(R.id.libSaison);
        TextView libCategorie = (TextView) vueDetails.findViewById(R.id.libCategorie);
        TextView libHeureDeb = (TextView) vueDetails.findViewById(R.id.libHeureDeb);
        TextView libHeureFin = (TextView) vueDetails.findViewById(R.id.libHeureFin);
        ProgressBar pbDuree = (ProgressBar) vueDetails.findViewById(R.id.pbDuree);
        ImageView imgEmission = (ImageView) vueDetails.findViewById(R.id.imgEmission);
        ImageView imgRestriction = (ImageView) vueDetails.findViewById(R.id.imgRestriction);
        ImageView imgFlagPayante = (ImageView) vueDetails.findViewById(R.id.imgFlagPayante);
        TextView numCanal = (TextView) vueDetails.findViewById(R.id.numCanal);
        TextView desc = (TextView) vueDetails.findViewById(R.id.desc);

        ImageButton btnFavoris = (ImageButton) vueDetails.findViewById(R.id.btnFavoris);

        // Infos chaine
        libelle.setText(chaineFreebox.libelle);
        chaineFreebox.setImageLogo(imgLogoChaine);

        // Concatenation with an empty string turns numCanal into a String for setText.
        numCanal.setText(""+chaineFreebox.numCanal);

        // The icon follows the stored flag on every call; setOnClickListener below replaces any
        // handler set by an earlier call.
        if (chaineFreebox.isFavoris) {btnFavoris.setImageDrawable(activity.getResources().getDrawable(R.drawable.favoris_on));} else
        {btnFavoris.setImageDrawable(activity.getResources().getDrawable(R.drawable.favoris));}
        btnFavoris.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The flag is flipped before the icon is chosen, so the icon always shows the new
                // value.
                chaineFreebox.isFavoris= !chaineFreebox.isFavoris;
                if (chaineFreebox.isFavoris) {btnFavoris.setImageDrawable(activity.getResources().getDrawable(R.drawable.favoris_on));} else
                {btnFavoris.setImageDrawable(activity.getResources().getDrawable(R.drawable.favoris));}

                // et on previent le controler si cela change
                if (listener!=null) {listener.chaineFavoriteChange(chaineFreebox);}
            }
        });


        // infos emission
        if (epgItem==null) // pas d'info sur l'emission
        {
            // INVISIBLE keeps the blocks' space in the layout. The early return leaves every
            // programme field holding whatever text it had before.
            blocInfosProgramme.setVisibility(View.INVISIBLE);
            blocInfosEpisode.setVisibility(View.INVISIBLE);
            return;
        }
         else // on a les infos
         {
             blocInfosProgramme.setVisibility(View.VISIBLE);
             blocInfosEpisode.setVisibility(View.VISIBLE);

             // titre emission
             libProgramme.setText(epgItem.libelle);

             // categorie
             libCategorie.setText(epgItem.categorie);

             // Heure debut
             libHeureDeb.setText( epgItem.getStrHeureDeb());

             // Heure fin
             libHeureFin.setText(epgItem.getStrHeureFin());

             // Duree
             pbDuree.setProgress(epgItem.getPourcentageAvancement());

             // Libelle Secondaire
             if (epgItem.libelleSec == null || epgItem.libelleSec.length() <=1)
             {
                 // A secondary title of length 0 or 1 counts as absent and its line is collapsed
                 // to zero height. Otherwise the max height is lifted so a collapse from an
                 // earlier programme does not hide the text.
                 libSecondaire.setHeight(0);
             } else
             {libSecondaire.setMaxHeight(Integer.MAX_VALUE); libSecondaire.setText(epgItem.libelleSec);}

             // Saison et Episode
             String libSaisonEpisode="";
             // Example: season 2 and episode 5 give "Saison 2  Episode 5". With both at 0 the
             // string stays empty and the line is collapsed.
             if (epgItem.numSaison > 0 ) {libSaisonEpisode+="Saison "+epgItem.numSaison+"  ";}
             if (epgItem.numEpisode > 0) {libSaisonEpisode+="Episode "+epgItem.numEpisode;}

             if (libSaisonEpisode==null || libSaisonEpisode.length() <=1)
             {
                 libSaison.setHeight(0);
             } else
             {libSaison.setMaxHeight(Integer.MAX_VALUE); libSaison.setText(libSaisonEpisode);}


             // Image emission
             Boolean imgOK=false;

             // Picasso loads the image asynchronously. imgOK only records that a URL longer than
             // one character exists, not that loading succeeded.
             if (epgItem.urlImage != null && epgItem.urlImage.length()>1)
             {
                 Picasso.with(imgEmission.getContext()).load(epgItem.urlImage).into(imgEmission);
                 imgOK=true;
             }


            // Description de l'emission
            if (imgOK) {
                imgEmission.setVisibility(View.VISIBLE);
                // With an image, the description is spread over the five narrow lines beside it,
                // and the remainder goes to descWide.
                splitDesc(epgItem.desc);
            } else
            { // image chaine absente. Description
                imgEmission.setVisibility(View.INVISIBLE);
                TextView desc1 = (TextView) vueDetails.findViewById(R.id.desc);
                TextView desc2 = (TextView) vueDetails.findViewById(R.id.desc2);
                TextView desc3 = (TextView) vueDetails.findViewById(R.id.desc3);
                TextView desc4 = (TextView) vueDetails.findViewById(R.id.desc4);
                TextView desc5 = (TextView) vueDetails.findViewById(R.id.desc5);
                TextView descWide = (TextView) vueDetails.findViewById(R.id.descWide);
                // Without an image, the five narrow lines are collapsed. The whole description
                // goes into descWide, which a 20-pixel top margin moves down.
                desc1.setHeight(0);
                desc2.setHeight(0);
                desc3.setHeight(0);
                desc4.setHeight(0);
                desc5.setHeight(0);
                if (epgItem.desc != null) {descWide.setText(epgItem.desc+"                                 ");   }
                else {descWide.setText("");     }

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) descWide.getLayoutParams();
                params.setMargins(0,20,0,0);
                descWide.setLayoutParams(params);
            }

         }


    }


    /**
     * Shows the start time and title of up to three following programmes, and collapses both views
     * of any slot past the list size. Example: a list of two fills slots 1 and 2 and collapses
     * slot 3.
     */
    public void affProgrammesSuivants()
    {
        // tests
        if (listEpgSuiv==null) {return;}

        TextView libHeureDebSuiv1 = (TextView) vueDetails.findViewById(R.id.libHeureDebSuiv1);
        TextView libProgrammeSuiv1 = (TextView) vueDetails.findViewById(R.id.libProgrammeSuiv1);
        TextView libHeureDebSuiv2 = (TextView) vueDetails.findViewById(R.id.libHeureDebSuiv2);
        TextView libProgrammeSuiv2 = (TextView) vueDetails.findViewById(R.id.libProgrammeSuiv2);
        TextView libHeureDebSuiv3 = (TextView) vueDetails.findViewById(R.id.libHeureDebSuiv3);
        TextView libProgrammeSuiv3 = (TextView) vueDetails.findViewById(R.id.libProgrammeSuiv3);

        if (listEpgSuiv.size() > 0)
        {
            EpgItem ei=listEpgSuiv.get(0);
            libHeureDebSuiv1.setText(ei.getStrHeureDeb());
            libProgrammeSuiv1.setText(ei.libelle);
        } else
        {
            libHeureDebSuiv1.setHeight(0);
            libProgrammeSuiv1.setHeight(0);
        }

        if (listEpgSuiv.size() > 1)
        {
            EpgItem ei=listEpgSuiv.get(1);
            libHeureDebSuiv2.setText(ei.getStrHeureDeb());
            libProgrammeSuiv2.setText(ei.libelle);
        } else
        {
            libHeureDebSuiv2.setHeight(0);
            libProgrammeSuiv2.setHeight(0);
        }

        if (listEpgSuiv.size() > 2)
        {
            EpgItem ei=listEpgSuiv.get(2);
            libHeureDebSuiv3.setText(ei.getStrHeureDeb());
            libProgrammeSuiv3.setText(ei.libelle);
        } else
        {
            libHeureDebSuiv3.setHeight(0);
            libProgrammeSuiv3.setHeight(0);
        }



    } //---

    // Création du layout vue pour les details de la chaine
    public void initDetails()
    {

        // The layout is inflated only once; later calls keep the existing view with its current
        // contents.
        if (vueDetails != null) {return;}

        LayoutInflater inflater = LayoutInflater.from(activity);
        // The view is inflated without a parent, so its layout parameters are set here to fill the
        // container it is added to.
        vueDetails = inflater.inflate(R.layout.details_chaine_freebox_card, null);
        vueDetails.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

    }


    /**
     * Copies only the description, and only when both items have the same idEpg; the stored item's
     * other fields are kept. Requires setEpgNow to have run with a non-null item.
     */
    public void majEpgNow(EpgItem epgItem)
    {
        // la description n'est reprise que pour le meme programme
        if (epgItem.idEpg().equals(this.epgItem.idEpg())) {this.epgItem.desc=epgItem.desc;}
        affInfos(false);

    } //---


    public void setChaineFreebox(ChaineFreebox chaineFreebox)
    {
        this.chaineFreebox=chaineFreebox;
    } //---

    public void setDetailsChaineFreeboxListener(DetailsChaineFreeboxListener listener)
    {
        this.listener=listener;
    } //---

    public void setEpgNow(EpgItem epgItem)
    {
        this.epgItem = epgItem;
    } //---

    public void setEpgSuiv(List<EpgItem> listEpgSuiv)
    {
        // The caller's list itself is kept, so the removals below also change it for the caller.
        this.listEpgSuiv = listEpgSuiv;

        try
        {
            // on enleve ceux d'avant l'heure de debut de l'epgnow
            List<EpgItem> listEpgJetable = new ArrayList<EpgItem>();

            // Entries are gathered first and removed afterwards, because removing during a
            // for-each over the same list would throw ConcurrentModificationException.
            for (EpgItem epgItem_ : this.listEpgSuiv)
            {
                // Drops entries starting at or before the current programme's start. Example: with
                // the current programme at 20:00, entries at 19:00 and 20:00 go and 21:00 stays.
                // setEpgNow must run first; any exception is printed, and the following programmes
                // are then not displayed.
                if (epgItem_.dateDeb.before(epgItem.dateDeb) || epgItem_.dateDeb.equals(epgItem.dateDeb) ) { listEpgJetable.add(epgItem_);}
            }

            for (EpgItem epgItem_ : listEpgJetable)
            {
                this.listEpgSuiv.remove(epgItem_);

            }

            affProgrammesSuivants();
        } catch (Exception e) {e.printStackTrace();}
    }


    /**
     * Each narrow line takes as much text as fits its current width, and the remainder is passed
     * to the next line. Whatever is left after the fifth line goes to descWide. A null description
     * leaves all lines unchanged.
     */
    public void splitDesc(String desc)
    {
        if (desc == null)
        {
            return;
        }

        TextView desc1 = (TextView) vueDetails.findViewById(R.id.desc);
        TextView desc2 = (TextView) vueDetails.findViewById(R.id.desc2);
        TextView desc3 = (TextView) vueDetails.findViewById(R.id.desc3);
        TextView desc4 = (TextView) vueDetails.findViewById(R.id.desc4);
        TextView desc5 = (TextView) vueDetails.findViewById(R.id.desc5);
        TextView descWide = (TextView) vueDetails.findViewById(R.id.descWide);

        // lignes remises a leur hauteur (mise a 0 pour une emission sans image)
        desc1.setMaxHeight(Integer.MAX_VALUE);
        desc2.setMaxHeight(Integer.MAX_VALUE);
        desc3.setMaxHeight(Integer.MAX_VALUE);
        desc4.setMaxHeight(Integer.MAX_VALUE);
        desc5.setMaxHeight(Integer.MAX_VALUE);


        desc = splitDescAffecteTexte(desc1, desc);
        desc = splitDescAffecteTexte(desc2, desc);
        desc = splitDescAffecteTexte(desc3, desc);
        desc = splitDescAffecteTexte(desc4, desc);
        desc = splitDescAffecteTexte(desc5, desc);

        descWide.setText(desc+"                                 ");


    } //---

    /**
     * Returns the part of texte that did not fit in desc, ready for the next line; a null view or
     * null text gives an empty remainder.
     */
    private String splitDescAffecteTexte(TextView desc, String texte)
    {
        if (desc == null)  {return "";}
        if (texte == null) {return "";}
        if (texte == "") { return "";}

        int coupure;
        String texteAffichable;
        String texte3;
        try
        {
            // partie du texte qui tient dans la largeur de la zone, coupee au dernier espace ou tiret
            texteAffichable = texte.substring(0, desc.getPaint().breakText(texte, 0, texte.length(), true, desc.getWidth(), null));
            // A later hyphen wins over a space, and the character at the cut appears on neither
            // line. Example: if only "Un film de gu" of "Un film de guerre" fits, the cut is the
            // space at index 10. "Un film de" is shown and "guerre" is returned.
            coupure = texteAffichable.lastIndexOf(" ");
            int coupureTiret = texteAffichable.lastIndexOf("-");
            if (coupureTiret > coupure) {coupure=coupureTiret;}
            // ni espace ni tiret : coupure a la largeur, aucun caractere saute
            if (coupure < 0) {desc.setText(texteAffichable); return texte.substring(texteAffichable.length());}

            desc.setText(texteAffichable.substring(0, coupure));
            texte=texte.substring(coupure+1);
            texte3 = texte.substring(0,0);
            if (texte3 == " " ) {texte=texte.substring(1);}

        } catch (Exception e)
        {
            // Every exception is raised before texte is reassigned, so the text comes back as
            // received and the next line gets it whole.
            log.e("splitDescAffecteTexte", "erreur " + e.getMessage());
        }


        return texte;
    }
}

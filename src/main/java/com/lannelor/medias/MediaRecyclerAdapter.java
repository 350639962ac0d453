/*
 * Shows a list of Media in a RecyclerView with an optional header, an optional footer and one ad
 * slot, mapping each adapter position to a view type and to an index into items. getItemViewType
 * and onBindViewHolder apply the same offsets: one for the header, and one more past positionAd
 * when ads are on and both header and footer exist. traitementsListe builds items from a fixed
 * list and a programme-guide list: it merges them, sorts them by Media's natural order, then
 * either removes entries with the same num or flags later programmes of the same channel. getMedia
 * and getMediaParOrdre2 search the result and skip the flagged programmes.
 */
package com.lannelor.medias;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lannelor.tools.EpgItem;
import com.lannelor.tools.Media;
import com.lannelor.tools.RecyclerViewAdapter;
import com.lannelor.tools.ToolsEcran;
import com.lannelor.tools.ToolsLog;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class MediaRecyclerAdapter extends RecyclerViewAdapter<Media> {

    public ToolsLog log = new ToolsLog("MediaRecyclerAdapter", ToolsLog.NIVEAU_NORMAL );

    /**
     * Of these layout values, only TYPE_LAYOUT_TV and TYPE_LAYOUT_ACCUEIL_TABLETTE are tested in
     * the card choice below; any other value, including TYPE_LAYOUT_ACCUEIL_SMARTPHONE, takes the
     * density-based branch.
     */
    public static int TYPE_LAYOUT_STANDARD = 0;
    public static int TYPE_LAYOUT_ACCUEIL_SMARTPHONE = 1;
    public static int TYPE_LAYOUT_TV = 2;
    public static int TYPE_LAYOUT_ACCUEIL_TABLETTE = 10;


    //Liste permettant d'aggréger des medias fixes manuellement
    public List<Media> listeMediasFixe;

    /**
     * Programme-guide entries last passed to setListeMediasParEpg; traitementsListe merges them
     * into items or uses them as items directly.
     */
    public List<Media> listeMediasParEpg;
    /**
     * Current programmes: onBindViewHolder reads them by the item's index, and getEpgNow by
     * channel id.
     */
    public List<EpgItem> listeEpgNow = null;

    public String groupe;
    public String categorie;
    public int typeLayout = TYPE_LAYOUT_STANDARD;

    /**
     * Used to inflate the ad card and to measure the screen width.
     */
    private Activity mActivity;
    /**
     * Set only by setAdView; the ad slot exists only when it is true and the adapter has both a
     * header and a footer.
     */
    private boolean isAd = false;
    /**
     * Adapter position of the ad slot; a value of 0 or less turns the slot off.
     */
    public int positionAd = 8;

    public MediaRecyclerAdapterListener mediaRecyclerAdapterListener;

    public MediaRecyclerAdapter(Activity activity, List<Media> items,List<EpgItem>listeEpgNow) {
        super(activity, items, 80 );
        this.listeEpgNow = listeEpgNow;
        mActivity = activity;
    }

    public MediaRecyclerAdapter(Activity activity, List<Media> items, List<EpgItem>listeEpgNow, int typeLayout) {
        super(activity, items, 80 );
        this.listeEpgNow = listeEpgNow;
        this.typeLayout = typeLayout;
        mActivity = activity;
    }

    /**
     * Linear search that returns the first entry whose idChaine matches. It returns null when
     * there is no list, when nothing matches, or when the loop throws.
     */
    private EpgItem getEpgNow(int idChaine)
    {
        try
        {
            if( listeEpgNow != null )
            {
                for (EpgItem epgNow : listeEpgNow) {
                    if (epgNow.idChaine == idChaine) return epgNow;
                }
            }
            return null;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        List<Media> tempItems = items;
        int positionTemp = position;

        int itemViewType;
        // Si le header a été défini
        if( headerView != null )
        {
            // 1ere position : header
            if( position == 0 )
            {
                itemViewType = 0;
            }
            // Sans footer, seul le décalage du header s'applique
            else if( footerView == null )
            {
                positionTemp = position - 1;
                itemViewType = tempItems.get(positionTemp).typeMedia;
            }
            // Dernière position : footer
            else if( position == (getItemCount() - 1) )
            {
                itemViewType = 9;
            }
            else
            {
                // Définir l'emplacement des pub
                if( positionAd > 0 && isAd && position == positionAd) itemViewType = 8;
                    // Si dépasse l'emplacement des pub
                else if (positionAd > 0 && isAd && position > positionAd)
                {
                    // One step back for the header and one for the ad slot already passed.
                    positionTemp = position -2;
                    itemViewType = tempItems.get(positionTemp).typeMedia;
                }
                // Dans les autres cas
                else
                {
                    positionTemp = position - 1;
                    itemViewType = tempItems.get(positionTemp).typeMedia;
                }
            }
        }
        else
        {
            if( footerView != null )
            {
                // Dernière position : footer
                if( position == (getItemCount() - 1) )
                {
                    itemViewType = 9;
                }
                else
                {
                    // With no header there is no shift, and the ad slot is never placed.
                    itemViewType = tempItems.get(positionTemp).typeMedia;
                }

            }
            else
            {
                itemViewType = tempItems.get(positionTemp).typeMedia;
            }
        }
        return itemViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // 0 : header, 9 : footer, 8 : pub
        if (viewType == 0)
        {
            return new HeaderViewHolder(headerView);
        }
        else if (viewType == 9)
        {
            return new FooterViewHolder(footerView);
        }
        else if (viewType == 8)
        {
            // Inflated with no parent, so the card gets no layout params from the RecyclerView.
            View adItemView = LayoutInflater.from(mActivity).inflate(R.layout.media_pub_card, null, false);

            RecyclerView.ViewHolder adViewHolder = new AdViewHolder(adItemView);

            // Hands each new ad container to the listener, which can fill it.
            if( mediaRecyclerAdapterListener != null ) mediaRecyclerAdapterListener.pubConteneurCharge(adViewHolder.itemView);
            return adViewHolder;
        }
        // 10 et 20 : chaines Freebox
        else if (viewType == 10  || viewType == 20 )
        {
            if( typeLayout == TYPE_LAYOUT_TV)
            {
                View itemCard = LayoutInflater.from(parent.getContext()).inflate(R.layout.chaine_freebox_card_mini_new, parent, false);
                return new ChaineFreebox.ChaineFreeboxViewHolder(itemCard);
            }
            else
            {
                if( typeLayout == TYPE_LAYOUT_ACCUEIL_TABLETTE )
                {
                    View itemCard = inflater.inflate(R.layout.chaine_freebox_card_new, parent, false);
                    return new ChaineFreebox.ChaineFreeboxViewHolder(itemCard);
                }
                else
                {
                    // Example: density 3 with a portrait width of 411dp picks the md card; density
                    // 2 with exactly 360dp picks the standard card, because the width test is
                    // strict.
                    float densiteEcranpx = parent.getResources().getDisplayMetrics().density;
                    if( densiteEcranpx >= 2 && ToolsEcran.largeurEcranTotalPortraitDp(mActivity) > 360 )
                    {
                        View itemCard = inflater.inflate(R.layout.chaine_freebox_card_md_new, parent, false);
                        return new ChaineFreebox.ChaineFreeboxViewHolder(itemCard);
                    }
                    else
                    {
                        View itemCard = inflater.inflate(R.layout.chaine_freebox_card_new, parent, false);
                        return new ChaineFreebox.ChaineFreeboxViewHolder(itemCard);
                    }
                }
            }
        }
        // 11 : chaine Twitch
        else if( viewType == 11)
        {
            View itemCard = inflater.inflate(R.layout.chaine_twitch_card, parent, false);
            return new ChaineTwitch.ChaineTwitchViewHolder(itemCard);
        }
        // 12 : radio
        else if(viewType == 12)
        {
            View itemCard = inflater.inflate(R.layout.chaine_radio_card, parent, false);
            return new ChaineRadio.ChaineRadioViewHolder(itemCard);
        }
        else
        {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position)
    {

        log.d(ToolsLog.NIVEAU_DEBUG_VV, "onBindViewHolder", "position : " + position + " - isCategorie : " + isCategorie);
        //Si le header est défini, la position est décalée de 1
        int positionTemp = headerView != null ?  (position - 1) : position;
        // Le décalage n'intervient que si les pub sont activées (avec header et footer, comme getItemViewType)
        if( positionAd > 0 && isAd && headerView != null && footerView != null && positionTemp >= positionAd ) positionTemp--;
        boolean isAfficherCategorie = false;

        if( typeLayout == TYPE_LAYOUT_TV )
        {
            isAfficherCategorie = true;
        }

        if( holder instanceof ChaineFreebox.ChaineFreeboxViewHolder )
        {
            // The previous item is read so that a programme on the same channel as the row above
            // can be shown greyed.
            Media mediaPrecedent = null;

            if( positionTemp >= 1 )
            {
                try {
                    // Failures reading the previous item are only logged; the row is then bound as
                    // not greyed.
                    mediaPrecedent = items.get(positionTemp - 1);
                }
                catch (Exception e)
                {
                    log.e("onBindViewHolder", "Erreur : " + e.getMessage());
                }
            }
            Media item = items.get(positionTemp);

            if( item instanceof EpgItem )
            {
                boolean isGrise=false;

                if( mediaPrecedent instanceof EpgItem )
                {
                    if( ((EpgItem) item).idChaine == ((EpgItem) mediaPrecedent).idChaine )isGrise = true;
                }

                // An EpgItem row is drawn through the channel it belongs to, with the programme
                // attached to that channel before binding.
                ChaineFreebox chaineFreebox = (ChaineFreebox) ((EpgItem) items.get(positionTemp)).getMedia();
                chaineFreebox.epgItem = items.get(positionTemp);

                // The selection is matched on num against the base adapter's idItemSelectionne.
                boolean isMediaSelectionne = chaineFreebox.num == idItemSelectionne;
                chaineFreebox.bindViewHolder( (ChaineFreebox.ChaineFreeboxViewHolder) holder, position, listener, (EpgItem) items.get(positionTemp), isMediaSelectionne, isCategorie, isAfficherCategorie, isGrise);
            }
            else
            {
                ChaineFreebox chaineFreebox = (ChaineFreebox) items.get(positionTemp);

                try
                {
                    // The current programme is paired by list index, not by channel id, so index N
                    // of items gets entry N of listeEpgNow. When the list is shorter, the row
                    // binds with no programme.
                    if( listeEpgNow != null && positionTemp <= listeEpgNow.size() - 1 )
                    {
                        boolean isMediaSelectionne = chaineFreebox.num == idItemSelectionne;
                        chaineFreebox.bindViewHolder((ChaineFreebox.ChaineFreeboxViewHolder) holder, position, listener, listeEpgNow.get(positionTemp), isMediaSelectionne, isCategorie, isAfficherCategorie, false);
                    }
                    else
                    {
                        boolean isMediaSelectionne = chaineFreebox.num == idItemSelectionne;
                        chaineFreebox.bindViewHolder((ChaineFreebox.ChaineFreeboxViewHolder) holder, position, listener, null, isMediaSelectionne, isCategorie, isAfficherCategorie, false);
                    }
                }
                catch (Exception e)
                {
                    log.e("onBindViewHolder", "Erreur " + e.getMessage());
                }
            }
        }
        else if( holder instanceof ChaineTwitch.ChaineTwitchViewHolder )
        {
            ChaineTwitch chaineTwitch = (ChaineTwitch) items.get(positionTemp);
            chaineTwitch.bindViewHolder(holder, position, listener);
        }
        else if( holder instanceof ChaineRadio.ChaineRadioViewHolder )
        {
            ChaineRadio chaineRadio = (ChaineRadio) items.get(positionTemp);
            chaineRadio.bindViewHolder(holder, position, listener);
        }

    }

    /**
     * Maps num to libelle in item order. A repeated num keeps the spot of its first entry but
     * takes the later label, because LinkedHashMap keeps insertion order when a key is put again.
     */
    public Map<Integer,String> getListeNumMedias() {
        Map<Integer,String> listeMedias = new LinkedHashMap<Integer,String>();
        try  {
            if( items != null )
            {
                for( Media media : items )
                {
                    listeMedias.put(media.num, media.libelle);
                }
            }
        }
        catch (Exception e)
        {
            log.e("getListeNumMedias", "Erreur - " + e.getMessage());
        }

        return listeMedias;
    }

    /**
     * The loop never breaks, so when several items share numMedia, the last one not flagged
     * isProgrammeSuivant is returned. It returns null when none matches or the search throws.
     */
    public Media getMedia(int numMedia)
    {
        Media mediaTrouveDansListe = null;
        try
        {
            for (Iterator<Media> i = items.iterator(); i.hasNext(); ) {
                Media media = i.next();
                if( media.num == numMedia )
                {
                    if( !media.isProgrammeSuivant )
                    {
                        //Pour éviter de sélectionner et donc diffuser les suivantes de l'EPG
                        mediaTrouveDansListe = media;
                    }
                }
            }
        }
        catch (Exception e )
        {
            log.e("getMedia", "Erreur : " + e.getMessage());
            return null;
        }
        return mediaTrouveDansListe;
    }

    /**
     * Returns the first item in list order whose ordre2 is at least the given value and that is
     * not a later programme. Example: with ordre2 values 3, 5, 7 and a request for 4, the item
     * with 5 is returned.
     */
    public Media getMediaParOrdre2(int ordre2)
    {
        Media mediaTrouveDansListe = null;
        try
        {
            for (Iterator<Media> i = items.iterator(); i.hasNext(); ) {
                Media media = i.next();
                if( media.ordre2 >= ordre2 ) {
                    //Pour éviter de sélectionner et donc diffuser les suivantes de l'EPG
                    if (!media.isProgrammeSuivant) {
                        mediaTrouveDansListe = media;
                        return mediaTrouveDansListe;
                    }
                }
            }
        }
        catch (Exception e )
        {
            log.e("getMediaParOrdre2", "Erreur : " + e.getMessage());
            return null;
        }
        return mediaTrouveDansListe;
    }


    /**
     * The result is a new list in comparator order. When addAll meets an element that compares
     * equal to one already in the set, it keeps the one already there, so among items whose num
     * compares equal, the earlier one in the input stays.
     */
    public  LinkedList<Media> removeDuplicates(LinkedList<Media> list) {
        TreeSet<Media> set = new TreeSet<Media>(new Comparator<Media>() {
            @Override
            public int compare(Media o1, Media o2) {

                if( o1.num == o2.num )
                {
                    return 0;
                }
                // Ordre du tri, puis numéro : un ordre total, les doublons se rencontrent
                return o1.compareTo(o2) != 0 ? o1.compareTo(o2) : Integer.compare(o1.num, o2.num);

            }
        });
        set.addAll(list);

        return new LinkedList<Media>(set);
    }


    @Override
    public void setAdView() {
        // Turning on isAd makes getItemViewType and onBindViewHolder reserve positionAd for the
        // ad.
        super.setAdView() ;
        isAd = true;
    }

    /**
     * Expects a non-null list, because its size is logged first. Then it rebuilds items by merging
     * with the programme-guide list and removing duplicates.
     */
    public void setListeMediasFixe(List<Media> listeMediasFixe) {

        log.d(ToolsLog.NIVEAU_DEBUG_VV, "setListeMediasFixe", libelle + " size fixe : " + listeMediasFixe.size() );
        this.listeMediasFixe = listeMediasFixe;
        traitementsListe(true, false);
    }

    /**
     * Replaces items as given, with no merge, no sort and no removal of duplicates.
     */
    public void setListeMediasGloabDirect(List<Media> listeMedias)
    {
        this.items = listeMedias;
    }

    /**
     * Default path: merge with the fixed list, and keep one entry per num.
     */
    public void setListeMediasParEpg(List<Media> listeMediasParEpg)
    {
        //Pour activer la possibilité de lire les EPG suivantes (1 possibilité par chaine)
        boolean isListeMultiplesEpgParMedias = false;

        boolean isAggegerAvecMediasFixes = true;
        setListeMediasParEpg( listeMediasParEpg, isAggegerAvecMediasFixes, isListeMultiplesEpgParMedias);
    }

    /**
     * A null list is ignored, which leaves the previous listeMediasParEpg and items in place.
     */
    public void setListeMediasParEpg( List<Media> listeMediasParEpg, boolean isAggegerAvecMediasFixes, boolean isListeMultiplesEpgParMedias )
    {
        if( listeMediasParEpg == null )
        {
            log.d(ToolsLog.NIVEAU_DEBUG_VV, "setListeMediasParEpg", libelle + " size epg : null" );
        }
        else
        {
            log.d(ToolsLog.NIVEAU_DEBUG_VV, "setListeMediasParEpg", libelle + " size epg : " + listeMediasParEpg.size());

            this.listeMediasParEpg = listeMediasParEpg;
            if( this.listeMediasParEpg != null )
            {
                traitementsListe(isAggegerAvecMediasFixes, isListeMultiplesEpgParMedias);
            }
        }
    }

    public void setMediaRecyclerAdapterListener(MediaRecyclerAdapterListener mediaRecyclerAdapterListener)
    {
        this.mediaRecyclerAdapterListener = mediaRecyclerAdapterListener;
    }

    @Override public void onViewRecycled(RecyclerView.ViewHolder holder)
    {
        super.onViewRecycled(holder);
    }

    public void setTypeLayout(int typeLayout) {
        this.typeLayout = typeLayout;
    }

    public interface MediaRecyclerAdapterListener
    {
        void pubConteneurCharge(View itemView);
    }

    /**
     * Must run after listeMediasFixe or listeMediasParEpg changes, since items is rebuilt only
     * here.
     */
    public void traitementsListe( boolean isAggegerAvecMediasFixes, boolean isListeMultiplesEpgParMedias )
    {

        log.d( ToolsLog.NIVEAU_DEBUG_V, "traitementsListe", libelle + " - isAggegerAvecMediasFixes : " + isAggegerAvecMediasFixes +  " - isListeMultiplesEpgParMedias : " + isListeMultiplesEpgParMedias);

        //traitement toute liste : merge + tri + dedoubling
        if( isAggegerAvecMediasFixes )
        {
            if( items != null )
            {
                // Clearing happens in place, so any other holder of this same list object sees it
                // emptied and refilled.
                items.clear();
            }
            else
            {
                items = new LinkedList<Media>();
            }

            if (listeMediasFixe != null) {
                // Fixed media are added before programme-guide media; after the sort, this order
                // only matters for items that compare equal.
                items.addAll(listeMediasFixe);
            }
            if (listeMediasParEpg != null) {
                items.addAll(listeMediasParEpg);
            }
        }
        else
        {
            // Without merging, items is the programme-guide list object itself, so the sort below
            // reorders the caller's list.
            items = listeMediasParEpg;
        }

        try
        {
            if( items != null ) Collections.sort( items );
        }
        catch (Exception e)
        {
            // If the sort fails, the list keeps its merged order, and the next step still runs.
            log.e("traitementsListe", "Erreur lors du tri " + libelle + " - " + e.getMessage()  );
            e.printStackTrace();
        }

        if( items != null )
        {
            if( isListeMultiplesEpgParMedias )
            {
                //On ne supprime pas les EPG
                EpgItem lastEpgItem = null;
                log.d(ToolsLog.NIVEAU_DEBUG_VV, "traitementsListe", "On flag les EpgItem qui ne sont pas les 1er de chaque chaine" );
                // The sort is expected to put programmes of one channel next to each other, since
                // only the item just before is compared. The flag is only ever set to true here,
                // never cleared.
                for( Media mediaItem : items)
                {
                    if( mediaItem instanceof EpgItem )
                    {
                        if( lastEpgItem != null )
                        {
                            if( ((EpgItem) mediaItem).idChaine == lastEpgItem.idChaine )
                            {
                                ((EpgItem) mediaItem).isProgrammeSuivant = true;
                            }
                        }
                        lastEpgItem = ((EpgItem) mediaItem);
                    }
                    else
                    {
                        log.d(ToolsLog.NIVEAU_DEBUG_VV, "traitementsListe","item n'est pas de type EpgItem");
                        // The first item that is not an EpgItem ends the pass, so items after it
                        // are not flagged.
                        return;
                    }
                }
            }
            else
            {
                //On enleve les doublons
                try
                {
                    // The cast needs a LinkedList; any other list type throws here, the error is
                    // logged, and items keeps its duplicates.
                    items = removeDuplicates( (LinkedList)items);
                }
                catch (Exception e)
                {
                    log.e("traitementsListe", "Erreur lors du dedoublonnage - " + e.getMessage());
                }
            }
        }
    }
}

package com.lannelor.medias;

import android.app.Activity;

import com.lannelor.tools.EpgItem;
import com.lannelor.tools.Media;
import com.lannelor.tools.ToolsLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Each list exists only if requested in the constructor. Getters for a list that is not managed
 * return null.
 */
public class GestMedias // gère toutes les listes de tous les types de medias
{

    public ToolsLog log=new ToolsLog ("GestMedias",ToolsLog.NIVEAU_DEBUG_VVV); // niveau de trace

    private ListeChainesFreebox listeChainesFreebox;
    private ListeChainesStream listeChainesStream;
    private ListeChainesRadio listeChainesRadio;

    /**
     * getMedia handles only TYPE_CHAINE_FREEBOX and returns null for any other code.
     */
    public static int TYPE_CHAINE_FREEBOX=1;
    public static int TYPE_CHAINE_STREAM=2;
    public static int TYPE_CHAINE_RADIO=3;


    // Liens avec le controller
    public GestMediasListener listener;

    public interface GestMediasListener
    {
        void listeChainesFreeboxChanged();
    }

    public GestMedias(Activity activity, boolean gererChainesFreebox, boolean gererChainesStream,boolean gererChainesRadio)
    {

        if (gererChainesFreebox)
        {
            this.listeChainesFreebox = new ListeChainesFreebox(activity);
            // The listener field is read when the change happens, so a listener set later through
            // setGestMediasListener is still notified.
            this.listeChainesFreebox.setListeChainesFreeboxListener(new ListeChainesFreebox.ListeChainesFreeboxListener()
            {
                @Override
                public void listeChanged()
                {
                    // la liste a changé. On previent le controller
                    if (listener != null)
                    { listener.listeChainesFreeboxChanged();       }

                }
            });
        }


        if (gererChainesStream) {this.listeChainesStream = new ListeChainesStream(activity);}
        if (gererChainesRadio)  {this.listeChainesRadio  = new ListeChainesRadio(activity); }

    } //---

    public void setGestMediasListener(GestMediasListener listener)
    {
        this.listener=listener;
    } //---


    public void pause()
    {
        if (listeChainesFreebox != null) listeChainesFreebox.pause();
    }

    public void stop()
    {
        if (listeChainesFreebox != null) listeChainesFreebox.stop();
    }

    /**
     * This and the other methods that call listeChainesFreebox without a check require
     * construction with gererChainesFreebox true.
     */
    public void setDisponibiliteMedias(List<String> listeChainesDispoFreebox)
    {
        this.listeChainesFreebox.setDisponibiliteChaines(listeChainesDispoFreebox);
    } //---

    public void mettreAjour()
    {
        this.listeChainesFreebox.mettreAjour();
    }

    public void favoris(Object media)
    {
        // An exact class match is required: a subclass of ChaineFreebox, or any other media, is
        // ignored. media must not be null.
        if (media.getClass() == ChaineFreebox.class)
        {
            listeChainesFreebox.favoris((ChaineFreebox) media);
        }

    }

    public ListeMediasAvecListeNum getListeChainesFreeboxFiltreeAvecListeNum(String motCle)
    {
        if (listeChainesFreebox != null)
        {
            return listeChainesFreebox.getListeAvecListeNumChainesFiltree(motCle);
        } else {return null;}
    } //---

    public ListeMediasAvecListeNum getListeChainesFreeboxCategorie1AvecListeNum(String categorie1)
    {
        if (listeChainesFreebox != null)
        {
            return listeChainesFreebox.getListeAvecListeNumChainesParCategorie1(categorie1);
        } else {return null;}
    } //---

    public ListeMediasAvecListeNum getListeChainesFreeboxGroupeAvecListeNum(String groupe)
    {
        if (listeChainesFreebox != null)
        {
            return listeChainesFreebox.getListeAvecListeNumChainesPargroupe(groupe);
        } else {return null;}
    } //---

    public ListeMediasAvecListeNum getListeChainesFreeboxFavoritesAvecListeNum()
    {
        if (listeChainesFreebox != null)
        {
            return listeChainesFreebox.getListeFavorisAvecListeNumChaines();
        } else {return null;}
    } //---

    public ListeMediasAvecListeNum getListeChainesFreeboxAvecListeNum()
    {
        if (listeChainesFreebox != null)
        {
            return listeChainesFreebox.getListeChainesAvecListeNum();
        } else {return null;}
    } //---

    public ListeMediasAvecListeNum getListeChainesStreamAvecListeNum()
    {
        if (listeChainesStream != null)
        {
            return listeChainesStream.getListeChainesAvecListeNum();
        } else {return null;}
    }

    public ListeMediasAvecListeNum getListeChainesRadioAvecListeNum()
    {
        if (listeChainesRadio != null)
        {
            return listeChainesRadio.getListeChainesAvecListeNum();
        } else {return null;}
    } //---

    public List<Media> getListeChainesFreebox(List<Integer> numEchantillonChainesDemandees, String libelle)
    {
        return listeChainesFreebox.getListeChainesDepuisListeNumChaines(numEchantillonChainesDemandees,libelle);
    } //---

    public List<Media> getListeChainesFreebox(List<Integer> numEchantillonChainesDemandees)
    {
        return listeChainesFreebox.getListeChainesDepuisListeNumChaines(numEchantillonChainesDemandees);
    }

    /**
     * Every idChaine must resolve to a channel. The returned channel objects are modified in
     * place, because their epgItem is replaced.
     */
    public List<Media> getListeMediasDepuisEpg(List<EpgItem> listeEpg)
    {

        if (listeEpg != null)
        {
            List<Media> listeMedias = new ArrayList<Media>();
            Media chaine;

            for (EpgItem epgItem : listeEpg)
            {
                chaine = listeChainesFreebox.getChaine(epgItem.idChaine);
                chaine.epgItem = epgItem;
                listeMedias.add(chaine);
            }
            return listeMedias;
        } else
        {
            log.e("getListeMediaDepuisEpg", "listeEpg est null");
            return null;
        }
    } //---


    /**
     * Returns the EPG items themselves, each linked to its channel and copying num, ordre and
     * ordre2 from it. A null list is logged and gives null.
     */
    public List<Media> insereMediasDansListeEpg(List<EpgItem> listeEpg)
    {
        // Insere les chaines dans les epg
        if (listeEpg != null)
        {
            List<Media> listeMedias = new ArrayList<Media>();
            Media chaine;

            for (EpgItem epgItem : listeEpg)
            {
                chaine = listeChainesFreebox.getChaine(epgItem.idChaine);
                epgItem.setMedia(chaine);
                epgItem.num =   chaine.num;
                epgItem.ordre = chaine.ordre;
                epgItem.ordre2 = chaine.ordre2;
                listeMedias.add(epgItem);
            }
            return listeMedias;
        } else
        {
            log.e("insereMediasDansListeEpg", "listeEpg est null");
            return null;
        }
    } //---

    public Media getMedia(int typeMedia, int identifiant)
    {
        if (typeMedia==TYPE_CHAINE_FREEBOX) {
                return listeChainesFreebox.getChaine(identifiant);
        } else {return null;}
    } //---

    public boolean isReady()
    {
        return listeChainesFreebox.isReady();
    }

    public void patchV300()
    {
        listeChainesFreebox.patchV300();
    }


}

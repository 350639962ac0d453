/*
 * Shows a horizontal, snapping strip of time slots running from now to the end of the sixth day
 * ahead, and reports the slot the user settles on. onViewCreated calls initHeureScroll, which
 * builds the slot list with initDates, wires a TimeScrollAdapter with a padding header, and
 * attaches a LinearSnapHelper and a scroll listener. When scrolling stops, the listener marks the
 * snapped view with its selection indicator and writes that slot's day into libJour. If the
 * snapped position changed, it also calls listener.dateChanged with the slot's timestamp in
 * seconds. The adapter's previousViewCenter and previousPosCenter hold the current selection; both
 * the listener and raz read and write them, and setIsAffiche(false) calls raz to return the strip
 * to its start.
 */
package com.lannelor.appmedia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.lannelor.pager.SmoothScrollLinearLayoutManager;
import com.lannelor.tools.BaseFragment;
import com.lannelor.tools.ToolsEcran;
import com.lannelor.tools.ToolsLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TimeScrollFragment extends BaseFragment {

    // ===========================================
    //          CONSTANTES
    // ===========================================

    public static final int SOIREE_DEBUT_HEURE = 20;
    public static final int SOIREE_DEBUT_MINUTES = 30;

    public static final int SOIREE_FIN_HEURE = 23;
    public static final int SOIREE_FIN_MINUTES = 30;

    // ===========================================
    //          VARIABLES
    // ===========================================

    // Pour gérer les log
    private ToolsLog log = new ToolsLog("TimeScrollFragment", ToolsLog.NIVEAU_DEBUG_VVV);

    /**
     * Created in initHeureScroll; raz and the scroll listener both use these fields, so
     * initHeureScroll must have run before either is reached.
     */
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public SnapHelper snapHelper;
    public TimeScrollAdapter adapter;

    /**
     * Set by initDates to the list's first item, which is the now slot.
     */
    public TimeScrollItem currentItem;

    /**
     * Stored by setIsAffiche; only a false value triggers a reset of the strip.
     */
    private boolean isAffiche;

    /**
     * May be null; the dateChanged call in the scroll listener checks it first.
     */
    public TimeScrollFragmentListener listener;

    // ===========================================
    //          ACCESSEURS - MUTATEURS
    // ===========================================

    public boolean getIsAffiche() {
        log.d(ToolsLog.NIVEAU_DEBUG_VV, "getIsAffiche", "this.isAffiche : " + isAffiche);
        return isAffiche;
    }

    // ===========================================
    //          MODIFIEURS
    // ===========================================

    /**
     * Initialiser les dates pour l'afficheur de dates horizontal
     */
    public ArrayList<TimeScrollItem> initDates()
    {
        // Builds one now item, then one item per hour from now plus two hours until the end of the
        // sixth day ahead. Hours 21 to 23 collapse into a single evening item at 21, and hour 0
        // becomes a midnight item. Example at 14:10: now, 16, 17, 18, 19, 20, evening, midnight,
        // 1, 2, and so on for each following day.
        ArrayList<TimeScrollItem> lstDate = new ArrayList<>();

        Date dateDebut = new Date();

        // Récupération du jour actuel
        SimpleDateFormat sdfJour = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdfFin = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdfHeure = new SimpleDateFormat("HH:mm");

        // Calculer la date de fin
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateDebut);
        cal.add(Calendar.DATE, 6);

        Date dateFin = cal.getTime();
        String strDate = sdfJour.format(dateFin);

        // The loop bound is six days ahead at 23:59:59; if parsing fails, dateFin stays at exactly
        // six days from now at the current time of day.
        try {
            dateFin = sdfFin.parse(strDate + " 23:59:59");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Ce premier item est le "maintenant +2h"
        cal.setTime(dateDebut);
        Date date = cal.getTime();
        // Always added first. It is flagged as now, so its hour label comes from the clock plus
        // two hours rather than from this date.
        TimeScrollItem item = new TimeScrollItem(date, true, false, false);
        lstDate.add(item);

        // Le prochain item est à + 2h
        cal.add(Calendar.HOUR, 2);

        // J'ajoute toutes les heures à ma liste avec certains items particuliers
        while((date = cal.getTime()).before(dateFin))
        {
            // Built first only to read its hour. strHeure uses the H pattern with no leading zero,
            // so midnight compares as "0" and not "00".
            item = new TimeScrollItem(date, false, false, false);

            // Items pour la soirée
            if (item.strHeure.equalsIgnoreCase("21"))
            {
                // 20:30, et après ces heures ci, on affiche que la soirée
                log.d(ToolsLog.NIVEAU_DEBUG_VV, "initDates", "21 H");
                // Replaces the 21h item with an evening item. The 22 and 23 hours are not added,
                // so this single evening slot covers the rest of the night.
                item = new TimeScrollItem(date, false, true, false);
                lstDate.add(item);
            }
            else if (item.strHeure.equalsIgnoreCase("22"))
            {
                // 22h : couvert par la soirée
                log.d(ToolsLog.NIVEAU_DEBUG_VV, "initDates", "22 H");
            }
            else if (item.strHeure.equalsIgnoreCase("23"))
            {
                // 23h : couvert par la soirée
                log.d(ToolsLog.NIVEAU_DEBUG_VV, "initDates", "23 H");
            }
            else if (item.strHeure.equalsIgnoreCase("0"))
            {
                // Minuit

                log.d(ToolsLog.NIVEAU_DEBUG_VV, "initDates", "Minuit");
                // Midnight item; its label becomes the day name followed by 0h, which marks each
                // day change in the strip.
                item = new TimeScrollItem(date, false, false, true);

                lstDate.add(item);
            }
            else
            {
                // Ajout des autres items
                lstDate.add(item);
            }

            // Je passe à l'heure suivante
            cal.add(Calendar.HOUR, 1);
        }

        // On initialise l'item actuel avec la premiere item
        if (lstDate.size() > 0) {
            currentItem = lstDate.get(0);
        }

        return lstDate;
    }

    /**
     * Mettre en place les proprietes du recycleur heure scroll
     */
    public void initHeureScroll() {
        // getView() must be non-null here, which is why this method runs from onViewCreated and
        // not from onCreateView.
        recyclerView = getView().findViewById(R.id.heureScrollRecyclerView);

        layoutManager = new SmoothScrollLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);

        // Ajout de l'adapter avec les dates
        adapter = new TimeScrollAdapter(R.layout.time_scroll_item_heure, initDates());

        // LinearSnapHelper settles the strip with the nearest item centered; findSnapView in the
        // listener below returns that centered item.
        snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        // Ajouter le header
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.time_scroll_header, null);

        int tailleEcran = ToolsEcran.largeurEcranTotalPortraitPx(getActivity());
        int largeurHeaderRoot =  ToolsEcran.dpToPx(46);

        // Half the screen width minus half of 46dp, so the element after the header can rest
        // centered where the snap helper aligns. Example: a 1080px screen with 46dp at 138px gives
        // 540 - 69 = 471px.
        int largeurHeader = tailleEcran / 2 - largeurHeaderRoot/2;

        headerView.setLayoutParams(new LinearLayout.LayoutParams(largeurHeader, LinearLayout.LayoutParams.MATCH_PARENT));
        adapter.setHeaderView(headerView);

        adapter.setHeaderView(headerView);

        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Acts only once motion has fully stopped, after the snap animation, so the
                // centered view is final.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View centerView = snapHelper.findSnapView(layoutManager);
                    if (centerView != null) {

                        // Layout position of the snapped view; adapter.get(nPos) maps it to an
                        // item.
                        int nPos = layoutManager.getPosition(centerView);
                        View viewIndicateur = centerView.findViewById(R.id.indicateurSelection);

                        // On enregistre la vue actuelle par l'adapter
                        adapter.previousViewCenter = centerView;

                        // The indicator is stretched to the width of the item's root element so
                        // the mark spans that item.
                        if (viewIndicateur != null)
                        {
                            viewIndicateur.setVisibility(View.VISIBLE);

                            // Récupérer la largeur du composant Root
                            View viewRoot = centerView.findViewById(R.id.root);
                            int largeurRoot = viewRoot.getWidth();

                            ViewGroup.LayoutParams params = viewIndicateur.getLayoutParams();
                            params.width = largeurRoot;
                            viewIndicateur.setLayoutParams(params);
                        }

                        // A null item leaves the day label unchanged and is only logged.
                        TimeScrollItem item = adapter.get(nPos);

                        if (item != null) {
                            TextView txtView = getView().findViewById(R.id.libJour);
                            txtView.setText(item.strJour);
                        } else {
                            log.e("onBindViewHolder", "imeScrollItem != null");
                        }

                        // dateChanged fires only when the snapped position differs from the last
                        // recorded one, so settling back on the same slot sends nothing. raz also
                        // writes previousPosCenter.
                        if (nPos != adapter.previousPosCenter) {
                            adapter.previousPosCenter = nPos;

                            if (listener != null && item != null) {
                                listener.dateChanged(item.timeStamp);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // While the user drags, the previously marked item loses its indicator; the newly
                // centered one gets it when the scroll goes idle.
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (adapter.previousViewCenter != null) {
                        View viewIndicateur = adapter.previousViewCenter.findViewById(R.id.indicateurSelection);

                        if (viewIndicateur != null) {
                            viewIndicateur.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        });
    }

    // ===========================================
    //          SURCHARGES
    // ===========================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; the strip is set up in onViewCreated once the view exists.
        return inflater.inflate(R.layout.time_scroll_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initHeureScroll();
    }

    /**
     * Remettre à zéro l'affichage
     */
    public void raz() {
        // Scroller au temps 0
        recyclerView.scrollToPosition(0);

        // Masquer l'indicateur de sélection de l'ancienne vue centrale
        View previousViewCenter = adapter.previousViewCenter;
        // raz needs initHeureScroll to have run, since it uses recyclerView, adapter and
        // layoutManager. It first clears the mark on the last selected view.
        if (previousViewCenter != null) {
            View viewIndicateur = previousViewCenter.findViewById(R.id.indicateurSelection);
            if (viewIndicateur != null) {
                viewIndicateur.setVisibility(View.INVISIBLE);
            }
        }

        // Positionner la ligne de sélection au premier item, on pointe sur l'item 1
        View centerView = recyclerView.getChildAt(1);
        // getChildAt counts the children attached right now, not adapter positions, so index 1 is
        // the second child currently laid out.
        if (centerView != null) {
            View viewIndicateur = centerView.findViewById(R.id.indicateurSelection);

            // On enregistre la vue actuelle par l'adapter
            adapter.previousViewCenter = centerView;

            if (viewIndicateur != null) {
                viewIndicateur.setVisibility(View.VISIBLE);
            }

            int nPos = layoutManager.getPosition(centerView);
            // Recording this position means that a later idle scroll landing on it does not call
            // dateChanged. raz itself never notifies the listener.
            adapter.previousPosCenter = nPos;
        }
    }

    /**
     * Si l'affichage s'est enlevé, on remet à 0
     */
    public void setIsAffiche(boolean isAffiche) {
        this.isAffiche = isAffiche;

        // Only hiding resets the strip; showing just stores the flag.
        if (!this.isAffiche) {
            // Remettre à zero
            raz();
        }

        log.d(ToolsLog.NIVEAU_DEBUG_VV, "setIsAffiche", "this.isAffiche : " + this.isAffiche);
    }

    // ===========================================
    //          TRANSMISSION
    // ===========================================

    public void setTimeScrollFragmentListener(TimeScrollFragmentListener listener)
    {
        // Replaces any previous listener; passing null stops dateChanged notifications.
        this.listener = listener;
    }

    // ===========================================
    //          RECEPTION
    // ===========================================

    public interface TimeScrollFragmentListener
    {
        void closed();
        /**
         * timeStamp is in seconds since the epoch, as computed by TimeScrollItem.
         */
        void dateChanged(long timeStamp);
    }
}

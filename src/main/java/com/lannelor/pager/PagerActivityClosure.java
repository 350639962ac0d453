package com.lannelor.pager;

import android.view.ViewGroup;

import com.lannelor.tools.EpgItem;

/**
 * Relaye les événements du PagerConteneurFragment vers la PagerActivity.
 */
public class PagerActivityClosure implements PagerConteneurFragment.PagerConteneurFragmentListener {
    public final PagerActivity activity;

    public PagerActivityClosure(PagerActivity activity) {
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
    public void onItemDeplacement(Object item, int newDate) {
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

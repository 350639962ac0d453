/*
 * A base for fragments whose scrollable view reports scroll and touch events through
 * ObservableScrollViewCallbacks. Each callback is ignored while the fragment has no view;
 * otherwise it is routed to updateFlexibleSpace or to the down or up hook, which subclasses
 * override. setRefParent stores a parent, and if the parent implements ListeListener it becomes
 * listeListener. onRemoved clears that listener and onAdded restores it. The parent sends the
 * scroll position either as an argument or through setScrollY.
 */
package com.lannelor.pager;

import android.os.Bundle;
import android.view.View;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.Scrollable;
import com.lannelor.tools.BaseFragment;
import com.lannelor.tools.ListeListener;
import com.lannelor.tools.ToolsLog;

public abstract class PagerScrollableFragment<S extends Scrollable> extends BaseFragment implements ObservableScrollViewCallbacks {
    /**
     * Listener de liste et reference sur le parent (la classe de base qui affiche les vues
     * et qui execute ces fragments)
     *
     */
    public ListeListener listeListener;
    public Object refParent;
    public static final String ARG_SCROLL_Y = "ARG_SCROLL_Y";
    public ToolsLog log = new ToolsLog("PagerScrollableFragment", ToolsLog.NIVEAU_DEBUG_VVV);

    /**
     * The header height in pixels used by subclasses to place their background; it starts at 0 and
     * subclasses may overwrite it.
     */
    public int hauteurHeaderMaxAvecTabPx = 0;

    public boolean isCallbackScroll=true;


    /**
     * previousScrollY gives the direction of the move, and animationsRapides asks for an animated
     * rather than an instant update.
     */
    public abstract void setScrollY(int scrollY, int previousScrollY, boolean animationsRapides);

    // put mon scollY courant (passé en parametre par mon parent
    public void setArguments(int scrollY) {

        // A negative scrollY leaves the existing arguments untouched; 0 is stored. As with any
        // Fragment, setArguments throws once the fragment's state has been saved.
        if(scrollY >= 0) {
            Bundle bundle = new Bundle();
            bundle.putInt(ARG_SCROLL_Y, scrollY);
            setArguments(bundle);
        }


    }


    /**
     * Restores the listener from refParent after onRemoved has cleared it; a parent that does not
     * implement ListeListener leaves listeListener unchanged.
     */
    public void onAdded () {

        if (refParent instanceof ListeListener) {
            log.e("onAdded", "callbackListeListener affecte (onClick)");
            listeListener = (ListeListener) refParent;
        }
    }

    public void onRemoved() {

        log.e("onRemoved", "callbackListeListener retire (onClick)");
        // From here on, subclasses see a null listeListener until onAdded or setRefParent sets it
        // again.
        listeListener = null;
    }



    public void setRefParent(Object refParent) {
        this.refParent = refParent;
        if (refParent instanceof ListeListener) {
            log.e("setRefParent", "callbackListeListener affecte (onClick)");
            listeListener = (ListeListener) this.refParent;
        }

    }
    public void setHauteurHeaderMaxAvecTabPx(int hauteurHeaderMaxAvecTabPx) {
        this.hauteurHeaderMaxAvecTabPx = hauteurHeaderMaxAvecTabPx;
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        if (getView() == null) {
            return;
        }

        updateFlexibleSpace(scrollY, firstScroll, dragging, getView());
    }

    @Override
    public final void onDownMotionEvent() {
        if (getView() == null) {
            return;
        }
        updateFlexibleSpaceOnDown();
    }


    @Override
    public final void onUpOrCancelMotionEvent(ScrollState scrollState) {


        if (getView() == null) {
            return;
        }
        updateFlexibleSpaceOnUp();
    }

    /**
     * The base hooks only log when refParent is null; PagerRecyclerViewFragmentSpecial calls this
     * one after moving its background.
     */
    public void updateFlexibleSpace(int scrollY, boolean firstScroll, boolean dragging, View viewScrollInterface) {

        if(refParent == null) {
            log.e("updateFlexibleSpace", "refParent is null => aucune info transmise");
        }

    }

    public void updateFlexibleSpaceOnUp() {
        if(refParent == null) {
            log.e("updateFlexibleSpace", "refParent is null => aucune info transmise");
        }
    }

    public void updateFlexibleSpaceOnDown() {
        if(refParent == null) {
            log.e("updateFlexibleSpace", "refParent is null => aucune info transmise");
        }
    }
}

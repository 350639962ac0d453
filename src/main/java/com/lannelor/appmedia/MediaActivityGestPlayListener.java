package com.lannelor.appmedia;

import com.lannelor.mediaplayer.GestPlay;
import com.lannelor.objetsbase.BaseActivity;
import com.lannelor.tools.ToolsEcran;

public class MediaActivityGestPlayListener implements GestPlay.GestPlayListener {
    public final MediaActivity activity;
    public long lastMaskTime;
    
    public MediaActivityGestPlayListener(final MediaActivity activity) {
        this.activity = activity;
        lastMaskTime = 0L;
    }
    
    @Override
    public void affichageParametresChange(final boolean b) {
    }
    
    @Override
    public void afficherDetails() {
        activity.onItemDetails2(null, null);
    }
    
    @Override
    public void bougerMiniTv(final boolean b) {
        activity.decallerMiniTv(2);
    }
    
    @Override
    public void ouvrirMenu() {
        activity.openMenu();
    }
    
    @Override
    public void overlayPaysageAffiche() {
        activity.gestPub.activerEmplacement(2);
        activity.switchListFragment.afficher();
        final double n = System.currentTimeMillis() / 1000L;
        final long lastMaskTime = this.lastMaskTime;
        // on ne recentre la liste que si l'overlay est reste masque plus de 1,1 s
        if (n >= (double)lastMaskTime + 1.1) {
            final int n2 = (int)ToolsEcran.dpToPx(1.5f);
            final int pxToDp = ToolsEcran.pxToDp(activity.getResources().getDimensionPixelSize(R.dimen.chaine_mini_height));
            activity.switchListFragment.fragmentListeMedias.setPatramsPourScrollToObject(n2, pxToDp);
            activity.switchListFragment.fragmentListeMedias.setScrollToObject(activity.selectedItem, false);
        }
        ToolsEcran.pleinEcran(BaseActivity.currentActivity, true);
    }
    
    @Override
    public void overlayPaysageMasque() {
        activity.gestPub.desactiverEmplacementActif();
        lastMaskTime = System.currentTimeMillis() / 1000L;
        ToolsEcran.pleinEcran(BaseActivity.currentActivity, true);
    }
    
    @Override
    public void overlayPortraitAffiche() {
        activity.decallerMiniTv(0);
    }
    
    @Override
    public void overlayPortraitMasque() {
    }
    
    @Override
    public void passerEnPleinEcran() {
        final MediaActivity activity = this.activity;
        if (activity.isTablet) {
            activity.setPleinEcran(true);
        }
        else {
            activity.setRequestedOrientation(6);
            this.activity.applyOrientation(false, false);
        }
    }
    
    @Override
    public void reDeployerHeader() {
    }
    
    @Override
    public void refreshInfosEpgEnCours() {
        activity.refreshEpgEnCours(activity.selectedItem);
    }
    
    @Override
    public void retourHomeTablette() {
        final MediaActivity activity = this.activity;
        if (activity.isTablet) {
            activity.setPleinEcran(false);
        }
    }
}

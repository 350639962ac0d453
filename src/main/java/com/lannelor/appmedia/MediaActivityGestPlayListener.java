/*
 * Turns player gesture and overlay callbacks into actions on the media activity: opening details
 * or the menu, shifting the mini TV, entering or leaving full screen, and refreshing EPG data for
 * the selected item. Showing the landscape overlay activates gestPub placement 2, shows the switch
 * list and may recenter it on the selected item. Hiding that overlay deactivates the active
 * placement and stamps the time. That timestamp, lastMaskTime, is the only state shared between
 * the two calls, and both calls reapply full screen on the current activity.
 */
package com.lannelor.appmedia;

import android.content.pm.ActivityInfo;

import com.lannelor.mediaplayer.GestPlay;
import com.lannelor.objetsbase.BaseActivity;
import com.lannelor.tools.ToolsEcran;

public class MediaActivityGestPlayListener implements GestPlay.GestPlayListener {
    public final MediaActivity activity;
    /**
     * Whole seconds since the epoch when the landscape overlay was last hidden. It stays 0 until
     * the first hide, so the first show always recenters the list.
     */
    public long lastMaskTime;
    
    public MediaActivityGestPlayListener(final MediaActivity activity) {
        this.activity = activity;
        lastMaskTime = 0L;
    }
    
    @Override
    public void affichageParametresChange(final boolean isAffichage) {
    }
    
    @Override
    public void afficherDetails() {
        activity.onItemDetails2(null, null);
    }
    
    @Override
    public void bougerMiniTv(final boolean gauche) {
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
        // Integer division truncates to whole seconds before widening to double, so the 1.1 s test
        // needs the second counter to advance by at least 2. Hidden at second 100 and shown at 101
        // gives 101 >= 101.1, which is false, so there is no recenter; shown at 102, the list
        // recenters.
        final double maintenant = System.currentTimeMillis() / 1000L;
        // on ne recentre la liste que si l'overlay est reste masque plus de 1,1 s
        if (maintenant >= lastMaskTime + 1.1) {
            // Passes an offset of 1.5 dp converted to px and the mini channel row height converted
            // from px to dp, then scrolls the list to the selected item.
            final int decalageDepuisHautPx = (int)ToolsEcran.dpToPx(1.5f);
            final int itemSizeDp = ToolsEcran.pxToDp(activity.getResources().getDimensionPixelSize(R.dimen.chaine_mini_height));
            activity.switchListFragment.fragmentListeMedias.setPatramsPourScrollToObject(decalageDepuisHautPx, itemSizeDp);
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
    
    /**
     * Tablets switch to full screen in place; phones instead lock the orientation to sensor
     * landscape and then call applyOrientation.
     */
    @Override
    public void passerEnPleinEcran() {
        if (activity.isTablet) {
            activity.setPleinEcran(true);
        }
        else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            activity.applyOrientation(false, false);
        }
    }
    
    @Override
    public void reDeployerHeader() {
    }
    
    @Override
    public void refreshInfosEpgEnCours() {
        activity.refreshEpgEnCours(activity.selectedItem);
    }
    
    /**
     * Only tablets leave full screen here; on phones the call does nothing.
     */
    @Override
    public void retourHomeTablette() {
        if (activity.isTablet) {
            activity.setPleinEcran(false);
        }
    }
}

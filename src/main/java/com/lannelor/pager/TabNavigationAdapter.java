package com.lannelor.pager;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.github.ksoichiro.android.observablescrollview.CacheFragmentStatePagerAdapter;
import com.lannelor.tools.ToolsLog;

import java.util.ArrayList;

/**
 * Gère les fragment de la liste de pager scrollable horizontalement
 */
public class TabNavigationAdapter extends CacheFragmentStatePagerAdapter {
	public ToolsLog log = new ToolsLog("TabNavigationAdapter", ToolsLog.NIVEAU_DEBUG_VVV);
	private int mScrollY;
	public ArrayList<PagerScrollableFragment> listeFragments = new ArrayList<PagerScrollableFragment>();
	public TabNavigationAdapterListener itemListener;

	/**
	 * Listener
	 */
	public interface TabNavigationAdapterListener
	{
		/**
		 * Se produit lorsque l'affichage d'un fragment change
		 * @param fragment
		 */
		void itemAfficheChange(PagerScrollableFragment fragment);
	}

	/**
	 * Constructeur
	 * @param fm
	 */
	public TabNavigationAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Ajoute un fragment
	 * @param frag
	 */
	public void addFragment(PagerScrollableFragment frag)
	{
		listeFragments.add(frag);
		// Without this the pager keeps the old page count and never shows the new page.
		notifyDataSetChanged();
	}

	/**
	 * Renvoi l'item
	 * @param position
	 */
	@Override
	public Fragment createItem(int position) {
		// Called when the pager needs a fragment for this position. The instance stored in
		// listeFragments is returned itself, not a copy.
		PagerScrollableFragment fragmentList = listeFragments.get(position);
		if (itemListener!=null)
			itemListener.itemAfficheChange(fragmentList);
		// Only the scroll value set before this call is passed. Fragments already created keep the
		// value they got.
		fragmentList.setArguments(mScrollY);
		return fragmentList;
	}

	/**
	 * Supprime un item
	 * @param container
	 * @param position
	 * @param object
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The position must still index listeFragments. The fragment is told before the parent
		// adapter detaches it.
		listeFragments.get(position).onRemoved();
		super.destroyItem(container, position, object);
	}

	/**
	 * Renvoi le nombre d'items
	 * @return nombre d'items
	 */
	@Override
	public int getCount() {
		return listeFragments.size();
	}

	/**
	 * Renvoi le titre d'un item
	 * @param position ndex de l'item
	 * @return Titre de l'item
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		return listeFragments.get(position).titre;
	}

	/**
	 * Ajoute un item
	 * @param container Conteneur
	 * @param position Index
	 * @return object
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// onAdded runs before the parent adapter attaches or restores the fragment.
		listeFragments.get(position).onAdded();
		return super.instantiateItem(container, position);
	}

	/**
	 * Définit une valeur de scrolly 
	 * @param i Valeur de scrolly
	 */
	public void setScrollY(int i)
	{
		mScrollY = i;
	}

	/**
	 * Définit un listener TabNavigationAdapterListener
	 * @param listener Listener
	 */
	public void setTabNavigationAdapterListener(TabNavigationAdapterListener listener)
	{
		itemListener = listener;
	}

}

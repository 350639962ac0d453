/*
 * Hosts one TV-layout list fragment, fragmentListeMedias, beside a tab strip built from
 * listeFragments. It does not show the tab fragments themselves; it borrows the
 * MediaRecyclerAdapter of the selected tab. setFragmentListeTv first returns the previously
 * borrowed adapter to its tab with the smartphone home layout, then detaches the new tab's adapter
 * and attaches it here with the TV layout. Swipes on the list move the tab selection, while tab
 * changes and item events are relayed to SwitchListFragmenttListener. onCreateView must run before
 * afficher, since only onCreateView sets the tab strip.
 */
package com.lannelor.appmedia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lannelor.medias.MediaRecyclerAdapter;
import com.lannelor.pager.PagerRecyclerViewFragment;
import com.lannelor.pager.PagerRecyclerViewFragmentSpecial;
import com.lannelor.pager.PagerScrollableFragment;
import com.lannelor.tools.BaseFragment;
import com.lannelor.tools.EpgItem;
import com.lannelor.tools.ListeListener;
import com.lannelor.tools.Media;
import com.lannelor.tools.RecyclerViewAdapter;
import com.lannelor.tools.ToolsEcran;
import com.lannelor.tools.ToolsLog;

import java.util.List;

import widget.SlidingTabLayoutCustom;

public class SwitchListFragment extends PagerScrollableFragment implements ListeListener
{
	public ToolsLog log;
	/**
	 * Label of the tab whose adapter is currently borrowed; a new call with the same label,
	 * compared ignoring case, returns early.
	 */
	private String libFragmentEnCours;
	public Media mediaEnCours;
	public PagerRecyclerViewFragmentSpecial fragmentListeMedias;
	public SwitchListFragmenttListener listener;
	private SlidingTabLayoutCustom mSlidingTabLayout;
	public List<BaseFragment> listeFragments;
	/**
	 * Index in listeFragments of the last tab passed to setFragmentListeTv that was found there;
	 * afficher selects this tab.
	 */
	public int ixFragmentEnCours;
	public BaseFragment dernierFragmentSelectione;
	/**
	 * Tab that was selected when an item was last picked; afficher falls back to it when the
	 * current media is not in the list.
	 */
	public BaseFragment fragmentDeSelectionDuMedia;
	/**
	 * Tab fragment the borrowed adapter was taken from, so the next switch can give it back; null
	 * when nothing is borrowed.
	 */
	public BaseFragment refFragmentEnCoursDeClonage;

	public SwitchListFragment()
	{
		log = new ToolsLog("SwitchListFragment",ToolsLog.NIVEAU_DEBUG_VVV);
		// Always null at this point in the constructor, so the list fragment is built once per
		// instance. mediaEnCours is also still null, so the list starts with no current object.
		if(fragmentListeMedias==null)
		{
			fragmentListeMedias = new PagerRecyclerViewFragmentSpecial();
			fragmentListeMedias.setTypeLayout(PagerRecyclerViewFragmentSpecial.TYPE_LAYOUT_TV);
			fragmentListeMedias.setRefParent(this);
			fragmentListeMedias.setObjetEnCours(mediaEnCours);
			fragmentListeMedias.setPagerRecyclerViewFragmentSpecialListener(new PagerRecyclerViewFragmentSpecial.PagerRecyclerViewFragmentSpecialListener()
			{
				@Override
				public void offsetXchanged(boolean left, float fractionOffset, int wooffsetPixel, int woSelectItiemValue)
				{
					mSlidingTabLayout.setOffsetX(left, fractionOffset, wooffsetPixel, woSelectItiemValue);
				}

				// A fling to the left selects the next tab and any other fling selects the
				// previous one; it is ignored until onCreateView has set the tab strip.
				@Override
				public void swipe(boolean leftFlinged)
				{
					if (mSlidingTabLayout == null) return;
					if (leftFlinged)
					{
						mSlidingTabLayout.setNextItiemSelected();
					}
					else
					{
						mSlidingTabLayout.setPreviousItiemSelected();
					}
				}
			});
		}
	}

	/**
	 * Binds the tab strip to the list's pager and selects ixFragmentEnCours. Only when the current
	 * media is absent from the borrowed adapter (position below 0) does it request a tab change
	 * and scroll toward that media. Any exception, such as a missing tab strip or adapter, is
	 * logged and swallowed.
	 */
	public void afficher()
	{
		try
		{
			boolean allerAuFragmentParDefaut = true;
			mSlidingTabLayout.setViewPager(this.fragmentListeMedias.viewPager);
			mSlidingTabLayout.setItiemSelected(this.ixFragmentEnCours);
			Media oc = (Media) fragmentListeMedias.getObjetEnCours();
			int ix = fragmentListeMedias.getRecyclerAdapter().getPositionObject(oc);
			if(ix>=0) allerAuFragmentParDefaut = false;
			if (allerAuFragmentParDefaut)
			{
				if (fragmentDeSelectionDuMedia != null)
				{
					if (listener != null) listener.tabChanged(fragmentDeSelectionDuMedia);
				}
				else
				{
					// Default tab when no item was ever selected; listeFragments needs at least
					// two entries here, otherwise the exception is caught and logged.
					if (listener != null) listener.tabChanged(listeFragments.get(1));
				}
				fragmentListeMedias.setScrollToObject(oc, false);
			}
		}
		catch (Exception E)
		{
			log.e("afficher", "Erreur : ", E);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.switch_list_fragment, container, false);
		FragmentManager fr = getChildFragmentManager();
		FragmentTransaction ft = fr.beginTransaction();
		// The shared list fragment is placed in this fragment's own child container;
		// commitAllowingStateLoss keeps the commit from throwing if the activity state was already
		// saved.
		ft.replace(R.id.fragment_contenant_list, fragmentListeMedias);
		ft.commitAllowingStateLoss();
		mSlidingTabLayout = (SlidingTabLayoutCustom) rootView.findViewById(R.id.sliding_tabs_libre);
		mSlidingTabLayout.setCustomTabView(R.layout.tab_indicator_libre, android.R.id.text1);
		// listeFragments may still be null here if setListeFragments has not run yet;
		// setListeFragments also pushes the list to the tab strip when it arrives later.
		mSlidingTabLayout.setListeFragments(listeFragments);
		mSlidingTabLayout.setSlidingTabLayoutCustomListener(new SlidingTabLayoutCustom.SlidingTabLayoutCustomListener()
		{
			@Override
			public void tabChanged(BaseFragment fragment)
			{
				// Recorded so that onItemSelectionne can later remember which tab the selection
				// came from.
				dernierFragmentSelectione = fragment;
				if(listener != null) listener.tabChanged(fragment);
			}
			@Override
			public void tabTouched()
			{
				ToolsEcran.pleinEcran(getActivity(), true);
			}
		});
		return rootView;
	}
	@Override
	public void onFinDeliste(int i)
	{

	}
	@Override
	public void onItemDeplacement(Object item, int direction)
	{

	}
	@Override
	public void onItemDetails(Object item)
	{
		if (listener != null) listener.onItemDetails(item);
	}
	@Override
	public void onItemDetails(Object item, EpgItem epg)
	{
		if (listener != null) listener.onItemDetails(item, epg);
	}
	@Override
	public void onItemFavoris(Object item)
	{

	}
	@Override
	public void onItemSelectionne(Object item)
	{
		// Captures the tab active at selection time, used as the fallback tab in afficher.
		fragmentDeSelectionDuMedia = dernierFragmentSelectione;
		if (listener != null) listener.onItemSelectionne(item);
	}
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void setScrollY(int deltaY, int maxY, boolean appel_acceuil)
	{
	}
	public void setFragmentListeTv(BaseFragment fragment)
	{
		setFragmentListeTv(fragment, false);
	}
	public void setFragmentListeTv(BaseFragment fragment, boolean surPausedFragment)
	{
		if (fragmentListeMedias == null) return;
		if(listeFragments==null) return;
		if(fragment!=null)
		{
			// If the label matches the tab already shown, its adapter is already here, so nothing
			// is moved. A null fragment skips this test and clears the list below.
			if(fragment.libelle.equalsIgnoreCase(libFragmentEnCours)) return;
		}

		try
		{

			// ixFragmentEnCours changes only when the fragment is one of the tabs; a null or
			// unknown fragment keeps the old index.
			if(listeFragments.indexOf(fragment)>=0) ixFragmentEnCours = listeFragments.indexOf(fragment);

			if (refFragmentEnCoursDeClonage != null)
			{
				if(fragment!=null)
				{
					// Second guard on the previously borrowed tab; it compares the label
					// references rather than their text.
					if(refFragmentEnCoursDeClonage.libelle == fragment.libelle)
					{
						return;
					}
				}


				if (fragmentListeMedias != null)
				{
					MediaRecyclerAdapter adap = (MediaRecyclerAdapter) fragmentListeMedias.getRecyclerAdapter();			//on recupere l'adapter proprio de PagerRecyclerViewFragmentSpecial avant la maj profunde de l'etat et du comportement
					fragmentListeMedias.setRecyclerAdapter(null);
					if (adap != null)
					{
						// refFragmentEnCoursDeClonage must be a PagerRecyclerViewFragment for the
						// casts below; the adapter goes back with the home smartphone layout
						// before it is reattached and refreshed.
						adap.setTypeLayout(PagerRecyclerViewFragment.TYPE_LAYOUT_ACCUEIL_SMARTPHONE);
						((PagerRecyclerViewFragment)refFragmentEnCoursDeClonage).setRecyclerAdapter(adap);				//on rend l'adapter au PagerRecyclerViewFragment precedemment clone
						((PagerRecyclerViewFragment)refFragmentEnCoursDeClonage).refresh();
					}
				}
			}


			// A null fragment leaves the list with no adapter at all.
			if (fragment == null)
			{
				fragmentListeMedias.setRecyclerAdapter(null);
				fragmentListeMedias.refresh();
			}
			else
			{
				// Every non-null fragment must be a PagerRecyclerViewFragment; otherwise the cast
				// throws, and the catch logs it after the previous adapter has already been given
				// back.
				PagerRecyclerViewFragment item = (PagerRecyclerViewFragment) fragment;
				fragmentListeMedias.libelle = fragment.libelle;
				MediaRecyclerAdapter adap = (MediaRecyclerAdapter) item.getRecyclerAdapter();		//On recupere l'adapter de l'objet PagerRecyclerViewFragment actif en ce moment
				item.setRecyclerAdapter(null);													//on detache l'adapter du PagerRecyclerViewFragment courant
				if (adap != null)
				{
					adap.setTypeLayout(PagerRecyclerViewFragment.TYPE_LAYOUT_TV);
					fragmentListeMedias.setRecyclerAdapter(adap);									//et on le rattache a l'objet PagerRecyclerViewFragment actif le "PagerRecyclerViewFragmentSpecial"
					fragmentListeMedias.refresh();
				}
			}
			// The bookkeeping is updated only after a successful swap, so a caught exception
			// leaves the previous tab recorded.
			refFragmentEnCoursDeClonage = fragment;
			if(refFragmentEnCoursDeClonage!=null) {
				libFragmentEnCours = new String(refFragmentEnCoursDeClonage.libelle);
			}
			else
			{
				libFragmentEnCours = null;
			}
		}
		catch(Exception E)
		{
			log.e("setFragmentListeTv", "Erreur : ", E);
		}
	}
	public void setIdItemSelectionne(int id)
	{
		if (fragmentListeMedias != null)
		{
			// Stores the selected id on the borrowed adapter, and the list is refreshed even when
			// no adapter is attached.
			RecyclerViewAdapter adap = (MediaRecyclerAdapter) fragmentListeMedias.getRecyclerAdapter();
			if (adap != null)
			{
				adap.idItemSelectionne = id;
			}
			fragmentListeMedias.refresh();
		}
	}
	public void setListeFragments(List<BaseFragment> listeFragments)
	{
		this.listeFragments = listeFragments;
		if(mSlidingTabLayout!=null)
		{
			mSlidingTabLayout.setListeFragments(listeFragments);
		}
	}
	public void setMediaEnCours(Media mediaEnCours)
	{
		this.mediaEnCours = mediaEnCours;
		if(fragmentListeMedias!=null) fragmentListeMedias.setObjetEnCours(mediaEnCours);
	}
	public void setSwitchListFragmentListener(SwitchListFragmenttListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Callbacks for the host. Item selection and details are relayed from the list; tabChanged
	 * comes from the tab strip or from afficher.
	 */
	public interface SwitchListFragmenttListener
	{
		public void onItemSelectionne(Object oc);
		public void tabChanged(BaseFragment fragment);
		public void onItemDetails(Object o);
		public void onItemDetails(Object item, EpgItem epg);

	}
}

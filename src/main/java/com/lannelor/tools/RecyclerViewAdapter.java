/*
 * Base adapter for a list of items with an optional header and footer view around them. The item
 * count and view types account for these extra rows, while subclasses supply view creation and
 * binding and may fill the empty hooks for ads and footer refresh.
 */
package com.lannelor.tools;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

@SuppressWarnings("SameParameterValue")
public abstract class RecyclerViewAdapter<type> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ToolsLog log = new ToolsLog("RecyclerViewAdapter", ToolsLog.NIVEAU_DEBUG_VVV);

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
            setIsRecyclable(false);     // une seule vue par liste : pas de pool partage entre les listes
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
            setIsRecyclable(false);     // une seule vue par liste : pas de pool partage entre les listes
        }
    }

    /**
     * Unlike the header and footer holders, this one stays recyclable.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public AdViewHolder(View itemView) {
            super(itemView);
        }
    }

    public LayoutInflater inflater;
    public List<type> items;
    public String libelle;
    public int idItemSelectionne;
    public boolean isCategorie;
    public View headerView = null;
    public View footerView = null;
    public ListeListener listener;

    /**
     * The default has no ad view; subclasses may override this and setAdView.
     */
    public View getAdView(){
        return null;
    }

    /**
     * Empty hook called by setFooterView and setHauteurMinAremplir, so subclasses can resize or
     * redraw the footer.
     */
    public void refreshFooterView(){

    }

    public void setAdView(){

    }

    public RecyclerViewAdapter(Activity activity, List<type> listeItems) {
        inflater = LayoutInflater.from(activity);
        items = listeItems;
    }

    public RecyclerViewAdapter(Activity activity, List<type> listeItems, int headerViewLayout) {
        inflater = LayoutInflater.from(activity);
        items = listeItems;
    }

    public void setListeItems(List<type> listeItems){
        items = listeItems;
    }

    /**
     * Indexes items directly with the given position, with no header offset; an out-of-range
     * position or a null list is logged and gives null.
     */
    public Object getObject(int position) {
        try {
            return items.get(position);
        } catch (Exception e) {
            log.e("getObject", "Erreur : " + e.getMessage());
        }
        return null;
    }

    @SuppressWarnings("SameParameterValue")
    public int getPositionObject(Object item) {
        // Returns -1 when the item is absent; the result is an index into items, not an adapter
        // position.
        return items.indexOf(item);
    }

    @Override
    public int getItemCount() {
		// A null list yields zero rows even if a header or footer is set.
		if (items == null){
			return 0;
		}
		int count = items.size();
		if (headerView != null) {
			count++;
		}
		if (footerView != null) {
			count++;
		}
		return count;
	}

    @Override
    public int getItemViewType(int position) {
        // Gives 0 for the header at position 0, 9 for the footer at the last position and 1 for
        // items; e.g. three items with both views give five rows typed 0, 1, 1, 1, 9.
        return (headerView != null && position == 0 ? 0 : (footerView != null && position == getItemCount()-1 ? 9 : 1));
    }

    /**
     * No notify call is made here, so the count change shows only after the list is refreshed.
     */
    public void setHeaderView(View view){
        headerView = view;
    }

    public void setFooterView(View view){
        footerView = view;
        refreshFooterView();
    }

    public void setListeListener(ListeListener pListener){
        listener = pListener;
    }

    public void setHauteurMinAremplir(int hauteurMinimaleListe){
        refreshFooterView();
    }

}

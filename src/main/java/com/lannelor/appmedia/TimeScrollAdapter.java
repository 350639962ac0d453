/*
 * Adapter for a scrolling list of time labels, with an optional header view at position 0 and an
 * optional footer view at the last position; both are made invisible, so they only take up space.
 * getItemViewType returns 0 for the header, 1 for a time item and 9 for the footer, and
 * onCreateViewHolder and onBindViewHolder branch on those codes. While a header is set, each
 * adapter position is one ahead of its index in items. The first bind of item 0 is recorded in
 * previousPosCenter and previousViewCenter.
 */
package com.lannelor.appmedia;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannelor.tools.ToolsLog;

import java.util.ArrayList;

public class TimeScrollAdapter extends RecyclerView.Adapter
{
	private ToolsLog log;

	public int previousPosCenter;
	private boolean isPremierAffichage;

	public View previousViewCenter;
	public ArrayList<TimeScrollItem> items;
	public int layoutResId;
	public View headerView;
	public View footerView;

	public TimeScrollAdapter(int layoutResId, ArrayList<TimeScrollItem> items)
	{
		log = new ToolsLog("TimeScrollAdapter",ToolsLog.NIVEAU_DEBUG_VVV);
		isPremierAffichage = true;
		this.layoutResId=layoutResId;
		this.items=items;
	}
	/**
	 * Converts an adapter position to an item. With a header, position 1 maps to items index 0,
	 * and position 0 would read index -1 and throw.
	 */
	public TimeScrollItem get(int pos)
	{
		TimeScrollItem item;
		if(headerView!=null)
		{
			item = items.get(pos-1);
		}
		else
		{
			item = items.get(pos);
		}
		return item;
	}
	@Override
	public int getItemCount()
	{
		// With no item list the count is 0, even if a header or footer is set. For example, 5
		// items plus a header and a footer give 7 positions: 0 is the header, 1 to 5 are the items
		// and 6 is the footer.
		if(items==null) return 0;
		int n = items.size();
		if(headerView!=null) n++;
		if(footerView!=null) n++;
		return n;
	}
	@Override
	public int getItemViewType(int position)
	{
		final int TYPE_HEADER = 0;
		final int TYPE_ITEM = 1;
		final int TYPE_FOOTER = 9;
		if(headerView==null)
		{
			if(footerView==null)
			{
				return TYPE_ITEM;
			}
			else
			{
				if (position == getItemCount() - 1)
				{
					return TYPE_FOOTER;
				}
				else
				{
					return TYPE_ITEM;
				}
			}
		}
		else
		{
			if(footerView==null)
			{
				if (position == 0)
				{
					return TYPE_HEADER;
				}
				else
				{
					return TYPE_ITEM;
				}
			}
			else
			{
				if (position == 0)
				{
					return TYPE_HEADER;
				}
				else
				{
					if (position == getItemCount() - 1)
					{
						return TYPE_FOOTER;
					}
					else
					{
						return TYPE_ITEM;
					}
				}
			}
		}
	}
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos)
	{
		int type, position;
		type = getItemViewType(pos);
		position = pos;
		if(headerView!=null)
		{
			// Shifts past the header so that position indexes items.
			position--;
		}
		// Header and footer holders carry fixed views and are never bound.
		if(type!=0)
		{
			if(type!=9)
			{
				TimeScrollViewHolder holder = (TimeScrollViewHolder)(viewHolder);
				holder.root.invalidate();
				holder.libelle.invalidate();
				holder.libJour.invalidate();
				holder.indicateurSelection.invalidate();

				TimeScrollItem timeScrollItem = items.get(position);
				if (timeScrollItem != null)
				{
					holder.libelle.setText(timeScrollItem.strHeure);
					// Text size, day label and background are reset on every bind because holders
					// are recycled; the checks below then restyle the special labels.
					holder.libelle.setTextSize(14);
					holder.libJour.setVisibility(View.GONE);
					holder.root.setBackground(null);
					// The flag flips only when the first data item is bound, so every bind before
					// that repeats this test.
					if(isPremierAffichage)
					{
						if(position==0)
						{
							isPremierAffichage = false;
							previousPosCenter = position;
							this.previousViewCenter = viewHolder.itemView;
						}
					}
					// Labels are compared ignoring case. Both special labels get larger text, and
					// midnight also shows the day label on its own background colour.
					if(timeScrollItem.strHeure.equalsIgnoreCase("soirée"))
					{
						holder.libelle.setTextSize(16);
					}
					if(timeScrollItem.strHeure.equalsIgnoreCase("minuit"))
					{
						holder.libelle.setTextSize(16);
						holder.libJour.setVisibility(View.VISIBLE);
						holder.root.setBackgroundColor(holder.root.getResources().getColor(R.color.tims_scroll_fond_minuit));
					}
				}
				else
				{
					log.e("onBindViewHolder", "imeScrollItem != null");
				}
			}
		}
	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type)
	{
		if(type == 0)
		{
			return new HeaderViewHolder(headerView);
		}
		else
		{
			if(type == 9)
			{
				// The footer also uses HeaderViewHolder, which makes it invisible like the header.
				return new HeaderViewHolder(footerView);
			}
			else
			{
				View view = LayoutInflater.from (parent.getContext())
						.inflate(layoutResId, parent, false);
				return new TimeScrollViewHolder(view);
			}

		}
	}
	/**
	 * Neither setter notifies the RecyclerView, so it sees the new count and view types only after
	 * the adapter is notified or reattached.
	 */
	public void setFooterView(View footerView)
	{
		this.footerView = footerView;
	}
	public void setHeaderView(View headerView)
	{
		this.headerView = headerView;
	}
	public static class FooterViewHolder extends RecyclerView.ViewHolder
	{
		public FooterViewHolder(View footerView)
		{
			super(footerView);
			footerView.setVisibility(View.INVISIBLE);
		}
	}
	public static class HeaderViewHolder extends RecyclerView.ViewHolder
	{
		public HeaderViewHolder(View headerView)
		{
			super(headerView);
			headerView.setVisibility(View.INVISIBLE);
		}
	}
	public static class TimeScrollViewHolder extends RecyclerView.ViewHolder
	{
		public View root;
		public TextView libelle;
		public TextView libJour;
		public View indicateurSelection;

		public TimeScrollViewHolder(View itemView)
		{
			super(itemView);
			root = itemView.findViewById(R.id.root);
			libelle = (TextView)itemView.findViewById(R.id.libelle);
			libJour = (TextView)itemView.findViewById(R.id.libJour);
			indicateurSelection = itemView.findViewById(R.id.indicateurSelection);
		}
	}
}

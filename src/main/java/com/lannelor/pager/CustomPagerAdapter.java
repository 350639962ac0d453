/*
 * Pager adapter whose page count and titles come from the ModelObject enum values. Each page is
 * inflated from its enum layout, except page 1, which reuses one view inflated beforehand by
 * setItemPrincipal2. setItemPrincipal2 must therefore be called before the pager creates page 1
 * and before getViewScroll is used.
 */
package com.lannelor.pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.lannelor.tools.ToolsLog;

/**
 * Description : Adapteur pour le pager.
 */
public class CustomPagerAdapter extends PagerAdapter {
    public int itemLayoutResId;
    public PagerRecyclerViewFragment fragmentListeMedias;
    public ViewGroup itemView;
    public ViewGroup itemParent;
    private Context mContext;
    private ToolsLog log = new ToolsLog("CustomPagerAdapter", ToolsLog.NIVEAU_DEBUG_VVV);

    public CustomPagerAdapter(Context context) {
        mContext = context;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // Removes the page view, so the shared page-1 view can be added again the next time it is
        // instantiated.
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        // One page per enum constant, and the position is used directly as the index into
        // values().
        return ModelObject.values().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        ModelObject customPagerEnum = ModelObject.values()[position];
        return mContext.getString(customPagerEnum.getTitleResId());
    }

    public View getViewScroll() {
        // Looks up the scroll view inside the page-1 view, so itemView must already be inflated.
        return itemView.findViewById(R.id.scroll);
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // Page 1 adds the same itemView instance each time instead of inflating a new one, so its
        // state carries over between visits.
        if (position == 1) {
            collection.addView(itemView);
            return itemView;
        } else {
            ModelObject customPagerEnum = ModelObject.values()[position];
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Inflated with attachToRoot false because the next line adds it explicitly; attaching
            // twice would throw.
            ViewGroup layout = (ViewGroup) inflater.inflate(customPagerEnum.getLayoutResId(), collection, false);
            collection.addView(layout);
            return layout;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page view is its own key object, as both branches of instantiateItem return the
        // view they add.
        return view == object;
    }

    public void setItemPrincipal(final PagerRecyclerViewFragment fragment) {
        // Only stores the reference; nothing in this adapter reads it.
        fragmentListeMedias = fragment;
    }

    public void setItemPrincipal2(ViewGroup parent, int layoutResId) {
        itemLayoutResId = layoutResId;
        itemParent = parent;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The parent supplies layout params but the view is not attached here; instantiateItem
        // attaches it when page 1 is shown.
        itemView = (ViewGroup) inflater.inflate(itemLayoutResId, itemParent, false);
    }
}

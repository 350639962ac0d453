/*
 * Lists the pager's pages; each constant pairs a string resource id for its title with a layout
 * resource id for its content, both set at construction and only read back through the getters.
 */
package com.lannelor.pager;

/**
 * Description : Pages du CustomPagerAdapter (titre et layout de chaque page).
 */
public enum ModelObject {

    PAGE_1(R.string.model_titre_1, R.layout.model_page_1),
    PAGE_2(R.string.model_titre_2, R.layout.model_page_2),
    PAGE_3(R.string.model_titre_3, R.layout.model_page_3);

    private int mTitleResId;
    private int mLayoutResId;

    ModelObject(int titleResId, int layoutResId) {
        mTitleResId = titleResId;
        mLayoutResId = layoutResId;
    }

    public int getTitleResId() {
        return mTitleResId;
    }

    public int getLayoutResId() {
        return mLayoutResId;
    }
}

package com.lannelor.tools;

import android.view.View;
import android.view.ViewGroup;

/**
 * Outils sur les vues
 */
public class ToolsGui {

	/**
	 * Change la largeur (px) d'une vue
	 */
	public static void setWidth(View vue, int largeur) {
		// A null view or a view with no layout params is left unchanged.
		if (vue == null) return;
		ViewGroup.LayoutParams params = vue.getLayoutParams();
		if (params == null) return;
		params.width = largeur;
		vue.setLayoutParams(params);
	}
}

package com.lannelor.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Outils sur l'ecran : conversions dp / px, dimensions totales de l'ecran (en portrait),
 * hauteur de l'encoche et passage en plein ecran.
 */
public class ToolsEcran {

	public static ToolsLog log = new ToolsLog("Tools/ToolsEcran", ToolsLog.NIVEAU_DEBUG_VVV);

	// Densite de l'ecran (px par dp)
	private static float densite = 0;

	// Hauteur de l'encoche (px), connue quand la fenetre de l'activite recoit ses insets
	public static int insetTop = 0;

	/**
	 * Initialisation avec l'activite : densite de l'ecran et suivi de l'encoche
	 */
	public static void initInstance(Activity activity) {
		// Until this runs densite is 0, and getDensite falls back to the system density.
		densite = activity.getResources().getDisplayMetrics().density;

		View decorView = activity.getWindow().getDecorView();
		decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
			@Override
			public WindowInsets onApplyWindowInsets(View vue, WindowInsets insets) {
				// DisplayCutout exists only from API 28. Below that, insetTop keeps its last
				// value, 0 by default.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					DisplayCutout encoche = insets.getDisplayCutout();
					if (encoche != null) {
						// L'encoche est en haut en portrait, sur un cote en paysage
						insetTop = Math.max(encoche.getSafeInsetTop(), Math.max(encoche.getSafeInsetLeft(), encoche.getSafeInsetRight()));
					} else {
						insetTop = 0;
					}
				}
				// Setting a listener replaces the view's own inset handling, so the insets are
				// passed on to it here.
				return vue.onApplyWindowInsets(insets);
			}
		});
	}

	private static float getDensite() {
		// Used when initInstance has not run yet.
		if (densite <= 0) {
			return Resources.getSystem().getDisplayMetrics().density;
		}
		return densite;
	}

	// -=-=-=-=-=-=-=-=-=- Conversions -=-=-=-=-=-=-=-=-=-

	public static int dpToPx(int dp) {
		// Rounded to the nearest px. For example, 3 dp at density 2.625 gives 7.875, so 8.
		return Math.round(dp * getDensite());
	}

	public static float dpToPx(float dp) {
		return dp * getDensite();
	}

	public static int pxToDp(int px) {
		// For example, 100 px at density 2.625 gives 38.1, so 38.
		return Math.round(px / getDensite());
	}

	// -=-=-=-=-=-=-=-=-=- Dimensions de l'ecran -=-=-=-=-=-=-=-=-=-

	/**
	 * Dimensions reelles de l'ecran (barres systeme comprises)
	 */
	private static DisplayMetrics getMetriquesTotales(Context context) {
		DisplayMetrics metriques = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getRealMetrics(metriques);
		return metriques;
	}

	/**
	 * Largeur de l'ecran en portrait (le petit cote), en px
	 */
	public static int largeurEcranTotalPortraitPx(Context context) {
		DisplayMetrics metriques = getMetriquesTotales(context);
		return Math.min(metriques.widthPixels, metriques.heightPixels);
	}

	/**
	 * Hauteur de l'ecran en portrait (le grand cote), en px
	 */
	public static int hauteurEcranTotalPortraitPx(Context context) {
		DisplayMetrics metriques = getMetriquesTotales(context);
		return Math.max(metriques.widthPixels, metriques.heightPixels);
	}

	public static int largeurEcranTotalPortraitDp(Context context) {
		DisplayMetrics metriques = getMetriquesTotales(context);
		// Uses the density of the real display metrics, not densite.
		return Math.round(largeurEcranTotalPortraitPx(context) / metriques.density);
	}

	public static int hauteurEcranTotalPortraitDp(Context context) {
		DisplayMetrics metriques = getMetriquesTotales(context);
		return Math.round(hauteurEcranTotalPortraitPx(context) / metriques.density);
	}

	// -=-=-=-=-=-=-=-=-=- Plein ecran -=-=-=-=-=-=-=-=-=-

	/**
	 * Masque (true) ou affiche (false) les barres systeme de l'activite
	 */
	@SuppressWarnings("deprecation")
	public static void pleinEcran(Activity activity, boolean isPleinEcran) {
		if (activity == null) return;
		try {
			View decorView = activity.getWindow().getDecorView();
			if (isPleinEcran) {
				// The LAYOUT_* flags lay content out as if the bars were hidden, so it does not
				// jump. IMMERSIVE_STICKY brings the bars back briefly on a swipe and hides them
				// again.
				decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			} else {
				// SYSTEM_UI_FLAG_VISIBLE is 0, which clears every flag set above.
				decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
		} catch (Exception e) {
			// Failures are logged, not thrown, so callers may pass any activity.
			log.e("pleinEcran", "Erreur : " + e.getMessage());
		}
	}
}

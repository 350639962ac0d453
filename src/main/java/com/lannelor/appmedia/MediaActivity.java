/*
 * Abstract base activity for a channel list paired with a video header: onCreate builds
 * GestMedias, and onPostCreate then wires GestFreebox (Freebox only), GestEpg and, when video is
 * enabled, GestPlay with its details fragment, orientation handling and overlay, followed by
 * GestPub. Selecting an item goes through onItemSelected to GestPlay.play, and the overlay title
 * comes from the EPG now-list. On phones, ToolsOrientation callbacks drive applyOrientation, which
 * resizes the header and swaps overlay and ad slot. Tablets are locked to landscape, and
 * setPleinEcran toggles full screen by saving the mini TV size, margins and radius in fields and
 * restoring them later. onPause and onStop pause or stop the managers that exist, and subclasses
 * supply the menu, ad settings, layout reset and EPG refresh hooks.
 */
package com.lannelor.appmedia;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.cardview.widget.CardView;

import com.nineoldandroids.view.ViewPropertyAnimator;
import com.lannelor.epg.GestEpg;
import com.lannelor.freebox.EpgItemApiFreebox;
import com.lannelor.freebox.GestFreebox;
import com.lannelor.mediaplayer.GestPlay;
import com.lannelor.medias.ChaineFreebox;
import com.lannelor.medias.DetailsChaineFreeboxFragment;
import com.lannelor.medias.GestMedias;
import com.lannelor.objetsbase.BaseActivity;
import com.lannelor.pager.PagerActivity;
import com.lannelor.pager.PagerDetailsFragment;
import com.lannelor.pager.PagerRecyclerViewFragment;
import com.lannelor.pub.GestPub;
import com.lannelor.tools.EpgItem;
import com.lannelor.tools.Media;
import com.lannelor.tools.Serveur;
import com.lannelor.tools.ToolsEcran;
import com.lannelor.tools.ToolsId;
import com.lannelor.tools.ToolsLog;
import com.lannelor.tools.ToolsOrientation;
import com.lannelor.tools.ToolsPreferences;
import com.lannelor.tools.ToolsTimeStamp;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Activité abstraite dédiée à l'affichage de médias sous forme de liste et d'un média en cours de lecture.
 * Cette classe est dérivée de la classe PagerActivity.
 * Elle gère :
 * <ul>
 *     <li>la compatibilité Freebox</li>
 *     <li>la stratégie (mobile ou tablette)</li>
 *     <li>les modes d'affichage : portrait, paysage, plein écran, mini TV</li>
 *     <li>la lecture (GestPlay) du média en cours</li>
 *     <li>l'affichage de la page de détails du média (EPG)</li>
 *     <li>les publicités (GestPub)</li>
 * </ul>
 */
abstract public class MediaActivity extends PagerActivity {
	/**
	 * Logger with the class tag and the most verbose level, created in the constructor so it is
	 * ready before any lifecycle callback.
	 */
	private ToolsLog log;
	/**
	 * Container handed to GestPlay: tvLayout on tablets, fragment_contenant_header on phones. It
	 * stays null until onPostCreate runs with video enabled, and propagateHeaderSize resizes it.
	 */
	private FrameLayout headerLayout;
	/**
	 * List-side channel details, created lazily by initDetailsChaineFreeboxFragment.
	 * propagateHeaderSize checks whether it is visible before turning on ad slot 1.
	 */
	public DetailsChaineFreeboxFragment detailsChaineFragment;
	/**
	 * Read in onCreate (initGestMedias) and onPostCreate, so it must hold its final value before
	 * super.onCreate returns into initGestMedias.
	 */
	public boolean isFreebox;
	/**
	 * When false, no player, details TV or orientation listener is created, and onItemSelected
	 * only records the selection.
	 */
	public boolean videoEnabled;
	public GestMedias gestMedias;
	/**
	 * Last object passed to onItemSelected. It lets a repeat selection of the same playing item be
	 * skipped, and it is the fallback when onItemDetails2 gets null.
	 */
	public Object selectedItem;
	/**
	 * Details container placed in R.id.detailsTvLayout. It is created once, but initDetailsTv
	 * reapplies its flags and listener on every call.
	 */
	public PagerDetailsFragment detailsTvFragment;
	public static final int zero = 0;
	/**
	 * TV-side channel details shown inside detailsTvFragment, created lazily by
	 * initDetailsChaineFreeboxFragmentTv.
	 */
	public DetailsChaineFreeboxFragment detailsChaineFragmentTv;
	public GestPlay gestPlay;
	/**
	 * Portrait header height set by propagateHeaderSize. applyOrientation reuses it to size the
	 * video after returning to portrait.
	 */
	public int headerHeight;
	public GestEpg gestEpg;
	public GestFreebox gestFreebox;
	public GestPub gestPub;
	/**
	 * savedRadius, savedTvHeight and savedTvWidth are filled by setPleinEcran(true) and read back
	 * by setPleinEcran(false), so leaving full screen relies on an earlier entry having set them.
	 */
	public float savedRadius;
	public int savedTvHeight;
	public int savedTvWidth;
	public SwitchListFragment switchListFragment;
	/**
	 * Current horizontal offset of the mini TV as set by decallerMiniTv: 0 means no shift, and 1
	 * and 2 are the two shifted positions.
	 */
	public int miniTvState;
	/**
	 * ordre2 of the first visible Media in the current list, stored by memoriserPositionListe.
	 */
	public int firstVisibleTimeScroll;
	/**
	 * The four margins of zoneTvLayout, saved when entering full screen and restored on exit.
	 */
	public int savedZoneTopMargin;
	public int savedZoneBottomMargin;
	public int savedZoneLeftMargin;
	public int savedZoneRightMargin;

	/**
	 * Constructeur de classe.<br>
	 * Initialise le log et le préfixe des logs.
	 */
	public MediaActivity() {
		log = new ToolsLog("MediaActivity", ToolsLog.NIVEAU_DEBUG_VVV);
	}

	/**
	 * Impose une nouvelle hauteur à l'en-tête contenant le média en cours de lecture
	 * @param isPaysage boolean : True = orientation paysage False = orientation portrait
	 */
	public void propagateHeaderSize(boolean isPaysage) {
		// Landscape stretches the header to the whole screen. Portrait gives it a 16:9 height and
		// then lets the subclass rearrange the fragments.
		if (isPaysage) {
			//Orientation paysage
			//Largeur Hauteur
			final ViewGroup.LayoutParams zoneTvLayoutParams = headerLayout.getLayoutParams();
			zoneTvLayoutParams.width = screenWidthPx;
			zoneTvLayoutParams.height = screenHeightPx;

			// Set new parameters
			headerLayout.setLayoutParams(zoneTvLayoutParams);

			// Traitements vidéo
			final int height = zoneTvLayoutParams.height;
			final int width = zoneTvLayoutParams.width;
			// Only phones resize the video here, since tablets size it in onPostResume and
			// setPleinEcran. A GestPlay failure is logged and the layout change is kept.
			try {
				if (!isTablet) {
					// The height comes first in this call, matching the order used in the other
					// dimension calls.
					gestPlay.updateDimensionsVideo(height, width);
				}
			} catch (Exception e) {
            	log.e("propagerHauteurLargeurHeader", "Erreur : " + e.getMessage());
			}
		} else {
			//Orientation portrait

			final ViewGroup.LayoutParams zoneTvLayoutParams = headerLayout.getLayoutParams();
			// Width is taken from screenHeightPx and height is derived as width*9/16 with integer
			// division, e.g. 1920 gives 1080 and 1000 gives 562.
			zoneTvLayoutParams.width = screenHeightPx;
			zoneTvLayoutParams.height = zoneTvLayoutParams.width * 9 / 16;
			headerLayout.setLayoutParams(zoneTvLayoutParams);

			final int height = zoneTvLayoutParams.height;

			try {
				if (!isTablet) {
					gestPlay.updateHauteurVideo(height);
					gestPlay.setAffichagePortraitReduit(false);
					// Ad slot 1 is turned on only when no list-side details fragment exists or it
					// is hidden.
					if (detailsChaineFragment == null || !detailsChaineFragment.isVisible()) {
						gestPub.activerEmplacement(1);
					}
				}

				// Set on tablets too. On phones it is skipped if a preceding GestPlay call threw,
				// which leaves the previous height.
				headerHeight = height;
			} catch (Exception e) {
				log.e("propagerHauteurHeader", "Erreur : " + e.getMessage());
			}
			// Outside the try, so the subclass layout reset runs even when the player update
			// failed.
			resetFragmentsLayout();
		}
	}

	/**
	 * Initialisation post création de l'activité :
	 * <ul>
	 *     <li>Initialise GestFreebox (si Freebox)</li>
	 *     <li>Initialise GestEpg</li>
	 *     <li>Si vidéo activée :<br>
	 *        - Initialise le layout (header) de GestPlay<br>
	 *        - Initialise GestPlay<br>
	 *        - Initialise l'affichage des détails TV<br>
	 *        - Initialise l'orientation<br>
	 *        - Initialise les overlays
	 *     </li>
	 *     <li>Initalise les publicités</li>
	 * </ul>
	 */
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// GestFreebox must exist before GestPlay is built, because the player receives it through
		// setGestFreebox. Without Freebox, null is passed.
		if (isFreebox) {
			initGestFreebox();
		}
		
		// GestEpg is created once. For Freebox it reads the channel numbers from gestMedias, which
		// onCreate has already built.
		initGestEpg();
		
		if (videoEnabled) {
			// The null guard makes header lookup, player, details and orientation setup run once
			// per instance, while initOverlays runs on every onPostCreate.
			if (gestPlay == null) {
				if (isTablet) {
					headerLayout = findViewById(R.id.tvLayout);
					FrameLayout zoneTvLayout = findViewById(R.id.tvLayout);
					RelativeLayout.LayoutParams zoneTvLayoutParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
					zoneTvLayoutParams.height = (int) (zoneTvLayoutParams.height * 1f);
				} else {
					headerLayout = findViewById(R.id.fragment_contenant_header);
				}
	
				// Gestionnaire de lecture (GestPlay)
				gestPlay = new GestPlay(this, headerLayout, isTablet);
				gestPlay.setGestFreebox(gestFreebox);
	
				// The details TV fragment and orientation listener are set up before the player
				// listener, so player callbacks find them ready.
				initDetailsTv();
				initOrientation();
				gestPlay.setGestPlayListener(new MediaActivityGestPlayListener(this));
			}

			initOverlays();
		}
		
		// A new GestPub is built on every call, and it must exist before onResume, apresRgpd and
		// the orientation paths use gestPub.
		initPubs();
		// Flushes pending fragment transactions, such as the detailsTvLayout replace committed in
		// initDetailsTv, before the consent step starts.
		getSupportFragmentManager().executePendingTransactions();
		afficherRgpd();
	}

	/**
	 * Returns a fresh MemoryInfo filled by ActivityManager.getMemoryInfo with the system's current
	 * memory figures.
	 */
	private ActivityManager.MemoryInfo getAvailableMemory() {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		return memoryInfo;
	}

	//region GestionParametres
	private void initServeur() {
		// A new Serveur is made on each onResume. Its ad profile callback forwards type and id to
		// gestPub, which exists by then because onPostCreate precedes onResume.
		Serveur serveur = new Serveur();
		serveur.setServeurListener(new Serveur.ServeurListener() {
			
			@Override
			public void adProfileRecupere(int type, int idProfil) {
				gestPub.setProfil (type, idProfil);
			}
		});
		
		serveur.getAdProfile();
	}

	/**
	 * direction 2 slides zoneTvLayout to 284 dp and 1 slides it to 62 dp when nbColonnesAccueil is
	 * 4 or 46 dp otherwise. Any other value moves it back to 0, and each animation lasts 140 ms.
	 */
	public void decallerMiniTv (int direction) {
		try {
			View zoneTvLayout = findViewById(R.id.zoneTvLayout);
	
			// Layouts without zoneTvLayout make this a no-op, and any exception is only logged.
			if (zoneTvLayout != null) {
				RelativeLayout.LayoutParams zoneParams = (RelativeLayout.LayoutParams) zoneTvLayout.getLayoutParams();
				if (direction == 2) {
					// Asking for the state already reached returns early, so no animation is
					// restarted. The state is updated before the animation starts.
					if (miniTvState == 2) {
						return;
					}
					miniTvState = 2;
					ViewPropertyAnimator.animate(zoneTvLayout).
					translationX(ToolsEcran.dpToPx(284)).
					setDuration(140).
					start();
				} else if (direction == 1) {
					if (miniTvState == 1) {
						return;
					}
					miniTvState = 1;
					int decalage = getResources().getInteger(com.lannelor.pager.R.integer.nbColonnesAccueil) == 4 ? 62 : 46;
					// translationX is absolute rather than cumulative, so going from 2 to 1 moves
					// back to the smaller offset instead of adding to it.
					ViewPropertyAnimator.animate(zoneTvLayout).
					translationX(ToolsEcran.dpToPx(decalage)).
					setDuration(140).
					start();
				} else {
					if (miniTvState == 0) {
						return;
					}

					miniTvState = 0;
					ViewPropertyAnimator.animate(zoneTvLayout).
					translationX(0).
					setDuration(140).
					start();
				}
			}
		} catch (Exception e) {
			log.e("decallerMiniTv", "Erreur : " + e.getMessage());
		}
	}

	private void memoriserPositionListe() {
		// No try here: the current fragment must be a PagerRecyclerViewFragment and its first
		// visible item a Media, otherwise the cast or dereference throws to the caller.
		firstVisibleTimeScroll = ((Media) ((PagerRecyclerViewFragment) conteneurFragment.getFragmentEnCours()).getPremierItemVisible()).ordre2;
		log.d(ToolsLog.NIVEAU_DEBUG_V, "memoriserPositionListe", "refPremierObjectVisibleTimeScroll : " + firstVisibleTimeScroll);
	}
//endregion

	//region SetTimeStampEPG
	private void setDateTimeScroll(long timeStamp) {
		// Conserver le timestamp pour interrogation multiple
		final List<Long> listeTimeStamps = new LinkedList<>();

		// Créneau Maintenant (heure en cours)
		final long now = new Date().getTime() / 1000;
		// Timestamps are in seconds, and 3600 below is one hour. This bound is computed from now
		// through ToolsTimeStamp.
		long timeStampFinCreneauEncours = ToolsTimeStamp.timeStampPlusHeuresMinutes(now, 1, 0);

			// When the requested time lies in [now, bound), it and the next hour are queued,
			// giving two entries. A time in the helper's evening window gives three (t, t+3600,
			// t+7200), and any other time gives just t.
			if (now >= timeStamp && now < timeStampFinCreneauEncours) {
            	//On est dans le creneau conprenant le now
				log.d(ToolsLog.NIVEAU_DEBUG_VVV, "setDateTimeScroll", "#TIMESCROLL On est dans le creneau conprenant le now");
				listeTimeStamps.add(timeStamp);
				timeStamp += 3600;
			} else {
				if (timeStamp >= ToolsTimeStamp.timeStampPositionneHeuresMinutes(timeStamp, 20, 30) &&
				timeStamp < ToolsTimeStamp.timeStampPositionneHeuresMinutes(timeStamp, 23, 30)) {
            		//On est en plein creneau soir
					log.d(ToolsLog.NIVEAU_DEBUG_VVV, "setDateTimeScroll", "#TIMESCROLL On est dans le créneau soir");
					listeTimeStamps.add(timeStamp);
					timeStamp += 3600;
					listeTimeStamps.add(timeStamp);
					timeStamp += 3600;
				} else {
					log.d(ToolsLog.NIVEAU_DEBUG_VVV, "setDateTimeScroll", "#TIMESCROLL On est dans un créneau normal");
				}
			}
		listeTimeStamps.add(timeStamp);

		// All queued hours are sent to GestEpg in one call.
		gestEpg.recupererEpgTimeStampMultiples(listeTimeStamps);
	}
	//endregion
	
	//region Freebox
	public void apresFreeboxDetectee () {
		// Consentement
		gestPub.refreshConsentement();

		// Epg
		if (gestEpg != null) {
			gestEpg.resume();
		}

		//Play
		try {
			// Playback starts only if no channel was launched yet and nothing is playing. If that
			// check or the start throws, playEnCours is tried once more unconditionally, and a
			// second failure is only logged.
			if (gestPlay != null && !gestPlay.isChaineDejaLancee && !gestPlay.isPlaying()) {
				gestPlay.playEnCours();
			}
		} catch (Exception e) {
			log.e("apresFreeboxDetectee", "Erreur : " + e.getMessage());
			try {
				if (gestPlay != null) {
					gestPlay.playEnCours();
				}
			} catch (Exception e2) {
				log.e("apresFreeboxDetectee", "Erreur : " + e2.getMessage());
			}
		}
	}
	//endregion

	//region Initialisations
	@Override
	public void apresRgpd () {
		// canOpenDetails chooses the ad slot, 1 or 2, each activated with the second argument
		// true. The full-screen tips are shown afterwards in both cases.
		if (canOpenDetails()) {
			if (gestPub != null) {
				gestPub.activerEmplacement(1, true);
			}
		} else {
			if (gestPub != null) {
				gestPub.activerEmplacement(2, true);
			}
		}

		afficherTipsFullscreen();
	}

	public abstract void assistance(int numeroAssistance);
    
    /**
	 * Précharge l'identifiant publicitaire dans GestAnalytics
	 */
    public void assistancePrechargerAaid() {
		// The advertising id lookup runs on a low-priority background thread, and one thread is
		// started per onResume. Any failure is only printed and leaves the "ai" parameter unset.
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run () {
				try {
					String advertId = ToolsId.getAdvertisingIdInfo(BaseActivity.currentActivity).getId();
					
					gestAnalytics.setParamUrl("ai", advertId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
    }

	@Override
	public void initPagerListeners() {
		log.d(ToolsLog.NIVEAU_DEBUG_VVV, "initBoutonsContextuels", "deb");
		// Each button may be absent from a given layout, hence the null checks before attaching
		// listeners.
		ImageButton btnMenu = (AppCompatImageButton) findViewById(R.id.btnMenu);
		if (btnMenu != null) {
			btnMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openMenu();
				}
			});
		}
		if (isTablet) {
			// The full-screen button is wired only on tablets and enters full screen through
			// setPleinEcran(true).
			ImageButton btnPleinEcranTablette = (AppCompatImageButton) findViewById(R.id.btnPleinEcranTablette);
			if (btnPleinEcranTablette != null) {
				btnPleinEcranTablette.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						setPleinEcran(true);
					}
				});
			}
		}
	}

	@Override
	public void onEndOfList(int numItem) {
		// numItem is used directly as the mini TV direction: 1 and 2 select an offset, and any
		// other value resets the shift.
		decallerMiniTv(numItem);
	}

	@Override
	public void onFragmentChanged(PagerRecyclerViewFragment fragmentEnCours) {
		// Réattribution du fragment de la tablette pour la switchList
		if (switchListFragment != null) {
			// Keeps the switch list pointing at the list fragment that is now current.
			switchListFragment.setFragmentListeTv(fragmentEnCours);
		}
	}

	/**
	 * Affichage des détails d'un média.<br>
	 * Si les détails peuvent être ouverts :
	 * - Ouvre les détails de la chaine
	 * Sinon :
	 * - Affiche les détails dans les détails TV
	 */
	@Override
	public void onItemDetails2(Object objet, EpgItem epgItem) {
        // A null object falls back to selectedItem. Either one must be a ChaineFreebox, and a null
        // in both cases fails at chaine.num.
        if (objet == null) {
        	objet = selectedItem;
		}
		ChaineFreebox chaine = (ChaineFreebox) objet;
        String position;
		// The list-side branch shows details beside the list. Otherwise the details open inside
		// detailsTvFragment over the player, and the active ad slot is switched off.
		if (canOpenDetails()) {
			// Initialisation du fragment de détails Freebox s'il n'existe pas
			initDetailsChaineFreeboxFragment();
			setContenuDetails(detailsChaineFragment, true);

			// Maj de la chaine
			detailsChaineFragment.setChaineFreebox(chaine);

			// Maj de l'Epg
			if (epgItem != null) {
				// With a given EPG item it becomes the main entry and a detailed load is requested
				// for it. Without one, the main entry is whatever getEpgDetailleChaine returns at
				// once. Later results arrive through the GestEpg listener.
				detailsChaineFragment.setEpgItemPrincipal(epgItem);
				gestEpg.getEpgDetailleChaine(chaine.num, chaine.channel, epgItem);
			} else {
				detailsChaineFragment.setEpgItemPrincipal(gestEpg.getEpgDetailleChaine(chaine.num, chaine.channel));
			}
			gestAnalytics.event("GA011-DetailsChaine", "Accueil", "", 1);
			position = "Accueil";
		} else {
			// Initialisation du fragment de détails Freebox Tv s'il n'existe pas
			initDetailsTv();
			initDetailsChaineFreeboxFragmentTv();
			detailsTvFragment.setFragmentContenu(detailsChaineFragmentTv, true);

			// Maj de la chaine
			detailsChaineFragmentTv.setChaineFreebox(chaine);
			// The main entry is set from the immediate lookup, then a detailed load is also
			// requested with epgItem, which may be null.
			detailsChaineFragmentTv.setEpgItemPrincipal(gestEpg.getEpgDetailleChaine(chaine.num, chaine.channel));

			// Maj de l'Epg
			gestEpg.getEpgDetailleChaine(chaine.num, chaine.channel, epgItem);

			gestPlay.afficherDetailsMedia();

			gestPub.desactiverEmplacementActif();
			gestAnalytics.event("GA011-DetailsChaine", "TV", "", 1);
			position = "TV";
		}

		// One app event per details opening, labelled Accueil or TV according to the branch taken.
		gestAnalytics.appEvent("Details_Chaine", position);
	}

	public void initDetailsChaineFreeboxFragment() {
		// Created and wired once. Back closes the details, and a favourite toggle updates
		// gestMedias before calling the subclass hook.
		if (detailsChaineFragment == null) {
			detailsChaineFragment = new DetailsChaineFreeboxFragment();
			detailsChaineFragment.setDetailsChaineFreeboxFragmentListener (new DetailsChaineFreeboxFragment.DetailsChaineFreeboxFragmentListener() {
				
				@Override
				public void precedent() {
					fermerDetails();
				}

				@Override
				public void chaineFavoriteChange(ChaineFreebox chaine) {
					gestMedias.favoris(chaine);
					onChaineFavoriteChanged(chaine);
				}
			});
		}
	}

	public void initDetailsChaineFreeboxFragmentTv() {
		// Same lazy wiring as the list-side fragment, kept separate so each side has its own
		// instance.
		if (detailsChaineFragmentTv == null) {
			detailsChaineFragmentTv = new DetailsChaineFreeboxFragment();
			detailsChaineFragmentTv.setDetailsChaineFreeboxFragmentListener (new DetailsChaineFreeboxFragment.DetailsChaineFreeboxFragmentListener() {

				@Override
				public void precedent() {
					fermerDetails();
				}

				@Override
				public void chaineFavoriteChange(ChaineFreebox chaine) {
					gestMedias.favoris(chaine);
					onChaineFavoriteChanged(chaine);
				}
			});
		}
	}

	public void initDetailsTv() {
		// The fragment is committed only once, with commitAllowingStateLoss, so calling this after
		// state saving does not throw, though the transaction may be lost on restore.
		if (detailsTvFragment == null) {
			detailsTvFragment = new PagerDetailsFragment();
			detailsTvFragment.setLibelle("TV");
			detailsTvFragment.isFillerHaut = false;
			getSupportFragmentManager().beginTransaction().replace (
					R.id.detailsTvLayout, detailsTvFragment).commitAllowingStateLoss();
		}

		// The tablet flag and the show and hide listener are reapplied on each call, including
		// from onItemDetails2.
		detailsTvFragment.isTablette = isTablet;
		detailsTvFragment.setPagerDetailsFragmentListener (new PagerDetailsFragment.PagerDetailsFragmentListener() {

			@Override
			public void afficherDetails() {
				ouvrirDetails();
			}

			@Override
			public void masquerDetails() {
				fermerDetails();
			}

		});
	}

	public void initGestEpg (){
		// Built only once. Freebox setup needs gestMedias to be non-null, because it reads the
		// numbered channel list from it.
		if (gestEpg == null) {
			gestEpg = new GestEpg();
			
			if (isFreebox) {
				gestEpg.initPourFreeboxMultiposte(gestMedias.getListeChainesFreeboxAvecListeNum().listeNumMedias);
				gestEpg.isFreeboxCrystal = true;
			}

			gestEpg.setGestEpgListener(new GestEpg.GestEpgListener() {

				@Override
				public void listeEpgNowChanged() {
					refreshEpgNow();
				}

				@Override
				public void epgDetailsCharge(EpgItem epgItem) {
					// Each loaded item is pushed to whichever details fragments exist, and either
					// one may still be null.
					if (detailsChaineFragment != null) detailsChaineFragment.majEpgNow(epgItem);
					if (detailsChaineFragmentTv != null) detailsChaineFragmentTv.majEpgNow(epgItem);
				}

				@Override
				public void listeEpgPourLaChaineChargee(List<EpgItem> listeEpgDetaillee) {
					// Maj EPG de détails de la chaine une fois que l'on a chargé
					// L'EPG détaillé de la chaine
					if (detailsChaineFragment != null) {
						detailsChaineFragment.setEpgSuiv(listeEpgDetaillee);
					}

					if (detailsChaineFragmentTv != null) {
						detailsChaineFragmentTv.setEpgSuiv (listeEpgDetaillee);
					}
				}

				@Override
				public void listeEpgTimeStampChanged(long timeStamp) {
					log.d(ToolsLog.NIVEAU_DEBUG_VVV, "listeEpgTimeStampChangedr", "timeStamp : " + timeStamp);
					onEpgTimeStampChanged(timeStamp);
				}
			});
		}
	}

	public void initGestFreebox () {
		log.d(ToolsLog.NIVEAU_DEBUG_VVV, "initGestFreebox", "");

		//GestFreebox
		gestFreebox = new GestFreebox(this);
		gestFreebox.setGestFreeboxListener(new GestFreebox.GestFreeboxListener() {
			
			
			@Override
			public void listeEpgNowChargee(Map<String, Map<String, EpgItemApiFreebox>> listeEpgNow) {
			}
			
			@Override
			public void freeboxDetectee() {
				// Detection may be reported off the UI thread, so the follow-up is posted to the
				// current activity's UI thread.
				BaseActivity.currentActivity.runOnUiThread (new Runnable() {
					@Override
					public void run() {
						apresFreeboxDetectee();
					}
				});
			}

			@Override
			public void ouvrirAssistance(int numeroAssistance) {
				assistance (numeroAssistance);
			}

			@Override
			public void typeFreeboxChanged (String type) {
			}
			
			@Override
			public void versionApiFreeboxChanged(String apiVersion) {
				try {
					// Only the first character is kept, e.g. "8.1" becomes "v8" in both static
					// fields. An empty or null value throws, the exception is printed, and the
					// previous values stay.
					apiVersion = apiVersion.substring(0, 1);
					ChaineFreebox.VERSION_API_FREEBOX = "v" + apiVersion;
					GestEpg.VERSION_API_FREEBOX = "v" + apiVersion;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void listeUuidChainesDispoRecuperee(List<String> listeUuidChainesDispo) {
				gestMedias.setDisponibiliteMedias(listeUuidChainesDispo);
			}
		});
	}

	public void initGestMedias() {
		// Called from onCreate, so it runs before the EPG, which reads the channel list from it.
		gestMedias = new GestMedias(this, isFreebox, false, false);

		gestMedias.setGestMediasListener(new GestMedias.GestMediasListener() {
			
			@Override
			public void listeChainesFreeboxChanged() {
				// A changed channel list first rebuilds the list content and then refreshes the
				// now EPG.
				initContenuListes();
				refreshEpgNow();
			}
		});

		// After an app update the media data are refreshed. For example, coming from version code
		// 299 runs both V300 patches, preferences first, while 300 or more skips them.
		if (isUpdated) {
			gestMedias.mettreAjour();
			if (previousVersionCode < 300) {
				ToolsPreferences.patchV300(this);
				gestMedias.patchV300();
			}
		}
	}

	public abstract void initListeMediasTvPleinEcran();

	public void initOrientation() {
		// The ToolsOrientation instance must exist before getInstance below. onDestroy releases
		// it.
		ToolsOrientation.initInstance(this, isTablet);

		// Tablets follow the sensor between both landscape directions. Phones instead get
		// callbacks that are posted to the UI thread.
		if (isTablet) {
			// Bloquer l'orientation en paysage
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			ToolsOrientation.getInstance().setOrientationListener (new ToolsOrientation.ToolsOrientationListener() {

				@Override
				public void onOrientationChanged (final boolean isPortrait) {
					BaseActivity.currentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// false for canChangeOnTablet, since this path only runs on phones.
							applyOrientation(isPortrait, false);
						}
					});

				}
				@Override
				public void onPaysageInverseChanged (boolean paysageInverse) {
					BaseActivity.currentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A switch between the two landscape directions only needs the overlay
							// geometry recomputed.
							gestPlay.refreshDimensionsOverlay();
						}
					});
				}
			});
		}
	}

	public void initOverlays () {
		// The starting overlay depends only on the device kind, landscape home on tablets and
		// portrait home on phones.
		if (isTablet) {
			gestPlay.setOverlay(GestPlay.OVERLAY_HOME_PAYSAGE);
		} else {
			gestPlay.setOverlay(GestPlay.OVERLAY_HOME_PORTRAIT);
		}
	}

	public void initPubs() {
		log.d(ToolsLog.NIVEAU_DEBUG_VV, "initPubs","");
		gestPub = new GestPub (this);

		// The subclass configures the new GestPub before it is hidden initially and given a
		// spacing of 3 minutes between displays. Its listener callbacks do nothing.
		parametrerPubs();
		gestPub.masquerInitial();
		gestPub.setMinutesEntreAffichages(3);

		gestPub.setGestPubListener(new GestPub.GestPubListener() {
			@Override
			public void pubCliquee() {
			}

			@Override
			public void pubAffichee() {
			}

			@Override
			public void pubChargee() {
			}
		});
	}
	//endregion
	
	//region Lancement lecture media
	@Override
	public void onItemSelected(Object objet) {
		try {
			if (videoEnabled) {
				// The comparison uses reference equality: the same object, still playing, is not
				// restarted. If isPlaying throws, the error is logged and playback goes ahead.
				if (objet == selectedItem && gestPlay.isPlaying()) {
					return;
				}
			}
		} catch (Exception e) {
			log.e("onPagerItemSelectionne","check isPlaying Erreur : " + e.getMessage());
		}

		try {
			// The selection is stored even when video is disabled, so details can still fall back
			// to it.
			selectedItem = objet;
			if (videoEnabled) {
				gestPlay.play(objet);
				refreshEpgEnCours(objet);
			}
		} catch (Exception e) {
			log.e("onPagerItemSelectionne","Erreur : " + e.getMessage());
		}
	}
	//endregion

	//region AffichageEpg
	public abstract void onEpgTimeStampChanged (long timeStamp);
	public abstract void onChaineFavoriteChanged(Media chaine);

	public void refreshEpgEnCours(Object objet) {
		// Returns early for a null object or before GestEpg exists. Otherwise the object must be a
		// Media.
		if (objet == null) {
			return;
		}
		
		// Affichage de l'EPG pour le player vidéo en haut
		if (gestEpg == null) {
			// L'Epg n'a pas encore été initialisée
			return;
		}
		
		Media chaine = (Media) objet;
		Media epgItem = gestEpg.getEpgItemNow(chaine.num);
		// The title comes from the now EPG for the channel number. Failing that, it is the title
		// of the object GestPlay currently holds, not necessarily the one passed in.
		if (epgItem != null) {
			gestPlay.setLibelleOverlay(epgItem.libelle);
		} else {
			if (selectedItem != null) {
				gestPlay.setLibelleOverlay(((Media)gestPlay.objectEnCours).libelle);
			}
		}
	}

	public abstract void refreshEpgNow();
	
	@Override
	public void onHeaderHeightChanged() {
		// Reactivates ad slot 1 with the second argument true whenever the header height changes,
		// once GestPub exists.
		if (gestPub != null) {
			gestPub.activerEmplacement(1, true);
		}
	}
	//endregion

	@Override
	public void onPagerViewCreated(ViewGroup root){
		// View holders are preloaded on a low-priority background thread, so the pager's first
		// display does not wait for them.
		Thread thread = new Thread(new ViewHolderPreloader(this, root));
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	//region CycleVie
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window stays awake while this activity is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// ToolsEcran is initialised before initGestMedias and the later layout code that rely on
		// it.
		ToolsEcran.initInstance(this);

		initGestMedias();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the orientation instance created in initOrientation, then lets the player free
		// its resources.
		ToolsOrientation.libererInstance(this);
		if (gestPlay != null) {
			gestPlay.destroy();
		}
	}

	/**
	 * Arrêt de GestPub, GestPlay, GestEpg, GestAnalytics, GestMedias et GestFreebox.
	 */
	@Override 
	public void onPause() {
		// Each manager is null-checked because some are created only for Freebox or video.
		// super.onPause runs last, after everything is paused.
		if (gestPub != null) {
			gestPub.desactiverEmplacementActif();
		}
		if (gestPlay != null) {
			gestPlay.pause();
		}
		if (gestEpg != null) {
			gestEpg.stop();
		}
		if (gestAnalytics != null) {
			gestAnalytics.pause();
		}
		if (gestMedias != null) {
			gestMedias.pause();
		}
		if (gestFreebox != null) {
			gestFreebox.pause();
		}

		super.onPause(); 
	}

	@Override
	public void onPostResume() {
		super.onPostResume();
		// Tablets pass the mini TV height and width to the player. Phones reapply the current
		// orientation, which resizes the header, overlay and ad slot.
		if (videoEnabled) {
			if (isTablet) {
				FrameLayout zoneTvLayout = findViewById(R.id.tvLayout);
				RelativeLayout.LayoutParams zoneTvLayoutParams = (RelativeLayout.LayoutParams) zoneTvLayout.getLayoutParams();
				gestPlay.presetDimensionsVideo(zoneTvLayoutParams.height, zoneTvLayoutParams.width);
			} else {
				applyOrientation(ToolsOrientation.isPortrait(this), true);
			}
		}
	}
	
	@Override 
	public void onResume() { 
		log.d(ToolsLog.NIVEAU_DEBUG_VV, "onResume", "deb");
		super.onResume();

		// Initialisations
		initServeur();
		assistancePrechargerAaid();
		if (videoEnabled) {
			gestPlay.gestAnalytics = gestAnalytics;
			// The previous Freebox channel is resumed through onItemSelected, which skips it when
			// that same object is already playing.
			ChaineFreebox chaineEnCours = (ChaineFreebox) gestMedias.getMedia(GestMedias.TYPE_CHAINE_FREEBOX, gestPlay.getNumChaineFreeboxPrecedente());
			onItemSelected(chaineEnCours);
		}

		// Epg
		gestEpg.majAuto();
		
		// Gestion Freebox
		if (isFreebox) {
			// Freebox presence and service availability are checked again on each resume, and
			// detection later calls apresFreeboxDetectee.
			gestFreebox.isFreeboxDetectee();
			gestFreebox.checkDisponibiliteServices();
		}
	}
	
	@Override
	public void onStop() {
		// The player, media manager and Freebox manager are stopped and the ads reset. The EPG was
		// already stopped in onPause.
		if (gestPlay != null) {
			gestPlay.stop();
		}
		if (gestMedias != null) {
			gestMedias.stop();
		}
		if (gestFreebox != null) {
			gestFreebox.stop();
		}
	    if (gestPub != null) {
	    	gestPub.raz();
	    }

		super.onStop();
	}
	//endregion

	public abstract void parametrerPubs();

	public abstract void resetFragmentsLayout();

	public void resetIndexFragmentEnCours() {
		// The index is reset only when a switch list and a fragment container both exist.
		if (switchListFragment != null && conteneurFragment != null) {
			conteneurFragment.setIndexFragmentEnCours(conteneurFragment.indexFragmentInitial);
		}
	}
	
	public abstract void openMenu();

	@Override
	public void statSession() {
		// Freebox stats are sent only with a Freebox and player stats only with video enabled,
		// while EPG stats are always sent, so gestEpg must already exist.
		super.statSession();
		if (isFreebox) {
			gestFreebox.stats(gestAnalytics);
		}
		gestEpg.stats(gestAnalytics);
		if (videoEnabled) {
			gestPlay.stats(gestAnalytics);
		}  

		// The presentation label depends on two flags: open details give Plein_Ecran on tablets
		// and Paysage on phones, while closed details give Mini_Tv on tablets and Portrait on
		// phones.
		if (isDetailsOpen) {
			if (isTablet) {
				gestAnalytics.appEvent("Presentation", "Plein_Ecran");
				gestAnalytics.event("GA019-AppPresentation", "Plein_Ecran", "", 0);
			} else {
				gestAnalytics.appEvent("Presentation", "Paysage");
				gestAnalytics.event("GA019-AppPresentation", "Paysage", "", 0);
			}
		} else {
			if (isTablet) {
				gestAnalytics.appEvent("Presentation", "Mini_Tv");
				gestAnalytics.event("GA019-AppPresentation", "Mini_Tv", "", 0);
			} else {
				gestAnalytics.appEvent("Presentation", "Portrait");
				gestAnalytics.event("GA019-AppPresentation", "Portrait", "", 0);
			}
		}
	}

	public void applyOrientation(boolean isPortrait, boolean canChangeOnTablet){
		// The flag is stored on tablets as well, but only phones change layout. Landscape resizes
		// the header to full screen before the overlay switches.
		alwaysShowDetails = isPortrait;
		// Seul le mobile change d'affichage selon l'orientation
		if (!isTablet) {
			propagateHeaderSize(!alwaysShowDetails);
			gestPlay.setAffichagePortrait(alwaysShowDetails);
			ToolsEcran.pleinEcran(BaseActivity.currentActivity, !alwaysShowDetails);
			// propagateHeaderSize has just recomputed headerHeight, which is why the video height
			// update must come after it.
			if (alwaysShowDetails) {
				// Overlay portrait sans logo de chaine
				gestPlay.updateHauteurVideo(headerHeight);
				gestPlay.setOverlay(GestPlay.OVERLAY_HOME_PORTRAIT);
				gestPub.activerEmplacement(1);
			} else {
				gestPlay.setOverlay(GestPlay.OVERLAY_TV);
				gestPub.desactiverEmplacementActif();
				// Landscape on a phone behaves like full screen: TV overlay, no active ad,
				// full-screen list, switch list retargeted and list index reset.
				initListeMediasTvPleinEcran();

				if (switchListFragment != null) {
					switchListFragment.setFragmentListeTv(conteneurFragment.getFragmentEnCours(), true);
				}
				resetIndexFragmentEnCours();
			}
		}
	}


	public void setPleinEcran(boolean pleinEcran) {
        // Set first, because statSession reads it to pick the presentation label.
        isDetailsOpen = pleinEcran;
        // Player
		FrameLayout zoneTvLayout = findViewById(R.id.tvLayout);
		if (pleinEcran) {
			RelativeLayout.LayoutParams zoneTvLayoutParams = (RelativeLayout.LayoutParams) zoneTvLayout.getLayoutParams();
			// The mini TV width and height are saved before being overwritten with the screen
			// size.
			savedTvWidth = zoneTvLayoutParams.width;
			zoneTvLayoutParams.width = screenWidthPx;
			savedTvHeight = zoneTvLayoutParams.height;
			zoneTvLayoutParams.height = screenHeightPx;

			// Set new parameters
			zoneTvLayout.setLayoutParams(zoneTvLayoutParams);

			// CardView
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				CardView zoneTvCardView = findViewById(R.id.zoneTvLayout);
				RelativeLayout.LayoutParams zoneLayoutParams = (RelativeLayout.LayoutParams) zoneTvCardView.getLayoutParams();
				savedZoneTopMargin = zoneLayoutParams.topMargin;
				savedZoneBottomMargin = zoneLayoutParams.bottomMargin;
				savedZoneLeftMargin = zoneLayoutParams.leftMargin;
				savedZoneRightMargin = zoneLayoutParams.rightMargin;
				zoneLayoutParams.setMargins(0,0,0,0);
				zoneTvCardView.setLayoutParams(zoneLayoutParams);
				savedRadius = zoneTvCardView.getRadius();
				zoneTvCardView.setRadius(0);
			} else {
				View zoneTvCardView = findViewById(R.id.zoneTvLayout);
				RelativeLayout.LayoutParams zoneLayoutParams = (RelativeLayout.LayoutParams) zoneTvCardView.getLayoutParams();
				savedZoneTopMargin = zoneLayoutParams.topMargin;
				savedZoneBottomMargin = zoneLayoutParams.bottomMargin;
				savedZoneLeftMargin = zoneLayoutParams.leftMargin;
				savedZoneRightMargin = zoneLayoutParams.rightMargin;
				zoneLayoutParams.setMargins(0,0,0,0);
				zoneTvCardView.setLayoutParams(zoneLayoutParams);
			}

			gestPlay.setAffichagePortrait(false);
    		ToolsEcran.pleinEcran(currentActivity, true);
            gestPlay.setOverlay(GestPlay.OVERLAY_TV);
            // Player sizes come from ToolsEcran's total portrait width and height of the screen.
            gestPlay.updateDimensionsVideo(ToolsEcran.largeurEcranTotalPortraitPx(currentActivity), ToolsEcran.hauteurEcranTotalPortraitPx(currentActivity));

			initListeMediasTvPleinEcran();

			if (switchListFragment != null) {
				switchListFragment.setFragmentListeTv(conteneurFragment.getFragmentEnCours(), true);
			}
			resetIndexFragmentEnCours();
			// Full screen uses ad slot 2 and the mini TV uses slot 1.
			gestPub.activerEmplacement(2);
			
			gestAnalytics.appEvent("Presentation", "Plein_Ecran");
			gestAnalytics.event("GA019-AppPresentation", "Plein_Ecran", "", 0);
        } else {
			// Restauration des dimensions de la mini TV
			RelativeLayout.LayoutParams zoneTvLayoutParams = (RelativeLayout.LayoutParams) zoneTvLayout.getLayoutParams();
			zoneTvLayoutParams.width = savedTvWidth;
			zoneTvLayoutParams.height = savedTvHeight;

			// Set new parameters
			zoneTvLayout.setLayoutParams(zoneTvLayoutParams);

			RelativeLayout.LayoutParams zoneLayoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.zoneTvLayout).getLayoutParams();
			// setMargins takes left, top, right, bottom, so the saved values are passed in that
			// order.
			zoneLayoutParams.setMargins(savedZoneLeftMargin, savedZoneTopMargin, savedZoneRightMargin, savedZoneBottomMargin);
			findViewById(R.id.zoneTvLayout).setLayoutParams(zoneLayoutParams);

			// CardView
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				CardView zoneTvCardView = findViewById(R.id.zoneTvLayout);
				zoneTvCardView.setRadius(savedRadius);
			}

			gestPlay.setAffichagePortrait(true);
			ToolsEcran.pleinEcran(currentActivity, false);
            // The saved height and width are passed as height first, then width.
            gestPlay.updateDimensionsVideo(savedTvHeight, savedTvWidth);
            gestPlay.setOverlay(GestPlay.OVERLAY_HOME_PAYSAGE);
			resetFragmentsLayout();
			gestPub.activerEmplacement(1);

			gestAnalytics.appEvent("Presentation", "Mini_Tv");
			gestAnalytics.event("GA019-AppPresentation", "Mini_Tv", "", 0);
        }
	}
}

/*
 * Combines two programme-guide sources into one view for callers. The sources are an `EpgFreebox`,
 * which answers asynchronously through listener callbacks, and an `EpgFichier`, which is read
 * synchronously. `initPourFreeboxMultiposte` must run first, because it creates both sources and
 * wires their listeners; most other methods dereference them. The shared `listeEpgNow` list is
 * replaced by those callbacks and by `maj`, and `isFreeboxCrystal` decides which source `maj`
 * refreshes. Changes reach the UI through the single `epgListener`, and a background loop started
 * by `majAuto` posts `maj` to the main thread every 30 seconds.
 */
package com.lannelor.epg;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lannelor.analytics.GestAnalytics;
import com.lannelor.freebox.ApiLannelor;
import com.lannelor.freebox.EpgItemApiLannelor;
import com.lannelor.tools.EpgItem;
import com.lannelor.tools.ToolsLog;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/** Classe de gestion de l'epg
*/
public class GestEpg {
	public ToolsLog log = new ToolsLog("GestEpg", ToolsLog.NIVEAU_DEBUG_V);
	/**
	 * Default version passed to `setApiFreebox` during init, where it only takes effect if an
	 * `epgFreebox` already exists from an earlier init.
	 */
	public static String VERSION_API_FREEBOX = "v4";
	public List<EpgItem> listeEpgNow;
	/**
	 * While true, `maj` refreshes the file source, and `finDeMaj` and `listeEpgNowPasChargee` may
	 * replace `listeEpgNow`. It becomes false on a successful `listeEpgNowChargee`, on `resume`
	 * and on `stop`.
	 */
	public boolean isFreeboxCrystal = true;
	/**
	 * Guards `majAuto` against starting a second loop; clearing it makes the running loop return
	 * at its next check.
	 */
	public volatile Boolean majAutoEnabled = false;
	/**
	 * The loop keeps running only while it is the thread stored here, so a newer `majAuto` call
	 * makes an older loop exit.
	 */
	private volatile Thread threadMajAuto;
	/**
	 * Set once the file fallback has produced a non-empty list, so `listeEpgNowPasChargee` stops
	 * reloading it.
	 */
	public boolean fallbackLoaded = false;
	/**
	 * Null until `listeEpgTimeStampChargee` accepts a result whose timestamp matches
	 * `epgFreebox.timeStampEnCours`.
	 */
	private List<EpgItem> listeEpgTimeStamp;
	public interface GestEpgListener {
		void listeEpgNowChanged();
		void epgDetailsCharge(EpgItem epgItem);
		void listeEpgTimeStampChanged(long timeStamp);
		void listeEpgPourLaChaineChargee(List<EpgItem> listeEpg);
	}
	private EpgFichier epgFichier;
	private EpgFreebox epgFreebox;
	public GestEpgListener epgListener;

	public GestEpg () {

	}

	public void setGestEpgListener (GestEpgListener epgListener ) {
		this.epgListener = epgListener;
	}

	/** Récupère l'epg détaillé de la chaine :
		via EpgFreebox si un item est disponible,
		sinon via le fichier epg local, dont la description est complétée par ApiLannelor.
	*/
  public EpgItem getEpgDetailleChaine (final int idChaine, String name) {
		return getEpgDetailleChaine (idChaine, name,  null);
  }

	/**
	 * If the given item already has `dateFin`, the lookup is skipped and details for that end time
	 * are requested. Otherwise the current item comes from `epgFreebox`, or else from the file
	 * source. For the file case, the file item is returned at once, and `ApiLannelor` fills in
	 * `desc` later and reports through `epgDetailsCharge`.
	 */
	public EpgItem getEpgDetailleChaine (final int idChaine, String name, EpgItem epgItem) {
		Date dateFin = null;
		if (epgItem!=null) {
			dateFin = epgItem.dateFin;
		}
		if (dateFin==null) {
			epgItem = epgFreebox.getEpgItemNow (idChaine);
			if (epgItem==null) {
				try {
					// Starts a delayed background read, so `listeEpgPourLaChaineChargee` fires
					// after this method has already returned.
					threadGetEpgDetailsFichier (idChaine);
					// An empty now/next list makes `get(0)` throw; the catch below then returns
					// null.
					EpgItem epgItemFichier = epgFichier.getEpgItemsNowEtSuiv(idChaine).get(0);
					if (epgItemFichier == null) return null;
					ApiLannelor apiLannelor = new ApiLannelor();
					apiLannelor.setApiLannelorListener(new ApiLannelor.ApiLannelorListener(){
						public void epgDetailsCharge (EpgItemApiLannelor epgItem) {
							if (epgItem != null && epgItemFichier != null) {
								epgItemFichier.desc = epgItem.description;
								if (epgListener != null) {
									epgListener.epgDetailsCharge (epgItemFichier);
								}
							}
						}
					});
					apiLannelor.recupererEpgDetails (epgItemFichier.idEpg, idChaine);
					return epgItemFichier;
				} catch(Exception e) {
					return null;
				}

			}
			dateFin = epgItem.dateFin;
		}
		// Converts milliseconds to seconds with truncating division, e.g. 90500 ms becomes 90.
		Long timeStamp = dateFin.getTime()/1000L;
		// The detailed result arrives later through the `epgDetailsCharge` callback wired in init.
		epgFreebox.recupererEpgChaineDetails (idChaine, name, timeStamp);
		return epgItem;
  }

	public List<EpgItem> getEpgDetailleChaine () {
		return epgFichier.getEpgItemsNow();
  }

	/**
	 * Prefers the `epgFreebox` item and falls back to the file item only when the first is null.
	 */
	public EpgItem getEpgItemNow (int idChaine) {
	  EpgItem epgItemNow = epgFreebox.getEpgItemNow (idChaine);
	  if (epgItemNow == null) {
		  return epgFichier.getEpgItemNow(idChaine);
	  }
	  return epgItemNow;
  }

	public List<EpgItem> getEpgItemsNowEtSuiv (int idChaine) {
	  return epgFichier.getEpgItemsNowEtSuiv(idChaine);
  }
	/**
	 * Takes `epgFreebox` items first, then adds file items whose `idChaine` was not seen. `mapTMP`
	 * is used only as a set of seen ids. Example: `epgFreebox` has channels 1 and 2 and the file
	 * has 2 and 3, giving the items for 1 and 2 from `epgFreebox`, then 3 from the file.
	 */
	public List<EpgItem> getListeEpgNowPourLaCategorie (String categorie) {
		List<Map<Integer, EpgItem>> liste1 = epgFreebox.epgNowParCategorie.get (categorie);
		List<EpgItem> listeReturn = new LinkedList<EpgItem> ();
		Map<Integer, Integer> mapTMP = new HashMap<Integer, Integer>();
		if (liste1 != null) {
			Iterator<Map<Integer, EpgItem>> it1 = liste1.iterator();
			while (it1.hasNext()) {
				Map<Integer, EpgItem> listeEpgeItemsMAP = it1.next();
				Iterator it2 = listeEpgeItemsMAP.entrySet().iterator();
				while (it2.hasNext()) {
					Map.Entry pairs = (Map.Entry)it2.next();
					listeReturn.add ((EpgItem)pairs.getValue ());
					mapTMP.put ( ((EpgItem)pairs.getValue()).idChaine, ((EpgItem)pairs.getValue()).idChaine);
		    }
			}
		}
		List<Map<Integer, EpgItem>> liste2 = epgFichier.epgNowParCategorie.get (categorie);
		if (liste2 != null) {
			Iterator<Map<Integer, EpgItem>> itTableaux = liste2.iterator();
			while (itTableaux.hasNext()) {
				Map<Integer, EpgItem> listeEpgeItemsMAPTableaux = itTableaux.next();
				Iterator itTableau = listeEpgeItemsMAPTableaux.entrySet().iterator();
				while (itTableau.hasNext()) {
					Map.Entry pairs = (Map.Entry)itTableau.next();
					int idChaine = ((EpgItem)pairs.getValue()).idChaine;
					if (!mapTMP.containsKey (idChaine)) { //Si l'id chaine n'est pas déjà dans le tableau, on l'ajoute (dans le cas contraire, on peut le prendre de epgFichier)
						listeReturn.add ((EpgItem)pairs.getValue());
					}
		    }
			}
		}
		return listeReturn;
	}
	/**
	 * Keeps the iteration order of the given map. A channel missing from `listeEpgNow` gets a bare
	 * `EpgItem(idChaine)`, so the result has one entry per key.
	 */
	public List<EpgItem> getListeEpgNowPourListeNumChaine (Map<Integer, String> listeNumChainesMAP) {
		List<EpgItem> listeReturn = new LinkedList<EpgItem> ();
		Iterator itNumChaine = listeNumChainesMAP.entrySet().iterator();
			while (itNumChaine.hasNext()) {
				Map.Entry pairs = (Map.Entry)itNumChaine.next();
				// Unboxing cast; the map keys must be `Integer`.
				int idChaine = (int)pairs.getKey();
				EpgItem epgItemNOW = getEpgNowPourLaChaine (idChaine);
				if (epgItemNOW == null) {
					epgItemNOW = new EpgItem (idChaine);
				}
				listeReturn.add (epgItemNOW);
	    }
		return listeReturn;
	}
	/**
	 * Linear search returning the first match, or null before `listeEpgNow` has been set.
	 */
	private EpgItem getEpgNowPourLaChaine (int idChaine) {
		if (listeEpgNow == null) return null;
		Iterator <EpgItem> it = listeEpgNow.iterator();
		while (it.hasNext()) {
			EpgItem theItem = it.next();
			if (theItem.idChaine == idChaine) {
				return theItem;
			}
		}
		return null;
	}
	/**
	 * Returns the list last stored by `listeEpgTimeStampChargee` as is.
	 */
	public List<EpgItem> getListeEpgTimeStamp (long timeStamp) {
		Iterator <EpgItem> it = listeEpgTimeStamp.iterator();
		while (it.hasNext()) {
			EpgItem theItem = it.next();
		}
		return listeEpgTimeStamp;
	}
	/**
	 * Reads `epgFreebox` data only, with no file merge; an unknown category gives an empty list.
	 */
	public List<EpgItem> getListeEpgTimeStampPourLaCategorie (String categorie) {
		List<Map<Integer, EpgItem>> liste1 = epgFreebox.epgTimeStampParCategorie.get (categorie);
		List<EpgItem> listeReturn = new LinkedList<EpgItem> ();
		Map<Integer, Integer> mapTMP = new HashMap<Integer, Integer>();
		if (liste1 != null) {
			Iterator<Map<Integer, EpgItem>> it1 = liste1.iterator();
			while (it1.hasNext()) {
				Map<Integer, EpgItem> listeEpgeItemsMAP = it1.next();
				Iterator it2 = listeEpgeItemsMAP.entrySet().iterator();
				while (it2.hasNext()) {
					Map.Entry pairs = (Map.Entry)it2.next();
					listeReturn.add ((EpgItem)pairs.getValue ());
					mapTMP.put ( ((EpgItem)pairs.getValue()).idChaine, ((EpgItem)pairs.getValue()).idChaine);
		    }
			}
		}
		return listeReturn;
	}
	/** Renvoi la liste des num ID de chaines qui ont du contenu dans la catégorie ce categorie */
	/* Renvoi la liste des chaines pour lesquelles on à du contenu sur dans la catégorie sélectionnée,
	en first on récupère les données epgFreebox epgNowParCategorie
	puis on complete avec des données du epgFichier MAIS sans doublons. */
	public List<Integer> getListeNumChainesNowPourLaCategorie (String categorie) {
	try{
		if (epgFreebox.sizeEpgNowParCategorie () > 0) {
			List<Integer> listeReturn = new LinkedList<Integer> ();
			List<Integer> listeReturnMapTMP = new LinkedList<Integer> ();
			List<Map<Integer, EpgItem>> liste1 = epgFreebox.epgNowParCategorie.get (categorie);

			//Premier traitement, sur la categorie ciblée, alimentation de listeReturn via epgFreebox.epgNowParCategorie
			if (liste1 != null) {
				Iterator<Map<Integer, EpgItem>> it1 = liste1.iterator();
				while (it1.hasNext()) {
					Map<Integer, EpgItem> listeEpgeItemsMAP = it1.next();
					Iterator it2 = listeEpgeItemsMAP.entrySet().iterator();
					while (it2.hasNext()) {
						Map.Entry pairs = (Map.Entry)it2.next();
						listeReturn.add ((Integer)pairs.getKey());
						listeReturnMapTMP.add ((Integer)pairs.getKey());
			    }
				}
				//En second alimentation de listeReturn via epgFichier.epgNowParCategorie
				synchronized (epgFichier.epgNowParCategorie) {
					List<Map<Integer, EpgItem>> liste2 = epgFichier.epgNowParCategorie.get (categorie);
					// With no file entries for the category, only the `epgFreebox` ids are
					// returned.
					if (liste2 == null) return listeReturn;
					Iterator<Map<Integer, EpgItem>> itTableaux = liste2.iterator();
					while (itTableaux.hasNext()) {
						Map<Integer, EpgItem> listeEpgeItemsMAPTableaux = itTableaux.next();
						Iterator itTableau = listeEpgeItemsMAPTableaux.entrySet().iterator();
						while (itTableau.hasNext()) {
							Map.Entry pairs = (Map.Entry)itTableau.next();
							int idChaine = ((EpgItem)pairs.getValue()).idChaine;
							//On regarde si cette chaine n'existe pas déjà dans epgNowParChaine, ce qui est parfaitement possible vu qu'il s'agit de chaines mixtes (aussi listées dans epgNowParCategorie).
							//Au cas ou il existe, il ne faut pas alimenter le tableau listeReturn sinon on aura du contenu en double !
							EpgItem epgItem = epgFreebox.epgNowParChaine.get (idChaine);
							if (epgItem == null) { //La chaine n'existe pas deéjà dans epgFreebox => on peut l'ajouter. logiquement on devrait y arriver systématiquement alors on tente sans s'asurer que l'ID chaine n'est pas déjà dans listeReturn.
								listeReturn.add ((Integer)pairs.getKey());
							}
					    }
					}
					return listeReturn;
				}
			}
			return new LinkedList<Integer> ();
		} else {
			// File-only branch, used when `epgFreebox` has no category data at all; it returns the
			// map keys without any de-duplication.
			if (epgFichier.epgNowParCategorie != null) {
				List<Integer> listeReturn = new LinkedList<Integer> ();
				synchronized (epgFichier.epgNowParCategorie) {
					List<Map<Integer, EpgItem>> liste2 = epgFichier.epgNowParCategorie.get (categorie);
					if (liste2 != null) {
						Iterator<Map<Integer, EpgItem>> itTableaux = liste2.iterator();
						while (itTableaux.hasNext()) {
							Map<Integer, EpgItem> listeEpgeItemsMAPTableaux = itTableaux.next();
							Iterator itTableau = listeEpgeItemsMAPTableaux.entrySet().iterator();
							while (itTableau.hasNext()) {
								Map.Entry pairs = (Map.Entry)itTableau.next();
								listeReturn.add ((Integer)pairs.getKey());
						    }
						}
					}
				}
				return listeReturn;
			} else {
				return new LinkedList<Integer> ();
			}
		}
	}
	catch (Exception e) {
	return new LinkedList<Integer> ();
	}
}
	/** Si la gestion crystal (via API freebox) est dispo, on utilise la liste fichier pour compléter les infos */
	public void completerEpgFreeboxAvecEpgFichier () {
		Iterator <EpgItem> it = listeEpgNow.iterator();
		while (it.hasNext()) {
			EpgItem theItem = it.next();
			if (theItem != null) {
				if (!theItem.isComplete) {
					theItem.intergerInfos (epgFichier.getEpgItemNow(theItem.idChaine));
				}
			}
		}

	}
	public void initPourFreeboxMultiposte (Map<Integer, String> mapChainesGlobal) {
		setApiFreebox(VERSION_API_FREEBOX);
		// On initialise le tableau en considérant qu'aucun epg n'a été chargé avec une version d'epg sans infos.
		listeEpgNow = new LinkedList<EpgItem>();

		Iterator it = mapChainesGlobal.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry)it.next();
			listeEpgNow.add( new EpgItem ((Integer)pairs.getKey()) );
		}
		epgFreebox = new EpgFreebox (mapChainesGlobal);
		epgFreebox.setEpgFreeboxListener(new EpgFreebox.EpgFreeboxListener () {
			public void echecRecupListeEpgNow	() {
				// On a failed fetch, the file's current items become the shared list.
				listeEpgNow = epgFichier.getEpgItemsNow();
				if (epgListener != null) {
					epgListener.listeEpgNowChanged ();
				}
			}

			public void listeEpgNowChargee (List<EpgItem> listeEpgNow2) {
				// Clearing the flag switches later `maj` calls to `epgFreebox.refreshSimple`. It
				// also stops `finDeMaj` and this listener's fallback from replacing the list.
				isFreeboxCrystal = false;
				listeEpgNow = listeEpgNow2;
				completerEpgFreeboxAvecEpgFichier ();
				if (epgListener != null) {
					epgListener.listeEpgNowChanged ();
				}
			}
			public void listeEpgNowPasChargee () {
				// The fallback runs only in `isFreeboxCrystal` mode. An empty file result leaves
				// `fallbackLoaded` false, so a later call retries.
				if (isFreeboxCrystal && !fallbackLoaded) {
					listeEpgNow = epgFichier.getEpgItemsNowPourLaListeChaine();
					if (listeEpgNow.size() > 0) {
						fallbackLoaded = true;
					}
					if (epgListener != null) {
						epgListener.listeEpgNowChanged ();
					}
				}
			}
			public void listeEpgTimeStampChargee (long timeStamp, List<EpgItem> listeEpgTimeStamp2) {
				log.d(ToolsLog.NIVEAU_DEBUG_V, "listeEpgTimeStampChargee","#TIMESCROLL timeStamp : "+timeStamp);
				log.d(ToolsLog.NIVEAU_DEBUG_V, "listeEpgTimeStampChargee","#TIMESCROLL epgFreebox.timeStampEpgEnCours : "+epgFreebox.timeStampEnCours);
				// Drops responses for a timestamp that is no longer current, so a late answer
				// cannot overwrite a newer request.
				if (timeStamp == epgFreebox.timeStampEnCours) {
					listeEpgTimeStamp = listeEpgTimeStamp2;
					if (epgListener != null) {
						epgListener.listeEpgTimeStampChanged (timeStamp);
					}
				}
			}
			public void listeEpgTimeStampChargee2 () {
				log.d(ToolsLog.NIVEAU_DEBUG_V, "listeEpgTimeStampChargee2","#TIMESCROLL");
			}
			public void epgDetailsCharge (EpgItem epgItem) {
				if (epgListener != null) {
					epgListener.epgDetailsCharge (epgItem);
				}
			}

			public void listeEpgPourLaChaineChargee (int idChaine, List<EpgItem> listeEpg) {
				// If `epgFreebox` returns nothing for the channel, the file's now/next items are
				// delivered instead.
				if (listeEpg.size() > 0)
				{
					if (epgListener != null) {
						epgListener.listeEpgPourLaChaineChargee (listeEpg);
					}
				}
				else
				{
					if (epgListener != null) {
						epgListener.listeEpgPourLaChaineChargee (getEpgItemsNowEtSuiv(idChaine));
					}
				}

			}

		});

		epgFichier = new EpgFichier (mapChainesGlobal);
		epgFichier.setEpgFichierListener(new EpgFichier.EpgFichierListener () {
			public void finDeMaj () {
				// The file refresh only replaces the shared list while still in `isFreeboxCrystal`
				// mode.
				if (isFreeboxCrystal) {
					listeEpgNow = epgFichier.getEpgItemsNowPourLaListeChaine();
					if (epgListener != null) {
						epgListener.listeEpgNowChanged ();
					}
				}
			}

		});
	}
	public void setApiFreebox (String VERSION_API_FREEBOX_PREF) {
		if (epgFreebox != null) {
			epgFreebox.setVersionApiFreebox(VERSION_API_FREEBOX_PREF);
		}
	}
	public void resume () {
		// Clears the flag before starting the loop, so the periodic `maj` calls go to
		// `epgFreebox`.
		isFreeboxCrystal = false;
		majAuto ();
	}
	/**
	 * Returns at once if a loop is already enabled. Otherwise it waits 3 seconds, then posts `maj`
	 * to the main thread every 30 seconds. Each cycle rechecks both the enable flag and the thread
	 * identity.
	 */
	public void majAuto () {
		if (majAutoEnabled) return;
		majAutoEnabled = true;
		threadMajAuto = new Thread(new Runnable(){
			public void run(){
				try {
					Thread.sleep(3000);
					while (true) {
						// After `stopMajAuto`, the exit happens at this check, up to 30 seconds
						// later.
						if (!majAutoEnabled || threadMajAuto != Thread.currentThread()) return;
						// Posting to the main looper makes `maj`, and the listener calls it
						// triggers, run on the UI thread.
						new Handler(Looper.getMainLooper()).post(
						new Runnable() {

						  @Override
						  public void run() {
						    maj();
						  }

						});
						Thread.sleep (30000);
					}
				} catch(InterruptedException e) {
		      e.printStackTrace();
		      // After an interrupt, the same cycle continues here under the same exit conditions.
		      // Further interrupts are only printed.
		      while (majAutoEnabled && threadMajAuto == Thread.currentThread()) {
					  new Handler(Looper.getMainLooper()).post(
						  new Runnable() {
							  @Override
							  public void run() {
								  maj();
							  }
						  });
		        try {
							Thread.sleep (30000);
		        } catch(InterruptedException ie) {
		          ie.printStackTrace();
		        }
		      }
	      }
			}
	  });
	  threadMajAuto.setPriority(Thread.MIN_PRIORITY);
	  threadMajAuto.start();
	}
	/**
	 * Does not interrupt the thread; the loop ends after its current sleep. A new `majAuto` call
	 * starts a fresh thread, and the old one exits on the identity check.
	 */
	public void stopMajAuto () {
		majAutoEnabled = false;
	}
	public void stop () {
		isFreeboxCrystal = false;
		stopMajAuto ();
	}
	/**
	 * Sleeps 200 ms on a new thread, then hands the read to the main thread through
	 * `getEpgDetailsFichier`.
	 */
	private void threadGetEpgDetailsFichier (final int idChaine) {
		Thread t = new Thread(new Runnable(){
			public void run(){
				try {
					Thread.sleep(200);
					getEpgDetailsFichier (idChaine);

				} catch(InterruptedException e) {
				} catch(Exception e) {
					log.e("threadGetEpgDetailsFichier", "erreur");
					e.printStackTrace();
				}
		}});
		t.setPriority(Thread.NORM_PRIORITY);
		t.start();
	}
	/**
	 * Reads the file now/next list on the main thread and reports it through
	 * `listeEpgPourLaChaineChargee`; exceptions are only printed.
	 */
	private void getEpgDetailsFichier (final int idChaine) {
		new Handler(Looper.getMainLooper()).post(
		    new Runnable() {
		 public void run() {
		try {
			List<EpgItem> listeEpgTMP =  epgFichier.getEpgItemsNowEtSuiv(idChaine);
			if (epgListener != null) {
				epgListener.listeEpgPourLaChaineChargee (listeEpgTMP);
	  	}
		} catch(Exception e) {
			e.printStackTrace();
		}
		}
		});
	}
	/**
	 * In `isFreeboxCrystal` mode, refreshes the file, replaces `listeEpgNow` and notifies
	 * synchronously. Otherwise it triggers `refreshSimple`, whose results come back through the
	 * `EpgFreebox` callbacks. If the needed source was never created by init, it logs and returns.
	 */
	public void maj () {
	  if (isFreeboxCrystal) {
			if (epgFichier == null) {
				log.e("maj", "epgFichier == null =>> abord");
				return;
			}
			epgFichier.refresh ();
			listeEpgNow = epgFichier.getEpgItemsNowPourLaListeChaine();
			if (epgListener != null) {
				// ### Déclenche le rafraichissement de l'UI en cascade..
				epgListener.listeEpgNowChanged ();
			}
	  } else {
			if (epgFreebox == null) {
				log.e("maj", "epgFreebox == null =>> abord");
				return;
			}
			epgFreebox.refreshSimple ();
	  }
	}

	/** permet de charger l'epg d'après l'horaire donné en epoch */
	public void recupererEpgTimeStamp (long epoch) {
	 	// The result comes back through `listeEpgTimeStampChargee` and is kept only if it matches
	 	// `epgFreebox.timeStampEnCours`.
	 	epgFreebox.recupererEpgTimeStamp (epoch);
	}

	public void recupererEpgTimeStampMultiples (List<Long> listeTimeStamps) {
	 	epgFreebox.recupererEpgTimeStampMultiples (listeTimeStamps);
	}

	public void recupererEpgNow () {
	 	epgFreebox.recupererEpgNow ();
	}
	/**
	 * Sends two analytics events: guide health with the device model, and which source mode is
	 * active.
	 */
	public void stats (GestAnalytics gestAnalytics) {
		String nomEvent = "GA004-Epg", strEpgOperationnel;
		String strModelFamille = "err";
		long longEpgOperationnel = 0;
		try {
			// More than 3 items counts as working: 4 items give "oui" and 1, while 3 give "non"
			// and 0. A null list throws and is reported as "err" and 0.
			if (listeEpgNow.size() > 3) {
				strEpgOperationnel = "oui";
				longEpgOperationnel = 1;
			} else {
				strEpgOperationnel = "non";
			}
		} catch (Exception e) {
			Log.e("FAR-statsSessions", "Erreur  strEpgOperationnel : "+e.toString());
			strEpgOperationnel = "err";
			longEpgOperationnel = 0;
		}
		try {
			// Keeps "err" as the model if reading it throws.
			strModelFamille = Build.MODEL;
		} catch (Exception e) {
			log.e("stats", "Erreur  strModelFamille : "+e.toString());
		}
		gestAnalytics.event(nomEvent, strEpgOperationnel, strModelFamille, longEpgOperationnel);
		// Reports "Epg_lanneLor" while in `isFreeboxCrystal` mode and "Epg_Freebox" otherwise.
		String epg = (isFreeboxCrystal) ? "Epg_lanneLor" : "Epg_Freebox";
	  gestAnalytics.epg(strEpgOperationnel, epg);
	}
}

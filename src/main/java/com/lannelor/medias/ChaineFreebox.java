/*
 * Models one TV channel row in a RecyclerView list, holding stream URLs, restriction flags and
 * ordering numbers, and binding itself into a ChaineFreeboxViewHolder. Construction resolves a
 * drawable logo id from the channel number and reads a string resource, once, that decides whether
 * restriction badges are shown. bindViewHolder fills texts, logo, badges and program image from an
 * EpgItem, and wires the buttons to a ListeListener. It also sizes the progress bar from a width
 * cached in static fields, waiting on a background thread for layout while that width is unknown.
 * The URL setters and the availability checks share one rule: a URL of five characters or fewer
 * counts as empty.
 */
package com.lannelor.medias;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.lannelor.tools.EpgItem;
import com.lannelor.tools.ListeListener;
import com.lannelor.tools.ToolsGui;
import com.lannelor.tools.ToolsLog;

public class ChaineFreebox  extends Chaine {
	private ToolsLog log = new ToolsLog("ChaineFreebox", ToolsLog.NIVEAU_DEBUG_VVV);
	/**
	 * Version segment inserted into the logo URL that setImageLogo builds when no local drawable
	 * exists.
	 */
	public static String VERSION_API_FREEBOX = "v4";
	public boolean isCelluleEnEdition;
	public String refProgTv = "";
	public String refListeM3u= "";
	private static final float SELECTION_ALPHA_MIN=0f;
	private static final float SELECTION_ALPHA_MAX=0.65f;
	private static final int SELECTION_DUREE_IN=10;
	/**
	 * Thirty-nine times the in duration, so 10 * 39 = 390.
	 */
	private static final int SELECTION_DUREE_OUT=SELECTION_DUREE_IN*39;
	public void display(){}
	public String channel="";
	/**
	 * Measured widths shared by every instance, one per layout variant; 0 means not measured yet,
	 * which makes bindViewHolder start a waiting thread.
	 */
	public static float progressBarWidth = 0;
	public static float progressBarWidthAlt = 0;
	public int upTypeFlux=0;
	public int upQualite=0;
	public String libFluxEnCours="";
	public boolean isPayante=false;
	public boolean isDisponible=true;
	public boolean isTvByCanal=false;
	public boolean isAffichable=false;
	public int nbTentativesTnt=0;
	/**
	 * Reset to false on each bind and set to true both for a program that has started and for a
	 * row without a complete EPG item; only then can the selection background show.
	 */
	public boolean isProgrammeIndisponible;
	/**
	 * Stays 0 when no drawable named "c" plus the number exists, and setImageLogo then loads the
	 * logo over the network instead.
	 */
	public int logoResId = 0;
	/**
	 * Program image size in pixels, read from dimension resources the first time a row with an
	 * image URL is bound, then reused by all rows.
	 */
	public static int imgEmissionWidth = 0;
	public static int imgEmissionHeight = 0;
	public String urlTnt="";
	public String idApiFreebox="";
	public boolean isExclusifTnt=false;
	public boolean isBouquetTnt=false;
	public String categorie1="";
	public boolean isFixeCategorie1=false;
	public String categorie2="";
	/**
	 * Defaults to true until the first init reads the resource; the companion flag keeps later
	 * instances from reading it again.
	 */
	private static boolean isAfficherInfoRestriction=true;
	private static boolean isAfficherInfoRestrictionEstRecupere=false;
	/**
	 * Holder of the latest bind; the width-waiting thread polls it, and it is set back to null
	 * once the measured width has been applied.
	 */
	public ChaineFreeboxViewHolder viewHolder;



	/**
	 * Caches the row's views once, so binding only changes their content.
	 */
	public static class  ChaineFreeboxViewHolder extends RecyclerView.ViewHolder 	{
		public TextView txtProgramme;
		public TextView txtCategorie;
		public ImageView imgLogo;
		public TextView txtHeureDeb;
		public TextView txtHeureFin;
		public View pbDureeFond;
		public View pbDureeActif;
		public ImageView imgEmission;
		public ImageView imgRestriction;
		public View fond;
		public View fondSelectionne;
		public boolean isPleinEcran;
		public Button btnSelection;
		public Button btnDetails;

		public TextView txtAvenir;




		public ChaineFreeboxViewHolder(View itemView) 	{
			super(itemView);

			this.txtProgramme =  itemView.findViewById(R.id.libProgramme);
			this.txtCategorie =  itemView.findViewById(R.id.libCategorie);
			this.imgLogo =   itemView.findViewById(R.id.imgLogoChaine);
			this.txtHeureDeb =   itemView.findViewById(R.id.libHeureDeb);
			this.txtHeureFin =   itemView.findViewById(R.id.libHeureFin);
			this.pbDureeFond =   itemView.findViewById(R.id.pbDureeFond);
			this.pbDureeActif =   itemView.findViewById(R.id.pbDureeActif);
			this.imgEmission = itemView.findViewById(R.id.imgEmission);
			this.imgRestriction = itemView.findViewById(R.id.imgRestriction);
			ImageView points = itemView.findViewById(R.id.points);
			this.fondSelectionne =  itemView.findViewById(R.id.fondSelectionne);
			this.fond = itemView.findViewById(R.id.fond);
			this.btnSelection =   itemView.findViewById(R.id.btn);
			this.btnDetails =   itemView.findViewById(R.id.btnDetails);
			this.txtAvenir = itemView.findViewById(R.id.libAvenir);



			// With badges turned off, the badge image is made fully transparent here, so it shows
			// nothing even when bindViewHolder makes it visible.
			if (!isAfficherInfoRestriction()) imgRestriction.setImageAlpha(0);



		}
	}

	public static boolean isAfficherInfoRestriction() {
		return isAfficherInfoRestriction;
	}

	/**
	 * Keeps nothing from the label and only runs init; any exception there is caught and printed.
	 */
	public ChaineFreebox(String chaine_libelle) {
		init();
	}

	/**
	 * The number fills num, numCanal, ordre and ordre2, and the label fills libelle, refProgTv and
	 * refListeM3u. The context is set before init because init needs it.
	 */
	public ChaineFreebox(Context context, int num, String chaine_libelle ) {
		super.context=context;
		this.num=num;
		this.numCanal=num;
		this.libelle=chaine_libelle;
		this.refProgTv=chaine_libelle;
		this.refListeM3u=chaine_libelle;
		this.ordre=num;
		this.ordre2=num;


		init();
	}

	/**
	 * For num 5 this looks up the drawable "c5"; getIdentifier returns 0 when none exists. The
	 * restriction setting is read only while not yet read, by comparing the string resource to
	 * "true" regardless of case.
	 */
	private void init()
	{
		try {
			logoResId = super.context.getResources().getIdentifier("c" + String.valueOf(num), "drawable", super.context.getPackageName());
			int resPasImage = super.context.getResources().getIdentifier("sans_image_gris1", "drawable", super.context.getPackageName());

			if (!isAfficherInfoRestrictionEstRecupere)
			{
				isAfficherInfoRestriction = super.context.getResources().getString(R.string.media_afficher_info_restriction).equalsIgnoreCase("true");
				isAfficherInfoRestrictionEstRecupere=true;
				log.d(ToolsLog.NIVEAU_DEBUG_V, "init", "isAfficherInfoRestriction : "+isAfficherInfoRestriction);
			}




		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

public class GestureListener extends GestureDetector.SimpleOnGestureListener {

	private GestureListener() {
	}

	/**
	 * Returning true for the first touch lets the gesture detector go on to report later events
	 * such as the double tap.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		Log.d("Double Tap", "Tapped at: (" + e.getX() + "," + e.getY() + ")");


		return true;
	}
}

	/**
	 * Reuses a recycled holder, so every view touched in one case is reset in the others. The
	 * order is: logo and badges, then program or placeholder texts, then the selection background,
	 * the listeners, and last the progress bar width.
	 */
	public void bindViewHolder(final ChaineFreeboxViewHolder holder, final int position, final ListeListener<ChaineFreebox> listeListener, final EpgItem epgItem, boolean isSelectionnee, boolean isSousLibelle, boolean isAlternatif, boolean isGrise) {

		final ChaineFreebox chaine = this;
		viewHolder=holder;
		isProgrammeIndisponible=false;
		setImageLogo(holder.imgLogo);
		// Drops any pending badge load left from the holder's previous row before the badge is
		// chosen again.
		Picasso.with(super.context).cancelRequest(holder.imgRestriction);
		holder.imgRestriction.setVisibility(View.INVISIBLE);
		if (isPayante && isAfficherInfoRestriction)
		{
			if (isTvByCanal)
			{
				Picasso.with(super.context).load(R.drawable.tv_by_canal).noFade().into(holder.imgRestriction);
			}
			else
			{
				Picasso.with(super.context).load(R.drawable.abo).noFade().into(holder.imgRestriction);
			}
			holder.imgRestriction.setVisibility(View.VISIBLE);
		}
		// Checked after the paid-channel badge, so an exclusive-TNT channel shows the TNT image
		// even when it is also paid.
		if (isExclusifTnt && isAfficherInfoRestriction) {
			Picasso.with(super.context).load(R.drawable.tnt).noFade().into(holder.imgRestriction);
			holder.imgRestriction.setVisibility(View.VISIBLE);
		}

		if (epgItem != null && epgItem.isComplete) {

			if (isGrise)
			{
				// A greyed row shows its logo at 60 of 255 alpha and hides the badge.
				holder.imgLogo.setImageAlpha(60);
				holder.imgRestriction.setVisibility(View.INVISIBLE);
			}
			else
			{
				holder.imgLogo.setImageAlpha(255);
			}


			holder.txtProgramme.setVisibility(View.VISIBLE);
			holder.txtCategorie.setVisibility(View.VISIBLE);
			// A negative getEcartDebutMinutes() selects the upcoming layout: start time and
			// duration in txtAvenir, with the time labels and the bar hidden.
			if (epgItem.getEcartDebutMinutes()<0)
			{
				holder.txtAvenir.setVisibility(View.VISIBLE);
				holder.txtAvenir.setText(epgItem.getStrHeureDeb() + " - " +  epgItem.getStrDuree());
				holder.txtHeureDeb.setVisibility(View.INVISIBLE);
				holder.txtHeureFin.setVisibility(View.INVISIBLE);
				holder.pbDureeFond.setVisibility(View.INVISIBLE);
				holder.pbDureeActif.setVisibility(View.INVISIBLE);
			}
			else
			{
				holder.txtHeureDeb.setVisibility(View.VISIBLE);
				holder.txtHeureFin.setVisibility(View.VISIBLE);
				isProgrammeIndisponible=true;

				holder.txtCategorie.setAlpha(1f);
				holder.txtHeureDeb.setAlpha(1f);
				holder.txtHeureFin.setAlpha(1f);

				if (holder.pbDureeFond!=null)
				{
					holder.pbDureeFond.setVisibility(View.VISIBLE);
					holder.pbDureeFond.setAlpha(1f);
				}
				if (holder.pbDureeActif!=null)
				{
					holder.pbDureeActif.setVisibility(View.VISIBLE);
				}
				holder.txtAvenir.setVisibility(View.INVISIBLE);
				holder.txtHeureDeb.setText(epgItem.getStrHeureDeb());
				holder.txtHeureFin.setText(epgItem.getStrHeureFin());
			}
			holder.txtProgramme.setText(epgItem.libelle);
			// The season and episode text replaces the category only when asked for and when
			// libelleSec is neither null nor empty.
			if (isSousLibelle && epgItem.libelleSec!=null && !epgItem.libelleSec.equals("")) {
				holder.txtCategorie.setText(epgItem.getNumPlusLibSaisonEpisodeCourt());
				holder.txtCategorie.setAlpha(0.5f);
			}
			else
			{
				holder.txtCategorie.setAlpha(0.5f);
				holder.txtCategorie.setText(epgItem.categorie);
			}


			// A program image view that is GONE stays GONE, so that layout variant never shows
			// images.
			if (holder.imgEmission.getVisibility() != View.GONE) {
				holder.imgEmission.setVisibility(View.VISIBLE);
				Boolean isUrlImageRemplie = false;
				if (epgItem.urlImage != null) {
					// A URL counts only if it is longer than 3 characters.
					if (epgItem.urlImage.length() > 3) isUrlImageRemplie = true;
				}
				if (isUrlImageRemplie) {
					holder.imgEmission.setVisibility(View.VISIBLE);


					if (imgEmissionWidth==0) imgEmissionWidth=super.context.getResources().getDimensionPixelSize(R.dimen.chaine_imgEmission_width);
					if (imgEmissionHeight==0) imgEmissionHeight= super.context.getResources().getDimensionPixelSize(R.dimen.chaine_imgEmission_height);


					// Cancels the holder's previous image request so an older, slower load cannot
					// land on this row.
					Picasso.with(super.context).cancelRequest(holder.imgEmission);
					Picasso.with(holder.imgEmission.getContext()).load(epgItem.urlImage).resize(imgEmissionWidth, imgEmissionHeight).centerCrop().into(holder.imgEmission);



				}
				else
				{
					holder.imgEmission.setVisibility(View.INVISIBLE);
				}
			}

		} else {
			// A missing or incomplete EPG item shows the channel label, a fixed placeholder text
			// and "00:00" times, all faded to 0.15 alpha.
			isProgrammeIndisponible=true;
			// Chaine sans EPG ou programme indisponible
			if (holder.imgEmission.getVisibility() == View.VISIBLE) {
				holder.imgEmission.setVisibility(View.INVISIBLE);
			}
			holder.txtProgramme.setText(libelle);
			holder.txtCategorie.setText("Programme indisponible");
			holder.txtHeureDeb.setText("00:00");
			holder.txtHeureFin.setText("00:00");
			holder.pbDureeActif.setVisibility(View.INVISIBLE);

			holder.txtCategorie.setAlpha(0.15f);
			holder.txtHeureDeb.setAlpha(0.15f);
			holder.txtHeureFin.setAlpha(0.15f);
			holder.pbDureeFond.setAlpha(0.15f);
		}

		// For example, a selected row whose program starts later gets no highlight, because
		// isProgrammeIndisponible is still false there.
		if (isSelectionnee && isProgrammeIndisponible && !isGrise)
		{
			holder.fondSelectionne.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.fondSelectionne.setVisibility(View.INVISIBLE);
		}

		holder.btnDetails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listeListener!=null) listeListener.onItemDetails(chaine, epgItem);
			}
		});

		holder.btnSelection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listeListener!=null) listeListener.onItemSelectionne(chaine);
			}
		});

		// Long presses return true to consume the event, so no click fires after them. They open
		// details, as btnDetails does; a null listener makes every button do nothing.
		holder.btnSelection.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (listeListener!=null)  listeListener.onItemDetails(chaine, epgItem);
				return true;
			}
		});
		holder.btnDetails.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (listeListener!=null)  listeListener.onItemDetails(chaine, epgItem);
				return true;
			}
		});

		// The active bar width is the bar width times the progress percentage over 100; for a 400
		// px bar at 25% that is 100 px. An unmeasured width, 0 or less, is first waited for.
		if (epgItem != null && epgItem.isComplete) {

			if (isAlternatif) {
				// Si la largeur de la progessBar n'a jamais pu étre recuperé, on lance un thread d'attente
				if (progressBarWidthAlt <= 0) {
					// Polls once a second until the holder's background bar has a width or
					// viewHolder is null, then hands the work to the main thread.
					Thread threadFondDuree = new Thread(new Runnable() {
						@Override
						public void run() {
							while (true) {

								ChaineFreeboxViewHolder vh = viewHolder;
								if (vh==null || vh.pbDureeFond.getWidth() > 0) break;

								try {
									Thread.sleep(1000); // pause thread for 1 seconds
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}

							// View sizes are read and changed only on the main looper. The width
							// is cached statically for later binds, and clearing viewHolder marks
							// the wait as done.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									if (viewHolder!=null) {
										progressBarWidthAlt = viewHolder.pbDureeFond.getWidth();
										ToolsGui.setWidth(viewHolder.pbDureeActif, (int) (progressBarWidthAlt * epgItem.getFloatPourcentageAvancement() / 100));
										viewHolder=null;
									}
								}
							});

						}
					});
					threadFondDuree.start();
				} else {
					// On a les dimension de la progressBar
					ToolsGui.setWidth(holder.pbDureeActif, (int) (ChaineFreebox.progressBarWidthAlt * epgItem.getFloatPourcentageAvancement() / 100));
				}
			} else {
				// Si la largeur de la progessBar n'a jamais pu étre recuperé, on lance un thread d'attente
				if (progressBarWidth <= 0) {
					// Same waiting thread as in the alternative branch, but it caches the width in
					// progressBarWidth.
					Thread threadFondDuree = new Thread(new Runnable() {
						@Override
						public void run() {
							while (true) {

								ChaineFreeboxViewHolder vh = viewHolder;
								if (vh==null || vh.pbDureeFond.getWidth() > 0) break;

								try {
									Thread.sleep(1000); // pause thread for 1 seconds
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}

							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									if (viewHolder!=null) {
										progressBarWidth = viewHolder.pbDureeFond.getWidth();
										ToolsGui.setWidth(viewHolder.pbDureeActif, (int) (progressBarWidth * epgItem.getFloatPourcentageAvancement() / 100));
										viewHolder=null;
									}
								}
							});

						}
					});
					threadFondDuree.start();
				} else {
					// On a les dimension de la progressBar
					ToolsGui.setWidth(holder.pbDureeActif, (int) (ChaineFreebox.progressBarWidth * epgItem.getFloatPourcentageAvancement() / 100));
				}
			}
		}
	}
	/**
	 * A stream counts only when its URL is non-empty and the channel is not exclusive to TNT.
	 */
	public boolean isFluxSd() {
		return !urlSd.equals("") && !isExclusifTnt;
	}
	public boolean isFluxLd() {
		return !urlLd.equals("") && !isExclusifTnt;
	}
	public boolean isFluxHd() {
		return !urlHd.equals("") && !isExclusifTnt;
	}

	/**
	 * True when at least one of the SD, LD or HD streams counts.
	 */
	public boolean isAdslDispo() {
		return isFluxSd() || isFluxLd() || isFluxHd();
	}
	public String urlTntHd="";
	/**
	 * TNT streams ignore isExclusifTnt and only need a non-empty URL.
	 */
	public boolean isFluxTnt() {
		return !urlTnt.equals("");
	}
	public boolean isFluxTntHd() {
		return !urlTntHd.equals("");
	}

	public boolean isTntDispo() {
		return isFluxTnt() || isFluxTntHd();
	}



	/**
	 * Both start true and are cleared by setUrlTnt, setUrlLd or setUrlSd when they receive a URL
	 * that setStr keeps.
	 */
	public boolean isExclusifTntHd=true;
	public boolean isExclusifHd=true;
	public int numCanal;
	public String groupe="";

	/**
	 * Uses the local drawable when init found one, and otherwise a URL built from
	 * VERSION_API_FREEBOX and idApiFreebox. Below API 22 the fade animation is turned off.
	 */
	public void setImageLogo(ImageView _imgLogo) {

		if (logoResId>0)
		{
			if (android.os.Build.VERSION.SDK_INT  >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1)
				Picasso.with(_imgLogo.getContext()).load(logoResId).into(_imgLogo);
			else
				Picasso.with(_imgLogo.getContext()).load(logoResId).noFade().into(_imgLogo);
		}
		else
		{
			String urlLogoFreebox = "http://mafreebox.freebox.fr/api/" + VERSION_API_FREEBOX + "/tv/img/channels/logos68x60/" + idApiFreebox + ".png";
			Picasso.with(_imgLogo.getContext()).cancelRequest(_imgLogo);
			if (android.os.Build.VERSION.SDK_INT  >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1)
				Picasso.with(_imgLogo.getContext()).load(urlLogoFreebox).into(_imgLogo);
			else
				Picasso.with(_imgLogo.getContext()).load(urlLogoFreebox).noFade().into(_imgLogo);

		}
	}


	public void setUrlHd(String urlHd) {
		this.urlHd = setStr(urlHd)	;
	}

	/**
	 * A kept LD or SD URL clears isExclusifHd, while setUrlHd leaves it as it is.
	 */
	public void setUrlLd(String urlLd) {
		this.urlLd = setStr(urlLd);
		if (!this.urlLd.equals("")) this.isExclusifHd=false;
	}

	public void setUrlSd(String urlSd) {
		this.urlSd = setStr(urlSd);
		if (!this.urlSd.equals("")) this.isExclusifHd=false;
	}

	public void setUrlTnt(String urlTnt) {
		this.urlTnt = setStr(urlTnt);
		if (!this.urlTnt.equals("")) this.isExclusifTntHd=false;
	}

	public void setUrlTntHd(String urlTntHd) {
		this.urlTntHd = setStr(urlTntHd);
	}

	/**
	 * Null, empty or short input yields "" so callers can compare with equals(""). For example,
	 * "abcde" (5 characters) becomes "" and "abcdef" (6 characters) is kept.
	 */
	public String setStr(String str) {
		String out="";
		if (str!=null)
		{
			if (!str.equals("")) if (str.length()>5) out = str;
		}
		return out;
	}

	/**
	 * Logs the call and returns the given ip unchanged; the two-argument form below does the same
	 * and also logs isHd.
	 */
	public String getUrlTntWithIp(String ip)
	{
		log.d(ToolsLog.NIVEAU_DEBUG_V, "getUrlTntWithIp","");
		return ip;
	}

	public String getUrlTntWithIp(String ip, Boolean isHd)
	{
		log.d(ToolsLog.NIVEAU_DEBUG_V, "proc","isHd : "+isHd);
		return ip;
	}
}

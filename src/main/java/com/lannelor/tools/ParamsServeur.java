/*
 * Fetches a per-version parameter file from a server and applies it. Version and Android API lines
 * can block the app with non-dismissable update dialogs, message lines replace the default dialog
 * texts, and ad placement lines go to a listener. recupererParamsDansFichierServeur builds the URL
 * and login from the installed version name, sends an asynchronous request and parses the reply
 * line by line on the network callback thread. Dialogs are posted to the main looper because they
 * touch the UI. The blocked flag, shared between parsing steps, keeps the optional update prompt
 * from appearing once a blocking line has been read earlier in the file.
 */
package com.lannelor.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Authenticator;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Proxy;
import java.util.Arrays;

public class ParamsServeur{

	public ToolsLog log = new ToolsLog("ParamsServeur", ToolsLog.NIVEAU_DEBUG_VVV);

	/**
	 * Used as the Context for package info and dialogs, and to launch the store intents.
	 */
	public Activity activity = null;
	public String appId = "";

	public ParamsServeurListener listener = null;

	/**
	 * Set when a VEREXP line or an APIMIN or APIMAX line blocks this version; only the VEROBS
	 * branch reads it, to skip the optional prompt.
	 */
	public boolean blocked = false;
	/**
	 * An empty value means the built-in default text is used; the parser fills these from MSGEXP,
	 * MSGOBS and MSGINCOMP lines.
	 */
	public String expiredMessage = "";
	public String obsoleteMessage = "";
	public String incompatibleMessage = "";

	/**
	 * Each holds the last dialog shown of its kind; every popup call creates a new one.
	 */
	public AlertDialog expiredDialog = null;
	public AlertDialog obsoleteDialog = null;
	public AlertDialog incompatibleDialog = null;

	public ParamsServeur(Activity pActivity, String pAppId) {
		activity = pActivity;
		appId = pAppId;
	}

	public void popupExpiree(){
		log.d(ToolsLog.NIVEAU_NORMAL, "initParamsServeur", "Version Expiree");
		// Falls back to the default wording only when the server sent no MSGEXP line.
		if (expiredMessage.equals("")){
			expiredMessage = "La version de Box'n TV que vous utilisez est trop ancienne, veuillez la mettre à jour pour pouvoir continuer à l'utiliser";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Not cancelable and with only the update button, so back or a tap outside cannot dismiss
		// it; the only way out is the store.
		builder.setTitle("Version obsolète")
				.setMessage(expiredMessage)
				.setCancelable(false)
				.setPositiveButton("Mettre à jour", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						try {
							// Opens the store app through the market scheme; if no app handles it,
							// ActivityNotFoundException sends the user to the store's web page
							// instead.
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lannelor.boxntv")));
						} catch (ActivityNotFoundException anfe) {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.lannelor.boxntv")));
						}
					}
				});
		expiredDialog = builder.create();
		expiredDialog.show();
	}

	public void popupIncompatible(){
		log.d(ToolsLog.NIVEAU_NORMAL, "initParamsServeur", "Version Incompatible");
		if (incompatibleMessage.equals("")){
			incompatibleMessage = "La version de Box'n TV que vous utilisez n'est pas compatible avec votre version d'Android";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Same blocking layout as the expired dialog, used both when the device API level is below
		// APIMIN and when it is above APIMAX.
		builder.setTitle("Version incompatible")
				.setMessage(incompatibleMessage)
				.setCancelable(false)
				.setPositiveButton("Mettre à jour", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						try {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lannelor.boxntv")));
						} catch (ActivityNotFoundException anfe) {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.lannelor.boxntv")));
						}
					}
				});
		incompatibleDialog = builder.create();
		incompatibleDialog.show();
	}

	public void popupObsolete(){
		log.d(ToolsLog.NIVEAU_NORMAL, "initParamsServeur", "Version Obsolete");
		// Obsolete
		if (obsoleteMessage.equals("")){
			obsoleteMessage = "Installez la dernière version de Box'n TV pour profiter des dernières améliorations";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Unlike the other two dialogs, this one has a Later button, so the update is only
		// suggested.
		builder.setTitle("Nouvelle version disponible")
				.setMessage(obsoleteMessage)
				.setCancelable(false)
				.setPositiveButton("Mettre à jour", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						try {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lannelor.boxntv")));
						} catch (ActivityNotFoundException anfe) {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.lannelor.boxntv")));
						}
					}
				})
				.setNegativeButton("Plus tard", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		obsoleteDialog = builder.create();
		obsoleteDialog.show();
	}

	/**
	 * Receives PAN lines: pubAc for type AC and pubTv for type TV, each with the placement and
	 * network fields.
	 */
	public interface ParamsServeurListener{
		void pubAc(String placement, String network);
		void pubTv(String placement, String network);
	}

	public void setParamsServeurListener(ParamsServeurListener pListener){
		listener = pListener;
	}

	/**
	 * Starts the request and returns at once; all parsing and listener calls happen later on the
	 * HTTP client's callback thread.
	 */
	public void recupererParamsDansFichierServeur(){

		String appVersion = "";
		String appVersionShort = "";

		try {
			Context context = activity;
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// Dots are stripped from the version name, e.g. 2.3.1 becomes 231 for the file name,
			// and its first two characters, 23, are used for the login. If versionName is null,
			// both stay empty. If fewer than two characters remain after stripping, substring
			// throws, the generic catch logs it, and appVersionShort keeps the whole stripped
			// string.
			appVersion = packageInfo.versionName.replace(".", "");
			appVersionShort = packageInfo.versionName.replace(".", "");
			appVersionShort = appVersionShort.substring(0, 2);
		} catch (PackageManager.NameNotFoundException e){
			log.e("recupererParamsDansFichierServeur", "PackageManager.NameNotFoundException : "+e.getMessage());
			e.printStackTrace();
		} catch (Exception e){
			this.log.e("recupererParamsDansFichierServeur", "Erreur : " + e.getMessage());
		}
		// The file name is the stripped version plus .xcf under the app id, so each version reads
		// its own parameter file.
		String url = "https://www.app-params.example/app/"+appId+"/params/"+appVersion+".xcf";

		// Basic auth user name, e.g. appId-23 for version 2.3.1; it is final so the authenticator
		// below can capture it.
		final String login = appId+"-"+appVersionShort;

		OkHttpClient client = new OkHttpClient();
		// Limits the client to HTTP/1.1.
		client.setProtocols(Arrays.asList(Protocol.HTTP_1_1));
		// Called when the server answers with an auth challenge; it retries the same request with
		// a Basic Authorization header.
		client.setAuthenticator(new Authenticator() {
			@Override
			public Request authenticate(Proxy proxy, Response response) throws IOException
			{
				String credential = Credentials.basic(login, "PASSWORD_PLACEHOLDER");
				return response.request().newBuilder().header("Authorization", credential).build();
			}

			@Override
			public Request authenticateProxy(Proxy proxy, Response response) throws IOException
			{
				// Returning null gives up on proxy auth challenges.
				return null;
			}
		});

		Request request = new Request.Builder().addHeader("Content-Type", "application/text; charset=Cp1252").url(url).build();
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				// On a network failure nothing is applied: no dialog, no listener call, and
				// blocked keeps its value.
				log.e("recupererParamsDansFichierServeur/onFailure", "error : " + e.getMessage());
				e.printStackTrace();
			}

			@Override
			public void onResponse(Response response) throws IOException {
				BufferedReader reader = null;
				StringBuffer buffer = new StringBuffer("");
				String line;
				try {
					InputStream is = response.body().byteStream();
					// The body is decoded as Cp1252, so the file must be saved in that charset for
					// accented messages to show correctly.
					reader = new BufferedReader(new InputStreamReader(is, "Cp1252"));

					// Each line has the form CODE;value[;...]
					while ((line = reader.readLine()) != null) {

						// Blank lines are kept in the buffer and skipped before split, since they
						// carry no code.
						if (line.equals("")) {
							buffer.append(line+"\n");
							continue;
						}
						try {
							// Fields are split on ';' with no escaping, so a message is cut at its
							// first semicolon. A line with fewer fields than its code needs throws
							// ArrayIndexOutOfBoundsException, which the catch below logs before
							// moving on to the next line.
							String tab[] = line.split(";");
							if (tab[0].equals("VEROBS")){
								// blocked is checked when this line is read, so VEREXP, APIMIN or
								// APIMAX suppress the optional prompt only if they come earlier in
								// the file.
								if (tab[1].equals("1") && !blocked){
									Handler handler = new Handler(Looper.getMainLooper());
									// Dialogs must be built on the UI thread, hence the post to
									// the main looper.
									handler.post(new Runnable() {
										public void run() {
											popupObsolete();
										}
									});
								}
							}else if(tab[0].equals("MSGEXP")){
								// The popups read these fields when they run on the main thread,
								// so a message line placed before its trigger line is sure to be
								// used.
								expiredMessage = tab[1];
							}else if(tab[0].equals("MSGOBS")){
								obsoleteMessage = tab[1];
							}else if(tab[0].equals("MSGINCOMP")){
								incompatibleMessage = tab[1];
							}else if(tab[0].equals("VEREXP")) {
								if (tab[1].equals("1")) {
									blocked = true;
									Handler handler = new Handler(Looper.getMainLooper());
									handler.post(new Runnable() {
										public void run() {
											popupExpiree();
										}
									});
								}
							}else if(tab[0].equals("APIMIN")) {
								// A non-numeric value throws NumberFormatException, caught below,
								// and the line is ignored. E.g. APIMIN;21 on an API 19 device sets
								// blocked and shows the incompatible dialog.
								int minSdk = Integer.parseInt(tab[1]);
								if (Build.VERSION.SDK_INT < minSdk){
									blocked = true;
									Handler handler = new Handler(Looper.getMainLooper());
									handler.post(new Runnable() {
										public void run() {
											popupIncompatible();
										}
									});
								}
							}else if(tab[0].equals("APIMAX")) {
								int maxSdk = Integer.parseInt(tab[1]);
								// E.g. APIMAX;30 on an API 33 device blocks the same way as a
								// level that is too low.
								if (Build.VERSION.SDK_INT > maxSdk){
									blocked = true;
									Handler handler = new Handler(Looper.getMainLooper());
									handler.post(new Runnable() {
										public void run() {
											popupIncompatible();
										}
									});
								}
							}else if(tab[0].equals("PAN")) {
								// Expects PAN;type;placement;network, e.g. PAN;AC;home;net1 calls
								// pubAc("home", "net1"); unknown types are ignored.
								String networkOuType = tab[1];
								String placement = tab[2];
								String network = tab[3];
								if (networkOuType.equals("AC")){
									// The listener is called on the callback thread, not the main
									// thread, and only if it was set before the response arrives.
									if (listener != null) {
										listener.pubAc(placement, network);
									}
								}else if (networkOuType.equals("TV")){
									if (listener != null) {
										listener.pubTv(placement, network);
									}
								}
							}
						} catch (Exception e) {
							log.e("recupererParamsDansFichierServeur/onResponse", "erreur1 - " + e.getMessage());
							e.printStackTrace();
							log.e("recupererParamsDansFichierServeur/onResponse", "erreur - la ligne suivante n'a pas ete traitee :");
							log.e("recupererParamsDansFichierServeur/onResponse", "ligne :"+line);
						}
						buffer.append(line+"\n");
					}

				} catch (Exception e) {
					log.e("recupererParamsDansFichierServeur/onResponse", "erreur2 - " + e.getMessage());
					e.printStackTrace();
				} finally {
					// The reader is closed even when parsing fails, which also closes the response
					// body stream.
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
							log.e("recupererParamsDansFichierServeur/onResponse", "erreur3 - " + e.getMessage());
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

}

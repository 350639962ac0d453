package com.lannelor.tools;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requetes HTTP simples : GET d'une url dans un thread, reponse sur le thread principal
 */
public class ToolsHttp {

	public ToolsLog log = new ToolsLog("Tools/ToolsHttp", ToolsLog.NIVEAU_DEBUG_VVV);

	private static final int TIMEOUT_MS = 5000;

	private HttpListener listener;

	public interface HttpListener {
		/**
		 * Reponse du GET : succes (code HTTP 2xx) et contenu (vide en cas d'echec)
		 */
		void getStrFromUrlResponded(boolean isOk, String str);
	}

	public void setHttpListener(HttpListener listener) {
		this.listener = listener;
	}

	/**
	 * GET de l'url dans un thread ; la reponse est donnee au listener sur le thread principal
	 */
	public void getStrFromUrl(final String url) {
		// One new thread per call, with no way to cancel it.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean isOk = false;
				String str = "";
				HttpURLConnection connexion = null;
				try {
					connexion = (HttpURLConnection) new URL(url).openConnection();
					connexion.setRequestMethod("GET");
					connexion.setConnectTimeout(TIMEOUT_MS);
					connexion.setReadTimeout(TIMEOUT_MS);
					int code = connexion.getResponseCode();
					// Only 2xx responses are read. Any other code gives isOk false and an empty
					// string.
					if (code >= 200 && code < 300) {
						InputStream in = connexion.getInputStream();
						ByteArrayOutputStream contenu = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						int lu;
						while ((lu = in.read(buffer)) != -1) {
							contenu.write(buffer, 0, lu);
						}
						in.close();
						// Decoded as UTF-8 whatever charset the response declares.
						str = contenu.toString("UTF-8");
						isOk = true;
					} else {
						log.w("getStrFromUrl", url + " - code HTTP : " + code);
					}
				} catch (Exception e) {
					log.e("getStrFromUrl", url + " - Erreur : " + e.getMessage());
				} finally {
					// Disconnects on success, on an error code and on an exception.
					if (connexion != null) connexion.disconnect();
				}

				final boolean isOkFinal = isOk;
				final String strFinal = str;
				// Exactly one response is posted per call, including after a failure. The listener
				// is read on the main thread at delivery time.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) listener.getStrFromUrlResponded(isOkFinal, strFinal);
					}
				});
			}
		});
		thread.start();
	}
}

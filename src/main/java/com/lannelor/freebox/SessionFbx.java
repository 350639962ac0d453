/*
 * Drives login to the box's HTTP API through Retrofit callbacks and keeps the resulting tokens and
 * device details in public fields. connexion() reads a saved app token. Without one, it requests
 * authorization, saves the returned token and polls the track id until approval. With one, it
 * fetches a fresh challenge. Both paths end in ouvrirSession(), which signs the challenge with the
 * app token and opens a session. Each step is asynchronous and starts the next from its success
 * callback, handing data on through the challenge, appToken and trackId fields. The listener, if
 * set, hears the version query result and the opening of a session.
 */
package com.lannelor.freebox;

import android.app.Activity;
import android.content.SharedPreferences;

import com.lannelor.tools.ToolsLog;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SessionFbx {
    public ToolsLog log = new ToolsLog("SessionFbx", ToolsLog.NIVEAU_DEBUG_VVV);

    /**
     * Source of the SharedPreferences that hold the app token; it must be non-null before any
     * token is loaded, saved or cleared.
     */
    private Activity mActivity;
    public SessionFbxListener listener;
    public boolean isConnexionEnCours;
    /**
     * Base URL shared by every RestAdapter built in this class; it is set once in the constructor.
     */
    private String endpoint;
    public boolean isConnecte;
    /**
     * Copied from the logged_in flag of the challenge response.
     */
    public boolean loggedIn = false;
    /**
     * Message that ouvrirSession signs. It comes either from the login call or from a granted
     * authorization poll, and each new value replaces the previous one.
     */
    public String challenge;
    public String sessionToken;
    /**
     * HMAC key for the session password. It is stored in preferences under app_token and is null
     * when none is stored.
     */
    public String appToken;
    /**
     * Id of the pending authorization request. It stays 0 until authorize succeeds, and
     * trackAuthProgress refuses any value not above 0.
     */
    public int trackId;

    /**
     * Device description filled by getAPiVersion's success callback. On failure these keep earlier
     * values or their defaults.
     */
    public String uid;
    public boolean https_available;
    public int https_port;
    public String device_name;
    public String api_version;
    public String api_base_url;
    public String device_type;
    public String box_model;
    public String box_model_name;

    public SessionFbx(Activity activity) {
        mActivity = activity;
        endpoint = "http://mafreebox.freebox.fr";
    }

    public void deconnexion() {

    }

    /**
     * Returns at once, because the chosen request runs in the background and later steps chain
     * from its callbacks. The token must be loaded first because the branch depends on it.
     */
    public void connexion() {
        loadAppToken();
        if (appToken == null) {
            requestLcdAuth();
        } else {
            getChallenge();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public boolean isConnecte() {
        return isConnecte;
    }

    public void setSessionFbxListener(SessionFbxListener listener) {
        this.listener = listener;
    }

    /**
     * Runs independently of connexion. It asks the box for its version info, copies each reported
     * field into this object and reports true or false through getApiVersionResponded.
     */
    public void getAPiVersion() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(endpoint)
                .build();

        FreeboxApi service = restAdapter.create(FreeboxApi.class);
        service.apiVersion(
                new Callback<JsonApiVersion>() {
                    @Override
                    public void failure(RetrofitError erreur) {
                        log.e("getAPiVersion/failure", erreur.getMessage());
                        erreur.printStackTrace();

                        if (listener != null) {
                            listener.getApiVersionResponded(false);
                        }
                    }

                    @Override
                    public void success(JsonApiVersion apiVersion, Response response) {
                        uid = apiVersion.uid;
                        https_available = apiVersion.https_available;
                        https_port = apiVersion.https_port;
                        device_name = apiVersion.device_name;
                        api_version = apiVersion.api_version;
                        api_base_url = apiVersion.api_base_url;
                        device_type = apiVersion.device_type;
                        box_model = apiVersion.box_model;
                        box_model_name = apiVersion.box_model_name;
                        log.d(ToolsLog.NIVEAU_DEBUG_V, "getAPiVersion/success", "device_name : " + device_name);
                        log.d(ToolsLog.NIVEAU_DEBUG_V, "getAPiVersion/success", "box_model : " + box_model);
                        log.d(ToolsLog.NIVEAU_DEBUG_V, "getAPiVersion/success", "box_model_name : " + box_model_name);
                        log.d(ToolsLog.NIVEAU_DEBUG_V, "getAPiVersion/success", "uid : " + uid);
                        log.d(ToolsLog.NIVEAU_DEBUG_V, "getAPiVersion/success", "https_available : " + https_available);
                        log.d(ToolsLog.NIVEAU_DEBUG_V, "getAPiVersion/success", "https_port : " + https_port);
                        log.d(ToolsLog.NIVEAU_DEBUG_V, "getAPiVersion/success", "api_version : " + api_version);
                        log.d(ToolsLog.NIVEAU_DEBUG_V, "getAPiVersion/success", "api_base_url : " + api_base_url);
                        log.d(ToolsLog.NIVEAU_DEBUG_V, "getAPiVersion/success", "device_type : " + device_type);

                        if (listener != null) {
                            listener.getApiVersionResponded(true);
                        }
                    }
                });

    }

    /**
     * Used when a stored app token exists. The session request needs the fresh challenge returned
     * here, so it is sent only from this callback.
     */
    private void getChallenge() {
        log.d(ToolsLog.NIVEAU_DEBUG_V, "getChallenge", "");
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(endpoint)
                .build();

        FreeboxApi service = restAdapter.create(FreeboxApi.class);
        service.login(new Callback<JsonLogin>() {
            // A failed login call ends the chain: ouvrirSession is not reached and no listener
            // callback fires.
            @Override
            public void failure(RetrofitError erreur) {
                //TODO Notifier le erreur à l'activité
                log.e("getChallenge/login/failure", erreur.getMessage());
                erreur.printStackTrace();
            }

            @Override
            public void success(JsonLogin login, Response response) {
                log.d(ToolsLog.NIVEAU_DEBUG_V, "getChallenge/login/success", "");
                login.display();
                // login.result must be present. The challenge here replaces any earlier one before
                // signing.
                challenge = login.result.challenge;
                loggedIn = login.result.logged_in;
                log.d(ToolsLog.NIVEAU_DEBUG_VV, "getChallenge/login/success", "challenge  : " + challenge);
                log.d(ToolsLog.NIVEAU_DEBUG_VV, "getChallenge/login/success", "logged_in  : " + loggedIn);
                ouvrirSession();
            }
        });
    }

    /**
     * Used when no token is stored. It sends the app id, name, version and device name, and
     * receives a new app token plus a track id for following the pending approval.
     */
    private void requestLcdAuth() {
        log.d(ToolsLog.NIVEAU_DEBUG_V, "requestLcdAuth", "");
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(endpoint)
                .build();

        FreeboxApi service = restAdapter.create(FreeboxApi.class);


        service.loginAuthorize(
                new JsonLoginAuthorize.LoginAuthorizeRequest("com.example.boxapp", "Box'nTV", "1.0.0", "Test"),
                new Callback<JsonLoginAuthorize>() {
                    @Override
                    public void failure(RetrofitError erreur) {
                        //TODO Notifier le erreur à l'activité
                        log.e("requestLcdAuth/loginAuthorize/failure", erreur.getMessage());
                        erreur.printStackTrace();
                    }

                    @Override
                    public void success(JsonLoginAuthorize authorize, Response response) {
                        log.d(ToolsLog.NIVEAU_DEBUG_V, "requestLcdAuth/loginAuthorize/success", "");
                        trackId = authorize.result.track_id;
                        appToken = authorize.result.app_token;
                        log.d(ToolsLog.NIVEAU_DEBUG_VVV, "requestLcdAuth/loginAuthorize/success", "app_token  : ***");
                        log.d(ToolsLog.NIVEAU_DEBUG_VVV, "requestLcdAuth/loginAuthorize/success", "track_id  : " + trackId);
                        // The token is saved before polling starts, so it is kept even if approval
                        // never arrives; a denial later wipes it through razAppToken.
                        saveAppToken();
                        trackAuthProgress();
                    }
                });
    }

    private void loadAppToken() {
        log.d(ToolsLog.NIVEAU_DEBUG_V, "loadAppToken", "");
        // Mode 0 is MODE_PRIVATE. The file name and key match saveAppToken and razAppToken.
        SharedPreferences settings = mActivity.getSharedPreferences("UserInfo", 0);
        // The null default for a missing key is what sends connexion down the authorization path.
        appToken = settings.getString("app_token", null);
    }

    private void saveAppToken() {
        log.d(ToolsLog.NIVEAU_DEBUG_V, "saveAppToken", "");
        SharedPreferences settings = mActivity.getSharedPreferences("UserInfo", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("app_token", appToken);
        // commit writes synchronously, and its boolean result is ignored.
        editor.commit();
    }

    /**
     * Putting null for a key removes it in SharedPreferences, so the next loadAppToken yields null
     * and connexion restarts authorization. The appToken field itself is left unchanged.
     */
    public void razAppToken() {
        log.d(ToolsLog.NIVEAU_DEBUG_V, "razAppToken", "");
        SharedPreferences settings = mActivity.getSharedPreferences("UserInfo", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("app_token", null);
        editor.commit();
    }

    /**
     * Polls the authorization status for trackId. Each call builds its own adapter and may call
     * itself again from the callback.
     */
    private void trackAuthProgress() {
        log.d(ToolsLog.NIVEAU_DEBUG_V, "trackAuthProgress", "");
        if (trackId > 0) {
            log.d(ToolsLog.NIVEAU_DEBUG_VV, "trackAuthProgress", "track_id : " + trackId);
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(endpoint)
                    .build();

            FreeboxApi service = restAdapter.create(FreeboxApi.class);
            service.loginAuthorizeMonitor(
                    trackId,
                    new Callback<JsonLoginAuthorizeMonitor>() {
                        @Override
                        public void failure(RetrofitError erreur) {
                            //TODO Notifier le erreur à l'activité
                            log.e("trackAuthProgress/loginAuthorizeMonitor/failure", erreur.getMessage());
                            erreur.printStackTrace();
                        }

                        @Override
                        public void success(JsonLoginAuthorizeMonitor monitor, Response response) {
                            log.d(ToolsLog.NIVEAU_DEBUG_V, "trackAuthProgress/loginAuthorizeMonitor/success", "status : " + monitor.result.status);

                            monitor.display();
                            // A pending status re-issues the request straight from the callback,
                            // with no delay, until another status comes back. The status must be
                            // non-null or equals throws.
                            if (monitor.result.status.equals("pending")) {
                                trackAuthProgress();
                            } else if (monitor.result.status.equals("granted")) {
                                // A granted response carries its own challenge, so no separate
                                // login call is made before signing.
                                challenge = monitor.result.challenge;
                                ouvrirSession();
                            } else if (monitor.result.status.equals("denied") || monitor.result.status.equals("timeout") || monitor.result.status.equals("unknown")) {
                                // These statuses end authorization. Any other status string falls
                                // through with no action and no further poll.
                                razAppToken();
                            }
                        }
                    }
            );

        } else {
            // Reached when trackId is 0 (never set) or negative; nothing is polled.
            log.e("trackAuthProgress", "track_id is null");
        }
    }

    /**
     * Derives the session password as the HMAC of the current challenge under appToken and sends
     * it with the app id and version to open a session.
     */
    private void ouvrirSession() {
        log.d(ToolsLog.NIVEAU_DEBUG_V, "ouvrirSession", "");
        // If hashing throws one of the caught exceptions, the password stays empty and the login
        // request is still sent with it.
        String password = "";
        try {
            password = hmacSha1(challenge, appToken);
        } catch (UnsupportedEncodingException e) {
            log.e("ouvrirSession/UnsupportedEncodingException", e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            log.e("ouvrirSession/NoSuchAlgorithmException", e.getMessage());
        } catch (InvalidKeyException e) {
            log.e("ouvrirSession/InvalidKeyException", e.getMessage());
        }
        log.d(ToolsLog.NIVEAU_DEBUG_VV, "ouvrirSession", "password :   ***");
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(endpoint)
                .build();

        FreeboxApi service = restAdapter.create(FreeboxApi.class);
        service.loginSession(
                new JsonLoginSession.LoginRequest("com.example.boxapp", password, "1.0.0"),
                new Callback<JsonLoginSession>() {
                    @Override
                    public void failure(RetrofitError erreur) {
                        //TODO Notifier le erreur à l'activité
                        log.e("ouvrirSession/loginSession/failure", erreur.getMessage());
                        erreur.printStackTrace();
                    }

                    @Override
                    public void success(JsonLoginSession session, Response response) {
                        log.d(ToolsLog.NIVEAU_DEBUG_V, "ouvrirSession/loginSession/success", "");
                        session.display();
                        // The token is stored before the listener is notified, so sessionOuverte
                        // can read it.
                        sessionToken = session.result.session_token;
                        if (listener != null) {
                            listener.sessionOuverte();
                        }
                    }
                });
    }

    private static final char[] hexArray = "0123456789abcdef".toCharArray();

    /**
     * Returns the HMAC-SHA1 of value under key as 40 lowercase hex characters (20 bytes, two
     * characters each). Both strings are encoded with the platform default charset.
     */
    private static String hmacSha1(String value, String key)
            throws UnsupportedEncodingException, NoSuchAlgorithmException,
            InvalidKeyException {
        String type = "HmacSHA1";

        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), type);
        Mac mac = Mac.getInstance(type);
        mac.init(keySpec);
        byte[] rawHmac = mac.doFinal(value.getBytes());

        return bytesToHex(rawHmac);
    }

    private static String bytesToHex(final byte[] bytes) {
        // Each byte becomes exactly two characters, so the output length is twice the input
        // length; an empty array gives an empty string.
        char[] chars = new char[bytes.length * 2];
        int value;
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns the signed byte into 0..255. For example, byte -89 (0xA7) becomes 167:
            // high nibble 10 gives 'a' and low nibble 7 gives '7', producing "a7". Without the
            // mask, the shift of a sign-extended value would index outside hexArray.
            value = bytes[i] & 0xFF;
            chars[i * 2] = hexArray[value >>> 4]; // high 4 bits
            chars[i * 2 + 1] = hexArray[value & 0x0F]; // low 4 bits
        }

        return new String(chars);
    }

    /**
     * getApiVersionResponded reports the version query outcome. sessionOuverte fires once the
     * session token is stored. Failures in the login chain have no callback here.
     */
    public interface SessionFbxListener {
        public void getApiVersionResponded(boolean result);

        public void sessionOuverte();
    }
}

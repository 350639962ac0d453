/*
 * Manages an authenticated session with the box's HTTP API through asynchronous Retrofit calls,
 * each of which builds its own RestAdapter on endpoint. connexion reads a stored app token;
 * without one, requestLcdAuth asks the box for authorization, saves the returned token, and
 * trackAuthProgress polls until the request is granted, denied or expires, while with one,
 * getChallenge fetches a fresh challenge. Both paths end in ouvrirSession, which signs the
 * challenge with the app token using HMAC-SHA1, exchanges it for a session token and then raises
 * listener.connecte. The token persists under key app_token in the UserInfo preferences and is
 * erased when authorization is refused, so the next connexion starts over. getAPiVersion is
 * independent and fills the device description fields.
 */
package com.lannelor.freebox.freebox;

import android.app.Activity;
import android.content.SharedPreferences;

import com.lannelor.freebox.JsonLogin;
import com.lannelor.freebox.JsonLoginAuthorize;
import com.lannelor.freebox.JsonLoginAuthorizeMonitor;
import com.lannelor.freebox.JsonLoginSession;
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
    /**
     * Keeps the activity only to reach SharedPreferences, and fixes the base URL on which every
     * RestAdapter below is built.
     */
    public SessionFbx(Activity activity) {
        mActivity = activity;
        endpoint = "http://mafreebox.freebox.fr";
    }

    /**
     * Challenge from the latest login or authorization-monitor response; ouvrirSession signs it,
     * so it must be set before that call runs.
     */
    public String challenge;
    public boolean loggedIn;
    /**
     * Stays null until ouvrirSession gets a successful response.
     */
    public String sessionToken;

    /**
     * Fetches the current challenge and login state, then chains into ouvrirSession from the
     * success callback, so the session is opened only after the challenge has arrived. On failure
     * the chain stops after logging and the listener is not told.
     */
    private void getChallenge() {
        log.d(ToolsLog.NIVEAU_DEBUG_V, "getChallenge", "");
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(endpoint).build();
        FreeboxApi freeboxApi = restAdapter.create(FreeboxApi.class);
        freeboxApi.login(new Callback<JsonLogin>() {
            @Override
            public void success(JsonLogin jsonLogin, Response response) {
                log.d(ToolsLog.NIVEAU_DEBUG_V, "getChallenge/login/success", "");
                jsonLogin.display();
                // Both values are stored before ouvrirSession runs, because it reads challenge.
                challenge = jsonLogin.result.challenge;
                loggedIn = jsonLogin.result.logged_in;
                log.d(ToolsLog.NIVEAU_DEBUG_VV, "getChallenge/login/success", "challenge : " + challenge);
                log.d(ToolsLog.NIVEAU_DEBUG_VV, "getChallenge/login/success", "logged_in : " + loggedIn);
                SessionFbx.this.ouvrirSession();
            }

            @Override
            public void failure(RetrofitError error) {
                log.e("getChallenge/login/failure", error.getMessage());
                error.printStackTrace();
            }
        });
    }

    /**
     * Entry point of the login sequence; it returns at once and the outcome arrives later through
     * listener.connecte.
     */
    public void connexion() {
        log.d(ToolsLog.NIVEAU_DEBUG_V, "connexion", "");
        loadAppToken();
        // No stored token means this app has not been authorized yet, so authorization must be
        // requested before any challenge can be signed.
        if (null == appToken) {
            requestLcdAuth();
        } else {
            log.d(ToolsLog.NIVEAU_DEBUG_V, "connexion", "app_token : ***");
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

                log.w("EPG", "lancerThreadMajInfosDansFichier - fin");
            }
        }).start();
    }

    /**
     * Identifier of the pending authorization request; it stays 0 until requestLcdAuth succeeds,
     * and trackAuthProgress treats 0 as no request.
     */
    public int trackId;
    /**
     * Secret obtained at authorization time and used as the HMAC key; null when none is stored.
     */
    public String appToken;
    private String endpoint;
    private Activity mActivity;

    // <editor-fold defaultstate="collapsed" desc="SessionFbxListener">
    public interface SessionFbxListener {
        void connecte();
        void getApiVersionResponded(boolean success);
    }

    /**
     * Optional; each notification checks it for null, so nothing is reported while it is unset.
     */
    public SessionFbxListener listener;

    public void setSessionFbxListener(SessionFbxListener listener) {
        this.listener = listener;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="getAPiVersion">
    public void getAPiVersion() {
        // Queries the box for its API description, which needs no session. Results go into the
        // public fields below, and the listener learns whether the call succeeded.
        log.d(ToolsLog.NIVEAU_DEBUG_V, "getAPiVersion", "");
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(endpoint).build();
        FreeboxApi freeboxApi = restAdapter.create(FreeboxApi.class);
        freeboxApi.apiVersion(new Callback<JsonApiVersion>() {
            @Override
            public void success(JsonApiVersion apiVersion, Response response) {
                log.d(ToolsLog.NIVEAU_DEBUG_V, "getAPiVersion/success", "");

                uid = apiVersion.uid;
                https_available = apiVersion.https_available ? true : false;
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

                // Called after every field is copied, so the listener can already read them.
                if (null != listener) listener.getApiVersionResponded(true);
            }

            @Override
            public void failure(RetrofitError error) {
                log.e("getAPiVersion/failure", error.getMessage());
                error.printStackTrace();
                if (null != listener) listener.getApiVersionResponded(false);
            }
        });
    }

    public String api_domain;
    public int https_port;
    public String box_model_name;
    public String box_model;
    public String uid;
    public String api_base_url;
    public String device_name;
    public String api_version;
    public String device_type;
    public boolean https_available;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="hmacSha1">
    private static String hmacSha1(String value, String key) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {
        // Returns the MAC as lowercase hex, 40 characters for the 20 bytes of HMAC-SHA1; both
        // strings become bytes through the platform default charset.
        String type = "HmacSHA1";
        SecretKeySpec secret = new SecretKeySpec(key.getBytes(), type);
        Mac mac = Mac.getInstance(type);
        mac.init(secret);

        byte[] bytes = mac.doFinal(value.getBytes());
        return bytesToHex(bytes);
    }

    private final static char[] hexArray = "0123456789abcdef".toCharArray();

    private static String bytesToHex(byte[] bytes) {
        // Each byte becomes two characters, high nibble first.
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking drops the sign extension of Java's signed byte: 0xA3 is -93 as a byte but
            // 163 here, so 163 >>> 4 = 10 gives 'a' and 163 & 0x0F = 3 gives '3'; unmasked, the
            // shift would produce an out-of-range index.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
    // </editor-fold>

    public void deconnexion() {
        log.d(ToolsLog.NIVEAU_DEBUG_V, "deconnexion", "");
    }

    // <editor-fold defaultstate="collapsed" desc="ouvrirSession">
    private void ouvrirSession() {
        // Computes the login password from the current challenge and app token, then requests a
        // session with it.
        log.d(ToolsLog.NIVEAU_DEBUG_V, "ouvrirSession", "");
        String password = "";
        // If signing throws, the error is only logged and password stays empty, so the request is
        // still sent with an empty password.
        try {
            password = hmacSha1(challenge, appToken);
        } catch (UnsupportedEncodingException e) {
            log.e("ouvrirSession/UnsupportedEncodingException", e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            log.e("ouvrirSession/NoSuchAlgorithmException", e.getMessage());
        } catch (InvalidKeyException e) {
            log.e("ouvrirSession/InvalidKeyException", e.getMessage());
        }
        log.d(ToolsLog.NIVEAU_DEBUG_VV, "ouvrirSession", "password length : " + password.length());
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(endpoint).build();
        FreeboxApi freeboxApi = restAdapter.create(FreeboxApi.class);
        // Uses the same app id and version strings as the authorization request in requestLcdAuth.
        freeboxApi.loginSession(new JsonLoginSession.LoginRequest("YOUR_APP_ID", password, "1.0.0"), new Callback<JsonLoginSession>() {
            @Override
            public void success(JsonLoginSession jsonLoginSession, Response response) {
                log.d(ToolsLog.NIVEAU_DEBUG_V, "ouvrirSession/loginSession/success", "");
                jsonLoginSession.display();
                // isConnecte is set before the listener runs, so isConnecte() already returns true
                // inside connecte().
                sessionToken = jsonLoginSession.result.session_token;
                isConnecte = true;
                if (null != listener) listener.connecte();
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure isConnecte keeps its previous value and the listener is not called.
                log.e("ouvrirSession/loginSession/failure", error.getMessage());
                error.printStackTrace();
            }
        });

    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="loadAppToken">
    private void loadAppToken() {
        log.d(ToolsLog.NIVEAU_DEBUG_V, "loadAppToken", "");
        // Mode 0 is Context.MODE_PRIVATE; getString yields null when no token was ever saved or it
        // was cleared.
        SharedPreferences settings = mActivity.getSharedPreferences("UserInfo", 0);
        appToken = settings.getString("app_token", null);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="razAppToken">
    private void razAppToken() {
        log.d(ToolsLog.NIVEAU_DEBUG_V, "razAppToken", "");
        SharedPreferences settings = mActivity.getSharedPreferences("UserInfo", 0);
        SharedPreferences.Editor editor = settings.edit();
        // Writing null removes the key, so loadAppToken later yields null and connexion falls back
        // to requestLcdAuth.
        editor.putString("app_token", null);
        // commit writes synchronously and blocks until the value is stored.
        editor.commit();
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="requestLcdAuth">
    private void requestLcdAuth() {
        // Asks the box for a new app token, which is not usable until the request is granted;
        // trackAuthProgress follows that request through track_id.
        log.d(ToolsLog.NIVEAU_DEBUG_V, "requestLcdAuth", "");

        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(endpoint).build();
        FreeboxApi freeboxApi = restAdapter.create(FreeboxApi.class);
        freeboxApi.loginAuthorize(new JsonLoginAuthorize.LoginAuthorizeRequest("YOUR_APP_ID", "Box'nTV", "1.0.0", "Test"), new Callback<JsonLoginAuthorize>() {
            @Override
            public void success(JsonLoginAuthorize authorize, Response response) {
                log.d(ToolsLog.NIVEAU_DEBUG_V, "requestLcdAuth/loginAuthorize/success", "");
                authorize.display();
                trackId = authorize.result.track_id;
                appToken = authorize.result.app_token;
                log.d(ToolsLog.NIVEAU_DEBUG_VV, "requestLcdAuth/loginAuthorize/success", "app_token  : " + (appToken != null ? "***" : null));
                log.d(ToolsLog.NIVEAU_DEBUG_VV, "requestLcdAuth/loginAuthorize/success", "track_id  : " + trackId);
                // The token is saved before it is granted; if authorization later fails,
                // trackAuthProgress erases it again.
                saveAppToken();
                trackAuthProgress();
            }

            @Override
            public void failure(RetrofitError error) {
                log.e("requestLcdAuth/loginAuthorize/failure", error.getMessage());
                error.printStackTrace();
            }
        });
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="saveAppToken">
    private void saveAppToken() {
        log.d(ToolsLog.NIVEAU_DEBUG_V, "saveAppToken", "");
        SharedPreferences settings = mActivity.getSharedPreferences("UserInfo", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("app_token", appToken);
        editor.commit();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="trackAuthProgress">
    private void trackAuthProgress() {
        log.d(ToolsLog.NIVEAU_DEBUG_V, "trackAuthProgress", "");
        // trackId must be positive; 0 means requestLcdAuth never supplied one.
        if ( 0 < trackId ) {
            log.d(ToolsLog.NIVEAU_DEBUG_VV, "trackAuthProgress", "track_id : " + trackId);
            RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(endpoint).build();
            FreeboxApi freeboxApi = restAdapter.create(FreeboxApi.class);
            freeboxApi.loginAuthorizeMonitor(trackId, new Callback<JsonLoginAuthorizeMonitor>() {
                @Override
                public void success(JsonLoginAuthorizeMonitor monitor, Response response) {
                    log.d(ToolsLog.NIVEAU_DEBUG_VV, "trackAuthProgress/loginAuthorizeMonitor/success", "");
                    monitor.display();
                    // A pending status makes this method call itself again straight from the
                    // callback, polling until the status changes.
                    if (monitor.result.status.equals("pending")) {
                        trackAuthProgress();
                    } else if (monitor.result.status.equals("granted")) {
                        // A granted status comes with its own challenge, so getChallenge is
                        // skipped and the session is opened directly.
                        SessionFbx.this.challenge = monitor.result.challenge;
                        ouvrirSession();
                    } else if (monitor.result.status.equals("denied") || monitor.result.status.equals("timeout")
                            || monitor.result.status.equals("unknown")) {
                        // Refused or expired authorization makes the saved token worthless, so it
                        // is cleared; any other status value is ignored and the chain ends there.
                        razAppToken();
                    }
                }
                @Override
                public void failure(RetrofitError error) {
                    log.e("trackAuthProgress/loginAuthorizeMonitor/failure", error.getMessage());
                    error.printStackTrace();
                }
            });
        } else {
            log.e("trackAuthProgress", "track_id == 0");
        }
    }
    // </editor-fold>

    public ToolsLog log = new ToolsLog("SessionFbx", ToolsLog.NIVEAU_DEBUG_VVV);

    /**
     * Set only by a successful ouvrirSession; nothing in this class resets it, including
     * deconnexion.
     */
    public boolean isConnecte;
    public boolean isConnexionEnCours;
    public boolean isConnecte() {
        return isConnecte;
    }
}

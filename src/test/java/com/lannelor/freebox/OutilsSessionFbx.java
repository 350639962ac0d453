package com.lannelor.freebox;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Outils des tests de com.lannelor.freebox : attente des rappels Retrofit, traces écrites, session ouverte. */
final class OutilsSessionFbx {

    private OutilsSessionFbx() {
    }

    /**
     * A bare created Activity gives a Context and SharedPreferences without launching the app.
     */
    static Activity activite() {
        return Robolectric.buildActivity(Activity.class).create().get();
    }

    /** Fait tourner la boucle principale (où Retrofit rend ses réponses) jusqu'à la condition, 10 s au plus. */
    static void attendre(String quoi, BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s. The sleep lets Retrofit's threads finish, and
        // idle delivers the callbacks they posted. A condition that is already true skips the
        // loop.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a timeout fails with the name of what was awaited.
        assertTrue("attendu : " + quoi, condition.getAsBoolean());
    }

    /** Les messages écrits sous ce tag (ToolsLog écrit par android.util.Log) depuis le dernier ShadowLog.clear(). */
    static List<String> traces(String tag) {
        List<String> l = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) l.add(item.msg);
        return l;
    }

    static boolean trace(String tag, String debut) {
        // Matches by prefix, since messages can carry more detail after the prefix.
        for (String msg : traces(tag)) if (msg.startsWith(debut)) return true;
        return false;
    }

    /** Les traces de Precord.display() qui contiennent ce texte. */
    static List<String> enregistrementsAffiches(String texte) {
        List<String> l = new ArrayList<>();
        // Precord traces span several lines, so callers bound fields with \n to match whole lines.
        for (String msg : traces("Precord")) if (msg.contains(texte)) l.add(msg);
        return l;
    }

    /** Une session ouverte par SessionFbx.connexion() (autorisation accordée par la Freebox) ; rend son session_token. */
    static String ouvrirSession() throws InterruptedException {
        SessionFbx session = new SessionFbx(activite());
        session.connexion();
        attendre("session ouverte", () -> session.sessionToken != null);
        return session.sessionToken;
    }

    /** L'id que la Freebox a donné à l'enregistrement programmé de ce nom (Precord ne garde pas l'id). */
    static String idEnregistrement(String sessionToken, String nom) throws Exception {
        // Calls the server directly, so the id lookup does not go through ApiPvr, the class under
        // test.
        HttpURLConnection c = (HttpURLConnection) new URL("http://mafreebox.freebox.fr/api/v4/pvr/programmed/").openConnection();
        c.setRequestProperty("X-Fbx-App-Auth", sessionToken);
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            for (JsonElement e : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("result")) {
                JsonObject o = e.getAsJsonObject();
                // The first matching name wins. Returns null when no recording has this name.
                if (o.get("name").getAsString().equals(nom)) return o.get("id").getAsString();
            }
        }
        return null;
    }
}

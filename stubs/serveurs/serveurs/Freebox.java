/*
 * Answers Freebox HTTP API paths from in-memory state, with one synchronized dispatcher routing
 * each request by path. Device, channel and programme data come from Donnees. App tokens,
 * sessions, recordings and the UPnP AV switch sit in static fields that every request shares.
 */
package serveurs;

import serveurs.Donnees.Chaine;
import serveurs.Donnees.Prog;
import serveurs.Serveurs.Reponse;
import serveurs.Serveurs.Requete;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Bouchon de la Freebox (http://mafreebox.freebox.fr), d'après ce que lisent SessionFbx, GestFreebox, ApiEpg/EpgFreebox,
 * ApiPvr, ApiChaine et ChaineFreebox : /api_version, /freeboxtv/playlist.m3u, /api/v{n}/tv/epg/..., images,
 * /api/v{n}/login/..., /api/v{n}/pvr/..., /api/v{n}/upnpav/config/. Les jetons, sessions et enregistrements vivent en mémoire.
 */
final class Freebox {

    private Freebox() {
    }

    private static final SecureRandom ALEA = new SecureRandom();
    private static final Pattern API = Pattern.compile("^/api/v(\\d+)/(.*)$");

    /** Un jeton d'application (POST login/authorize) et le suivi de son autorisation. */
    private static final class Jeton {
        String appId, appName, appVersion, deviceName, appToken, statut;
        int trackId, consultations;
        boolean accorde;
    }

    private static String challenge = aleatoire(32);
    private static int prochainTrack = 1;
    private static final Map<String, Jeton> jetonsParApp = new HashMap<>();
    private static final Map<Integer, Jeton> jetonsParTrack = new HashMap<>();
    private static final Set<String> sessions = new HashSet<>();
    private static final Map<Integer, Map<String, Object>> enregistrements = new LinkedHashMap<>();
    private static int prochainEnreg = 1;
    private static Boolean upnpav;

    private static String aleatoire(int n) {
        String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < n; k++) b.append(abc.charAt(ALEA.nextInt(abc.length())));
        return b.toString();
    }

    private static Reponse ok(Object resultat) {
        return resultat == null ? Serveurs.json(200, Json.obj("success", true)) : Serveurs.json(200, Json.obj("success", true, "result", resultat));
    }

    private static Reponse erreur(int code, String errorCode, String msg) {
        return Serveurs.json(code, Json.obj("success", false, "error_code", errorCode, "msg", msg));
    }

    static synchronized Reponse traiter(Requete r) {
        Donnees d = Donnees.get();
        String chemin = r.chemin.length() > 1 && r.chemin.endsWith("/") ? r.chemin.substring(0, r.chemin.length() - 1) : r.chemin;
        if (chemin.equals("/api_version")) return apiVersion(d);
        if (chemin.equals("/freeboxtv/playlist.m3u")) return playlist(d);
        Matcher m = API.matcher(chemin);
        if (!m.matches()) return Serveurs.introuvable(r);
        int v = Integer.parseInt(m.group(1));
        String[] s = m.group(2).split("/");
        String reste = m.group(2);

        if (reste.startsWith("tv/epg/")) return epg(d, r, v, s);
        if (reste.startsWith("tv/img/")) return image(d, r, s);
        if (reste.equals("tv/bouquets/freeboxtv/channels")) return bouquet(d);
        if (s[0].equals("login")) return login(r, s);
        if (s[0].equals("pvr")) {
            Reponse refus = exigerSession(r);
            return refus != null ? refus : pvr(d, r, s);
        }
        if (reste.equals("upnpav/config")) {
            Reponse refus = exigerSession(r);
            return refus != null ? refus : upnpav(d, r);
        }
        return erreur(404, "invalid_request", "API inconnue : " + r.methode + " " + r.chemin);
    }

    // ------------------------------------------------------------------ appareil et playlist

    private static Reponse apiVersion(Donnees d) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (String cle : new String[]{"uid", "device_name", "api_version", "api_base_url", "device_type", "api_domain", "box_model", "box_model_name"}) {
            o.put(cle, d.freebox.getProperty(cle, ""));
        }
        o.put("https_available", Boolean.parseBoolean(d.freebox.getProperty("https_available", "false")));
        o.put("https_port", Integer.parseInt(d.freebox.getProperty("https_port", "0").trim()));
        return Serveurs.json(200, o);
    }

    /**
     * La playlist des chaînes : pour chaque chaîne (par numéro de canal) une entrée par flux de la base,
     * "#EXTINF:0,{numCanal} - {libellé} ({flux})" puis l'URL. Les entrées "(TNT)" portent l'URL TNT où &lt;ip&gt;
     * devient l'adresse du Freebox Player (player_ip) : GestFreebox en tire cette adresse (entre "://" et "/fbx").
     */
    private static Reponse playlist(Donnees d) {
        String ip = d.freebox.getProperty("player_ip", "").trim();
        StringBuilder b = new StringBuilder("#EXTM3U\n");
        String[][] flux = {{"urlLd", "bas débit"}, {"urlSd", "standard"}, {"urlHd", "HD"}, {"urlTnt", "TNT"}, {"urlTntHd", "TNT HD"}};
        for (Chaine c : d.chaines) {
            for (String[] f : flux) {
                String url = c.col(f[0]).trim();
                if (url.isEmpty()) continue;
                b.append("#EXTINF:0,").append(c.canal()).append(" - ").append(c.libelle()).append(" (").append(f[1]).append(")\n");
                b.append(url.replace("<ip>", ip)).append('\n');
            }
        }
        return Serveurs.texte(200, "audio/x-mpegurl", b.toString(), StandardCharsets.UTF_8);
    }

    private static Reponse bouquet(Donnees d) {
        List<Object> l = new ArrayList<>();
        for (Chaine c : d.chaines) {
            if (c.uuid().isEmpty()) continue;
            boolean dispo = !(c.col("urlLd") + c.col("urlSd") + c.col("urlHd")).isEmpty();
            l.add(Json.obj("uuid", c.uuid(), "number", c.canal(), "sub_number", 0, "available", dispo, "pub_service", false));
        }
        return ok(l);
    }

    // ------------------------------------------------------------------ EPG

    /** Un programme comme l'API EPG le donne (EpgItemApiFreebox) ; la description entière seulement dans le détail. */
    private static Map<String, Object> item(Donnees d, Prog p, int v, boolean detail) {
        Map<String, Object> o = Json.obj("id", p.id(), "date", p.debut, "duration", p.fin - p.debut, "title", p.e.titre);
        if (!p.e.sousTitre.isEmpty()) o.put("sub_title", p.e.sousTitre);
        o.put("category", p.e.categorie);
        o.put("category_name", d.categorie(p.e.categorie));
        o.put("short_desc", Donnees.descCourte(p.e.description));
        if (detail) o.put("desc", p.e.description);
        if (p.e.saison > 0) o.put("season_number", p.e.saison);
        if (p.e.episode > 0) o.put("episode_number", p.e.episode);
        o.put("picture", "/api/v" + v + "/tv/img/programs/" + p.id() + ".png");
        o.put("picture_big", "/api/v" + v + "/tv/img/programs/big/" + p.id() + ".png");
        Prog prec = d.voisin(p, false), suiv = d.voisin(p, true);
        if (prec != null) o.put("prev", prec.id());
        if (suiv != null) o.put("next", suiv.id());
        return o;
    }

    private static Long nombre(String s) {
        try { return Long.parseLong(s.trim()); } catch (NumberFormatException e) { return null; }
    }

    private static Reponse epg(Donnees d, Requete r, int v, String[] s) {
        if (s.length == 4 && s[2].equals("by_time")) {
            // tv/epg/by_time/{ts} : par uuid de chaîne, les programmes de l'heure qui commence à ts (celui à l'antenne à ts
            // et ses suivants : à chaque rafraîchissement, EpgFreebox y reprend celui « en cours », 10 min durant, sans redemander)
            Long ts = nombre(s[3]);
            if (ts == null) return erreur(400, "invalid_request", "horodatage illisible : " + s[3]);
            Map<String, Object> res = new LinkedHashMap<>();
            for (Chaine c : d.chaines) {
                Map<String, Object> progs = new LinkedHashMap<>();
                if (!c.uuid().isEmpty()) for (Prog p : d.entre(c, ts, ts + 3600)) progs.put(p.id(), item(d, p, v, false));
                if (!progs.isEmpty()) res.put(c.uuid(), progs);
            }
            return ok(res);
        }
        if (s.length == 5 && s[2].equals("by_channel")) {
            // tv/epg/by_channel/{uuid}/{ts} (Retrofit y envoie le / encodé %2F) : les programmes de la chaîne sur 12 h à partir de ts
            Chaine c = d.parUuid(s[3]);
            Long ts = nombre(s[4]);
            if (c == null) return erreur(404, "noent", "chaîne inconnue : " + s[3]);
            if (ts == null) return erreur(400, "invalid_request", "horodatage illisible : " + s[4]);
            Map<String, Object> res = new LinkedHashMap<>();
            for (Prog p : d.entre(c, ts, ts + 12 * 3600)) res.put(p.id(), item(d, p, v, false));
            return ok(res);
        }
        if (s.length == 4 && s[2].equals("programs")) {
            Prog p = d.parId(s[3]);
            return p == null ? erreur(404, "noent", "programme inconnu : " + s[3]) : ok(item(d, p, v, true));
        }
        return erreur(404, "invalid_request", "API EPG inconnue : " + r.chemin);
    }

    /** tv/img/channels/logos{L}x{H}/{uuid}.png et tv/img/programs/[big/]{id}.png : PNG unis, pour les chaînes et programmes connus. */
    private static Reponse image(Donnees d, Requete r, String[] s) {
        String fichier = s[s.length - 1];
        if (!fichier.endsWith(".png")) return Serveurs.introuvable(r);
        String nom = fichier.substring(0, fichier.length() - 4);
        if (s.length == 5 && s[2].equals("channels")) {
            Matcher t = Pattern.compile("logos(\\d+)x(\\d+)").matcher(s[3]);
            if (t.matches() && d.parUuid(nom) != null && !nom.isEmpty()) {
                // The logo is produced by Serveurs.png at the size given in the path, capped at
                // 512, rather than being a channel's real artwork as a Freebox serves it.
                return Serveurs.png(Math.min(512, Integer.parseInt(t.group(1))), Math.min(512, Integer.parseInt(t.group(2))), nom);
            }
        } else if (s[2].equals("programs") && d.parId(nom) != null) {
            boolean grand = s.length == 5 && s[3].equals("big");
            if (s.length == 4 || grand) return Serveurs.png(grand ? 640 : 160, grand ? 360 : 90, nom);
        }
        return Serveurs.introuvable(r);
    }

    // ------------------------------------------------------------------ login

    static String hmacSha1Hex(String valeur, String cle) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(cle.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder b = new StringBuilder();
            for (byte x : mac.doFinal(valeur.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x & 0xFF));
            return b.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reponse login(Requete r, String[] s) {
        if (s.length == 1) {
            // GET login/ : le challenge en cours, et si la requête porte une session ouverte
            String jeton = r.entete("X-Fbx-App-Auth");
            return ok(Json.obj("logged_in", jeton != null && sessions.contains(jeton), "challenge", challenge));
        }
        if (s[1].equals("authorize") && s.length == 2) {
            if (!r.methode.equals("POST")) return erreur(405, "invalid_request", "POST attendu");
            Map<String, Object> corps = Json.objet(r.corps);
            Jeton j = new Jeton();
            j.appId = valeur(Json.texte(corps, "app_id"));
            j.appName = valeur(Json.texte(corps, "app_name"));
            j.appVersion = valeur(Json.texte(corps, "app_version"));
            j.deviceName = valeur(Json.texte(corps, "device_name"));
            j.appToken = aleatoire(64);
            j.trackId = prochainTrack++;
            jetonsParApp.put(j.appId, j);
            jetonsParTrack.put(j.trackId, j);
            return ok(Json.obj("app_token", j.appToken, "track_id", j.trackId));
        }
        if (s[1].equals("authorize") && s.length == 3) {
            // GET login/authorize/{track_id} : « pending » à la première consultation, puis la réponse donnée sur l'écran
            // de la Freebox (Serveurs.setAutorisation : « granted » par défaut, « denied » ou « timeout »)
            Long id = nombre(s[2]);
            Jeton j = id == null ? null : jetonsParTrack.get(id.intValue());
            if (j == null) return ok(Json.obj("status", "unknown", "challenge", challenge));
            // A real Freebox keeps the status pending until someone answers on the box itself.
            // This stub switches from pending to the status set in the property, granted by
            // default, on the second consultation, with no user action.
            if (j.consultations++ > 0 && j.statut == null) j.statut = System.getProperty(Serveurs.PROP_AUTORISATION, "granted");
            j.accorde = "granted".equals(j.statut);
            return ok(Json.obj("status", j.statut == null ? "pending" : j.statut, "challenge", challenge));
        }
        if (s[1].equals("session") && s.length == 2) {
            if (!r.methode.equals("POST")) return erreur(405, "invalid_request", "POST attendu");
            // POST login/session : password = HMAC-SHA1 hexadécimal du challenge en cours, clé = app_token donné à cet app_id
            Map<String, Object> corps = Json.objet(r.corps);
            Jeton j = jetonsParApp.get(valeur(Json.texte(corps, "app_id")));
            String mdp = Json.texte(corps, "password");
            Map<String, Object> res = Json.obj("challenge", challenge);
            if (j == null) return Serveurs.json(403, Json.obj("success", false, "error_code", "invalid_token", "msg", "aucun jeton pour cet app_id", "result", res));
            if (!j.accorde) return Serveurs.json(403, Json.obj("success", false, "error_code", "pending_token", "msg", "jeton pas encore accordé", "result", res));
            if (mdp == null || !mdp.equalsIgnoreCase(hmacSha1Hex(challenge, j.appToken))) {
                return Serveurs.json(403, Json.obj("success", false, "error_code", "invalid_token", "msg", "mot de passe erroné", "result", res));
            }
            String session = aleatoire(64);
            sessions.add(session);
            challenge = aleatoire(32);
            // These permissions are fixed whatever the app is, whereas a real Freebox returns the
            // permissions granted to that app in its settings.
            return ok(Json.obj("session_token", session, "challenge", challenge,
                    "permissions", Json.obj("tv", true, "pvr", true, "settings", true, "explorer", false, "downloader", false, "parental", false)));
        }
        return erreur(404, "invalid_request", "API login inconnue : " + r.chemin);
    }

    private static String valeur(String s) {
        return s == null ? "" : s;
    }

    private static Reponse exigerSession(Requete r) {
        String jeton = r.entete("X-Fbx-App-Auth");
        if (jeton != null && sessions.contains(jeton)) return null;
        return erreur(403, "auth_required", "Invalid session token, or not session token sent");
    }

    // ------------------------------------------------------------------ PVR

    /** L'heure vraie (Instant.now, que Robolectric ne remplace pas, à la différence de System.currentTimeMillis dans les classes qu'il instrumente). */
    private static long maintenant() {
        return java.time.Instant.now().getEpochSecond();
    }

    private static String etat(Map<String, Object> e) {
        long t = maintenant();
        return t < (Long) e.get("start") ? "waiting_start" : t < (Long) e.get("end") ? "running" : "finished";
    }

    private static long taille(Donnees d, Map<String, Object> e) {
        long debut = (Long) e.get("start"), fin = Math.min((Long) e.get("end"), maintenant());
        // The size is an estimate, not a recorded file's real size: elapsed seconds times
        // debit_enregistrement. For example, 600 s at 100000 gives 60000000 bytes, and a recording
        // that has not started yet gives 0.
        return Math.max(0, fin - debut) * Long.parseLong(d.freebox.getProperty("debit_enregistrement", "0").trim());
    }

    /** Un enregistrement tel que l'API PVR le rend : les champs reçus, plus ce qui se calcule (état, taille, nom de chaîne, fichier). */
    private static Map<String, Object> rendu(Donnees d, Map<String, Object> e) {
        Map<String, Object> o = new LinkedHashMap<>(e);
        Chaine c = d.parUuid((String) e.get("channel_uuid"));
        String etat = etat(e);
        o.put("channel_name", c == null ? "" : c.libelle());
        o.put("state", etat);
        // Error and conflict are fixed at none and false here, whereas a real Freebox reports
        // recording errors and scheduling conflicts.
        o.put("error", "none");
        o.put("conflict", false);
        o.put("byte_size", taille(d, e));
        if (!etat.equals("waiting_start")) o.put("filename", e.get("name").toString().replaceAll("[^A-Za-z0-9]+", "_") + "_" + e.get("start") + ".m2ts");
        return o;
    }

    /** Lit les champs d'un enregistrement (POST ou PUT) dans e ; null si tout va bien, sinon le message d'erreur. */
    private static String lireEnregistrement(Donnees d, Map<String, Object> corps, Map<String, Object> e) {
        for (String cle : new String[]{"name", "subname", "channel_uuid", "channel_type", "channel_quality", "broadcast_type", "media", "path"}) {
            String v = Json.texte(corps, cle);
            if (v != null) e.put(cle, v);
        }
        for (String cle : new String[]{"start", "end"}) {
            Long v = Json.entier(corps, cle);
            if (v != null) e.put(cle, v);
        }
        Boolean actif = Json.booleen(corps, "enabled");
        if (actif != null) e.put("enabled", actif);
        Chaine c = e.get("channel_uuid") == null ? null : d.parUuid((String) e.get("channel_uuid"));
        if (c == null) return "channel_uuid absent ou inconnu : " + e.get("channel_uuid");
        if (!(e.get("start") instanceof Long) || !(e.get("end") instanceof Long)) return "start et end requis";
        if ((Long) e.get("end") <= (Long) e.get("start")) return "end doit suivre start";
        if (e.get("name") == null || e.get("name").toString().isEmpty()) {
            Prog p = d.aLInstant(c, (Long) e.get("start"));
            e.put("name", p == null ? c.libelle() : p.e.titre);
        }
        return null;
    }

    private static Reponse pvr(Donnees d, Requete r, String[] s) {
        if (s.length == 2 && s[1].equals("media")) {
            long libre = Long.parseLong(d.freebox.getProperty("disque_libre", "0").trim());
            // Free space is disque_libre minus the estimated sizes of every recording, clamped at
            // 0, rather than the disk's measured free space.
            for (Map<String, Object> e : enregistrements.values()) libre -= taille(d, e);
            return ok(List.of(Json.obj("media", d.freebox.getProperty("disque", ""), "free_bytes", Math.max(0, libre),
                    "total_bytes", Long.parseLong(d.freebox.getProperty("disque_total", "0").trim()))));
        }
        if (s.length < 2 || !(s[1].equals("programmed") || s[1].equals("finished"))) {
            return erreur(404, "invalid_request", "API PVR inconnue : " + r.chemin);
        }
        boolean termines = s[1].equals("finished");
        if (s.length == 2) {
            if (r.methode.equals("GET")) {
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> e : enregistrements.values()) {
                    if (etat(e).equals("finished") == termines) l.add(rendu(d, e));
                }
                return ok(l);
            }
            if (r.methode.equals("POST") && !termines) {
                Map<String, Object> e = new LinkedHashMap<>();
                e.put("id", prochainEnreg);
                e.put("enabled", true);
                e.put("channel_type", "iptv");
                e.put("channel_quality", "auto");
                e.put("broadcast_type", "tv");
                e.put("media", d.freebox.getProperty("disque", ""));
                e.put("path", d.freebox.getProperty("dossier_enregistrements", ""));
                String faute = lireEnregistrement(d, Json.objet(r.corps), e);
                if (faute != null) return erreur(400, "invalid_request", faute);
                enregistrements.put(prochainEnreg++, e);
                return ok(rendu(d, e));
            }
            return erreur(405, "invalid_request", "méthode refusée : " + r.methode);
        }
        Long id = s.length == 3 ? nombre(s[2]) : null;
        Map<String, Object> e = id == null ? null : enregistrements.get(id.intValue());
        if (e == null) return erreur(404, "noent", "enregistrement inconnu : " + (s.length > 2 ? s[2] : ""));
        switch (r.methode) {
            case "GET":
                return ok(rendu(d, e));
            case "PUT": {
                Map<String, Object> copie = new LinkedHashMap<>(e);
                String faute = lireEnregistrement(d, Json.objet(r.corps), copie);
                if (faute != null) return erreur(400, "invalid_request", faute);
                e.putAll(copie);
                return ok(rendu(d, e));
            }
            case "DELETE":
                enregistrements.remove(id.intValue());
                return ok(null);
            default:
                return erreur(405, "invalid_request", "méthode refusée : " + r.methode);
        }
    }

    // ------------------------------------------------------------------ UPnP AV

    private static Reponse upnpav(Donnees d, Requete r) {
        if (upnpav == null) upnpav = Boolean.parseBoolean(d.freebox.getProperty("upnpav_enabled", "false").trim());
        if (r.methode.equals("PUT")) {
            Boolean v = Json.booleen(Json.objet(r.corps), "enabled");
            if (v == null) return erreur(400, "invalid_request", "enabled attendu");
            upnpav = v;
        } else if (!r.methode.equals("GET")) {
            return erreur(405, "invalid_request", "méthode refusée : " + r.methode);
        }
        return ok(Json.obj("enabled", upnpav));
    }
}

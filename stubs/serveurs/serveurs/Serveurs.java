package serveurs;

/*
 * Bouchons des serveurs que l'app appelle (JDK seul : com.sun.net.httpserver). Ils tiennent lieu de :
 *   mafreebox.freebox.fr     (http)  la Freebox : api_version, playlist, EPG, images, login, PVR, UPnP AV  -> Freebox
 *   www.app-params.example   (https) le fichier de paramètres de ParamsServeur                              -> Editeur.params
 *   epg.example              (https) les fichiers EPG .tfp d'EpgFichier                                       -> Editeur.epg
 *   epg-service.example      (http)  les descriptions de programmes d'ApiLannelor (epgd.php)                 -> Editeur.epgService
 *   ws.app-backend.example   (https) profil de pub et rapports d'erreurs de Serveur/ServeurApi               -> Editeur.backend
 * Écrits d'après les appels de l'app (ce qu'elle envoie et ce qu'elle lit) ; chaque réponse est calculée
 * de la requête et des fichiers de stubs/donnees et de src/main/sql/chaines.sql.
 * Un seul serveur http (127.0.0.1:80) et un seul https (127.0.0.1:443) ; le nom d'hôte de la requête choisit le traitement.
 * La JVM est dirigée vers 127.0.0.1 par -Djdk.net.hosts.file=stubs/hosts.
 *
 * Certificat https (stubs/serveurs.p12, clé et certificat ; sert aussi de magasin de confiance à la JVM des tests) :
 *   keytool -genkeypair -alias serveurs -keyalg RSA -keysize 2048 -validity 36500 \
 *     -dname "CN=www.app-params.example, O=Bouchons Box'n TV" \
 *     -ext "SAN=dns:www.app-params.example,dns:epg.example,dns:ws.app-backend.example" \
 *     -storetype PKCS12 -keystore stubs/serveurs.p12 -storepass bouchons -keypass bouchons
 * JVM cliente : -Djavax.net.ssl.trustStore=stubs/serveurs.p12 -Djavax.net.ssl.trustStorePassword=bouchons -Djavax.net.ssl.trustStoreType=PKCS12
 *
 * Entrées : Serveurs.demarrer() (une fois par JVM ; l'état « démarré » est dans la propriété système serveurs.demarre,
 * car Robolectric charge les classes de test dans plusieurs chargeurs), Serveurs.setParams(texte), Serveurs.setProfilPub(ligne),
 * Serveurs.setFreeboxJoignable(oui), Serveurs.setAutorisation(statut),
 * Serveurs.nombreErreurs() / erreur(n) / derniereErreur() / erreurs(), et main().
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Serveurs {

    /** "true" quand les serveurs tournent dans cette JVM. */
    public static final String PROP_DEMARRE = "serveurs.demarre";
    /** Texte du fichier de paramètres servi à la place de stubs/donnees/params.xcf (posé par setParams). */
    public static final String PROP_PARAMS = "serveurs.params";
    /** Nombre de rapports d'erreur reçus par ws.app-backend.example/ws/analytics/error.php. */
    public static final String PROP_NB_ERREURS = "serveurs.erreurs.nombre";
    /** Préfixe des rapports d'erreur reçus : serveurs.erreur.1, serveurs.erreur.2, ... */
    public static final String PROP_ERREUR = "serveurs.erreur.";
    /** Ligne profil;delais servie par ws.app-backend.example/ws/ad/profile.php à la place de profils_pub.csv (posée par setProfilPub). */
    public static final String PROP_PROFIL_PUB = "serveurs.profil.pub";
    /** Réponse de l'écran de la Freebox aux demandes d'autorisation d'application (posée par setAutorisation). */
    public static final String PROP_AUTORISATION = "serveurs.freebox.autorisation";
    /** "true" : la Freebox (mafreebox.freebox.fr) est injoignable, ses connexions sont fermées sans réponse (posé par setFreeboxJoignable). */
    public static final String PROP_FREEBOX_INJOIGNABLE = "serveurs.freebox.injoignable";
    /** "true" : les fichiers EPG d'epg.example répondent 503 (posé par setEpgDisponible). */
    public static final String PROP_EPG_INDISPONIBLE = "serveurs.epg.indisponible";

    public static final String MOT_DE_PASSE_P12 = "bouchons";

    private Serveurs() {
    }

    // ------------------------------------------------------------------ entrées

    /** Démarre les serveurs http (80) et https (443) à l'adresse des noms (127.0.0.1), une seule fois par JVM. */
    public static void demarrer() {
        synchronized (System.getProperties()) { // objet commun à tous les chargeurs de classes
            if ("true".equals(System.getProperty(PROP_DEMARRE))) return;
            HttpServer http = null;
            try {
                // l'adresse où la JVM résout les noms (stubs/hosts : 127.0.0.1)
                InetAddress ici = InetAddress.getByName("mafreebox.freebox.fr");
                ExecutorService pool = Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "serveurs");
                    t.setDaemon(true);
                    return t;
                });
                SSLContext tls = contexteTls();
                http = HttpServer.create(new InetSocketAddress(ici, 80), 50);
                http.createContext("/", Serveurs::traiter);
                http.setExecutor(pool);
                HttpsServer https = HttpsServer.create(new InetSocketAddress(ici, 443), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(tls));
                https.createContext("/", Serveurs::traiter);
                https.setExecutor(pool);
                http.start();
                https.start();
            } catch (IOException | java.security.GeneralSecurityException e) {
                if (http != null) http.stop(0);
                throw new IllegalStateException("les serveurs bouchons ne démarrent pas (ports 80/443 de 127.0.0.1 déjà pris par un autre processus ?) : " + e, e);
            }
            System.setProperty(PROP_DEMARRE, "true");
            if (System.getProperty(PROP_NB_ERREURS) == null) System.setProperty(PROP_NB_ERREURS, "0");
        }
    }

    /**
     * Fixe la réponse de www.app-params.example (lignes CODE;valeur, p. ex. "VEROBS;1\nMSGOBS;..." ou "APIMIN;21\nAPIMAX;99") ;
     * null rend la réponse des données (version expirée : VEREXP;1). Vaut pour toute la JVM, quel que soit le chargeur de classes.
     */
    public static void setParams(String texte) {
        if (texte == null) System.clearProperty(PROP_PARAMS); else System.setProperty(PROP_PARAMS, texte);
    }

    /**
     * Ce que répond la personne devant l'écran de la Freebox aux demandes d'autorisation (login/authorize) qui attendent :
     * "granted", "denied" ou "timeout" (aucune réponse) ; null rend « granted ». Vaut pour toute la JVM.
     */
    public static void setAutorisation(String statut) {
        if (statut == null) System.clearProperty(PROP_AUTORISATION); else System.setProperty(PROP_AUTORISATION, statut);
    }

    /** Fixe le profil de pub servi, "profil;delais" (p. ex. "2;10" : interstitiel, retour aux bannières après 10 s) ; null rend profils_pub.csv. */
    public static void setProfilPub(String ligne) {
        if (ligne == null) System.clearProperty(PROP_PROFIL_PUB); else System.setProperty(PROP_PROFIL_PUB, ligne);
    }

    /** Débranche (false) ou rebranche (true) la Freebox : débranchée, toute connexion à mafreebox.freebox.fr est fermée sans réponse. Vaut pour toute la JVM. */
    public static void setFreeboxJoignable(boolean joignable) {
        if (joignable) System.clearProperty(PROP_FREEBOX_INJOIGNABLE); else System.setProperty(PROP_FREEBOX_INJOIGNABLE, "true");
    }

    /** Rend indisponibles (false : 503) ou disponibles (true) les fichiers EPG d'epg.example. Vaut pour toute la JVM. */
    public static void setEpgDisponible(boolean disponible) {
        if (disponible) System.clearProperty(PROP_EPG_INDISPONIBLE); else System.setProperty(PROP_EPG_INDISPONIBLE, "true");
    }

    public static int nombreErreurs() {
        return Integer.parseInt(System.getProperty(PROP_NB_ERREURS, "0"));
    }

    /** Le n-ième rapport d'erreur reçu (à partir de 1) : "POST {corps json}" ou "GET log=...&tsLongGroupe=...". */
    public static String erreur(int n) {
        return System.getProperty(PROP_ERREUR + n);
    }

    public static String derniereErreur() {
        return erreur(nombreErreurs());
    }

    public static List<String> erreurs() {
        List<String> l = new ArrayList<>();
        for (int n = 1; n <= nombreErreurs(); n++) l.add(erreur(n));
        return l;
    }

    static void noterErreur(String rapport) {
        synchronized (System.getProperties()) {
            int n = nombreErreurs() + 1;
            System.setProperty(PROP_ERREUR + n, rapport);
            System.setProperty(PROP_NB_ERREURS, Integer.toString(n));
        }
    }

    /** Lance les serveurs hors JUnit (à lancer en root depuis la racine du projet, ou avec -Dserveurs.stubs=...). */
    public static void main(String[] args) throws InterruptedException {
        demarrer();
        System.out.println("serveurs bouchons : http://127.0.0.1:80 et https://127.0.0.1:443 (données : " + Donnees.stubs().getAbsolutePath()
                + ", chaînes : " + Donnees.sqlChaines().getAbsolutePath() + ")");
        Thread.currentThread().join();
    }

    private static SSLContext contexteTls() throws IOException, java.security.GeneralSecurityException {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(Donnees.stubs(), "serveurs.p12"))) {
            ks.load(in, MOT_DE_PASSE_P12.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, MOT_DE_PASSE_P12.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ------------------------------------------------------------------ requêtes et réponses

    /** Une requête reçue : méthode, chemin décodé, paramètres, corps, en-têtes (noms en minuscules). */
    static final class Requete {
        String methode, hote, chemin, requeteBrute, corps;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, String> entetes = new LinkedHashMap<>();

        String entete(String nom) { return entetes.get(nom.toLowerCase(Locale.ROOT)); }
    }

    static final class Reponse {
        final int code;
        final String type;
        final byte[] corps;
        final Map<String, String> entetes = new LinkedHashMap<>();

        Reponse(int code, String type, byte[] corps) {
            this.code = code;
            this.type = type;
            this.corps = corps;
        }

        Reponse entete(String nom, String valeur) {
            entetes.put(nom, valeur);
            return this;
        }
    }

    static Reponse json(int code, Object valeur) {
        return new Reponse(code, "application/json; charset=utf-8", Json.ecrire(valeur).getBytes(StandardCharsets.UTF_8));
    }

    static Reponse texte(int code, String type, String texte, Charset cs) {
        return new Reponse(code, type + "; charset=" + cs.name(), texte.getBytes(cs));
    }

    static Reponse introuvable(Requete r) {
        return texte(404, "text/plain", "404 : rien en " + r.methode + " " + r.chemin + " sur " + r.hote + "\n", StandardCharsets.UTF_8);
    }

    /** Vérifie l'en-tête Basic ; null si les identifiants sont ceux attendus, sinon la réponse 401 avec son défi. */
    static Reponse exigerBasic(Requete r, String royaume, String identifiant, String motDePasse) {
        String a = r.entete("Authorization");
        if (a != null && a.regionMatches(true, 0, "Basic ", 0, 6)) {
            try {
                String lu = new String(Base64.getDecoder().decode(a.substring(6).trim()), StandardCharsets.ISO_8859_1);
                if (lu.equals(identifiant + ":" + motDePasse)) return null;
            } catch (IllegalArgumentException e) {
                // en-tête mal formé : défi
            }
        }
        return texte(401, "text/plain", "401 : identification requise\n", StandardCharsets.UTF_8)
                .entete("WWW-Authenticate", "Basic realm=\"" + royaume + "\"");
    }

    private static void traiter(HttpExchange ex) throws IOException {
        Reponse rep;
        Requete r = new Requete();
        try {
            r.methode = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            ex.getRequestHeaders().forEach((k, v) -> r.entetes.put(k.toLowerCase(Locale.ROOT), v.isEmpty() ? "" : v.get(0)));
            String hote = r.entete("Host") == null ? "" : r.entete("Host").toLowerCase(Locale.ROOT);
            if (hote.lastIndexOf(':') > hote.lastIndexOf(']')) hote = hote.substring(0, hote.lastIndexOf(':'));
            r.hote = hote;
            // The connection has already been accepted by the time it is closed here. The app
            // therefore sees a dropped connection with no reply, not the refused or timed-out
            // connect it would get from a box that is really off the network.
            if (hote.equals("mafreebox.freebox.fr") && Boolean.getBoolean(PROP_FREEBOX_INJOIGNABLE)) {
                ex.close(); // Freebox débranchée : pas de réponse
                return;
            }
            r.chemin = ex.getRequestURI().getPath(); // décodé : %2F redevient /
            r.requeteBrute = ex.getRequestURI().getRawQuery();
            if (r.requeteBrute != null) {
                for (String kv : r.requeteBrute.split("&")) {
                    if (kv.isEmpty()) continue;
                    int e = kv.indexOf('=');
                    r.params.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8),
                            e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = ex.getRequestBody()) {
                r.corps = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            switch (hote) {
                case "mafreebox.freebox.fr": rep = Freebox.traiter(r); break;
                case "www.app-params.example": rep = Editeur.params(r); break;
                case "epg.example": rep = System.getProperty(PROP_EPG_INDISPONIBLE) != null
                        ? texte(503, "text/plain", "503 : fichiers EPG indisponibles\n", StandardCharsets.UTF_8) : Editeur.epg(r); break;
                case "epg-service.example": rep = Editeur.epgService(r); break;
                case "ws.app-backend.example": rep = Editeur.backend(r); break;
                default:
                    rep = texte(404, "text/plain", "404 : hôte inconnu des bouchons : " + hote + "\n", StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            rep = texte(500, "text/plain", "500 : " + e + "\n", StandardCharsets.UTF_8);
        }
        rep.entetes.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        ex.getResponseHeaders().set("Content-Type", rep.type);
        boolean tete = "HEAD".equals(r.methode);
        ex.sendResponseHeaders(rep.code, tete ? -1 : (rep.corps.length == 0 ? -1 : rep.corps.length));
        try (OutputStream out = ex.getResponseBody()) {
            if (!tete) out.write(rep.corps);
        }
    }

    // ------------------------------------------------------------------ images

    /** PNG uni de w x h, d'une couleur claire tirée du nom (les logos et vignettes que l'app affiche). */
    static Reponse png(int w, int h, String nom) {
        int graine = nom.hashCode();
        int rgb = 0xC0C0C0 | (graine & 0x3F3F3F);
        try {
            ByteArrayOutputStream brut = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                brut.write(0);
                for (int x = 0; x < w; x++) {
                    brut.write(rgb >> 16);
                    brut.write(rgb >> 8 & 0xFF);
                    brut.write(rgb & 0xFF);
                }
            }
            Deflater d = new Deflater();
            d.setInput(brut.toByteArray());
            d.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] tampon = new byte[8192];
            while (!d.finished()) z.write(tampon, 0, d.deflate(tampon));
            d.end();

            ByteArrayOutputStream o = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(o);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream ih = new DataOutputStream(ihdr);
            ih.writeInt(w);
            ih.writeInt(h);
            ih.write(new byte[]{8, 2, 0, 0, 0}); // 8 bits, RVB
            morceau(out, "IHDR", ihdr.toByteArray());
            morceau(out, "IDAT", z.toByteArray());
            morceau(out, "IEND", new byte[0]);
            return new Reponse(200, "image/png", o.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void morceau(DataOutputStream out, String type, byte[] donnees) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(donnees.length);
        out.write(t);
        out.write(donnees);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(donnees);
        out.writeInt((int) crc.getValue());
    }
}

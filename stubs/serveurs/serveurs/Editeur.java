package serveurs;

import serveurs.Donnees.Chaine;
import serveurs.Donnees.Prog;
import serveurs.Serveurs.Reponse;
import serveurs.Serveurs.Requete;

import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Bouchons des serveurs de l'éditeur de l'app, d'après ParamsServeur (www.app-params.example), EpgFichier (epg.example),
 * ApiLannelor/LannelorApi (epg-service.example) et Serveur/ServeurApi (ws.app-backend.example).
 */
final class Editeur {

    private Editeur() {
    }

    static final Charset CP1252 = Charset.forName("windows-1252");
    private static final Pattern PARAMS = Pattern.compile("^/app/([^/]+)/params/([^/]+)\\.xcf$");
    private static final Pattern TFP = Pattern.compile("^/app/([^/]+)/epg/(\\d{8})([0-4])\\.tfp$");
    private static final Pattern IMG = Pattern.compile("^/app/([^/]+)/img/([^/]+)\\.png$");
    /** Tranches horaires des fichiers .tfp, comme EpgFichier les choisit : 0 avant 6 h, 1 de 6 h, 2 de 11 h, 3 de 15 h, 4 de 19 h à minuit. */
    private static final int[] TRANCHES = {0, 6, 11, 15, 19, 24};
    private static final DateTimeFormatter DATE_TFP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    /** Identifiant et mot de passe attendus pour un hôte (comptes.csv), les {variables} remplacées. */
    private static String[] compte(Donnees d, String hote, Map<String, String> variables) {
        for (String[] c : d.comptes) {
            if (c.length >= 3 && c[0].trim().equals(hote)) {
                String id = c[1];
                for (Map.Entry<String, String> v : variables.entrySet()) id = id.replace("{" + v.getKey() + "}", v.getValue());
                return new String[]{id, c[2]};
            }
        }
        throw new IllegalStateException("pas de compte pour " + hote + " dans comptes.csv");
    }

    // ------------------------------------------------------------------ www.app-params.example

    /**
     * /app/{app_code}/params/{version}.xcf, derrière l'identification Basic {app_code}-{2 premiers caractères de version}.
     * Réponse : le texte posé par Serveurs.setParams s'il y en a un, sinon params.xcf ({app_code} et {version} remplacés), en Cp1252.
     */
    static Reponse params(Requete r) {
        Matcher m = PARAMS.matcher(r.chemin);
        if (!m.matches()) return Serveurs.introuvable(r);
        Donnees d = Donnees.get();
        String code = m.group(1), version = m.group(2);
        String[] c = compte(d, r.hote, Map.of("app_code", code, "version2", version.substring(0, Math.min(2, version.length()))));
        Reponse refus = Serveurs.exigerBasic(r, "params " + code, c[0], c[1]);
        if (refus != null) return refus;
        String texte = System.getProperty(Serveurs.PROP_PARAMS);
        if (texte == null) texte = d.params.replace("{app_code}", code).replace("{version}", version);
        return Serveurs.texte(200, "text/plain", texte, CP1252);
    }

    // ------------------------------------------------------------------ epg.example

    private static String champ(String s) {
        return s.replace(';', ',').replace('\r', ' ').replace('\n', ' ');
    }

    /**
     * /app/{code}/epg/{yyyyMMdd}{tranche}.tfp (identification Basic) : pour chaque chaîne de la base, les programmes qui
     * chevauchent la tranche, une ligne chacun, en Cp1252, comme EpgFichier les découpe :
     * numChaine;début;fin;titre;libellé de catégorie;description;image;n° de catégorie;saison;épisode;image;sous-titre
     * (dates yyyyMMddHHmmss, heure locale). L'app refait l'identifiant du programme (prog_{numChaine}_{début}) pour epgd.php.
     * /app/{code}/img/{id}.png : l'image (PNG uni) d'un programme.
     */
    static Reponse epg(Requete r) {
        Donnees d = Donnees.get();
        Matcher img = IMG.matcher(r.chemin);
        if (img.matches() && d.parId(img.group(2)) != null) return Serveurs.png(320, 180, img.group(2));
        if (!r.chemin.matches("^/app/[^/]+/epg/.*")) return Serveurs.introuvable(r);
        String[] c = compte(d, r.hote, Map.of());
        Reponse refus = Serveurs.exigerBasic(r, "epg", c[0], c[1]);
        if (refus != null) return refus;
        Matcher m = TFP.matcher(r.chemin);
        if (!m.matches()) return Serveurs.introuvable(r);
        LocalDate jour;
        try {
            jour = LocalDate.parse(m.group(2), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException e) {
            return Serveurs.introuvable(r);
        }
        int t = Integer.parseInt(m.group(3));
        long debut = jour.atTime(TRANCHES[t] % 24, 0).atZone(Donnees.fuseau()).toEpochSecond();
        long fin = TRANCHES[t + 1] == 24 ? Donnees.minuit(jour.plusDays(1)) : jour.atTime(TRANCHES[t + 1], 0).atZone(Donnees.fuseau()).toEpochSecond();
        StringBuilder b = new StringBuilder();
        for (Chaine ch : d.chaines) {
            for (Prog p : d.entre(ch, debut, fin)) {
                String image = "https://epg.example/app/" + m.group(1) + "/img/" + p.id() + ".png";
                b.append(ch.num).append(';')
                        .append(DATE_TFP.format(java.time.Instant.ofEpochSecond(p.debut).atZone(Donnees.fuseau()))).append(';')
                        .append(DATE_TFP.format(java.time.Instant.ofEpochSecond(p.fin).atZone(Donnees.fuseau()))).append(';')
                        .append(champ(p.e.titre)).append(';')
                        .append(champ(d.categorie(p.e.categorie))).append(';')
                        .append(champ(p.e.description)).append(';')
                        .append(image).append(';')
                        .append(p.e.categorie).append(';')
                        .append(p.e.saison).append(';')
                        .append(p.e.episode).append(';')
                        .append(image).append(';')
                        .append(champ(p.e.sousTitre)).append('\n');
            }
        }
        return Serveurs.texte(200, "text/plain", b.toString(), CP1252);
    }

    // ------------------------------------------------------------------ epg-service.example

    /** /ws/ws/epgd.php?idEpg={id programme} : {success, result:{id, description}} (JsonEpgDetailsLannelor). */
    static Reponse epgService(Requete r) {
        if (!r.chemin.replaceAll("/+", "/").equals("/ws/ws/epgd.php")) return Serveurs.introuvable(r);
        String id = r.params.get("idEpg");
        if (id == null || id.isEmpty()) return Serveurs.json(400, Json.obj("success", false, "msg", "idEpg manquant"));
        Prog p = Donnees.get().parId(id);
        if (p == null) return Serveurs.json(404, Json.obj("success", false, "msg", "programme inconnu : " + id));
        return Serveurs.json(200, Json.obj("success", true, "result", Json.obj("id", p.id(), "description", p.e.description)));
    }

    // ------------------------------------------------------------------ ws.app-backend.example

    /**
     * /ws/ad/profile.php?test=... : {success, result:{profile, delais}} pris dans profils_pub.csv (ligne de la valeur de test, sinon *),
     * ou dans la ligne posée par Serveurs.setProfilPub.
     * /ws/analytics/error.php (POST d'un corps JSON, ou GET avec log, tsLongGroupe, vc, aaid, isTablette, typeFreebox) :
     * le rapport est noté (Serveurs.nombreErreurs / erreur(n)) et la réponse est {success, result:{id}}.
     */
    static Reponse backend(Requete r) {
        String chemin = r.chemin.replaceAll("/+", "/");
        if (chemin.equals("/ws/ad/profile.php")) {
            String test = r.params.getOrDefault("test", "");
            String[] choisi = null;
            for (String[] l : Donnees.get().profilsPub) {
                if (l[0].equals(test)) { choisi = l; break; }
                if (l[0].equals("*") && choisi == null) choisi = l;
            }
            String pose = System.getProperty(Serveurs.PROP_PROFIL_PUB);
            if (pose != null) choisi = (test + ";" + pose).split(";");
            if (choisi == null) return Serveurs.json(404, Json.obj("success", false, "msg", "pas de profil pour test=" + test));
            return Serveurs.json(200, Json.obj("success", true, "result",
                    Json.obj("profile", Integer.parseInt(choisi[1].trim()), "delais", Integer.parseInt(choisi[2].trim()))));
        }
        if (chemin.equals("/ws/analytics/error.php")) {
            String rapport;
            if (r.methode.equals("POST")) {
                rapport = "POST " + r.corps;
            } else {
                StringBuilder b = new StringBuilder("GET ");
                r.params.forEach((k, v) -> b.append(b.length() > 4 ? "&" : "").append(k).append('=').append(v));
                rapport = b.toString();
            }
            Serveurs.noterErreur(rapport);
            return Serveurs.json(200, Json.obj("success", true, "result", Json.obj("id", Serveurs.nombreErreurs())));
        }
        return Serveurs.introuvable(r);
    }
}

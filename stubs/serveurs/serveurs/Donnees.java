package serveurs;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Les données des bouchons de serveurs, relues quand un fichier change :
 * les chaînes de la base de l'app (src/main/sql/chaines.sql, lignes INSERT INTO chaine(...) VALUES(...);),
 * et les fichiers de stubs/donnees/ (programmes.csv, categories.csv, freebox.properties, comptes.csv,
 * params.xcf, profils_pub.csv). La grille d'une chaîne pour un jour se calcule en posant son cycle
 * de programmes à partir de minuit (fuseau local de la JVM).
 */
final class Donnees {

    /** Une ligne de la table chaine. */
    static final class Chaine {
        final Map<String, String> colonnes;
        final int num;

        Chaine(Map<String, String> colonnes) {
            this.colonnes = colonnes;
            this.num = Integer.parseInt(colonnes.get("numchaine"));
        }

        String col(String nom) {
            String v = colonnes.get(nom.toLowerCase(Locale.ROOT));
            return v == null ? "" : v;
        }

        String uuid() { return col("idApiFreebox"); }

        String libelle() { return col("libelle"); }

        int canal() {
            try { return Integer.parseInt(col("numCanal")); } catch (NumberFormatException e) { return num; }
        }
    }

    /** Une émission d'un cycle de programmes.csv. */
    static final class Emission {
        String titre, sousTitre, description;
        int duree, categorie, saison, episode;
    }

    /** Une émission posée dans la grille d'une chaîne (secondes epoch). */
    static final class Prog {
        final Chaine chaine;
        final long debut, fin;
        final Emission e;

        Prog(Chaine chaine, long debut, long fin, Emission e) {
            this.chaine = chaine;
            this.debut = debut;
            this.fin = fin;
            this.e = e;
        }

        /** Identifiant de programme (API EPG de la Freebox, fichiers .tfp, epgd.php) : prog_{numChaine}_{début epoch}. */
        String id() { return "prog_" + chaine.num + "_" + debut; }
    }

    final List<Chaine> chaines = new ArrayList<>();
    final Map<String, List<Emission>> cycles = new HashMap<>();
    final Map<Integer, String> categories = new HashMap<>();
    final Properties freebox = new Properties();
    final List<String[]> comptes = new ArrayList<>();
    final List<String[]> profilsPub = new ArrayList<>();
    String params = "";

    // --- emplacement et rechargement ---

    private static Donnees courantes;
    private static long signature = Long.MIN_VALUE;

    /** Le dossier stubs/ : -Dserveurs.stubs, sinon cherché depuis le dossier courant en remontant. */
    static File stubs() {
        String p = System.getProperty("serveurs.stubs");
        if (p != null) return new File(p);
        for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File s = new File(d, "stubs");
            if (new File(s, "donnees/programmes.csv").isFile()) return s;
        }
        throw new IllegalStateException("stubs/donnees introuvable depuis " + System.getProperty("user.dir") + " (donner -Dserveurs.stubs=...)");
    }

    /** La base des chaînes en SQL : -Dserveurs.chaines, sinon src/main/sql/chaines.sql du projet. */
    static File sqlChaines() {
        String p = System.getProperty("serveurs.chaines");
        if (p != null) return new File(p);
        return new File(stubs().getAbsoluteFile().getParentFile(), "src/main/sql/chaines.sql");
    }

    private static final String[] FICHIERS = {"programmes.csv", "categories.csv", "freebox.properties", "comptes.csv", "params.xcf", "profils_pub.csv"};

    static synchronized Donnees get() {
        File dossier = new File(stubs(), "donnees");
        long sig = sqlChaines().lastModified() * 31 + sqlChaines().length();
        for (String f : FICHIERS) sig = sig * 31 + new File(dossier, f).lastModified() + new File(dossier, f).length();
        if (courantes == null || sig != signature) {
            try {
                courantes = charger(dossier, sqlChaines());
            } catch (IOException e) {
                throw new IllegalStateException("lecture des données des serveurs : " + e, e);
            }
            signature = sig;
        }
        return courantes;
    }

    private static List<String[]> csv(File f) throws IOException {
        List<String[]> lignes = new ArrayList<>();
        boolean entete = true;
        for (String l : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (l.isBlank() || l.startsWith("#")) continue;
            if (entete) { entete = false; continue; }
            lignes.add(l.split(";", -1));
        }
        return lignes;
    }

    private static Donnees charger(File dossier, File sql) throws IOException {
        Donnees d = new Donnees();
        if (sql.isFile()) d.chaines.addAll(lireInserts(new String(Files.readAllBytes(sql.toPath()), StandardCharsets.UTF_8)));
        d.chaines.sort((a, b) -> a.canal() != b.canal() ? Integer.compare(a.canal(), b.canal()) : Integer.compare(a.num, b.num));
        for (String[] c : csv(new File(dossier, "programmes.csv"))) {
            Emission e = new Emission();
            e.duree = Integer.parseInt(c[1].trim());
            e.categorie = Integer.parseInt(c[2].trim());
            e.titre = c[3];
            e.sousTitre = c[4];
            e.saison = Integer.parseInt(c[5].trim());
            e.episode = Integer.parseInt(c[6].trim());
            e.description = c[7];
            if (e.duree > 0) d.cycles.computeIfAbsent(c[0].trim(), k -> new ArrayList<>()).add(e);
        }
        for (String[] c : csv(new File(dossier, "categories.csv"))) d.categories.put(Integer.parseInt(c[0].trim()), c[1]);
        try (StringReader r = new StringReader(new String(Files.readAllBytes(new File(dossier, "freebox.properties").toPath()), StandardCharsets.UTF_8))) {
            d.freebox.load(r);
        }
        d.comptes.addAll(csv(new File(dossier, "comptes.csv")));
        d.profilsPub.addAll(csv(new File(dossier, "profils_pub.csv")));
        d.params = new String(Files.readAllBytes(new File(dossier, "params.xcf").toPath()), StandardCharsets.UTF_8);
        return d;
    }

    /** Lignes INSERT INTO chaine(colonnes) VALUES(valeurs)[,(valeurs)...]; (entiers, NULL, 'texte' avec '' pour une apostrophe). */
    static List<Chaine> lireInserts(String sql) {
        List<Chaine> res = new ArrayList<>();
        String bas = sql.toLowerCase(Locale.ROOT);
        int p = 0;
        while ((p = bas.indexOf("insert into", p)) >= 0) {
            int[] pos = {p + "insert into".length()};
            List<String> table = jetons(sql, pos, true);
            List<String> cols = table.size() > 1 ? table.subList(1, table.size()) : Collections.emptyList();
            String nomTable = table.isEmpty() ? "" : table.get(0).replace("\"", "").replace("`", "").trim().toLowerCase(Locale.ROOT);
            p = pos[0];
            if (!nomTable.equals("chaine") || cols.isEmpty()) continue;
            int v = bas.indexOf("values", p);
            if (v < 0) break;
            pos[0] = v + "values".length();
            while (true) {
                List<String> vals = jetons(sql, pos, false);
                if (vals == null) break;
                Map<String, String> ligne = new LinkedHashMap<>();
                for (int k = 0; k < cols.size() && k < vals.size(); k++) {
                    ligne.put(cols.get(k).replace("\"", "").replace("`", "").trim().toLowerCase(Locale.ROOT), vals.get(k));
                }
                try {
                    res.add(new Chaine(ligne));
                } catch (RuntimeException e) {
                    // ligne sans numChaine : ignorée
                }
                while (pos[0] < sql.length() && Character.isWhitespace(sql.charAt(pos[0]))) pos[0]++;
                if (pos[0] < sql.length() && sql.charAt(pos[0]) == ',') { pos[0]++; continue; }
                break;
            }
            p = pos[0];
        }
        return res;
    }

    /**
     * Lit "(a, b, ...)" à partir de pos (après des blancs). Avec nomDevant, lit d'abord le nom qui précède la parenthèse
     * (rendu en tête de liste). Les NULL donnent null, les textes sont rendus sans guillemets.
     */
    private static List<String> jetons(String s, int[] pos, boolean nomDevant) {
        List<String> l = new ArrayList<>();
        int i = pos[0];
        if (nomDevant) {
            int debut = i;
            while (i < s.length() && s.charAt(i) != '(' && s.charAt(i) != ';') i++;
            l.add(s.substring(debut, i).trim());
            if (i >= s.length() || s.charAt(i) != '(') { pos[0] = i; return l; }
        } else {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            if (i >= s.length() || s.charAt(i) != '(') { pos[0] = i; return null; }
        }
        i++;
        while (i < s.length()) {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            char c = s.charAt(i);
            if (c == ')') { i++; break; }
            if (c == ',') { i++; continue; }
            if (c == '\'') {
                StringBuilder b = new StringBuilder();
                i++;
                while (i < s.length()) {
                    if (s.charAt(i) == '\'') {
                        if (i + 1 < s.length() && s.charAt(i + 1) == '\'') { b.append('\''); i += 2; continue; }
                        i++;
                        break;
                    }
                    b.append(s.charAt(i++));
                }
                l.add(b.toString());
            } else {
                int debut = i;
                while (i < s.length() && s.charAt(i) != ',' && s.charAt(i) != ')') i++;
                String t = s.substring(debut, i).trim();
                l.add(t.equalsIgnoreCase("null") ? null : t);
            }
        }
        pos[0] = i;
        return l;
    }

    // --- chaînes ---

    Chaine parUuid(String uuid) {
        for (Chaine c : chaines) if (c.uuid().equals(uuid)) return c;
        return null;
    }

    Chaine parNum(int num) {
        for (Chaine c : chaines) if (c.num == num) return c;
        return null;
    }

    // --- grille ---

    static ZoneId fuseau() { return ZoneId.systemDefault(); }

    static LocalDate jourDe(long epoch) { return Instant.ofEpochSecond(epoch).atZone(fuseau()).toLocalDate(); }

    static long minuit(LocalDate jour) { return jour.atStartOfDay(fuseau()).toEpochSecond(); }

    /** La journée de la chaîne : son cycle (ou le cycle *, décalé selon le numéro de chaîne) posé de minuit à minuit. */
    List<Prog> journee(Chaine c, LocalDate jour) {
        List<Emission> cycle = cycles.get(Integer.toString(c.num));
        int k = 0;
        if (cycle == null) {
            cycle = cycles.get("*");
            if (cycle == null) return Collections.emptyList();
            k = Math.floorMod(c.num, cycle.size());
        }
        List<Prog> res = new ArrayList<>();
        long t = minuit(jour), fin = minuit(jour.plusDays(1));
        while (t < fin) {
            Emission e = cycle.get(k);
            long f = Math.min(fin, t + e.duree * 60L);
            res.add(new Prog(c, t, f, e));
            t = f;
            k = (k + 1) % cycle.size();
        }
        return res;
    }

    /** Les programmes de la chaîne qui chevauchent [debut, fin[. */
    List<Prog> entre(Chaine c, long debut, long fin) {
        List<Prog> res = new ArrayList<>();
        for (LocalDate j = jourDe(debut); minuit(j) < fin; j = j.plusDays(1)) {
            for (Prog p : journee(c, j)) if (p.fin > debut && p.debut < fin) res.add(p);
        }
        return res;
    }

    Prog aLInstant(Chaine c, long ts) {
        List<Prog> l = entre(c, ts, ts + 1);
        return l.isEmpty() ? null : l.get(0);
    }

    Prog voisin(Prog p, boolean suivant) {
        return suivant ? aLInstant(p.chaine, p.fin) : aLInstant(p.chaine, p.debut - 1);
    }

    /** Le programme d'un identifiant prog_{numChaine}_{début}, s'il est bien dans la grille. */
    Prog parId(String id) {
        if (id == null) return null;
        String[] t = id.trim().split("_");
        if (t.length != 3 || !t[0].equals("prog")) return null;
        try {
            Chaine c = parNum(Integer.parseInt(t[1]));
            long debut = Long.parseLong(t[2]);
            Prog p = c == null ? null : aLInstant(c, debut);
            return p != null && p.debut == debut ? p : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    String categorie(int num) {
        String s = categories.get(num);
        return s == null ? "" : s;
    }

    /** Début de la description, jusqu'à la fin de sa première phrase. */
    static String descCourte(String desc) {
        int p = desc.indexOf(". ");
        return p > 0 ? desc.substring(0, p + 1) : desc;
    }
}

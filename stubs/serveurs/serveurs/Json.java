/*
 * Reads and writes JSON for the stub servers using only the JDK. `objet` parses a request body
 * with the recursive `valeur` reader, which maps objects to LinkedHashMap, arrays to ArrayList and
 * numbers to Double. It returns an empty map when parsing throws or when the top value is not an
 * object. `champ`, `texte`, `entier` and `booleen` look up a field by its snake_case name, then by
 * its camelCase form, and convert the value found. `obj` and `ecrire` build and serialise replies,
 * and `ecrire` writes whole doubles below 1e15 as integers.
 */
package serveurs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Petit lecteur/écrivain JSON des bouchons de serveurs (JDK seul).
 * Lecture : objets en LinkedHashMap, tableaux en ArrayList, nombres en Double, true/false, null.
 * Le lecteur est tolérant : un corps vide ou illisible donne un objet vide.
 */
final class Json {

    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    /** Objet JSON d'un corps de requête ; objet vide si le corps n'en est pas un. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> objet(String texte) {
        try {
            Object o = new Json(texte == null ? "" : texte).valeur();
            if (o instanceof Map) return (Map<String, Object>) o;
        } catch (RuntimeException e) {
            // corps illisible : traité comme {}
        }
        return new LinkedHashMap<>();
    }

    /** Champ d'un objet lu, sous son nom snake_case ou camelCase (les classes de requête de l'app envoient l'un ou l'autre). */
    static Object champ(Map<String, Object> m, String nomSnake) {
        if (m.containsKey(nomSnake)) return m.get(nomSnake);
        StringBuilder camel = new StringBuilder();
        boolean maj = false;
        for (char c : nomSnake.toCharArray()) {
            if (c == '_') { maj = true; continue; }
            camel.append(maj ? Character.toUpperCase(c) : c);
            maj = false;
        }
        return m.get(camel.toString());
    }

    static String texte(Map<String, Object> m, String nom) {
        Object o = champ(m, nom);
        if (o == null || o instanceof Map || o instanceof List) return null;
        if (o instanceof Double && ((Double) o) == Math.rint((Double) o)) return Long.toString(((Double) o).longValue());
        return o.toString();
    }

    static Long entier(Map<String, Object> m, String nom) {
        Object o = champ(m, nom);
        if (o instanceof Number) return ((Number) o).longValue();
        if (o instanceof String) {
            try { return Long.parseLong(((String) o).trim()); } catch (NumberFormatException e) { return null; }
        }
        return null;
    }

    static Boolean booleen(Map<String, Object> m, String nom) {
        Object o = champ(m, nom);
        if (o instanceof Boolean) return (Boolean) o;
        if (o instanceof String) return Boolean.parseBoolean((String) o);
        if (o instanceof Number) return ((Number) o).intValue() != 0;
        return null;
    }

    /** Objet à écrire : clés et valeurs alternées, dans l'ordre. */
    static Map<String, Object> obj(Object... cleValeur) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k + 1 < cleValeur.length; k += 2) m.put((String) cleValeur[k], cleValeur[k + 1]);
        return m;
    }

    static String ecrire(Object o) {
        StringBuilder b = new StringBuilder();
        ecrire(o, b);
        return b.toString();
    }

    private static void ecrire(Object o, StringBuilder b) {
        if (o == null) {
            b.append("null");
        } else if (o instanceof Map) {
            b.append('{');
            boolean premier = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!premier) b.append(',');
                premier = false;
                chaine(String.valueOf(e.getKey()), b);
                b.append(':');
                ecrire(e.getValue(), b);
            }
            b.append('}');
        } else if (o instanceof Iterable) {
            b.append('[');
            boolean premier = true;
            for (Object v : (Iterable<?>) o) {
                if (!premier) b.append(',');
                premier = false;
                ecrire(v, b);
            }
            b.append(']');
        } else if (o instanceof Double || o instanceof Float) {
            double d = ((Number) o).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 1e15) b.append((long) d); else b.append(d);
        } else if (o instanceof Number || o instanceof Boolean) {
            b.append(o);
        } else {
            chaine(o.toString(), b);
        }
    }

    private static void chaine(String t, StringBuilder b) {
        b.append('"');
        for (char c : t.toCharArray()) {
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (c < 0x20) b.append(String.format("\\u%04x", (int) c)); else b.append(c);
            }
        }
        b.append('"');
    }

    // --- lecture ---

    private void blancs() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
    }

    private Object valeur() {
        blancs();
        if (i >= s.length()) throw new IllegalArgumentException("fin du JSON");
        char c = s.charAt(i);
        if (c == '{') {
            i++;
            Map<String, Object> m = new LinkedHashMap<>();
            blancs();
            if (s.charAt(i) == '}') { i++; return m; }
            while (true) {
                blancs();
                String cle = (String) valeur();
                blancs();
                attendre(':');
                m.put(cle, valeur());
                blancs();
                if (s.charAt(i) == ',') { i++; continue; }
                attendre('}');
                return m;
            }
        }
        if (c == '[') {
            i++;
            List<Object> l = new ArrayList<>();
            blancs();
            if (s.charAt(i) == ']') { i++; return l; }
            while (true) {
                l.add(valeur());
                blancs();
                if (s.charAt(i) == ',') { i++; continue; }
                attendre(']');
                return l;
            }
        }
        if (c == '"') {
            i++;
            StringBuilder b = new StringBuilder();
            while (s.charAt(i) != '"') {
                char d = s.charAt(i++);
                if (d == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': b.append('\n'); break;
                        case 'r': b.append('\r'); break;
                        case 't': b.append('\t'); break;
                        case 'b': b.append('\b'); break;
                        case 'f': b.append('\f'); break;
                        case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: b.append(e);
                    }
                } else {
                    b.append(d);
                }
            }
            i++;
            return b.toString();
        }
        if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
        if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
        if (s.startsWith("null", i)) { i += 4; return null; }
        int debut = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        if (debut == i) throw new IllegalArgumentException("JSON illisible à " + i);
        return Double.parseDouble(s.substring(debut, i));
    }

    private void attendre(char c) {
        if (s.charAt(i) != c) throw new IllegalArgumentException("'" + c + "' attendu à " + i);
        i++;
    }
}

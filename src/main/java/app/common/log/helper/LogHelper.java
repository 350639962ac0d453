package app.common.log.helper;

import com.lannelor.tools.ToolsLog;

/**
 * Construction de chaines (messages de trace, chemins, urls) et traces d'erreurs.
 * Les chaines sont concatenees comme avec l'operateur + (null donne "null").
 */
public class LogHelper {

	/**
	 * Nouveau StringBuilder commencant par debut
	 */
	public static StringBuilder newBuilder(String debut) {
		return new StringBuilder().append(debut);
	}

	/**
	 * Nouveau StringBuilder : debut + suite
	 */
	public static StringBuilder concatBuilder(String debut, String suite) {
		return new StringBuilder().append(debut).append(suite);
	}

	/**
	 * Debut d'un message (a completer par logError / logException)
	 */
	public static StringBuilder startMessage(String debut) {
		return newBuilder(debut);
	}

	/**
	 * Prefixe d'un message (a completer par logError / logException)
	 */
	public static StringBuilder prefix(String debut) {
		return newBuilder(debut);
	}

	/**
	 * Chemin : debut + suite
	 */
	public static String joinPath(String debut, String suite) {
		return debut + suite;
	}

	/**
	 * Chemin : builder + partie + fin
	 */
	public static String buildPath(StringBuilder builder, String partie, String fin) {
		return builder.append(partie).append(fin).toString();
	}

	/**
	 * Chaine : builder + partie + fin
	 */
	public static String appendAndBuild(StringBuilder builder, String partie, String fin) {
		return builder.append(partie).append(fin).toString();
	}

	/**
	 * Trace de debug (niveau donne) : builder + valeur
	 */
	public static void appendAndLog(StringBuilder builder, boolean valeur, ToolsLog log, int niveau, String methode) {
		log.d(niveau, methode, builder.append(valeur).toString());
	}

	/**
	 * Trace d'erreur : message + message de l'exception
	 */
	public static void logError(Exception e, StringBuilder message, ToolsLog log, String methode) {
		log.e(methode, message.append(e.getMessage()).toString());
	}

	/**
	 * Trace d'erreur : message + message de l'exception
	 */
	public static void logException(Exception e, StringBuilder message, ToolsLog log, String methode) {
		log.e(methode, message.append(e.getMessage()).toString());
	}
}

/*
 * Holds the profile response: result carries two integers, and display logs them with the static
 * ToolsLog.d, or reports a null result through the instance logger.
 */
package com.lannelor.tools;

/**
 * Reponse de /ad/profile.php : le profil de pub et son delai
 */
public class JsonAdProfile {

	public ToolsLog log = new ToolsLog("JsonAdProfile", ToolsLog.NIVEAU_DEBUG_VVV);

	public static class AdProfile {
		public int profile;
		public int delais;

		public void display() {
			ToolsLog.d("JsonAdProfile", "display", "profile : " + profile);
			ToolsLog.d("JsonAdProfile", "display", "delais : " + delais);
		}
	}

	public AdProfile result;

	public void display() {
		if (result != null) {
			result.display();
		} else {
			// Written because NIVEAU_DEBUG_V (3) is not above this instance's NIVEAU_DEBUG_VVV
			// (5).
			log.d(ToolsLog.NIVEAU_DEBUG_V, "display", "result == null");
		}
	}
}

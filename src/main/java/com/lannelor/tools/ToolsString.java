/*
 * Two static text helpers: a null-or-empty test, and a reader that gathers a whole stream into one
 * String line by line.
 */
package com.lannelor.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ToolsString {
 	public static ToolsLog log = new ToolsLog("Tools/ToolsString",ToolsLog.NIVEAU_DEBUG_VVV);
 	
    public static boolean isVideOuNull(String chaine){
    	if (chaine == null)
    		return true;
    	// Only null or length zero count as empty; "  " does not.
    	return chaine.length() <= 0; 
    }
    /**
     * le InputStream appele est le resutat du runTime.exec()
     * @param is
     * @return
     */
   public static String getStringFromInputStream(InputStream is) {
 		StringBuilder sb = new StringBuilder();
 		String line;
 	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
 		try {
 			while ((line = reader.readLine()) != null) {
 			    // Each line gets "\n", including the last, so "a\nb" comes back as "a\nb\n".
 			    sb.append(line).append("\n");
 			}
 		} catch (IOException e) {
 			// After a read error, the text read so far is still returned.
 			log.e("getStringFromInputStream", "error - "+e.getMessage());
 		} finally {
 			try {
 			    reader.close();
 			} catch (IOException e) {
 				log.e("getStringFromInputStream", "error2 - "+e.getMessage());
 			}
 		}
 		return sb.toString();
 	}
}

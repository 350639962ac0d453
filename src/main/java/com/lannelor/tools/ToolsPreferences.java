/*
 * Static helpers that read and write single String, boolean and int values in the private
 * preference file "UserInfo", using the Activity only to reach that file. Each setter opens an
 * editor, puts one value and commits it, so every write is saved on its own. patchV300 deletes
 * three keys from the same file.
 */
package com.lannelor.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class ToolsPreferences {
   public ToolsLog log = new ToolsLog("Tools/ToolsPreferences",ToolsLog.NIVEAU_DEBUG_VVV);
   public static String getUserParam(Activity act,String parameter){
       SharedPreferences userInfo = act.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
       // A missing key gives the empty string, which ToolsString.isVideOuNull counts as empty.
       String result = userInfo.getString(parameter, "");
       return result;
   }
   public static void setUserParam(Activity act,String parameter, String param){
       SharedPreferences userInfo = act.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
       SharedPreferences.Editor edit = userInfo.edit();
       edit.putString(parameter, param);
       // commit writes before returning, so a read right after this call sees the new value.
       edit.commit();
   }
   public static boolean getUserParamBool(Activity act,String parameter, boolean pdefaut){
       SharedPreferences userInfo = act.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
       boolean result = userInfo.getBoolean(parameter, pdefaut);
       return result;
   }
   public static boolean getUserParamBool(Activity act,String parameter){
	   // With no default given, a missing key reads as false.
	   return getUserParamBool(act, parameter, false);
   }
   public static void setUserParamBool(Activity act,String parameter, boolean param){
       SharedPreferences userInfo = act.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
       SharedPreferences.Editor edit = userInfo.edit();
       edit.putBoolean(parameter, param);
       edit.commit();
   }
   public static int getUserParamInt(Activity act,String parameter, int pdefaut){
       SharedPreferences userInfo = act.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
       int result = userInfo.getInt(parameter, pdefaut);
       return result;
   }
   public static int getUserParamInt(Activity act,String parameter){
	   // With no default given, a missing key reads as 0.
	   return getUserParamInt(act, parameter, 0);
   }
   public static void setUserParamInt(Activity act,String parameter, int param){
       SharedPreferences userInfo = act.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
       SharedPreferences.Editor edit = userInfo.edit();
       edit.putInt(parameter, param);
       edit.commit();
   }
   public static void patchV300(Activity act){
    	try {
    		//On detruit les elements inutiles dans le fichier des preferences
	    	SharedPreferences userInfo = act.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
	    	SharedPreferences.Editor edit = userInfo.edit();
	    	// All three removals share one editor and one commit, so they are saved together;
	    	// removing an absent key changes nothing.
	    	edit.remove("nbLancements");    	
   			edit.remove("versionPrecedente");
	    	edit.remove("versionPrecedenteMemmorisee");
	        edit.commit();
		} catch (Exception e) {
        	// Any failure, including a null act, is only logged, so this call never throws.
        	ToolsLog.e("ToolsPreferences", "patchV300", "Erreur : "+e.getMessage());
		}
    }
}

/*
 * Counts successes and failures for two kinds of items ("Tnt" and "Chaines"), plus a usage count.
 * One shared instance keeps per-session counts in fields, while lifetime totals are stored as ints
 * in the "UserInfo" preference file, the same file ToolsPreferences uses. Each public PlusUn
 * method raises the session field, then calls a private method that reads the stored total, adds
 * one and commits it. ACTIVITY must be set before any method that touches preferences.
 */
package com.lannelor.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class ToolsStats {
	private static ToolsStats instance = null;
	/**
	 * Used only to open the preference file, so while it is null every getter that reads a total,
	 * getNbUtilisations and every PlusUn method throw NullPointerException.
	 */
	public static Activity ACTIVITY = null;
	/**
	 * Session counters start at 0 with the instance, return to 0 only through razSession, and are
	 * never stored.
	 */
	private int nbTntSuccessSession = 0;
	private int nbTntEchecSession = 0;
	private int nbChainesSuccessSession = 0;
	private int nbChainesEchecSession = 0;
	private ToolsStats(){		
	}
    /**
     * retrouve une instance de ToolsStats (il n'y en a qu'une).<br>
     * ACTIVITY doit etre renseignee avant usage, on en a besoin pour les acces aux preferences.
     */
    public static synchronized ToolsStats getInstance(){
    	// Synchronized, so concurrent first calls still end up with one instance; the counter
    	// methods are not synchronized.
    	if (instance == null){
    		instance = new ToolsStats();
    	}
    	return instance;
    }
    public int getNbUtilisations(){
        SharedPreferences userInfo = ACTIVITY.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // A missing key reads as 0, so on a fresh install every total starts at 0.
        int resultInt = userInfo.getInt("NbUtilisations", 0);
    	return resultInt;
    }
    public int getNbTntSuccessSession(){
    	return nbTntSuccessSession;
    }
    public int getNbTntEchecSession(){
    	return nbTntEchecSession;
    }
    public int getNbTntSuccessAll(){
        SharedPreferences userInfo = ACTIVITY.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        int resultInt = userInfo.getInt("NbTntSuccessAll", 0);
    	return resultInt;
    }
    public int getNbTntEchecAll(){
        SharedPreferences userInfo = ACTIVITY.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        int resultInt = userInfo.getInt("NbTntEchecAll", 0);
    	return resultInt;    	
    }
    public int getNbChainesSuccessSession(){
    	return nbChainesSuccessSession;
    }
    public int getNbChainesEchecSession(){
    	return nbChainesEchecSession;
    }
    public int getNbChainesSuccessAll(){
        SharedPreferences userInfo = ACTIVITY.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        int resultInt = userInfo.getInt("NbChainesSuccessAll", 0);
    	return resultInt;
    
    }
    public int getNbChainesEchecAll(){
        SharedPreferences userInfo = ACTIVITY.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        int resultInt = userInfo.getInt("NbChainesEchecAll", 0);
    	return resultInt;    	
    }
    /**
     * Only the in-memory counts are cleared; stored totals are kept.
     */
    public void razSession(){
    	nbChainesSuccessSession = 0;
    	nbChainesEchecSession= 0;
    	nbTntSuccessSession = 0;
    	nbTntEchecSession = 0;    	
    }
    public void setNbUtilisationsPlusUn(){
    	// Usage has no session counter; only the stored value is raised.
    	int resultInt = getNbUtilisations();
    	resultInt++;
        SharedPreferences userInfo = ACTIVITY.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = userInfo.edit();
        edit.putInt("NbUtilisations", resultInt);
        edit.commit();
    }
    public void setNbTntSuccessPlusUn(){
    	nbTntSuccessSession++;
    	// Example: with a stored total of 4 and a session count of 0, one call leaves the session
    	// count at 1 and the stored total at 5. After razSession the session count reads 0 and the
    	// total stays 5.
    	setNbTntSuccessAllPlusUn();
    }
    private void setNbTntSuccessAllPlusUn(){
    	// The key here must match the one the getter reads, or the count restarts from 0 on each
    	// call.
    	int resultInt = getNbTntSuccessAll();
    	resultInt++;
        SharedPreferences userInfo = ACTIVITY.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = userInfo.edit();
        edit.putInt("NbTntSuccessAll", resultInt);
        edit.commit();
    }
    public void setNbTntEchecPlusUn(){
    	nbTntEchecSession++;
    	setNbTntEchecAllPlusUn();    	
    }
    private void setNbTntEchecAllPlusUn(){
    	int resultInt = getNbTntEchecAll();
    	resultInt++;
        SharedPreferences userInfo = ACTIVITY.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = userInfo.edit();
        edit.putInt("NbTntEchecAll", resultInt);
        edit.commit();
    }
    public void setNbChainesSuccessPlusUn(){
    	nbChainesSuccessSession++;
    	setNbChainesSuccessAllPlusUn();
    }
    private void setNbChainesSuccessAllPlusUn(){
    	int resultInt = getNbChainesSuccessAll();
    	resultInt++;
        SharedPreferences userInfo = ACTIVITY.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = userInfo.edit();
        edit.putInt("NbChainesSuccessAll", resultInt);
        edit.commit();    	
    }
    public void setNbChainesEchecPlusUn(){
    	nbChainesEchecSession++;    	
    	setNbChainesEchecAllPlusUn();
    }
    private void setNbChainesEchecAllPlusUn(){
    	int resultInt = getNbChainesEchecAll();
    	resultInt++;
        SharedPreferences userInfo = ACTIVITY.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = userInfo.edit();
        edit.putInt("NbChainesEchecAll", resultInt);
        edit.commit();    	
    }
}

/*
 * Holds one EPG program entry with image URLs, and derives its start and end dates from a seconds
 * timestamp and a duration.
 */
package com.lannelor.freebox.freebox;

import com.lannelor.tools.ToolsLog;

import java.util.Date;

public class EpgItemApiFreebox {

	public ToolsLog log = new ToolsLog("EpgItemApiFreebox",ToolsLog.NIVEAU_DEBUG_VVV);


	public int numChaine;
	public String idEpg;

	public void display(){
	}

	/**
	 * Prefers the primary URL when it is longer than 5 characters. Otherwise it returns the
	 * secondary URL, or "" when that is null or under 5 characters. A 5-character primary falls
	 * through, while a 5-character secondary is returned.
	 */
	public String getUrlImage(){
		if(primaryUrlImage!=null && primaryUrlImage.length()>5){
			return primaryUrlImage;
		}else if(secondaryUrlImage==null){
			return "";
		}else if(secondaryUrlImage!=null && secondaryUrlImage.length()<5){
			return "";
		}else{
			return secondaryUrlImage;
		}
	}

	public String getId(){
		return null;
	}

	public String getDescription(){
		return null;
	}
 
	public int getDuree(){
		return 0;
	}

	public String getDescriptionCourte(){
		return null;
	}

	public String getLibelle(){
		return null;
	}
	
	public String getLibelleSec(){
		return null;
	}
	
	public String getCategorie(){
		return null;
	}

	public int getNumCategorie(){
		return 0;
	}
	
	public Date getDateDeb(){	
		// The timestamp is in seconds and Date wants milliseconds: 1200 gives Date(1200000).
		return new Date(1000L*getDateTimestamp());
	}

	public Date getDateFin(){	
		// End is start plus duration in seconds: timestamp 1200 and duration 60 give
		// Date(1260000).
		return new Date(1000L*(getDateTimestamp()+getDuree()));
	}

	public long getDateTimestamp(){
		return 0;
	}

	public int season_number;
	public int episode_number;
	public String secondaryUrlImage = "";
	public String primaryUrlImage = "";
	
}

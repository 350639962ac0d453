/*
 * Holds one programme entry as parsed from the EPG responses, plus numChaine and idEpg, which
 * ApiEpg.getDetails fills in after parsing; getters turn the raw seconds into minutes and Dates
 * and pick an image URL.
 */
package com.lannelor.freebox;

import static com.lannelor.tools.ToolsLog.NIVEAU_DEBUG_VVV;

import com.lannelor.tools.ToolsLog;

import java.util.Date;

public class EpgItemApiFreebox  {
	public ToolsLog log = new ToolsLog("EpgItemApiFreebox", NIVEAU_DEBUG_VVV);
	public int category;
	public String category_name;
	public String desc;
	public int duration;
	public String id;
	public int season_number;
	public String short_desc;
	public String sub_title;
	public String title;
	public String picture="";
	public String picture_big="";
	public long date;
	
	public String idEpg;//id de l'epg récupéré par le client notows (ne fait pas partie de la version freebox)
	public int episode_number;
	public String next;
	public String prev;
	public int numChaine;//numéro de la chaine (ne vient pas de l'api freebox)

	
	//AFFICHAGE---
	
	public void display()
	{
	}

	public int getNumCategorie(){
		return category;
	}
	
	public String getCategorie(){
		return category_name;
	}
	
	public String getId(){
		return id;
	}
	
	public String getLibelle(){
		return title;
	}
	
	public int getDuree(){
		// Integer division by 60: 5400 s gives 90 minutes, 119 s gives 1.
		return duration/60;
	}
	
	public Date getDateDeb(){
		return (new Date(date*1000));
	}
	public Date getDateFin(){
		// End is start plus duration, both in seconds, then converted to milliseconds: date 1000
		// and duration 3600 give 4600000 ms.
		return (new Date((date+duration)*1000));
	}	
	public String getUrlImage(){
		
		// picture_big wins only above 5 chars, while picture needs at least 5, so a 5-char picture
		// is returned and a 4-char one gives an empty string.
		if((picture_big!=null)&&(picture_big.length()>5)){
			return picture_big;
		}
		else if(picture==null){
			return "";
		}
		else if(picture!=null){
			if(picture.length()<5){
				return "";
			}
		}
		return picture;
	}	
	
	public long getDateTimestamp(){
		return date;
	}
	
	public String getLibelleSec(){
		return sub_title;
	}
	
	
	public String getDescription(){
		return desc;
	}
	public String getDescriptionCourte(){
		return short_desc;
	}

}

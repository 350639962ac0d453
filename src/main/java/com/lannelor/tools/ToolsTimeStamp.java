package com.lannelor.tools;

import java.util.Calendar;
import java.util.Date;

/**
 * Timestamps here are in seconds, while Calendar works in milliseconds, hence the factor of 1000
 * both ways.
 */
public class ToolsTimeStamp {
	/**
	 * @param date
	 * @return la valeur timestamp d'un objet Date.
	 * <br>
	 * Calendar calendar = Calendar.getInstance();<br>
	 * calendar.setTime(date);<br>
	 * return calendar.getTimeInMillis()/1000;<br>
	 */
	public static long dateToTimeStamp(Date date){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Integer division drops the milliseconds: 1 500 ms gives 1.
		return calendar.getTimeInMillis()/1000;
	}
	/**
	 * @param timestamp
	 * @return l'objet Date correspondant
	 * <br>
	 * Calendar calendar = Calendar.getInstance();<br>
	 * calendar.setTimeInMillis(timestamp*1000);<br>
	 * return calendar.getTime();<br>	
	 */
	public static Date timeStampToDate(long timestamp){
		Calendar calendar = Calendar.getInstance();
		// 86 400 becomes 86 400 000 ms, one day after the epoch.
		calendar.setTimeInMillis(timestamp*1000);
		return calendar.getTime();
	}
	/**
	 * Genere un Timestamp resultant de la somme d'un timestamp avec un nombre d'heures et de minutes. Example : <br>
	 * timeStampPlusHeuresMinutes (122121212, 25, 33) ; // le timestamp resultant represente la date (122121212 + 25h33)
	 * <br>
	 * Calendar maCalendarTemp = Calendar.getInstance() ;<br>
	 * maCalendarTemp.setTimeInMillis(timeStamp*1000) ;<br>
	 * maCalendarTemp.add(Calendar.HOUR_OF_DAY,heures) ;<br>
	 * maCalendarTemp.add(Calendar.MINUTE,minutes) ;<br>
	 * return maCalendarTemp.getTimeInMillis()/1000 ;<br>
	 * @param timeStamp
	 * @param heures
	 * @param minutes
	 * @return timeStamp resultant
	 */
	public static long timeStampPlusHeuresMinutes (long timeStamp, int heures, int minutes){
		Calendar maCalendarTemp = Calendar.getInstance() ;
		maCalendarTemp.setTimeInMillis(timeStamp*1000) ;
		// Negative values subtract. 25 h and 33 min add 25*3600 + 33*60 = 91 980 seconds, with the
		// day carried over.
		maCalendarTemp.add(Calendar.HOUR_OF_DAY,heures) ;
		maCalendarTemp.add(Calendar.MINUTE,minutes) ;
		return maCalendarTemp.getTimeInMillis()/1000 ;
	}

	/**
	 * Genere un timestamp "Positionnant" le nombre d'heures et de minutes d'un timestamp passe en paramètre. Le timestamp
	 * gènere correpond au même jour, mais a l'heure et minute passes.
	 * @param timeStamp
	 * @param heures
	 * @param minutes
	 * @return timsestamp positionne
	 * <br>code :<br>
	 * Calendar maCalendarTemp = Calendar.getInstance() ;<br>
	 * maCalendarTemp.setTimeInMillis(timeStamp*1000) ;<br>
	 * maCalendarTemp.set(Calendar.HOUR_OF_DAY,heures) ;<br>
	 * maCalendarTemp.set(Calendar.MINUTE,minutes) ;<br>
	 * return maCalendarTemp.getTimeInMillis()/1000 ;<br>
	 */
	public static long timeStampPositionneHeuresMinutes (long timeStamp, int heures, int minutes){
		Calendar maCalendarTemp = Calendar.getInstance() ;
		maCalendarTemp.setTimeInMillis(timeStamp*1000) ;
		// Uses the device default time zone, so the same timestamp can land on a different day per
		// zone. Seconds are kept: 10:15:42 with (8, 0) gives 08:00:42. Calendar is lenient, so 25
		// hours rolls into the next day.
		maCalendarTemp.set(Calendar.HOUR_OF_DAY,heures) ;
		maCalendarTemp.set(Calendar.MINUTE,minutes) ;
		return maCalendarTemp.getTimeInMillis()/1000 ;
	}
}

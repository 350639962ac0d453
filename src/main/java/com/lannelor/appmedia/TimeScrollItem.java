/*
 * Turns a date into the labels for one strip slot: the day name or "aujourd'hui", the hour text,
 * the day of month, the month, and a timestamp in seconds. The constructor first cuts the date
 * down to the whole hour. It then chooses the hour label from the flags: now, evening, midnight or
 * a plain hour.
 */
package com.lannelor.appmedia;

import com.lannelor.tools.ToolsLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeScrollItem {
    /**
     * Shared by every instance and formatted in the device's default locale. The H pattern gives
     * the hour with no leading zero, which is what initDates compares against.
     */
    public static SimpleDateFormat sdfHeure = new SimpleDateFormat("H");
    public static SimpleDateFormat sdfJour = new SimpleDateFormat("EEEE");
    public static SimpleDateFormat sdfNumJour = new SimpleDateFormat("dd");
    public static SimpleDateFormat sdfMois = new SimpleDateFormat("MMM");

    // ===========================================
    //          CONTANTES
    // ===========================================

    // Pour gérer les log
    @SuppressWarnings("unused")
    private ToolsLog log = new ToolsLog("TimeScrollItem", ToolsLog.NIVEAU_DEBUG_VVV);

    // ===========================================
    //          MEMBRES
    // ===========================================

    public boolean isBold = false;

    public String strJour;
    public String strHeure;
    public String strNumJour;
    public String strMois;
    public boolean isNow;
    public boolean isSoir;
    public boolean isMinuit;
    public Long timeStamp;


    // ===========================================
    //          CONSTRUCTEURS
    // ===========================================

    public TimeScrollItem(Date date, boolean now, boolean soir, boolean minuit)
    {
        isNow = now;
        isSoir = soir;
        isMinuit = minuit;

        SimpleDateFormat sdfDateHeure = new SimpleDateFormat("yyyy-MM-dd HH");
        SimpleDateFormat sdfFinHeure = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strDate = sdfDateHeure.format(date);

        // Initialiser l'heure correspondante
        try {
            // The round trip through text drops minutes and seconds, so 16:37:12 becomes 16:00:00.
            // If parsing fails, the date keeps its minutes.
            date = sdfFinHeure.parse(strDate + ":00:00");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Date du jour
        Calendar calJourNow = Calendar.getInstance();
        Date dateNow = new Date();
        calJourNow.setTime(dateNow);

        // Date de calcul
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // Même jour du mois qu'aujourd'hui : "aujourd'hui", sinon le nom du jour
        if (cal.get(Calendar.DAY_OF_MONTH) == calJourNow.get(Calendar.DAY_OF_MONTH)) {
            // Only the day of month is compared; that is enough to tell days apart within the
            // strip's seven-day span.
            strJour = "aujourd'hui";
        } else {
            strJour = sdfJour.format(date);
        }

        if (isNow) {
            // For the now item, the calendar becomes the current clock plus two hours, so at 14:10
            // the label reads jusqu'à 16h. The day fields and timestamp below then use that
            // untruncated moment.
            cal = calJourNow;
            cal.add(Calendar.HOUR_OF_DAY, 2);

            date = cal.getTime();
            strHeure = sdfHeure.format(date);
            strHeure = "jusqu'à " + strHeure + "h";
        } else if (isSoir) {
            strHeure = "soirée";
        } else {
            if (!isMinuit) {
                strHeure = sdfHeure.format(date);
            } else {
                strHeure = "" + sdfJour.format(date) + " 0h";
            }
        }

        strNumJour = sdfNumJour.format(date);
        strMois = sdfMois.format(date);
        // Seconds since the epoch; this is the unit passed on through dateChanged.
        timeStamp = date.getTime() / 1000;
    }
}

/*
 * Reads /proc/cpuinfo and /proc/meminfo by running cat and gathering its output through
 * ToolsString.getStringFromInputStream. It also plays one of four vibration patterns and looks up
 * the app's label.
 */
package com.lannelor.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import java.io.IOException;

public class ToolsSystem {
	/**
	 * vibration compares these codes only by equality, so any other value produces no vibration.
	 */
	public final static int VIBRATION_NIVEAU_TRES_COURT	= 0;
	public final static int VIBRATION_NIVEAU_COURT		= 1;
	public final static int VIBRATION_NIVEAU_LONG 		= 2;
	public final static int VIBRATION_DEUX_COURTS 		= 12;
	public static ToolsLog log = new ToolsLog("Tools/ToolsSystem",ToolsLog.NIVEAU_DEBUG_VVV);
	   /**
     * debut recuperation infos machine (debug)<br>
     * Lecture du processeur  ----------------------
     * @return le contenu de /proc/cpuinfo, ou "err" en cas d'erreur
     */
  public static String getCpuInfo(){
	  Process process  =   null;
	  String  processrResult =  null ;
	  try {
		  process  =   Runtime.getRuntime().exec( "cat /proc/cpuinfo" );
		  // getStringFromInputStream catches its own read errors, so the IOException caught here
		  // comes from exec. The process is destroyed only after all of its output has been read.
		  processrResult =  ToolsString.getStringFromInputStream( process.getInputStream ());
		  process.destroy();
	  } catch (IOException e) {
		  log.e("getCpuInfo", "error - "+e.getMessage());
		  // Callers get "err" rather than null when the command cannot start.
		  processrResult = "err";
	  }
	  return processrResult;
  }
  public static String getMemoryInfo(){
	  Process process  =   null ;
	  String  processrResult =  null ;
	  try {
	      process  =   Runtime.getRuntime().exec( "cat /proc/meminfo" );
	      processrResult =  ToolsString.getStringFromInputStream( process.getInputStream ());
	      process.destroy();
	  } catch  (IOException e) {
		  log.e("getCpuInfo", "error2 - "+e.getMessage());
		  processrResult =  "err" ;
	  }
	  return processrResult;
  }
/**
 * GENERE UNE VIBREUR
 * @param act
 * @param niveau ToolsSystem.VIBRATION_NIVEAU_TRES_COURT / VIBRATION_NIVEAU_COURT / VIBRATION_NIVEAU_LONG / VIBRATION_DEUX_COURTS
 */
     public static void vibration(Context act,int niveau){
    	if (act == null)
    		return;
        try{
            final Vibrator vibrator = (Vibrator) act.getSystemService(act.VIBRATOR_SERVICE);
    	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    	    	VibrationEffect vibe = null;//les createOneShot sont du type (timeMillis, amplitude). -1 signifie amplitude par defaut
                if (niveau == VIBRATION_NIVEAU_TRES_COURT)
                	vibe = VibrationEffect.createOneShot(35, VibrationEffect.DEFAULT_AMPLITUDE);
                else if (niveau == VIBRATION_NIVEAU_COURT)
                	vibe = VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE);
                else if (niveau == VIBRATION_NIVEAU_LONG)
                	vibe = VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE);
                else if (niveau == VIBRATION_DEUX_COURTS){
                	// The double pulse sleeps, so it runs on its own thread and the caller returns
                	// at once. The thread plays a 40 ms pulse, pauses 100 ms, then plays a second
                	// 40 ms pulse.
                	new Thread(new Runnable() {
                	    @Override
                	    public void run() {
                            vibrator.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
					        try {
					           Thread.sleep(100);
					        } catch (InterruptedException e) {
					           e.printStackTrace();
					       } 
                            vibrator.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
                	    }
                	}).start(); 
					return;
                }
                else
                	return;
                // Only the three one-shot levels get here, because other levels have already
                // returned, so vibe is not null.
                vibrator.vibrate(vibe);
            } else {
                // Below API 26 the same three durations use the millisecond call.
                // VIBRATION_DEUX_COURTS has no branch here, so it produces no vibration.
                if (niveau == VIBRATION_NIVEAU_TRES_COURT)
                	vibrator.vibrate(35);
                else if (niveau == VIBRATION_NIVEAU_COURT)
                	vibrator.vibrate(50);
                else if (niveau == VIBRATION_NIVEAU_LONG)
                	vibrator.vibrate(100);	
            }
          } 
          catch (Exception e){
              // Exceptions from the service lookup or the vibrate calls are only logged.
              log.e("vibration", "Erreur : "+e.getMessage());
          }
    }
   
	public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
            // Returns the label of this app's own package, or "Unknown" if the info is null; any
            // exception, such as a failed lookup, gives " - ".
            return applicationInfo != null ? (String)packageManager.getApplicationLabel(applicationInfo) : "Unknown";
        } catch (Exception e) {
            return " - ";
        }
    }
}

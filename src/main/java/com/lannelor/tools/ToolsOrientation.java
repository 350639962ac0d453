package com.lannelor.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Single shared orientation helper. The activity, the tablet flag and the portrait flag are
 * static, so every caller sees the same values.
 */
public class ToolsOrientation {
	public boolean portraitState = true ;//on init l'etat vertical a vrai car au lancement de l'appli on est toujours un portrait
	public static boolean isPortrait=true;
	public boolean paysageInverse = false;
     public boolean initialState = true ;

	public static boolean isTablette = true ;
	public static ToolsLog log = new ToolsLog("Tools/ToolsOrientation",ToolsLog.NIVEAU_DEBUG_VVV);
	private static ToolsOrientation instance = null;
	private static Activity mActivity = null;
	private ToolsOrientationListener mCallback;
	private SensorManager mSensorManager;
	private SensorEventListener mSensorEventListener;
	/**
	 * Only non-tablet builds register the accelerometer here. That listener reads mActivity, which
	 * is why initInstance sets the activity before constructing.
	 */
	public ToolsOrientation(){
		if (!isTablette)
			this.getSensorEventListener();
	}
	public static Activity getActivity(){
		return mActivity;
	}
	//le callback pour l'interface
		public interface ToolsOrientationListener{
			public void onOrientationChanged (boolean isPortrait);
			public void onPaysageInverseChanged (boolean isPaysageInverse);
		}
	////////////////////////////////////////////////////////
	private void getOrientationListener(){
		OrientationEventListener myOrientationEventListener  = new OrientationEventListener(mActivity,SensorManager.SENSOR_DELAY_UI){
			@Override
			public void onOrientationChanged(int arg0) {
			}};
		myOrientationEventListener.enable();
	}
	private void getOrientationListenerTablette(){
		OrientationEventListener myOrientationEventListener  = new OrientationEventListener(mActivity,SensorManager.SENSOR_DELAY_UI){
			@Override
			public void onOrientationChanged(int i) {
				//on determine si on est en paysage ou en portrait. Le portrait est dans la premiere condition, et le paysage dans le else
				if (( i > 20 && i < 160) && (paysageInverse == false || initialState)){
					paysageInverse = true;
					if (mCallback != null)
						mCallback.onOrientationChanged(paysageInverse);
                    if (initialState)
                        initialState = false;
				}
				else if ((i > 200 && i < 340) &&(paysageInverse == true || initialState)) {
					paysageInverse = false;
					if (mCallback != null)
						mCallback.onOrientationChanged(paysageInverse);
                    if (initialState)
                        initialState = false;
				}
			}};
		myOrientationEventListener.enable();
	}
//////////////////////////////////////////////////////////////
private void getSensorEventListener() {
		        // Define a listener that responds to accelerometer updates
		SensorEventListener pSensorEventListener = new SensorEventListener() {
				@Override public void onAccuracyChanged(Sensor sensor, int accuracy) {}

				@Override public void onSensorChanged(SensorEvent event) {
					//en gros a chaque changement de capteur on demande ou on en est de l'orientation
					int rotation=((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()   ;
					//on manipule le portraitState que si cela a change par rapport a son etat d'avant
					if (rotation==Surface.ROTATION_0){
						if (portraitState == false){
							appliquerOrientation(true);
						}
					}else {
						if (portraitState == true){
							appliquerOrientation(false);
						}
					}
					//pour la prise en compte de Paysage inverse on ne prend pas en compte le portraitState, juste sur le moment
					//donc pas de if de condition. Mais par contre si cela a change on averti l'interface
					if (paysageInverse != (rotation==Surface.ROTATION_90)){
						if (mCallback != null)
							mCallback.onPaysageInverseChanged(isPaysageInverse());
						paysageInverse = rotation==Surface.ROTATION_90;
					}
				}
			};
		// The manager and listener are kept so libererInstance can unregister them. Otherwise the
		// sensor keeps calling into a destroyed activity.
		mSensorManager = (SensorManager)mActivity.getSystemService(Context.SENSOR_SERVICE);
		mSensorEventListener = pSensorEventListener;
		mSensorManager.registerListener(pSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);			
	}
	private void getSensorEventListenerTablette() {
		        // Define a listener that responds to accelerometer updates
		SensorEventListener pSensorEventListener = new SensorEventListener() {
				@Override public void onAccuracyChanged(Sensor sensor, int accuracy) {}

				@Override public void onSensorChanged(SensorEvent event) {
				}
			};
		SensorManager mSensorManager = (SensorManager)mActivity.getSystemService(Context.SENSOR_SERVICE);
		mSensorManager.registerListener(pSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);			
	}
	///////////////////////////////////////////////////////////////////
	private void appliquerOrientation(boolean nouveauPortraitState){
		//DESORMAIS AVEC CA C'EST CETTE FONCTION QUI COMMANDE LA MARCHE A SUIVRE !
		//si ca passe en portrait
		if ((nouveauPortraitState == true) && (isPortrait == false)){
			if (mCallback != null)
				mCallback.onOrientationChanged(true);
			isPortrait = true;
			portraitState = true ;
		}
		//Si ca passe en paysage
		else if ((nouveauPortraitState == false) && (isPortrait == true)){
			if (mCallback != null)
				mCallback.onOrientationChanged(false);
			isPortrait = false;
			portraitState = false ;
		}
	}
	////////////////////////////////////////////////
	/**
	 * methode initialisant la classe. DOIT ABSOLUMENT ETRE APPELE AVANT TOUTE UTILISATION
	 * @return une instance de ToolsOrientation
	 */
	synchronized public static ToolsOrientation initInstance(Activity pActivity,boolean pIsTablette){
		// The activity is replaced on every call, even when the instance already exists.
		// pIsTablette is only taken on the first call.
		mActivity = pActivity;
		if (instance == null){
			isTablette = pIsTablette;
			//on cree l'instance
			instance = new ToolsOrientation();
		}
		return instance;
	}
	/**
	 * methode liberant l'instance a la destruction de son activite (capteur desabonne)
	 */
	synchronized public static void libererInstance(Activity pActivity){
		// Only the activity currently stored can release the instance. An older activity destroyed
		// after a newer one called initInstance leaves everything in place.
		if (instance != null && mActivity == pActivity){
			if (instance.mSensorManager != null)
				instance.mSensorManager.unregisterListener(instance.mSensorEventListener);
			instance = null;
			mActivity = null;
		}
	}
	synchronized public static ToolsOrientation getInstance(){
		if (instance == null){
			// Returns null before initInstance or after libererInstance, so callers must check.
			log.e("getInstance", "L'instance n'est pas initialisee");
		}
		return instance;
	}
	/**
	 * Reads the given activity's configuration and does not depend on the instance or on the
	 * static isPortrait flag.
	 */
	public static boolean isPortrait(Activity act){
  		int o = act.getResources().getConfiguration().orientation;
  		boolean isPortrait = o== Configuration.ORIENTATION_PORTRAIT ? true : false;
  		return isPortrait;
  	}
	public boolean isPaysageInverse(){
  		final int orientation=((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()   ;
  		if (orientation == Surface.ROTATION_90){
  			return true;
  		}else
  			return mActivity.getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ? true : false;
  	}
	/**
	 * Requires mActivity to be set, which is not the case after libererInstance.
	 */
	public boolean isPortrait(){
  		return mActivity.getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT ? true : false;
  	}
    /////////////////////////////////////////////////////////
    /**
     * methode permettant a la couche superieure de s'abonner aux changements d'orientation (rotation telephone). Passer null en parametre pour se desabonner
     */
    public void setOrientationListener(ToolsOrientationListener listener){
    	// Only one listener is held. A new call replaces the previous one.
    	this.mCallback = listener;
    }
}

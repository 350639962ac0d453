package com.lannelor.freebox;

import static com.lannelor.tools.ToolsLog.NIVEAU_DEBUG_VVV;

import com.lannelor.tools.ToolsLog;

/**
 * chaine de l'api freebox avec les info de disponibilité et de service public
 *
 */
public class ChaineApiFreebox  {
	public ToolsLog log = new ToolsLog("ChaineApiFreebox", NIVEAU_DEBUG_VVV);
	/**
	 * Field names follow the JSON keys of the Freebox response because the converter maps by name.
	 * Renaming one breaks parsing.
	 */
	public int number;//numéro
	public int sub_number;//sous-numéro
	public String uuid;
	public boolean available;
	public boolean pub_service;

	
	//AFFICHAGE---
	
	public void display()
	{
		log.d(NIVEAU_DEBUG_VVV, "display", "number : "+number+" uuid : "+uuid+" available : "+available+" pub_service : "+pub_service);
	}
}

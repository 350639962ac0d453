package com.lannelor.freebox;

import static com.lannelor.tools.ToolsLog.NIVEAU_DEBUG_VVV;

import com.lannelor.tools.ToolsLog;

/**
 * détails d'un programme renvoyés par l'api Lannelor
 *
 */
public class EpgItemApiLannelor {
	public ToolsLog log = new ToolsLog("EpgItemApiFreebox", NIVEAU_DEBUG_VVV);
	
	public String description;
	public String id;
	/**
	 * Set by ApiLannelor after parsing, from the channel number passed to recupererEpgDetails.
	 */
	public int numChaine;//numéro de la chaine (ne vient pas de l'api freebox)
	

	//AFFICHAGE---

	public void display()
	{
	}


}

/*
 * Holds one channel entry of the Freebox TV list as filled from JSON; display writes its main
 * fields to the verbose debug log.
 */
package com.lannelor.freebox.freebox;

import com.lannelor.tools.ToolsLog;

public class ChaineApiFreebox {
	public ToolsLog log = new ToolsLog("ChaineApiFreebox",ToolsLog.NIVEAU_DEBUG_VVV);
	public int number;
	public int sub_number;
	public String uuid;
	public boolean available;
	public boolean pub_service;
	
	public void display(){
		log.d(ToolsLog.NIVEAU_DEBUG_VVV, "display", "number : "+number+" uuid : "+uuid+" available : "+available+" pub_service : "+pub_service);
	}

}

/*
 * Holds a program's id, description and channel number as parsed from the web service details
 * reply.
 */
package com.lannelor.freebox.freebox;

import com.lannelor.tools.ToolsLog;

public class EpgItemApiLannelor {
	public ToolsLog log = new ToolsLog("EpgItemApiFreebox",ToolsLog.NIVEAU_DEBUG_VVV);
	
	public void display(){
	}

	
	public String id;
	public String description;
	public int numChaine;

}

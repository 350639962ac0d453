/*
 * Reply wrapper for one program's details; ApiEpg passes result to epgDetailsCharge.
 */
package com.lannelor.freebox.freebox;

import com.lannelor.tools.ToolsLog;

public class JsonEpgDetails {

	public ToolsLog log = new ToolsLog("JsonEpgDetails",ToolsLog.NIVEAU_DEBUG_VVV);
	public EpgItemApiFreebox result;


	


	public void display(){
	}

}

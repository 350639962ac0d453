/*
 * Reply wrapper for one channel's programs, a map keyed by String that ApiEpg forwards unchanged.
 */
package com.lannelor.freebox.freebox;

import com.lannelor.tools.ToolsLog;

import java.util.Map;

public class JsonEpgParChaine{
	public ToolsLog log = new ToolsLog("JsonEpgParChaine", ToolsLog.NIVEAU_DEBUG_VVV);
	public Map<String,EpgItemApiFreebox> result;
	
	public void display(){

	}



}

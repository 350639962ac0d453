/*
 * Reply wrapper for the web service details; ApiLannelor forwards result to its listener.
 */
package com.lannelor.freebox.freebox;

import com.lannelor.tools.ToolsLog;

public class JsonEpgDetailsLannelor {

	public ToolsLog log = new ToolsLog("JsonEpgDetailsLannelor",ToolsLog.NIVEAU_DEBUG_VVV);
	public EpgItemApiLannelor result;

	
	public void display(){
	}
}

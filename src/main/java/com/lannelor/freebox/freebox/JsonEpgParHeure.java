/*
 * Reply wrapper for the programs at a moment: a map of maps keyed by String, forwarded unchanged
 * by ApiEpg.
 */
package com.lannelor.freebox.freebox;

import com.lannelor.tools.ToolsLog;

import java.util.Map;

public class JsonEpgParHeure {

	public ToolsLog log = new ToolsLog("JsonEpgParHeure",ToolsLog.NIVEAU_DEBUG_VVV);
	public Map<String,Map<String,EpgItemApiFreebox>> result;


	public void display(){

		throw new NullPointerException();

	}

}

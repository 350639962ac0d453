package com.lannelor.freebox.freebox;

import com.lannelor.tools.ToolsLog;

public class JsonEpgParChaine{
	public ToolsLog log = new ToolsLog("JsonEpgParChaine", ToolsLog.NIVEAU_DEBUG_VVV);
	
	public void display(){

	}



}

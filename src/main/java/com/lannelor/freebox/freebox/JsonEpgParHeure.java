package com.lannelor.freebox.freebox;

import com.lannelor.tools.ToolsLog;

public class JsonEpgParHeure {

	public ToolsLog log = new ToolsLog("JsonEpgParHeure",ToolsLog.NIVEAU_DEBUG_VVV);


	public void display(){

		throw new NullPointerException();

	}

}

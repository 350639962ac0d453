/*
 * Receives the box's API version description. Gson, Retrofit's default converter, fills each field
 * from the JSON key of the same name, and ApiVersion repeats the same fields as a nested holder.
 */
package com.lannelor.freebox.freebox;

import com.lannelor.tools.ToolsLog;

public class JsonApiVersion extends JsonBase{

	public ToolsLog log = new ToolsLog("JsonApiVersion",ToolsLog.NIVEAU_DEBUG_VVV);

	public class ApiVersion{
		public String api_base_url;
		public String api_domain;
		public String api_version;
		public String box_model;
		public String box_model_name;
		public String device_name;
		public String device_type;
		public boolean https_available;
		public int https_port;
		public String uid;

		public void display(){
		}		
	}

	public String api_base_url;
	public String api_domain;
	public String api_version;
	public String box_model;
	public String box_model_name;
	public String device_name;
	public String device_type;
	public boolean https_available;
	public int https_port;
	public String uid;

	public void display(){
		log.e("display", "error_code : null");
		log.e("display", "msg : null");

	}
}

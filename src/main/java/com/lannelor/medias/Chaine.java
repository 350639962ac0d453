/*
 * Adds channel data to Media as public fields that subclasses and callers set directly: state
 * flags, descriptive texts, a logo, social links and stream URLs per quality, which start as empty
 * strings rather than null.
 */
package com.lannelor.medias;

import android.graphics.drawable.Drawable;

import com.lannelor.tools.Media;

public abstract class  Chaine extends Media {
	
	public boolean isActif=false;
	public boolean isEpg=false;
	public String desc;
		
	public String speechLibelle;
	public String keywords;
	public Drawable logo;
	public String web;	
	public String facebook;
	public String twitter;
	public String instagram;
	public String snapchat;
	public String youtube;
	public String twitch;

	public String urlAuto="";
	public String urlLd="";
	public String urlSd="";
	public String urlHd="";
}

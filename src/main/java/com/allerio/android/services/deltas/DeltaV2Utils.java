package com.allerio.android.services.deltas;

import android.content.Context;

/**
 * Line classifiers for a delta stream read one line at a time. Every method expects a non-null
 * line; the checks do not trim it.
 */
public class DeltaV2Utils {

	public DeltaV2Utils(Context context) {
	}
	
	
	/** Returns true if the designated String looks like an entity Eg {someEntity}
	 * @param line String to evaluate
	 * @return true if line looks like an entity
	 */
	public boolean isLineAnEntity(String line){
		boolean res=false;
		// "{}" passes, but a lone "{" does not, since it does not end with "}".
		if(line.startsWith("{") && line.endsWith("}")){
			res = true;
		}
		return res;
	}
	
	
	/** Returns true if the designated String looks like an action Eg "someAction":
	 * @param line String to evaluate
	 * @return true if line looks like an action
	 */
	public boolean isLineAnAction(String line){
		boolean res=false;
		if(line.startsWith("\"") && line.endsWith(":")){
			res = true;
		}
		return res;
	}
	
	
	
	/** Returns true if the designated String looks like an entity kind action Eg "someEntityKind":[
	 * @param line String to evaluate
	 * @return true if line looks like an entity kind
	 */
	public boolean isLineAnEntityKind(String line){
		boolean res=false;
		// The second form lets a kind that follows an earlier one in a list match too, e.g.
		// ,"sessions":[
		if( (line.startsWith("\"")   && line.endsWith(":[")) ||
			(line.startsWith(",\"")  && line.endsWith(":["))
			){
			res = true;
		}
		return res;
	}
	
	
	
	/** Strips out unwanted characters from a possible entity kind branch description
	 * @param branch String to cleanse
	 * @return cleansed entity kind
	 */
	public String cleanEntityKind(String branch){
		// Removes every quote and comma anywhere in the string, not just at the ends. Example:
		// ,"sessions":[ becomes sessions.
		String s = branch.replace(":[","");
		s = s.replace("\"","");
		s = s.replace(",","");
		s = s.trim();
		return s;
	}
	
}

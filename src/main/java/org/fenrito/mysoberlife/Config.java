/*
 * Compile-time switches for the pro build, debug mode and the rating-prompt thresholds that
 * AppRater reads.
 */
package org.fenrito.mysoberlife;

public class Config {
	
	public static final boolean pro = true;		

	public static final boolean debug = false;
	
	// app rater settings

	public static final int DAYS_UNTIL_PROMPT = 0;
	public static final int LAUNCHES_UNTIL_PROMPT = 14;
	
}

/*
 * Keeps one process-wide UpdateableDistance reference in a static field.
 */
package com.cyvevia.data;

public class SharedData {

	public static UpdateableDistance UpdateableDistanceData;
	
}

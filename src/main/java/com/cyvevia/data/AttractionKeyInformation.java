/*
 * Holds a description and a date parsed from one KeyInformation entry.
 */
package com.cyvevia.data;

import java.io.Serializable;
import java.util.Date;

public class AttractionKeyInformation implements Serializable
{
	public String Description;
	public Date GoodUntil;
}

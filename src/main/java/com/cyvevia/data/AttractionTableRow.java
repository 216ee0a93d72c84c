/*
 * Pairs a row kind from AttractionTableRowType with its description text.
 */
package com.cyvevia.data;

public class AttractionTableRow 
{
	public AttractionTableRowType RowType;
	public String Description;
	
	public enum AttractionTableRowType { Text, Rating, GuestRating, WaitTime }
}

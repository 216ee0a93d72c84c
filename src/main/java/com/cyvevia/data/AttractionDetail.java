/*
 * Loads the full record for one item from the REST service and copies its JSON reply into public
 * fields. GetAttractionDetail builds the request URL and starts the inherited async fetch.
 * dataReceived then parses the reply and hands this same object to OnAsyncDataReceived.
 * parseJsonData first lets AttractionSummary fill the shared fields and keeps the raw reply for
 * GetByRowName. It then reads section names, row keys, key information, flags and ratings. A
 * JSONException stops parsing at the failing key, so fields after it keep their previous values.
 */
package com.cyvevia.data;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttractionDetail extends AttractionSummary<AttractionDetail,AttractionDetail> implements Serializable
{
	private static final long serialVersionUID = 6232712853859059468L;
	
	public String Description;
	public String Price;
	public String History;
	public String LandSeoDescription;
	public String ParkSeoDescription;
	public String Sponsor;
	public String AverageWait;
	public String Accessibility;
	public String Length;
	public Date LastUpdated;
	/**
	 * Stays null on a new object when the reply's KeyInformation is absent or JSON null.
	 */
	public List<AttractionKeyInformation> KeyInformation;
	public String MealsServed;
	public String HeightRestrictions;
	public String SpecialRestrictionsConsiderations;
	public String FastpassEntrance;
	public String WhenToVisit;
	public Double EditorsRating;
	public String FastpassOverview;
	public String FastpassStandbyLine;
	public String FastpassDistributionCenter;
	public String FastpassReturn;
	/**
	 * Keeps its previous value, 0 on a new object, when the reply has no usable GowallaSpotId.
	 */
	public int GowallaSpotId;
	public String AgeGroups;
	public String AgeGroupDescription;
	public String SeoDescription;
	public String Cuisine;
	public int TagId;
	public boolean ServesBreakfast;
	public int ResortId;
	public String LocationDescription;
	public String TypeAsString;
	public String TypeDescription;
	public boolean IsOnItinerary;
	public boolean HasVisited;
	public boolean IsPreschool;
	public boolean IsKids;
	public boolean IsPreteens;
	public boolean IsTeens;
	public boolean IsAdults;
	public boolean IsAllAges;
	public boolean IsBreakfast;
	public boolean IsLunch;
	public boolean IsDinner;
	public boolean IsSnacks;
	public List<String> SectionNames;
	public ArrayList<ArrayList<String>> RowKeys;
	public Double GuestRating;
	public Double GuestRatingCount;
	public boolean IsCheckedIn;
	public String Image;

	private transient JSONObject mRawData;
				
	public enum DetailType { Attraction, Restaurant, Shop, Entertainment, Restroom, Info, Unknown };
	
	public static int TYPE_ATTRACTION = 0, TYPE_RESTAURANT = 1;

	/**
	 * Returns the raw response value for rowName, or "" when the key is absent. Call it only after
	 * a response has been parsed, because mRawData is null until then. mRawData is not serialized.
	 */
	public String GetByRowName(String rowName)
	{
		String data = "";
		try { 
			data = mRawData.getString(rowName); 
		} 
			catch (JSONException e) { 
				e.printStackTrace();
		}
		return data;
	}
	
	public void GetAttractionDetail(int attractionId, Context applicationContext)
	{
		Uids u = new Uids(applicationContext);
		String encryptedDeviceUid = u.deviceUidEncryptedUrlEncoded;
		String encryptedInstallUid = u.installUidEncryptedUrlEncoded;
		String encryptedUserUid = u.userUidEncryptedUrlEncoded;
		
		// Appends the id and the three URL-encoded encrypted ids as query parameters, e.g. id 42
		// gives REST_URL + "/Attractions/V2?id=42&deviceUid=...&installUid=...&userUid=...".
		String url = Constants.REST_URL + "/Attractions/V2?id=" + Integer.valueOf(attractionId).toString() + "&deviceUid=" + encryptedDeviceUid + "&installUid=" + encryptedInstallUid + "&userUid=" + encryptedUserUid;
		
		// Returns before any field is filled; the fields are set later, when the reply reaches
		// dataReceived.
		getDataAsync(url);
	}
	
	/**
	 * Overrides the summary version so listeners receive this object typed as AttractionDetail,
	 * with the detail fields already parsed.
	 */
	protected void dataReceived(JSONObject json)
	{
		parseJsonData(json);
		
		this.OnAsyncDataReceived(this);
	}

	protected void parseJsonData(JSONObject result) 
	{
				
		try 
		{ 
			// Summary fields come first. The superclass catches its own JSONException, so a bad
			// summary key does not stop the detail parsing below.
			super.parseJsonData(result);
			
			// Stored before any required reads, so GetByRowName still works when a later key makes
			// parsing stop.
			this.mRawData = result;

			// getJSONArray throws when SectionNames or RowKeys is missing. That skips every field
			// read after it.
			this.SectionNames = ParseSectionNames(result.getJSONArray("SectionNames"));
			
			this.RowKeys = ParseRowKeys(result.getJSONArray("RowKeys"));

			// isNull is true both for an absent key and for JSON null, and either case skips the
			// read.
			if(!result.isNull("KeyInformation"))
				this.KeyInformation = ParseKeyInformation(result.getJSONArray("KeyInformation"));
			
			if(!result.isNull("GowallaSpotId"))
				this.GowallaSpotId = result.getInt("GowallaSpotId");

			// These flags are required; a missing one ends parsing and leaves the rest unread.
			this.IsPreschool = result.getBoolean("IsPreschool");
			this.IsKids = result.getBoolean("IsKids");
			this.IsPreteens = result.getBoolean("IsPreteens");
			this.IsTeens = result.getBoolean("IsTeens");
			this.IsAdults = result.getBoolean("IsAdults");

			this.IsBreakfast = result.getBoolean("IsBreakfast");
			this.IsLunch = result.getBoolean("IsLunch");
			this.IsDinner = result.getBoolean("IsDinner");
			this.IsSnacks = result.getBoolean("IsSnacks");

			// GuestRating is read without a null check, unlike GuestRatingCount below. A missing
			// or null value throws, so IsOnItinerary, HasVisited and IsCheckedIn are not read.
			this.GuestRating = result.getDouble("GuestRating");
			
			if(!result.isNull("GuestRatingCount"))
				this.GuestRatingCount = result.getDouble("GuestRatingCount");

			this.IsOnItinerary = result.getBoolean("IsOnItinerary");
			
			this.HasVisited = result.getBoolean("HasVisited");

			this.IsCheckedIn = result.getBoolean("IsCheckedIn");
			
		} 
			catch (JSONException e) 
			{ 
				e.printStackTrace();
			}
		
	}
	
	/**
	 * Each element needs both Description and GoodUntil. An element missing either is dropped, so
	 * the list can be shorter than the array.
	 */
	private List<AttractionKeyInformation> ParseKeyInformation(JSONArray json) 
	{
		List<AttractionKeyInformation> akis = new ArrayList<AttractionKeyInformation>();
		
		for (int i = 0; i < json.length(); ++i) 
		{
			try
			{
				AttractionKeyInformation aki = new AttractionKeyInformation();
				aki.Description = json.getJSONObject(i).getString("Description");
				aki.GoodUntil = JsonClient.deserializeDate(json.getJSONObject(i).getString("GoodUntil"));
				akis.add(aki);
			}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
		}			
		
		return akis;
	}

	/**
	 * Builds one inner list per outer element; an element that is not an array gives an empty list.
	 * A string that fails to read is dropped, so an inner list may be shorter than its source.
	 */
	private ArrayList<ArrayList<String>> ParseRowKeys(JSONArray json) 
	{
		ArrayList<ArrayList<String>> rowKeys = new ArrayList<ArrayList<String>>();
		
		for(int i = 0; i < json.length(); i++)
		{
			ArrayList<String> inner = new ArrayList<String>();
			
			// Starts as an empty array so that a non-array element still adds one inner list. That
			// keeps rowKeys the same length as the source array.
			JSONArray innerJson = new JSONArray();
			try 
			{ 
				innerJson = json.getJSONArray(i); 
			} 
			catch (JSONException e) 
			{ 
				e.printStackTrace();
			}
			
			for(int j = 0; j < innerJson.length(); j++)
			{
				try 
				{ 
					inner.add(innerJson.getString(j)); 
				} 
					catch (JSONException e) 
					{ 
						e.printStackTrace();
					}
			}
			rowKeys.add(inner);
		}
		return rowKeys;
	}

	/**
	 * An element that getString cannot read is dropped, so later names shift down one index.
	 */
	private List<String> ParseSectionNames(JSONArray json) 
	{
		List<String> sectionNames = new ArrayList<String>();
		
		for(int i = 0; i < json.length(); i++)
		{
			try 
			{ 
				sectionNames.add(json.getString(i)); 
				} catch (JSONException e) 
				{ 
					e.printStackTrace();
				}
		}
		
		return sectionNames;
	}

}

/*
 * Shared configuration for the data layer: service base URLs, the Facebook app id and numeric
 * codes. The fields are public static but not final, so any code can reassign them at runtime.
 */
package com.cyvevia.data;

public class Constants {

	public static String REST_URL = "https://api.appservice.example";
	public static String REST_URL_SSL = "https://api.appservice.example";
	
	
	public static String STORAGE_URL = "http://storage.appservice.example/users/";
	public static String HOME_URL = "http://home.parkguide.example";
	public static int GL_TYPE_ALL_LANDS = 8;
	
	public static String FB_APP_ID = "YOUR_FACEBOOK_APP_ID";
	
	/**
	 * Launcher codes run from 0 to 8 with no gaps; LauncherAll shares the value 8 with
	 * GL_TYPE_ALL_LANDS.
	 */
	public static int LauncherAttractions = 0;
	public static int LauncherRestaurants = 1;
	public static int LauncherShops = 2;
	public static int LauncherEntertainment = 3;
	public static int LauncherRestrooms = 4;
	public static int LauncherInfo = 5;
	public static int LauncherNearby = 6;
	public static int LauncherWaitTimes = 7;
	public static int LauncherAll = 8;
	
	public static int AllbyLand = 1;
	public static int AttractionsSortByNearby = 4;
	public static int RestaurantsByNearby = 4;
	public static int ShopsByNearby = 1;
	public static int RestroomsByNearby = 0;
	public static int NearbyByNearby = 0;
	
}

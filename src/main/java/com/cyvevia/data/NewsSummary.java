/*
 * Loads news summaries and can download each item's image. GetNews requests the News endpoint with
 * resort 4 and site 2, and dataReceived builds one NewsSummary per array element from its id,
 * headline, summary, image paths and byline before passing the list to OnAsyncDataReceived.
 * getImageBitmap then fetches ImageFullUrl directly and decodes it, blocking the calling thread
 * until the download finishes, so it must not run on the UI thread.
 */
package com.cyvevia.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class NewsSummary extends AsyncDataBase<ArrayList<NewsSummary>,ArrayList<NewsSummary>>{

	public int NewsId;
	public String Headline;
	public String Summary;
	public String ImageLocation;
	public String ImageFullUrl;
	public String ByLine;
	
	public void GetNews()
	{
		this.getDataAsync(Constants.REST_URL + "/News/?resort=4&site=2");
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void dataReceived(JSONArray json)
	{
		//Parse the JSON object
		ArrayList<NewsSummary> newsList = new ArrayList<NewsSummary>();
    	try {
	    	// A JSONException stops the loop, so the delivered list keeps only the items parsed
	    	// before the failing element.
	    	for (int i = 0; i < json.length(); i++) {
	    		NewsSummary news = new NewsSummary();
	    		// The server's "Id" key maps to NewsId.
	    		news.NewsId = json.getJSONObject(i).getInt("Id");
	    		news.Headline = json.getJSONObject(i).getString("Headline");
	    		news.Summary = json.getJSONObject(i).getString("Summary");
	    		news.ImageLocation = json.getJSONObject(i).getString("ImageLocation");
	    		news.ImageFullUrl = json.getJSONObject(i).getString("ImageFullUrl");
	    		news.ByLine = json.getJSONObject(i).getString("ByLine");
	    		newsList.add(news);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		//Return the result to the calling activity
		OnAsyncDataReceived(newsList);
	}
	
	/**
	 * Returns null when an IOException occurs, including a malformed URL since
	 * MalformedURLException is an IOException, or when BitmapFactory cannot decode the stream.
	 */
	public Bitmap getImageBitmap() {
	    Bitmap bm = null;
	    try {
	            URL aURL = new URL(ImageFullUrl);
	            URLConnection conn = aURL.openConnection();
	            conn.connect();
	            InputStream is = conn.getInputStream();
	            // The buffered wrapper is what BitmapFactory reads from.
	            BufferedInputStream bis = new BufferedInputStream(is);
	            bm = BitmapFactory.decodeStream(bis);
	            bis.close();
	            is.close();
	    } catch (IOException e) {
	            Log.e("DIO", "Error getting bitmap", e);
	    }
	    return bm;
	}
}

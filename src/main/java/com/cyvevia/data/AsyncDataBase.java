/*
 * Base class for code that fetches a JSON array or posts JSON to a URL on an AsyncTask, then
 * reports to AsyncDataListener subscribers. A subclass starts the work with getDataAsync,
 * submitDataAsync or submitArrayAsync. Each task's result comes back on the main thread to the
 * protected hook dataReceived, dataSubmitted or errorOccured, and these hooks do nothing here. The
 * subclass overrides them to turn the JSON into objects, then calls OnAsyncDataReceived,
 * OnAsyncDataSubmitted or OnAsyncDataError to notify each registered listener in registration
 * order.
 */
package com.cyvevia.data;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AsyncDataBase<T,K> {
	/**
	 * Raw list of AsyncDataListener<T,K> entries; the notify methods cast each entry back to that
	 * type.
	 */
	ArrayList subscribers = new ArrayList();

	public Context context;

	protected void dataReceived(JSONArray data) {}
	/**
	 * Forwards to the no-argument overload and drops the response, so a subclass that only needs
	 * to know a post finished can override the simpler form.
	 */
	protected void dataSubmitted(JSONObject data) { dataSubmitted(); }
	protected void dataSubmitted() {}
	
	protected void errorOccured() {}


	protected void OnAsyncDataReceived(T data) {
		// The size is read once before the loop, so a listener added during dispatch is not called
		// in this round.
		for (int i = 0, count = subscribers.size(); i < count; i++) {
		      ((AsyncDataListener<T,K>)subscribers.get(i)).DataReceived(new AsyncDataEvent<T>(this,data));
		}
	}

	protected void OnAsyncDataSubmitted(K data) {
		for (int i = 0, count = subscribers.size(); i < count; i++) {
		      ((AsyncDataListener<T,K>)subscribers.get(i)).DataSubmitted(new AsyncDataEvent<K>(this,data));
		}
	}
	
	protected void OnAsyncDataError() {
		for (int i = 0, count = subscribers.size(); i < count; i++) {
		      ((AsyncDataListener<T,K>)subscribers.get(i)).ErrorOccured();
		}
	}
	
	public void addEventListener(AsyncDataListener<T,K> listener){
	   subscribers.add(listener);
	}
	public void removeEventListener(AsyncDataListener<T,K> listener) {
	   subscribers.remove(listener);
	}

	
	/**
	 * Whatever JsonClient.connect returns is passed to dataReceived; this path never calls
	 * errorOccured, so a subclass must detect failures in that hook.
	 */
	protected void getDataAsync(String url) {
		GetDataTask background = new GetDataTask();
		background.execute(url);
	}
	
	protected void submitDataAsync(String url, JSONObject data) {
		AsyncSubmitData submitData = new AsyncSubmitData();
		submitData.url = url;
		submitData.data = data;
		
		SubmitDataTask background = new SubmitDataTask();
		background.execute(submitData);
	}
	
	protected void submitArrayAsync(String url, JSONArray array) {
		AsyncSubmitData submitData = new AsyncSubmitData();
		submitData.url = url;
		submitData.array = array;
		
		SubmitArrayTask background = new SubmitArrayTask();
		background.execute(submitData);
	}

	private class GetDataTask extends AsyncTask<String, Void, JSONArray> {

		@Override
		protected JSONArray doInBackground(String... urls) {

			return JsonClient.connect(urls[0]);
		}

        @Override
        protected void onPostExecute(JSONArray data) {
        	dataReceived(data);
        }
	}
	
	private class SubmitDataTask extends AsyncTask<AsyncSubmitData, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(AsyncSubmitData... data) {
			
			return JsonClient.PostJSONObject(data[0].data, data[0].url);
		}

        @Override
        protected void onPostExecute(JSONObject responseData) {
        	dataSubmitted(responseData);
        }
	}
	
	private class SubmitArrayTask extends AsyncTask<AsyncSubmitData, Void, Boolean> {

		@Override
		protected Boolean doInBackground(AsyncSubmitData... data) {
			
			return JsonClient.PostJSONArray(data[0].array, data[0].url);
		}

        @Override
        protected void onPostExecute(Boolean completed) {
        	// A true result passes null to dataSubmitted, which falls through to the no-argument
        	// hook unless a subclass overrides it; false goes to errorOccured.
        	if (completed)
        		dataSubmitted(null);
	        else
	        	errorOccured();
        }
	}
	
	private class AsyncSubmitData {
		public String url;
		public JSONArray array;
		public JSONObject data;
	}

}

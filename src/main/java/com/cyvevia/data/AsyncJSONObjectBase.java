/*
 * Fetches or posts a single JSON object on an AsyncTask, then hands the result to overridable
 * hooks on the main thread. A subclass parses the result and calls OnAsyncDataReceived,
 * OnAsyncDataSubmitted or OnAsyncDataError to notify each AsyncDataListener in registration order.
 * Unlike AsyncDataBase, the fetch yields a JSONObject rather than an array, and there is no array
 * upload.
 */
package com.cyvevia.data;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONObject;

public class AsyncJSONObjectBase<T,K> {
	ArrayList subscribers = new ArrayList();

	public Context context;

	protected void dataReceived(JSONObject data) {}
	/**
	 * Forwards to the no-argument overload and drops the response, so a subclass can override
	 * whichever form it needs.
	 */
	protected void dataSubmitted(JSONObject data) { dataSubmitted(); }
	protected void dataSubmitted() {}
	
	protected void errorOccured() {}


	protected void OnAsyncDataReceived(T data) {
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
	 * Whatever connectForJSONObject returns is passed to dataReceived, and a post's response is
	 * passed to dataSubmitted; neither path calls errorOccured, so failures must be detected in
	 * those hooks.
	 */
	protected void getDataAsync(String url) {
		UpdateStatsTask background = new UpdateStatsTask();
		background.execute(url);
	}
	
	protected void submitDataAsync(String url, JSONObject data) {
		AsyncSubmitData submitData = new AsyncSubmitData();
		submitData.url = url;
		submitData.data = data;
		
		SubmitDataTask background = new SubmitDataTask();
		background.execute(submitData);
	}

	private class UpdateStatsTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... urls) {

			return JsonClient.connectForJSONObject(urls[0]);
		}

        @Override
        protected void onPostExecute(JSONObject data) {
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
	
	private class AsyncSubmitData {
		public String url;
		public JSONObject data;
	}

}

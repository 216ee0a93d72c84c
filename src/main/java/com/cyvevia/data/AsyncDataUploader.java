/*
 * Uploads a Bitmap as a JPEG in a multipart POST on an AsyncTask and reports the outcome to
 * listeners. submitDataAsync packs the photo and URL for the task. The background step compresses
 * the photo and sends it, and onPostExecute then calls the dataSubmitted or errorOccured hook,
 * both of which are empty here. A subclass overrides those hooks and calls OnAsyncDataSubmitted or
 * OnAsyncDataError to reach listeners registered as AsyncDataListener<T,T>.
 */
package com.cyvevia.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AsyncDataUploader<T> {
	ArrayList subscribers = new ArrayList();

	public Context context;

	protected void dataSubmitted(String data) {}
	
	protected void errorOccured() {}

	protected void OnAsyncDataSubmitted(T data) {
		for (int i = 0, count = subscribers.size(); i < count; i++) {
		      ((AsyncDataListener<T,T>)subscribers.get(i)).DataSubmitted(new AsyncDataEvent<T>(this,data));
		}
	}
	
	protected void OnAsyncDataError() {
		for (int i = 0, count = subscribers.size(); i < count; i++) {
		      ((AsyncDataListener<T,T>)subscribers.get(i)).ErrorOccured();
		}
	}
	
	public void addEventListener(AsyncDataListener<T,T> listener){
	   subscribers.add(listener);
	}
	public void removeEventListener(AsyncDataListener<T,T> listener) {
	   subscribers.remove(listener);
	}
	
	protected void submitDataAsync(Bitmap photo, String url) {
		AsyncSubmitData submitData = new AsyncSubmitData();
		submitData.photo = photo;
		submitData.url = url;
		
		SubmitDataTask background = new SubmitDataTask();
		background.execute(submitData);
	}
	
	private class SubmitDataTask extends AsyncTask<AsyncSubmitData, Void, String> {

		@Override
		protected String doInBackground(AsyncSubmitData... data) {
			
			AsyncSubmitData asyncData = data[0];

			HttpParams httpParameters = new BasicHttpParams();
			// Both the connect timeout and the read timeout are 60000 ms, so a stalled connection
			// or a stalled read fails after one minute.
			int timeoutConnection = 60000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 60000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			 
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(asyncData.url);
			        
			MultipartEntity entity = new MultipartEntity();
			 
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// JPEG quality is 60 out of 100. The whole compressed image is held in memory and sent
			// as the part named "stream" with the file name avatar.jpg.
			asyncData.photo.compress(Bitmap.CompressFormat.JPEG, 60, bos);
			entity.addPart("stream",new ByteArrayBody(bos.toByteArray(), "avatar.jpg"));
			 
			httppost.setEntity(entity);
			 
			HttpResponse response = null;
			// A protocol or I/O failure is printed and leaves response null, which produces the
			// empty string below.
			try {
				response = httpClient.execute(httppost);
			} catch (ClientProtocolException e) {
			    e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

            return (response != null ? response.toString() : "");
		}

        @Override
        protected void onPostExecute(String data) {
        	// The empty string returned on failure goes to errorOccured; any other value, which is
        	// the response's string form, goes to dataSubmitted.
        	if (data != "")
        		dataSubmitted(data);
	        else
	        	errorOccured();
        }
	}
	
	private class AsyncSubmitData {
		public String url;
		public Bitmap photo;
	}
}

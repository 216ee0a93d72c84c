/*
 * Wraps the reply to a forum post report by mapping the integer Status onto ReportStatus with
 * codes 0 to 3. Status stays null when the key is absent or null, or when the code is outside that
 * range.
 */
package com.cyvevia.data.rest;

import org.json.JSONException;
import org.json.JSONObject;

public class RestForumPostReportResponse {
	
	public enum ReportStatus {
		Success(0),
		Error(1),
		PostRemoved(2),
		TopicRemoved(3);
		
		private int status;
		
		ReportStatus(int status) {
			this.status = status;
		}
		
		public int getReportStatus() {
			return this.status;
		}
		
		public static ReportStatus fromInteger(int x) {
	        switch(x) {
	        case 0:
	            return Success;
	        case 1:
	            return Error;
	        case 2:
	            return PostRemoved;
	        case 3:
	            return TopicRemoved;
	        }
	        return null;
	    }
	}
	
	public ReportStatus Status;
	
	public RestForumPostReportResponse(JSONObject data) {
		if (!data.isNull("Status")) {
			try {
				// If Status cannot be read as an int, the exception is logged and Status stays
				// null.
				this.Status = ReportStatus.fromInteger(data.getInt("Status"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}

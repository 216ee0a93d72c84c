/*
 * Wraps the reply to a forum post deletion by mapping the integer Status onto ReportStatus; Status
 * stays null when the key is absent or null, or when the code matches no constant.
 */
package com.cyvevia.data.rest;

import org.json.JSONException;
import org.json.JSONObject;

public class RestForumPostDeleteResponse {
	
	public enum ReportStatus {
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
		
		/**
		 * For example, 0 returns null here, because this enum has no case for 0.
		 */
		public static ReportStatus fromInteger(int x) {
	        switch(x) {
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
	
	public RestForumPostDeleteResponse(JSONObject data) {
		if (!data.isNull("Status")) {
			try {
				this.Status = ReportStatus.fromInteger(data.getInt("Status"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}

/*
 * Reads and posts wait times for one attraction against the REST service. GetWaitTime requests a
 * single record, and dataReceived turns it into a new instance with an HTML-styled wait string.
 * PostWaitTime stores the wait and the location. It may start an AttractionSummary fetch whose
 * DataReceived callback publishes a feed post through the Facebook SDK, and it then submits the
 * wait time itself. Two flags track the server post and the Facebook branch, and whichever
 * finishes second raises OnAsyncDataSubmitted(null), so listeners hear of success only once both
 * are done.
 */
package com.cyvevia.data;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.cyvevia.BaseRequestListener;
import com.cyvevia.SessionStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AttractionWaitTimeSingle extends
        AsyncJSONObjectBase<AttractionWaitTimeSingle, AttractionWaitTimeSingle> implements
        AsyncDataListener<AttractionSummary, AttractionSummary> {

    /**
     * Public record fields. dataReceived fills AttractionId, WaitTimeInMinutes, WaitTimeAsString,
     * WaitTimeRounded and DisplayName; this class sets none of the others.
     */
    public int AttractionId;
    public String AttractionName;
    public boolean CheckIn;
    public Date DateSubmitted;
    public String DateSubmittedAsString;
    public String DeviceUid;
    public String DeviceUidEncrypted;
    public String DisplayName;
    public String InstallUidEncrypted;
    public String Installuid;
    public boolean SubmittedToFacebook;
    public String UserUid;
    public String UserUidEncrypted;
    public String WaitTimeAsString;
    public int WaitTimeInMinutes;
    public int WaitTimeRounded;
    public double accuracy;
    public double distanceAway;
    public double latitude;
    public double longitude;

    /**
     * Completion flags for the two branches of PostWaitTime. Each callback sets its own flag and
     * then checks the other, so the final OnAsyncDataSubmitted fires from whichever branch ends
     * last.
     */
    private boolean isMainPostFinished = false;
    private boolean isFacebookFinished = false;

    public void GetWaitTime(int attractionId) {
        // Builds the single-record URL from the id, e.g. id 42 gives REST_URL +
        // "/AttractionWaitTime/Single/42".
        String serviceUrl = Constants.REST_URL + "/AttractionWaitTime/Single/" + String.valueOf(attractionId);
        this.getDataAsync(serviceUrl);
    }

    public void PostWaitTime(Context context, int attractionId, int waitTime, Location location,
            double distanceAway, boolean checkin) {
        mFacebook = new Facebook(Constants.FB_APP_ID);
        mWaitTime = waitTime;
        mCurrentLocation = location;
        // The Facebook decision must come before the server post, since its result is sent as
        // SubmittedToFacebook and, when false, marks that branch finished up front.
        boolean submittedToFacebook = PostToFacebookAsync(context, attractionId);

        completeWaitTimePost(context, attractionId, submittedToFacebook, checkin, distanceAway);

    }

    private void completeWaitTimePost(Context context, int attractionId, boolean submittedToFacebook, boolean checkin,
            double distanceAway) {

        String serviceUrl = Constants.REST_URL + "/AttractionWaitTime/";

        // No Facebook post will follow, so that branch is finished at once; otherwise
        // dataSubmitted alone could never complete the post.
        if (!submittedToFacebook) {
            isFacebookFinished = true;
        }

        JSONObject jsonObject = new JSONObject();
        Uids uids = new Uids(context);
        try {
            jsonObject.put("AttractionId", attractionId);
            jsonObject.put("WaitTimeInMinutes", mWaitTime);
            jsonObject.put("DeviceUidEncrypted", uids.deviceUidEncrypted);
            jsonObject.put("InstallUidEncrypted", uids.installUidEncrypted);
            jsonObject.put("UserUidEncrypted", uids.userUidEncrypted);
            // DisplayName is always sent empty.
            jsonObject.put("DisplayName", "");
            // Without a location fix, latitude, longitude and accuracy are sent as 0.
            jsonObject.put("Latitude", mCurrentLocation != null ? mCurrentLocation.getLatitude() : 0);
            jsonObject.put("Longitude", mCurrentLocation != null ? mCurrentLocation.getLongitude() : 0);
            jsonObject.put("DistanceAway", distanceAway);
            jsonObject.put("Accuracy", mCurrentLocation != null ? mCurrentLocation.getAccuracy() : 0);
            jsonObject.put("SubmittedToFacebook", submittedToFacebook);
            jsonObject.put("CheckIn", checkin);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        submitDataAsync(serviceUrl, jsonObject);
    }

    /**
     * State captured by PostWaitTime for the later Facebook callback: DataReceived reads mWaitTime
     * for the message text and mFacebook for the request runner.
     */
    private Facebook mFacebook;
    private Location mCurrentLocation;
    private int mWaitTime;

    /**
     * Returns true when a restored session is valid and the wait-time opt-in preference is set.
     * True means a summary fetch has been started, not that anything was posted; the feed post
     * itself happens in DataReceived once the summary arrives.
     */
    private boolean PostToFacebookAsync(Context context, int attractionId) {

        boolean result = false;

        if (mFacebook == null) {
            mFacebook = new Facebook(Constants.FB_APP_ID);
        }

        boolean sessionValid = SessionStore.restore(mFacebook, context);
        if (sessionValid) {

            // restoreBool defaults to false, so a user who never opted in gets no post.
            boolean optinSet = DIOPreferences.restoreBool(DIOPreferences.FB_WAITTIMEPOST, context);

            if (optinSet == true) {

                // get necessary attraction data for creating post description, picture, etc
                AttractionSummary singleAttraction = new AttractionSummary();
                singleAttraction.addEventListener(this);
                singleAttraction.getAttractionSummary(attractionId, context);
                result = true;
            }
        }

        return result;
    }

    @Override
    protected void dataReceived(JSONObject data) {
        // A new instance carries the parsed record and this one only relays it. If a key is
        // missing, the JSONException leaves later fields at their defaults, but the partial record
        // is still delivered.
        AttractionWaitTimeSingle wtNew = new AttractionWaitTimeSingle();

        try {
            wtNew.AttractionId = data.getInt("AttractionId");
            wtNew.WaitTimeInMinutes = data.getInt("WaitTimeInMinutes");
            wtNew.WaitTimeAsString = data.getString("WaitTimeAsString");
            wtNew.WaitTimeRounded = data.getInt("WaitTimeRounded");

            // Only positive rounded waits get the markup, e.g. "20" becomes
            // "<b><big>20</big></b><small> min</small>"; zero or negative values keep the server's
            // text.
            if (wtNew.WaitTimeRounded > 0) {
                wtNew.WaitTimeAsString = "<b><big>" + wtNew.WaitTimeAsString + "</big></b><small> min</small>";
            }
            wtNew.DisplayName = data.getString("DisplayName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OnAsyncDataReceived(wtNew);
    }

    @Override
    protected void dataSubmitted() {

        isMainPostFinished = true;
        if (isFacebookFinished) {
            OnAsyncDataSubmitted(null);
        }
    }

    @Override
    protected void errorOccured() {
        // A failed server post sets no flag, so OnAsyncDataSubmitted is not raised for it;
        // listeners get OnAsyncDataError instead.
        OnAsyncDataError();
    }

    @Override
    public void DataSubmitted(AsyncDataEvent<AttractionSummary> e) {
    }

    /**
     * Without the summary no feed post is made, so the Facebook branch counts as finished.
     */
    @Override
    public void ErrorOccured() {
        isFacebookFinished = true;
        if (isMainPostFinished) {
            OnAsyncDataSubmitted(null);
        }
    }

    @Override
    public void DataReceived(AsyncDataEvent<AttractionSummary> e) {

        // Handle the Facebook re-post
        AttractionSummary attraction = e.Data;

        // The message depends on the sign of the wait. 15 gives "There is currently a 15 minute
        // wait for " plus the name, 0 gives the no-wait text and any negative value the closed
        // text.
        String message = "";
        if (mWaitTime > 0) {
            message = "There is currently a " + mWaitTime + " minute wait for " + attraction.Name;
        } else if (mWaitTime == 0) {
            message = "There is currently no wait for " + attraction.Name;
        } else if (mWaitTime < 0) {
            message = attraction.Name + " is currently closed.";
        }

        Bundle params = new Bundle();
        // The generated string
        params.putString("message", message);

        // The image and page of the attraction
        params.putString("picture", attraction.ImageFullUrl);
        // The attraction's image, page link, name and subtitle form the link preview of the feed
        // post.
        params.putString("link", attraction.SiteUrl);
        params.putString("name", attraction.Name);

        params.putString("description", attraction.SubTitle);

        AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFacebook);
        // PostListener marks the Facebook branch finished, whether the post succeeds or fails.
        asyncRunner.request("me/feed", params, "POST", new PostListener(), null);

    }

    /**
     * Inner class so the callback can set the outer instance's completion flags. A failed post
     * finishes the branch as well.
     */
    public class PostListener extends BaseRequestListener {
        public void onComplete(final String response, final Object state) {

            isFacebookFinished = true;
            if (isMainPostFinished) {
                OnAsyncDataSubmitted(null);
            }
        }

        public void onFileNotFoundException(FileNotFoundException e, Object state) {
            onComplete(null, state);
        }

        public void onIOException(IOException e, Object state) {
            onComplete(null, state);
        }

        public void onMalformedURLException(MalformedURLException e, Object state) {
            onComplete(null, state);
        }
    }
}

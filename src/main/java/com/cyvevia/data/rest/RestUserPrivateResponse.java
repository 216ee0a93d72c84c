/*
 * Holds a user's profile and account status from a server reply. ParseJsonData fills a fresh
 * instance from a JSON object and, when AccountStatus is present, calls processResult to turn the
 * numeric code into a RestUserShared.UserAccountStatus and a display message. saveUserDefaults
 * then copies seven identity and profile fields into DIOPreferences as strings, so it should be
 * given an instance that ParseJsonData has filled.
 */
package com.cyvevia.data.rest;

import android.content.Context;

import com.cyvevia.data.Constants;
import com.cyvevia.data.DIOPreferences;
import com.cyvevia.data.JsonClient;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RestUserPrivateResponse {
	public int UserId;
	public int AccountStatus;
	/**
	 * Null when the JSON lacks AccountStatus or its code has no matching constant; in the first
	 * case ResultMessage is null too.
	 */
	public RestUserShared.UserAccountStatus AccountStatusParsed;
	public String UserUid;
	public String Username;
	public String DisplayName;
	public String FacebookUid;
	public String DioUid;
	public String AvatarUrl;
	/**
	 * Not read from JSON: Constants.STORAGE_URL with AvatarUrl appended directly, with no
	 * separator added.
	 */
	public String AvatarFullUrl;
	public String AvatarLastUpdatedVersion;
	public boolean IsRestricted;
	public int Reputation;
	public int ForumTopicCount;
	public int ForumPostCount;
	public Date LastUpdated;
	public Date DateCreated;
	public String ResultMessage;
	public int WaitTimeSubmittedCount;
	public int RatingAndReviewCount;
	public Date AvatarLastUpdated;
	
	/**
	 * Returns null only for a null input. The string fields use getString, which throws when a key
	 * is missing; the one catch below then ends parsing, so later fields keep their defaults and
	 * the partly filled object is still returned.
	 */
	public static RestUserPrivateResponse ParseJsonData(JSONObject jsonObj) {
		RestUserPrivateResponse userObj = new RestUserPrivateResponse();
		
		if (jsonObj == null) {
			
			return null;
		}
		
		try {
			userObj.DisplayName = jsonObj.getString("DisplayName");
			userObj.AvatarUrl = jsonObj.getString("AvatarUrl");
			userObj.AvatarFullUrl = Constants.STORAGE_URL + userObj.AvatarUrl;
			userObj.UserUid = jsonObj.getString("UserUid");
			// For example, with no FacebookUid key the fields set above stay filled, while DioUid
			// and every field read after it keep null, 0 or false.
			userObj.FacebookUid = jsonObj.getString("FacebookUid");
			userObj.DioUid = jsonObj.getString("DioUid");
			userObj.Username = jsonObj.getString("Username");
			userObj.DisplayName = jsonObj.getString("DisplayName");
			userObj.AvatarLastUpdatedVersion = jsonObj.getString("AvatarLastUpdatedVersion");
			
			// handle booleans safely
			if (!jsonObj.isNull("IsRestricted")) {
				userObj.IsRestricted = jsonObj.getBoolean("IsRestricted");
			}
			
			// handle integers safely
			if (!jsonObj.isNull("Reputation")) {
				// isNull is also true for an absent key, so a missing Reputation leaves 0 instead
				// of throwing.
				userObj.Reputation = jsonObj.getInt("Reputation");
			}
			
			// handle integers safely
			if (!jsonObj.isNull("UserId")) {
				userObj.UserId = jsonObj.getInt("UserId");
			}
			
			// handle integers safely
			if (!jsonObj.isNull("AccountStatus")) {
				userObj.AccountStatus = jsonObj.getInt("AccountStatus");
				// Must follow the assignment above because processResult reads AccountStatus;
				// without AccountStatus it never runs and both derived fields stay null.
				userObj.processResult();
			}

			// handle booleans safely
			if (!jsonObj.isNull("IsRestricted")) {
				userObj.IsRestricted = jsonObj.getBoolean("IsRestricted");
			}
			
			// handle integers safely
			if (!jsonObj.isNull("ForumTopicCount")) {
				userObj.ForumTopicCount = jsonObj.getInt("ForumTopicCount");
			}
			
			// handle integers safely
			if (!jsonObj.isNull("ForumPostCount")) {
				userObj.ForumPostCount = jsonObj.getInt("ForumPostCount");
			}
			
			// handle integers safely
			if (!jsonObj.isNull("WaitTimeSubmittedCount")) {
				userObj.WaitTimeSubmittedCount = jsonObj.getInt("WaitTimeSubmittedCount");
			}
			
			// handle integers safely
			if (!jsonObj.isNull("RatingAndReviewCount")) {
				userObj.RatingAndReviewCount = jsonObj.getInt("RatingAndReviewCount");
			}
			
			// handle dates safely
			if (!jsonObj.isNull("LastUpdated")) {
				// The text goes to JsonClient.deserializeDate; an absent or null key leaves the
				// date null.
				userObj.LastUpdated = JsonClient.deserializeDate(jsonObj.getString("LastUpdated"));
			}
			
			// handle dates safely
			if (!jsonObj.isNull("DateCreated")) {
				userObj.DateCreated = JsonClient.deserializeDate(jsonObj.getString("DateCreated"));
			}
			
			// handle dates safely
			if (!jsonObj.isNull("AvatarLastUpdated")) {
				userObj.AvatarLastUpdated = JsonClient.deserializeDate(jsonObj.getString("AvatarLastUpdated"));
			}
			
		} catch (JSONException e) {
			// A wrong-typed value in any getInt or getBoolean also lands here and is only logged,
			// so callers cannot tell a partial parse from a full one.
			e.printStackTrace();
		}

		return userObj;
	}
	
    /**
     * Maps AccountStatus to a user-facing message. fromInteger maps only the UserAccountStatus
     * codes; any other code stays null here and gets the default text.
     */
    private void processResult()
    {
		this.AccountStatusParsed = RestUserShared.UserAccountStatus.fromInteger(this.AccountStatus);
		
		// Mapped statuses with no case of their own, such as NotSet, ProviderError and
		// GenericSuccess, also reach the default. Trace: code 1 gives DuplicateEmail and the
		// existing-account text; code 100 gives LoginSuccess; code 10 gives the default text.
		switch (this.AccountStatusParsed != null ? this.AccountStatusParsed : RestUserShared.UserAccountStatus.UnknownError) {
		case DuplicateEmail:
		case DuplicateUserName:
			this.ResultMessage = "It looks like you've already got an account with that e-mail address.  Try logging in instead of creating an account.  We can always help you reset your password too if you forgot it.";
			break;
        case InvalidEmail:
		case InvalidUserName:
			this.ResultMessage = "The e-mail address you entered isn't a valid e-mail.  Please check what you typed in and try again.";
			break;
        case InvalidPassword:
			this.ResultMessage = "The password you gave us is just a wee bit too simple.  Try using something more complex so we can better secure your account.";
			break;
        case InvalidQuestion:
        case InvalidAnswer:
			this.ResultMessage = "The Question and Answer you gave us for your account recovery wasn't good enough, try another question and answer.";
			break;
        case AccountCreationSuccess:
			this.ResultMessage = "Account created successfully. Yay!";
			break;
		case InvalidUsernameOrPassword:
			this.ResultMessage = "It looks like you entered an invalid username or password.  Please try again, or if you don't have an account go ahead and create one, we've got lots of great stuff for you.";
			break;
		case LoginSuccess:
			this.ResultMessage = "Login successful.";
			break;
        default:
			this.ResultMessage = "We're not quite sure what happened, but we weren't able to create your account at this time";
			break;
		}
    }
    
    /**
     * user must be non-null. Each call overwrites the stored value for its key; dates, counters,
     * status and avatar version are not saved.
     */
    public static void saveUserDefaults(Context context, RestUserPrivateResponse user) {
    	DIOPreferences.saveString("user_uid", user.UserUid, context);
    	// UserId is stored as decimal text, so a reply without UserId stores "0".
    	DIOPreferences.saveString("user_id", String.valueOf(user.UserId), context);
    	DIOPreferences.saveString("fb_uid", user.FacebookUid, context);
    	DIOPreferences.saveString("dio_uid", user.DioUid, context);
    	DIOPreferences.saveString("display_name", user.DisplayName, context);
    	DIOPreferences.saveString("username", user.Username, context);
    	DIOPreferences.saveString("avatar_url", user.AvatarUrl, context);
    }

}

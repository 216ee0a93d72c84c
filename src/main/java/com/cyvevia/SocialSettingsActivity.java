/*
 * Runs a four-tab account screen: profile statistics and avatar, the list of past visits, the
 * account login and password forms, and the Facebook sharing settings. onCreate builds the tabs
 * and wires every button to onClick. It restores the Facebook session and registers the auth and
 * logout listeners, then starts two asynchronous loads: the visits list, which reports back to
 * this activity, and the profile, which reports back through UserConsumer. Each server action is
 * started by a small static consumer class that keeps the activity and, in its callbacks, hides a
 * wait layout, restores the hidden button and shows a toast. The screens share UserProfile, the
 * Name and Uid fields and the preference keys fb_name, fb_uid, fb_wait_times and fb_ratings. A
 * Facebook login sets off a fixed chain: fetch the name and id, create the account, then upload
 * the avatar and reload the profile and visits.
 */
package com.cyvevia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.cyvevia.data.AsyncDataEvent;
import com.cyvevia.data.AsyncDataListener;
import com.cyvevia.data.Constants;
import com.cyvevia.data.DIOPreferences;
import com.cyvevia.data.MyVisit;
import com.cyvevia.data.PhotoAsyncUploader;
import com.cyvevia.data.User;
import com.cyvevia.data.UserChangePassword;
import com.cyvevia.data.UserCreateFacebook;
import com.cyvevia.data.UserForgotPassword;
import com.cyvevia.data.UserLogin;
import com.cyvevia.data.UserUpdate;
import com.cyvevia.data.rest.RestUserChangePasswordPostRequest;
import com.cyvevia.data.rest.RestUserChangePasswordResponse;
import com.cyvevia.data.rest.RestUserCreateFacebookPostRequest;
import com.cyvevia.data.rest.RestUserCreatePostRequest;
import com.cyvevia.data.rest.RestUserLoginPostRequest;
import com.cyvevia.data.rest.RestUserPostRequest;
import com.cyvevia.data.rest.RestUserPrivateResponse;
import com.cyvevia.data.rest.RestUserResetPasswordPostRequest;
import com.cyvevia.data.rest.RestUserResetPasswordResponse;
import com.cyvevia.data.rest.RestUserShared;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity receives the visits result through DataReceived and handles clicks from all of its
 * buttons in onClick, which tells the buttons apart by view id.
 */
public class SocialSettingsActivity extends Activity implements AsyncDataListener<ArrayList<MyVisit>, ArrayList<MyVisit>>, View.OnClickListener {	
	/**
	 * Request code for the photo picker. onActivityResult sends every other successful request
	 * code to the Facebook SDK.
	 */
	private static int AVATAR_UPLOAD_REQUEST = 1;
	/**
	 * Holds the visits from the most recent DataReceived. It stays null until the first load
	 * completes, and updateMyVisitsListView returns early while it is null.
	 */
	ArrayList<MyVisit> _myVisits;
	LinearLayout visitsWaitLayout;
	/**
	 * Shown while an avatar is uploading. It is hidden by the UserConsumer and
	 * UploadAvatarConsumer callbacks on both success and error.
	 */
	LinearLayout _userWaitLayout;
	/**
	 * One wait layout is shared by login, change password and forgot password. Each consumer hides
	 * it in both of its callbacks.
	 */
	LinearLayout _loginWaitLayout;
	/**
	 * Set only in UserConsumer.DataReceived. updateUserDisplay reads every displayed value from
	 * it.
	 */
	public RestUserPrivateResponse UserProfile;
	ProgressBar _userSaveProgressBar;
	Button _loginButton;
	Button _forgotPasswordButton;
	Button _forgotPasswordButtonLoggedIn;
	Button _createAccountButton;
	Button _changePasswordButton;
	ImageButton _avatarImageButton;
	/**
	 * Assigned only in the logged-in branch of setupDioAccountScreens. The logged-in
	 * forgot-password click reads its text as the username.
	 */
	TextView _usernameTextView;
	private Bitmap _avatarPhoto;
    public RestUserCreatePostRequest CreateUserRequest;

	/**
	 * The same session object is used by SessionStore.restore, the login button, the async runner
	 * and authorizeCallback in onActivityResult.
	 */
	Facebook facebook = new Facebook(Constants.FB_APP_ID);
	AsyncFacebookRunner asyncFacebook = new AsyncFacebookRunner(facebook);
	/**
	 * Filled by the auth listener's request callback and reset to empty by the logout listener. An
	 * empty value means that no Facebook identity is known, and onClick skips the save in that
	 * case.
	 */
	String Uid = "";
	String Name = "";
	
    /**
     * These are kept as fields so that onDestroy can remove the same listener instances it
     * registered in onCreate.
     */
    UserConsumer _userConsumer = new UserConsumer();
    SampleAuthListener _authListener = new SampleAuthListener();
    SampleLogoutListener _logoutListener = new SampleLogoutListener();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_settings);  
        
    	// Defaults to 0 when the extra is absent. Only the value 1 changes the starting tab.
    	int showLogin = 0;
    	Bundle extras = getIntent().getExtras();
    	if (extras != null)
    	{
    	    if (extras.containsKey("showLogin")) {showLogin = extras.getInt("showLogin");}
    	}
               
    	visitsWaitLayout = (LinearLayout)findViewById(R.id.VisitsWaitLayout);
    	_userWaitLayout = (LinearLayout)findViewById(R.id.UserWaitLayout);
    	_loginWaitLayout = (LinearLayout)findViewById(R.id.LoginWaitLayout);
    	
    	TabHost tabs = (TabHost)findViewById(R.id.tabhost);
    	tabs.setup();
    	TabHost.TabSpec spec = tabs.newTabSpec("tag1");
    	spec.setContent(R.id.tab1);
    	spec.setIndicator("Profile",getResources().getDrawable(R.drawable.me_profile_selector));
    	tabs.addTab(spec);

    	spec = tabs.newTabSpec("tag2");
    	spec.setContent(R.id.tab2);
    	spec.setIndicator("Check-Ins",getResources().getDrawable(R.drawable.me_checkin_selector));
    	tabs.addTab(spec);

    	// This tab is added third, so it sits at index 2, the index the showLogin check selects.
    	// Its tag text plays no part in that index.
    	spec = tabs.newTabSpec("tag4");
    	spec.setContent(R.id.tab4);
    	spec.setIndicator("DIO Account",getResources().getDrawable(R.drawable.me_social_selector));
    	tabs.addTab(spec);

    	spec = tabs.newTabSpec("tag3");
    	spec.setContent(R.id.tab3);
    	spec.setIndicator("Facebook",getResources().getDrawable(R.drawable.me_social_selector));
    	tabs.addTab(spec);

    	// open on the DIO Account tab when asked to show the login
    	if( showLogin == 1 ) { tabs.setCurrentTab(2); }
    	
    	Button doneButton = (Button)findViewById(R.id.DoneButton);
    	doneButton.setOnClickListener(this);	
    	
    	_loginButton = (Button)findViewById(R.id.LoginButton);
    	_loginButton.setOnClickListener(this);	
    	
    	_forgotPasswordButton = (Button)findViewById(R.id.ForgotPasswordButton);
    	_forgotPasswordButton.setOnClickListener(this);	

    	_forgotPasswordButtonLoggedIn = (Button)findViewById(R.id.ForgotPasswordButtonLoggedIn);
    	_forgotPasswordButtonLoggedIn.setOnClickListener(this);	

    	_createAccountButton = (Button)findViewById(R.id.CreateAccountButton);
    	_createAccountButton.setOnClickListener(this);	
    	
    	_changePasswordButton = (Button)findViewById(R.id.ChangePasswordButton);
    	_changePasswordButton.setOnClickListener(this);	
    	
    	_avatarImageButton = (ImageButton)findViewById(R.id.AvatarImageButton);
    	_avatarImageButton.setOnClickListener(this);
    	
		// Both boxes start from the stored flags. Those flags are written when Done is pressed and
		// after a Facebook login.
		CheckBox waitCheckBox = (CheckBox)findViewById(R.id.WaitTimesCheckBox);
		CheckBox reviewCheckBox = (CheckBox)findViewById(R.id.ReviewsCheckBox);
    	waitCheckBox.setChecked(DIOPreferences.restoreBool("fb_wait_times", this));
    	reviewCheckBox.setChecked(DIOPreferences.restoreBool("fb_ratings", this));
        
		LoginButton fbLoginButton = (LoginButton) findViewById(R.id.FacebookLoginButton);
        // The stored session is restored before the button is initialised, so it starts in the
        // right logged-in state. This screen's auth and logout listeners are added here and
        // removed in onDestroy.
        SessionStore.restore(facebook, this);
        fbLoginButton.init(this, facebook, new String[] { "publish_stream", "offline_access" });
        SessionEvents.addAuthListener(_authListener);
        SessionEvents.addLogoutListener(_logoutListener);
        
        ListView visitsListView = (ListView)findViewById(R.id.MyVisitsListView);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header is added with isSelectable false, so it cannot be clicked. It still takes
        // position 0 in the list.
        View v = inflater.inflate(R.layout.my_visit_header, null);
        visitsListView.addHeaderView(v,null,false);
        visitsListView.setOnItemClickListener(clickListener);
        EditText displayNameEditText = (EditText)findViewById(R.id.DisplayNameEditText);
        displayNameEditText.setSingleLine(true);
        
        // The account forms are set up synchronously. The visits and the profile arrive later
        // through their callbacks.
        setupDioAccountScreens();
        updateMyVisitsList();        
    	loadUser();        // see if user exists in database
    }

    @Override
    public void onResume()
    {
    	super.onResume();
    	// Re-checks the login state each time the screen comes back to the foreground, for example
    	// after an activity started from here finishes.
    	setupDioAccountScreens();
    }

    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	SessionEvents.removeAuthListener(_authListener);
    	SessionEvents.removeLogoutListener(_logoutListener);
    }

    
    /**
     * Shows the login form when no account is logged in, and the change-password form with the
     * stored username when one is.
     */
    private void setupDioAccountScreens()
    {
    	ScrollView loginScrollView = (ScrollView)findViewById(R.id.loginScrollView);
    	ScrollView changePasswordScrollView = (ScrollView)findViewById(R.id.changePasswordScrollView);
    	if (User.IsDioLoggedIn(getApplicationContext()) == true)
    	{
    		_usernameTextView = (TextView)findViewById(R.id.UsernameTextView);
    		_usernameTextView.setText(User.dioUsername(getApplicationContext()));
    		loginScrollView.setVisibility(ScrollView.GONE);
    		changePasswordScrollView.setVisibility(ScrollView.VISIBLE);
    	} else {
			loginScrollView.setVisibility(ScrollView.VISIBLE);
    		changePasswordScrollView.setVisibility(ScrollView.GONE);
    	}
    }
    
    /**
     * A new MyVisit is created for each call, with this activity as its listener. The result
     * arrives in DataReceived, which fills the list.
     */
    public void updateMyVisitsList()
    {
		MyVisit mv = new MyVisit();
		mv.addEventListener(this);
		mv.GetMyVisits(getApplicationContext());    	
    }
    
    /**
     * Called from onCreate, after every login response and after a Facebook account is created.
     * Each call starts a fresh UserConsumer request that replaces UserProfile.
     */
    public void loadUser()
    {
    	_userConsumer.GetUser(this);
    }
    
    public void updateUserDisplay()
    {
    	SocialSettingsActivity activity = this;
    	EditText displayNameEditText = (EditText)findViewById(R.id.DisplayNameEditText);
    	// UserProfile must already be set. UserConsumer.DataReceived assigns it just before calling
    	// this method.
    	displayNameEditText.setText(UserProfile.DisplayName);
    	// setOnEditorActionListener keeps only one listener, so each profile reload replaces the
    	// previous one. Pressing Done on the keyboard sends the current text as the new display
    	// name.
    	displayNameEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if( actionId == EditorInfo.IME_ACTION_DONE )
				{
					UserUpdateConsumer userUpdate = new UserUpdateConsumer();
			    	EditText displayNameEditText = (EditText)findViewById(R.id.DisplayNameEditText);
			    	String displayName = displayNameEditText.getText().toString();
			    	userUpdate.Update(activity, displayName);					
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// of Done still runs.
				return false;
			}
		});
    	
    	// String.valueOf is needed because passing an int straight to setText would be read as a
    	// string resource id.
    	TextView reputationTextView = (TextView)findViewById(R.id.ReputationextView);
    	reputationTextView.setText(String.valueOf(UserProfile.Reputation));
    	
    	TextView forumPostsTextView = (TextView)findViewById(R.id.ForumpostsTextView);
    	forumPostsTextView.setText(String.valueOf(UserProfile.ForumPostCount));

    	TextView forumTopicsTextView = (TextView)findViewById(R.id.ForumTopicsTextView);
    	forumTopicsTextView.setText(String.valueOf(UserProfile.ForumTopicCount));
    	
    	TextView waitTimesTextView = (TextView)findViewById(R.id.WaitTimesTextView);
    	waitTimesTextView.setText(String.valueOf(UserProfile.WaitTimeSubmittedCount));

    	TextView ratingsTextView = (TextView)findViewById(R.id.RatingsTextView);
    	ratingsTextView.setText(String.valueOf(UserProfile.RatingAndReviewCount));

    	ImageButton avatarImageButton = (ImageButton)findViewById(R.id.AvatarImageButton);
    	ImageDownloader downloader = new ImageDownloader();
    	// The avatar image is fetched from AvatarFullUrl into the same button that opens the photo
    	// picker.
    	downloader.download(UserProfile.AvatarFullUrl, avatarImageButton);
    	
    	// A restricted account shows a dialog that can't be dismissed by back, every time the
    	// profile loads.
    	if( UserProfile.IsRestricted )
    	{
    		displayUserError();
    	}
    	
    	// Only a non-empty name is saved. Because a stored name wins in onAuthSucceed, a later
    	// Facebook login keeps this name instead of the Facebook first name.
    	if( UserProfile.DisplayName != null ) { if( UserProfile.DisplayName.length() != 0 ) {
    		DIOPreferences.saveString("fb_name", UserProfile.DisplayName, getApplicationContext());
    	} }
    }
    
    private void updateMyVisitsListView()
    {         
        // A null or empty result leaves the list's current adapter in place. For example, with no
        // visits the list shows only its header.
        if( _myVisits == null ) return;
        if( _myVisits.size() == 0 ) return;
  
        ItemsAdapter adapter = new ItemsAdapter(this, this, R.layout.my_visit_row, _myVisits);
        adapter.activity = this;
    	ListView visitsListView = (ListView)findViewById(R.id.MyVisitsListView);
    	visitsListView.setAdapter(adapter);
    }

    /**
     * Positions count the header row, so the first visit is at position 1. getItemAtPosition
     * accounts for the header, so no offset is applied here.
     */
    AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyVisit item = (MyVisit)parent.getItemAtPosition(position);
        Intent attractionDetailIntent = new Intent(SocialSettingsActivity.this, AttractionDetailActivity.class);
        attractionDetailIntent.putExtra("AttractionId", item.AttractionId);
    	startActivity(attractionDetailIntent);	
        }
    };

    private void displayUserError()
    {
        // The dialog has a single OK button, which just closes it.
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setMessage("It looks like there is a problem with your user account.  This will impact your ability to use our app, including submiting wait times and building your itinerary.  Please contact us at: appsupport@park-app.example or through the Feedback form on the About screen so that we may research this issue.")
        .setCancelable(false)
        .setPositiveButton("OK", null);
        AlertDialog alert = alt_bld.create();
        alert.setTitle("Yikes!");
        alert.setIcon(R.drawable.icon);
		alert.show();
    }
    
    private void displaySavedMessage()
    {
    	displayToast("Saved");
    }
    
    /**
     * Every login response is shown as a toast. The forms switch to the logged-in view only on
     * LoginSuccess.
     */
    private void displayLoginMessage(RestUserPrivateResponse user)
    {
    	displayToast(user.ResultMessage);
    	if( user.AccountStatusParsed == RestUserShared.UserAccountStatus.LoginSuccess) {
    		setupDioAccountScreens();
    	}
    }
    
    private void displayForgotPasswordMessage(RestUserResetPasswordResponse passwordResponse)
    {
    	displayToast(passwordResponse.Error);
    }
    
    private void displayChangePasswordMessage(RestUserChangePasswordResponse passwordResponse)
    {
    	displayToast(passwordResponse.Error);
    }
    
    /**
     * All messages use a long toast centred on the screen, built from the application context.
     */
    private void displayToast(String message){
    	Context context = getApplicationContext();
    	int duration = Toast.LENGTH_LONG;

    	Toast toast = Toast.makeText(context, message, duration);
    	toast.setGravity(Gravity.CENTER, 0, 0);
    	toast.show();
    }
    
	@Override
	public void onClick(View v) {
		if( v.getId() == R.id.CreateAccountButton )
		{
			Intent createAccountIntent = new Intent(this, CreateAccountActivity.class);
	    	startActivity(createAccountIntent);	
		} else if( v.getId() == R.id.DoneButton )
		{
			// Done only saves the two sharing flags and confirms. It does not close the screen.
			CheckBox waitCheckBox = (CheckBox)findViewById(R.id.WaitTimesCheckBox);
			CheckBox reviewCheckBox = (CheckBox)findViewById(R.id.ReviewsCheckBox);
			DIOPreferences.saveBool("fb_wait_times", waitCheckBox.isChecked(), this);
			DIOPreferences.saveBool("fb_ratings", reviewCheckBox.isChecked(), this);
			displaySavedMessage();
		} else if( v.getId() == R.id.LoginButton) {
			// The button stays hidden and the wait layout stays visible until LoginUserConsumer
			// reports success or error.
			_loginWaitLayout.setVisibility(ScrollView.VISIBLE);
			_loginButton.setVisibility(Button.GONE);
			EditText usernameEditText = (EditText)findViewById(R.id.UsernameEditText);
			EditText passwordEditText = (EditText)findViewById(R.id.PasswordEditText);
			LoginUserConsumer loginUser = new LoginUserConsumer();
			loginUser.Login(this, usernameEditText.getText().toString(), passwordEditText.getText().toString());
		} else if( v.getId() == R.id.ForgotPasswordButton) {
			EditText usernameEditText = (EditText)findViewById(R.id.UsernameEditText);
			ForgotPassword(usernameEditText.getText().toString());
		} else if( v.getId() == R.id.ForgotPasswordButtonLoggedIn) {
			ForgotPassword(_usernameTextView.getText().toString());
		} else if( v.getId() == R.id.ChangePasswordButton) {
			// On a mismatch the method returns here, before any wait state is shown. The shared
			// Facebook save at the end of onClick is skipped in that case.
			if( ! validatePasswords() ) return;
			_loginWaitLayout.setVisibility(ScrollView.VISIBLE);
			_changePasswordButton.setVisibility(Button.GONE);
			// The username comes from the displayed text, which setupDioAccountScreens filled from
			// the stored username.
			TextView usernameTextView = (TextView)findViewById(R.id.UsernameTextView);
			EditText currentPasswordEditText = (EditText)findViewById(R.id.CurrentPasswordEditText);
			EditText newPasswordEditText = (EditText)findViewById(R.id.NewPasswordEditText);
			String username = usernameTextView.getText().toString();
			String password = currentPasswordEditText.getText().toString();
			String newPassword = newPasswordEditText.getText().toString();
			ChangePasswordConsumer changePassword = new ChangePasswordConsumer();
			changePassword.Change(this, username, password, newPassword);	
		} else if( v.getId() == R.id.AvatarImageButton) {
           try {
             // Opens the photo selector for a result. The chosen photo comes back in
             // onActivityResult under AVATAR_UPLOAD_REQUEST.
             Intent cameraIntent = new Intent(this, PhotoSelectorActivity.class);
             startActivityForResult(cameraIntent, AVATAR_UPLOAD_REQUEST);
           } catch (ActivityNotFoundException e) {
             Log.e("2", "No camera: " + e);
           } catch (Exception e) {
             Log.e("2", "Cannot make photo: " + e);
           }
		}
    	// This runs after every click, whichever button was pressed. It persists the Facebook name
    	// and id once the auth listener has filled them in, and empty values are never written
    	// here. As in onAuthSucceed, a stored name wins over the Facebook first name.
    	if( Name.length() != 0 && DIOPreferences.restoreString("fb_name", this).length() == 0) { DIOPreferences.saveString("fb_name", Name, this); }
    	if( Uid.length() != 0) { DIOPreferences.saveString("fb_uid", Uid, this); User.SaveUserUid(getApplicationContext(), Uid); }
    }
	
	/**
	 * Compares the two new-password fields exactly. For example, "abc" against "abc " fails, while
	 * two empty fields pass.
	 */
	private boolean validatePasswords() {
		EditText passwordEditText = (EditText)findViewById(R.id.NewPasswordEditText);
		EditText confirmPasswordEditText = (EditText)findViewById(R.id.NewPasswordConfirmEditText);
		String password = passwordEditText.getText().toString();
		String confirmPassword = confirmPasswordEditText.getText().toString();

		if( ! password.equals(confirmPassword) )
		{
			displayToast("Please make sure your new passwords match.");
				return false;
		}
		return true;
	}

	/**
	 * With an empty username only a toast is shown. Otherwise the reset starts only after the user
	 * confirms with Yes.
	 */
	private void ForgotPassword(String username)
	{
		// The anonymous dialog listener needs a final copy of the username to capture.
		final String finalUsername = username;		
		if( username.equals("") ) displayToast("Please enter the username for your account.");
		else
		{
			final SocialSettingsActivity activity = this;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Forgot Password");
			builder.setMessage("This will reset your password and e-mail you a new one.  Are you sure you want to continue and reset your password?");
			builder.setPositiveButton("Yes",
			        new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        // Uses the same show-wait and hide-button pattern as login.
	                        // ForgotPasswordConsumer restores both in either of its callbacks.
	                        _loginWaitLayout.setVisibility(ScrollView.VISIBLE);
	                        _forgotPasswordButton.setVisibility(Button.GONE);
	                        ForgotPasswordConsumer password = new ForgotPasswordConsumer();
	                        password.Reset(activity, finalUsername);
	                    }
	                });
				builder.setNegativeButton("No",
				        new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                    }
		                });
			AlertDialog alertDialog = builder.create();
        	alertDialog.show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	  // Only RESULT_OK results are handled, so cancelled or failed results are dropped here, including
	  // any result meant for the Facebook login flow.
	  if (resultCode == RESULT_OK)
	  {
		  if( requestCode == AVATAR_UPLOAD_REQUEST )
		  {
			// The selector is expected to return the photo's Uri under the extra photoUri. Without
			// it, the user sees a toast and no upload starts.
			Bundle extras = data.getExtras();
			if( ! extras.containsKey("photoUri") ) {
				displayToast("We were unable to access the photo that you selected.  Please contact us via the feedback section of the app.");
			} else {
				Uri photoUri = (Uri)extras.getParcelable("photoUri");
				
				try {
					// The full bitmap is decoded from the content resolver. On a failure the
					// method returns before the button or the wait layout change.
					_avatarPhoto = MediaStore.Images.Media.getBitmap(this.getContentResolver(), photoUri);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					displayToast("Unfortunately we were unable to use the photo you selected.  Please try another one.");
					return;
				} catch (IOException e) {
					e.printStackTrace();
					displayToast("Unfortunately we were unable to use the photo you selected.  Please try another one.");
					return;
				}
				ImageButton avatarButton = (ImageButton)findViewById(R.id.AvatarImageButton);
				// The preview appears at once, before the upload finishes. UploadAvatarConsumer
				// hides the wait layout afterwards.
				avatarButton.setImageBitmap(_avatarPhoto);
	        	_userWaitLayout.setVisibility(LinearLayout.VISIBLE);
				UploadAvatarConsumer userAvatar = new UploadAvatarConsumer();
				userAvatar.PostAvatar(this, _avatarPhoto);	
			}
		  } else {
			  	// Every other successful request code is taken to belong to the Facebook login,
			  	// which the SDK finishes here.
			  	facebook.authorizeCallback(requestCode, resultCode, data);
		  }
	  }
	}

	/**
	 * Builds the Graph picture URL from the stored fb_uid and hands it to the uploader. This runs
	 * only after CreateFacebookConsumer succeeds.
	 */
	public void uploadFacebookAvatar()
	{
		String fbUid = DIOPreferences.restoreString("fb_uid", getApplicationContext());
		String imageUrl = "http://graph.facebook.com/"+fbUid+"/picture?type=large";
		UploadAvatarConsumer avatarConsumer = new UploadAvatarConsumer();
		avatarConsumer.PostFacebookAvatar(this, imageUrl);
	}

	@Override
	public void DataReceived(AsyncDataEvent<ArrayList<MyVisit>> event) {
		visitsWaitLayout.setVisibility(LinearLayout.GONE);
		_myVisits = event.Data;
		updateMyVisitsListView();
	}

	@Override
	public void DataSubmitted(AsyncDataEvent<ArrayList<MyVisit>> event) {
		
	}
	

	@Override
	public void ErrorOccured() {

	}
	
	/**
	 * Row adapter for the visits list. Recycled rows are reused, and new ones are inflated from
	 * my_visit_row using the outer activity's inflater.
	 */
	private class ItemsAdapter extends ArrayAdapter<MyVisit> {
		 
        private Activity activity;
		private List<MyVisit> items;

        public ItemsAdapter(Context context, Activity _activity, int textViewResourceId, List<MyVisit> _items) {
                super(context, textViewResourceId, _items);
                activity = _activity;
                items = _items;
        }
 
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.my_visit_row, null);
                }
                MyVisit visit = items.get(position);
                if (visit != null) {
                        TextView headlineTv = (TextView) v.findViewById(R.id.VisitNameTextView);
                        // String.valueOf shows a null name as the text "null".
                        headlineTv.setText(String.valueOf(visit.AttractionName));
                        TextView dateTv = (TextView) v.findViewById(R.id.VisitDateTextView);
                        // The date text comes from the visit's own getDateFormatted.
                        dateTv.setText(visit.getDateFormatted());
                }
                return v;
        }
	}
	
	/**
	 * Runs after a successful Facebook login. It ticks both sharing boxes, then fetches the user's
	 * "me" record asynchronously and continues in onComplete.
	 */
	public class SampleAuthListener implements SessionEvents.AuthListener {
		public void onAuthSucceed() {
			CheckBox waitCheckBox = (CheckBox)findViewById(R.id.WaitTimesCheckBox);
			CheckBox reviewCheckBox = (CheckBox)findViewById(R.id.ReviewsCheckBox);
			// The boxes are ticked here so that the saves in onComplete record both flags as true.
			waitCheckBox.setChecked(true);
			reviewCheckBox.setChecked(true);
            asyncFacebook.request("me", new AsyncFacebookRunner.RequestListener() {
                public void onComplete(String response, Object state) {
					try {
						response = facebook.request("me");
						// Name takes first_name and Uid takes id. If any of the caught exceptions
						// is thrown, both fields keep their earlier values and the steps below
						// still run.
						JSONObject json = Util.parseJson(response);
	    	    		Name = json.getString("first_name");
	    	    		Uid = json.getString("id");
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (FacebookError e) {
						e.printStackTrace();
					}
	    		
		    		// A stored name is kept. Only when it is null or empty, and Name is non-empty,
		    		// is the Facebook first name used. With both empty, fb_name is written empty
		    		// below.
		    		String tmpName = DIOPreferences.restoreString("fb_name", getApplicationContext());
	    	    	if( Name.length() != 0 ) { if( tmpName == null || tmpName.length() == 0 ) { tmpName = Name; } }
	    	    	// The Facebook id is saved both to preferences and through User.SaveUserUid,
	    	    	// but only when it is non-empty.
	    	    	if( Uid.length() != 0) { DIOPreferences.saveString("fb_uid", Uid, getApplicationContext()); User.SaveUserUid(getApplicationContext(), Uid); }
                	DIOPreferences.saveString("fb_name", tmpName, getApplicationContext());
                	DIOPreferences.saveBool("fb_wait_times", waitCheckBox.isChecked(), getApplicationContext());
                	DIOPreferences.saveBool("fb_ratings", reviewCheckBox.isChecked(), getApplicationContext());
                	
                	// Creates the server account under the chosen name. Its success callback then
                	// uploads the avatar and reloads the profile and visits.
                	CreateFacebookConsumer createFacebook = new CreateFacebookConsumer();
                	createFacebook.Create(SocialSettingsActivity.this, tmpName);
                }

                // Failures of the outer request are ignored here. In that case nothing is saved
                // and no account is created.
                public void onIOException(IOException e, Object state) {
                }

                public void onFileNotFoundException(FileNotFoundException e,
                        Object state) {
                }

                public void onMalformedURLException(MalformedURLException e,
                        Object state) {
                }

                public void onFacebookError(FacebookError e, Object state) {
                }
            });
	    }
	    public void onAuthFail(String error) {
		}
	}
	
	/**
	 * Undoes the Facebook identity when logout finishes: it unticks both boxes and clears the
	 * stored name, the id and the in-memory copies.
	 */
	public class SampleLogoutListener implements SessionEvents.LogoutListener {
		public void onLogoutBegin() {
	    }
		public void onLogoutFinish() {
			CheckBox waitCheckBox = (CheckBox)findViewById(R.id.WaitTimesCheckBox);
			CheckBox reviewCheckBox = (CheckBox)findViewById(R.id.ReviewsCheckBox);
			waitCheckBox.setChecked(false);
			reviewCheckBox.setChecked(false);
        	// The two sharing-flag preferences are not written here. They change only when Done is
        	// pressed or after the next login.
        	DIOPreferences.saveString("fb_name", "", getApplicationContext());
        	DIOPreferences.saveString("fb_uid", "", getApplicationContext());
        	User.SaveUserUid(getApplicationContext(), "");
        	Name = "";
        	Uid = "";
	    }
	}
	
    /**
     * Each consumer in this file follows one pattern: store the activity, attach itself as the
     * listener, then start the request. Its callbacks reach the activity's private members through
     * that stored reference, so the activity must be set before the request starts.
     */
    public static class UploadAvatarConsumer implements AsyncDataListener<String, String> {
    	private SocialSettingsActivity activity;
    	
    	public void PostAvatar(SocialSettingsActivity activity, Bitmap photo)
    	{
        	this.activity = activity;
            PhotoAsyncUploader uploader = new PhotoAsyncUploader();
            uploader.addEventListener(this);
            uploader.PostUserAvatar(activity.getApplicationContext(), photo);
    	}
    	
    	/**
    	 * No wait layout is shown for this path. The callbacks still hide _userWaitLayout, which
    	 * changes nothing if it is already hidden.
    	 */
    	public void PostFacebookAvatar(SocialSettingsActivity activity, String imageUrl)
    	{
        	this.activity = activity;
            PhotoAsyncUploader uploader = new PhotoAsyncUploader();
            uploader.addEventListener(this);
            uploader.PostFacebookAvatar(activity.getApplicationContext(), imageUrl);
    	}
    	
    	
		@Override
		public void DataReceived(AsyncDataEvent<String> event) {
		
		}

		/**
		 * A successful upload is reported through DataSubmitted. DataReceived is unused for this
		 * request.
		 */
		@Override
		public void DataSubmitted(AsyncDataEvent<String> event) {
        	activity._userWaitLayout.setVisibility(LinearLayout.GONE);
        	activity.displayToast("Avatar Uploaded Successfully");
		}

		@Override
		public void ErrorOccured() {
        	activity._userWaitLayout.setVisibility(LinearLayout.GONE);
			activity.displayToast("We had a problem while uploading your avatar");
		}
    	
    }
    
    /**
     * Reports the server's Error text as a toast whatever the outcome. Only a failed request gets
     * the fixed data-service message.
     */
    public static class ChangePasswordConsumer implements AsyncDataListener<RestUserChangePasswordPostRequest, RestUserChangePasswordResponse> {
    	private SocialSettingsActivity activity;
    	
    	public void Change(SocialSettingsActivity activity, String username, String password, String newPassword) {
        	this.activity = activity;
            UserChangePassword user = new UserChangePassword();
            user.addEventListener(this);
            user.ChangePassword(activity.getApplicationContext(), username, password, newPassword);
    	}
    	
    	
		@Override
		public void DataReceived(AsyncDataEvent<RestUserChangePasswordPostRequest> event) {
		
		}

		@Override
		public void DataSubmitted(AsyncDataEvent<RestUserChangePasswordResponse> event) {
        	activity._loginWaitLayout.setVisibility(ScrollView.GONE);
        	activity._changePasswordButton.setVisibility(Button.VISIBLE);
        	activity.displayChangePasswordMessage(event.Data);
		}

		@Override
		public void ErrorOccured() {
        	activity._loginWaitLayout.setVisibility(ScrollView.GONE);
        	activity._changePasswordButton.setVisibility(Button.VISIBLE);
			activity.displayToast("We had a problem changing your password, probably due to poor data service.");
		}
    }
    
    /**
     * After every login response, success or not, this consumer refreshes the forms through
     * displayLoginMessage and reloads the profile.
     */
    public static class LoginUserConsumer implements AsyncDataListener<RestUserLoginPostRequest, RestUserPrivateResponse> {
    	private SocialSettingsActivity activity;
    	
    	public void Login(SocialSettingsActivity activity, String username, String password)
    	{
        	this.activity = activity;
            UserLogin user = new UserLogin();
            user.addEventListener(this);
            user.Login(activity.getApplicationContext(), username, password);
    	}
    	
    	
		@Override
		public void DataReceived(AsyncDataEvent<RestUserLoginPostRequest> event) {
		
		}

		@Override
		public void DataSubmitted(AsyncDataEvent<RestUserPrivateResponse> event) {
        	activity._loginWaitLayout.setVisibility(ScrollView.GONE);
        	activity._loginButton.setVisibility(Button.VISIBLE);
        	activity.displayLoginMessage(event.Data);
        	// The profile reload follows the response, so a successful login fills the profile tab
        	// for the new account.
        	activity.loadUser();
		}

		@Override
		public void ErrorOccured() {
        	activity._loginWaitLayout.setVisibility(ScrollView.GONE);
        	activity._loginButton.setVisibility(Button.VISIBLE);
			activity.displayToast("We had a problem while logging you on, probably due to poor data service.");
		}
    	
    }
    
    /**
     * Started from the confirmation dialog in ForgotPassword. Only the logged-out forgot button is
     * hidden and restored, even when the logged-in button started the reset.
     */
    public static class ForgotPasswordConsumer implements AsyncDataListener<RestUserResetPasswordPostRequest, RestUserResetPasswordResponse> {
    	private SocialSettingsActivity activity;
    	
    	public void Reset(SocialSettingsActivity activity, String username)
    	{
        	this.activity = activity;
            UserForgotPassword user = new UserForgotPassword();
            user.addEventListener(this);
            user.ResetPassword(activity.getApplicationContext(), username);
    	}
    	
    	
		@Override
		public void DataReceived(AsyncDataEvent<RestUserResetPasswordPostRequest> event) {
		
		}

		@Override
		public void DataSubmitted(AsyncDataEvent<RestUserResetPasswordResponse> event) {
        	activity._loginWaitLayout.setVisibility(ScrollView.GONE);
        	activity._forgotPasswordButton.setVisibility(Button.VISIBLE);
        	activity.displayForgotPasswordMessage(event.Data);
		}

		@Override
		public void ErrorOccured() {
        	activity._loginWaitLayout.setVisibility(ScrollView.GONE);
        	activity._forgotPasswordButton.setVisibility(Button.VISIBLE);
			activity.displayToast("We had a problem resetting your password, probably due to poor data service.");
		}
    	
    }
    
	/**
	 * Loads the current user's profile. Success stores it and fills the screen, while an error
	 * only hides the wait layout and leaves UserProfile as it was.
	 */
	public static class UserConsumer implements AsyncDataListener<RestUserPrivateResponse, RestUserPrivateResponse> {
		private SocialSettingsActivity activity;
		
		public void GetUser(SocialSettingsActivity activity)
		{
	      	this.activity = activity;
	        User user = new User();
	        user.addEventListener(this);
	        user.GetUser(activity.getApplicationContext());

		}
		
		@Override
		public void DataReceived(AsyncDataEvent<RestUserPrivateResponse> event) {
			activity._userWaitLayout.setVisibility(LinearLayout.GONE);
			// The response is stored before updateUserDisplay because that method reads every
			// field from UserProfile.
			activity.UserProfile = event.Data;
			activity.updateUserDisplay();
		}

		@Override
		public void DataSubmitted(AsyncDataEvent<RestUserPrivateResponse> event) {
		}

		@Override
		public void ErrorOccured() {
			activity._userWaitLayout.setVisibility(LinearLayout.GONE);
		}
		
	}    
	
	/**
	 * Sends a new display name. Success shows a toast, and errors are silent.
	 */
	public static class UserUpdateConsumer implements AsyncDataListener<RestUserPostRequest, RestUserPostRequest> {
		private SocialSettingsActivity activity;
		
		public void Update(SocialSettingsActivity activity, String displayName)
		{
	      	this.activity = activity;
	        UserUpdate user = new UserUpdate();
	        user.addEventListener(this);
	        user.Update(activity.getApplicationContext(), displayName);
		}
		
		@Override
		public void DataReceived(AsyncDataEvent<RestUserPostRequest> event) {
		}

		@Override
		public void DataSubmitted(AsyncDataEvent<RestUserPostRequest> event) {
			activity.displayToast("Your name was updated successfully.");
		}

		@Override
		public void ErrorOccured() {
		}
		
	}    
	
	/**
	 * Creates the server account linked to the Facebook login, under the given display name.
	 */
	public static class CreateFacebookConsumer implements AsyncDataListener<RestUserCreateFacebookPostRequest, RestUserCreateFacebookPostRequest> {
		private SocialSettingsActivity activity;
		
		public void Create(SocialSettingsActivity activity, String displayName) {
	        this.activity = activity;
	        UserCreateFacebook facebook = new UserCreateFacebook();
	        facebook.addEventListener(this);
	        facebook.CreateFacebook(activity.getApplicationContext(), displayName);
		}

		@Override
		public void DataReceived(AsyncDataEvent<RestUserCreateFacebookPostRequest> event) {			
		}

		@Override
		public void DataSubmitted(AsyncDataEvent<RestUserCreateFacebookPostRequest> event) {
			activity.uploadFacebookAvatar();
			activity.loadUser();
			activity.updateMyVisitsList();
		}

		@Override
		public void ErrorOccured() {
		}
		
	}
}

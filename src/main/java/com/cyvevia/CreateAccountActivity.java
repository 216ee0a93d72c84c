/*
 * Runs a two-step sign-up screen. A Create press checks the form and posts the username, password
 * and display name through CreateUserConsumer. When the server's status is AccountCreationSuccess,
 * the form is swapped for an avatar panel. Tapping the avatar button opens PhotoSelectorActivity,
 * and the photo it returns is loaded into _avatarPhoto and shown on that button. Finish uploads
 * the bitmap through UploadAvatarConsumer, which closes the screen on success, while Skip closes
 * it at once. Both consumers keep a reference to this activity and reset the wait layout and
 * buttons from their callbacks.
 */
package com.cyvevia;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import com.cyvevia.data.AsyncDataEvent;
import com.cyvevia.data.AsyncDataListener;
import com.cyvevia.data.PhotoAsyncUploader;
import com.cyvevia.data.UserCreate;
import com.cyvevia.data.rest.RestUserCreatePostRequest;
import com.cyvevia.data.rest.RestUserPrivateResponse;
import com.cyvevia.data.rest.RestUserShared;

import java.io.FileNotFoundException;
import java.io.IOException;

public class CreateAccountActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Each consumer is created once per activity instance and rebound to it on every post call.
	 * Their callbacks reach straight into the package-private fields below.
	 */
	CreateUserConsumer _createUserConsumer = new CreateUserConsumer();
	UploadAvatarConsumer _uploadAvatarConsumer = new UploadAvatarConsumer();
	
	/**
	 * Made visible when a network request starts, and hidden again by whichever consumer callback
	 * fires.
	 */
	LinearLayout _userWaitLayout;
	Button _createButton;
	Button _finishButton;
	ProgressBar _userSaveProgressBar;
	/**
	 * Stays null until a photo loads in onActivityResult. Finish passes this field unchanged, so
	 * it is null if no photo has been loaded yet.
	 */
	Bitmap _avatarPhoto;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.create_account);
	    
	    _userWaitLayout = (LinearLayout) findViewById(R.id.UserWaitLayout);
	    
	    _createButton = (Button) findViewById(R.id.CreateButton);
	    _createButton.setOnClickListener(this);
	    
	    _finishButton = (Button) findViewById(R.id.FinishButton);
	    _finishButton.setOnClickListener(this);
	    
	    Button skipButton = (Button) findViewById(R.id.SkipButton);
	    skipButton.setOnClickListener(this);
	}
	
	/**
	 * Called only from CreateUserConsumer.DataSubmitted after a successful creation. The avatar
	 * button's listener is registered here rather than in onCreate, so it only responds once this
	 * panel has been shown.
	 */
	private void displaySelectAvatar()
	{
		ScrollView createAccountScrollView = (ScrollView) findViewById(R.id.createAccountScrollView);
	    ScrollView avatarScrollView = (ScrollView) findViewById(R.id.avatarScrollView);
	    
	    createAccountScrollView.setVisibility(View.GONE);
	    avatarScrollView.setVisibility(View.VISIBLE);
	    
	    ImageButton avatarButton = (ImageButton) findViewById(R.id.imageButton1);
	    avatarButton.setOnClickListener(this);
	}
	

    private void displaySavedMessage(RestUserPrivateResponse user)
    {
 	   displayToast(user.ResultMessage);
    }

	private void displayToast(String text)
    {
 	   Context context = getApplicationContext();
	   int duration = Toast.LENGTH_LONG;

	   Toast toast = Toast.makeText(context, text, duration);
	   toast.setGravity(Gravity.CENTER, 0, 0);
	   toast.show();
    }
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.CreateButton)
		{
			// Despite the variable name, checkAccountInfo also checks the username and display
			// name. A false result means a toast has already explained what is wrong.
			boolean passwordsMatch = checkAccountInfo();
			if (passwordsMatch)
			{
				// Create is hidden while the request runs so it cannot be submitted twice. Both
				// CreateUserConsumer callbacks make it visible again.
				_userWaitLayout.setVisibility(View.VISIBLE);
				_createButton = (Button) findViewById(R.id.CreateButton);
				_createButton.setVisibility(View.GONE);
				
				EditText usernameTextView = (EditText) findViewById(R.id.UsernameEditText);
			    EditText passwordTextView = (EditText) findViewById(R.id.PasswordEditText);
			    EditText displayNameTextView = (EditText) findViewById(R.id.CreateDisplayNameEditText);
			    _createUserConsumer.PostUser(this,
				    		usernameTextView.getText().toString(),
				    		passwordTextView.getText().toString(),
				    		displayNameTextView.getText().toString());
			}
		}
		else if(v.getId() == R.id.imageButton1)
		{
            try{
                Intent photoSelectorActivityIntent = new Intent(this, PhotoSelectorActivity.class);
                // onActivityResult does not check request code 1, so any OK result is treated as a
                // photo pick.
                startActivityForResult(photoSelectorActivityIntent, 1);
            }
            catch(ActivityNotFoundException anfe){
                Log.e("2","No camera: "+anfe);
            }
            catch(Exception e)
            {
                Log.e("2","Cannot make photo: "+e);
            }
		}
		else if(v.getId() == R.id.FinishButton)
		{
			_userWaitLayout.setVisibility(View.VISIBLE);
			_uploadAvatarConsumer.PostAvatar(this, _avatarPhoto);
		}
		else if(v.getId() == R.id.SkipButton)
		{
			this.finish();
		}
		
	}
	
	/**
	 * Checks run in a fixed order: empty username first, then that the passwords match and are
	 * non-empty, then the display name. The first failure shows a toast and returns false. For
	 * example, username "a", password "x" and confirm "y" shows the mismatch toast and returns
	 * false, even if the display name is empty. The confirm field is only compared here and is
	 * never sent.
	 */
	private boolean checkAccountInfo()
	{
	    EditText usernameEditText = (EditText) findViewById(R.id.UsernameEditText);
	    EditText passwordTextView = (EditText) findViewById(R.id.PasswordEditText);
	    EditText confirmPasswordTextView = (EditText) findViewById(R.id.ConfirmPasswordEditText);
	    
	    EditText displayNameEditText = (EditText) findViewById(R.id.CreateDisplayNameEditText);
	    
		String username = usernameEditText.getText().toString();
		String password = passwordTextView.getText().toString();
		String confirmPassword = confirmPasswordTextView.getText().toString();
		String displayName = displayNameEditText.getText().toString();
		
		boolean returnValue = false;
		if (username.equals("")) { displayToast("Please enter a username.");  }
		else if (password.equals(confirmPassword) && !password.equals("")) {
			if (displayName.equals("")) { displayToast("Please enter a display name");  }
			else { returnValue = true;  }
			
		}
		else { displayToast("Please make sure you passwords match and are not blank."); }
		
		return returnValue;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         
        // Cancelling leaves any earlier photo in place. An OK result must carry the URI as the
        // "photoUri" parcelable extra.
        if (resultCode == RESULT_OK) {
        	Bundle extras= data.getExtras();
		    Uri uri=(Uri)extras.getParcelable("photoUri");
            try {
				// On either exception the method returns before updating the button. The
				// assignment never completed, so _avatarPhoto and the button keep the previous
				// photo.
				_avatarPhoto = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				displayToast("Unfortunately we were unable to use the photo you selected.  Please try another one.");
				return;
			} catch (IOException e) {
				e.printStackTrace();
				displayToast("Unfortunately we were unable to use the photo you selected.  Please try another one.");
				return;
			}
  
            ImageButton avatarButton = (ImageButton) findViewById(R.id.imageButton1);            
			avatarButton.setImageBitmap(_avatarPhoto);
		}
		
    }
	
	/**
	 * Listens to UserCreate. Only DataSubmitted, which carries the server's response, and
	 * ErrorOccured do any work.
	 */
	static public class CreateUserConsumer implements AsyncDataListener<RestUserCreatePostRequest,RestUserPrivateResponse>
	{
		private CreateAccountActivity activity;
		public void PostUser(CreateAccountActivity activity, String username, String password, String displayName)
		{
			this.activity = activity;
			UserCreate user = new UserCreate();
            user.addEventListener(this);
            user.CreateUser(activity.getApplicationContext(),
            		username, password, displayName);
		}
		
	    @Override
	    public void DataSubmitted(AsyncDataEvent<RestUserPrivateResponse> args) {
	    	activity._userWaitLayout.setVisibility(View.GONE);
	    	activity._createButton.setVisibility(View.VISIBLE);
	    	
	    	activity.displaySavedMessage(args.Data);
	    	// The integer AccountStatus is converted to the enum. Any other status leaves the form
	    	// in place with Create visible again, so the user can edit the fields and retry after
	    	// reading the server's message.
	    	if (RestUserShared.UserAccountStatus.fromInteger(args.Data.AccountStatus) == RestUserShared.UserAccountStatus.AccountCreationSuccess)
	    	{
	    		activity.displaySelectAvatar();
	    	}
	    }
	    
	    @Override
	    public void DataReceived(AsyncDataEvent<RestUserCreatePostRequest> args) {}
		
		/**
		 * On failure the form is restored in the same way as after a non-success response, but a
		 * fixed message replaces the server's text.
		 */
		@Override
	    public void ErrorOccured() {
	    	activity._userWaitLayout.setVisibility(View.GONE);
	    	activity._createButton.setVisibility(View.VISIBLE);
	    	activity.displayToast("We were unable to create your account at this time, probably due to poor data service.");
		}
	}
	
	static public class UploadAvatarConsumer implements AsyncDataListener<String,String>
	{
		private CreateAccountActivity activity;
		public void PostAvatar(CreateAccountActivity activity, Bitmap photo)
		{
			this.activity = activity;
			PhotoAsyncUploader uploader = new PhotoAsyncUploader();
            uploader.addEventListener(this);
            uploader.PostUserAvatar(activity.getApplicationContext(), photo);
		}
		
	    @Override
	    public void DataSubmitted(AsyncDataEvent<String> args) {
	    	activity._userWaitLayout.setVisibility(View.GONE);
	    	activity._finishButton.setVisibility(View.VISIBLE);
	    	activity.displayToast("Avatar Uploaded Successfully");
	    	
	    	// Finish is made visible and a toast is shown just before the activity closes. The
	    	// toast uses the application context, so it outlives the screen.
	    	activity.finish();
	    }
	    
	    @Override
	    public void DataReceived(AsyncDataEvent<String> args) {}
		
		@Override
	    public void ErrorOccured() {
	    	activity._userWaitLayout.setVisibility(View.GONE);
	    	activity._finishButton.setVisibility(View.VISIBLE);
	    	activity.displayToast("We had a problem while uploading your avatar");
		}
	}
}

/*
 * init must be called before the first click, because it supplies the Activity, Facebook instance
 * and permissions that onClick uses. On a valid session, a click starts an asynchronous logout;
 * when it completes, the stored session is cleared, the image switches to login and onLogoutFinish
 * fires. Without a valid session, a click opens Facebook authorization; success saves the session,
 * switches to the logout image and fires onLoginSuccess, and a cancel reports a login error.
 */
package com.cyvevia;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

/**
 * The Facebook login button. It shows the login or logout image by session state; a click logs
 * in when there is no valid session and logs out when there is one, firing SessionEvents.
 */
public class LoginButton extends ImageButton implements View.OnClickListener {

	private Activity mActivity;
	private Facebook mFacebook;
	private String[] mPermissions;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(Activity activity, Facebook facebook, String[] permissions) {
		mActivity = activity;
		mFacebook = facebook;
		mPermissions = permissions;
		// Reads the session's state at this moment, so a session restored before init shows the
		// logout image.
		setImageResource(facebook.isSessionValid() ? R.drawable.logout_button : R.drawable.login_button);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (mFacebook.isSessionValid()) {
			// Listeners hear the begin event before the network logout starts.
			SessionEvents.onLogoutBegin();
			AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFacebook);
			asyncRunner.logout(getContext(), new BaseRequestListener() {
				public void onComplete(String response, Object state) {
					SessionStore.clear(getContext());
					setImageResource(R.drawable.login_button);
					SessionEvents.onLogoutFinish();
				}
			});
		} else {
			mFacebook.authorize(mActivity, mPermissions, new Facebook.DialogListener() {
				public void onComplete(Bundle values) {
					SessionStore.save(mFacebook, getContext());
					setImageResource(R.drawable.logout_button);
					SessionEvents.onLoginSuccess();
				}

				public void onCancel() {
					SessionEvents.onLoginError("Action Canceled");
				}
			});
		}
	}
}

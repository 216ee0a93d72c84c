/*
 * Starts the system image picker as soon as it is created. It finishes itself in onActivityResult,
 * turning the picker's answer into its own result.
 */
package com.cyvevia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Lets the user pick an image from the device and returns its Uri as the parcelable extra
 * "photoUri" with RESULT_OK. Anything else comes back as RESULT_CANCELED.
 */
public class PhotoSelectorActivity extends Activity {

	private static final int PICK_IMAGE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a recreation the first picker is still open and answers here.
		if (savedInstanceState == null) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_IMAGE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked because only one request is ever started. A missing
		// Intent or missing Uri counts as cancelled.
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			Intent result = new Intent();
			result.putExtra("photoUri", data.getData());
			setResult(RESULT_OK, result);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}

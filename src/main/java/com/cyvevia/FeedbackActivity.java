/*
 * Collects an e-mail address and feedback text, checks that both are non-blank, and sends them
 * through an asynchronous Feedback object that reports back to this activity. While a send is in
 * progress, the submit button is replaced by a progress bar. DataSubmitted ends the activity with
 * RESULT_OK, and ErrorOccured restores the button and shows a toast so the user can retry.
 */
package com.cyvevia;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cyvevia.data.AsyncDataEvent;
import com.cyvevia.data.AsyncDataListener;
import com.cyvevia.data.Feedback;

public class FeedbackActivity extends Activity implements AsyncDataListener<Feedback, Feedback>, View.OnClickListener {
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        
        Button submitButton = (Button) findViewById(R.id.SendFeedbackButton);
        submitButton.setOnClickListener(this);
    }
	
    public void onClick(View view){
    	
    	EditText emailEditText = (EditText)findViewById(R.id.EmailAddressEditText);
    	EditText feedbackEditText = (EditText)findViewById(R.id.FeedbackEditText);
    	
    	
    	String email = emailEditText.getText().toString();
    	String feedback = feedbackEditText.getText().toString();
    	
    	// Trimming rejects whitespace-only input. The e-mail is checked first, so only one toast
    	// appears per tap even when both fields are blank.
    	if (email == null || email.trim().equals("") || email.length() == 0){
        	Context context = getApplicationContext();
        	CharSequence text = "Please enter your e-mail address so we can get back to you.";
        	int duration = Toast.LENGTH_LONG;

        	Toast toast = Toast.makeText(context, text, duration);
        	toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 20);
        	toast.show();
    	}
    	else if (feedback == null || feedback.trim().equals("") || feedback.length() == 0){
        	Context context = getApplicationContext();
        	CharSequence text = "Please provide feedback, we'd love to hear what you have to say.";
        	int duration = Toast.LENGTH_LONG;

        	Toast toast = Toast.makeText(context, text, duration);
        	toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 20);
        	toast.show();
    	}
    	else {
    		((Button)findViewById(R.id.SendFeedbackButton)).setVisibility(android.view.View.GONE);
    		((ProgressBar)findViewById(R.id.ProgressBar)).setVisibility(android.view.View.VISIBLE);
    		
    		Feedback feedbackAsync = new Feedback();
    		// The listener must be registered before SendFeedback so that the completion or error
    		// callback reaches this activity.
    		feedbackAsync.addEventListener(this);
    		feedbackAsync.SendFeedback(this, email, feedback);
    	
    	}
    }
	
	public void DataReceived(AsyncDataEvent<Feedback> event){
		
	}
	
	public void DataSubmitted(AsyncDataEvent<Feedback> event){
    	// RESULT_OK tells the activity that started this screen that the feedback was sent.
    	setResult(Activity.RESULT_OK);
    	finish();
	}
	
    public void ErrorOccured(){
		Button submitButton = (Button) findViewById(R.id.SendFeedbackButton);
		submitButton.setVisibility(View.VISIBLE);
		((ProgressBar)findViewById(R.id.ProgressBar)).setVisibility(View.GONE);
		
    	Context context = getApplicationContext();
    	CharSequence text = "There was a problem while submitting your feedback.  Your data connection probably isn't very good right now.  Please try again later.";
    	int duration = Toast.LENGTH_LONG;

    	Toast toast = Toast.makeText(context, text, duration);
    	toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 20);
    	toast.show();
    	
    }
}

/*
 * Shows a full-screen feedback form built in code and submits it as a support request. A caller
 * gets a handle from create(), may replace the static texts with the setters, then calls open(),
 * which starts the activity with an isShowSubj extra; onCreate reads that extra to decide whether
 * a subject field is laid out. Views get fixed ids so onClick can find the cancel and send buttons
 * and read the text fields. A valid e-mail is passed with the subject and body to
 * MRGSSupport.sendWithEMail and the screen closes; otherwise a toast asks again. onStart and
 * onStop report the screen to MRGService.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

public class MRGSSendFeedbackActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Default English texts, shown until a setter replaces them.
	 */
	private static String _FeedBackSendFeedBackTitle = "Send Feedback";
	private static String _FeedBackTitle = "If you have any questions and/or problems, don't hesitate to contact us. Thank you.";
	private static String _FeedBackEmailTitle = "Email: your@email.here";
	private static String _FeedBackSubjectTitle = "Subj: Write subject of mail here";
	private static String _FeedBackBodyTitle = "Body: Text of question and/or problems";
	private static String _FeedBackSendButton = "Send";
	private static String _FeedBackCancelButton = "Cancel";
	private static String _FeedBackEmailNotValid = "Please enter valid e-mail address";
	/**
	 * Whether the subject field is shown; onCreate overwrites it from the isShowSubj extra, which
	 * is false when absent.
	 */
	private Boolean _FeedBackSubject = false;

	/**
	 * Returns an instance that the system never starts, used as a handle for open() and the
	 * setters; the visible screen is a separate instance that Android creates from open()'s
	 * intent.
	 */
	public static MRGSSendFeedbackActivity create() {
		return new MRGSSendFeedbackActivity();
	}

	private static boolean isValidEmail(CharSequence target) {
		return (target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches());
	}

	@Override
	public void onClick(View v) {
		// Ids match the setId calls in onCreate: 200122369 is the cancel button and 200122370 is
		// the send button.
		switch (v.getId()) {
		case 200122369:
			finish();
			break;
		case 200122370:
			// The subject view exists only when isShowSubj was true; otherwise findViewById gives
			// null and the ternary below sends an empty subject.
			EditText mEmail = (EditText) findViewById(200122373);
			EditText mSubject = (EditText) findViewById(200122374);
			EditText mBody = (EditText) findViewById(200122375);
			// Nothing is sent and the screen stays open until the e-mail passes; the toast shows
			// the current _FeedBackEmailNotValid text.
			if (isValidEmail(mEmail.getText())) {
				MRGSSupport.sendWithEMail(mEmail.getText() != null ? mEmail.getText().toString() : "", mSubject != null ? (mSubject.getText() != null ? mSubject.getText().toString() : "") : "", mBody.getText() != null ? mBody.getText().toString() : "");
				finish();
			} else
				Toast.makeText(this, _FeedBackEmailNotValid, Toast.LENGTH_LONG).show();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before any view is built, because both the subject field and the body's position
		// depend on it.
		_FeedBackSubject = getIntent().getBooleanExtra("isShowSubj", false);
		// Window features must be requested before setContentView, which runs at the end of this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
	    // Converts dp to pixels with +0.5 and an int cast: at density 2, 4 dp gives 8.5 → 8 and 16
	    // dp gives 32.5 → 32, while -5 dp gives -10 + 0.5 = -9.5, which truncates toward zero to
	    // -9. That negative value becomes the top margin of the subject and body, pulling each up
	    // against the field above.
	    DisplayMetrics metrics = getResources().getDisplayMetrics();
	    float px2 = 4 * metrics.density; 
	    final int _Padding2 = (int)(px2 + 0.5f);
	    float px16 = 16 * metrics.density; 
	    final int _Padding = (int)(px16 + 0.5f);
	    float px4 = -5 * metrics.density; 
	    final int _Padding4 = (int)(px4 + 0.5f);
	    
		// Root layout filling the screen; each child is placed by RelativeLayout rules that refer
		// to sibling ids, so every sibling gets its id before a rule uses it.
		RelativeLayout mContainer = new RelativeLayout(this);
		LayoutParams mContainerLayout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mContainer.setLayoutParams(mContainerLayout);
		mContainer.setBackgroundColor(Color.rgb(230, 230, 235));
		mContainer.setPadding(_Padding, _Padding, _Padding, _Padding);
		
		Button mCancel = new Button(this);
		mCancel.setOnClickListener(this);
		mCancel.setId(200122369);
		mCancel.setText(_FeedBackCancelButton);
		LayoutParams mBtnsLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mBtnsLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mBtnsLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mCancel.setLayoutParams(mBtnsLayout);
		mContainer.addView(mCancel);

		Button mSend = new Button(this);
		mSend.setOnClickListener(this);
		mSend.setId(200122370);
		// Two leading spaces keep the label apart from the e-mail icon drawn at the button's left.
		mSend.setText("  " + _FeedBackSendButton);
		mBtnsLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mBtnsLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mBtnsLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mSend.setLayoutParams(mBtnsLayout);
		mSend.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
				android.R.drawable.ic_dialog_email), null, null, null);
		mContainer.addView(mSend);
	    
	    // Intro text spans the width under the buttons; the e-mail, subject and body fields align
	    // their left and right edges to it.
	    TextView mTextView = new TextView(this, null, android.R.attr.textAppearanceSmall);
	    mTextView.setId(200122371);
	    Log.d("[FEED_BACK]", "write0 = "+_FeedBackTitle);
	    mTextView.setText(_FeedBackTitle);
	    mBtnsLayout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	    mBtnsLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    mBtnsLayout.addRule(RelativeLayout.BELOW, mCancel.getId());
	    mTextView.setLayoutParams(mBtnsLayout);
	    mTextView.setTypeface(Typeface.DEFAULT_BOLD);
	    mContainer.addView(mTextView);
	    
	    // Title sits between the two buttons: top-aligned with cancel, right of cancel, left of
	    // send and above the intro text, with its text centered.
	    TextView mHeaderView = new TextView(this, null, android.R.attr.textAppearanceMedium);
	    mHeaderView.setId(200122372);
	    Log.d("[FEED_BACK]", "write = "+_FeedBackSendFeedBackTitle);
	    mHeaderView.setText(_FeedBackSendFeedBackTitle);
	    mBtnsLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    mBtnsLayout.addRule(RelativeLayout.ALIGN_TOP, mCancel.getId());
	    mBtnsLayout.addRule(RelativeLayout.RIGHT_OF, mCancel.getId());
	    mBtnsLayout.addRule(RelativeLayout.LEFT_OF, mSend.getId());
	    mBtnsLayout.addRule(RelativeLayout.ABOVE, mTextView.getId());
	    mHeaderView.setLayoutParams(mBtnsLayout);
	    mHeaderView.setGravity(Gravity.CENTER);
	    mHeaderView.setGravity(Gravity.CENTER);
	    mHeaderView.setTypeface(Typeface.DEFAULT_BOLD);
	    mContainer.addView(mHeaderView);
	    
	    // Single-line field with the e-mail keyboard variant directly below the intro text; its
	    // text is what onClick validates.
	    EditText mEmail = new EditText(this);
	    mEmail.setId(200122373);
	    LayoutParams mEmailLayout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	    mEmailLayout.addRule(RelativeLayout.BELOW, mTextView.getId());
	    mEmailLayout.addRule(RelativeLayout.ALIGN_LEFT, mTextView.getId());
	    mEmailLayout.addRule(RelativeLayout.ALIGN_RIGHT, mTextView.getId());
	    mEmail.setLayoutParams(mEmailLayout);
	    mEmail.setMaxLines(1);
	    mEmail.setBackgroundResource(android.R.drawable.editbox_background);
	    mEmail.setPadding(_Padding, _Padding2, _Padding, _Padding2);
	    mEmail.setHint(_FeedBackEmailTitle);
	    mEmail.setInputType(InputType.TYPE_CLASS_TEXT | 
	    		InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	    mEmail.setEms(10);
	    mContainer.addView(mEmail);
	    
	    // Stays null when the subject is hidden, so then no view carries id 200122374.
	    EditText mSubject = null;
	    if (_FeedBackSubject) {
	    	mSubject = new EditText(this);
	    	mSubject.setId(200122374);
	    	LayoutParams mSubjectLayout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	    	mSubjectLayout.addRule(RelativeLayout.BELOW, mEmail.getId());
	    	mSubjectLayout.addRule(RelativeLayout.ALIGN_LEFT, mTextView.getId());
	    	mSubjectLayout.addRule(RelativeLayout.ALIGN_RIGHT, mTextView.getId());
	    	mSubjectLayout.setMargins(0, _Padding4, 0, 0);
	    	mSubject.setLayoutParams(mSubjectLayout);
	    	mSubject.setMaxLines(1);
	    	mSubject.setBackgroundResource(android.R.drawable.editbox_background);
	    	mSubject.setPadding(_Padding, _Padding2, _Padding, _Padding2);
	    	mSubject.setHint(_FeedBackSubjectTitle);
	    	mSubject.setInputType(InputType.TYPE_CLASS_TEXT |
	    			InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT);
	    	mSubject.setEms(10);
	    	mContainer.addView(mSubject);
	    }
	    
	    EditText mBody = new EditText(this);
	    mBody.setId(200122375);
	    // Body fills the remaining space and hangs below the subject when it is shown, or below
	    // the e-mail otherwise.
	    LayoutParams mBodyLayout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	    if (_FeedBackSubject) {
	    	if (mSubject != null) {
	    		mBodyLayout.addRule(RelativeLayout.BELOW, mSubject.getId());
	    	}
	    }
	    else {
    	    mBodyLayout.addRule(RelativeLayout.BELOW, mEmail.getId());
	    }
	    mBodyLayout.addRule(RelativeLayout.ALIGN_LEFT, mTextView.getId());
	    mBodyLayout.addRule(RelativeLayout.ALIGN_RIGHT, mTextView.getId());
	    mBodyLayout.setMargins(0, _Padding4, 0, 0);
	    mBody.setLayoutParams(mBodyLayout);
	    mBody.setBackgroundResource(android.R.drawable.editbox_background);
	    mBody.setPadding(_Padding, _Padding2, _Padding, _Padding2);
	    mBody.setHint(_FeedBackBodyTitle);
	    mBody.setInputType(InputType.TYPE_CLASS_TEXT | 
	    		InputType.TYPE_TEXT_FLAG_MULTI_LINE );
	    mBody.setEms(10);
	    mBody.setVerticalScrollBarEnabled(true);
	    // Multi-line input whose text starts at the top left rather than centered vertically.
	    mBody.setGravity(Gravity.TOP | Gravity.LEFT);
	    mContainer.addView(mBody);

	    setContentView(mContainer);
	}
	
	@Override
	protected void onStart() {		
		super.onStart();
		// Reports the screen under the class name and lets MRGService track this activity's start;
		// onStop sends the matching stop.
		MRGService.instance().sendGAScreen(MRGSSendFeedbackActivity.class.getName());
		MRGService.instance().onStart(this);
	}

	@Override
	protected void onStop() {		
		super.onStop();		
		MRGService.instance().onStop(this);
	}

	public void open() {
		// Starts the form with the subject field shown.
		open(true);
	}
	
	/**
	 * isShowSubj reaches the started activity through the intent, and the texts are shared by every
	 * instance. It is launched from the MRGService context, which needs FLAG_ACTIVITY_NEW_TASK.
	 */
	public void open(boolean isShowSubj) {
		Intent intent = new Intent(MRGService.instance().getContext(), MRGSSendFeedbackActivity.class);
		intent.putExtra("isShowSubj", isShowSubj);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MRGService.instance().getContext().startActivity(intent);
	}

    /**
     * The texts are static, so the screen that open() starts next and its toast show them.
     */
    public void setFeedBackBodyTitle(String str) {
    	// Each setter logs the call through MRGSLog.function() and then replaces one static text,
    	// storing a null as given.
    	MRGSLog.function();
    	_FeedBackBodyTitle = str;
    }

    public void setFeedBackCancelButton(String str) {
    	MRGSLog.function();
    	_FeedBackCancelButton = str;
    }

    public void setFeedBackEmailNotValid(String str) {
    	MRGSLog.function();
    	_FeedBackEmailNotValid = str;
    }

    public void setFeedBackEmailTitle(String str) {
    	MRGSLog.function();
    	_FeedBackEmailTitle = str;
    }

    public void setFeedBackSendButton(String str) {
    	MRGSLog.function();
    	_FeedBackSendButton = str;
    }

    public void setFeedBackSendFeedBackTitle(String str) {
    	MRGSLog.function();
    	Log.d("[FEED_BACK]", "sendBackTitle = "+str);
    	_FeedBackSendFeedBackTitle = str;
    }

    public void setFeedBackSubject(Boolean bool) {
    	MRGSLog.function();
    	_FeedBackSubject = bool;
    }

    public void setFeedBackSubjectTitle(String str) {
    	MRGSLog.function();
    	_FeedBackSubjectTitle = str;
    }

    public void setFeedBackTitle(String str) {
    	MRGSLog.function();
    	Log.d("[FEED_BACK]", "sendTitle = "+str);
    	_FeedBackTitle = str;
    }
}

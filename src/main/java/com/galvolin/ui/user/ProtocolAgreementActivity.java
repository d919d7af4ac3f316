/*
 * Displays the agreement text from the galvolin_protocol string resource in a scrolling TextView
 * built in code, with no layout file and no other controls.
 */
package com.galvolin.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galvolin.R;

/**
 * Shows the user agreement.
 */
public class ProtocolAgreementActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(R.string.galvolin_protocol);
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(text);
		setContentView(scrollView);
	}
}

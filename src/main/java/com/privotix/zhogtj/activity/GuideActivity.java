/*
 * Shows the guide layout and waits for its enter button.
 */
package com.privotix.zhogtj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.privotix.zhogtj.R;

/**
 * The guide shown once per version; its button enters the main screen.
 */
public class GuideActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		findViewById(R.id.btn_guide_enter).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any click this activity receives starts MainActivity. Finishing afterwards drops the
		// guide from the back stack, so back from the main screen does not return to it.
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}

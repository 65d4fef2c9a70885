/*
 * Shows the "error" string extra from the launching intent in the error_msg TextView; without that
 * extra getStringExtra returns null, which replaces the empty default.
 */
package com.lanveria.made;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lanveria.texas.engine.game.R;

public class ErrorActivity extends Activity {
	
	private TextView errorMsg;
	private String info = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.error);
		
		Intent intent = getIntent();
		// A missing extra yields null here; TextView.setText treats null as empty text.
		info = intent.getStringExtra("error");
		
		initView();
	}

	private void initView() {
		errorMsg = findViewById(R.id.error_msg);		
		errorMsg.setText(info);
	}

}

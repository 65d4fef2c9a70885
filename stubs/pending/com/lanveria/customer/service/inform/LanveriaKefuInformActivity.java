package com.lanveria.customer.service.inform;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

/**
 * Compile placeholder for src/main/java/.../inform/LanveriaKefuInformActivity.java while that file
 * is on the build's excludes (it needs the advice/appeal/report screens' tab adapter and
 * fragments); the chat screens' menu opens it. stubs/pending is on javac's sourcepath only, so this
 * class is compiled only while no source root gives the real one: taking the real file off the
 * excludes supersedes it (then delete this file). It opens with the menu's title
 * (extra m_menu_title_name) and nothing else.
 */
public class LanveriaKefuInformActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText(getIntent().getCharSequenceExtra("m_menu_title_name"));
		setContentView(title);
	}
}

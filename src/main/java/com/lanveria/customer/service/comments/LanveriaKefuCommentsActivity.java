package com.lanveria.customer.service.comments;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

/**
 * The advice (comments) screen, as far as the chat's menu needs it: it opens with the menu's title
 * (extra m_menu_title_name). Its form and history come with the advice/appeal/report screens.
 */
public class LanveriaKefuCommentsActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText(getIntent().getCharSequenceExtra("m_menu_title_name"));
		setContentView(title);
	}
}

/*
 * Tests the Game's top toast and plain alert, and the engine's IME edit box. The box is opened
 * through AppActivity.openIMEEdit, and its text goes back to the engine when it closes.
 */
package com.lanveria.made;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.activity.Game;
import com.lanveria.start.LuaDriver;
import com.lanveria.texas.engine.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	@Test
	public void toastAtTheTopAndPlainAlert() {
		Game game = LuaDriver.start();
		// Text of only spaces shows no toast at all.
		game.showToastTopDuration("   ", 1000);
		assertEquals(0, ShadowToast.shownToastCount());
		game.showToastTopDuration("hello", 3000);
		Toast toast = ShadowToast.getLatestToast();
		assertEquals("hello", ((TextView) toast.getView().findViewById(R.id.text)).getText().toString());
		// A duration of 3000 ms is shown as LENGTH_LONG.
		assertEquals(Toast.LENGTH_LONG, toast.getDuration());

		game.showDialog("title", "message");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("message", shadowOf(alert).getMessage().toString());
	}

	@Test
	public void engineInputBoxHandsItsTextToTheEngine() {
		LuaDriver.start();
		AppActivity.openIMEEdit("typed".getBytes(), "Name".getBytes(), 0, 1, 0, 20);
		LuaDriver.settle();
		AppEditBoxDialog box = (AppEditBoxDialog) ShadowDialog.getLatestDialog();
		assertTrue(box.isShowing());
		assertEquals("typed", box.mInputEditText.getText().toString());
		box.mInputEditText.setText("changed");
		// The Done action closes the box and hands the changed text to the engine as
		// stub.ime_text, with ime_type 1. It also sets the soft input height back to 0.
		box.mInputEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		LuaDriver.settle();
		assertFalse(box.isShowing());
		assertEquals("changed", LuaDriver.sys("stub.ime_text"));
		assertEquals("1", LuaDriver.sys("stub.ime_type"));
		assertEquals(0, LuaDriver.dictInt("softInput", "height"));

		// A null title is accepted.
		AppActivity.openIMEEdit("again".getBytes(), null, 0, 1, 0, 20);
		LuaDriver.settle();
		// closeIMEEdit returns the text of the open box, and returns "" when no box is open.
		assertEquals("again", AppActivity.closeIMEEdit());
		assertEquals("", AppActivity.closeIMEEdit());
	}
}

package com.lanveria.widget;

import static org.junit.Assert.*;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.lanveria.start.LuaDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HiddenEditDialogTest {

	private static final String SOFT_INPUT = "com.lanveria.entity.utils.SoftInputUtil";

	@Test
	public void luaDrivesTheHiddenInputBox() {
		LuaDriver.start();
		LuaDriver.command(SOFT_INPUT, "showHiddenEditDialog", "ime",
				"{\"content\":\"hi\",\"inputMode\":6,\"inputFlag\":1,\"inputReturnType\":2,\"inputMaxLength\":5}");
		HiddenEditDialog box = (HiddenEditDialog) ShadowDialog.getLatestDialog();
		assertTrue(box.isShowing());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
				box.mInputEditText.getInputType());
		assertEquals("hi", LuaDriver.dict("softInput", "inputChar"));
		// Unseen, but it takes the focus for the keyboard.
		LuaDriver.advance(300);
		assertTrue(box.mInputEditText.isFocused());

		// Each edit reaches Lua with action 0, cut to the longest length.
		box.mInputEditText.setText("hello world");
		LuaDriver.settle();
		assertEquals("hello", LuaDriver.dict("softInput", "inputChar"));
		assertEquals(0, LuaDriver.dictInt("softInput", "action"));

		// Send: the final text with action 1, the box closes and Lua hears "sendText".
		box.mInputEditText.onEditorAction(EditorInfo.IME_ACTION_SEND);
		LuaDriver.settle();
		assertFalse(box.isShowing());
		assertEquals(1, LuaDriver.dictInt("softInput", "action"));
		assertEquals(0, LuaDriver.dictInt("softInput", "height"));
		assertEquals("sendText", LuaDriver.dict("LuaEventCall", "LuaEventCall"));

		// Lua's closeEditIme closes a shown box.
		LuaDriver.command(SOFT_INPUT, "showHiddenEditDialog", "ime", "{\"content\":\"x\",\"inputMode\":6,\"inputFlag\":1}");
		HiddenEditDialog second = (HiddenEditDialog) ShadowDialog.getLatestDialog();
		assertTrue(second.isShowing());
		LuaDriver.command("com.lanveria.entity.sysInfo.SystemManager", "closeEditIme", "close_ime", "{}");
		assertFalse(second.isShowing());
		assertEquals("event_ime_height_change", LuaDriver.sys("stub.call_lua"));
	}
}

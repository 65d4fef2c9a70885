/*
 * Robolectric tests of the three-step appeal screen against FormsServer. Step one needs the stolen
 * account id, the amount and a date from the picker; step two the common IP, both login dates and
 * the last amount; step three a choice where only agree enables the commit. The form goes out as
 * "appeal" and joins the history. When the server answers status "3" with err_info naming fields,
 * the re-appeal row refills the form in the flag colour and keeps next off until each flagged
 * field changes, then sends resubmit "1" with the appeal's id.
 */
package com.lanveria.customer.service;

import static com.lanveria.customer.service.FormsServer.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lanveria.customer.service.complain.LanveriaKefuComlainActivity;
import com.lanveria.customer.service.model.Appeal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ComplainScreenTest {

	@Rule
	public final FormsServer server = new FormsServer();

	@Test
	public void appealTakesThreeCheckedStepsAndIsSentAgainWithTheFlaggedFieldsChanged() throws Exception {
		Bundle station = station("appeal-1", true);
		LanveriaKefuComlainActivity screen = open(LanveriaKefuComlainActivity.class, station).get();
		View next = screen.findViewById(R.id.btn_next);
		type(screen, R.id.et_stolen_id, "12345");
		type(screen, R.id.et_stolen_amount, "5000");
		// Id and amount are not enough while the date is empty.
		assertFalse(next.isEnabled());
		tap(screen.findViewById(R.id.et_stolen_date));
		// The picker's default is accepted, so the date is read back and only checked not to lie
		// in the future.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		String picked = text(screen, R.id.et_stolen_date);
		assertFalse(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(picked).after(new Date()));
		assertTrue(next.isEnabled());
		next.performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.complain_step2).getVisibility());
		type(screen, R.id.et_common_ip, "10.0.0.7");
		type(screen, R.id.et_first_login_date, "2024-01-02 10:00");
		type(screen, R.id.et_last_login_date, "2024-03-04 20:00");
		// Three of step two's fields are filled; next stays off until the last amount is given.
		assertFalse(next.isEnabled());
		type(screen, R.id.et_last_amount, "100");
		next.performClick();
		// The agreement text quotes the account id typed in step one.
		assertTrue(text(screen, R.id.tv_complain_agreements).contains(" account ID:12345 and return "));
		int formText = screen.getColor(R.color.lanveria_kefu_form_text);
		assertEquals(formText, ((TextView) screen.findViewById(R.id.rb_agree)).getCurrentTextColor());
		assertEquals(formText, ((TextView) screen.findViewById(R.id.rb_disagree)).getCurrentTextColor());
		assertEquals(screen.getString(R.string.lanveria_kefu_commit), text(screen, R.id.btn_next));
		// Disagreeing disables the commit.
		screen.findViewById(R.id.rb_disagree).performClick();
		assertFalse(next.isEnabled());
		screen.findViewById(R.id.rb_agree).performClick();
		next.performClick();
		ExpandableListAdapter history = history(screen, R.id.exList_complain_history);
		await(() -> history.getGroupCount() == 1);
		Map<String, String> sent = server.last("appeal");
		assertEquals("12345", sent.get("lost_mid"));
		assertEquals(picked, sent.get("lost_time"));
		assertEquals("5000", sent.get("lost_chip"));
		assertEquals("10.0.0.7", sent.get("ip"));
		// bank is sent as "0" with no bank field touched, and a first appeal has no resubmit.
		assertEquals("0", sent.get("bank"));
		assertNull(sent.get("resubmit"));
		Appeal sentAppeal = (Appeal) history.getGroup(0);
		// Until answered, the history row shows the default reply text.
		assertEquals(screen.getString(R.string.lanveria_kefy_mqtt_menu_replay_default), sentAppeal.getReply());

		Map<String, Object> verdict = new HashMap<String, Object>();
		verdict.put("status", "3");
		// The flagged lost_chip and ip sit on steps one and two, so each step is fixed in turn.
		verdict.put("err_info", "lost_chip,ip");
		server.forms.answer("appeal", sentAppeal.getId(), verdict);
		screen = reopen(screen, station);
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.exList_complain_history);
		await(() -> list.getExpandableListAdapter().getGroupCount() == 1);
		Appeal flagged = (Appeal) list.getExpandableListAdapter().getGroup(0);
		assertTrue(flagged.getReply().startsWith("Some details do not match"));
		// The second tab shows the history, whose row for the flagged appeal offers re-appeal.
		tab(screen, 1).performClick();
		View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_re_complain).getVisibility());
		row.findViewById(R.id.tv_re_complain).performClick();
		settle();
		next = screen.findViewById(R.id.btn_next);
		assertEquals("12345", text(screen, R.id.et_stolen_id));
		// The refilled box takes the row's room beside its label.
		assertTrue(screen.findViewById(R.id.et_stolen_id).getWidth() > screen.findViewById(R.id.bvitem_stolen_id).getWidth() / 2);
		// The amount is flagged, so next stays off until it is changed; the unflagged id is left
		// as it was.
		assertEquals(0xFFFF0000, ((TextView) screen.findViewById(R.id.et_stolen_amount)).getCurrentTextColor());
		assertFalse(next.isEnabled());
		type(screen, R.id.et_stolen_amount, "4000");
		assertTrue(next.isEnabled());
		next.performClick();
		assertEquals(0xFFFF0000, ((TextView) screen.findViewById(R.id.et_common_ip)).getCurrentTextColor());
		assertFalse(next.isEnabled());
		type(screen, R.id.et_common_ip, "10.0.0.8");
		// Two clicks with no new agree tap: step two to three, then commit, and the second appeal
		// is sent.
		next.performClick();
		next.performClick();
		await(() -> server.count("appeal") == 2);
		sent = server.last("appeal");
		assertEquals("1", sent.get("resubmit"));
		assertEquals(String.valueOf(flagged.getId()), sent.get("id"));
		assertEquals("4000", sent.get("lost_chip"));
		assertEquals("10.0.0.8", sent.get("ip"));
		// Unflagged fields are resent as first entered.
		assertEquals("2024-03-04 20:00", sent.get("last_login_time"));
	}

	@Test
	public void anAppealsAnswerThatComesAfterTheScreenIsLeftIsDropped() throws Exception {
		final ActivityController<LanveriaKefuComlainActivity> controller = open(LanveriaKefuComlainActivity.class, station("appeal-3", true));
		LanveriaKefuComlainActivity screen = controller.get();
		final View next = screen.findViewById(R.id.btn_next);
		type(screen, R.id.et_stolen_id, "12345");
		type(screen, R.id.et_stolen_amount, "5000");
		tap(screen.findViewById(R.id.et_stolen_date));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		next.performClick();
		type(screen, R.id.et_common_ip, "10.0.0.7");
		type(screen, R.id.et_first_login_date, "2024-01-02 10:00");
		type(screen, R.id.et_last_login_date, "2024-03-04 20:00");
		type(screen, R.id.et_last_amount, "100");
		next.performClick();
		screen.findViewById(R.id.rb_agree).performClick();
		// The commit's answer arrives only after the screen is left and must be dropped.
		server.leaveBeforeAnswer(controller, "appeal", next::performClick);
	}

	/**
	 * A tab may be wrapped in a FrameLayout, in which case its first child is returned as the
	 * clickable view.
	 */
	private static View tab(LanveriaKefuComlainActivity screen, int position) {
		View tab = ((ViewGroup) screen.findViewById(R.id.lanveria_kefu_component_tabs)).getChildAt(position);
		return tab instanceof FrameLayout ? ((FrameLayout) tab).getChildAt(0) : tab;
	}
}

/*
 * Robolectric tests of the report screen, LanveriaKefuInformActivity, against a FormsServer used
 * as a JUnit rule, so each test starts and stops its own server. Tests fill the form through type,
 * tap and dialog item clicks, and pick screenshots that upload through the server's "upload" path.
 * They then submit and read what reached the server through last and count. reopen finishes the
 * screen and builds a new one for the same station, which shows what drafts and read marks keep
 * across instances. The last test covers the time-ordered variant, its tabs and its validation.
 */
package com.lanveria.customer.service;

import static com.lanveria.customer.service.FormsServer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lanveria.customer.service.adapter.LanveriaKefuTabIndectorAdapter;
import com.lanveria.customer.service.entity.CommentGroup;
import com.lanveria.customer.service.entity.CommentReply;
import com.lanveria.customer.service.inform.LanveriaKefuInformActivity;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InformScreenTest {

	/**
	 * Built without start(): apply() runs listen before each test and stop after it, which sets
	 * and clears the HTTP property around the test body.
	 */
	@Rule
	public final FormsServer server = new FormsServer();

	@Test
	public void reportOfAPlayerIdNeedsItsScreenshotAndItsAnswerIsMarkedRead() throws Exception {
		Bundle station = station("report-1", false);
		LanveriaKefuInformActivity screen = open(LanveriaKefuInformActivity.class, station).get();
		View submit = screen.findViewById(R.id.lanveria_kefu_id_inform_submit);
		// With timeOrder false, the form asks for a player id and hides the time row.
		assertEquals(View.GONE, screen.findViewById(R.id.lanveria_kefu_id_inform_time_value).getVisibility());
		type(screen, R.id.lanveria_kefu_inform_et_id, "777");
		tap(screen.findViewById(R.id.lanveria_kefu_id_inform_type_value));
		// The first item of the type dialog; the request sent later carries it as report_type "1".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		type(screen, R.id.lanveria_kefu_id_inform_content, "He sees my cards");
		// Id, type and text alone leave submit disabled while this form still lacks a screenshot.
		assertFalse(submit.isEnabled());
		// Returns only once the upload count has grown and the latest dialog is no longer showing,
		// so submit's state is checked after the upload finished.
		server.pickScreenshot(screen, R.id.lanveria_kefu_id_pick_picture_btn);
		assertTrue(submit.isEnabled());
		submit.performClick();
		ExpandableListAdapter history = history(screen, R.id.lanveria_kefu_id_inform_listview);
		await(() -> history.getGroupCount() == 1);
		Map<String, String> sent = server.last("report");
		assertEquals("777", sent.get("report_mid"));
		// report_data goes out empty because this variant asks for no time.
		assertEquals("", sent.get("report_data"));
		assertEquals("1", sent.get("report_type"));
		assertEquals("He sees my cards", sent.get("report_content"));
		// The upload answer names "uploads/<n>.png", where n is the number of requests received so
		// far. The app sends it back inside a JSON array as a longer path ending in that name.
		assertTrue(new JSONArray(sent.get("report_pics")).getString(0).matches(".*/uploads/\\d+\\.png"));

		// The report id is read from the first child row and fed to the server, so the reopened
		// screen finds a reply for this very report.
		int id = Integer.parseInt(((CommentReply) history.getChild(0, 0)).getReportId());
		server.forms.answer("report", id, Collections.<String, Object>singletonMap("reply", "The player is banned."));
		// Reopening makes the screen fetch its history again, now carrying the reply.
		screen = reopen(screen, station);
		ExpandableListAdapter answered = history(screen, R.id.lanveria_kefu_id_inform_listview);
		await(() -> answered.getGroupCount() == 1);
		// A fresh reply marks both the group and the history tab's badge as unread.
		assertTrue(((CommentGroup) answered.getGroup(0)).hasNewReply());
		assertTrue(badgeShown(screen));
		assertEquals("The player is banned.", ((CommentReply) answered.getChild(0, 0)).getReply());
		((ExpandableListView) screen.findViewById(R.id.lanveria_kefu_id_inform_listview)).performItemClick(null, 0, 0);

		// After the group was clicked, a new screen for the same station must see the reply as
		// already read.
		screen = reopen(screen, station);
		ExpandableListAdapter read = history(screen, R.id.lanveria_kefu_id_inform_listview);
		await(() -> read.getGroupCount() == 1);
		assertFalse(((CommentGroup) read.getGroup(0)).hasNewReply());
		assertFalse(badgeShown(screen));
	}

	@Test
	public void aSecondReportWithoutAScreenshotSendsNoneAndItsDraftKeepsNothingOfTheFirst() throws Exception {
		Bundle station = station("report-3", false);
		LanveriaKefuInformActivity screen = open(LanveriaKefuInformActivity.class, station).get();
		for (int report = 1; report <= 2; report++) {
			((ViewGroup) screen.findViewById(R.id.lanveria_kefu_component_tabs)).getChildAt(0).performClick();
			type(screen, R.id.lanveria_kefu_inform_et_id, "777");
			tap(screen.findViewById(R.id.lanveria_kefu_id_inform_type_value));
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			type(screen, R.id.lanveria_kefu_id_inform_content, "Report " + report);
			// Only the first round picks a screenshot, so the second report must go out with none.
			if (report == 1)
				server.pickScreenshot(screen, R.id.lanveria_kefu_id_pick_picture_btn);
			screen.findViewById(R.id.lanveria_kefu_id_inform_submit).performClick();
			final int sent = report;
			// The loop waits for each report to reach the server before starting the next round,
			// so last() below reads the second report.
			await(() -> server.count("report") == sent);
		}
		// "[]" shows that the first report's uploaded picture was not carried into the second
		// report.
		assertEquals("[]", server.last("report").get("report_pics"));
		type(screen, R.id.lanveria_kefu_id_inform_content, "Report 3");
		screen = reopen(screen, station);
		// Although "777" was typed and "Report 3" is pending, the reopened screen's id field is
		// empty.
		assertEquals("", text(screen, R.id.lanveria_kefu_inform_et_id));
	}

	@Test
	public void aDraftsScreenshotIsSentFromTheReopenedScreen() throws Exception {
		Bundle station = station("report-4", false);
		LanveriaKefuInformActivity screen = open(LanveriaKefuInformActivity.class, station).get();
		// The screenshot is picked after reopening is ruled out, so only the saved draft can carry
		// it to the submit below.
		fill(screen);
		server.pickScreenshot(screen, R.id.lanveria_kefu_id_pick_picture_btn);
		screen = reopen(screen, station);
		screen.findViewById(R.id.lanveria_kefu_id_inform_submit).performClick();
		await(() -> server.count("report") == 1);
		assertTrue(new JSONArray(server.last("report").get("report_pics")).getString(0).matches(".*/uploads/\\d+\\.png"));
	}

	@Test
	public void whatComesAfterTheScreenIsLeftIsDropped() throws Exception {
		Bundle station = station("report-5", false);
		// pickThenLeave lets the picture be read only after the screen is destroyed; null means
		// the reading thread threw nothing.
		assertNull(pickThenLeave(open(LanveriaKefuInformActivity.class, station), R.id.lanveria_kefu_id_pick_picture_btn));
		final ActivityController<LanveriaKefuInformActivity> picking = open(LanveriaKefuInformActivity.class, station);
		// The upload answers 500 and is held until the screen is destroyed, so the failure reaches
		// a dead screen. The failing entry is removed again so the later pick uploads normally.
		server.failing.add("upload");
		server.leaveBeforeAnswer(picking, "upload", () -> pick(picking.get(), R.id.lanveria_kefu_id_pick_picture_btn, png()));
		server.failing.remove("upload");
		final ActivityController<LanveriaKefuInformActivity> sending = open(LanveriaKefuInformActivity.class, station);
		fill(sending.get());
		server.pickScreenshot(sending.get(), R.id.lanveria_kefu_id_pick_picture_btn);
		// The report's answer is held until the screen is gone; leaveBeforeAnswer fails only if
		// that answer never reaches the main thread, and any crash in handling it fails the test.
		server.leaveBeforeAnswer(sending, "report", () -> sending.get().findViewById(R.id.lanveria_kefu_id_inform_submit).performClick());
	}

	@Test
	public void aPagerOfAnotherTabTypeShowsReportPages() {
		LanveriaKefuInformActivity screen = open(LanveriaKefuInformActivity.class, station("report-6", false)).get();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.lanveria_kefu_component_pager);
		// A fresh adapter with tab type 3 and two titles must still give the pager a page holding
		// the report form's submit button.
		pager.setAdapter(new LanveriaKefuTabIndectorAdapter(screen.getSupportFragmentManager(), new String[] { "Report", "My reports" }, 3));
		settle();
		assertNotNull(pager.findViewById(R.id.lanveria_kefu_id_inform_submit));
	}

	/**
	 * Fills id, the first type and the text but no screenshot, which leaves submit disabled until
	 * a picture is picked.
	 */
	private static void fill(LanveriaKefuInformActivity screen) {
		type(screen, R.id.lanveria_kefu_inform_et_id, "777");
		tap(screen.findViewById(R.id.lanveria_kefu_id_inform_type_value));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		type(screen, R.id.lanveria_kefu_id_inform_content, "He sees my cards");
	}

	@Test
	public void reportByTimeHasTwoTabsAndRefusesAFutureTimeAndAnEmptyText() {
		LanveriaKefuInformActivity screen = open(LanveriaKefuInformActivity.class, station("report-2", true)).get();
		ViewGroup tabs = (ViewGroup) screen.findViewById(R.id.lanveria_kefu_component_tabs);
		assertEquals("Report", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("My reports", ((TextView) tabs.getChildAt(1)).getText().toString());
		assertTrue(tabs.getChildAt(0).isSelected());
		// In time order the player id row is hidden, the reverse of the id variant.
		assertEquals(View.GONE, screen.findViewById(R.id.lanveria_kefu_id_inform_id_value).getVisibility());

		View submit = screen.findViewById(R.id.lanveria_kefu_id_inform_submit);
		View time = screen.findViewById(R.id.lanveria_kefu_id_inform_time_value);
		EditText timeText = (EditText) screen.findViewById(R.id.lanveria_kefu_inform_et_stolen_date);
		tap(screen.findViewById(R.id.lanveria_kefu_id_inform_type_value));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		type(screen, R.id.lanveria_kefu_id_inform_content, "Rude chat");
		timeText.setText("2999-01-01 10:00");
		// Calling the focus listener with false stands in for the field losing focus, which is
		// when the time is validated.
		timeText.getOnFocusChangeListener().onFocusChange(timeText, false);
		assertEquals(View.VISIBLE, time.findViewById(R.id.lay_validited_result).getVisibility());
		assertEquals(screen.getString(R.string.lanveria_kefu_form_time_error),
				((TextView) time.findViewById(R.id.tv_validited_error)).getText().toString());
		assertFalse(submit.isEnabled());
		// Focus returns before the valid time is typed; the text change alone re-enables submit,
		// with no second focus loss.
		timeText.getOnFocusChangeListener().onFocusChange(timeText, true);
		timeText.setText("2024-05-06 07:08");
		assertTrue(submit.isEnabled());
		// Clearing the text disables submit again, even with a valid time.
		type(screen, R.id.lanveria_kefu_id_inform_content, "");
		assertFalse(submit.isEnabled());

		tabs.getChildAt(1).performClick();
		// Clicking the second tab moves the pager to page 1 and moves the selected state with it.
		assertEquals(1, ((ViewPager) screen.findViewById(R.id.lanveria_kefu_component_pager)).getCurrentItem());
		assertTrue(tabs.getChildAt(1).isSelected());
		assertFalse(tabs.getChildAt(0).isSelected());
	}
}

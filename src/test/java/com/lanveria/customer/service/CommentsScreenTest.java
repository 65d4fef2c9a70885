/*
 * Robolectric tests of the advice screen against the FormsServer rule, which records each form
 * sent under its name ("advise", "upload") and can answer, fail, or answer only after the screen
 * is left. Reopening with the same station bundle restores the draft: contact, type, content and a
 * picked screenshot. Submitting sends "advise" with the uploaded picture's URL in advise_pics,
 * clears the content and adds the advice to the history. A server answer shows as a new group and
 * a badge until the group is opened, and that read state survives a reopen.
 */
package com.lanveria.customer.service;

import static com.lanveria.customer.service.FormsServer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListAdapter;

import com.lanveria.customer.service.comments.LanveriaKefuCommentsActivity;
import com.lanveria.customer.service.entity.CommentGroup;
import com.lanveria.customer.service.entity.CommentReply;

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
public class CommentsScreenTest {

	@Rule
	public final FormsServer server = new FormsServer();

	@Test
	public void adviceKeepsItsDraftIsSentWithAScreenshotAndItsAnswersAreMarkedRead() throws Exception {
		Bundle station = station("advice-1", true);
		LanveriaKefuCommentsActivity screen = open(LanveriaKefuCommentsActivity.class, station).get();
		type(screen, R.id.lanveria_kefu_id_comment_contact_value, "player@example.com");
		tap(screen.findViewById(R.id.lanveria_kefu_id_comment_type_value));
		// Index 3 of the type dialog shows as "Bug" and is sent as advise_type "4".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		type(screen, R.id.lanveria_kefu_id_content_value, "The table froze");
		assertTrue(screen.findViewById(R.id.lanveria_kefu_id_comment_submit).isEnabled());

		// reopen hands back a new screen, so the old reference is replaced before the draft is
		// checked.
		screen = reopen(screen, station);
		assertEquals("player@example.com", text(screen, R.id.lanveria_kefu_id_comment_contact_value));
		assertEquals("Bug", text(screen, R.id.lanveria_kefu_id_comment_type_value));
		assertEquals("The table froze", text(screen, R.id.lanveria_kefu_id_content_value));

		server.pickScreenshot(screen, R.id.lanveria_kefu_id_pick_picture_btn_comment);
		screen.findViewById(R.id.lanveria_kefu_id_comment_submit).performClick();
		ExpandableListAdapter history = history(screen, R.id.lanveria_kefu_id_inform_listview);
		// The history fills asynchronously, so the test waits on its group count before reading
		// the sent form.
		await(() -> history.getGroupCount() == 1);
		Map<String, String> sent = server.last("advise");
		assertEquals("player@example.com", sent.get("mail"));
		// No phone was typed; it is sent as an empty string, not left out.
		assertEquals("", sent.get("phone"));
		assertEquals("4", sent.get("advise_type"));
		assertEquals("The table froze", sent.get("content"));
		assertTrue(new JSONArray(sent.get("advise_pics")).getString(0).matches(".*/uploads/\\d+\\.png"));
		// A successful send clears the content box.
		assertEquals("", text(screen, R.id.lanveria_kefu_id_content_value));

		int id = Integer.parseInt(((CommentReply) history.getChild(0, 0)).getId());
		// A reply plus a follow-up exchange: after reopen, the first reply is the child row's
		// reply and the follow-up's answer the first of its replies.
		server.forms.answer("advise", id, Collections.<String, Object>singletonMap("reply", "We restarted it."));
		server.forms.followUp(id, "It froze again", "Fixed for good.");
		screen = reopen(screen, station);
		ExpandableListAdapter answered = history(screen, R.id.lanveria_kefu_id_inform_listview);
		await(() -> answered.getGroupCount() == 1);
		assertTrue(((CommentGroup) answered.getGroup(0)).isNew());
		assertTrue(badgeShown(screen));
		assertEquals("We restarted it.", ((CommentReply) answered.getChild(0, 0)).getReply());
		assertEquals("Fixed for good.", ((CommentReply) answered.getChild(0, 0)).getReplies().get(0).getReply());
		((ExpandableListView) screen.findViewById(R.id.lanveria_kefu_id_inform_listview)).performItemClick(null, 0, 0);
		assertFalse(((CommentGroup) answered.getGroup(0)).isNew());

		// A third open checks the read state was kept: no new flag and no badge.
		screen = reopen(screen, station);
		ExpandableListAdapter read = history(screen, R.id.lanveria_kefu_id_inform_listview);
		await(() -> read.getGroupCount() == 1);
		assertFalse(((CommentGroup) read.getGroup(0)).isNew());
		assertFalse(badgeShown(screen));
	}

	@Test
	public void aSecondAdviceWithoutAScreenshotSendsNoneAndItsDraftKeepsNothingOfTheFirst() throws Exception {
		Bundle station = station("advice-2", true);
		LanveriaKefuCommentsActivity screen = open(LanveriaKefuCommentsActivity.class, station).get();
		// Each round starts from the first tab and sends one advice; only the first picks a
		// screenshot.
		for (int advice = 1; advice <= 2; advice++) {
			((ViewGroup) screen.findViewById(R.id.lanveria_kefu_component_tabs)).getChildAt(0).performClick();
			type(screen, R.id.lanveria_kefu_id_comment_contact_value, "player@example.com");
			tap(screen.findViewById(R.id.lanveria_kefu_id_comment_type_value));
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
			type(screen, R.id.lanveria_kefu_id_content_value, "Advice " + advice);
			if (advice == 1)
				server.pickScreenshot(screen, R.id.lanveria_kefu_id_pick_picture_btn_comment);
			screen.findViewById(R.id.lanveria_kefu_id_comment_submit).performClick();
			final int sent = advice;
			await(() -> server.count("advise") == sent);
		}
		// The second advice sends an empty picture list, so the first advice's screenshot did not
		// carry over.
		assertEquals("[]", server.last("advise").get("advise_pics"));
		type(screen, R.id.lanveria_kefu_id_content_value, "Advice 3");
		screen = reopen(screen, station);
		// Content typed after the sends is saved, but the type chosen for the sent advice is not
		// restored.
		assertEquals("", text(screen, R.id.lanveria_kefu_id_comment_type_value));
	}

	@Test
	public void aDraftsScreenshotIsSentFromTheReopenedScreen() throws Exception {
		Bundle station = station("advice-3", true);
		LanveriaKefuCommentsActivity screen = open(LanveriaKefuCommentsActivity.class, station).get();
		fill(screen);
		server.pickScreenshot(screen, R.id.lanveria_kefu_id_pick_picture_btn_comment);
		// The screenshot is picked on one screen and sent from the reopened one, so it has to be
		// part of the saved draft.
		screen = reopen(screen, station);
		screen.findViewById(R.id.lanveria_kefu_id_comment_submit).performClick();
		await(() -> server.count("advise") == 1);
		assertTrue(new JSONArray(server.last("advise").get("advise_pics")).getString(0).matches(".*/uploads/\\d+\\.png"));
	}

	@Test
	public void whatComesAfterTheScreenIsLeftIsDropped() throws Exception {
		Bundle station = station("advice-4", true);
		// Leaving during a pick must give null from pickThenLeave.
		assertNull(pickThenLeave(open(LanveriaKefuCommentsActivity.class, station), R.id.lanveria_kefu_id_pick_picture_btn_comment));
		final ActivityController<LanveriaKefuCommentsActivity> picking = open(LanveriaKefuCommentsActivity.class, station);
		// First the upload and then the advise form fail, each answered only after its screen is
		// left; per the test's name, those late answers must be dropped.
		server.failing.add("upload");
		server.leaveBeforeAnswer(picking, "upload", () -> pick(picking.get(), R.id.lanveria_kefu_id_pick_picture_btn_comment, png()));
		final ActivityController<LanveriaKefuCommentsActivity> sending = open(LanveriaKefuCommentsActivity.class, station);
		fill(sending.get());
		server.failing.add("advise");
		server.leaveBeforeAnswer(sending, "advise", () -> sending.get().findViewById(R.id.lanveria_kefu_id_comment_submit).performClick());
	}

	/**
	 * The smallest draft that can be sent: contact, type index 3 and content.
	 */
	private static void fill(LanveriaKefuCommentsActivity screen) {
		type(screen, R.id.lanveria_kefu_id_comment_contact_value, "player@example.com");
		tap(screen.findViewById(R.id.lanveria_kefu_id_comment_type_value));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		type(screen, R.id.lanveria_kefu_id_content_value, "The table froze");
	}
}

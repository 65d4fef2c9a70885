/*
 * Robolectric tests of the support forms' rules. One test checks that the appeal history screen
 * still lists every appeal when its answer templates fail on a FormsServer. Others check that the
 * form paths in Constant follow the HTTPS region, and how the history list's parent row and child
 * card read their XML attributes. Only the first test needs a server; the view tests build their
 * rows directly from attribute sets.
 */
package com.lanveria.customer.service;

import static com.lanveria.customer.service.FormsServer.*;
import static org.junit.Assert.*;

import android.util.AttributeSet;
import android.widget.ExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveria.customer.service.complain.LanveriaKefuComlainActivity;
import com.lanveria.customer.service.main.Constant;
import com.lanveria.customer.service.model.Appeal;
import com.lanveria.customer.service.widget.ExpandedChildLayout;
import com.lanveria.customer.service.widget.ExpandedParentLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FormsRulesTest {

	@Test
	public void appealHistoryStillShowsEveryAppealWhenItsAnswerTemplatesFail() throws Exception {
		// This class declares no @Rule, so the server is started here and stopped in the finally
		// block. Otherwise its system property and port would outlive the test.
		FormsServer server = FormsServer.start();
		try {
			Map<String, String> appeal = new HashMap<String, String>();
			appeal.put("gameId", "7");
			appeal.put("lost_mid", "5");
			// The prefix must match the one dispatch builds from gameId, siteId and stationId.
			// With station("appeal-2", ...) below, that gives "kefu/7/1/appeal-2", so both appeals
			// land in this station's history.
			server.forms.answer("appeal", "kefu/7/1/appeal-2", appeal);
			server.forms.answer("appeal", "kefu/7/1/appeal-2", appeal);
			// Sets status "3" on the appeal with id 2 through the id-taking overload of answer.
			server.forms.answer("appeal", 2, Collections.<String, Object>singletonMap("status", "3"));
			// From here on, every request to "appeal/tag" answers 500, so the screen's template
			// lookup fails while the history list itself still loads.
			server.failing.add("appeal/tag");
			LanveriaKefuComlainActivity screen = open(LanveriaKefuComlainActivity.class, station("appeal-2", true)).get();
			ExpandableListAdapter history = history(screen, R.id.exList_complain_history);
			// await settles the main looper between polls, so the adapter sees results from the
			// network thread; both groups must appear despite the failed templates.
			await(() -> history.getGroupCount() == 2);
			String waiting = screen.getString(R.string.lanveria_kefy_mqtt_menu_replay_default);
			// Each appeal's reply falls back to the default waiting text instead of being dropped.
			assertEquals(waiting, ((Appeal) history.getGroup(0)).getReply());
			assertEquals(waiting, ((Appeal) history.getGroup(1)).getReply());
		} finally {
			server.stop();
		}
	}

	@Test
	public void overHttpsEveryFormPathFollowsTheRegion() {
		// The first call sets the other mode value, so the assertions see the paths that the
		// second call (true) rewrites, not a state left by an earlier test.
		Constant.setSecurityAccess(Constant.CONNECT_MODEL_OFFICIAL, false);
		Constant.setSecurityAccess(Constant.CONNECT_MODEL_OFFICIAL, true);
		for (String url : new String[] { Constant.FILE_UPLOAD_URI, Constant.HTTP_SUBMIT_ADVISE_URI,
				Constant.HTTP_SUBMIT_REPORT_URI, Constant.HTTP_SUBMIT_APPEAL_URI, Constant.HTTP_GET_SERVICE_COMPLAIN_REPLY,
				Constant.HTTP_SUBMIT_RATING_URI }) {
			// The URL itself is the assertion message, so a failure names the path that kept the
			// wrong prefix.
			assertTrue(url, url.startsWith(Constant.HTTPS_URL_ABROAD_PREFIX));
		}
	}

	@Test
	public void historyRowSizesAreScaledOnceAndABottomMarginKeepsOneLineAndMaxEmsIsACount() {
		// xhdpi has density 2, so 15dp becomes 30px, 4dp becomes 8px and 15sp becomes 30px at the
		// default font scale. A value scaled twice would give 60 and 16 instead.
		RuntimeEnvironment.setQualifiers("xhdpi");
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.parentLMarginLeft, "15dp")
				.addAttribute(R.attr.parentLMarginBottom, "4dp").addAttribute(R.attr.parentLTextSize, "15sp")
				.addAttribute(R.attr.parentLTextMaxEms, "6").build();
		ExpandedParentLayout row = new ExpandedParentLayout(RuntimeEnvironment.getApplication(), attrs);
		TextView left = row.getLeftTextView();
		RelativeLayout.LayoutParams margins = (RelativeLayout.LayoutParams) left.getLayoutParams();
		assertEquals(30, margins.leftMargin);
		assertEquals(8, margins.bottomMargin);
		// The 0.5 tolerance absorbs float rounding in the text size; the right text view must get
		// the same 30px even though only one text size attribute was given.
		assertEquals(30f, left.getTextSize(), 0.5f);
		assertEquals(30f, row.getRightTextView().getTextSize(), 0.5f);
		// Setting a bottom margin must not turn the left text view multi-line.
		assertTrue(left.isSingleLine());
		// The "6" attribute is read as a plain count of ems, not converted as a dimension.
		assertEquals(6, left.getMaxEms());
	}

	@Test
	public void historyCardShowsItsNumberAndTypeDefaultsUnderTheirTitles() {
		// childSetName "7" and childSetType "Bug" should appear as values in the card's header
		// row, with the title component made visible.
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.childSetName, "7")
				.addAttribute(R.attr.childSetType, "Bug").addAttribute(R.attr.childTitleComponentVisible, "true").build();
		ExpandedChildLayout card = new ExpandedChildLayout(RuntimeEnvironment.getApplication(), attrs);
		// 2 and 5, 6: the number's value, the type's title and value in the header row.
		assertEquals("7", ((TextView) card.findViewById(2)).getText().toString());
		// The type's title comes from the string resource, resolved through the card's own
		// context.
		assertEquals(card.getContext().getString(R.string.lanveria_kefu_comment_history_type_title),
				((TextView) card.findViewById(5)).getText().toString());
		assertEquals("Bug", ((TextView) card.findViewById(6)).getText().toString());
	}
}

package com.lanveria.customer.service.complain;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.model.Appeal;
import com.lanveria.customer.service.main.Constant;
import com.lanveria.customer.service.okhttp.callback.StringCallback;
import com.lanveria.customer.service.utils.AdviceApi;
import com.lanveria.customer.service.utils.MessageManager;
import com.lanveria.customer.service.widget.LanveriaValiditedItemLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page fragment for the complaint ViewPager. Position 0 builds the three-step complaint form and
 * position 1 builds the history list. The listener interfaces serve the next button, the agree
 * radio, taps on date fields and per-field validation.
 */
public class LanveriaKefuComplainViewPagerFragment extends Fragment implements CompoundButton.OnCheckedChangeListener,
		View.OnClickListener, View.OnTouchListener, LanveriaValiditedItemLayout.InputListener {

	private View mainView;

	private View stepOneView;
	private View stepTwoView;
	private View stepThreeView;
	private Button nextButton;

	private LanveriaValiditedItemLayout lostIdItem;
	private LanveriaValiditedItemLayout lostDateItem;
	private LanveriaValiditedItemLayout lostAmountItem;
	private LanveriaValiditedItemLayout commonIpItem;
	private LanveriaValiditedItemLayout lastAmountItem;
	private LanveriaValiditedItemLayout trunkAmountItem;
	private LanveriaValiditedItemLayout firstLoginDateItem;
	private LanveriaValiditedItemLayout lastLoginDateItem;
	private TextView agreementText;
	private RadioButton agreeRadio;

	private Appeal original, draft;
	private int position = 0;
	private int step = 1;

	/**
	 * The date picker writes with this format and validate() parses with it, so both must use the
	 * same pattern.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Red marks a field the server flagged as wrong whose value still equals the rejected appeal's
	 * value. Black marks a flagged field that has been changed.
	 */
	private int matchColor = Color.parseColor("#ff0000");
	private int mismatchColor = Color.parseColor("#000000");
	private View historyView;
	private ExpandableListView historyListView;
private HistoryAdapter historyAdapter;
	public static LanveriaKefuComplainViewPagerFragment newInstance(int pos, int total) {
		final LanveriaKefuComplainViewPagerFragment f = new LanveriaKefuComplainViewPagerFragment();
		final Bundle args = new Bundle();
		args.putInt("position", pos);
		f.setArguments(args);
		return f;
	}
	
	AdviceApi api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = new AdviceApi(getActivity());
		position = getArguments().getInt("position");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only positions 0 and 1 inflate a view.
		switch (position) {
		case 0:
			mainView = inflater.inflate(R.layout.lanveria_kefu_complain, null);
			setupStepViews(mainView);
			bindListeners();
			break;
		case 1:
			historyView = inflater.inflate(R.layout.lanveria_kefu_complain_history, null);
			setupHistoryView(historyView);
			return historyView;
		default:
			break;
		}

		return mainView;
	}
	/**
	 * Both the history page listener and the first load are registered here. notify=false on the
	 * first load lets the badge show the unread count.
	 */
	private void setupHistoryView(final View mainView){
		historyListView = (ExpandableListView) mainView.findViewById(R.id.exList_complain_history);
		historyListView.setEmptyView(mainView.findViewById(R.id.layout_show_upfloor));
		// 不显示分组的指示图标
		historyListView.setGroupIndicator(null);
		
		historyAdapter = new HistoryAdapter(getActivity(), R.layout.lanveria_kefu_complain_history_group_item, R.layout.lanveria_kefu_complain_history_child_item, null);
		historyListView.setAdapter(historyAdapter);
		historyAdapter.setOnReComplainClickListener(this);
		
		
		((LanveriaKefuComlainActivity) getActivity()).addPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// The activity's enabled flag is set after a successful submit. Selecting the
				// history page then reloads the list once and clears the flag. The badge is zeroed
				// on every selection.
				if(arg0 == 1){
					if(((LanveriaKefuComlainActivity) getActivity()).isEnabled()){
						loadHistory(true);
						((LanveriaKefuComlainActivity) getActivity()).setEnabled(false);	
					}
					((LanveriaKefuComlainActivity) getActivity()).updateBadge(0);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		
		loadHistory(false);

		historyListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				final Appeal appeal = (Appeal) historyAdapter.getGroup(groupPosition);
				// Marking as read is recorded by id and reply text. Returning false keeps the
				// default expand and collapse behaviour.
				if (appeal.isUnread()) {
					appeal.setUnread(false);
					((LanveriaKefuComlainActivity) getActivity()).getAppHelper().markAsRead(MessageManager.ComplainType.COMPLAIN, "" + appeal.getId(), appeal.getReply(), 0);
					historyAdapter.notifyDataSetChanged();
				}
				return false;
			}
		});
	}

	private void loadHistory(final boolean notify) {
		api.obtainUserAppealHistory(0, 50, new HistoryCallback(LanveriaKefuComplainViewPagerFragment.this, notify));
	}
	/**
	 * statusReplies is filled by ReplyCallback and keyed as "status" plus the status code; empty
	 * until then. While replyLoaded is true, HistoryCallback skips refetching these templates.
	 */
	Map<String, String> statusReplies = new HashMap<String, String>();
	boolean replyLoaded = false;

	/**
	 * An empty body, a non-zero code, a missing "data" array or a detached fragment returns before
	 * clear(), so the current list stays. An empty array clears the list and leaves the badge
	 * unchanged.
	 */
	void handleHistoryResponse(String data, boolean notify) {
		try {
			if(TextUtils.isEmpty(data)) {
				return;
			}
			JSONObject jo = new JSONObject(data);
			if (jo.optInt("code", -1) != 0) {
				return;
			}
			
			JSONArray list = jo.optJSONArray("data");
			if(list == null) {
				return;
			}
			if(getActivity() == null){
				return;
			}
			historyAdapter.clear();
			int length = list.length();
			if (length <= 0){
				return;// 说明列表没有历史，那么也就是说没有未读信息，所以就不用计算未读信息了。
			}
			List<Appeal> messages = new LinkedList<Appeal>();
			List<Pair<Integer, String>> newMessages = new ArrayList<Pair<Integer, String>>();
			
			for (int index = 0; index < length; index++) {
				// The try block is per entry, so a malformed entry is skipped and the rest still
				// load.
				try{
					jo = list.optJSONObject(index);
					String feedback = jo.optString("gid");
					String clientId = jo.optString("client_id");
					String gid = jo.optString("gid");
					final int id = jo.optInt("id");
					final int device_type = jo.optInt("device_type");
					final long clock = jo.optLong("clock");
					String reply = jo.optString("reply");
					
					long lostId = jo.optLong("lost_mid");
					String lostTime = jo.optString("lost_time");
					long lostAmount = jo.optLong("lost_chip");
					String ip = jo.optString("ip");
					long lastChip = jo.optLong("last_chip");
					String firstLoginTime = jo.optString("first_login_time");
					String lastLoginTime = jo.optString("last_login_time");
					long bank = jo.optLong("bank");
					String errInfo = jo.optString("err_info");
					
					// Status "6" keeps the server reply. Status "5" uses the template with #0 set
					// to the lost chips and #1 set to the lost id. For example, "#0 on #1" with
					// 500 and 12 becomes "500 on 12". Status "0" with an empty reply gets the
					// default text chosen by DEFAULT_KEFU_REPLY_TYPE. Any other case, including
					// "0" with a reply, uses the template and falls back to the default.
					String status = jo.optString("status", "0");
					if(!status.equals("6")){
						if(status.equals("5")){
							reply = statusReplies.get("status" + status);
							if(!TextUtils.isEmpty(reply)){
								reply = reply.replace("#0", lostAmount+"");
								reply = reply.replace("#1", lostId+"");
							}
						} else if(TextUtils.isEmpty(reply) && status.equals("0")){//如果是0且没有回复 那么使用默认回复
							if(Constant.DEFAULT_KEFU_REPLY_TYPE == 1){
								reply = "客服人員正在處理中，將在三個工作日內給予答復，如果情況緊急，也可以前往Facebook聯繫小編處理（Fb搜索開心鬥一番）";
							}else if(Constant.DEFAULT_KEFU_REPLY_TYPE == 2){
								reply = "客服人員正在處理中，將在三個工作日內給予答復，如果情況緊急，您可以在9：30到18：30聯繫在線客服，或聯繫粉絲頁管理員反饋此問題";
							}else{
								reply = getString(R.string.lanveria_kefy_mqtt_menu_replay_default);
							}
						} else {
							reply = statusReplies.get("status" + status);
							if(TextUtils.isEmpty(reply)){
								if(Constant.DEFAULT_KEFU_REPLY_TYPE == 1){
									reply = "客服人員正在處理中，將在三個工作日內給予答復，如果情況緊急，也可以前往Facebook聯繫小編處理（Fb搜索開心鬥一番）";
								}else if(Constant.DEFAULT_KEFU_REPLY_TYPE == 2){
									reply = "客服人員正在處理中，將在三個工作日內給予答復，如果情況緊急，您可以在9：30到18：30聯繫在線客服，或聯繫粉絲頁管理員反饋此問題";
								}else{
									reply = getString(R.string.lanveria_kefy_mqtt_menu_replay_default);
								}
								// With no template for this status, the next history load fetches
								// the templates again.
								replyLoaded = false;
							}
						}
					}
					
					newMessages.add(new Pair<Integer, String>(id, reply));
					boolean isUnread = ((LanveriaKefuComlainActivity) this.getActivity()).getAppHelper().checkUnread(MessageManager.ComplainType.COMPLAIN, String.valueOf(id), reply, 0);
					Appeal appeal = new Appeal();
					appeal.setFeedback(feedback);
					appeal.setClientId(clientId);
					appeal.setId(id);
					appeal.setGid(gid);
					appeal.setClock(clock);
					appeal.setDeviceType(device_type);
					appeal.setLostMid(lostId);
					appeal.setLostTime(lostTime);
					appeal.setLostChip(lostAmount);
					appeal.setIp(ip);
					appeal.setFirstLoginTime(firstLoginTime);
					appeal.setLastLoginTime(lastLoginTime);
					appeal.setLastChip(lastChip);
					appeal.setBank(bank);
					appeal.setReply(reply);
					appeal.setUnread(isUnread);
					appeal.setErrInfo(errInfo);
					appeal.setStatus(status);
					
					messages.add(appeal);
				} catch (Exception e){
					e.printStackTrace();
				}
			}
			// Sorting by id descending puts the newest first. For example, ids 3, 7, 5 become 7,
			// 5, 3.
			int unreadCount = ((LanveriaKefuComlainActivity) this.getActivity()).getAppHelper().countUnread(MessageManager.ComplainType.COMPLAIN,newMessages);
			Collections.sort(messages, new Comparator<Appeal>() {
		                  @Override
		                  public int compare(Appeal lhs, Appeal rhs) {

		                      int id = lhs.getId();

		                      return Integer
		            				  .valueOf(rhs.getId())
		            				  .compareTo(id);
		                  }
		              });
			// The list is empty here only if every entry failed to parse.
			if(messages.size() == 0){
				return;
			}
			// With notify set, the history page is already showing and its selection has zeroed
			// the badge.
			if(!notify){
				((LanveriaKefuComlainActivity) this.getActivity()).updateBadge(unreadCount);
			}
			historyAdapter.setData(messages, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The next button stays disabled until afterTextChanged validates the current step.
	 */
	private void bindListeners() {
		nextButton.setEnabled(false);
		nextButton.setOnClickListener(this);
		lostIdItem.setInputListener(this);
		lostAmountItem.setInputListener(this);
		lostDateItem.setInputListener(this);
		lostDateItem.setInputListener(this);
		// Touching a date field opens a picker (see onTouch).
		lostDateItem.getEditText().setOnTouchListener(this);
		firstLoginDateItem.getEditText().setOnTouchListener(this);
		lastLoginDateItem.getEditText().setOnTouchListener(this);
		commonIpItem.setInputListener(this);
		lastAmountItem.setInputListener(this);
		firstLoginDateItem.setInputListener(this);
		lastLoginDateItem.setInputListener(this);
		trunkAmountItem.setInputListener(this);

		agreeRadio.setChecked(true);
	}

	private void setupStepViews(View rootView) {
		stepOneView = rootView.findViewById(R.id.complain_step1);
		stepTwoView = rootView.findViewById(R.id.complain_step2);
		stepThreeView = rootView.findViewById(R.id.complain_step3);
		nextButton = (Button) rootView.findViewById(R.id.btn_next);

		lostIdItem = (LanveriaValiditedItemLayout) stepOneView.findViewById(R.id.bvitem_stolen_id);
		lostDateItem = (LanveriaValiditedItemLayout) stepOneView.findViewById(R.id.bvitem_stolen_date);
		lostAmountItem = (LanveriaValiditedItemLayout) stepOneView
				.findViewById(R.id.bvitem_stolen_amount);
		commonIpItem = (LanveriaValiditedItemLayout) stepTwoView.findViewById(R.id.bvitem_common_ip);
		lastAmountItem = (LanveriaValiditedItemLayout) stepTwoView.findViewById(R.id.bvitem_last_amount);
		firstLoginDateItem = (LanveriaValiditedItemLayout) stepTwoView
				.findViewById(R.id.bvitem_first_login_date);
		lastLoginDateItem = (LanveriaValiditedItemLayout) stepTwoView
				.findViewById(R.id.bvitem_last_login_date);
		trunkAmountItem = (LanveriaValiditedItemLayout) stepTwoView.findViewById(R.id.bvitem_safe_box_amount);
		agreementText = (TextView) stepThreeView.findViewById(R.id.tv_complain_agreements);
		agreeRadio = (RadioButton) stepThreeView.findViewById(R.id.rb_agree);
		RadioButton disagreeRadio = (RadioButton) stepThreeView.findViewById(R.id.rb_disagree);
		
		agreeRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Before step 3, field validation drives the button, so the radio is ignored.
				if (LanveriaKefuComplainViewPagerFragment.this.step != 3) {
					return;
				}
				if(isChecked){
					nextButton.setEnabled(true);
					nextButton.setBackgroundResource(R.drawable.lanveria_kefu_submit_click);
				} else{
					nextButton.setEnabled(false);
					nextButton.setBackgroundResource(R.drawable.lanveria_kefu_voice_rcd_btn_pressed);
				}
				
			}
		});
		nextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		
		((LanveriaKefuComlainActivity) getActivity()).addPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// A data source is set by a history "re-complain" click. original keeps the
				// rejected appeal for comparison, and draft is what the form edits. The data
				// source is cleared afterwards so a later return to this page does not refill the
				// form.
				if(arg0 == 0){
					if(((LanveriaKefuComlainActivity)getActivity()).getDataSource() != null){
						original = ((LanveriaKefuComlainActivity)getActivity()).getDataSource();
						if(original != null){
							try {
								draft = original.clone();
								fillFormFromAppeal();
							} catch (CloneNotSupportedException e) {
								e.printStackTrace();
							}
						}
						((LanveriaKefuComlainActivity)getActivity()).setDataSource(null);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_next) {

			switch (step) {
			case 1:
				// When re-complaining, step-two fields are coloured before they are shown.
				if (original != null) {
					highlightStepTwo();
				}
				showStepTwo();
				break;
			case 2:
				showStepThree();
				break;
			case 3:
				submitAppeal();
				break;
			}
		} else if( id == R.id.tv_re_complain){
			Appeal tag = (Appeal)v.getTag();
			((LanveriaKefuComlainActivity)getActivity()).setDataSource(tag);
			((LanveriaKefuComlainActivity)getActivity()).selectPage(0);
		}
	}

	public void showStepOne() {
		this.stepOneView.setVisibility(View.VISIBLE);
		this.stepTwoView.setVisibility(View.GONE);
		this.stepThreeView.setVisibility(View.GONE);
		this.step = 1;
	}

	public void showStepTwo() {
		this.stepOneView.setVisibility(View.GONE);
		this.stepTwoView.setVisibility(View.VISIBLE);
		this.stepThreeView.setVisibility(View.GONE);
		this.step = 2;

		// Step-two fields are not yet validated, so the button waits for afterTextChanged.
		nextButton.setEnabled(false);
		nextButton.setBackgroundResource(R.drawable.lanveria_kefu_voice_rcd_btn_pressed);
		
	}

	public void showStepThree() {
		// step is still 2 here, so the radio listener ignores this change.
		this.agreeRadio.setChecked(true);

		updateAgreementText();

		this.stepOneView.setVisibility(View.GONE);
		this.stepTwoView.setVisibility(View.GONE);
		this.stepThreeView.setVisibility(View.VISIBLE);
		this.step = 3;
		this.nextButton.setText(this.getString(R.string.lanveria_kefu_commit));
	}

	private void resetForm() {

		this.draft = new Appeal();

		this.lostIdItem.setEditText("");
		this.lostAmountItem.setEditText("");
		this.lostDateItem.setEditText("");
		this.firstLoginDateItem.setEditText("");
		this.lastLoginDateItem.setEditText("");
		this.commonIpItem.setEditText("");
		this.lastAmountItem.setEditText("");
		this.firstLoginDateItem.setEditText("");
		this.lastLoginDateItem.setEditText("");
		this.trunkAmountItem.setEditText("");

		this.nextButton.setEnabled(false);
		this.nextButton.setText(this.getString(R.string.lanveria_kefu_next));
		this.nextButton.setBackgroundResource(R.drawable.lanveria_kefu_voice_rcd_btn_pressed);

		// Clearing original makes the next submit a new appeal rather than a resubmission (see
		// submitAppeal).
		this.draft = null;
		this.original = null;
	}

	private void submitAppeal() {
		try{
			// The dialog cannot be cancelled, and every callback path dismisses it while the screen
			// is still shown; once it is left, the answer is dropped.
			final ProgressDialog progress = ProgressDialog.show(getActivity(), "", getString(R.string.lanveria_kefu_submiting), true, false);
			
			// The second argument tells the API whether this resubmits a rejected appeal.
			api.submitUserAppeal(this.draft, this.original != null,	new StringCallback() {
	
						@Override
						public void onResponse(String s) {
							if (getActivity() == null)
								return;
							try {
								JSONObject jo = new JSONObject(s);
								int ret = jo.optInt("code", -1);
								if (ret == 0) {
									progress.dismiss();
									
									showStepOne();
									resetForm();
									((LanveriaKefuComlainActivity)getActivity()).setEnabled(true);
									((LanveriaKefuComlainActivity)getActivity()).selectPage(1);
								} else {
									progress.dismiss();
									Toast.makeText(getActivity(), getString(R.string.lanveria_kefu_submit_complain_fail),Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
								progress.dismiss();
								Toast.makeText(getActivity(), getString(R.string.lanveria_kefu_submit_complain_fail),Toast.LENGTH_SHORT).show();
							}
						}
	
						@Override
						public void onError(Call arg0, Exception arg1) {
							if (getActivity() == null)
								return;
							progress.dismiss();
							Toast.makeText(getActivity(), getString(R.string.lanveria_kefu_submit_complain_fail), Toast.LENGTH_SHORT).show();
						}
					}, this.getActivity());
		} catch (Exception e) {
			// 提交时的异常不做处理
		}
	}

	private void updateAgreementText() {
		this.agreementText.setText(getString(R.string.lanveria_kefu_complain_agreement_part1) + 
				"ID:"+ lostIdItem.getText()
						+ getString(R.string.lanveria_kefu_complain_agreement_part2));

		SpannableStringBuilder style = new SpannableStringBuilder(this.agreementText.getText().toString());
		// The span covers "ID:" plus the id, hence the 3. For example, a part1 length of 10 and id
		// "12345" give red characters 10 to 18.
		style.setSpan(new ForegroundColorSpan(Color.RED), getString(R.string.lanveria_kefu_complain_agreement_part1).length(), 
				getString(R.string.lanveria_kefu_complain_agreement_part1).length() + lostIdItem.getText().length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		this.agreementText.setText(style);
	}

	/**
	 * While false, afterTextChanged skips validation so programmatic filling does not toggle the
	 * button.
	 */
	private boolean validatingInput = true;

	private void fillFormFromAppeal() {
		this.validatingInput = false;
		this.lostIdItem.setEditText("" + draft.getLostMid());
		this.lostDateItem.setEditText(draft.getLostTime());
		this.lostAmountItem.setEditText("" + draft.getLostChip());
		this.commonIpItem.setEditText(draft.getIp());
		this.lastAmountItem.setEditText("" + draft.getLastChip());
		this.firstLoginDateItem.setEditText(draft.getFirstLoginTime());
		this.lastLoginDateItem.setEditText(draft.getLastLoginTime());
		// A zero bank value is left blank, since the field is optional.
		if(original.getBank() != 0){
			this.trunkAmountItem.setEditText("" + draft.getBank());
		}
		this.validatingInput = true;
		// If no flagged step-one field still matches the original, the form goes straight to step
		// two.
		if (highlightStepOne()) {
			highlightStepTwo();
			showStepTwo();
		} else {
			showStepOne();
		}
	}

	/**
	 * Only fields the server flagged are coloured. Login times and bank are checked only when the
	 * original has a value. The result is false if any flagged field still equals the original
	 * value.
	 */
	private boolean highlightStepTwo() {
		boolean match = true;
		if (original.hasErrorField("ip")) {
			if (original.getIp().equals(draft.getIp())) {
				commonIpItem.setItemColor(matchColor);
				match = false;
			} else {
				commonIpItem.setItemColor(mismatchColor);
				match = true;
			}
		} else {
			match = true;
		}
		if (original.hasErrorField("last_chip")) {
			if (original.getLastChip() == draft.getLastChip()) {
				lastAmountItem.setItemColor(matchColor);
				match = false;
			} else {
				lastAmountItem.setItemColor(mismatchColor);
			}
		}

		if (original.hasErrorField("first_login_time") && !TextUtils.isEmpty(original.getFirstLoginTime())) {
			if (original.getFirstLoginTime().equals(draft.getFirstLoginTime())) {
				firstLoginDateItem.setItemColor(matchColor);
				match = false;
			} else {
				firstLoginDateItem.setItemColor(mismatchColor);
			}
		}

		if (original.hasErrorField("last_login_time") && !TextUtils.isEmpty(original.getLastLoginTime())) {
			if (original.getLastLoginTime().equals(draft.getLastLoginTime())) {
				lastLoginDateItem.setItemColor(matchColor);
				match = false;
			} else {
				lastLoginDateItem.setItemColor(mismatchColor);
			}
		}

		if (original.hasErrorField("bank") && original.getBank() != 0) {
			if (original.getBank() == draft.getBank()) {
				trunkAmountItem.setItemColor(matchColor);
				match = false;
			} else {
				trunkAmountItem.setItemColor(mismatchColor);
			}
		}
		return match;
	}

	/**
	 * The rule is the same as highlightStepTwo, applied to the step-one fields.
	 */
	private boolean highlightStepOne() {
		boolean match = true;
		if (original.hasErrorField("lost_mid")) {
			if (original.getLostMid() == draft.getLostMid()) {
				lostIdItem.setItemColor(matchColor);
				match = false;
			} else {
				lostIdItem.setItemColor(mismatchColor);
				match = true;
			}
		} else {
			match = true;
		}
		if (original.hasErrorField("lost_time")) {
			if (original.getLostTime().equals(draft.getLostTime())) {
				lostDateItem.setItemColor(matchColor);
				match = false;
			} else {
				lostDateItem.setItemColor(mismatchColor);
			}
		}

		if (original.hasErrorField("lost_chip")) {
			if (original.getLostChip() == draft.getLostChip()) {
				lostAmountItem.setItemColor(matchColor);
				match = false;
			} else {
				lostAmountItem.setItemColor(mismatchColor);
			}
		}

		return match;
	}

	private boolean highlightCurrentStep() {
		switch (step) {
		case 1:
			return highlightStepOne();
		case 2:
			return highlightStepTwo();
		default:
			// Step 3 has no fields to compare.
			return true;
		}
	}

	/**
	 * Valid fields of the current step are copied into draft. An invalid field leaves the earlier
	 * draft value in place. Last amount and bank are stored only when non-empty, and an empty bank
	 * passes. Login times are copied without checks here.
	 */
	private boolean collectAndValidate() {
		if(draft == null)
			this.draft = new Appeal();
		boolean valid = true;
		switch (step) {
		case 1:
			if (!lostIdItem.isValid()) {
				valid = false;
			} else {
				this.draft.setLostMid(Long.valueOf(lostIdItem.getText()));
			}
			if (!lostDateItem.isValid()) {
				valid = false;
			} else {
				this.draft.setLostTime(lostDateItem.getText());
			}
			if (!lostAmountItem.isValid()) {
				valid = false;
			} else {
				this.draft.setLostChip(Long.valueOf(lostAmountItem.getText()));
			}
			break;
		case 2:
			if (!commonIpItem.isValid()) {
				valid = false;
			} else {
				this.draft.setIp(commonIpItem.getText());
			}
			if (!lastAmountItem.isValid()) {
				valid = false;
			} else {
				if(!TextUtils.isEmpty(lastAmountItem.getText())){
					this.draft.setLastChip(Long.valueOf(lastAmountItem.getText()));
				}
			}
			if(!TextUtils.isEmpty(trunkAmountItem.getText()) && !trunkAmountItem.isValid()){
				valid = false;
			}else {
				if(!TextUtils.isEmpty(trunkAmountItem.getText())){
					this.draft.setBank(Long.valueOf(trunkAmountItem.getText()));
				}
			}
			this.draft.setFirstLoginTime(firstLoginDateItem.getText());
			this.draft.setLastLoginTime(lastLoginDateItem.getText());
			break;
		}
		return valid;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		// Acting only on ACTION_UP opens one dialog per tap. Returning false lets the text field
		// still handle the touch.
		case MotionEvent.ACTION_UP:
			int id = v.getId();
			if (id == R.id.et_stolen_date) {
				new DatePickerDialog(getActivity(), new DatePickerDialog.DateSelectListener() {

					@Override
					public void onDateSelected(Date date) {
						lostDateItem.setEditText(df.format(date));
					}
				}).show();
			} else if (id == R.id.et_first_login_date) {
				new DatePickerDialog(getActivity(), new DatePickerDialog.DateSelectListener() {
					@Override
					public void onDateSelected(Date date) {
						firstLoginDateItem.setEditText(df.format(date));
					}
				}).show();
			} else if (id == R.id.et_last_login_date) {
				new DatePickerDialog(getActivity(), new DatePickerDialog.DateSelectListener() {
					@Override
					public void onDateSelected(Date date) {
						lastLoginDateItem.setEditText(df.format(date));
					}
				}).show();
			}
			break;
		}
		return false;
	}

	@Override
	public boolean validate(int id, String text) {
		boolean valid = true;
		if (id == R.id.bvitem_stolen_id) {
			try {
				Long.parseLong(lostIdItem.getText());
			} catch (NumberFormatException e) {
				valid = false;
			}
		} else if (id == R.id.bvitem_stolen_date || id == R.id.bvitem_first_login_date || id == R.id.bvitem_last_login_date ) {
			try {
				Date date = df.parse(text);
				Date currentDate = new Date();
				if(currentDate.before(date)) {
					valid = false;
				}
			} catch (ParseException e) {
				valid = false;
			}
		} else if (id == R.id.bvitem_stolen_amount) {
			try {
				Long.parseLong(lostAmountItem.getText());
			} catch (NumberFormatException e) {
				valid = false;
			}
		} else if (id == R.id.bvitem_last_amount) {
			try {
				Long.parseLong(lastAmountItem.getText());
			} catch (NumberFormatException e) {
				valid = false;
			}
		} else if (id == R.id.bvitem_safe_box_amount) {
			try {
				Long.parseLong(trunkAmountItem.getText());
			} catch (NumberFormatException e) {
				valid = false;
			}
		}

		return valid;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (validatingInput) {
			boolean valid = collectAndValidate();
			// When re-complaining, every flagged field of the current step must also differ from
			// the original.
			if (valid && this.original != null) {
				valid = highlightCurrentStep();
			}
			if (valid) {
				nextButton.setEnabled(true);
				nextButton.setBackgroundResource(R.drawable.lanveria_kefu_submit_click);
			} else {
				nextButton.setEnabled(false);
				nextButton.setBackgroundResource(R.drawable.lanveria_kefu_voice_rcd_btn_pressed);
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The button follows the agree radio's state, whichever button fired.
		if (agreeRadio.isChecked()) {
			nextButton.setEnabled(true);
			nextButton.setBackgroundResource(R.drawable.lanveria_kefu_submit_click);
		} else {
			nextButton.setEnabled(false);
			nextButton.setBackgroundResource(R.drawable.lanveria_kefu_voice_rcd_btn_pressed);
		}
	}
}

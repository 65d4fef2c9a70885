/*
 * Shows a rating screen with three rows of five heart buttons (speed, attitude, feel) and posts
 * the chosen scores through the request client from BaseActivity. onCreate must build the title
 * bar and collect all fifteen hearts into heartButtons before showSelectedHearts fills them, which
 * matches the starting score of 5 in every slot of ratings. onClick finds a heart's row from its
 * parent layout, redraws that row and stores the score. The submit button packs ratings into a
 * RatingSubmission and, on a reply, an error or an unparsable body, closes the progress dialog and
 * finishes with the caller's end_type passed back.
 */
package com.lanveria.customer.service.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.model.RatingSubmission;
import com.lanveria.customer.service.main.ChatSession;
import com.lanveria.customer.service.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

public class IMRateActivity extends Activity implements View.OnClickListener{ 
	private ImageButton speedHeart1;
	private ImageButton speedHeart2;
	private ImageButton speedHeart3;
	private ImageButton speedHeart4;
	private ImageButton speedHeart5;
	private ImageButton attitudeHeart1;
	private ImageButton attitudeHeart2;
	private ImageButton attitudeHeart3;
	private ImageButton attitudeHeart4;
	private ImageButton attitudeHeart5;
	private ImageButton feelHeart1;
	private ImageButton feelHeart2;
	private ImageButton feelHeart3;
	private ImageButton feelHeart4;
	private ImageButton feelHeart5;
	
	private RelativeLayout speedGroup;
	private RelativeLayout attitudeGroup;
	private RelativeLayout feelGroup;
	
	/**
	 * Holds speed hearts at indexes 0 to 4, attitude at 5 to 9 and feel at 10 to 14; onClick
	 * relies on this order when it adds groupOffset.
	 */
	private List<ImageButton> heartButtons;
	
	private int groupOffset = 0;	// 当前组在列表中的起始下标（每组5个）
	
	/**
	 * Scores per row, index 0 speed, 1 attitude, 2 feel, each from 1 to 5; they start at 5 to
	 * agree with the all-selected hearts drawn in onCreate.
	 */
	private int[] ratings = {5,5,5};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.lanveria_kefu_activity_kfrate);
		// The groups are looked up first because every row reuses the same five heart ids, so each
		// heart can only be found inside its own group.
		speedGroup = (RelativeLayout) findViewById(R.id.lanveria_kefu_rate_speed_heart);
		attitudeGroup = (RelativeLayout) findViewById(R.id.lanveria_kefu_rate_attitude_heart);
		feelGroup = (RelativeLayout) findViewById(R.id.lanveria_kefu_rate_feel_heart);
		
		findViewById(R.id.lanveria_kefu_rate_submit).setOnClickListener(this);
		
		
		initTitleBar();
		
		// Must run before showSelectedHearts, which iterates heartButtons and would hit a null
		// list otherwise.
		initHeartButtons();
		
		
		
		showSelectedHearts();
	}

	/**
	 * Marks every heart selected, the display for the default score of 5 in all three rows.
	 */
	private void showSelectedHearts() {
		for (ImageButton imageButton : heartButtons) {
			imageButton.setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
		}
	}

	/**
	 * Scopes each lookup to its row layout so the shared ids resolve to distinct buttons. It
	 * routes all clicks to onClick and appends in row order, which fixes the list indexes.
	 */
	private void initHeartButtons() {
		
		heartButtons = new ArrayList<ImageButton>();
		
		//初始化
		speedHeart1 = (ImageButton) speedGroup.findViewById(R.id.lanveria_kefu_rate_heart1);
		speedHeart2 = (ImageButton) speedGroup.findViewById(R.id.lanveria_kefu_rate_heart2);
		speedHeart3 = (ImageButton) speedGroup.findViewById(R.id.lanveria_kefu_rate_heart3);
		speedHeart4 = (ImageButton) speedGroup.findViewById(R.id.lanveria_kefu_rate_heart4);
		speedHeart5 = (ImageButton) speedGroup.findViewById(R.id.lanveria_kefu_rate_heart5);
		attitudeHeart1 = (ImageButton) attitudeGroup.findViewById(R.id.lanveria_kefu_rate_heart1);
		attitudeHeart2 = (ImageButton) attitudeGroup.findViewById(R.id.lanveria_kefu_rate_heart2);
		attitudeHeart3 = (ImageButton) attitudeGroup.findViewById(R.id.lanveria_kefu_rate_heart3);
		attitudeHeart4 = (ImageButton) attitudeGroup.findViewById(R.id.lanveria_kefu_rate_heart4);
		attitudeHeart5 = (ImageButton) attitudeGroup.findViewById(R.id.lanveria_kefu_rate_heart5);
		feelHeart1 = (ImageButton) feelGroup.findViewById(R.id.lanveria_kefu_rate_heart1);
		feelHeart2 = (ImageButton) feelGroup.findViewById(R.id.lanveria_kefu_rate_heart2);
		feelHeart3 = (ImageButton) feelGroup.findViewById(R.id.lanveria_kefu_rate_heart3);
		feelHeart4 = (ImageButton) feelGroup.findViewById(R.id.lanveria_kefu_rate_heart4);
		feelHeart5 = (ImageButton) feelGroup.findViewById(R.id.lanveria_kefu_rate_heart5);
		
		//监听
		speedHeart1.setOnClickListener(this);
		speedHeart2.setOnClickListener(this);
		speedHeart3.setOnClickListener(this);
		speedHeart4.setOnClickListener(this);
		speedHeart5.setOnClickListener(this);
		attitudeHeart1.setOnClickListener(this);
		attitudeHeart2.setOnClickListener(this);
		attitudeHeart3.setOnClickListener(this);
		attitudeHeart4.setOnClickListener(this);
		attitudeHeart5.setOnClickListener(this);
		feelHeart1.setOnClickListener(this);
		feelHeart2.setOnClickListener(this);
		feelHeart3.setOnClickListener(this);
		feelHeart4.setOnClickListener(this);
		feelHeart5.setOnClickListener(this);
		
		//添加引用
		heartButtons.add(speedHeart1);
		heartButtons.add(speedHeart2);
		heartButtons.add(speedHeart3);
		heartButtons.add(speedHeart4);
		heartButtons.add(speedHeart5);
		heartButtons.add(attitudeHeart1);
		heartButtons.add(attitudeHeart2);
		heartButtons.add(attitudeHeart3);
		heartButtons.add(attitudeHeart4);
		heartButtons.add(attitudeHeart5);
		heartButtons.add(feelHeart1);
		heartButtons.add(feelHeart2);
		heartButtons.add(feelHeart3);
		heartButtons.add(feelHeart4);
		heartButtons.add(feelHeart5);
	}

	/**
	 * The submit button also lands in the final else branch, but the submit branch never reads
	 * groupOffset.
	 */
	@Override
	public void onClick(View v) {
		// 获得组的偏移量
		if (v.getParent() == speedGroup) {
			groupOffset = 0;
		} else if (v.getParent() == attitudeGroup) {
			groupOffset = 5;
		} else {
			// Any other parent is treated as the feel row, whose hearts start at index 10.
			groupOffset = 10;
		}
		//设置组内显示
		int viewId = v.getId();
		// For example, heart3 in the attitude row gives offset 5, so buttons 5 to 7 turn selected,
		// 8 and 9 turn unselected, and ratings[5 / 5] = ratings[1] becomes 3.
		if (viewId == R.id.lanveria_kefu_rate_heart1) {
			heartButtons.get(0 + groupOffset).setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
			heartButtons.get(1 + groupOffset).setImageResource(R.drawable.lanveria_kefu_rate_heart_unselected);
			heartButtons.get(2 + groupOffset).setImageResource(R.drawable.lanveria_kefu_rate_heart_unselected);
			heartButtons.get(3 + groupOffset).setImageResource(R.drawable.lanveria_kefu_rate_heart_unselected);
			heartButtons.get(4 + groupOffset).setImageResource(R.drawable.lanveria_kefu_rate_heart_unselected);
			// Dividing the offset by 5 maps 0, 5 and 10 to rating slots 0, 1 and 2.
			ratings[groupOffset / 5] = 1;
		} else if (viewId == R.id.lanveria_kefu_rate_heart2) {
			heartButtons.get(0 + groupOffset).setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
			heartButtons.get(1 + groupOffset).setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
			heartButtons.get(2 + groupOffset).setImageResource(R.drawable.lanveria_kefu_rate_heart_unselected);
			heartButtons.get(3 + groupOffset).setImageResource(R.drawable.lanveria_kefu_rate_heart_unselected);
			heartButtons.get(4 + groupOffset).setImageResource(R.drawable.lanveria_kefu_rate_heart_unselected);
			ratings[groupOffset / 5] = 2;
		} else if (viewId == R.id.lanveria_kefu_rate_heart3) {
			heartButtons.get(0 + groupOffset).setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
			heartButtons.get(1 + groupOffset).setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
			heartButtons.get(2 + groupOffset).setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
			heartButtons.get(3 + groupOffset).setImageResource(R.drawable.lanveria_kefu_rate_heart_unselected);
			heartButtons.get(4 + groupOffset).setImageResource(R.drawable.lanveria_kefu_rate_heart_unselected);
			ratings[groupOffset / 5] = 3;
		} else if (viewId == R.id.lanveria_kefu_rate_heart4) {
			heartButtons.get(0 + groupOffset).setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
			heartButtons.get(1 + groupOffset).setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
			heartButtons.get(2 + groupOffset).setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
			heartButtons.get(3 + groupOffset).setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
			heartButtons.get(4 + groupOffset).setImageResource(R.drawable.lanveria_kefu_rate_heart_unselected);
			ratings[groupOffset / 5] = 4;
		} else if (viewId == R.id.lanveria_kefu_rate_heart5) {
			heartButtons.get(0 + groupOffset).setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
			heartButtons.get(1 + groupOffset).setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
			heartButtons.get(2 + groupOffset).setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
			heartButtons.get(3 + groupOffset).setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
			heartButtons.get(4 + groupOffset).setImageResource(R.drawable.lanveria_kefu_rate_heart_selected);
			ratings[groupOffset / 5] = 5;
		} else if (viewId == R.id.lanveria_kefu_rate_submit) {
			// Sends the current scores; a row the user never touched is sent as 5.
			RatingSubmission ratingSubmission = new RatingSubmission();
			ratingSubmission.setSpeedRating(ratings[0]);
			ratingSubmission.setAttitudeRating(ratings[1]);
			ratingSubmission.setFeelRating(ratings[2]);
			
			// The same activity instance supplies the dialog text, the request client and the
			// argument to exitWithResult.
			final BaseActivity activity = BaseActivity.getInstance();
			// 显示中
			final ProgressDialog progressDialog = ProgressDialog.show(this,
					"", activity.getResources().getString(R.string.lanveria_kefu_submiting),
					true, false);
			
			// The dialog above is indeterminate and not cancelable, so it stays up until one of
			// these callbacks closes it, and both paths then leave the screen.
			StringCallback callback = new StringCallback() {
				
				@Override
				public void onResponse(String response) {
					String logMsg = "IMRateActivity submitUserRating onResponse:" + response;
					
					// 隐藏进度框
					progressDialog.cancel();
					
					// The finally block exits even when the body is not valid JSON and the
					// JSONObject constructor throws.
					try {
						
						JSONObject jsonObj = new JSONObject(response);
						// Defaults to -1 when the reply has no code field.
						int code = jsonObj.optInt("code", -1);
						String desc = jsonObj.optString("desc");
						
						logMsg = "IMRateActivity submitUserRating onResponse desc:" + desc;
						
					} catch (Exception e) {
						logMsg = "Exception:" + e.getMessage();
					}finally {
						exitWithResult(activity);
					}
				}

				@Override
				public void onError(Call call, Exception e) {
					// A failed request finishes with the same 4097 result as a reply, so the
					// caller gets the same outcome either way.
					progressDialog.dismiss();
					exitWithResult(activity);
				}
			};
			
			activity.getRequestClient().submitUserRating(ratingSubmission, callback);
		}
	}
	/**
	 * Returns result 4097 with end_type copied from the launching intent, or 1 when that extra is
	 * absent, then closes the screen.
	 */
	private void exitWithResult(BaseActivity activity) {
		
		
		setResult(4097, new Intent().putExtra("end_type", getIntent().getIntExtra("end_type", 1)));
		finish();
	}
	
	/**
	 * The hardware back key reports 4098 rather than 4097, which lets the caller tell it apart
	 * from submitting or from back().
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			setResult(4098, new Intent().putExtra("end_type", getIntent().getIntExtra("end_type", 1)));
			finish();
		}
		return false;
	}
	/**
	 * Its View parameter fits the android:onClick handler signature; it reports 4097, like a
	 * finished submit.
	 */
	public void back(View v) {
		setResult(4097, new Intent().putExtra("end_type", getIntent().getIntExtra("end_type", 1)));
		finish();
	}
	/**
	 * The VIP flag from ChatSession picks the bar background, back icon, text colours and title
	 * string together, so all four change in step.
	 */
	private void initTitleBar() {
		// 评价时候的title

		View topTitle = findViewById(R.id.lanveria_kefu_top_title_backbar);
		// 当前标题栏
		ImageView topTitleBackImg = (ImageView) topTitle
				.findViewById(R.id.lanveria_kefu_top_title_back_btn);
		TextView topTitleBackTxt = (TextView) topTitle
				.findViewById(R.id.lanveria_kefu_top_title_back_txt);
		TextView topTitleTxt = (TextView) topTitle
				.findViewById(R.id.lanveria_kefu_top_title_name);
		boolean isVip = ChatSession.getInstance(this).isVip();
		// 设置标题栏颜色
		topTitle.setBackgroundColor(getResources().getColor(
				isVip ? R.color.lanveria_kefu_top_bar_vip_bg
						: R.color.lanveria_kefu_top_bar_normal_bg));
		topTitleBackImg
				.setBackgroundResource(isVip ? R.drawable.lanveria_kefu_title_vip_back
						: R.drawable.lanveria_kefu_title_normal_back);
		topTitleBackTxt.setTextColor(isVip ? 0xfff4c392 : Color.WHITE);
		topTitleTxt
				.setText(getResources().getString(
						isVip ? R.string.lanveria_kefu_chat_vip_title
								: R.string.lanveria_kefu_chat_normal_title));
		// Fake bold draws the title heavier without needing a bold typeface.
		topTitleTxt.getPaint().setFakeBoldText(true);
		topTitleTxt.setTextColor(isVip ? 0xfff4c392 : Color.WHITE);
	}
}

/*
 * Runs one of two pages of a feedback screen: page 0 is a form that collects an advice type, a
 * contact, text and one picture, and page 1 lists past submissions with their replies. Every form
 * edit goes through saveDraftAndValidate, which writes the form as a draft to CacheUtils and
 * decides whether submit is enabled, and initViews reads that draft back. A picked image is
 * previewed from its uri and uploaded through AdviceApi, and the returned URL is kept in
 * picturePaths for submitAdvice. After a successful submit the form is reset and page 1 is
 * selected, whose page listener reloads the history and clears the unread badge.
 */
package com.lanveria.customer.service.comments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.model.AdviceRequest;
import com.lanveria.customer.service.model.CommentItem;
import com.lanveria.customer.service.activity.BaseComponentActivity;
import com.lanveria.customer.service.adapter.LanveriaKefuTabIndectorAdapter;
import com.lanveria.customer.service.adapter.CommentsExpandableAdapter;
import com.lanveria.customer.service.entity.CommentGroup;
import com.lanveria.customer.service.entity.CommentReply;
import com.lanveria.customer.service.main.ChatSession;
import com.lanveria.customer.service.main.Constant;
import com.lanveria.customer.service.okhttp.callback.StringCallback;
import com.lanveria.customer.service.utils.AdviceApi;
import com.lanveria.customer.service.utils.CacheUtils;
import com.lanveria.customer.service.utils.FileFetcher;
import com.lanveria.customer.service.utils.ImagePathUtil;
import com.lanveria.customer.service.utils.MessageManager.ComplainType;
import com.lanveria.customer.service.utils.PermissionUtils;
import com.lanveria.customer.service.widget.LanveriaValiditedItemLayout;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OnTouchListener serves the type field, where a tap opens CommentTypeDialog, and InputListener
 * serves the contact field, whose validate and afterTextChanged callbacks feed back into the
 * submit state.
 */
public class LanveriaKefuCommentsViewPagerFragment extends Fragment implements View.OnTouchListener, LanveriaValiditedItemLayout.InputListener {

	private EditText contentEdit;//填写的内容
	private Button submitButton;
	
	private LanveriaValiditedItemLayout contactLayout;//联系方式
	private LanveriaValiditedItemLayout typeLayout;//意见类型，这里是编辑框
	
	private RelativeLayout pictureLayout;
	private RelativeLayout screenshotLayout;
	private ImageButton pickPictureButton;
	private ImageView pictureView;
	private View readyView;
	private View responseView;
	
	private int pagePosition = 0;
	private ExpandableListView listView = null;
	private View commentLayoutView;
	private boolean isPhoneMode;
	
	private AdviceApi adviceApi;
	/**
	 * Draft of the form, refilled by saveDraftAndValidate on each edit and only written to the
	 * cache as its string; submitAdvice builds its own request.
	 */
	private AdviceRequest adviceRequest;
	/**
	 * Holds at most one entry, the full URL of the last uploaded picture, because setPicture
	 * clears the list before adding; submitAdvice sends this list. It stays null on the history
	 * page, where setPicture does nothing.
	 */
	private List<String> picturePaths = null;
	/**
	 * Content uri strings of the previewed pictures; showPreview appends, so picking twice leaves
	 * two entries. They are saved in the draft as advise_tmp_pics so initViews can preview them
	 * again.
	 */
	private List<String> tempPicturePaths = null;
	private CommentsExpandableAdapter adapter;
	
	/**
	 * Only the page position goes into the arguments; onCreate reads it back, and onCreateView
	 * builds the form for 0 and the history list for 1.
	 */
	public static LanveriaKefuCommentsViewPagerFragment newInstance(int position, int widget, LanveriaKefuTabIndectorAdapter adapter) {  
		LanveriaKefuCommentsViewPagerFragment f = new LanveriaKefuCommentsViewPagerFragment();  
        Bundle args = new Bundle();  
        args.putInt("position", position);  
        f.setArguments(args);  
        return f;  
    }  
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adviceApi = new AdviceApi(getActivity());
		// Precondition: the fragment was made through newInstance, since getArguments() returns
		// null otherwise and this line throws.
		pagePosition = getArguments().getInt("position");
		// The contact mode is read from ChatSession only here, so a later config change does not
		// reach an existing fragment.
		updateContactMode();
	}
	
	private void updateContactMode() {
		String contactMethodType = ChatSession.getInstance().getConfig().getContactMethod();
		// Any value other than exactly "phone", null included, puts the contact field in mail
		// mode.
		isPhoneMode = "phone".equals(contactMethodType);
	}
	private boolean isContactFieldVisible() {
		return ChatSession.getInstance().getConfig().isContactVisible();
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View pageView = readyView;				
		// The picture lists are created only for the form page, so the helpers that touch them
		// check for null.
		switch (pagePosition) {  
		case 0://反馈界面 
			picturePaths = new ArrayList<String>();
			tempPicturePaths = new ArrayList<String>();
			readyView = inflater.inflate(R.layout.lanveria_kefu_ready_comments,null);
			initViews();
			pageView = readyView;
			break;  
		case 1://消息记录
			responseView = inflater.inflate(R.layout.lanveria_kefu_response_listview,null);
			setupResponseList();
			pageView = responseView;
			break;  
		}
		return pageView;
	}
	
	/**
	 * Submit sends the form; the pick button and the preview image both start a new pick. On
	 * Android Q and above the gallery opens with no storage permission check, while below Q
	 * READ_EXTERNAL_STORAGE has to be granted first.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.lanveria_kefu_id_comment_submit) {
                submitAdvice();
            } else if (id == R.id.lanveria_kefu_id_pick_picture_btn_comment
                    || id == R.id.lanveria_kefu_id_picture_show_comment) {
                if (PermissionUtils.isAndroidQOrAbove()) {
                    openGallery();
                } else {
                    pickImageWithPermission();
                }
            }
        }
    };
	
	/**
	 * 页面初始化设置
	 */
	private void initViews(){
		commentLayoutView = readyView.findViewById(R.id.lanveria_kefu_id_comment_layout);//意见类型、联系方式、意见内容编辑框

		contactLayout = (LanveriaValiditedItemLayout)commentLayoutView.findViewById(R.id.bvitem_control_id);
		if(!isContactFieldVisible()){
			contactLayout.setVisibility(View.GONE);
		}
		typeLayout = (LanveriaValiditedItemLayout)commentLayoutView.findViewById(R.id.bvitem_type_id);
		contentEdit = (EditText) commentLayoutView.findViewById(R.id.lanveria_kefu_id_content_value);

		screenshotLayout = (RelativeLayout) readyView.findViewById(R.id.lanveria_kefu_id_screenshot_comment);
		pickPictureButton = (ImageButton) readyView.findViewById(R.id.lanveria_kefu_id_pick_picture_btn_comment);
		pictureLayout = (RelativeLayout) readyView.findViewById(R.id.lanveria_kefu_id_screenshot_picture_comment);
		pictureView = (ImageView) readyView.findViewById(R.id.lanveria_kefu_id_picture_show_comment);

		submitButton = (Button) readyView.findViewById(R.id.lanveria_kefu_id_comment_submit);
		// Submit stays disabled until validation first passes, either from the restored draft
		// below or from an edit.
		submitButton.setEnabled(false);
		
		contentEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
		submitButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
		// Contact edits reach this fragment's validate and afterTextChanged; the type field is not
		// typed into but opens a dialog from onTouch.
		contactLayout.setInputListener(this);
		typeLayout.getEditText().setOnTouchListener(this);

		pickPictureButton.setOnClickListener(clickListener);
		pictureView.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);
		contentEdit.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
                    @Override
                    public void afterTextChanged(Editable editable) {//保存草稿
                    	// Each content change saves the draft and toggles submit, with the same
                    	// logic as updateSubmitButton.
                    	boolean valid = saveDraftAndValidate();
                        if (valid) {
                        	submitButton.setEnabled(true);
                        	submitButton.setBackgroundResource(R.drawable.lanveria_kefu_submit_click);
                        }else {
                        	submitButton.setEnabled(false);
                        	submitButton.setBackgroundResource(R.drawable.lanveria_kefu_voice_rcd_btn_pressed);
						}
                    }
                }
        );
		// Must exist before the draft restore below, because setText there fires the content
		// watcher, which writes into adviceRequest.
		adviceRequest = new AdviceRequest();
		String userAdviceContent = CacheUtils.readAdviceDraft(getActivity());					
		// A missing or empty draft skips the whole restore, and the picture areas stay as the
		// layout declares them.
		if(!TextUtils.isEmpty(userAdviceContent)){
			try {
				JSONObject draft = new JSONObject(userAdviceContent);
				String content = draft.optString("content");
				String mobile = draft.optString("phone");
				int adviceType = draft.optInt("advise_type");
				String email = draft.optString("mail");

				// The mail is written first and replaced by the phone in phone mode, so the field
				// shows only the value for the current mode.
				contactLayout.setEditText(email);
				if (isPhoneMode){
					contactLayout.setEditText(mobile);
				}

				// The preview loop reads the "advise_tmp_pics" array, and each entry is parsed as
				// a content uri. If any entry's file is gone, the pick button returns, even if
				// another entry was already previewed. Each preview also appends to
				// tempPicturePaths and takes back the uploaded path of "advise_pics".
				String savedPicturePaths = draft.optString("advise_pics");
				String savedTempPicturePaths = draft.optString("advise_tmp_pics");
				ReplyType replyType = ReplyType.fromCode(adviceType);
				// EXCEPTION is shown only as a hint and leaves the field text empty; any other
				// type is filled in as text.
				if(replyType == ReplyType.EXCEPTION){
					typeLayout.getEditText().setHint(replyType.toString());
				} else {
					typeLayout.setEditText(replyType.toString());
				}
				// Setting the text fires the content watcher, so the draft is saved again before
				// the pictures below are restored.
				contentEdit.setText(content);

				if(!TextUtils.isEmpty(savedTempPicturePaths)){
					JSONArray jSONArray = new JSONArray(savedTempPicturePaths);
					int pictureNums = jSONArray.length();
					screenshotLayout.setVisibility(View.GONE);
					pictureLayout.setVisibility(View.VISIBLE);

					for(int i=0;i<pictureNums;i++){
						String path = jSONArray.getString(i);
						Uri uri = Uri.parse(path);

						File file = ImagePathUtil.getFileFromUri(getContext(), uri);
						if(file!=null && file.exists()){
							showPreview(uri, file);
							if(!TextUtils.isEmpty(savedPicturePaths))
								setPicture(new JSONArray(savedPicturePaths).optString(0));
						}else {
							screenshotLayout.setVisibility(View.VISIBLE);
							pictureLayout.setVisibility(View.GONE);
						}
					}
				}else {
					screenshotLayout.setVisibility(View.VISIBLE);
					pictureLayout.setVisibility(View.GONE);
				}
				
				// After fields and pictures are restored, one more validation sets submit to match
				// and rewrites the draft, picture lists included when the preview area is visible.
				boolean valid = saveDraftAndValidate();
				
				if(valid){
					submitButton.setEnabled(true);
					submitButton.setBackgroundResource(R.drawable.lanveria_kefu_submit_click);
				}else {
					submitButton.setEnabled(false);
					submitButton.setBackgroundResource(R.drawable.lanveria_kefu_voice_rcd_btn_pressed);
				}
			} catch (Exception e) {
				screenshotLayout.setVisibility(View.VISIBLE);
				pictureLayout.setVisibility(View.GONE);
			}
		}	
	}
	/**
	 * 
	 * 保存草稿和验证
	 */
	private boolean saveDraftAndValidate(){
		//判空并且保存
		boolean valid = true; 
		boolean hasText = false;
		// An empty contact passes and still sets hasText, so with an empty or valid contact the
		// draft is saved on every call. Example: empty contact, a chosen type and content "slow"
		// give true; with empty content the result is false and submit turns off, but the draft is
		// still saved.
		if(TextUtils.isEmpty(contactLayout.getText()) || contactLayout.isValid()){
			if (isPhoneMode){
				adviceRequest.setPhone(contactLayout.getText().toString().trim());
			}else {
				adviceRequest.setMail(contactLayout.getText().toString().trim());
			}
			hasText = true;

		}else {
			valid = false;
		}
		if(typeLayout.isValid()){
			adviceRequest.setAdviseType(ReplyType.fromName(typeLayout.getEditText().getText().toString()).getCode());
			hasText = true;
		}else {
			valid = false;
		}
		if(!TextUtils.isEmpty(contentEdit.getText())){
			adviceRequest.setContent(contentEdit.getText().toString().trim());
			hasText = true;
		}else {
			valid = false;
		}
		// While the preview area is hidden the picture setters are skipped, so adviceRequest keeps
		// whatever picture values it already held.
		if(pictureLayout.getVisibility()==View.VISIBLE){
			adviceRequest.setTempPics(new JSONArray(tempPicturePaths).toString());
			adviceRequest.setPics(new JSONArray(picturePaths).toString());
			hasText = true;
		}
		if (hasText && getActivity()!= null) {
			CacheUtils.saveAdviceDraft(getActivity(), adviceRequest.toString());
		}
		if(valid){
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * 设置返回内容的listview
	 */
	private void setupResponseList() {
		listView = ((ExpandableListView)responseView.findViewById(R.id.lanveria_kefu_id_inform_listview ));
		View emptyView = responseView.findViewById(R.id.layout_show_upfloor);
		listView.setEmptyView(emptyView);
		listView.setGroupIndicator(null);
		// The adapter starts with no data; populateHistory fills it once the first load returns.
		adapter = new CommentsExpandableAdapter(this,null, null, (LanveriaKefuCommentsActivity) getActivity(), isPhoneMode);
		listView.setAdapter(adapter);
		// The first load passes false, so it sets the activity badge to the unread count instead
		// of notifying the adapter.
		loadHistory(false);
		
		((BaseComponentActivity) getActivity()).addPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				if(index == 1){
					if(((BaseComponentActivity) getActivity()).isEnabled()){
						loadHistory(true);
						((BaseComponentActivity) getActivity()).setEnabled(false);
					}
					((BaseComponentActivity) getActivity()).updateBadge(0);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView listview, View convertView, int groupPosition, long childPosition) {
				// populateHistory builds one reply per group, which is read back here as child 0
				// and carries the comment's id and follow-ups.
				CommentReply child = (CommentReply) adapter.getChild(groupPosition, 0);
				CommentGroup group = (CommentGroup) adapter.getGroup(groupPosition);
				// Only a new group is marked read: markRead gets the child's id, the group's last
				// answer and the number of follow-ups, zero when that list is null.
				if(group.isNew()){
					group.setNew(false);
					int replyCount = child.getReplies() != null ? child.getReplies().size() : 0;
					((LanveriaKefuCommentsActivity) getActivity()).getAppHelper().markRead(ComplainType.COMMENT, child.getId(), group.getReply(), replyCount);
					adapter.notifyDataSetChanged();
				}
				// Returning false lets the list expand or collapse the group as usual.
				return false;
			}
		});
	}
	
	/**
	 * Fetches the first 50 history entries, turns them into CommentItems sorted by id, counts
	 * unread replies and hands the items to populateHistory. With isNotify false the activity
	 * badge gets the unread count; with true the adapter is notified instead.
	 */
	public void loadHistory(final boolean isNotify){
		int from = 0;
		int size = 50;
		adviceApi.obtainAdviceHistory(from, size, new StringCallback() {	
			@Override
			public void onResponse(String response) {
				// The response can arrive after the fragment has left its activity; nothing is
				// touched then.
				if (getActivity() == null)
					return;
				try {
					if( TextUtils.isEmpty(response) )
						return;
					
					
					JSONObject jSONObject=new JSONObject(response);
					int commentRs = jSONObject.optInt("code", -1);
					int lastCount = 0;
					int unreadCount = 0;
					// Any code other than 0, or a missing code read as -1, ends the load with the
					// list unchanged.
					if(commentRs != 0) return;
					
					JSONArray data = jSONObject.optJSONArray("data");
					if(data == null || getActivity() == null)
						return; 
					
					// The list is cleared before the size check, so a successful response with an
					// empty data array leaves it empty.
					adapter.clear();
					lastCount = data.length();
					List<CommentReply> repliesQueue = null;
					if(lastCount <= 0){
						return;
					}
					List<CommentItem> dataItems = new LinkedList<CommentItem>();
					List<Map<Pair<Integer,String>,Boolean>> lastReplies = new ArrayList<>();
					Map<Integer,Integer> replyCounts = new HashMap<>();
					// A failing entry is printed and skipped; the remaining entries still load.
					for(int i=0,iMax=lastCount; i<iMax; i++){
						try{
							JSONObject entry = data.optJSONObject(i);
							String gid = entry.optString("gid");
							String clientId = entry.optString("client_id");
							String sameGid = entry.optString("gid");
							int fid = entry.optInt("id");
							String adviceContent = entry.optString("content");
							String email = entry.optString("mail");
							String mobile = entry.optString("phone");
							long publishTime = entry.optLong("clock");
							String lastReply = entry.optString("reply");
							int adviceType = entry.optInt("advise_type");

							JSONArray repliesJSONArray = entry.optJSONArray("replies");
							// Without follow-ups the state map holds only this entry's id and last
							// reply marked false, and its reply count stays 0.
							Map<Pair<Integer,String>,Boolean> lastReplyState = new HashMap<>();
							lastReplyState.put(new Pair<>(fid,lastReply), false);
							replyCounts.put(fid,0);
							try{
								int repliesNums = 0;
								if(repliesJSONArray != null){
									repliesNums = repliesJSONArray.length();
									if(repliesNums > 0){
										repliesQueue = ((LanveriaKefuCommentsActivity)getActivity()).getAppHelper().parseReplies(repliesNums, repliesJSONArray, false);
										lastReplyState =((LanveriaKefuCommentsActivity)getActivity()).getAppHelper().toReplyStateMap(repliesNums, repliesQueue);
										replyCounts.put(fid,repliesNums);
									}
								}
								lastReplies.add(lastReplyState);
								boolean hasNew = ((LanveriaKefuCommentsActivity) getActivity()).getAppHelper().hasNewReply(ComplainType.COMMENT, String.valueOf(fid), lastReply, lastReplyState, repliesNums);
								CommentItem item = new CommentItem.CommentItemBuilder(gid, clientId, sameGid).setId(fid).setContent(adviceContent)
										.setClock(publishTime).setMail(email).setPhone(mobile).setReply(lastReply)
										.setNew(hasNew)
										.setAdviseType(ReplyType.fromCode(adviceType).toString())
										.setReplies(repliesQueue).build();
								dataItems.add(item);
								// Reset so that the next entry without replies does not carry this
								// entry's follow-ups.
								repliesQueue =null;
							}catch(Exception e){
								e.printStackTrace();
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					
					}
					// Counted once over all parsed entries together, from each entry's reply state
					// map and reply count.
					unreadCount = ((LanveriaKefuCommentsActivity) getActivity()).getAppHelper().countUnread(ComplainType.COMMENT, lastReplies, replyCounts);
					// Sorted by id from high to low: ids 3, 7, 5 come out as 7, 5, 3.
					Collections.sort(dataItems, new Comparator<CommentItem>() {
						public int compare(CommentItem o1, CommentItem o2) {
							Integer id1 = o1.getId();

							return Integer.valueOf(o2.getId()).compareTo(id1);
						}

					});
					// When every entry failed to parse, the cleared list stays empty and neither
					// the badge nor the adapter is updated.
					if(dataItems.size() == 0)
						return;
					if(!isNotify){
						((LanveriaKefuCommentsActivity) getActivity()).updateBadge(unreadCount);
					}else{
						adapter.notifyDataSetChanged();
					}
					populateHistory(dataItems);
				} catch (JSONException e) {
					e.printStackTrace();					
				}
			}
			
			@Override
			public void onError(okhttp3.Call call, Exception e) {
				e.printStackTrace();
			}
		});
	}


	/**
	 * Turns each CommentItem into one group row and one reply row at the same index, then replaces
	 * the adapter's data.
	 */
	public void populateHistory(List<CommentItem> list) {
		List<CommentGroup> groupList = new ArrayList<CommentGroup>();
		List<CommentReply> replyList = new ArrayList<CommentReply>();
		
		for(CommentItem item : list){
			CommentGroup commentGroup = new CommentGroup();
			CommentReply commentReply = new CommentReply();
			commentGroup.setTitle(item.getContent());
			commentReply.setAdviseType(item.getAdviseType());
			commentReply.setId("" + item.getId());
			commentReply.setContent(item.getContent());
			commentReply.setMail(item.getMail());
			commentReply.setPhone(item.getPhone());
			commentReply.setReplies(item.getReplies());	
			
			String reply = item.getReply();
			// An empty reply gets a default text chosen by Constant.DEFAULT_KEFU_REPLY_TYPE: 1 and
			// 2 each pick a fixed message, and any other value picks the string resource.
			if(TextUtils.isEmpty(reply)){
				int code = Constant.DEFAULT_KEFU_REPLY_TYPE;
				if(code == 1){
					reply = "客服人員正在處理中，將在三個工作日內給予答復，如果情況緊急，也可以前往Facebook聯繫小編處理（Fb搜索星河遊戲廳）";
				} else if( code == 2){
					reply = "客服人員正在處理中，將在三個工作日內給予答復，如果情況緊急，您可以在9：30到18：30聯繫在線客服，或聯繫粉絲頁管理員反饋此問題";
				} else {
					reply = getString(R.string.lanveria_kefy_mqtt_menu_replay_default);
				}
			}
			commentReply.setReply(reply);
			// Opening the row marks read the last answer as sent: a follow-up's, if there are any.
			List<CommentReply> followUps = item.getReplies();
			commentGroup.setReply(followUps == null || followUps.isEmpty() ? item.getReply()
					: followUps.get(followUps.size() - 1).getReply());

			
			if(!TextUtils.isEmpty(item.getClock()+"")){
				commentGroup.setClock(item.getClock());
			}
			commentGroup.setNew(item.isNew());
			
			groupList.add(commentGroup);
			replyList.add(commentReply);
			
		}
		adapter.setData(groupList,replyList, false);
		
	}
	
	/**
	 * Shared by the pick intent and the storage permission request, so both result callbacks can
	 * match it.
	 */
	private static final int REQUEST_PICK_IMAGE = 99;

    /**
     * Used on Android Q and above, where the picker is opened on the media store images with no
     * permission check.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

	private void pickImageWithPermission() {
        // The picker starts when checkPermission returns true and some app can handle the pick
        // intent; without the permission it starts from onRequestPermissionsResult once granted.
        if (PermissionUtils.checkPermission(getActivity(), this, Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_PICK_IMAGE)) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");

            // If no app can handle the pick intent, nothing happens and no message is shown.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial or an empty result array leaves the picker closed.
        if (requestCode == REQUEST_PICK_IMAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickImageWithPermission();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The preview area is shown as soon as a pick returns OK, and a failed upload puts the
        // pick area back.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            screenshotLayout.setVisibility(View.GONE);
            pictureLayout.setVisibility(View.VISIBLE);

            if (data != null) {
            	Uri result = data.getData();
				handleSelectedImage(result);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * On Android Q and above the file arrives later from FileFetcher and reaches uploadImage on
	 * the UI thread through FileReadyCallback and FileReadyRunnable; below Q the uri is resolved
	 * to a file right away.
	 */
	private void handleSelectedImage(Uri uri) {
		if (PermissionUtils.isAndroidQOrAbove()) {
			FileFetcher.fetch(getContext(), uri, new FileReadyCallback(this, uri));
		} else {
			File file = ImagePathUtil.getFileFromUri(getContext(), uri);
			uploadImage(uri, file);
		}
	}

	final void uploadImage(final Uri uri, final File file) {
       // A null or missing file, or no AdviceApi, shows the placeholder icon instead of uploading.
       if (!(file == null || !file.exists() || adviceApi == null)) {
           // The dialog is indeterminate and not cancelable, so the user waits for the upload to
           // answer.
           final ProgressDialog dialog = ProgressDialog.show(getActivity(), "",
                   getActivity().getResources().getString(R.string.lanveria_kefu_submiting), true, false);
           adviceApi.uploadImage(file, new StringCallback() {
               @Override
               public void onResponse(String data) {
                   if (getActivity() == null)
                       return;
                   dialog.dismiss();
                   try {
                       JSONObject jsonObject = new JSONObject(data);
                       int result = jsonObject.optInt("code", -1);
                       if (result == 0) {
                           // Success needs code 0 and a non-empty "file"; the full address is
                           // FILE_UPLOAD_HOST followed by that short path, and it replaces any
                           // earlier uploaded picture.
                           String fileShortPath = jsonObject.optString("file");
                           if (TextUtils.isEmpty(fileShortPath)) {
                               onError(null, null);
                               return;
                           }
                           String path = Constant.FILE_UPLOAD_HOST + fileShortPath;
                           onImageUploaded(path);
                           setPicture(path);
                           // Revalidates the form and saves the draft with the new picture path.
                           updateSubmitButton();
                       } else {
                           onError(null, null);
                       }
                   } catch (JSONException e) {
                       dialog.dismiss();
                       String text = getActivity().getResources().getString(R.string.lanveria_kefu_inform_upload_picture_failed);
                       Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                       onError(null, null);
                   }
               }

               @Override
               public void onError(Call call, Exception e) {
                   if (getActivity() == null)
                       return;
                   dialog.dismiss();
                   String text = getActivity().getResources().getString(R.string.lanveria_kefu_inform_upload_picture_failed);
                   Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                   // Any failure hides the preview and shows the pick area again.
                   screenshotLayout.setVisibility(View.VISIBLE);
                   pictureLayout.setVisibility(View.GONE);
               }
           });

        // The preview is shown right away while the upload runs, without waiting for the response.
        showPreview(uri, file);
       } else {
           Picasso.with(getActivity())
                   .load(R.drawable.lanveria_kefu_panel_pic_icon)
                   .into(pictureView);
       }
   }

   /**
    * Opens the uri once only to read the image bounds, then lets Picasso load and scale it into
    * pictureView; the file serves only to read the rotation. The uri string is then appended to
    * tempPicturePaths.
    */
   public void showPreview(Uri uri, File file) {
	    InputStream stream = null;
	    try {
	        stream = getActivity().getContentResolver().openInputStream(uri);
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inJustDecodeBounds = true;// first decode with inJustDecodeBounds=true to check dimensions
	        BitmapFactory.decodeStream(stream, null, options);
	
	        int sampleSize = ImagePathUtil.calculateInSampleSize(options, 300, 300);
	        int orientation = ImagePathUtil.readPictureDegree(file.getAbsolutePath());
	
	        RequestCreator requestCreator = Picasso.with(getActivity()).load(uri);
	        requestCreator.placeholder(R.drawable.lanveria_kefu_panel_pic_icon);
	        // Example: if calculateInSampleSize returns 4 for a 1200x900 image, the preview is
	        // resized to 300x225.
	        requestCreator.resize(options.outWidth / sampleSize, options.outHeight / sampleSize);
	        requestCreator.rotate(orientation);
	        // Skips Picasso's memory cache for both lookup and storing, so picking the same uri
	        // again loads it afresh.
	        requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
	
	        requestCreator.into(pictureView);
	        onImageLoaded(uri.toString());
	
	        addTempPicture(uri.toString());
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } finally {
	        if (stream != null) {
	            try {
	                stream.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    }
	}


    /**
     * Ignored on the history page, where the list is null, and for an empty uri.
     */
    public void addTempPicture(String uri){
		if(tempPicturePaths != null && !TextUtils.isEmpty(uri))
			tempPicturePaths.add(uri);
	}
	
	/**
	 * Keeps only the newest path, since the list is cleared before adding.
	 */
	public void setPicture(String path){
		if(picturePaths != null && !TextUtils.isEmpty(path)){
			picturePaths.clear();
			picturePaths.add(path);
		}
	}
	
	/**
	 * Builds a separate request from the current fields instead of sending the draft: the contact
	 * kind not in use is sent empty, and pics holds the uploaded URLs, not the local uris.
	 */
	private void submitAdvice(){
		
		AdviceRequest adviceRequest = new AdviceRequest();
		adviceRequest.setContent(contentEdit.getText().toString().trim());
		adviceRequest.setAdviseType(ReplyType.fromName(typeLayout.getEditText().getText().toString()).getCode());
		if (isPhoneMode){
			adviceRequest.setPhone(contactLayout.getText().toString().trim());
			adviceRequest.setMail("");
		}else {
			adviceRequest.setMail(contactLayout.getText().toString().trim());
			adviceRequest.setPhone("");
		}
		JSONArray jSONArray = new JSONArray(picturePaths);
		adviceRequest.setPics(jSONArray.toString());
		final ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.lanveria_kefu_submiting), true, false);
		adviceApi.submitAdvice(adviceRequest, new StringCallback() {	
			@Override
			public void onResponse(String response) {
				try {
					JSONObject data = new JSONObject(response);
					int errorcode = data.optInt("code", -1);
					// On code 0 the form and draft are reset, the activity's enabled flag is set
					// so page 1 reloads its history, and page 1 is selected.
					if(errorcode == 0){
						dialog.dismiss();

						resetForm();//reset the comment form
						((BaseComponentActivity) getActivity()).setEnabled(true);
						((BaseComponentActivity) getActivity()).selectPage(1);//if comment success switch to response page
					} else {
						dialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
					dialog.dismiss();
				}
			}
			
			@Override
			public void onError(okhttp3.Call call, Exception e) {
				if (getActivity() == null)
					return;
				dialog.dismiss();
				Toast.makeText(getActivity(), getString(R.string.lanveria_kefu_submit_complain_fail), Toast.LENGTH_SHORT).show();
			}
		}, getActivity());
	}
	
	/**
	 * The setText calls fire the text watchers, which save a draft while the picture area is still
	 * visible. The layout changes and the empty draft written last overwrite that draft. Moving
	 * the draft clear earlier would leave stale content behind. The picture lists and the draft's
	 * request are cleared too, as a picture counts only while it is attached and the next draft
	 * starts empty.
	 */
	private void resetForm(){
		picturePaths.clear();
		tempPicturePaths.clear();
		contentEdit.setText("");
		typeLayout.setEditText("");
		contactLayout.setEditText("");

		submitButton.setEnabled(false);
		submitButton.setBackgroundResource(R.drawable.lanveria_kefu_voice_rcd_btn_pressed);
		pictureLayout.setVisibility(View.GONE);
		screenshotLayout.setVisibility(View.VISIBLE);
		adviceRequest = new AdviceRequest();
		if(getActivity() != null){
			CacheUtils.saveAdviceDraft(getActivity(), "");
		}
	}
	/**
	 * Called through InputListener when the contact text changes.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		updateSubmitButton();
	}

	private boolean isNonEmpty(String property) {	
		return !TextUtils.isEmpty(property);
	}

	public boolean isValidEmail(String email) {
		String regEx1 = "^[a-zA-Z0-9._%+-]+@(?!.*\\.\\..*)[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}$";
		Pattern p = Pattern.compile(regEx1);
		Matcher m = p.matcher(email);
		if (m.matches())
			return true;
		else
			return false;
	}

	public boolean isValidPhone(String phone) {
		// Eleven digits starting with 13, 15, 17 or 18, such as "13812345678"; a leading + or
		// spaces make it fail.
		String regEx1 = "^((13[0-9])|(15[0-9])|(18[0-9])|(17[0-9]))\\d{8}$";
		Pattern p = Pattern.compile(regEx1);
		Matcher m = p.matcher(phone);
		if (m.matches())
			return true;
		else
			return false;
	}

	@Override
	public boolean validate(int id, String property) {
		// For the contact field, Constant.isAbroad accepts any text; otherwise the text must be a
		// phone or an email. The content field must be non-empty, and any other id passes.
		if (id == R.id.bvitem_control_id) {
			if(Constant.isAbroad){
				return true;
			}
			return isValidPhone(property) || isValidEmail(property);
		} else if (id == R.id.lanveria_kefu_id_content_value) {
			return isNonEmpty(property);
		}		
		return true;
	}
	
	/**
	 * Called from the contact listener, after an upload and from the type dialog; it also saves
	 * the draft as a side effect.
	 */
	public void updateSubmitButton(){
		boolean valid = saveDraftAndValidate();
        if (valid) {
        	submitButton.setEnabled(true);
        	submitButton.setBackgroundResource(R.drawable.lanveria_kefu_submit_click);
        } else {
        	submitButton.setEnabled(false);
        	submitButton.setBackgroundResource(R.drawable.lanveria_kefu_voice_rcd_btn_pressed);
		}
	}
	
	public void onImageUploaded(String path){
		
	}
	
	public void onImageLoaded(String path){
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int id = v.getId();
		// Only the finger lift on the type field opens the dialog, so one tap opens it once;
		// returning false leaves the touch to the EditText.
		if(event.getAction() == MotionEvent.ACTION_UP && id == R.id.lanveria_kefu_id_comment_type_value){
			CommentTypeDialog typeDialog = new CommentTypeDialog(getActivity(), adviceTypeSelectedListener);
			typeDialog.show();
		}
		return false;
	}
	
	private CommentTypeDialog.OnTypeSelectedListener adviceTypeSelectedListener = new CommentTypeDialog.OnTypeSelectedListener() {
		
		@Override
		public void onSelected(String type) {
			// Sets the chosen type's name, which saveDraftAndValidate maps back to a code with
			// ReplyType.fromName.
			typeLayout.getEditText().setText(type);
			updateSubmitButton();
		}
	};
}

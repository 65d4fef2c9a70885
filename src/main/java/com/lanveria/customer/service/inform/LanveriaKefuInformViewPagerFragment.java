package com.lanveria.customer.service.inform;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.model.InformItem;
import com.lanveria.customer.service.model.InformData;
import com.lanveria.customer.service.entity.CommentGroup;
import com.lanveria.customer.service.entity.CommentReply;
import com.lanveria.customer.service.adapter.InformAdapter;
import com.lanveria.customer.service.complain.DatePickerDialog;
import com.lanveria.customer.service.main.Constant;
import com.lanveria.customer.service.okhttp.callback.StringCallback;
import com.lanveria.customer.service.utils.AdviceApi;
import com.lanveria.customer.service.utils.CacheUtils;
import com.lanveria.customer.service.utils.FileFetcher;
import com.lanveria.customer.service.utils.ImagePathUtil;
import com.lanveria.customer.service.utils.MessageManager;
import com.lanveria.customer.service.utils.NetworkUtils;
import com.lanveria.customer.service.utils.PermissionUtils;
import com.lanveria.customer.service.widget.LanveriaValiditedItemLayout;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:举报
 */

public class LanveriaKefuInformViewPagerFragment extends Fragment implements View.OnTouchListener, LanveriaValiditedItemLayout.InputListener {

    /**
     * Static rather than an argument, so the last newInstance call sets the adapter mode for every
     * instance, including ones created earlier.
     */
    private static int adapterMode;
    //填报都准备界面
    private View readyView;
    //答复界面
    private View responseView;

    /**
     * 0 builds the report form and 1 builds the reply list. Any other value makes onCreateView
     * return readyView, which is still null.
     */
    private int position = 0;
    private LanveriaValiditedItemLayout idLayout;
    private LanveriaValiditedItemLayout typeLayout;
    private LanveriaValiditedItemLayout timeLayout;
    private EditText contentEdit;
    private RelativeLayout screenshotLayout;
    private ImageView pictureView;
    private Button submitButton;
    private ImageButton pickPictureButton;
    private ExpandableListView responseListView = null;
    private InformAdapter adapter;
    /**
     * Used both to format the picked date and to parse it back in validate, so both sides always
     * agree on "yyyy-MM-dd HH:mm".
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private RelativeLayout screenshotPictureLayout;

    private InformData informData;

    private AdviceApi informApi;

    /**
     * Stays null on page 1, so the add methods there do nothing. addUploadedPic keeps at most one
     * URL in this list, while localPics grows with every preview.
     */
    private List<String> uploadedPics = null;
    private List<String> localPics = null;
    private TextView pickTipView;

    public static LanveriaKefuInformViewPagerFragment newInstance(int position, int adapterMode) {
        LanveriaKefuInformViewPagerFragment informFragment = new LanveriaKefuInformViewPagerFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        LanveriaKefuInformViewPagerFragment.adapterMode = adapterMode;
        informFragment.setArguments(args);
        return informFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        informApi = new AdviceApi(getActivity());
        position = getArguments().getInt("position");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() == null)
            return null;
        // Only page 0 allocates the picture lists and the form views; page 1 builds the replies
        // list instead.
        switch (position) {
            case 0:
                readyView = inflater.inflate(R.layout.lanveria_kefu_ready_inform, null);
                uploadedPics = new ArrayList<>();
                localPics = new ArrayList<>();
                initViews();
                // Date mode collects a time instead of an id. The same check decides validation in
                // collectAndValidate and the payload on submit.
                if ( NetworkUtils.isDateMode(getActivity())) {
                    idLayout.setVisibility(View.GONE);
                    timeLayout.setVisibility(View.VISIBLE);
                } else {
                    idLayout.setVisibility(View.VISIBLE);
                    timeLayout.setVisibility(View.GONE);
                }
                return readyView;
            case 1:
                responseView = inflater.inflate(R.layout.lanveria_kefu_response_listview, null);
                initResponseList();
                return responseView;
        }
        return readyView;
    }

    private void initViews() {

        View wrapper = readyView.findViewById(R.id.lanveria_kefu_inform_item);
        idLayout = (LanveriaValiditedItemLayout) wrapper.findViewById(R.id.lanveria_kefu_id_inform_id_value);
        typeLayout = (LanveriaValiditedItemLayout) wrapper.findViewById(R.id.lanveria_kefu_id_inform_type_select_layout);
        timeLayout = (LanveriaValiditedItemLayout) wrapper.findViewById(R.id.lanveria_kefu_id_inform_time_value);

        screenshotPictureLayout = (RelativeLayout) readyView.findViewById(R.id.lanveria_kefu_id_screenshot_picture);

        contentEdit = (EditText) readyView.findViewById(R.id.lanveria_kefu_id_inform_content);
        screenshotLayout = (RelativeLayout) readyView.findViewById(R.id.lanveria_kefu_id_screenshot);
        pickPictureButton = (ImageButton) readyView.findViewById(R.id.lanveria_kefu_id_pick_picture_btn);
        pictureView = (ImageView) readyView.findViewById(R.id.lanveria_kefu_id_picture_show);
        submitButton = (Button) readyView.findViewById(R.id.lanveria_kefu_id_inform_submit);
        pickTipView = (TextView) readyView.findViewById(R.id.lanveria_kefu_id_pick_picture_tip);
        contentEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        pickTipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

        pickPictureButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        pictureView.setOnClickListener(clickListener);
        idLayout.setInputListener(this);
        typeLayout.getEditText().setOnTouchListener(this);
        timeLayout.setInputListener(this);
        timeLayout.getEditText().setOnTouchListener(this);
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButton();
            }
        });


        try {
            if (NetworkUtils.isDateMode(getActivity())) {
                pickTipView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Restores the draft that collectAndValidate saves as JSON with report_* keys. resetForm
        // stores an empty string, which skips this block.
        informData = new InformData();
        String jsonString = CacheUtils.getInformCache(getActivity());
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                String report_mid = jsonObject.optString("report_mid");
                String report_data = jsonObject.optString("report_data");
                int report_type = jsonObject.optInt("report_type");
                String report_content = jsonObject.optString("report_content");
                String report_pics = jsonObject.optString("report_pics");
                String report_tmp_pics = jsonObject.optString("report_tmp_pics");

                idLayout.setEditText(report_mid);
                timeLayout.setEditText(report_data);
                InformType typeData = InformType.fromValue(report_type);
                // OTHER is only shown as a hint, so the type field stays empty and invalid until
                // the user picks a type again.
                if (typeData == InformType.OTHER) {
                    typeLayout.getEditText().setHint(typeData.toString());
                } else {
                    typeLayout.setEditText(typeData.toString());
                }
                contentEdit.setText(report_content);
                // Visibility ends up following the last picture in the array. If that picture's
                // file is gone, the picker is shown again even if earlier previews loaded. A
                // preview takes back the uploaded URL of report_pics.
                if (!TextUtils.isEmpty(report_tmp_pics)) {
                    JSONArray picArray = new JSONArray(report_tmp_pics);
                    int piccount = picArray.length();
                    screenshotLayout.setVisibility(View.GONE);
                    screenshotPictureLayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < piccount; i++) {
                        Uri uri = Uri.parse(picArray.getString(i));

                        File file = ImagePathUtil.getFile(getContext(),uri);

                        if (file != null && file.exists()) {
                            showPreview(uri, file);
                            if (!TextUtils.isEmpty(report_pics))
                                addUploadedPic(new JSONArray(report_pics).optString(0));
                        } else {
                            screenshotLayout.setVisibility(View.VISIBLE);
                            screenshotPictureLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    screenshotLayout.setVisibility(View.VISIBLE);
                    screenshotPictureLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                screenshotLayout.setVisibility(View.VISIBLE);
                screenshotPictureLayout.setVisibility(View.GONE);
            }
        }
        // Runs even without a draft so the button starts disabled. It also writes back whatever
        // fields are valid.
        updateSubmitButton();
    }

    /**
     * Replaces rather than appends, so the submitted report_pics array holds at most one URL.
     */
    public void addUploadedPic(String pic) {
        if (uploadedPics != null && !TextUtils.isEmpty(pic)) {
            uploadedPics.clear();
            uploadedPics.add(pic);
        }
    }

    public void onUploadSucceeded(String url) {

    }

    public void addLocalPic(String pic) {
        if (localPics != null && !TextUtils.isEmpty(pic)) {
            localPics.add(pic);
        }
    }

    public void onPreviewed(String url) {

    }

    private void initResponseList() {
        responseListView = (ExpandableListView) responseView.findViewById(R.id.lanveria_kefu_id_inform_listview);
        responseListView.setGroupIndicator(null);
        adapter = new InformAdapter(getActivity(), null, null, adapterMode);
        responseListView.setAdapter(adapter);

        // false lets this first load update the badge with the unread count.
        loadReplies(false);

        ((LanveriaKefuInformActivity) getActivity()).addPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int id) {
                // Page 1 reloads only while the activity flag is set. A successful submit sets it,
                // and it is cleared here so later swipes reuse the loaded list. Opening the page
                // always clears the badge.
                if (id == 1) {
                    ((LanveriaKefuInformActivity) getActivity()).toggleKeyboard((LanveriaKefuInformActivity) getActivity(), false);
                    if (((LanveriaKefuInformActivity) getActivity()).isEnabled()) {
                        loadReplies(true);
                        ((LanveriaKefuInformActivity) getActivity()).setEnabled(false);
                    }
                    ((LanveriaKefuInformActivity) getActivity()).updateBadge(0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        responseListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                // Child 0 exists because showReplies gives every group exactly one reply.
                CommentReply commentReplies = (CommentReply) adapter.getChild(groupPosition, 0);
                CommentGroup comment = (CommentGroup) adapter.getGroup(groupPosition);
                // Marks the report read only once per group. Returning false keeps the normal
                // expand and collapse behaviour.
                if (comment.hasNewReply()) {
                    comment.setNewReply(false);
                    String reportId = commentReplies.getReportId();
                    ((LanveriaKefuInformActivity) getActivity()).getAppHelper().markRead(MessageManager.ComplainType.INFORM, reportId, comment.getReply(), 0);
                    adapter.notifyDataSetChanged();
                }
                return false;
            }
        });

    }

    private void loadReplies(final boolean ignoreBadge) {
        // Only the first 50 reports are fetched.
        informApi.getInformList(0, 50, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                try {
                    if (TextUtils.isEmpty(response)) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    // A non-zero or missing code leaves the current list unchanged, with no
                    // message shown.
                    if (jsonObject.optInt("code", -1) != 0) {
                        return;
                    }
                    JSONArray data = jsonObject.optJSONArray("data");
                    if (data == null) return;
                    if (getActivity() == null) return;
                    // The adapter is cleared before the empty check, so an empty data array leaves
                    // the list blank.
                    adapter.clear();
                    int replyCount = data.length();
                    if (replyCount <= 0)
                        return;

                    //loop for list
                    List<InformItem> list = new LinkedList<>();
                    JSONObject entry;
                    String queId = "";
                    int length = data.length();
                    List<Pair<Integer, String>> replyIds = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        // A malformed entry is skipped rather than aborting the whole list.
                        try {
                            entry = data.optJSONObject(i);
                            String gid = entry.optString("gid");
                            String clientId = entry.optString("client_id");
                            String sameGid = entry.optString("gid");
                            int id = entry.optInt("id");
                            String reportMid = entry.optString("report_mid");
                            String reportData = entry.optString("report_data");
                            int reportType = entry.optInt("report_type");
                            String reportContent = entry.optString("report_content");
                            String reportPics = entry.optString("report_pics");

                            long clock = entry.optLong("clock");
                            String reply = entry.optString("reply");
                            // Every reply, empty or not, is passed to countNewReplies to compute
                            // the unread badge number.
                            replyIds.add(new Pair<Integer, String>(id, reply));
                            queId = String.valueOf(id);
                            boolean hasNewReply = ((LanveriaKefuInformActivity) getActivity()).getAppHelper().isNewReply(MessageManager.ComplainType.INFORM, queId, reply, 0);

                            // in date mode the date part of report_data replaces report_mid
                            if (NetworkUtils.isDateMode(getActivity())) {
                                if (!TextUtils.isEmpty(reportData)) {
                                    // Keeps the text before the first space of the trimmed value,
                                    // e.g. "abc def" becomes "abc". Values without a space keep
                                    // report_mid.
                                    int pos = reportData.trim().indexOf(" ");
                                    if (pos != -1) {
                                        reportMid = reportData.trim().substring(0, pos);
                                    }
                                }
                            }
                            InformItem informItem = new InformItem.InformItemBuilder(gid, clientId, sameGid)
                                    .setId(id).setReportMid(reportMid)
                                    .setType(InformType.fromValue(reportType).toString())
                                    .setContent(reportContent)
                                    .setPics(reportPics)
                                    .setClock(clock).setReply(reply).setNewReply(hasNewReply).build();
                            list.add(informItem);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    int unreadableNum = ((LanveriaKefuInformActivity) getActivity()).getAppHelper().countNewReplies(MessageManager.ComplainType.INFORM, replyIds);
                    // Highest id first, so the newest report sits at the top.
                    Collections.sort(list, new Comparator<InformItem>() {
                        @Override
                        public int compare(InformItem o1, InformItem o2) {
                            Integer id1 = o1.getId();
                            Integer id2 = o2.getId();
                            return id2.compareTo(id1);
                        }
                    });

                    if (list.size() == 0) return;

                    // When the user has just opened page 1, the badge was already set to 0 and is
                    // not overwritten.
                    if (!ignoreBadge) {
                        ((LanveriaKefuInformActivity) getActivity()).updateBadge(unreadableNum);
                    }
                    showReplies(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void showReplies(List<InformItem> list) {
        List<CommentGroup> groups = new ArrayList<>();
        List<CommentReply> replies = new ArrayList<>();
        for (InformItem informItem : list) {
            CommentGroup comment = new CommentGroup();
            CommentReply commentReply = new CommentReply();
            comment.setGid(informItem.getGid());
            comment.setReply(informItem.getReply());
            commentReply.setReportId("" + informItem.getId());
            commentReply.setGid(informItem.getGid());
            commentReply.setContent(informItem.getContent());
            commentReply.setPics(informItem.getPics());
            String text = informItem.getReply();
            if (TextUtils.isEmpty(text)) {
                // The constant picks one of the fixed placeholder texts shown while a report has
                // no reply yet.
                if (Constant.DEFAULT_KEFU_REPLY_TYPE == 1) {
                    commentReply.setReply(
                        "\u5ba2\u670d\u4eba\u54e1\u6b63\u5728\u8655\u7406\u4e2d\uff0c\u5c07\u5728\u4e09\u500b\u5de5\u4f5c\u65e5\u5167\u7d66\u4e88\u7b54\u5fa9\uff0c\u5982\u679c\u60c5\u6cc1\u7dca\u6025\uff0c\u4e5f\u53ef\u4ee5\u524d\u5f80Facebook\u806f\u7e6b\u5c0f\u7de8\u8655\u7406\uff08Fb\u641c\u7d22\u958b\u5fc3\u9b25\u4e00\u756a\uff09");
                } else if (Constant.DEFAULT_KEFU_REPLY_TYPE == 2) {
                    commentReply.setReply(
                        "\u5ba2\u670d\u4eba\u54e1\u6b63\u5728\u8655\u7406\u4e2d\uff0c\u5c07\u5728\u4e09\u500b\u5de5\u4f5c\u65e5\u5167\u7d66\u4e88\u7b54\u5fa9\uff0c\u5982\u679c\u60c5\u6cc1\u7dca\u6025\uff0c\u60a8\u53ef\u4ee5\u57289\uff1a30\u523018\uff1a30\u806f\u7e6b\u5728\u7dda\u5ba2\u670d\uff0c\u6216\u806f\u7e6b\u7c89\u7d72\u9801\u7ba1\u7406\u54e1\u53cd\u994b\u6b64\u554f\u984c");
                } else {
                    commentReply.setReply(getString(R.string.lanveria_kefy_mqtt_menu_replay_default));
                }
            } else {
                commentReply.setReply(text);
            }

            // The string form of a long is never empty, so the clock is always copied.
            if (!TextUtils.isEmpty("" + informItem.getClock())) {
                comment.setClock(informItem.getClock());
            }
            comment.setNewReply(informItem.hasNewReply());
            groups.add(comment);
            replies.add(commentReply);
        }
        adapter.setData(groups, replies, false);
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 99 is shared by both pick paths and the permission request.
        // onActivityResult and onRequestPermissionsResult both key on it.
        startActivityForResult(intent, 99);
    }

    private void checkPermissionAndPick() {
        // When this returns false, picking resumes from onRequestPermissionsResult once the
        // permission is granted.
        if(PermissionUtils.checkPermission(getActivity(),this,Manifest.permission.READ_EXTERNAL_STORAGE,99)){
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            // Skips the pick when no app handles ACTION_PICK for images, since
            // startActivityForResult would throw ActivityNotFoundException.
            if(intent.resolveActivity(getActivity().getPackageManager())!= null){
                startActivityForResult(intent, 99);
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.lanveria_kefu_id_pick_picture_btn || viewId == R.id.lanveria_kefu_id_picture_show) {
                // When no permission is needed, the gallery opens directly. The picked image is
                // then read through FileFetcher instead of a file path.
                if(PermissionUtils.canPickWithoutPermission()){
                    openGallery();
                }else {
                    checkPermissionAndPick();
                }
            } else if (viewId == R.id.lanveria_kefu_id_inform_submit) {
                InformData data = new InformData();
                // Only one of report_mid and report_data is filled; the other is sent as an empty
                // string.
                if (NetworkUtils.isDateMode(getActivity())) {
                    data.setReportMid("");
                    data.setReportData(timeLayout.getText().toString());
                } else {
                    data.setReportMid(idLayout.getText().toString());
                    data.setReportData("");
                }
                InformType type = InformType.fromText(typeLayout.getEditText().getText().toString());
                data.setReportType(type.getValue());
                data.setReportContent(contentEdit.getText().toString());
                data.setReportPics(new JSONArray(uploadedPics).toString());

                submitInform(data);
            }
        }
    };

    protected void submitInform(InformData data) {
        if (informApi != null) {
            // The dialog cannot be cancelled, so each callback path must dismiss it while the screen
            // is still shown; once it is left, the answer is dropped.
            final ProgressDialog dialog = ProgressDialog.show(getActivity(), "",
                getString(R.string.lanveria_kefu_submiting), true, false);
            informApi.submitInform(data, new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    if (getActivity() == null)
                        return;
                    dialog.dismiss();
                    String info = getActivity().getResources().getString(R.string.lanveria_kefu_inform_submit_failed);
                    Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    if (getActivity() == null)
                        return;

                    dialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.optInt("code", -1);
                        // Only code 0 resets the form. Other codes just close the dialog and keep
                        // the input.
                        if (code == 0) {
                            // Setting the flag makes onPageSelected reload the replies when
                            // selectPage switches to page 1.
                            resetForm();
                            ((LanveriaKefuInformActivity) getActivity()).setEnabled(true);
                            ((LanveriaKefuInformActivity) getActivity()).selectPage(1);
                        }
                    } catch (Exception e) {
                        String info = getActivity().getResources().getString(R.string.lanveria_kefu_inform_submit_failed);
                        Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
                    }
                }
            }, getActivity());
        }
    }

    /**
     * An empty cache string makes initViews skip restoring on the next start. timeLayout is left as
     * it is; the picture lists and the draft's data are cleared, as a picture counts only while it
     * is attached and the next draft starts empty.
     */
    private void resetForm() {
        uploadedPics.clear();
        localPics.clear();
        idLayout.setEditText("");
        typeLayout.setEditText("");
        submitButton.setEnabled(false);
        contentEdit.setText("");
        submitButton.setBackgroundResource(R.drawable.lanveria_kefu_voice_rcd_btn_pressed);
        screenshotLayout.setVisibility(View.VISIBLE);
        screenshotPictureLayout.setVisibility(View.GONE);
        informData = new InformData();
        if (getActivity() != null) {
            CacheUtils.saveInformCache(getActivity(), "");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // The preview area is shown before the upload result arrives. The upload error path
        // switches it back.
        if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
            screenshotLayout.setVisibility(View.GONE);
            screenshotPictureLayout.setVisibility(View.VISIBLE);
            if (data != null) {
                Uri selectedImage = data.getData();
                handlePickedImage(selectedImage);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 99) {
            if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //到本地相册进入选择图片
                checkPermissionAndPick();
            }
        }
    }

    /**
     * The first branch fetches a file copy asynchronously and uploads through PickedImageCallback.
     * The second resolves a file from the URI directly.
     */
    private void handlePickedImage(Uri selectedImage){
        if(PermissionUtils.canPickWithoutPermission()){
            FileFetcher.fetch(getContext(),selectedImage,new PickedImageCallback(this,selectedImage));
        }else {
            File file = ImagePathUtil.getFile(getContext(),selectedImage);
            uploadImage(selectedImage,file);
        }
    }

    final void uploadImage(final Uri uri, File file) {
        // With no readable file, nothing is uploaded and only the placeholder icon is shown.
        if (file != null && file.exists() && informApi != null) {
            final ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getActivity().getResources().getString(R.string.lanveria_kefu_submiting),
                    true, false);
            informApi.uploadImage(file, new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    if (getActivity() == null)
                        return;
                    dialog.dismiss();
                    String info = getActivity().getResources().getString(R.string.lanveria_kefu_inform_upload_picture_failed);
                    Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();

                    screenshotLayout.setVisibility(View.VISIBLE);
                    screenshotPictureLayout.setVisibility(View.GONE);
                }

                @Override
                public void onResponse(final String response) {
                    if (getActivity() == null)
                        return;

                    dialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.optInt("code", -1);
                        if (code == 0) {
                            String fileShortPath = jsonObject.optString("file");
                            if (!TextUtils.isEmpty(fileShortPath)) {
                                // The server returns a path relative to FILE_UPLOAD_HOST.
                                String fileUrl = Constant.FILE_UPLOAD_HOST + fileShortPath;
                                onUploadSucceeded(fileUrl);
                                addUploadedPic(fileUrl);
                                updateSubmitButton();
                            } else {
                                // Reuses the error handler so the toast and picker visibility
                                // match a network failure. The handler does not read its
                                // arguments.
                                onError(null, null);
                            }
                        } else {
                            onError(null, null);
                        }
                    } catch (JSONException e) {
                        dialog.dismiss();
                        String info = getActivity().getResources().getString(R.string.lanveria_kefu_inform_upload_picture_failed);
                        Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT);
                        onError(null, null);
                    }
                }
            });
            // The preview loads from the local URI while the upload is still running.
            showPreview(uri, file);
        } else {
            Picasso.with(getActivity()).load(R.drawable.lanveria_kefu_panel_pic_icon).into(pictureView);
        }
    }

    /**
     * Reads only the image bounds to size the preview near 300x300. If the helper returned 4 for a
     * 1200x900 image, Picasso would resize it to 300x225.
     */
    public void showPreview(final Uri uri, final File file) {
        InputStream is = null;
        try {
            is = getActivity().getContentResolver().openInputStream(uri);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, opts);
            final int inSampleSize = ImagePathUtil.calculateInSampleSize(opts, 300, 300);
            // Applies the file's orientation so rotated photos preview upright.
            int rotation = ImagePathUtil.getRotation(file.getAbsolutePath());
            RequestCreator c = Picasso.with(getActivity())

                .load(uri);
            c.placeholder(R.drawable.lanveria_kefu_panel_pic_icon);
            c.resize(opts.outWidth / inSampleSize, opts.outHeight / inSampleSize);
            c.rotate(rotation);
            // Skips Picasso's memory cache on read and write, so a new image at the same URI is
            // decoded again.
            c.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
            c.into(pictureView);
            onPreviewed(uri.toString());
            // Every preview adds to localPics, including restored ones. This list is saved as
            // report_tmp_pics for the next restore.
            addLocalPic(uri.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acting only on ACTION_UP opens one dialog per tap. Returning false lets the edit text
        // still handle the touch.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int viewId = v.getId();
            if (viewId == R.id.lanveria_kefu_id_inform_type_value) {
                TypePickerDialog typePickerDialog = new TypePickerDialog(getActivity(), new TypePickerDialog.OnTypeSelectedListener() {

                    @Override
                    public void onTypeSelected(String type) {
                        typeLayout.getEditText().setText(type);

                        updateSubmitButton();
                    }
                });

                typePickerDialog.show();
            } else if (viewId == R.id.lanveria_kefu_inform_et_stolen_date) {
                DatePickerDialog pickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.DateSelectListener() {

                    @Override
                    public void onDateSelected(Date date) {
                        // Formats with the same pattern that validate parses, so a picked date
                        // always passes unless it is in the future.
                        timeLayout.setEditText(dateFormat.format(date));
                    }
                });

                pickerDialog.show();
            }
        }
        return false;
    }

    @Override
    public boolean validate(int viewId, String text) {
        // In date mode the time must parse and must not be later than now. Elsewhere the id must
        // parse as a long. Any other field is accepted.
        if (NetworkUtils.isDateMode(getActivity()) && viewId == R.id.lanveria_kefu_id_inform_time_value) {
            try {
                Date date = dateFormat.parse(text);
                Date curDate = new Date();
                if (curDate.before(date)) {
                    return false;
                }
            } catch (ParseException e) {
                return false;
            }
        } else if (viewId == R.id.lanveria_kefu_id_inform_id_value){
            try {
                Long.parseLong(idLayout.getText());
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void afterTextChanged(Editable text) {
        updateSubmitButton();
    }

    public void updateSubmitButton() {
        // Besides deciding the button state, collectAndValidate saves the draft on every call.
        if (collectAndValidate()) {
            submitButton.setEnabled(true);
            submitButton.setBackgroundResource(R.drawable.lanveria_kefu_submit_click);
        } else {
            submitButton.setEnabled(false);
            submitButton.setBackgroundResource(R.drawable.lanveria_kefu_voice_rcd_btn_pressed);
        }
    }

    /**
     * Checks every field even after one fails, so partial input is still cached. The result is
     * true only when type, id or time, content and any required screenshot are all valid.
     */
    private boolean collectAndValidate() {
        boolean validate = true;
        boolean needSaving = false;
        if (typeLayout.isValid()) {
            InformType type = InformType.fromText(typeLayout.getText().toString());
            informData.setReportType(type.getValue());
            needSaving = true;
        } else {
            validate = false;
        }

        if (NetworkUtils.isDateMode(getActivity())) {
            if (timeLayout.isValid()) {
                informData.setReportData(timeLayout.getText());
                needSaving = true;
            } else {
                validate = false;
            }
        } else {
            if (idLayout.isValid()) {
                informData.setReportMid(idLayout.getText().toString());
                needSaving = true;
            } else {
                validate = false;
            }
            // Outside date mode, the type matching getInformTypeTitle also requires a screenshot
            // preview to be visible.
            if (((LanveriaKefuInformActivity) getActivity()).getInformTypeTitle().equals(typeLayout.getText().toString())
                && screenshotPictureLayout.getVisibility() != View.VISIBLE) {
                validate = false;
            }
        }


        // Picture lists are cached only while a preview is visible.
        if (screenshotPictureLayout.getVisibility() == View.VISIBLE) {
            informData.setReportTmpPics(new JSONArray(localPics).toString());
            informData.setReportPics(new JSONArray(uploadedPics).toString());
            needSaving = true;
        }

        if (TextUtils.isEmpty(contentEdit.getText().toString())) {
            validate = false;
        } else {
            informData.setReportContent(contentEdit.getText().toString());
            needSaving = true;
        }

        // Saves InformData.toString(), which initViews reads back as JSON.
        if (needSaving) {
            if (getActivity() != null)
                CacheUtils.saveInformCache(getActivity(), informData.toString());
        }
        return validate;
    }
}

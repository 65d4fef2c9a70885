/*
 * Runs a customer-service chat screen with a bottom input bar and a menu bar that swap places by
 * sliding, and a message list whose adapter, connection config and request client come from
 * BaseActivity. onCreate finds the views, registers listeners and attaches chatAdapter to the
 * pull-to-refresh list, then hides menu buttons the config disables. Typed text, emotion images
 * placed as spans, camera photos and gallery images leave through requestClient; the camera,
 * gallery and video flows return through onActivityResult, matched by request codes 100, 99 and
 * 200. currentPage, set by the emotion pager, is read when an emotion cell is tapped to work out
 * which cell it was.
 */
package com.lanveria.customer.service.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.adapter.EmotionViewPagerAdapter;
import com.lanveria.customer.service.client.mqttv3.MqttMessage;
import com.lanveria.customer.service.comments.LanveriaKefuCommentsActivity;
import com.lanveria.customer.service.complain.LanveriaKefuComlainActivity;
import com.lanveria.customer.service.inform.LanveriaKefuInformActivity;
import com.lanveria.customer.service.main.Constant;
import com.lanveria.customer.service.main.ToastHelper;
import com.lanveria.customer.service.utils.DensityUtil;
import com.lanveria.customer.service.utils.EmotionUtil;
import com.lanveria.customer.service.utils.FileFetcher;
import com.lanveria.customer.service.utils.IMFileHelper;
import com.lanveria.customer.service.utils.ImagePathUtil;
import com.lanveria.customer.service.utils.Md5Util;
import com.lanveria.customer.service.utils.NetworkChecker;
import com.lanveria.customer.service.utils.PermissionUtils;
import com.lanveria.customer.service.utils.ResourceUtil;
import com.lanveria.customer.service.widget.PullToRefreshListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NormalChatActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {
    /**
     * Slides a bar up from one full height below its own position to its resting place. It is
     * shared by both bars, and its 300 ms duration is set in setAnimationDurations.
     */
    private final Animation in = new TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

    /**
     * Slides a bar from its resting place down by one full height. Each toggle branch in onClick
     * sets a fresh listener on it before starting it, so the most recent listener decides what
     * follows the slide.
     */
    private final Animation out = new TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
    /**
     * Output target handed to the camera in takePicture and read back in onActivityResult for code
     * 100. It is a file URI below API 24 and a FileProvider content URI from 24 on. When it is
     * null on return, nothing is uploaded.
     */
    private Uri cameraUri;
    /**
     * Local path of the last image chosen or captured, written in onActivityResult just before the
     * upload.
     */
    private String picturePath;
    private RelativeLayout inputbarRelativeLayout;
    private RelativeLayout menubarRelativeLayout;
    private EditText inputEditText;
    private Button showmenuButton;
    private Button plusButton;
    private Button hideMenuButton;
    private Button emotionButton;
    private Button voiceButton;
    private LinearLayout plusLayout;
    private RelativeLayout emotionLayout;
    private Button recordVoiceButton;
    private ViewPager emotionPager;
    private ImageButton pickPictureButton;
    private ImageButton takePictureButton;
    private View inputbarPlusBottomLine;
    private View inputbarPlusBottomLine2;
    private View inputbarVerticalLine;
    /**
     * Index of the emotion page last reported by onPageSelected; onItemClick multiplies it by the
     * 21 cells per page to get an absolute cell index.
     */
    private int currentPage;
    /**
     * One lazily created Toast reused by showToast, so later messages change its text instead of
     * building new toasts.
     */
    private Toast toast;
    /**
     * File URI given to the video recorder as its output; it is set on each recordVideo call.
     */
    private Uri videoUri;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lanveria_kefu_basic_chat);
        // initViews must run first: setupChatList and the config checks below use listView,
        // chatAdapter's list and the menu buttons it looks up.
        initViews();
        // setupChatList attaches chatAdapter to listView, so it has to run after initViews has
        // assigned listView.
        setupChatList();
        // Without a connection manager the menu buttons keep their layout visibility. With one,
        // each disabled feature's button is hidden. The same checks run again each time the menu
        // bar slides in.
        if (connectionManager != null) {
            if(!connectionManager.getConfig().isComplainEnabled()) {
                complainButton.setVisibility(View.GONE);
            }
            if (!connectionManager.getConfig().isInformEnabled()) {
                informButton.setVisibility(View.GONE);
            }
            if(!connectionManager.getConfig().isCommentsEnabled()) {
                commentButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 300 ms for both slides. The emotion and plus panels in onClick are also delayed by 300 ms.
     */
    private void setAnimationDurations() {
        in.setDuration(300);
        out.setDuration(300);
    }

    /**
     * Each id except the list's is looked up by name through ResourceUtil. A name missing from the
     * layout gives a null view that fails later when it is used.
     */
    private void initViews() {
        setAnimationDurations();
        initTitleBar();
        inputbarRelativeLayout = (RelativeLayout)this.findViewById(
                ResourceUtil.getInstance(this).getId("appkefu_bottom_inputbar"));
        menubarRelativeLayout = (RelativeLayout)this.findViewById(
                ResourceUtil.getInstance(this).getId("appkefu_bottom_menubar"));
        inputEditText=(EditText)this.findViewById(
                ResourceUtil.getInstance(this).getId("appkefu_inputbar_edittext"));
        showmenuButton =(Button)this.findViewById(
                ResourceUtil.getInstance(this).getId("appkefu_inputbar_showmenu"));
        emotionButton=(Button)this.findViewById(
                ResourceUtil.getInstance(this).getId("appkefu_inputbar_emotionbtn"));
        voiceButton = (Button) this.findViewById(ResourceUtil.getInstance(this).getId("appkefu_inputbar_voice"));
        recordVoiceButton =(Button)this.findViewById(
                ResourceUtil.getInstance(this).getId("appkefu_inputbar_recordvoicebtn"));
        plusButton =(Button)this.findViewById(
                ResourceUtil.getInstance(this).getId("appkefu_inputbar_plus"));

        hideMenuButton =(Button)this.findViewById(
                ResourceUtil.getInstance(this).getId("appkefu_menubar_hidemenu"));
        complainButton =(Button)this.findViewById(
                ResourceUtil.getInstance(this).getId("appkefu_menubar_menubtn_1"));
        informButton =(Button)this.findViewById(
                ResourceUtil.getInstance(this).getId("appkefu_menubar_menubtn_2"));
        commentButton =(Button)this.findViewById(
                ResourceUtil.getInstance(this).getId("appkefu_menubar_menubtn_3"));
        listView =(PullToRefreshListView)this.findViewById(R.id.list);
        emotionLayout = (RelativeLayout)this.findViewById(ResourceUtil.getInstance(this).getId("appkefu_emotion_relativelayout"));
        plusLayout=(LinearLayout)this.findViewById(ResourceUtil.getInstance(this).getId("appkefu_plus_relativelayout"));


        emotionPager =(ViewPager)this.findViewById(
                ResourceUtil.getInstance(this).getId("appkefu_emotion_viewpager"));
        // The pager's pages come from EmotionUtil. onPageSelected supports five indicator images,
        // and any page index past four lights the first one.
        emotionPager.setAdapter(new EmotionViewPagerAdapter(EmotionUtil.getInstance(this).getPageViews()));
        emotionPager.setOnPageChangeListener(this);

        pageIndicator1 =(ImageView)this.findViewById(
                ResourceUtil.getInstance(this).getId("appkefu_emotionview_pageindicator_imageview_1"));
        pageIndicator2 =(ImageView)this.findViewById(
                ResourceUtil.getInstance(this).getId("appkefu_emotionview_pageindicator_imageview_2"));
        pageIndicator3 =(ImageView)this.findViewById(
                ResourceUtil.getInstance(this).getId("appkefu_emotionview_pageindicator_imageview_3"));
        pageIndicator4 =(ImageView)this.findViewById(
                ResourceUtil.getInstance(this).getId("appkefu_emotionview_pageindicator_imageview_4"));
        pageIndicator5 =(ImageView)this.findViewById(
                ResourceUtil.getInstance(this).getId("appkefu_emotionview_pageindicator_imageview_5"));


        pickPictureButton=(ImageButton)this.findViewById(ResourceUtil.getInstance(this).getId("appkefu_plus_pick_picture_btn"));
        takePictureButton=(ImageButton)this.findViewById(ResourceUtil.getInstance(this).getId("appkefu_plus_take_picture_btn"));
        inputbarPlusBottomLine =findViewById(ResourceUtil.getInstance(this).getId("appkefu_inputbar_plus_bottomline"));
        inputbarPlusBottomLine2 =findViewById(ResourceUtil.getInstance(this).getId("appkefu_inputbar_plus_bottomline2"));
        inputbarVerticalLine =findViewById(ResourceUtil.getInstance(this).getId("appkefu_inputbar_verticalline"));


        // Listeners are registered only after every view above has been found, because setListeners
        // dereferences them all.
        showLastPageIndicators();
        setListeners();
    }

    /**
     * Paints the title bar in the normal-chat colour with a white back arrow, white back text and
     * a white, fake-bold title. The title comes from the intent bundle and falls back to the
     * default chat title string when it is null or empty.
     */
    private void initTitleBar() {
        View titleBarView = findViewById(R.id.lanveria_kefu_top_title_backbar);
        titleBarView.setBackgroundColor(getResources().getColor(R.color.lanveria_kefu_top_bar_normal_bg));
        ImageView titleBarBackButton = (ImageView)titleBarView.findViewById(R.id.lanveria_kefu_top_title_back_btn);
        titleBarBackButton.setBackgroundResource(R.drawable.lanveria_kefu_title_normal_back);
        TextView  titleBarBackTextView=(TextView)titleBarView.findViewById(R.id.lanveria_kefu_top_title_back_txt);
        titleBarBackTextView.setTextColor(Color.WHITE);
        TextView titleTextView = (TextView)titleBarView.findViewById(R.id.lanveria_kefu_top_title_name);
        // The launching intent must carry the "lanveria_im_infos" bundle. Without it, bundle is null
        // and the next line throws.
        Bundle bundle = getIntent().getBundleExtra("lanveria_im_infos") ;
        // A missing or empty "chatTitle" string is handled by the isEmpty check below.
        String title = bundle.getString("chatTitle");
        if(TextUtils.isEmpty(title)) {
            titleTextView.setText(getResources().getString(R.string.lanveria_kefu_chat_normal_title));
        }else {
            titleTextView.setText(title);
        }
        TextPaint textPaint = titleTextView.getPaint();
        textPaint.setFakeBoldText(true);
        titleTextView.setTextColor(Color.WHITE);
    }

    private void setupChatList() {
        initExtras();
        initMessageList();
    }

    /**
     * Hooks chatAdapter into the pull-to-refresh list. Pulling asks the adapter for older history,
     * and touching the list folds away the keyboard and both panels.
     */
    private void initMessageList() {
        listView.setAdapter(chatAdapter);

        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only one history load runs at a time. A pull during a load only shows the "is
                // loading" toast.
                if (!chatAdapter.isLoading()) {
                    loadOlderMessages();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.show(NormalChatActivity.this,getResources().getString(R.string.lanveria_kefu_is_loading), Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
        });
        chatAdapter.scrollToBottom();
        // Any touch on the list hides the keyboard and both bottom panels.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                toggleKeyboard(NormalChatActivity.this,false);
                emotionLayout.setVisibility(View.GONE);
                plusLayout.setVisibility(View.GONE);
                // Returning false leaves the event unconsumed, so the list still scrolls and still
                // handles pull-to-refresh.
                return false;
            }
        });
    }

    private void loadOlderMessages() {
        chatAdapter.loadMoreHistory();
    }

    /**
     * One onClick serves every button and tells them apart by resource id. The watcher keeps the
     * plus/send button and the input height in step with the typed text.
     */
    private void setListeners() {
        showmenuButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        emotionButton.setOnClickListener(this);
        hideMenuButton.setOnClickListener(this);
        complainButton.setOnClickListener(this);
        informButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        pickPictureButton.setOnClickListener(this);
        takePictureButton.setOnClickListener(this);
        // inputWatcher is an instance field initialised at construction, so it already exists when
        // this runs from onCreate.
        inputEditText.addTextChangedListener(inputWatcher);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Ids are matched against names resolved at click time through ResourceUtil. An id with no
        // matching branch falls through to the "error" toast.
        int i = v.getId();
        if (i == ResourceUtil.getInstance(this).getId("appkefu_titlebar_back_btn")) {
            finish();
        } else if (i == ResourceUtil.getInstance(this).getId("appkefu_inputbar_showmenu")) {
            // Menu bar entry: once the input bar has slid out, it is hidden, the second bottom
            // line is shown and the menu bar slides in. Disabled menu buttons are hidden again at
            // that point.
            out.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    inputbarRelativeLayout.setVisibility(View.GONE);
                    inputbarPlusBottomLine.setVisibility(View.GONE);
                    inputbarPlusBottomLine2.setVisibility(View.VISIBLE);
                    menubarRelativeLayout.startAnimation(in);
                    menubarRelativeLayout.setVisibility(View.VISIBLE);
                    if(connectionManager != null) {
                        if(!connectionManager.getConfig().isComplainEnabled()) {
                            complainButton.setVisibility(View.GONE);
                        }
                        if(!connectionManager.getConfig().isInformEnabled()) {
                            informButton.setVisibility(View.GONE);
                        }
                        if(!connectionManager.getConfig().isCommentsEnabled()) {
                            commentButton.setVisibility(View.GONE);
                        }
                    }

                }
            });
            // The panels and keyboard are hidden straight away, while the swap to the menu bar
            // waits for the slide's end callback above.
            inputbarRelativeLayout.startAnimation(out);
            plusLayout.setVisibility(View.GONE);
            emotionLayout.setVisibility(View.GONE);
            toggleKeyboard(BaseActivity.instance,false);

        } else if (i == ResourceUtil.getInstance(this).getId("appkefu_menubar_hidemenu")) {
            // Reverse swap: once the menu bar has slid out, the input bar and its first bottom
            // line come back with the slide-in animation.
            out.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    menubarRelativeLayout.setVisibility(View.GONE);
                    inputbarPlusBottomLine2.setVisibility(View.GONE);
                    inputbarRelativeLayout.startAnimation(in);
                    inputbarRelativeLayout.setVisibility(View.VISIBLE);
                    inputbarPlusBottomLine.setVisibility(View.VISIBLE);

                }
            });

            menubarRelativeLayout.startAnimation(out);
            plusLayout.setVisibility(View.GONE);
            emotionLayout.setVisibility(View.GONE);

        } else if (i == ResourceUtil.getInstance(this).getId("appkefu_inputbar_voice")) {//语音按钮
            // Voice toggle. Showing the record button hides the keyboard and both panels, and the
            // voice button changes to a keyboard icon. A second press hides the record button and
            // restores the voice icon.
            if (recordVoiceButton.getVisibility() == View.GONE) {
                toggleKeyboard(this,false);
                recordVoiceButton.setVisibility(View.VISIBLE);
                emotionLayout.setVisibility(View.GONE);
                plusLayout.setVisibility(View.GONE);

                voiceButton.setBackgroundResource(ResourceUtil.getInstance(this).getDrawableId("lanveria_kefu_inputbar_keybtn"));

            } else {
                recordVoiceButton.setVisibility(View.GONE);
                voiceButton.setBackgroundResource(ResourceUtil.getInstance(this).getDrawableId("lanveria_kefu_inputbar_voicebtn"));
            }
        } else if (i == ResourceUtil.getInstance(this).getId("appkefu_inputbar_emotionbtn")) {
            //切换表情栏和系统键盘
            if(emotionLayout.getVisibility()== View.GONE){
                // Only one of the emotion panel, the plus panel and the keyboard is meant to be up
                // at a time. The emotion panel is shown 300 ms after the keyboard is asked to
                // hide, and the plus panel is closed at the same moment.
                toggleKeyboard(this,false);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        emotionLayout.setVisibility(View.VISIBLE);
                        plusLayout.setVisibility(View.GONE);
                    }
                }, 300);
            }else{
                emotionLayout.setVisibility(View.GONE);
            }

        } else if (i == ResourceUtil.getInstance(this).getId("appkefu_inputbar_plus")) { //加号
            // The same button sends or opens the plus panel, depending on the input. With text
            // present it sends. Clearing the field then fires inputWatcher with empty text, which
            // turns the button back into the plus icon.
            String content = inputEditText.getText().toString();
            if (!TextUtils.isEmpty(content)) {
                sendText(content);
                inputEditText.setText(null);
            } else {
                // With an empty input, the plus panel toggles the way the emotion panel does: it
                // opens 300 ms after the keyboard is hidden and closes the emotion panel.
                if(plusLayout.getVisibility()== View.GONE){
                    toggleKeyboard(this,false);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            emotionLayout.setVisibility(View.GONE);
                            plusLayout.setVisibility(View.VISIBLE);
                        }
                    }, 300);
                }else{
                    plusLayout.setVisibility(View.GONE);
                }

            }
        } else if (i == ResourceUtil.getInstance(this).getId("appkefu_menubar_menubtn_1")) { //投诉
            // The complain, inform and comment screens each get the tapped button's label as their
            // title and "normal" as the activity type.
            Intent intent = new Intent(this,LanveriaKefuComlainActivity.class);
            intent.putExtra("m_menu_title_name",complainButton.getText());
            intent.putExtra("m_menu_activity_type","normal");
            startActivity(intent);
        } else if (i == ResourceUtil.getInstance(this).getId("appkefu_menubar_menubtn_2")) { //建议
            Intent intent = new Intent(this,LanveriaKefuInformActivity.class);
            intent.putExtra("m_menu_title_name",informButton.getText());
            intent.putExtra("m_menu_activity_type","normal");
            startActivity(intent);
        } else if (i == ResourceUtil.getInstance(this).getId("appkefu_menubar_menubtn_3")) { //评论属性
            Intent intent = new Intent(this,LanveriaKefuCommentsActivity.class);
            intent.putExtra("m_menu_title_name",commentButton.getText());
            intent.putExtra("m_menu_activity_type","normal");
            startActivity(intent);
        } else if (i == ResourceUtil.getInstance(this).getId("appkefu_plus_pick_picture_btn")) {
            // Permission-gated. If storage permission is still pending, onRequestPermissionsResult
            // calls pickPicture again once it is granted.
            pickPicture();
        } else if (i == ResourceUtil.getInstance(this).getId("appkefu_plus_take_picture_btn")) {

            takePicture();
        } else if (i == ResourceUtil.getInstance(this).getId("appkefu_plus_show_faq_btn")) {

            recordVideo();
        } else if (i == ResourceUtil.getInstance(this).getId("appkefu_plus_rate_btn")) {

        } else {
            // Reached for any clicked view whose id matches none of the names above.
            showToast("error");
        }
    }

    /**
     * Scrolls the list to the bottom before publishing, so the user's own new message is in view.
     */
    public void sendText(String content) {
        chatAdapter.scrollToBottom();
        publishMessage(content);

    }

    /**
     * The message entity is created from the raw input, marker names included. publish also
     * receives the EmotionUtil.toPlainText form of that same content.
     */
    private void publishMessage(String content) {
        // 本地消息实体
        MqttMessage mte = requestClient.createMessage(
                content,
                MqttMessage.Status.CREATE,
                MqttMessage.Type.TXT);

        String text = EmotionUtil.toPlainText(this,
                content);

        // 发布一条新消息
        requestClient.publish(mte, text);
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
    /**
     * Records the page for onItemClick, then sets exactly one of the five indicators to the active
     * drawable and the rest to normal.
     */
    @Override
    public void onPageSelected(int pageIndex) {
        currentPage =pageIndex;
        switch (pageIndex) {
            case 0:
                pageIndicator1.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_active")));
                pageIndicator2.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal")));
                pageIndicator3.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal")));
                pageIndicator4.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal")));
                pageIndicator5.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal")));
                break;
            case 1:
                pageIndicator1.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal")));
                pageIndicator2.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_active")));
                pageIndicator3.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal")));
                pageIndicator4.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal")));
                pageIndicator5.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal")));
                break;
            case 2:
                pageIndicator1.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal")));
                pageIndicator2.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal")));
                pageIndicator3.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_active")));
                pageIndicator4.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal")));
                pageIndicator5.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal")));
                break;
            case 3:
                pageIndicator1.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal")));
                pageIndicator2.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal")));
                pageIndicator3.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal")));
                pageIndicator4.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_active")));
                pageIndicator5.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal")));
                break;
            case 4:
                pageIndicator1.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal")));
                pageIndicator2.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal")));
                pageIndicator3.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal")));
                pageIndicator4.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal")));
                pageIndicator5.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_active")));
                break;
            // Page indexes outside 0–4 light the first indicator, as page 0 does.
            default:
                pageIndicator1.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_active")));
                pageIndicator2.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal")));
                pageIndicator3.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal")));
                pageIndicator4.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal")));
                pageIndicator5.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal")));
                break;
        }
    }
    /**
     * Maps a tapped emotion cell to a marker name and appends that name to the input as an image
     * span, or handles a delete cell. Each page has 21 cells, and the last cell of every page is a
     * delete key.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int positionInPage,
                            long id) {
        // Absolute cell index. For example, page 1, position 3 gives 1*21+3 = 24.
        int i = currentPage*21+positionInPage;
        String faceName = null;
        // Delete cells are i = 20, 41, 62, 83 and 104, where i+1 is a multiple of 21, plus the
        // cell whose i+1 equals the item count from EmotionUtil.
        if(((i+1)%21==0) || EmotionUtil.getInstance(BaseActivity.instance).getItemCount()==(i+1)) //删除键，每页21个位置
        {
            // getSelectionStart is -1 when the field has no cursor, so the check below then skips
            // deletion.
            int selectionCursor = inputEditText.getSelectionStart();
            //光标位置有效时，执行删除
            Editable text = inputEditText.getText();
            if(selectionCursor >= 0){
                // Marker names such as "appkefu_f001" are 12 characters long. The 12 characters
                // before the cursor are tested as one whole emotion token.
                int startPointer = selectionCursor - 12;
                // With fewer than 12 characters before the cursor, a whole token cannot fit, so
                // only one character is removed, and only if the cursor is not at position 0.
                if(startPointer<0)
                {
                    if(selectionCursor>0)
                        text.delete(selectionCursor - 1, selectionCursor);
                }else{
                    //将光标前12个字符取出，开始比对，如果为表达式开头内容，那么就执行删除，否则执行退格键效果
                    char[] chars = new char[12];
                    text.getChars(startPointer, selectionCursor, chars, 0);
                    // Splitting on "appkefu_" gives an empty first piece only when the 12
                    // characters start with that prefix. For example, "appkefu_f012" splits to ""
                    // and "f012", so all 12 characters are deleted. For "hello appkef", the first
                    // piece is not empty, so only one character goes.
                    String[] s = new String(chars).split("appkefu_");
                    if(s[0]==null || "".equals(s[0])){
                        text.delete(startPointer, selectionCursor);
                    }else{
                        text.delete(selectionCursor - 1, selectionCursor);
                    }
                }
            }
            return;
        }else if(i<9)
        {
            // Cells 0–8 become "appkefu_f001" to "appkefu_f009". The index needs two zeros of
            // padding here.
            faceName = "appkefu_f00"+(i+1);
        }else if(i<103){
            // Past page 0, one delete cell per earlier page is subtracted so the names stay
            // consecutive. For example, i = 21, the first cell of page 1, gives faceIndex 20 and
            // "appkefu_f021". i = 84 gives faceIndex 80 and "appkefu_f081".
            int faceIndex = i;
            if((i>=21)&&(i<42))
                faceIndex=i-1;
            else if((i>=42)&&(i<63))
                faceIndex=i-2;
            else if((i>=63)&&(i<84))
                faceIndex=i-3;
            else if((i>=84))
                faceIndex=i-4;
            // faceIndex+1 runs from 10 to 99 here, so a single "0" gives the three-digit form.
            faceName = "appkefu_f0"+(faceIndex+1);
        }else
        {
            // i = 103, the last emotion: four delete cells passed, no padding ("appkefu_f100").
            faceName = "appkefu_f"+(i-3);
        }
        // The drawable is looked up by the raw cell index i, not by faceIndex.
        int resId =  EmotionUtil.getInstance(this).emotionResIds[i];
        // The span draws the drawable over the whole marker text. The underlying characters stay
        // the marker name, which is why the delete logic above can look for "appkefu_".
        ImageSpan span = new ImageSpan(getApplicationContext(),resId);
        SpannableString spannableString = new SpannableString(faceName);
        spannableString.setSpan(span, 0, faceName.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        inputEditText.append(spannableString);
    }

    /**
     * Keeps the plus/send button and the input bar height in step with the text. It also turns
     * text that starts with the "lanveria_kefu" marker into spannable emotion text.
     */
    private TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable editable) {

        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            // Non-empty text turns the plus button into a 38×28 dp send button with a label. Empty
            // text restores the 28×28 dp plus icon with no label. onClick's plus branch checks the
            // same emptiness to decide between sending and opening the panel.
            if(text.length()>0) {
                plusButton.setBackgroundResource(ResourceUtil.getInstance(getApplicationContext()).getDrawableId("lanveria_kefu_inputbar_sendbtn"));
                plusButton.setText(ResourceUtil.getInstance(getApplicationContext()).getStringId("appkefu_inputbar_send"));
                plusButton.setWidth(DensityUtil.dip2px(NormalChatActivity.this, 38.0F));
                plusButton.setHeight(DensityUtil.dip2px(NormalChatActivity.this, 28.0F));
            }else{
                plusButton.setBackgroundResource(ResourceUtil.getInstance(getApplicationContext()).getDrawableId("lanveria_kefu_inputbar_plus"));
                plusButton.setText(null);
                plusButton.setWidth(DensityUtil.dip2px(NormalChatActivity.this, 28.0F));
                plusButton.setHeight(DensityUtil.dip2px(NormalChatActivity.this, 28.0F));
            }
            // Runs on every change, so the divider height follows the current line count.
            adjustInputHeight();
            String s=text.toString();
            // Text starting with "lanveria_kefu" is replaced by the spannable built from the part
            // between the first and second marker. Example: "lanveria_kefuX" keeps "X". Anything
            // after a second marker is dropped.
            if(s.startsWith("lanveria_kefu")){
                String[] input = s.split("lanveria_kefu");
                // When nothing follows the marker, the split yields fewer than two pieces and the
                // text is left as it is. setText below fires this watcher again with the converted
                // text.
                if (input.length > 1) {
                    Spannable span1 = EmotionUtil.toSpannable(getApplicationContext(),input[1]);
                    inputEditText.setText(span1, TextView.BufferType.SPANNABLE);
                }
            }

        }

    };


    /**
     * A short toast on the application context. Repeated calls show the same Toast object with new
     * text.
     */
    public void showToast(String text) {
        if (toast == null) {
            toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    /**
     * Opens a gallery picker for images, using code 99 for both the permission request and the
     * activity result. Nothing is launched when no app can handle ACTION_PICK.
     */
    private void pickPicture() {
        if(PermissionUtils.checkPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE,99,true)) {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            if (photoPickerIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(photoPickerIntent,
                        99);
            }
        }
    }

    /**
     * Asks the camera app to write a JPEG named from the MD5 of the client id plus "_" and a
     * timestamp. The URI it writes to is kept in cameraUri for onActivityResult code 100.
     */
    private void takePicture() {
        if(PermissionUtils.checkPermission(this,Manifest.permission.CAMERA,100,true)) {
            String fileName = Md5Util.md5(
                    chatAdapter.getClientId()) +"_"+ NetworkChecker.getTimestamp();
            String newFileName = IMFileHelper.getPictureWritePath(this,fileName+".jpg");

            // This file URI is used as is below API 24 and is replaced on 24 and above.
            cameraUri = Uri.fromFile(new File(newFileName));
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // From API 24 the file goes under the app's external Pictures directory in
            // "LanveriaKefuImage". It is shared through the app's FileProvider, whose authority is
            // the package name plus ".kffileprovider", and the camera app is granted read access.
            if(Build.VERSION.SDK_INT >= 24)
            {
                // getExternalFilesDir can return null when external storage is unavailable, and
                // getAbsolutePath on it would then throw.
                File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath(), "/LanveriaKefuImage/"+fileName+".jpg");
                if(!file.getParentFile().exists())
                    file.getParentFile().mkdirs();
                cameraUri = FileProvider.getUriForFile(this,getApplication().getPackageName()+".kffileprovider", file);
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // EXTRA_OUTPUT makes the camera save to cameraUri.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    cameraUri);

            startActivityForResult(cameraIntent, 100);
        }

    }

    /**
     * Starts video capture with code 200. The output is a "VID_" file in the shared public
     * Pictures "lanveria_kefu" folder, and quality extra 1 asks for high quality.
     */
    private void recordVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);


        videoUri = getVideoOutputUri(MEDIA_TYPE_VIDEO);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);

        // start the video capture Intent
        startActivityForResult(intent, 200);
    }

    /**
     * Type codes for getMediaOutputFile. Only the video code is passed in the shown calls.
     */
    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_VIDEO = 2;

    /** Create a file Uri for saving an image or video */
    private static Uri getVideoOutputUri(int type){
        // Wraps the file from getMediaOutputFile as a file URI. That helper returns null when the
        // folder cannot be made or the type is unknown.
        return Uri.fromFile(getMediaOutputFile(type));
    }

    /** Create a File for saving an image or video */
    private static File getMediaOutputFile(int type){
        // Files go into a "lanveria_kefu" folder under the shared public Pictures directory.
        File mediaStoreRecorddir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "lanveria_kefu");

        // Create the storage directory if it does not exist
        if (! mediaStoreRecorddir .exists()){
            // A failed mkdirs gives a null file instead of an exception.
            if (! mediaStoreRecorddir .mkdirs()){
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The name is "IMG_" or "VID_" plus a timestamp accurate to the second, so two captures in
        // the same second get the same name.
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStoreRecorddir.getPath() + File.separator +
                    "IMG_"+ timeStamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStoreRecorddir.getPath() + File.separator +
                    "VID_"+ timeStamp + ".mp4");
        } else {
            // Any type other than the two constants gives null.
            return null;
        }

        return mediaFile;
    }

    /**
     * Routes results by request code: 100 camera photo, 200 video, 99 gallery pick. A photo or
     * picked image ends up in requestClient.sendFile. The video result only shows its URI in a
     * toast.
     */
    @Override
    protected void onActivityResult(int i, int result, Intent data) {
        super.onActivityResult(i, result, data);
        if (i == 100) {//拍照后调用uri
            if (result == RESULT_OK) {
                // cameraUri holds the target set in takePicture. The intent data is not read for
                // photos.
                if(cameraUri!=null)
                {
                    picturePath = cameraUri.getPath();
                    if(Build.VERSION.SDK_INT>=24)
                    {
                        // From API 24, the path must contain "camera_photos". The part after it is
                        // appended to the external storage root. Without that segment, index 1 does
                        // not exist and this throws.
                        String extraFilePath = Environment.getExternalStorageDirectory()+picturePath.split("camera_photos")[1];
                        File imageFile = new File(extraFilePath);
                        uploadFile(imageFile, MqttMessage.Type.IMAGE);
                    }else {
                        uploadFile(new File(picturePath), MqttMessage.Type.IMAGE);
                    }

                }
            }else if(result != RESULT_CANCELED) {
                // Shown for failure codes other than a cancel. A cancelled capture is silent.
                showToast("图片选择失败");
            }
        }
        if (i == 200) {//录像后调用uri
            if (result == RESULT_OK) {
                Toast.makeText(this, "Video saved to:\n" +
                        data.getData(), Toast.LENGTH_LONG).show();

            }
        }

        // Gallery result. From Android 10 (Q) the URI goes to FileFetcher. Earlier versions
        // resolve a file path through ImagePathUtil and return silently when it is empty.
        if(i == 99 && result == RESULT_OK && data != null) {//相册选择后，获取uri
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
                // This route sends through requestClient directly, so unlike uploadFile it does
                // not scroll the list first.
                uploadPickedMedia(data.getData());
            }else {
                Uri fullPhotoUri = data.getData();
                picturePath = ImagePathUtil.getPath(this, fullPhotoUri, 99);
                if (TextUtils.isEmpty(picturePath)) {
                    return;
                }
                File imageFile = new File(picturePath);
                uploadFile(imageFile, MqttMessage.Type.IMAGE);
            }
        }

    }

    /**
     * FileFetcher supplies a File for the picked URI through a callback. The send is posted with
     * runOnUiThread, so it runs on the UI thread whichever thread the callback arrives on.
     */
    private void uploadPickedMedia(final Uri fullPhotoUri) {
        FileFetcher.fetch(this, fullPhotoUri, new FileFetcher.FileCallback() {
            @Override
            public void onFileFetched(final File file) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestClient.sendFile(file, MqttMessage.Type.IMAGE);
                    }
                });

            }
        });
    }

    /**
     * Retries the action that asked for permission when the first result is granted: 100 retries
     * the camera and 99 retries the gallery. A denial or an empty result array does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture();
            }
        } else if (requestCode == 99) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickPicture();
            }
        }
    }

    /**
     * 上传文件
     */
    private void uploadFile(File file,MqttMessage.Type type) {
        // Scrolls to the bottom first so the outgoing file message is in view.
        chatAdapter.scrollToBottom();

        requestClient.sendFile(file, type);

    }

    /**
     * Sizes the vertical divider in the input bar from the current line count of the input.
     */
    private void adjustInputHeight() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) inputbarVerticalLine.getLayoutParams();
        int lineCount = inputEditText.getLineCount();
        int lineHeight = measureTextHeight(inputEditText);
        // Zero lines, or one plain-text line, gives 50 dp. Two or three lines take the measured
        // text height. Four lines span the input bar minus 1 dp. More than four keeps the previous
        // height.
        if(lineCount==0)
        {
            layoutParams.height = DensityUtil.dip2px(this, 50.0F);
        }else if(lineCount==1) {
            String content = inputEditText.getText().toString();
            // matches needs the whole string to fit one of two alternatives: it ends with
            // "appkefu_f0" plus two digits, or it starts with "appkefu_f100" to "appkefu_f105".
            // For example, "hiappkefu_f012" and "appkefu_f101 ok" match, while "appkefu_f012 ok"
            // does not.
            if(content.matches(".*appkefu_f0[0-9]{2}|appkefu_f10[0-5].*")){
                layoutParams.height = lineHeight;
            }else {
                layoutParams.height = DensityUtil.dip2px(this, 50.0F);
            }
        }else if(lineCount<4)
        {
            layoutParams.height = lineHeight;
        }else if(lineCount==4)
        {
            layoutParams.height = inputbarRelativeLayout.getHeight()-DensityUtil.dip2px(this,1.0F);
        }
        // Setting the params back and asking for layout applies the new height.
        inputbarVerticalLine.setLayoutParams(layoutParams);
        inputbarVerticalLine.requestLayout();

    }

    @Override
    public ListView getListView() {
        return this.listView;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back first closes an open emotion or plus panel. Only when neither is visible does it leave
     * through back.
     */
    @Override
    public void onBackPressed() {
        if (emotionLayout.getVisibility() == View.VISIBLE || plusLayout.getVisibility() == View.VISIBLE) {
            emotionLayout.setVisibility(View.GONE);
            plusLayout.setVisibility(View.GONE);
        } else {
            back(null);
        }

    }

    @Override
    public void back(View view) {
        // Marks the exit as user-initiated before BaseActivity's back runs.
        setLogoutType(Constant.LOGOUT_TYPE_USER);
        super.back(view);
    }

    private void initExtras() {
    }

}

/*
 * Runs the VIP customer-service chat screen: a pull-to-refresh message list backed by chatAdapter,
 * an input bar that sends text, emotions, pictures and voice clips through requestClient, and a
 * menu bar that opens the complain, inform and comment screens. onCreate finds the views and
 * attaches listeners, then hides menu buttons the connection config turns off, and creates the
 * recorder last; onResume and onPause then use that recorder. Recording follows touch events on
 * the hold-to-talk button. A press starts an AMR file named from the user id and a timestamp, and
 * a release checks the file's length and uploads it. While recording, a 300 ms handler loop
 * redraws the amplitude icon. Gallery and camera results return through onActivityResult under
 * request codes 99 and 100, the same codes used for their permission requests.
 */
package com.lanveria.customer.service.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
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
import com.lanveria.customer.service.dialog.RateDialog;
import com.lanveria.customer.service.client.mqttv3.MqttMessage;
import com.lanveria.customer.service.comments.LanveriaKefuCommentsActivity;
import com.lanveria.customer.service.complain.LanveriaKefuComlainActivity;
import com.lanveria.customer.service.inform.LanveriaKefuInformActivity;
import com.lanveria.customer.service.main.ChatAdapter;
import com.lanveria.customer.service.main.Constant;
import com.lanveria.customer.service.main.ToastHelper;
import com.lanveria.customer.service.record.AudioRecorderHelper;
import com.lanveria.customer.service.record.LanveriaKefuIMRecorderService;
import com.lanveria.customer.service.record.VoiceRecorder;
import com.lanveria.customer.service.utils.AudioFileUtil;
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
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Click, touch, page-change and emotion-grid item clicks all come back to this one activity,
 * because setListeners and initViews register this as the listener. A new button therefore needs
 * both a registration there and a branch in onClick keyed by its resource id name.
 */
public class VipChatActivity extends BaseActivity  implements VoiceRecorder.RecorderListener {

    /**
     * inputBarLayout and menuBarLayout take turns on screen through the slide animations.
     * emotionLayout and plusLayout are panels under the input bar, and opening either one hides
     * the other.
     */
    private RelativeLayout inputBarLayout, menuBarLayout, emotionLayout;
    private LinearLayout plusLayout, voiceHintLayout;

    private Button showMenuButton, voiceButton, emotionButton, plusButton, hideMenuButton, recordVoiceButton;

    private EditText inputEditText;

    private ViewPager emotionViewPager;

    private View plusBottomLine;
    private View plusBottomLine2;
    private View verticalLine;

    private ImageButton pickPictureButton, takePictureButton;

    /**
     * Set by onPageSelected. onItemClick uses it to turn a cell position into an emotion index, at
     * 21 cells per page.
     */
    private int currentPageIndex;

    private ImageView voiceAmpImage;
    /**
     * The voice hint overlay has an icon layout and a text layout for each state: recording,
     * cancel, too short and too long. Each handler shows one pair and hides the other three.
     */
    private LinearLayout voiceRecordHintLayout, voiceCancelLayout, voiceShortLayout, voiceLongLayout;
    private LinearLayout voiceTextRecordLayout, voiceTextCancelLayout, voiceTextShortLayout, voiceTextLongLayout;

    /**
     * Created in initRecorder. Its state is also set from outside, through RecordStatusReceiver
     * broadcasts, and it is reset by the media mount receiver.
     */
    private VoiceRecorder recorder;
    private RecordStatusReceiver recordStatusReceiver ;
    private boolean mediaReady;

    private AudioRecorderHelper audioHelper;
    /**
     * startRecord accepts only "audio/amr" and throws for any other value. onResume puts this
     * value back after a pause.
     */
    private String mimeType = "audio/amr";

    /**
     * Set on ACTION_DOWN of the record button. With recordEndTime from the release, it gives the
     * clip length that handleRecordRelease checks.
     */
    private long recordStartTime;
    private long recordEndTime;
    private int recordSeconds;
    /**
     * Holds the camera target between takePicture and onActivityResult, because the camera result
     * is read from this field, not from the result intent.
     */
    private Uri cameraImageUri;
    private String picturePath;
    /**
     * Base name without an extension. resetRecordHint and handleRecordRelease add ".amr" to it in
     * the voice directory to find the recorded file.
     */
    private String voiceFileName;

    /**
     * Set in onPause and cleared at the end of onResume, so the mime-type reset in onResume runs
     * only when returning from a pause.
     */
    private boolean wasPaused = false;

    /**
     * -1 means no size limit. startRecord sets a file-size limit only when the value is something
     * else, and onPause uses it to decide whether a running recording is stopped.
     */
    private long maxFileSize = -1;

    /**
     * Null until registerMediaReceiver runs. onDestroy unregisters it and nulls it again, and the
     * null check in registerMediaReceiver prevents a second registration.
     */
    private BroadcastReceiver mediaMountReceiver = null;

    /**
     * Built while the activity is constructed, so it posts to the main thread. It carries the
     * amplitude loop, and onDestroy clears every callback on it.
     */
    private Handler amplitudeHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lanveria_kefu_activity_vip_chat);

        // initViews must run before initContent, because initMessageList uses listView and
        // chatAdapter with the views already found.
        initViews();
        initContent();

        // The same three config checks run again each time the menu bar slides in, in onClick.
        if (connectionManager != null) {
            if (!connectionManager.getConfig().isComplainEnabled()) {
                complainButton.setVisibility(View.GONE);
            }
            if (!connectionManager.getConfig().isInformEnabled()) {
                informButton.setVisibility(View.GONE);
            }
            if (!connectionManager.getConfig().isCommentEnabled()) {
                commentButton.setVisibility(View.GONE);
            }
        }
        // The recorder is created last. onResume, which always follows onCreate, calls recorder
        // methods without a null check.
        initRecorder();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After a pause, any mime type other than AMR resets the recorder and goes back to AMR,
        // since startRecord supports only AMR.
        if (wasPaused && !"audio/amr".equals(mimeType)) {
            recorder.reset();
            mimeType = "audio/amr";
        }
        wasPaused = false;

        // A recording still running into an ".amr" file continues, with the bit rate applied again
        // to the helper; a sample of any other extension resets the recorder. When idle, a sample
        // file that has disappeared while paused also resets the recorder.
        if (recorder.getState() == VoiceRecorder.RECORDING_STATE) {
            if (recorder.getSampleFile().getName().endsWith(".amr")) {
                if ("audio/amr".equals(mimeType)) {
                    audioHelper.setBitRate(16384);
                }
            } else {
                recorder.reset();
            }
        } else {
            File sampleFile = recorder.getSampleFile();
            if (sampleFile != null) {
                if (!sampleFile.exists()) {
                    recorder.reset();
                }
            }
        }
        // Registered here and unregistered in onPause, so recorder state broadcasts are handled
        // only while the screen is in the foreground.
        IntentFilter iFilter = new IntentFilter();

        iFilter.addAction("com.android.soundrecorder.broadcast");
        // From API 33, a runtime-registered receiver must state whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps other apps from sending to it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(recordStatusReceiver, iFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(recordStatusReceiver, iFilter);
        }

        // While the background recorder service is recording, it is told to hide its notification
        // as long as this screen is visible; onPause asks it to show the notification again.
        if (LanveriaKefuIMRecorderService.isRecording()) {
            Intent bkIntent = new Intent(this, LanveriaKefuIMRecorderService.class);
            bkIntent.putExtra("action_type", LanveriaKefuIMRecorderService.ACTION_HIDE_NOTIFICATION);
            startService(bkIntent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A recording in progress with no size limit (maxFileSize -1) keeps running. In every
        // other case the recorder is stopped and the recorder service notification is cancelled.
        if (recorder.getState() != VoiceRecorder.RECORDING_STATE || maxFileSize != -1) {
            recorder.stop();
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(LanveriaKefuIMRecorderService.NOTIFICATION_ID);
        }

        // recordStatusReceiver is created in onCreate, so by onPause it has already been
        // registered in onResume.
        if (recordStatusReceiver != null) {
            unregisterReceiver(recordStatusReceiver);
        }
        wasPaused = true;

        if (LanveriaKefuIMRecorderService.isRecording()) {
            Intent bkIntent = new Intent(this, LanveriaKefuIMRecorderService.class);
            bkIntent.putExtra("action_type", LanveriaKefuIMRecorderService.ACTION_SHOW_NOTIFICATION);
            startService(bkIntent);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the amplitude loop and any posted stop task, so neither runs against a destroyed
        // activity.
        amplitudeHandler.removeCallbacksAndMessages(null);
        if (chatAdapter != null) {
            chatAdapter.stopPlaying();
        }

        // The media receiver lives from onCreate to onDestroy, unlike recordStatusReceiver, which
        // follows onResume and onPause.
        if (mediaMountReceiver != null) {
            unregisterReceiver(mediaMountReceiver);
            mediaMountReceiver = null;
        }
        super.onDestroy();
    }
    /**
     * Builds the recorder with this activity as its listener, creates the status receiver for
     * onResume to register, and registers the media mount receiver. It also makes the volume keys
     * control the music stream while this screen is shown.
     */
    private void initRecorder() {
        recorder = new VoiceRecorder(this);
        recorder.setListener(this);

        recordStatusReceiver = new RecordStatusReceiver();
        audioHelper = new AudioRecorderHelper();

        registerMediaReceiver();

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * The shared slide animations are built as fields without a duration; both get 300 ms here,
     * before any bar is animated.
     */
    private void setAnimationDurations() {
        slideInAnimation.setDuration(300);
        slideOutAnimation.setDuration(300);
    }

    /**
     * Looks up every view of the input bar, menu bar, emotion panel and voice hint overlay.
     * Listeners are attached only at the end, in setListeners, after all views exist.
     */
    private void initViews() {
        setAnimationDurations();
        initTitleBar();

        inputBarLayout = (RelativeLayout) findViewById(ResourceUtil.getInstance(this).getId("appkefu_bottom_inputbar"));
        menuBarLayout = (RelativeLayout) findViewById(ResourceUtil.getInstance(this).getId("appkefu_bottom_menubar"));
        inputEditText = (EditText) findViewById(ResourceUtil.getInstance(this).getId("appkefu_inputbar_edittext"));
        showMenuButton = (Button) findViewById(ResourceUtil.getInstance(this).getId("appkefu_inputbar_showmenu"));
        emotionButton = (Button) findViewById(ResourceUtil.getInstance(this).getId("appkefu_inputbar_emotionbtn"));
        voiceButton = (Button) findViewById(ResourceUtil.getInstance(this).getId("appkefu_inputbar_voice"));

        // When Constant.isRecord is false, the voice button is hidden. It still gets a click
        // listener in setListeners, but a hidden view cannot be tapped.
        if (!Constant.isRecord) {
            voiceButton.setVisibility(View.GONE);
        }
        recordVoiceButton = (Button) findViewById(ResourceUtil.getInstance(this).getId("appkefu_inputbar_recordvoicebtn"));

        plusButton = (Button) findViewById(ResourceUtil.getInstance(this).getId("appkefu_inputbar_plus"));

        hideMenuButton = (Button) findViewById(ResourceUtil.getInstance(this).getId("appkefu_menubar_hidemenu"));

        // The three menu buttons follow the numbered ids "menubtn_1" to "menubtn_3"; onClick
        // matches the same id names to pick complain, inform or comment.
        complainButton = (Button) findViewById(ResourceUtil.getInstance(this).getId("appkefu_menubar_menubtn_1"));
        informButton = (Button) findViewById(ResourceUtil.getInstance(this).getId("appkefu_menubar_menubtn_2"));
        commentButton = (Button) findViewById(ResourceUtil.getInstance(this).getId("appkefu_menubar_menubtn_3"));

        emotionLayout = (RelativeLayout) findViewById(ResourceUtil.getInstance(this).getId("appkefu_emotion_relativelayout"));
        plusLayout = (LinearLayout) findViewById(ResourceUtil.getInstance(this).getId("appkefu_plus_relativelayout"));
        emotionViewPager = (ViewPager) findViewById(ResourceUtil.getInstance(this).getId("appkefu_emotion_viewpager"));
        // The pager pages come from EmotionUtil. onItemClick assumes 21 cells per page and indexes
        // drawableIds from the same data.
        EmotionViewPagerAdapter emotionViewPagerAdapter = new EmotionViewPagerAdapter(EmotionUtil.getInstance(this).getEmotionPages());
        emotionViewPager.setAdapter(emotionViewPagerAdapter);
        emotionViewPager.setOnPageChangeListener(this);

        // Five indicator dots, one for each case in onPageSelected.
        pageIndicator1 = (ImageView) findViewById(ResourceUtil.getInstance(this).getId("appkefu_emotionview_pageindicator_imageview_1"));
        pageIndicator2 = (ImageView) findViewById(ResourceUtil.getInstance(this).getId("appkefu_emotionview_pageindicator_imageview_2"));
        pageIndicator3 = (ImageView) findViewById(ResourceUtil.getInstance(this).getId("appkefu_emotionview_pageindicator_imageview_3"));
        pageIndicator4 = (ImageView) findViewById(ResourceUtil.getInstance(this).getId("appkefu_emotionview_pageindicator_imageview_4"));
        pageIndicator5 = (ImageView) findViewById(ResourceUtil.getInstance(this).getId("appkefu_emotionview_pageindicator_imageview_5"));

        pickPictureButton = (ImageButton) findViewById(ResourceUtil.getInstance(this).getId("appkefu_plus_pick_picture_btn"));
        takePictureButton = (ImageButton) findViewById(ResourceUtil.getInstance(this).getId("appkefu_plus_take_picture_btn"));

        // The list is looked up through R.id directly, while the other views are looked up by name
        // through ResourceUtil.
        listView = (PullToRefreshListView) findViewById(R.id.list);

        voiceHintLayout = (LinearLayout) findViewById(ResourceUtil.getInstance(this).getId("appkefu_voice_record_hintview"));

        voiceAmpImage = (ImageView) findViewById(ResourceUtil.getInstance(this).getId("appkefu_voice_record_hint_amp"));

        voiceRecordHintLayout = (LinearLayout) findViewById(ResourceUtil.getInstance(this).getId("appkefu_voice_record_hint_layout"));
        voiceCancelLayout = (LinearLayout) findViewById(ResourceUtil.getInstance(this).getId("appkefu_voice_record_hint_cancel_layout"));

        voiceShortLayout = (LinearLayout) findViewById(ResourceUtil.getInstance(this).getId("appkefu_voice_record_hint_short_layout"));

        voiceTextRecordLayout = (LinearLayout) findViewById(ResourceUtil.getInstance(this).getId("appkefu_voice_record_hint_text_record_layout"));
        voiceTextCancelLayout = (LinearLayout) findViewById(ResourceUtil.getInstance(this).getId("appkefu_voice_record_hint_text_cancel_layout"));
        voiceTextShortLayout = (LinearLayout) findViewById(ResourceUtil.getInstance(this).getId("appkefu_voice_record_hint_text_short_layout"));
        voiceTextLongLayout = (LinearLayout) findViewById(ResourceUtil.getInstance(this).getId("appkefu_voice_record_hint_text_long_layout"));

        voiceLongLayout = (LinearLayout) findViewById(ResourceUtil.getInstance(this).getId("appkefu_voice_record_hint_long_layout"));


        plusBottomLine = findViewById(ResourceUtil.getInstance(this).getId("appkefu_inputbar_plus_bottomline"));
        plusBottomLine2 = findViewById(ResourceUtil.getInstance(this).getId("appkefu_inputbar_plus_bottomline2"));

        verticalLine = findViewById(ResourceUtil.getInstance(this).getId("appkefu_inputbar_verticalline"));

        // initBaseViews runs before setListeners, so every view that setListeners touches has
        // already been looked up.
        initBaseViews();
        setListeners();
    }

    private void initTitleBar() {
        // Restyles the shared title bar with the VIP background, back icon and text colour.
        View titleBar = findViewById(R.id.lanveria_kefu_top_title_backbar);

        titleBar.setBackgroundColor(getResources().getColor(R.color.lanveria_kefu_top_bar_vip_bg));

        ImageView backIcon = (ImageView) titleBar.findViewById(R.id.lanveria_kefu_top_title_back_btn);
        backIcon.setBackgroundResource(R.drawable.lanveria_kefu_title_vip_back);

        TextView backText = (TextView) titleBar.findViewById(R.id.lanveria_kefu_top_title_back_txt);
        // The back text and the title use the same ARGB colour.
        backText.setTextColor(0xFFF4C392);

        TextView titleLanveriaText = (TextView) titleBar.findViewById(R.id.lanveria_kefu_top_title_name);

        // The launching intent must carry the lanveria_im_infos bundle, because it is read without a
        // null check. An empty or missing chatTitle falls back to the default title.
        Bundle bn = this.getIntent().getBundleExtra("lanveria_im_infos");
        String lanveriaTitle = bn.getString("chatTitle");
        if (TextUtils.isEmpty(lanveriaTitle)) {
            titleLanveriaText.setText(getResources().getString(R.string.lanveria_kefu_chat_normal_title));
        } else {
            titleLanveriaText.setText(lanveriaTitle);
        }
        // Fake bold draws the title bold without needing a bold typeface.
        titleLanveriaText.getPaint().setFakeBoldText(true);
        titleLanveriaText.setTextColor(0xFFF4C392);

    }

    private void setListeners() {
        showMenuButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);

        // The hold-to-talk button gets a click listener and a touch listener. onTouch returns
        // false, so the button still handles the event itself after recording logic runs.
        recordVoiceButton.setOnClickListener(this);

        plusButton.setOnClickListener(this);

        recordVoiceButton.setOnTouchListener(this);

        emotionButton.setOnClickListener(this);
        hideMenuButton.setOnClickListener(this);
        complainButton.setOnClickListener(this);
        informButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);

        pickPictureButton.setOnClickListener(this);
        takePictureButton.setOnClickListener(this);


        inputEditText.addTextChangedListener(inputTextWatcher);
        // Tapping the text field closes only the emotion panel; the plus panel stays as it is.
        inputEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                emotionLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Asks chatAdapter for older messages. onRefresh calls it only when no update is already
     * running.
     */
    private void loadOlderMessages() {
        chatAdapter.loadMore();
    }

    private void initContent() {
        initExtras();
        initMessageList();
    }

    /**
     * Binds the adapter, sets up pull-to-refresh and scrolls to the newest message. It also makes
     * any touch on the list close the keyboard and both panels.
     */
    private void initMessageList( ) {
        listView.setAdapter(chatAdapter);
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When chatAdapter.isUpdate() is true, a load is already running, so a second pull
                // shows a "loading" toast, posted to the UI thread, instead of starting another
                // load.
                if (!chatAdapter.isUpdate()) {
                    loadOlderMessages();
                } else {
                    VipChatActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Activity activity = VipChatActivity.this;
                            ToastHelper.show(activity, activity.getResources().getString(R.string.lanveria_kefu_is_loading), Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
        });
        chatAdapter.scrollToBottom();
        // Returns false so the list still scrolls and the pull-to-refresh gesture still works
        // after the panels close.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                toggleKeyboard(VipChatActivity.this, false);
                emotionLayout.setVisibility(View.GONE);
                plusLayout.setVisibility(View.GONE);
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Resource ids are looked up by name on every click and compared one branch after another.
        // The first match wins and an unknown id does nothing.
        int id = v.getId();
        if (id == ResourceUtil.getInstance(this).getId("appkefu_inputbar_showmenu")) {
            // The input bar slides out first. Only when that animation ends is it hidden and the
            // menu bar slid in, so the two bars never animate at the same time. The listener is
            // replaced on each click because both directions share slideOutAnimation.
            slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    inputBarLayout.setVisibility(View.GONE);

                    plusBottomLine.setVisibility(View.GONE);
                    plusBottomLine2.setVisibility(View.VISIBLE);

                    menuBarLayout.startAnimation(slideInAnimation);
                    menuBarLayout.setVisibility(View.VISIBLE);
                    // Disabled menu entries are hidden again each time the bar appears, matching
                    // the check in onCreate.
                    if (connectionManager != null) {
                        if (!connectionManager.getConfig().isComplainEnabled()) {
                            complainButton.setVisibility(View.GONE);
                        }
                        if (!connectionManager.getConfig().isInformEnabled()) {
                            informButton.setVisibility(View.GONE);
                        }
                        if (!connectionManager.getConfig().isCommentEnabled()) {
                            commentButton.setVisibility(View.GONE);
                        }
                    }
                }
            });
            inputBarLayout.startAnimation(slideOutAnimation);

            plusLayout.setVisibility(View.GONE);
            emotionLayout.setVisibility(View.GONE);

            toggleKeyboard(instance, false);

        } else if (id == ResourceUtil.getInstance(this).getId("appkefu_menubar_hidemenu")) {
            // The mirror of the show-menu branch: the menu bar slides out, then the input bar
            // slides back in and the bottom lines swap back.
            slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    menuBarLayout.setVisibility(View.GONE);
                    plusBottomLine2.setVisibility(View.GONE);
                    inputBarLayout.startAnimation(slideInAnimation);
                    inputBarLayout.setVisibility(View.VISIBLE);

                    plusBottomLine.setVisibility(View.VISIBLE);
                }
            });
            menuBarLayout.startAnimation(slideOutAnimation);
            plusLayout.setVisibility(View.GONE);
            emotionLayout.setVisibility(View.GONE);
        } else if (id == ResourceUtil.getInstance(this).getId("appkefu_inputbar_voice")) {
            // Switches between the hold-to-talk button and the text field. Entering voice mode
            // closes the keyboard and both panels, and the voice button background swaps between
            // the two drawables to match the mode.
            if (recordVoiceButton.getVisibility() == View.GONE) {
                toggleKeyboard(this, false);

                recordVoiceButton.setVisibility(View.VISIBLE);
                inputEditText.setVisibility(View.GONE);

                emotionLayout.setVisibility(View.GONE);
                plusLayout.setVisibility(View.GONE);

                voiceButton.setBackgroundResource(ResourceUtil.getInstance(this).getDrawableId("lanveria_kefu_inputbar_keybtn"));

            } else {

                recordVoiceButton.setVisibility(View.GONE);
                inputEditText.setVisibility(View.VISIBLE);

                voiceButton.setBackgroundResource(ResourceUtil.getInstance(this).getDrawableId("lanveria_kefu_inputbar_voicebtn"));
            }
        } else if (id == ResourceUtil.getInstance(this).getId("appkefu_inputbar_emotionbtn")) {

            // The panel opens 300 ms after the keyboard is asked to hide, and the text field takes
            // focus then. A second tap while the panel is open only closes it.
            if (emotionLayout.getVisibility() == View.GONE) {
                toggleKeyboard(this, false);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        inputEditText.requestFocus();
                        emotionLayout.setVisibility(View.VISIBLE);
                        plusLayout.setVisibility(View.GONE);
                    }
                }, 300);

            } else {
                emotionLayout.setVisibility(View.GONE);
            }
        } else if (id == ResourceUtil.getInstance(this).getId("appkefu_inputbar_plus")) {
            // The plus button doubles as send. With text, the text is sent and the field is
            // cleared, which makes the text watcher turn the button back into plus. With an empty
            // field, it toggles the plus panel and forces text mode.
            String text = inputEditText.getText().toString();
            boolean isTextEmpty = TextUtils.isEmpty(text);
            if (isTextEmpty) {
                if (plusLayout.getVisibility() == View.GONE) {
                    toggleKeyboard(this, false);

                    recordVoiceButton.setVisibility(View.GONE);
                    inputEditText.setVisibility(View.VISIBLE);

                    voiceButton.setBackgroundResource(ResourceUtil.getInstance(this).getDrawableId("lanveria_kefu_inputbar_voicebtn"));

                    emotionLayout.setVisibility(View.GONE);

                    plusLayout.setVisibility(View.VISIBLE);
                } else {
                    plusLayout.setVisibility(View.GONE);
                }
            } else {
                sendText(text);
                inputEditText.setText(null);
            }

        } else if (id == ResourceUtil.getInstance(this).getId("appkefu_menubar_menubtn_1")) {
            // Each menu screen gets the button's own label as its title and "vip" as the activity
            // type.
            Intent intent = new Intent(this, LanveriaKefuComlainActivity.class);
            intent.putExtra("m_menu_title_name", complainButton.getText());
            intent.putExtra("m_menu_activity_type", "vip");
            startActivity(intent);
        } else if (id == ResourceUtil.getInstance(this).getId("appkefu_menubar_menubtn_2")) {
            Intent intent = new Intent(this, LanveriaKefuInformActivity.class);
            intent.putExtra("m_menu_title_name", informButton.getText());
            intent.putExtra("m_menu_activity_type", "vip");
            startActivity(intent);
        } else if (id == ResourceUtil.getInstance(this).getId("appkefu_menubar_menubtn_3")) {
            Intent intent = new Intent(this, LanveriaKefuCommentsActivity.class);
            intent.putExtra("m_menu_title_name", commentButton.getText());
            intent.putExtra("m_menu_activity_type", "vip");
            startActivity(intent);
        } else if (id == ResourceUtil.getInstance(this).getId("appkefu_plus_pick_picture_btn")) {
            pickPicture();
        } else if (id == ResourceUtil.getInstance(this).getId("appkefu_plus_take_picture_btn")) {
            takePicture();
        } else if (id != ResourceUtil.getInstance(this).getId("appkefu_plus_show_faq_btn")
                && id == ResourceUtil.getInstance(this).getId("appkefu_plus_rate_btn")) {
            // Opens the rating dialog.
            RateDialog rateDialog = new RateDialog("workGroupName", "agentName", false, this);
            rateDialog.show();
        }
    }

    /**
     * Scrolls to the bottom before publishing, so the new message is in view.
     */
    public void sendText(String chatText) {
        chatAdapter.scrollToBottom();
        publishTextMessage(chatText);
    }

    /**
     * Builds a TXT message with status CREATE from the raw text, then publishes it together with
     * the text as EmotionUtil.parseEmotions returns it.
     */
    private void publishTextMessage(String chatText) {
        MqttMessage mqttMessage = requestClient.createMessage(chatText, MqttMessage.Status.CREATE, MqttMessage.Type.TXT);
        requestClient.publish(
                mqttMessage, EmotionUtil.parseEmotions(this, chatText));
    }

    /**
     * Every path that uploads a file through this helper scrolls the list to the bottom first.
     */
    private void uploadFile(File file, MqttMessage.Type type) {
        chatAdapter.scrollToBottom();
        requestClient.upload(file, type);
    }

    private void pickPicture() {
        // Request code 99 is used both for the permission request and for the pick intent. After a
        // grant, onRequestPermissionsResult calls this method again, and the picked image returns
        // to onActivityResult under 99.
        if (PermissionUtils.checkPermission(this, "android.permission.READ_EXTERNAL_STORAGE", 99, true)) {
            Intent getFullPhotoIntent = new Intent(Intent.ACTION_PICK);
            getFullPhotoIntent.setType("image/*");
            // If no app can handle ACTION_PICK for images, nothing happens and no message is
            // shown.
            if (getFullPhotoIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(getFullPhotoIntent, 99);

            }
        }
    }

    private void takePicture() {
        if (PermissionUtils.checkPermission(this, "android.permission.CAMERA", 100, true)) {
            // The photo name is the MD5 of the user id, an underscore and a timestamp, so each
            // shot gets its own file.
            String fileName = Md5Util.md5(chatAdapter.getUserId()) + "_" + NetworkChecker.getTimestamp();
            final String photoId = fileName;
            // Below API 24, the camera writes straight to this file URI under IMFileHelper's
            // picture path. From API 24, the branch below replaces it.
            cameraImageUri = Uri.fromFile(new File(IMFileHelper.getPictureWritePath(this, photoId + ".jpg")));

            final Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            // From Android 7 on, the camera app gets a content URI from the FileProvider
            if (Build.VERSION.SDK_INT >= 24) {
                String photoStr = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
                File photo = new File(photoStr, "/LanveriaKefuImage/" + photoId + ".jpg");
                // Creates the LanveriaKefuImage folder under the app pictures directory if it is
                // missing.
                if (!photo.getParentFile().exists()) {
                    photo.getParentFile().mkdirs();
                }
                // The authority is the package name plus ".kffileprovider", and it must match the
                // provider the app declares, or getUriForFile throws.
                cameraImageUri = FileProvider.getUriForFile(this, getApplication().getPackageName() + ".kffileprovider", photo);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // The camera writes the full-size photo to cameraImageUri, which onActivityResult
            // reads back under request code 100.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);


            startActivityForResult(
                    intent,
                    100);
        }

    }

    @Override
    public void onPageSelected(int pageIndex) {
        // The index is stored first so that onItemClick maps taps on the new page correctly.
        currentPageIndex = pageIndex;
        switch (pageIndex) {
            default:
            // default falls into case 0, so an index outside 0 to 4 lights the first dot. For
            // example, page 2 makes only the third dot active.
            case 0:
                pageIndicator1.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_active")));
                pageIndicator2.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal") ));
                pageIndicator3.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal") ));
                pageIndicator4.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal") ));
                pageIndicator5.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal") ));
                break;
            case 1:
                pageIndicator1.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal")));
                pageIndicator2.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_active") ));
                pageIndicator3.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal") ));
                pageIndicator4.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal") ));
                pageIndicator5.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal") ));
                break;
            case 2:
                pageIndicator1.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal")));
                pageIndicator2.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal") ));
                pageIndicator3.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_active") ));
                pageIndicator4.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal") ));
                pageIndicator5.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal") ));
                break;
            case 3:
                pageIndicator1.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal") ));
                pageIndicator2.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal")));
                pageIndicator3.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal")));
                pageIndicator4.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_active") ));
                pageIndicator5.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal") ));
                break;
            case 4:
                pageIndicator1.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal") ));
                pageIndicator2.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal")));
                pageIndicator3.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal")));
                pageIndicator4.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_normal") ));
                pageIndicator5.setImageDrawable(getResources().getDrawable(ResourceUtil.getInstance(this).getDrawableId("appkefu_page_active") ));
                break;
        }
    }

    @Override
    public ListView getListView() {
        return listView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == ResourceUtil.getInstance(this).getId("appkefu_inputbar_recordvoicebtn")) {
            // A cancelled gesture stops the recording and deletes the file through
            // resetRecordHint, which also leaves the too-short layouts set on the overlay it has
            // just hidden.
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                voiceHintLayout.setVisibility(View.INVISIBLE);

                cancelRecording();

                resetRecordHint();
                return false;

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // On release, the recorder is stopped before handleRecordRelease, so recording has
                // ended when the file is checked for length and uploaded.
                voiceHintLayout.setVisibility(View.GONE);
                voiceAmpImage.setImageResource(ResourceUtil.getInstance(this).getDrawableId("lanveria_kefu_voice_rcd_hint_amp1"));

                cancelRecording();

                return handleRecordRelease(event);
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Ignore presses that follow the previous one within 800 ms
                long currentTime = System.currentTimeMillis();
                // Example: presses at 1000 and 1500 ms are 500 ms apart, so the second is ignored.
                // lastClickTime still moves to 1500, so a third press at 2100 (600 ms later) is
                // ignored too.
                if (lastClickTime != 0 && currentTime - lastClickTime < 800) {
                    lastClickTime = currentTime;
                    return false;
                } else {
                    lastClickTime = currentTime;
                }
                voiceHintLayout.setVisibility(View.VISIBLE);

                recordStartTime = System.currentTimeMillis();

                // The voice file base name is the MD5 of the user id, "_to_" and a timestamp. It
                // is stored in voiceFileName, which startRecording records into and the release
                // handler looks up.
                String fileName = Md5Util.md5(chatAdapter.getUserId()) + "_to_" + NetworkChecker.getTimestamp();
                voiceFileName = fileName;


                startRecording(fileName);
            }
            // Dragging above the button switches the hint to "release to cancel"
            if (event.getY() < 0) {
                voiceRecordHintLayout.setVisibility(View.INVISIBLE);
                voiceCancelLayout.setVisibility(View.VISIBLE);

                voiceTextRecordLayout.setVisibility(View.INVISIBLE);
                voiceTextCancelLayout.setVisibility(View.VISIBLE);

                voiceShortLayout.setVisibility(View.INVISIBLE);
                voiceLongLayout.setVisibility(View.INVISIBLE);
                voiceTextShortLayout.setVisibility(View.INVISIBLE);
                voiceTextLongLayout.setVisibility(View.INVISIBLE);
            } else {
                voiceRecordHintLayout.setVisibility(View.VISIBLE);
                voiceCancelLayout.setVisibility(View.INVISIBLE);

                voiceTextRecordLayout.setVisibility(View.VISIBLE);
                voiceTextCancelLayout.setVisibility(View.INVISIBLE);

                voiceShortLayout.setVisibility(View.INVISIBLE);

                voiceTextShortLayout.setVisibility(View.INVISIBLE);
                voiceLongLayout.setVisibility(View.INVISIBLE);

                voiceTextLongLayout.setVisibility(View.INVISIBLE);
            }

        }
        // Returns false in every case, so the button's own touch handling and its click listener
        // still run.
        return false;
    }

    /**
     * Used on a cancelled gesture. It deletes the current voice file if it exists and switches the
     * overlay layouts to the too-short pair.
     */
    private void resetRecordHint() {
        File file = new File(IMFileHelper.getVoiceDir(VipChatActivity.this), voiceFileName + ".amr");
        if (file.exists()) {
            file.delete();
        }
        voiceShortLayout.setVisibility(View.VISIBLE);
        voiceTextShortLayout.setVisibility(View.VISIBLE);
        voiceRecordHintLayout.setVisibility(View.INVISIBLE);
        voiceTextRecordLayout.setVisibility(View.INVISIBLE);
        voiceCancelLayout.setVisibility(View.INVISIBLE);
        voiceTextCancelLayout.setVisibility(View.INVISIBLE);
        voiceTextLongLayout.setVisibility(View.INVISIBLE);
        voiceLongLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns false on every path. A missing file does nothing. A release above the button deletes
     * the file. Otherwise the length in whole seconds decides: under 1 s or over 60 s shows a hint
     * and deletes the file, and anything else is uploaded after 200 ms.
     */
    private boolean handleRecordRelease(MotionEvent event) {
        boolean result = false;
        final Handler handler = new Handler();
        File file = new File(IMFileHelper.getVoiceDir(VipChatActivity.this), voiceFileName + ".amr");
        final File voiceFile = file;
        if (file.exists()) {
            if (event.getY() < 0) {
                file.delete();
            } else {
                recordEndTime = System.currentTimeMillis();
                // Example: a press at 10000 ms and a release at 12750 ms give 2750 ms, which
                // truncates to 2 s and is sent. A release at 10900 ms gives 0 s and is too short.
                // 61 s or more is too long.
                int totalTime = (int) (recordEndTime - recordStartTime);
                recordSeconds = totalTime / 1000;
                String fetchLog = "record audio time:" + recordSeconds + ";acture length=" + AudioFileUtil.getLength(file);
                setRecordSeconds(recordSeconds);
                if (recordSeconds < 1) {
                    voiceShortLayout.setVisibility(View.VISIBLE);
                    voiceTextShortLayout.setVisibility(View.VISIBLE);

                    voiceRecordHintLayout.setVisibility(View.INVISIBLE);
                    voiceTextRecordLayout.setVisibility(View.INVISIBLE);

                    voiceCancelLayout.setVisibility(View.INVISIBLE);
                    voiceTextCancelLayout.setVisibility(View.INVISIBLE);

                    voiceTextLongLayout.setVisibility(View.INVISIBLE);
                    voiceLongLayout.setVisibility(View.INVISIBLE);
                    file.delete();
                    return false;
                } else if (recordSeconds > 60) {

                    voiceRecordHintLayout.setVisibility(View.GONE);

                    voiceCancelLayout.setVisibility(View.INVISIBLE);
                    voiceTextRecordLayout.setVisibility(View.INVISIBLE);
                    voiceTextCancelLayout.setVisibility(View.INVISIBLE);

                    voiceLongLayout.setVisibility(View.VISIBLE);
                    voiceTextLongLayout.setVisibility(View.VISIBLE);
                    voiceShortLayout.setVisibility(View.INVISIBLE);
                    voiceTextShortLayout.setVisibility(View.INVISIBLE);

                    file.delete();
                    return false;
                }
                // Opening the stream first means that when the file cannot be opened, the
                // exception is printed and uploadFile is never called.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        FileInputStream fis = null;
                        try {
                            fis = new FileInputStream(voiceFile);
                            uploadFile(voiceFile, MqttMessage.Type.VOICE);
                            fis.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }

                    }
                }, 200);
            }

        }
        return result;
    }

    /**
     * The last clip length in whole seconds, updated on each release that is not cancelled.
     */
    public int getRecordSeconds() {
        return this.recordSeconds;
    }

    public void setRecordSeconds(int seconds) {
        recordSeconds = seconds;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The global index is page times 21 plus position. For example, page 1 at position 3 gives
        // 24. Position 20 on page 0 gives 20, and 21 % 21 is 0, so that cell deletes text.
        int currentEmojiId = (currentPageIndex * 21) + position;

        // The last cell of each page and the delete position remove text instead of adding an emotion
        if (((currentEmojiId + 1) % 21) == 0 || EmotionUtil.getInstance(instance).getDeleteButtonPosition() == currentEmojiId + 1) {

            // When at least 12 characters come before the cursor and they start with "appkefu_",
            // all 12 are removed as one emotion name, such as "appkefu_f001". Otherwise one
            // character is removed. With the cursor at 0, or -1 when there is no selection,
            // nothing is deleted.
            int selectNumber = inputEditText.getSelectionStart();
            Editable editable = inputEditText.getText();
            if (selectNumber >= 0 && selectNumber - 12 >= 0) {
                char[] afterString = new char[12];
                editable.getChars(selectNumber - 12, selectNumber, afterString, 0);
                String checkEmojiStr = String.valueOf(afterString);
                if (checkEmojiStr.startsWith("appkefu_") == true) {
                    editable.delete(selectNumber - 12, selectNumber);
                } else {
                    editable.delete(selectNumber - 1, selectNumber);
                }
            } else {
                if (selectNumber > 0) {
                    editable.delete(selectNumber - 1, selectNumber);
                }
            }
        } else {

            String emotionDisplayName = "";
            // Example: index 4 gives "appkefu_f005". Index 30 (page 1, position 9) gives 31, minus
            // one delete cell, so "appkefu_f030". Index 9 gives 10, which is not under 10, so it
            // takes the middle branch with no delete cells and becomes "appkefu_f010".
            int numberDrawable = currentEmojiId + 1;
            if (numberDrawable < 10) {
                emotionDisplayName = "appkefu_f00" + numberDrawable;
            } else if (numberDrawable < 104) {
                // Skip the delete cell of every earlier page when numbering
                int deleteCells = 0;
                if (currentEmojiId >= 21 && currentEmojiId < 42) {
                    deleteCells = 1;
                } else if (currentEmojiId >= 42 && currentEmojiId < 63) {
                    deleteCells = 2;
                } else if (currentEmojiId >= 63 && currentEmojiId < 84) {
                    deleteCells = 3;
                } else if (currentEmojiId >= 84) {
                    deleteCells = 4;
                }
                emotionDisplayName = "appkefu_f0" + (numberDrawable - deleteCells);
            } else {
                // Cell 103, the last emotion: four delete cells passed.
                emotionDisplayName = "appkefu_f" + (numberDrawable - 4);
            }

            // The drawable comes from the raw index, delete cells included. The span covers the
            // whole name, so the field stores the name while it displays the picture.
            int drawableId = EmotionUtil.getInstance(this).drawableIds[currentEmojiId];
            ImageSpan imageSpan = new ImageSpan(getApplicationContext(), drawableId);
            SpannableString spannableString = new SpannableString(emotionDisplayName);
            spannableString.setSpan(imageSpan, 0, emotionDisplayName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // append always adds at the end of the text, wherever the cursor is.
            inputEditText.append(spannableString);
        }
    }

    /**
     * Time of the last ACTION_DOWN on the record button; 0 until the first press, so the first
     * press is never ignored.
     */
    private long lastClickTime = 0;
    /**
     * Calls cancelRecording. cancelRecording and onDestroy remove it from amplitudeHandler.
     */
    private Runnable stopRecordTask = new Runnable() {
        @Override
        public void run() {
            cancelRecording();
        }
    };
    /**
     * Posts itself again every 300 ms until cancelRecording or onDestroy removes it from
     * amplitudeHandler.
     */
    private Runnable amplitudeUpdater = new Runnable() {
        public void run() {
            double amplitude = recorder.getAmplitude();
            updateAmplitudeIcon(amplitude);

            amplitudeHandler.postDelayed(amplitudeUpdater, 300);
        }
    };

    /**
     * When checkPermission returns false, neither the recording nor the amplitude loop starts for
     * this press. The later release then finds no file, and handleRecordRelease does nothing.
     */
    private void startRecording(String fileName) {
        if (PermissionUtils.checkPermission(this, "android.permission.RECORD_AUDIO", 0, true)) {
            startRecord(voiceFileName);
            amplitudeHandler.postDelayed(amplitudeUpdater, 300);
        }
    }

    /**
     * Handles both release and cancel. It removes both callbacks so the loop stops, then stops and
     * resets the recorder, and puts the lowest amplitude icon back.
     */
    private void cancelRecording() {
        amplitudeHandler.removeCallbacks(stopRecordTask);
        amplitudeHandler.removeCallbacks(amplitudeUpdater);
        recorder.stop();
        recorder.reset();
        voiceAmpImage.setImageResource(ResourceUtil.getInstance(this).getDrawableId("lanveria_kefu_voice_rcd_hint_amp1"));

    }

    @Override
    public void onRecordError(int errorCode) {

    }

    @Override
    public void onRecordingChanged(int state) {

    }

    /**
     * Copies recorder state from sound recorder broadcasts, such as RECORDING or IDLE, or passes
     * on an error code. An intent carrying both extras applies only is_recording.
     */
    private class RecordStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("is_recording")) {
                boolean bRecording = intent.getBooleanExtra("is_recording", false);
                recorder.setState(bRecording ? VoiceRecorder.RECORDING_STATE : VoiceRecorder.IDLE_STATE);
            } else if (intent.hasExtra("error_code")) {
                int errorCode = intent.getIntExtra("error_code", 0);
                recorder.setError(errorCode);
            }
        }
    }

    private void updateAmplitudeIcon(double amplitude) {
        // The amplitude is truncated to int. Values 0 to 6 map to amp1 to amp7, and anything else
        // shows amp7. For example, 3.8 becomes 3 and shows amp4.
        switch ((int) amplitude) {
            case 0:
                voiceAmpImage.setImageResource(ResourceUtil.getInstance(this).getDrawableId("lanveria_kefu_voice_rcd_hint_amp1"));
                break;
            case 1:
                voiceAmpImage.setImageResource(ResourceUtil.getInstance(this).getDrawableId("lanveria_kefu_voice_rcd_hint_amp2"));
                break;
            case 2:
                voiceAmpImage.setImageResource(ResourceUtil.getInstance(this).getDrawableId("lanveria_kefu_voice_rcd_hint_amp3"));
                break;

            case 3:
                voiceAmpImage.setImageResource(ResourceUtil.getInstance(this).getDrawableId("lanveria_kefu_voice_rcd_hint_amp4"));
                break;
            case 4:
                voiceAmpImage.setImageResource(ResourceUtil.getInstance(this).getDrawableId("lanveria_kefu_voice_rcd_hint_amp5"));
                break;
            case 5:
                voiceAmpImage.setImageResource(ResourceUtil.getInstance(this).getDrawableId("lanveria_kefu_voice_rcd_hint_amp6"));
                break;
            case 6:
                voiceAmpImage.setImageResource(ResourceUtil.getInstance(this).getDrawableId("lanveria_kefu_voice_rcd_hint_amp7"));
                break;
            default:
                voiceAmpImage.setImageResource(ResourceUtil.getInstance(this).getDrawableId("lanveria_kefu_voice_rcd_hint_amp7"));
                break;
        }
    }

    /**
     * Any eject, unmount or mount event resets the recorder and clears mediaReady. Media
     * broadcasts carry file: data, so the filter needs the "file" scheme to match them.
     */
    private void registerMediaReceiver() {
        if (mediaMountReceiver != null) {
            return;
        }

        mediaMountReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mediaReady = false;
                recorder.reset();
            }
        };

        IntentFilter iFilter = new IntentFilter();

        iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        iFilter.addDataScheme("file");

        registerReceiver(mediaMountReceiver, iFilter);
    }

    public void startRecord(String fileName) {
        // Returns without recording, with a toast saying why, if external storage is not mounted
        // or the helper reports too little space.
        audioHelper.reset();
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String err = getResources().getString(ResourceUtil.getInstance(this).getStringId("appkefu_insert_sd_card"));
            ToastHelper.show(this, err, Toast.LENGTH_SHORT);
            return;
        }
        if (!audioHelper.hasEnoughSpace()) {
            String err = getResources().getString(ResourceUtil.getInstance(this).getStringId("appkefu_storage_is_full"));
            ToastHelper.show(this, err, Toast.LENGTH_SHORT);
            return;
        }
        // Music playback is asked to pause before the recorder starts.
        pauseMusic();

        if ("audio/amr".equals(mimeType) ) {

            audioHelper.setBitRate(16384);

            // Records AMR narrowband into fileName plus ".amr", passing maxFileSize on to the
            // recorder.
            recorder.startRecording(MediaRecorder.OutputFormat.AMR_NB, fileName, ".amr", false, maxFileSize);
            // The helper gets a size limit on the sample file only when a limit is set; -1 skips
            // it.
            if (maxFileSize != -1) {
                audioHelper.setFileSizeLimit(recorder.getSampleFile(), maxFileSize);
            }
        } else {
            // No output type other than AMR is supported.
            throw new IllegalArgumentException("Invalid output file type requested");
        }
    }



    // Asks the music player to pause while recording
    public void pauseMusic() {
        Intent intent = new Intent("com.android.music.musicservicecommand");
        String command = "pause";
        intent.putExtra("command", command);
        sendBroadcast(intent);
    }

    /**
     * Makes the vertical divider follow the text field. Empty gives 50 dp. One line gives 50 dp,
     * or the measured height when the text matches the emotion-name pattern. Two or three lines
     * use the measured height. Four lines fill the input bar minus 1 dp. More than four lines keep
     * the last height.
     */
    private void adjustInputHeight() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) verticalLine
                .getLayoutParams();
        int lineCount = inputEditText.getLineCount();
        int editHeight = measureTextHeight(inputEditText);
        if (lineCount == 0) {
            layoutParams.height = DensityUtil.dip2px(this, 50);
        } else if (lineCount == 1) {
            String inputStr = inputEditText.getText().toString();
            if (inputStr.matches(".*appkefu_f0[0-9]{2}|appkefu_f10[0-5].*")) {
                layoutParams.height = editHeight;
            } else {
                layoutParams.height = DensityUtil.dip2px(this, 50);
            }

        } else if (lineCount < 4) {
            layoutParams.height = editHeight;
        } else if (lineCount == 4) {
            layoutParams.height = inputBarLayout.getHeight() - DensityUtil.dip2px(this, 1);
        }
        verticalLine.setLayoutParams(layoutParams);
        verticalLine.requestLayout();

    }

    /**
     * Any non-empty text turns the plus button into a 38 x 28 dp send button with a label; an
     * empty field returns it to the 28 x 28 dp plus icon. Every change then resizes the divider.
     */
    private TextWatcher inputTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (s.length() > 0) {
                plusButton.setBackgroundResource(ResourceUtil.getInstance(getApplicationContext()).getDrawableId("lanveria_kefu_inputbar_sendbtn"));
                plusButton.setText(ResourceUtil.getInstance(getApplicationContext()).getStringId("appkefu_inputbar_send"));
                plusButton.setWidth(DensityUtil.dip2px(VipChatActivity.this, 38));
                plusButton.setHeight(DensityUtil.dip2px(VipChatActivity.this, 28));

            } else {
                plusButton.setBackgroundResource(ResourceUtil.getInstance(getApplicationContext()).getDrawableId("lanveria_kefu_inputbar_plus"));
                plusButton.setText(null);
                plusButton.setWidth(DensityUtil.dip2px(VipChatActivity.this, 28));
                plusButton.setHeight(DensityUtil.dip2px(VipChatActivity.this, 28));
            }
            adjustInputHeight();

            String inputText = s.toString();
            // Pasted text with this prefix is turned back into emotion spans
            if (inputText.startsWith("lanveria_kefu") && inputText.split("lanveria_kefu").length > 1) {
                // Keeps the text after the first "lanveria_kefu" marker. Setting the text re-enters
                // this watcher with the stripped text.
                String[] sa = inputText.split("lanveria_kefu");
                // Example: "lanveria_kefuab" splits into "" and "ab", so "ab" is turned into
                // emotion spans. A second marker would end the kept text at that point.
                inputText = sa[1];
                Spannable span = EmotionUtil.toSpannable(getApplicationContext(), inputText);
                inputEditText.setText(span, TextView.BufferType.SPANNABLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Slides a bar up from one full own height below into place. slideOutAnimation does the
     * reverse. Both bars share these objects, and onClick resets the listener on each use.
     */
    private Animation slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
            0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
            Animation.RELATIVE_TO_SELF, 0.0f);
    private Animation slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
            0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 1.0f);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Gallery result. From API 29 the image goes through FileFetcher from its URI. Before
        // that, ImagePathUtil resolves a path, and an empty path sends nothing. Cancelled results
        // or missing data send nothing.
        if (requestCode == 99) {
            if (resultCode == RESULT_OK && data != null) {
                if (Build.VERSION.SDK_INT >= 29) {
                    Uri selectedImage = data.getData();
                    sendImageFromUri(selectedImage);
                } else {
                    Uri fullPhotoUri = data.getData();


                    picturePath = ImagePathUtil.getPath(this, fullPhotoUri, 99);

                    if (TextUtils.isEmpty(picturePath)) {
                        return;
                    }
                    uploadFile(new File(picturePath), MqttMessage.Type.IMAGE);
                }
            }
        } else if (requestCode == 100) {
            // Camera result, read from cameraImageUri, which was saved in takePicture.
            if (resultCode == RESULT_OK) {
                if (cameraImageUri != null) {
                    picturePath = cameraImageUri.getPath();
                    if (Build.VERSION.SDK_INT >= 24) {
                        // From API 24 the URI path must contain "camera_photos". The part after it
                        // is joined to the external storage root to rebuild the file path.
                        File photoFile = new File("" + Environment.getExternalStorageDirectory() + picturePath.split("camera_photos")[1]);
                        uploadFile(photoFile, MqttMessage.Type.IMAGE);
                    } else {
                        File photoFile = new File(picturePath);
                        uploadFile(photoFile, MqttMessage.Type.IMAGE);
                    }


                }
            }
        }
    }

    private void sendImageFromUri(Uri selectedImage) {
        // FileFetcher returns a File through its callback, and the upload is posted to the UI
        // thread with runOnUiThread.
        FileFetcher.fetch(this, selectedImage, new FileFetcher.FileCallback() {
            @Override
            public void onFileFetched(final File file) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestClient.upload(file, MqttMessage.Type.IMAGE);
                    }
                });
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // After a grant, this retries the action that asked for it, linked by the shared request
        // codes 100 and 99. An empty grantResults counts as denied, and any other code, such as 0
        // from recording, is ignored.
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePicture();
                }
                return;
            case 99:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickPicture();
                }
        }
    }

    @Override
    public void back(View view) {

        String InfoString2 = "vip back isShouldGrade=" + connectionManager.isShouldGrade()+";logout_type="+logoutType;
        
        // The logout type is set to user and records are saved before super.back runs.
        setLogoutType(Constant.LOGOUT_TYPE_USER);

        saveRecords();
        super.back(view);

    }

    public void saveRecords() {
        // Saves only when an adapter exists and the static ChatAdapter.needSave flag is set. The
        // records are stored under the adapter's record key.
        if (chatAdapter != null && ChatAdapter.needSave) {
            chatAdapter.saveRecords(chatAdapter.getRecordKey(), chatAdapter.getRecords());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event counts; repeats from a held key are skipped. The first press
        // closes any open panel, and only a press with no open panel leaves the chat through
        // back(null).
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (emotionLayout.getVisibility() == View.VISIBLE
                    || plusLayout.getVisibility() == View.VISIBLE) {
                emotionLayout.setVisibility(View.GONE);
                plusLayout.setVisibility(View.GONE);
            } else {
                logoutType = Constant.LOGOUT_TYPE_USER;
                back(null);
            }
        }
        return false;
    }

    /**
     * The agent or the timeout ended the session: a recording under way is dropped, unsent.
     */
    public void onSessionEnded() {
        // The sample file is taken before cancelRecording resets the recorder, so that exact file
        // can be deleted afterwards.
        if (recorder != null && recorder.getSampleFile() != null) {
            File sample = recorder.getSampleFile();
            cancelRecording();
            sample.delete();
        }
        if (voiceHintLayout != null) {
            voiceHintLayout.setVisibility(View.GONE);
        }
    }

    private void initExtras() {

    }
}

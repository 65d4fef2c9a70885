/*
 * Base Android activity that links the screen, sound and input to a native engine that runs Lua.
 * Subclasses start it by calling CreateApp, because onCreate only calls super. CreateApp sets the
 * static activity and handler, builds a full-screen window with the GL surface, shows a start
 * dialog and creates the audio and accelerometer helpers. The static sys_, dict_ and call_lua
 * wrappers reach native code only on the GL thread and return a fallback on any other thread. Work
 * that must run on the UI thread goes through the static AppHandler, work for the Lua thread goes
 * through runOnLuaThread, and some audio calls run on ThreadTask worker threads.
 */
package com.lanveria.made;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.activity.Game;
import com.lanveria.entity.common.Debug;
import com.lanveria.entity.common.OnThreadTask;
import com.lanveria.entity.common.ThreadTask;
import com.lanveria.entity.file.FileUtil;
import com.lanveria.entity.luaManager.CallLuaManager;
import com.lanveria.entity.sysInfo.PermissionManager;
import com.lanveria.entity.sysInfo.SystemInfo;
import com.lanveria.entity.umeng.Umeng;
import com.lanveria.texas.engine.game.R;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

public class AppActivity extends Activity {

	/**
	 * Static instance set by CreateApp and read by the handler, checkThread, the IME calls and
	 * terminateProcess, so none of these work before CreateApp has run.
	 */
	public static AppActivity mActivity = null;
	public AppGLSurfaceView mGLView = null;
	public FrameLayout mContainView = null;
	/**
	 * Display size in pixels, read once in CreateApp and not updated afterwards.
	 */
	public int mWidth = 0;
	public int mHeight = 0;
	private static AppMusic mBackgroundMusicPlayer;
	private static AppSound mSoundPlayer;
	/**
	 * Created in CreateApp on the calling thread's looper, so messages it receives run on that
	 * thread; stays null until then, which is why the lifecycle methods check it.
	 */
	private static Handler mHandler = null;
	/**
	 * Message codes for AppHandler, together with HANDLER_SHOW_EDIT = 2 further down; codes with
	 * no case here go to onHandleMessage, so a subclass should pick values outside 2, 3, 5, 6, 7,
	 * 8 and 9.
	 */
	public static final int HANDLER_OPENGL_NOT_SUPPORT = 3;
	public static final int HANDLER_HTTPGET_UPDATE_TIMEOUT = 5;
	public static final int HANDLER_BACKGROUND_REMAIN = 6;
	public static final int HANDLER_UPDATE_TIMEOUT = 7;
	public static final int HANDLER_CLOSE_START_DIALOG = 8;
	public static final int HANDLER_HIDE_HUODONG = 9;

	private AppStartDialog mStartDialog;
	private static AppAccelerometer mAccelerometer;
	/**
	 * Remembers whether game code wants the accelerometer on, so onResume and onPause turn the
	 * sensor on or off only while it is wanted.
	 */
	private static boolean mAccelerometerEnabled;

	/**
	 * 300000 ms is five minutes: the time the app must stay stopped before
	 * HANDLER_BACKGROUND_REMAIN fires.
	 */
	private static final int BACKGROUND_MAX_MS = 300000;

	static {
		// Runs when the class is first loaded, before any native method below can be called; if a
		// library is missing, System.loadLibrary throws UnsatisfiedLinkError and the class cannot
		// load.
		System.loadLibrary("lua");
		System.loadLibrary("lanveria20");
	}

	/**
	 * Raw native calls; code outside reaches them only through the public wrappers, which check
	 * the thread first.
	 */
	private static native int sysSetInt(String key, int nValue);

	private static native int sysSetDouble(String key, double fValue);

	private static native int sysSetString(String key, String pszValue);

	private static native int sysGetInt(String key, int nDefValue);

	private static native double sysGetDouble(String key, double fDefValue);

	private static native String sysGetString(String key);

	private static native int dictSetInt(String section, String key, int nValue);

	private static native int dictSetDouble(String section, String key,
			double fValue);

	/**
	 * Strings cross into native code as bytes; dict_set_string and dict_get_string do the
	 * conversion with the platform default charset.
	 */
	private static native int dictSetString(String section, String key,
			byte[] pszValue);

	private static native int dictGetInt(String section, String key,
			int nDefValue);

	private static native double dictGetDouble(String section, String key,
			double fDefValue);

	private static native byte[] dictGetString(String section, String key);

	private static native int dictDelete(String section);

	private static native int callLua(String pszParam);

	public static native void nativeCloseIme(byte[] text, int editType);

	/**
	 * Storage folders read from native settings in OnBeforeLuaLoad; image and audio start empty,
	 * xml starts null until then.
	 */
	private String mImagePath = "";
	private String mAudioPath = "";
	private String mXmlPath = null;

	public void callStartActivityForResult(Intent intent, int requestCode) {

	}

	/**
	 * Hook that terminateProcess calls before finish() and the process kill; empty here.
	 */
	protected void onBeforeKillProcess() {
	}

	/**
	 * Carries the edit dialog settings from openIMEEdit, which may run on any thread, to
	 * AppHandler on the handler's thread.
	 */
	public static class EditBoxMessage {
		public EditBoxMessage(String title, String content, int inputMode,
				int inputFlag, int returnType, int maxLength) {
			this.content = content;
			this.title = title;
			this.inputMode = inputMode;
			this.inputFlag = inputFlag;
			this.returnType = returnType;
			this.maxLength = maxLength;
		}

		public String content;
		public String title;
		public int inputMode;
		public int inputFlag;
		public int returnType;
		public int maxLength;
	}

	/**
	 * Runs on the looper of the thread that created it in CreateApp, so dialogs and popups are
	 * built and shown on that thread.
	 */
	public static class AppHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_OPENGL_NOT_SUPPORT: {
				// Fatal path: pressing ok reports an event and then calls terminateProcess, which
				// kills the process.
				new AlertDialog.Builder(mActivity)
						.setTitle("message")
						.setMessage("device not support!")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton("ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										Umeng.event(Game.mGame, "event_4");
										terminateProcess();
									}
								}).create().show();
			}
				break;
			case HANDLER_SHOW_EDIT: {
				// Stores the new dialog in mEdit so that closeIMEEdit can later read its text and
				// close it.
				EditBoxMessage message = (EditBoxMessage) msg.obj;
				mActivity.mEdit = new AppEditBoxDialog(mActivity,
						message.title, message.content, message.inputMode,
						message.inputFlag, message.returnType, message.maxLength);
				mActivity.mEdit.show();
			}
				break;
			case HANDLER_HTTPGET_UPDATE_TIMEOUT:
				break;
			// Sent with a delay by onStop; it only fires if onStart has not removed it within
			// BACKGROUND_MAX_MS.
			case HANDLER_BACKGROUND_REMAIN:
				Umeng.event(Game.mGame, "event_2");
				break;

			case HANDLER_CLOSE_START_DIALOG: {
				// The dialog is stopped and dismissed before callLua, but mStartDialog is not
				// cleared here, unlike in dismissStartDialog.
				if (mActivity.mStartDialog != null) {
					mActivity.mStartDialog.stopFlash();
					mActivity.mStartDialog.dismiss();
					mActivity.mStartDialog.callLua();
				}
				break;
			}

			// logoutHuodong may have dropped the window within the 500 ms.
			case HANDLER_HIDE_HUODONG:
				if (Game.mGame.huodongPopwindow != null)
					Game.mGame.huodongPopwindow.hidePopupWindow();
				break;

			default:
				// Any code without its own case, including HANDLER_UPDATE_TIMEOUT, is passed to
				// the subclass hook.
				mActivity.onHandleMessage(msg);
				break;
			}
			// Runs after every case, including default.
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * A new random value for each AppActivity instance, so it changes each time the activity is
	 * created; OnSetEnv passes it to native code.
	 */
	String uuid = UUID.randomUUID().toString();

	/**
	 * Must run from a subclass's onCreate on the main thread; returns true in every path.
	 */
	public boolean CreateApp(final Bundle savedInstanceState) {
		mActivity = this;
		// new Handler() with no argument binds to the current thread's looper, so calling this on
		// a thread without a looper throws.
		mHandler = new AppHandler();

		PermissionManager.getInstance().checkStoPermission();
		// Android requires window features to be requested before any content is set, so this must
		// stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The start dialog appears only on a fresh launch; posting it delays the show until
		// CreateApp and the current lifecycle step have returned.
		if (null == savedInstanceState) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mStartDialog = new AppStartDialog(AppActivity.this,
							R.style.Transparent);
					mStartDialog.show();
					mStartDialog.startFlash();
				}
			});
		} else {
			mStartDialog = null;
		}

		Debug.threadInit();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		mWidth = displayMetrics.widthPixels;
		mHeight = displayMetrics.heightPixels;
		mAccelerometer = new AppAccelerometer(this);
		mBackgroundMusicPlayer = new AppMusic();
		mSoundPlayer = new AppSound();
		AppBitmap.setContext(this);
		mEdit = null;

		// The layout must contain main_frame_layout and gl_surfaceview, because checkThread and
		// runOnLuaThread later read mGLView.
		setContentView(R.layout.main);
		mContainView = findViewById(R.id.main_frame_layout);
		mGLView = findViewById(R.id.gl_surfaceview);
		mGLView.requestFocus();
		return true;
	}

	protected boolean onHandleKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public FrameLayout getContainView() {
		return mContainView;
	}

	public AppGLSurfaceView getGLSurfaceView() {
		return mGLView;
	}

	/**
	 * Receives AppHandler messages whose code has no case of its own; empty here.
	 */
	protected void onHandleMessage(Message msg) {
	}

	protected void OnLuaCall() {
	}

	/**
	 * Publishes package, path, locale and uuid values to the native section android_app_info. The
	 * dict_set wrappers do nothing off the GL thread, so this must be called on that thread or
	 * those values are dropped.
	 */
	public void OnSetEnv() {
		String packageName = getPackageName();
		PackageInfo pi = null;
		ApplicationInfo appi = null;
		PackageManager packageManager = this.getApplication()
				.getPackageManager();

		try {
			appi = packageManager.getApplicationInfo(packageName,
					0);
			pi = packageManager.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}

		int versionCode = pi.versionCode;
		String versionName = pi.versionName;
		String applicationPath = appi.sourceDir;
		String libsPath = this.getApplicationInfo().nativeLibraryDir;
		String internalPath = this.getApplication().getFilesDir().toString();
		String extStoragePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		String lang = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();

		dict_set_int("android_app_info", "version_code", versionCode);
		dict_set_string("android_app_info", "version_name", versionName);
		dict_set_string("android_app_info", "packages", packageName);
		dict_set_string("android_app_info", "apk_path", applicationPath);
		dict_set_string("android_app_info", "lib_path", libsPath);
		dict_set_string("android_app_info", "files_path", internalPath);
		dict_set_string("android_app_info", "sd_path", extStoragePath);
		dict_set_string("android_app_info", "lang", lang);
		dict_set_string("android_app_info", "country", country);
		dict_set_string("android_app_info", "uuid", uuid);
		
		// Calls the native method directly instead of going through dict_set_int, so this value
		// skips the thread check.
		dictSetInt("log", "socket", 1);
	}

	/**
	 * Silently drops the task when the GL view or its renderer does not exist yet.
	 */
	public void runOnLuaThread(Runnable r) {
		if (mGLView == null || mGLView.mRenderer == null)
			return;
		mGLView.mRenderer.queueLuaEvent(r);
	}

	// thread safe interface
	public static int sys_set_int(String key, int nValue) {
		// Each wrapper below follows this pattern: off the GL thread, setters and call_lua return
		// -1, numeric getters return the caller's default, and string getters return null.
		if (AppActivity.checkThread() == false)
			return -1;
		return sysSetInt(key, nValue);
	}

	public static int sys_set_double(String key, double fValue) {
		if (AppActivity.checkThread() == false)
			return -1;
		return sysSetDouble(key, fValue);
	}

	public static int sys_set_string(String key, String pszValue) {
		if (AppActivity.checkThread() == false)
			return -1;
		return sysSetString(key, pszValue);
	}

	public static int sys_get_int(String key, int nDefValue) {
		if (AppActivity.checkThread() == false)
			return nDefValue;
		return sysGetInt(key, nDefValue);
	}

	public static double sys_get_double(String key, double fDefValue) {
		if (AppActivity.checkThread() == false)
			return fDefValue;
		return sysGetDouble(key, fDefValue);
	}

	public static String sys_get_string(String key) {
		if (AppActivity.checkThread() == false)
			return null;
		return sysGetString(key);
	}

	public static int dict_set_int(String section, String key, int nValue) {
		if (AppActivity.checkThread() == false)
			return -1;
		return dictSetInt(section, key, nValue);
	}

	public static int dict_set_double(String section, String key, double fValue) {
		if (AppActivity.checkThread() == false)
			return -1;
		return dictSetDouble(section, key, fValue);
	}

	public static int dict_set_string(String section, String key,
			String pszValue) {
		if (AppActivity.checkThread() == false)
			return -1;

		byte[] bytesValue = null;
		// A null or empty string is stored as null bytes; dict_get_string reads that back as "",
		// not null.
		if (pszValue == null || pszValue.length() == 0)
			return dictSetString(section, key, null);
		// Uses the platform default charset, the same charset dict_get_string uses to decode.
		bytesValue = pszValue.getBytes();
		return dictSetString(section, key, bytesValue);
	}

	public static int dict_get_int(String section, String key, int nDefValue) {
		if (AppActivity.checkThread() == false)
			return nDefValue;
		return dictGetInt(section, key, nDefValue);
	}

	public static double dict_get_double(String section, String key,
			double fDefValue) {
		if (AppActivity.checkThread() == false)
			return fDefValue;
		return dictGetDouble(section, key, fDefValue);
	}

	public static String dict_get_string(String section, String key) {
		if (AppActivity.checkThread() == false)
			return null;
		byte[] bytesValue = dictGetString(section, key);
		// Off the GL thread the result is null, while a missing or empty value gives "", so
		// callers can tell the two apart.
		if (bytesValue == null || bytesValue.length == 0) {
			return "";
		}
		return (new String(bytesValue));
	}

	public static int dict_delete(String section) {
		if (AppActivity.checkThread() == false)
			return -1;
		return dictDelete(section);
	}

	public static int call_lua(String pszParam) {
		if (AppActivity.checkThread() == false)
			return -1;
		return callLua(pszParam);
	}

	/**
	 * getError returns the text from both constructors; with the no-argument constructor,
	 * getMessage() stays null because nothing is passed to super.
	 */
	public static class IllegalThreadException extends Exception {
		private static final long serialVersionUID = 5014653039158031528L;

		public IllegalThreadException() {
			mistake = "can't call this function by current thread";
		}

		public IllegalThreadException(String error) {
			super(error);
			mistake = error;
		}

		public String getError() {
			return mistake;
		}

		private String mistake;

	}

	/**
	 * Depends on mActivity and its mGLView, both set by CreateApp, and is true only on the GL
	 * view's own thread.
	 */
	public static boolean checkThread() {
		return mActivity.mGLView.isGLThread();
	}

	public String getImagePath() {
		return mImagePath;
	}

	public String getXmlPath() {
		return mXmlPath;
	}

	public String getAudioPath() {
		return mAudioPath;
	}

	/**
	 * Adds a trailing separator only to non-empty values, so "img" becomes "img" + File.separator,
	 * while "" stays "". A null result, which includes any call made off the GL thread, stays
	 * null.
	 */
	protected void OnBeforeLuaLoad() {
		mImagePath = sys_get_string("storage_images");
		if (mImagePath != null && mImagePath.length() > 0)
			mImagePath = mImagePath + File.separator;

		mAudioPath = sys_get_string("storage_audio");
		if (mAudioPath != null && mAudioPath.length() > 0)
			mAudioPath = mAudioPath + File.separator;

		mXmlPath = sys_get_string("storage_xml");
		if (mXmlPath != null && mXmlPath.length() > 0)
			mXmlPath = mXmlPath + File.separator;
	}

	/**
	 * If the dialog is still playing its flash, this only records the key and marks the engine
	 * ready, and keeps mStartDialog. Otherwise it closes the dialog, runs its callLua and clears
	 * it. With no dialog, the key goes straight to CallLuaManager with null.
	 */
	public void dismissStartDialog(String key) {
		if (mStartDialog != null) {
			mStartDialog.setKey(key);
			if (mStartDialog.isShowing()) {
				if (mStartDialog.isPlayingFlash()) {
					mStartDialog.setIsEngineInitd(true);
					return;
				} else {
					mStartDialog.stopFlash();
					mStartDialog.dismiss();
				}
			}
			mStartDialog.callLua();
			mStartDialog = null;
		} else {
			CallLuaManager.callLuaEvent(key, null);
		}
	}

	/**
	 * Unlike dismissStartDialog, this does not call the dialog's callLua.
	 */
	public void stopStartDialog() {
		if (mStartDialog != null)
			mStartDialog.dismiss();
		mStartDialog = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		SystemInfo.sendGameSocketStatus();
		// Turns the sensor back on only if game code had enabled it; the GL view resumes here but
		// is paused in onStop, not onPause.
		if (mAccelerometer != null && mAccelerometerEnabled) {
			mAccelerometer.enable();
		}
		if (mGLView != null)
			mGLView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mAccelerometer != null && mAccelerometerEnabled) {
			mAccelerometer.disable();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Coming back before the five-minute timer ends cancels the pending background message
		// that onStop queued.
		if (mHandler != null)
			mHandler.removeMessages(HANDLER_BACKGROUND_REMAIN);
		if (mStartDialog != null) {
			mStartDialog.show();
			// Stretches the dialog window to the full display in pixels.
			WindowManager.LayoutParams lp = mStartDialog.getWindow().getAttributes();
			DisplayMetrics dm = getResources().getDisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			lp.width = dm.widthPixels;
			lp.height = dm.heightPixels;
			mStartDialog.getWindow().setAttributes(lp);
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Checks storage permission again each time the activity comes back from being stopped.
		PermissionManager.getInstance().checkStoPermission();
		
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// The result goes to PermissionManager before the framework default runs.
		PermissionManager.getInstance().onRequestPermissionResult(requestCode,permissions,grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mHandler != null)
			mHandler.sendEmptyMessageDelayed(HANDLER_BACKGROUND_REMAIN, BACKGROUND_MAX_MS);
		if (mStartDialog != null) {
			// The flash stops before the dialog is dismissed and cleared, so a later
			// dismissStartDialog call goes straight to CallLuaManager.
			mStartDialog.stopFlash();
			stopStartDialog();
		}
		if (mGLView != null)
			mGLView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public static Handler getHandler() {
		return mHandler;
	}

	private Toast toastTop = null;

	/**
	 * 
	 * show message use toast
	 * 
	 * @param text
	 *            show string
	 */
	public void showToast(String text) {
		showToastTopDuration(text, 2000);
	}

	/**
	 * duration only picks one of two lengths: any value above 2000, for example 2500, gives
	 * LENGTH_LONG with a 3500 ms animation; anything else gives LENGTH_SHORT with 2000 ms.
	 */
	public void showToastTopDuration(final CharSequence content,
			final int duration) {

		// Content that is empty or only whitespace shows nothing.
		if (content.toString().trim().length() < 1) {
			return;
		}
		int toastLength = Toast.LENGTH_SHORT;
		int animLength = 2000;
		if (duration > 2000) {
			toastLength = Toast.LENGTH_LONG;
			animLength = 3500;
		}

		// 显示提示框
		if (toastTop == null) {
			// One Toast and its inflated view are built once and reused for every later message.
			toastTop = new Toast(this);
			View view = LayoutInflater.from(this).inflate(
					R.layout.lanveria_toask, null);
			toastTop.setView(view);
		}

		// 设置消息框的内容
		TextView tView = toastTop.getView().findViewById(R.id.text);
		// Reusing the toast replaces the text of any message still on screen.
		tView.setText(content);
		tView.setTextColor(Color.WHITE);
		if (animation == null) {
			// The toast slides in from above during the first quarter and slides back out during
			// the last quarter. For animLength 2000 that is 504 ms in, a start offset of 1504 ms for the
			// exit, and an end at 2008 ms. For animLength 3500 it is 879 ms in, an offset of 2629 ms and
			// an end at 3508 ms.
			TranslateAnimation anim1 = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
					0f, Animation.RELATIVE_TO_SELF, -1.0f,
					Animation.RELATIVE_TO_SELF, 0f);
			anim1.setDuration(animLength / 4 + 4);
			TranslateAnimation anim2 = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
					0f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, -1.0f);
			anim2.setStartOffset(animLength * 3 / 4 + 4);
			anim2.setDuration(animLength / 4 + 4);
			animation = new AnimationSet(true);
			animation.addAnimation(anim1);
			animation.addAnimation(anim2);
		} else {
			// Reuse depends on the order the two animations were added in the other branch: index
			// 0 slides in, index 1 slides out; only the timings change.
			Animation anim1 = animation.getAnimations().get(0);
			anim1.setDuration(animLength / 4 + 4);
			Animation anim2 = animation.getAnimations().get(1);
			anim2.setStartOffset(animLength * 3 / 4 + 4);
			anim2.setDuration(animLength / 4 + 4);
		}
		// The animation runs only if the layout has a container view.
		View view = toastTop.getView().findViewById(R.id.container);
		if (null != view) {
			view.startAnimation(animation);
		}

		// Pins the toast to the top edge across the full width, in line with the slide from above.
		toastTop.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
		toastTop.setDuration(toastLength);
		toastTop.show();
	}

	/**
	 * Built on the first toast and retimed on later ones; AnimationSet(true) makes both parts
	 * share one interpolator.
	 */
	private AnimationSet animation = null;

	/**
	 * 
	 * show message use dialog
	 * 
	 * @param title
	 *            dialog title
	 * @param message
	 *            show message
	 */
	public void showDialog(String title, String message) {
		// 创建通知 Builder
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title) // 设置通知Dialog 的标题
				.setMessage(message) // 设置通知Dialog 的message 内容
				.setPositiveButton("Ok", // 设置Positive 的Button 文本， 及其点击响应操作
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create().show(); // 显示创建的Dialog

	}

	/**
	 * 
	 * show message on UI thread
	 * 
	 * @param text
	 *            show string
	 */
	public void showToastOnUIThread(final String text) {
		// Shows directly on the main thread and posts from any other thread, because showToast
		// builds views.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			showToast(text);
		} else {
			runOnUiThread(new Runnable() {

				public void run() {
					showToast(text);

				}
			});
		}
	}

	public static class DialogMessage {
		public DialogMessage(String title, String message) {
			this.message = message;
			this.title = title;
		}

		public String message;
		public String title;
	}

	private static final int HANDLER_SHOW_EDIT = 2;
	/**
	 * Set by AppHandler when the edit dialog opens and cleared by closeIMEEdit.
	 */
	private AppEditBoxDialog mEdit = null;

	@SuppressWarnings("static-access")
	public static void openIMEEdit(byte[] byText, byte[] byDefaultText,
			int nInputMode, int nInputFlag, int nReturnType, int nMaxLength) {
		String text;
		final Message msg = new Message();
		msg.what = HANDLER_SHOW_EDIT;
		String defaultText;

		// Null or empty byte arrays become ""; other arrays are decoded with the platform default
		// charset.
		if (byText != null && byText.length > 0) {
			text = new String(byText);
		} else {
			text = "";
		}
		if (byDefaultText != null && byDefaultText.length > 0) {
			defaultText = new String(byDefaultText);
		} else {
			defaultText = "";
		}
		// Input mode 0 is changed to 6.
		if (nInputMode == 0)
			nInputMode = 6;
		if (1 == nInputFlag)
			nInputFlag = 1;

		// Return type 0 is changed to 1; any other value is kept.
		nReturnType = nReturnType == 0 ? 1 : nReturnType;

		// The constructor takes title first, so defaultText becomes the dialog title and text
		// becomes its content.
		msg.obj = new EditBoxMessage(defaultText, text, nInputMode, nInputFlag,
				nReturnType, nMaxLength);
		// The dialog is built later on the handler's thread, so this can be called from any thread
		// once CreateApp has run.
		mHandler.sendMessage(msg);
	}

	/**
	 * Returns the typed text and clears mEdit; if no dialog is open it returns "".
	 */
	public static String closeIMEEdit() {
		String text;
		if (mActivity.mEdit != null) {
			text = mActivity.mEdit.mInputEditText.getText().toString();
			mActivity.mEdit.close();

			mActivity.mEdit = null;
			return text;
		}
		return "";
	}

	public void createDir() {
		// All three folders sit under a hidden folder named after the package in external storage.
		File imagesDir = new File(Environment.getExternalStorageDirectory(), "."
				+ getPackageName() + "/images");
		File dictDir = new File(Environment.getExternalStorageDirectory(), "."
				+ getPackageName() + "/dict");
		File updateDir = new File(Environment.getExternalStorageDirectory(), "."
				+ getPackageName() + "/update");
		if (!imagesDir.exists()) {
			imagesDir.mkdirs();
		}
		if (!dictDir.exists()) {
			// A dict folder that already exists is deleted, not recreated, in this call, so it
			// comes back only on a later call; the same holds for update. The images folder is
			// only created and never cleared.
			dictDir.mkdirs();
		} else {
			FileUtil.deleteDir(dictDir);
		}
		if (!updateDir.exists()) {
			updateDir.mkdirs();
		} else {
			FileUtil.deleteDir(updateDir);
		}

	}

	public static void sendEditTextContent() {
		CallLuaManager.callLuaEvent("sendText", "");
	}

	/**
	 * Unlike the overload with no argument, this passes the text under a different event key.
	 */
	public static void sendEditTextContent(String text) {
		CallLuaManager.callLuaEvent("editTx_clost_send", text);
	}

	public static void setAnimationInterval(double interval) {
		// Turns seconds into nanoseconds and cuts off the fraction: 1/60 s is 16666666.67 ns,
		// which becomes 16666666.
		AppRenderer.animationInterval = (long) (interval * 1000000000.0);
	}

	/**
	 * Needs mAccelerometer from CreateApp; the flag is what lets onResume and onPause restore this
	 * choice.
	 */
	public static void enableAccelerometer() {
		mAccelerometerEnabled = true;
		mAccelerometer.enable();
	}

	public static void disableAccelerometer() {
		mAccelerometerEnabled = false;
		mAccelerometer.disable();
	}

	public static void preloadBackgroundMusic(final String bgPath) {
		// Loading runs on a worker thread, and the empty callbacks mean nothing runs afterwards on
		// the UI thread.
		ThreadTask.start(AppActivity.mActivity, "", false, new OnThreadTask() {

			public void onThreadRun() {
				mBackgroundMusicPlayer.preloadBackgroundMusic(bgPath);
			}

			public void onAfterUIRun() {
			}

			public void onUIBackPressed() {

			}
		});
	}

	public static void playBackgroundMusic(final String bgPath,
			final boolean isLoop) {
		Log.d("androidMusic",bgPath);
		// Unlike the preload, playback starts on the calling thread.
		mBackgroundMusicPlayer.playBackgroundMusic(bgPath, isLoop);
	}

	public static void stopBackgroundMusic() {
		mBackgroundMusicPlayer.stopBackgroundMusic();
	}

	public static void pauseBackgroundMusic() {
		mBackgroundMusicPlayer.pauseBackgroundMusic();
	}

	public static void resumeBackgroundMusic() {
		mBackgroundMusicPlayer.resumeBackgroundMusic();
	}

	public static void rewindBackgroundMusic() {
		mBackgroundMusicPlayer.rewindBackgroundMusic();
	}

	public static boolean isBackgroundMusicPlaying() {
		return mBackgroundMusicPlayer.isBackgroundMusicPlaying();
	}

	public static float getBackgroundMusicVolume() {
		return mBackgroundMusicPlayer.getBackgroundVolume();
	}

	public static void setBackgroundMusicVolume(float volume) {
		mBackgroundMusicPlayer.setBackgroundVolume(volume);
	}

	/**
	 * Playback runs on a worker thread. The effect is loaded first, and its id is returned (-1
	 * when it cannot be loaded).
	 */
	public static int playEffect(final String path, final boolean isLoop) {
		// Loading runs on the calling thread so that the id exists before the method returns; the
		// worker thread plays by path, not by id.
		final int id = mSoundPlayer.preloadEffect(path);
		ThreadTask.start(Game.mActivity, "", false, new OnThreadTask() {

			@Override
			public void onThreadRun() {
				mSoundPlayer.playEffect(path, isLoop);
			}

			@Override
			public void onAfterUIRun() {

			}

			@Override
			public void onUIBackPressed() {

			}
		});
		return id;
	}

	public static void stopEffect(int nSoundId) {
		mSoundPlayer.stopEffect(nSoundId);
	}

	public static void pauseEffect(int nSoundId) {
		mSoundPlayer.pauseEffect(nSoundId);
	}

	public static void resumeEffect(int nSoundId) {
		mSoundPlayer.resumeEffect(nSoundId);
	}

	public static float getEffectsVolume() {
		return mSoundPlayer.getEffectsVolume();
	}

	public static void setEffectsVolume(final float volume) {
		// The volume change runs later on a worker thread, so getEffectsVolume may return the old
		// value right after this call.
		ThreadTask.start(Game.mActivity, "", false, new OnThreadTask() {

			@Override
			public void onThreadRun() {
				mSoundPlayer.setEffectsVolume(volume);
			}

			@Override
			public void onAfterUIRun() {

			}

			@Override
			public void onUIBackPressed() {

			}
		});
	}

	public static void preloadEffect(final String path) {
		ThreadTask.start(Game.mActivity, "", false, new OnThreadTask() {

			@Override
			public void onThreadRun() {
				mSoundPlayer.preloadEffect(path);
			}

			@Override
			public void onAfterUIRun() {

			}

			@Override
			public void onUIBackPressed() {

			}
		});
	}

	/**
	 * This and the calls below run on the calling thread, unlike playEffect, setEffectsVolume and
	 * preloadEffect.
	 */
	public static void unloadEffect(String path) {
		mSoundPlayer.unloadEffect(path);
	}

	public static void stopAllEffects() {
		mSoundPlayer.stopAllEffects();
	}

	public static void pauseAllEffects() {
		mSoundPlayer.pauseAllEffects();
	}

	public static void resumeAllEffects() {
		mSoundPlayer.resumeAllEffects();
	}

	/**
	 * Needs both players from CreateApp, because neither field is checked for null here.
	 */
	public static void end() {
		mBackgroundMusicPlayer.end();
		mSoundPlayer.end();
	}

	/**
	 * 
	 * destroy all system core
	 */
	public static void terminateProcess() {
		// The subclass hook runs before finish(), and both run before the process is killed.
		if (mActivity != null) {
			mActivity.onBeforeKillProcess();

			mActivity.finish();
		}

		// The null checks let this run even if CreateApp never built the players.
		if (mBackgroundMusicPlayer != null)
			mBackgroundMusicPlayer.Release();
		if (mSoundPlayer != null)
			mSoundPlayer.Release();

		// Ends the app's own process at once, so no code after this line runs.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}

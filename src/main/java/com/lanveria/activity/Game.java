package com.lanveria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.lanveria.entity.core.KeyDispose;
import com.lanveria.entity.downloader.update.RefactorAppHttpGetUpdate;
import com.lanveria.entity.feedback.FeedBackPopwindow;
import com.lanveria.entity.huodong.HuodongPopwindow;
import com.lanveria.entity.images.SaveImage;
import com.lanveria.entity.line.LineManager;
import com.lanveria.entity.login.FBInviteManager;
import com.lanveria.entity.login.FBLoginManage;
import com.lanveria.made.AppActivity;
import com.facebook.FacebookSdk;

/**
 * The game's activity: the engine's AppActivity with the parts of the program that live beside
 * it.
 */
public class Game extends AppActivity {

	public static Game mGame;

	public HuodongPopwindow huodongPopwindow;
	public FeedBackPopwindow feedbackPopwindow;
	/**
	 * Whether accelerometer readings go to Lua (SystemManager.checkSensorEvent).
	 */
	public boolean sensorCallLua = false;

	private SaveImage saveImage;
	private final KeyDispose keyDispose = new KeyDispose();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGame = this;
		// Facebook's FacebookInitProvider does this at process start; a host that starts no
		// providers (Robolectric) needs the call.
		FacebookSdk.sdkInitialize(getApplicationContext());
		CreateApp(savedInstanceState);
		createDir();
	}

	/**
	 * The data of the link that opened the game, or null.
	 */
	public String getUrlActionParam() {
		return getIntent().getDataString();
	}

	public SaveImage getSaveImage(String key) {
		saveImage = new SaveImage(this, key);
		return saveImage;
	}

	public static Handler getGameHandler() {
		return getHandler();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU
				|| keyCode == KeyEvent.KEYCODE_HOME) {
			keyDispose.dispatch(keyCode);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Facebook's login, share and game-request dialogs answer through their callback managers.
		if (FacebookSdk.isFacebookRequestCode(requestCode)) {
			FBLoginManage.GetInstance(this).getCallbackManager().onActivityResult(requestCode, resultCode, data);
			FBInviteManager.getInstance(this).getCallBackManager().onActivityResult(requestCode, resultCode, data);
		}
		if (requestCode == LineManager.REQUEST_CODE)
			LineManager.getInstance().onLoginResult(data);
	}

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case HANDLER_UPDATE_TIMEOUT:
			RefactorAppHttpGetUpdate.cancelUpdateDownloadById();
			break;
		case SaveImage.CAMERA_CROP_MESSAGEID:
			startActivityForResult((Intent) msg.obj, SaveImage.CAMERA_CORPED_WITH_DATA);
			break;
		default:
			break;
		}
	}
}

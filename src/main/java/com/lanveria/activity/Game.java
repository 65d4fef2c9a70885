package com.lanveria.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.lanveria.entity.core.KeyDispose;
import com.lanveria.entity.downloader.update.RefactorAppHttpGetUpdate;
import com.lanveria.entity.feedback.FeedBackPopwindow;
import com.lanveria.entity.huodong.HuodongPopwindow;
import com.lanveria.entity.images.SaveImage;
import com.lanveria.made.AppActivity;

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
		switch (requestCode) {
		case SaveImage.PHOTO_PICKED_WITH_DATA:
		case SaveImage.CAMERA_PICKED_WITH_DATA:
			// The gallery answers with the picture's URI; the camera wrote into SaveImage's file.
			if (resultCode != RESULT_OK || saveImage == null)
				break;
			if (saveImage.getIsNeedCrop())
				saveImage.cropPhoto(requestCode == SaveImage.PHOTO_PICKED_WITH_DATA ? data.getData() : null);
			else if (data != null)
				saveImage.onSaveBitmap(data, getContentResolver());
			break;
		case SaveImage.CAMERA_CORPED_WITH_DATA:
			// A cancelled crop finds no picture and reports the failure to Lua.
			if (saveImage != null)
				saveImage.onCropped(resultCode == RESULT_OK ? data : null);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// SaveImage asks for the camera with 1010 and takes the picture once it is granted.
		if (requestCode == 1010 && saveImage != null
				&& grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			saveImage.takePictures();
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

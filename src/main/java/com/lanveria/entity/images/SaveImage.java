/*
 * Gets a picture from the gallery or the camera, crops it unless told not to, and saves it under a
 * fixed name in the activity's image folder. The outcome goes to the Lua handler named by
 * strDicName. doPickPhotoFromGallery reads JSON options into instance fields, prepares an empty
 * capture file, and starts the picker or the camera with the request codes declared here.
 * cropPhoto, onCropped and onSaveBitmap handle the returned images and read those same fields, so
 * a pick must come first. Saving sets the shared saveSuccess flag, and callLuaImgPath then reports
 * at once or uploads the file first and reports the server's answer.
 */
package com.lanveria.entity.images;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.lanveria.activity.Game;
import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.common.utils.ConfigUtil;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.encry.Md5;
import com.lanveria.entity.http.HttpRequest;
import com.lanveria.entity.luaManager.CallLuaManager;
import com.lanveria.entity.php.JSONUtil;
import com.lanveria.entity.sysInfo.PermissionManager;
import com.lanveria.entity.widget.GameString;
import com.lanveria.made.AppActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description:保存本地图片类
 */
public class SaveImage {

	/**
	 * The Game activity used to start the picker, camera and crop screens and to resolve content
	 * URIs.
	 */
	private Game activity;
	public static final String TAG = "SaveImage";
	/**
	 * 裁剪结果的缓存文件
	 */
	private Uri mCropCacheUri;
	/**
	 * 从相册获取
	 */
	public static final int PHOTO_PICKED_WITH_DATA = 1001;
	/**
	 * 拍照
	 */
	public static final int CAMERA_PICKED_WITH_DATA = 1002;
	/**
	 * 裁剪
	 */
	public static final int CAMERA_CORPED_WITH_DATA = 1003;
	/**延迟启动裁剪的消息ID*/
	public static final int CAMERA_CROP_MESSAGEID = 2001;
	/**
	 * 获取图片的方式：相册或拍照
	 */
	private final int PHOTO = 0;
    /**
     * PHOTO and CAMERA are the accepted values of the Type option; any other value launches
     * nothing.
     */
    private final int CAMERA = 1;
	/**
	 * 获取的图片名称
	 */
	private String imageName = "headIcon03";
	/**
	 * 获取的图片的api
	 */
	private String api = "";
	/**
	 * 获取的图片的上传地址
	 */
	private String url = "";

	/**
	 * Name of the Lua handler that callLuaImgPath sends every result to.
	 */
	private String strDicName;

	private int mtype = 0;

	/**
	 * Set from isNeedUpload; when true, a successful save is uploaded before Lua is told.
	 */
	private boolean mIsNeedUpload = false;
    /**
     * 是否需要裁剪
     */
    private boolean mIsNeedCrop = true;

	public SaveImage(Game activity, String strDicName) {
		super();
		// Fixes the crop output to temp2.jpg in SDTools' temp folder; initPictureFile deletes that
		// same file before each pick, so onCropped never decodes an old crop.
		mCropCacheUri = Uri.fromFile(new File(SDTools.getTempPath()
				+ "/temp2.jpg"));
		this.activity = activity;
		this.strDicName = strDicName;
	}

	public boolean getIsNeedCrop(){
		return mIsNeedCrop;
	}

	/**
	 * Static, so every SaveImage shares it; onCropped or onSaveBitmap writes it, and
	 * callLuaImgPath reads it straight after.
	 */
	private static boolean saveSuccess;

	/**
	 * Target edge in pixels for the sampled decode in onCropped when cropping is on.
	 */
	private static final int MAXSIZE = 256;

	public void doPickPhotoFromGallery(String path) {
		try {
			// getString and getInt throw on a missing key and the exception is swallowed, so that
			// field and every one after it keep the value from the previous call or their
			// defaults.
			JSONObject obj = new JSONObject(path);
			imageName = obj.getString("Name");
			api = obj.getString("Api");
			url = obj.getString("Url");
			mtype = obj.getInt("Type");
			mIsNeedUpload = obj.optInt("isNeedUpload",0)==1;
            // Cropping stays on unless isNeedCrop is exactly 1, while upload is the other way
            // round: on only when isNeedUpload is 1.
            mIsNeedCrop = obj.optInt("isNeedCrop",0) != 1;
		} catch (JSONException e) {
		}
		// Runs for both sources, so the capture file exists and the old crop output is gone before
		// any result comes back.
		initPictureFile();
		if (mtype == PHOTO) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			activity.startActivityForResult(Intent.createChooser(intent, GameString.getString("chose_picture")),PHOTO_PICKED_WITH_DATA);
		} else if (mtype == CAMERA) {
			// When checkCameraPermissions returns false, this call launches nothing.
			if(PermissionManager.getInstance().checkCameraPermissions(1010)) {
				takePictures();
			}
		}
	}

    /**
     * Where the camera writes its picture, and what cropPhoto crops when given no URI; onCropped
     * deletes it, and it stays null until initPictureFile runs.
     */
    private File photoFile;
    public void initPictureFile() {
        File myFile = new File(SDTools.getTempPath() + "/temp2.jpg");
        if (myFile.exists()) {
            myFile.delete();
        }
        File root  = new File(AppActivity.mActivity.getImagePath());
        if(!root.exists()) {
            root.mkdirs();
        }
        // Named imageName plus the current time in milliseconds with no extension, so each pick
        // gets a new file; a failure to create it is only printed.
        photoFile = new File(root,imageName + System.currentTimeMillis());
        if (!photoFile.exists()) {
            try {
                photoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void takePictures() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        // Below Android N a file URI is passed; from N on, a file URI given to another app is
        // refused, so a FileProvider content URI is used, and its authority must match the
        // provider the app declares.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            uri =  Uri.fromFile(photoFile);
        else
            uri = FileProvider.getUriForFile(activity,activity.getPackageName() + ".fileProvider",photoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
        intent.putExtra("autofocus", true); // 自动对焦
        intent.putExtra("fullScreen", true); // 全屏
        activity.startActivityForResult(intent, CAMERA_PICKED_WITH_DATA);
    }

	public void cropPhoto(Uri intentUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// A null URI stands for a camera result, so the capture file is cropped.
		if(intentUri == null){
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                intentUri = Uri.fromFile(photoFile);
            else
                intentUri = FileProvider.getUriForFile(activity,activity.getPackageName() + ".fileProvider",photoFile);
        }

        // A URI whose authority is not media is first copied into MediaStore, and mTempUri
        // remembers the copy so onCropped can delete it.
        if(!"media".equals(intentUri.getAuthority())){
        	intentUri = getImageUriWithAuthority(activity,intentUri);
        	mTempUri = intentUri;
        	// No copy (not an image, or MediaStore kept none): nothing to crop, Lua hears the failure.
        	if (intentUri == null) {
        		onCropped(null);
        		return;
        	}
        }
        intent.setDataAndType(intentUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // Output is a square of ConfigUtil.getX(crop) pixels at a 1:1 aspect.
        intent.putExtra("outputX", ConfigUtil.getX(crop));
        intent.putExtra("outputY", ConfigUtil.getX(crop));
        intent.putExtra("scale", true);
        // The crop is written to mCropCacheUri, and with return-data the bitmap may also come back
        // in the data extra, which onCropped reads first.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCropCacheUri);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // face detection
        // Lets the crop activity read the source URI and write the output URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // On one device model the crop intent goes to the game handler as message
        // CAMERA_CROP_MESSAGEID with a 500 ms delay instead of being started at once.
        if("MX4 Pro".equals(Build.MODEL)){
        	Message msg = new Message();
        	msg.what = CAMERA_CROP_MESSAGEID;
        	msg.obj = intent;
        	Game.getGameHandler().sendMessageDelayed(msg, 500);
        }else{
        	activity.startActivityForResult(intent, CAMERA_CORPED_WITH_DATA);
        }
	}

	private Uri mTempUri;
	/**
	 * Decodes the image and inserts it into MediaStore under the title "temp". Returns null when
	 * the URI has no authority, cannot be opened or decoded, or MediaStore keeps no copy.
	 */
	public static Uri getImageUriWithAuthority(Context context, Uri uri) {
		if (uri.getAuthority() != null) {
			InputStream is = null;
			Uri ret = null;
			try {
				is = context.getContentResolver().openInputStream(uri);
				// The whole image is decoded into memory; a stream that is not an image yields
				// null.
				Bitmap bmp = BitmapFactory.decodeStream(is);
				if (bmp == null) {
					return null;
				}
				ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputstream);
		
				// insertImage gives null when MediaStore stores nothing, and that becomes a null
				// result.
				String inserted = MediaStore.Images.Media.insertImage(
						context.getContentResolver(), bmp, "temp", null);
				ret = inserted == null ? null : Uri.parse(inserted);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}finally{
				// Only FileNotFoundException is caught above; this close sits in a catch-all,
				// which also absorbs the NullPointerException when the stream never opened.
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return ret;
		}
		return null;
	}

	public void onCropped(Intent data) {
        // photoFile must have been set by initPictureFile; the capture file is removed first,
        // since the picture is taken below from the returned data or the crop output.
        if (photoFile.exists()) {
            Log.d(TAG, "onCropped: " + photoFile.delete());
        }
        Bitmap photo = null;
		Uri uri = null;
		if (data != null) {
            // Sources are tried in order: the bitmap in the data extra, then the crop cache file,
            // then the returned URI.
            photo = data.getParcelableExtra("data");

            uri = data.getData();
        }

		if (photo == null) {
            photo = BitmapFactory.decodeFile(mCropCacheUri.getPath());
		}

		// The MediaStore copy from cropPhoto is removed whatever the outcome.
		if (mTempUri != null) {
			activity.getContentResolver().delete(mTempUri, null, null);
			mTempUri = null;
		}

        if (photo != null) {
            // Saved under imageName in the image folder and recycled straight after, so the bitmap
            // must not be used past this point.
            saveSuccess = SDTools.saveBitmap(activity, AppActivity.mActivity.getImagePath(), imageName, photo);
            photo.recycle();
        } else if (uri != null) {
			// With no bitmap found, the URI is turned into a file path, and a null path is
			// reported as a failed save.
			String path = getPath(uri);
			if (path == null) {
				saveSuccess = false;
				callLuaImgPath();
				return;
			}

			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			// A bounds-only pass reads the size without decoding pixels, and the longer edge sets
			// the sample size: a 1024 px image gives 1024 / 256 = 4 when cropping and 1024 / 800 =
			// 1 otherwise, and 0 or 1 decodes at full size.
			BitmapFactory.decodeFile(path, option);
			int size = option.outHeight > option.outWidth ? option.outHeight : option.outWidth;
            if(mIsNeedCrop) {
                option.inSampleSize = size / MAXSIZE;
            } else {
                option.inSampleSize = size / 800;
            }
			option.inJustDecodeBounds = false;
            Bitmap cphoto = BitmapFactory.decodeFile(path, option);
            if (cphoto != null) {
                Log.d(TAG, "onCropped: width = " + cphoto.getWidth() + " height = " + cphoto.getHeight());
            }
            if(cphoto != null)
            {
                if(mIsNeedCrop) {
                    saveSuccess = SDTools.saveBitmapNative(AppActivity.mActivity.getImagePath(), imageName, cphoto);
                } else {
                    saveSuccess = SDTools.saveBitmap(activity, AppActivity.mActivity.getImagePath(), imageName, cphoto);
                }
				cphoto.recycle();
            }
			else
				saveSuccess = false;
		} else {
			saveSuccess = false;
		}
		callLuaImgPath();
	}

	/**
	 * Reads the image from the result URI through MediaStore, or from the data extra when there is
	 * no URI; data must not be null, and a failed read is reported as a failed save.
	 */
	public void onSaveBitmap(Intent data, ContentResolver mContentResolver) {
		Uri originalUri = data.getData();
		Bitmap bm = null;
		if (originalUri != null) {
			try {
				bm = MediaStore.Images.Media.getBitmap(mContentResolver, originalUri);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Bundle extras = data.getExtras();
			if (extras != null) {
				bm = extras.getParcelable("data");
			}
		}

		if (bm != null) {
			saveSuccess = SDTools.saveBitmap(activity, AppActivity.mActivity.getImagePath(), imageName, bm);
			bm.recycle();
		} else {
			saveSuccess = false;
		}
		callLuaImgPath();
	}

	private void callLuaImgPath() {
		// Reports in one of four ways: a failed save sends a null payload; a save without upload
		// sends the bare imageName with result 1; an upload sends result 1 with url, or result 0
		// when the server fails or refuses it.
		if (saveSuccess) {
			final String name = imageName;
			if (mIsNeedUpload) {
				// The upload expects the saved file at the image folder plus imageName plus .png.
				final String filePath = AppActivity.mActivity.getImagePath() + imageName + ".png" ;
				try {
					HttpRequest.uploadImage(url, filePath, api, new Callback() {
						@Override
						public void onResponse(Call call, Response response) {
							String body = null;
							try {
								Log.w(TAG, "upload image error onResponse");
								body = response.body().string();
							} catch (IOException e) {
								Log.w(TAG, "upload image error onResponse IOException");
								e.printStackTrace();
							}
							// A body that could not be read stays null, and it is handled as a
							// refusal.
							String urlPath = explainPhotoUrl(body);
							TreeMap<Object, Object> map = new TreeMap<Object, Object>();
							// The server refused the picture or gave no readable answer.
							if (urlPath == null) {
								map.put("result", 0);
								CallLuaManager.callLuaEvent(strDicName, new JsonUtil(map).toString());
								return;
							}
							if (urlPath != null) {
								map.put("url", urlPath);
							}
							// On success the local file is renamed to the MD5 of the returned URL
							// plus .png, and the event's imageName is that full path while name
							// keeps the original name.
							String imageName = AppActivity.mActivity.getImagePath() + Md5.hash(urlPath) + ".png";
							new File(filePath).renameTo(new File(imageName));
							map.put("imageName", imageName);
							map.put("name", name);
							map.put("result", 1);
							JsonUtil json = new JsonUtil(map);
							CallLuaManager.callLuaEvent(strDicName, json.toString());
						}

						@Override
						public void onFailure(Call call, IOException e) {
							Log.w(TAG, "upload image error" + strDicName);
							TreeMap<Object, Object> map = new TreeMap<Object, Object>();
							map.put("result", 0);
							JsonUtil json = new JsonUtil(map);
							CallLuaManager.callLuaEvent(strDicName, json.toString());
						}
					});
				} catch (Exception e) {
					// An exception while the upload is being started is reported as result 0 from
					// this thread.
					Log.w(TAG, "upload image error0000");
					TreeMap<Object, Object> map = new TreeMap<Object, Object>();
					map.put("result", 0);
					JsonUtil json = new JsonUtil(map);
					CallLuaManager.callLuaEvent(strDicName, json.toString());
				}
			} else {
				HashMap<Object, Object> map = new HashMap<Object, Object>();
				map.put("imageName", imageName);
				map.put("name", name);
				map.put("result", 1);
				JsonUtil json = new JsonUtil(map);
				CallLuaManager.callLuaEvent(strDicName, json.toString());
			}
		} else {
			Log.w(TAG, "upload image error123");
			CallLuaManager.callLuaEvent(strDicName, null);
		}
	}

	/**
	 * Follows the same rules as ImageManage.explainPhotoUrl: null unless the reply parses and has
	 * result 1, otherwise url, or an empty string when it is absent.
	 */
	protected String explainPhotoUrl(String resp) {
		JSONObject result = null;
		String url = null;
		if (resp != null) {
			result = JSONUtil.parse(resp);
		}

		if (result == null) {
			return null;
		}

		int res = JSONUtil.getInt(result, "result", 0);
		if (res != 1) {
			return null;
		}
		url = JSONUtil.getString(result, "url", "");
		return url;
	}

	private String getPath(Uri uri) {
		if (uri == null)
			return null;
		String[] projection = { MediaStore.Images.Media.DATA };
		String path = null;
		Cursor cursor = null;
		try {
			cursor = activity.managedQuery(uri, projection, null, null, null);
			if (cursor == null) {
				path = uri.toString();
				path = path.replace("file://", "");
			} else {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(column_index);
			}
		} catch (SecurityException e) {
		} finally {
			// 只在旧版本上手动关闭managedQuery返回的游标
			if (cursor != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				cursor.close();
			}
		}
		return path;
	}

    private Bitmap decodeBitmapFromUri(Uri uri) {
        try {
            return BitmapFactory.decodeStream(Game.mGame.getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

	/**
	 * Base crop edge, scaled through ConfigUtil.getX for outputX and outputY in cropPhoto.
	 */
	private static int crop = 135;
}

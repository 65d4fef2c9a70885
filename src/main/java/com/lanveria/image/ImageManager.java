/*
 * Lets the Lua side pick a gallery picture or take a camera photo, optionally crop it to a square,
 * and upload an image, reporting each outcome as a JSON string to a Lua callback key through
 * LuaCallManager. The singleton's constructor registers one activity-result listener with
 * Cocos2dxHelper, which routes results by request code to onPhotoPicked, onPhotoTaken or
 * onPhotoCropped. A start method saves its callback key and flags in instance fields that the
 * matching handler reads later, so each start call must come before its result and a new flow
 * overwrites the state of an unfinished one. Uploads run on their own thread and do not touch this
 * shared state.
 */
package com.lanveria.image;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.lanveria.context.ContextManager;
import com.lanveria.entity.Constants;
import com.lanveria.entity.luaManager.LuaCallManager;
import com.lanveria.gameString.GameString;
import com.lanveria.netWork.HttpRequest;
import com.lanveria.utils.ConfigUtil;
import com.lanveria.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import net.bither.util.NativeUtil;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageManager {
    /**
     * Created on the first getInstance call; the constructor registers the result listener, so one
     * listener exists per instance.
     */
    private static ImageManager sInstance;
    /**
     * Callback keys saved by the start methods and read by the result handlers when the activity
     * returns.
     */
    private int mPickPhotoCallbackKey;
    private int mTakePhotoCallbackKey;
    private int mCropCallbackKey;
    private Uri mTakePhotoUri;
    private File mTempFile;
    /**
     * Set from the "needCrop" flag by pickPhoto and takePhoto (default true) and read by their
     * result handlers to choose between cropping and reporting at once.
     */
    private boolean mIsNeedCrop;
    /**
     * Path reported as "imagePath" after a crop; onPhotoCropped clears it to "" after each report.
     */
    private String mPickPath;
    /**
     * Android 11+ MediaStore entry made by createImageFile; cropPhoto uses it as the crop output
     * and deleteMediaFile reads it back.
     */
    private static Uri uri;

    /**
     * These request codes are matched in initListener to send each result to its handler.
     */
    public static final int PHOTO_PICKED_WITH_DATA = Constants.getRequestCode();

    public static final int CAMERA_PICKED_WITH_DATA = Constants.getRequestCode();

    public static final int CAMERA_CORPED_WITH_DATA = Constants.getRequestCode();

    private ImageManager() {
        initListener();
    }

    public static ImageManager getInstance() {
        if (sInstance == null) {
            sInstance = new ImageManager();
        }
        return sInstance;
    }

    /**
     * If param is not valid JSON the trace is printed and cropping stays on.
     */
    public void pickPhoto(final int callbackKey, String param) {
        mIsNeedCrop = true;
        try {
            JSONObject json = new JSONObject(param);
            mIsNeedCrop = json.optBoolean("needCrop", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mPickPhotoCallbackKey = callbackKey;
        // API 19 and up use the document picker; older versions use ACTION_PICK on external images
        // inside a chooser titled from GameString.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4以上
            Intent pickIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
            pickIntent.setType("image/*");
            ContextManager.getInstance().getActivity().startActivityForResult(pickIntent, PHOTO_PICKED_WITH_DATA);
        } else {
            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            String title = GameString.getString("chose_picture");
            Intent chooserIntent = Intent.createChooser(pickIntent, title);
            ContextManager.getInstance().getActivity().startActivityForResult(chooserIntent, PHOTO_PICKED_WITH_DATA);
        }
    }

    /**
     * The local uri hides the static field of the same name.
     */
    public void onPhotoPicked(Intent data) {
        Uri uri = data.getData();
        mPickPath = getRealPathFromURI(ContextManager.getInstance().getContext(), uri);
        if (mIsNeedCrop) {
            // Below API 19 the picked image is copied to "crop.jpg" in the external cache and that
            // copy's URI is cropped instead of the picker's URI.
            if (Build.VERSION.SDK_INT < 19) {
                File file = ContextManager.getInstance().getContext().getExternalCacheDir();
                String cacheRoot = file.getAbsolutePath();
                String path = FileUtil.saveToStorage(mPickPath, cacheRoot, "crop.jpg");
                uri = getUri(new File(path));
            }
            try {
                // A failure to start the crop is caught here, and then no Lua callback is made for
                // this pick.
                cropPhoto(mPickPhotoCallbackKey, uri);
            } catch (Exception e) {
            }
        } else {
            JSONObject json = new JSONObject();
            try {
                // Without cropping, result is 1 with the resolved path when the picker returned a
                // URI, otherwise 0.
                if (null != uri) {
                    json.putOpt("imagePath", mPickPath);
                    json.putOpt("result", 1);
                } else {
                    json.putOpt("result", 0);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            LuaCallManager.callLua(mPickPhotoCallbackKey, json.toString());
        }
    }

    public void takePhoto(final int callbackKey, String param) {
        mIsNeedCrop = true;
        try {
            JSONObject json = new JSONObject(param);
            mIsNeedCrop = json.optBoolean("needCrop", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent pickIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture target is a .jpg in the public DCIM directory; getUri decides how it is
        // exposed to the camera app.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), SystemClock.currentThreadTimeMillis() + ".jpg");
        mTakePhotoUri = getUri(file);
        // Stored so that onPhotoCropped reports the capture path as imagePath. From Android 10
        // getUri makes a MediaStore entry elsewhere: left empty, onPhotoCropped reads that path.
        mPickPath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? "" : file.getAbsolutePath();
        // The camera writes to this URI, so onPhotoTaken reads mTakePhotoUri and ignores the
        // result intent.
        pickIntent.putExtra(MediaStore.EXTRA_OUTPUT, mTakePhotoUri);
        pickIntent.putExtra("autofocus", true);
        pickIntent.putExtra("fullScreen", true);
        mTakePhotoCallbackKey = callbackKey;
        ContextManager.getInstance().getActivity().startActivityForResult(pickIntent, CAMERA_PICKED_WITH_DATA);
    }

    public void onPhotoTaken() {
        if (mIsNeedCrop) {
            cropPhoto(mTakePhotoCallbackKey, mTakePhotoUri);
        } else {
            JSONObject json = new JSONObject();
            try {
                // The reported path is resolved from the saved capture URI through the DATA
                // column.
                json.putOpt("imagePath", getRealPathFromURI(ContextManager.getInstance().getContext(), mTakePhotoUri));
                json.putOpt("result", 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LuaCallManager.callLua(mTakePhotoCallbackKey, json.toString());
        }
    }

    /**
     * Starts the platform crop action with a 1:1 aspect and an output size of ConfigUtil.getX(135)
     * on both sides, asking for JPEG written to an output URI.
     */
    public void cropPhoto(final int callbackKey, Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");

        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        intent.putExtra("outputX", ConfigUtil.getX(135));
        intent.putExtra("outputY", ConfigUtil.getX(135));

        intent.putExtra("scale", true);

        // createImageFile also sets the static uri on Android 11+, so it must run before that
        // field is read below.
        mTempFile = createImageFile();
        Uri outputUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11+: write into the MediaStore entry created by createImageFile
            outputUri = ImageManager.uri;
        } else {
            // Below Android 11 the crop writes straight to mTempFile in the app's external files
            // directory.
            outputUri = Uri.parse("file://" + mTempFile.getAbsolutePath());
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // With return-data false the cropped image is written to the output URI, not returned in
        // the result intent.
        intent.putExtra("return-data", false);

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        // These grants let the crop activity read the source URI and write the output URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        mCropCallbackKey = callbackKey;
        ContextManager.getInstance().getActivity().startActivityForResult(intent, CAMERA_CORPED_WITH_DATA);
    }

    /**
     * On Android 11+ deleteMediaFile runs first and points mTempFile at the cache copy, so
     * croppedPath is always a file the app owns.
     */
    public void onPhotoCropped() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("croppedPath", mTempFile.getAbsolutePath());
            json.put("result", 1);
            // A non-empty mPickPath is a gallery path or a pre-Android-10 capture path; otherwise
            // the path is looked up from the capture URI.
            if (!TextUtils.isEmpty(mPickPath)) {
                json.put("imagePath", mPickPath);
            } else {
                json.put("imagePath", getRealPathFromURI(ContextManager.getInstance().getContext(), mTakePhotoUri));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LuaCallManager.callLua(mCropCallbackKey, json.toString());
        // Cleared so the next flow does not report a stale path.
        mPickPath = "";
    }

    /**
     * Android 10+ inserts an empty MediaStore row (external if storage is mounted, else internal)
     * and ignores file; API 24 to 28 use the FileProvider authority packageName + ".fileProvider";
     * older versions use a plain file URI.
     */
    private Uri getUri(File file) {
        Uri fileUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String state = Environment.getExternalStorageState();
            ContentValues contentValues = new ContentValues();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                fileUri = ContextManager.getInstance().getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            } else {
                fileUri = ContextManager.getInstance().getContext().getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, contentValues);
            }
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            fileUri = FileProvider.getUriForFile(ContextManager.getInstance().getContext(), ContextManager.getInstance().getContext().getPackageName() + ".fileProvider", file);
        } else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }

    /**
     * param carries imagePath, api, url and isChanged; if it fails to parse, the fields keep their
     * "" and false defaults and the upload step below is still attempted.
     */
    public void upLoadImage(final int key, final String param) {
        new Thread() {
            String url = "";
            String api = "";
            String imagePath = "";
            Boolean isChanged = false;

            @Override
            public void run() {
                String resultPath = "";
                try {
                    JSONObject json = new JSONObject(param);
                    imagePath = json.optString("imagePath");
                    api = json.optString("api");
                    url = json.optString("url");
                    isChanged = json.optBoolean("isChanged");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // isChanged false means imagePath names an asset under "res/". It is decoded and
                // saved to a temp file before upload; a changed picture is copied to one, so the
                // user's own file is neither compressed nor deleted.
                if (isChanged) {
                    resultPath = FileUtil.saveToStorage(imagePath, Constants.IMAGE_DIR, "temp.jpg");
                } else {
                    try {
                        Bitmap srcBmp = BitmapFactory.decodeStream(ContextManager.getInstance().getContext().getAssets().open("res/" + imagePath));
                        resultPath = FileUtil.saveImage(srcBmp, "temp");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // The temp copy is decoded and recompressed in place by NativeUtil before
                    // sending.
                    Bitmap srcBmp = BitmapFactory.decodeFile(resultPath);
                    NativeUtil.compressImageFile(srcBmp, resultPath, false, 1);

                    final MediaType mediaType = MediaType.parse("image/*");
                    File image = new File(resultPath);
                    // The multipart body has a text field "api" and a file part "icon" named
                    // "icon.jpg" holding the temp file.
                    MultipartBody.Builder builder = new MultipartBody.Builder();
                    builder.addFormDataPart("api", api);
                    builder.addFormDataPart("icon", "icon.jpg", RequestBody.create(mediaType, image));
                    String result = HttpRequest.uploadImage(url, builder);
                    // The url key is added only when the server answer yields one; result is 1
                    // either way once the request returned.
                    String photoUrl = explainPhotoUrl(result);
                    JSONObject json = new JSONObject();
                    try {
                        if (null != photoUrl) {
                            json.put("url", photoUrl);
                        }
                        json.put("imagePath", imagePath);
                        json.put("result", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LuaCallManager.callLua(key, json.toString());
                } catch (Exception e) {
                    e.getMessage();
                    JSONObject json = new JSONObject();
                    try {
                        json.put("result", 0);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    LuaCallManager.callLua(key, json.toString());
                } finally {
                    // Runs on every path: the temp file is deleted after the upload attempt.
                    FileUtil.deleteFile(resultPath);
                }
            }
        }.start();
    }

    /**
     * Returns the "url" field only when the response's "result" is 1; a missing result reads as 0,
     * so a missing result, any other value or invalid JSON all give null.
     */
    private String explainPhotoUrl(String data) {
        try {
            JSONObject json = new JSONObject(data);
            int result = json.optInt("result");
            if (result == 1) {
                return json.optString("url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads the MediaStore DATA column for the URI; a null cursor falls back to the URI's own
     * path, and a cursor without that column gives "".
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        String returnValue = "";
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            returnValue = contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index != -1) {
                returnValue = cursor.getString(column_index);
            }
            cursor.close();
        }
        return returnValue;
    }

    private void initListener() {
        // Only RESULT_OK results are handled, so a cancelled pick, capture or crop leads to no Lua
        // callback; false is returned for every request code.
        Cocos2dxHelper.addOnActivityResultListener (new PreferenceManager.OnActivityResultListener() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    if (requestCode == PHOTO_PICKED_WITH_DATA) {
                        onPhotoPicked(data);
                    } else if (requestCode == CAMERA_PICKED_WITH_DATA) {
                        onPhotoTaken();
                    } else if (requestCode == CAMERA_CORPED_WITH_DATA) {
                        // On Android 11+ the crop output is a shared MediaStore item, so it is
                        // copied into the app cache and removed before the result is reported.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            deleteMediaFile();
                        }
                        onPhotoCropped();
                    }
                }
                return false;
            }
        });
    }

    /**
     * The name is the current epoch milliseconds plus ".jpg". On Android 11+ a MediaStore row is
     * inserted with DATA set to that name under Pictures, the row's URI is stored in the static
     * uri, and the returned File is that path; this method does not create the file. Below Android
     * 11 the file sits in getExternalFilesDir, whose directory is created if absent. Any exception
     * gives null.
     */
    public static File createImageFile() {
        try {
            String mImageName = System.currentTimeMillis() + ".jpg";
            File storageDir = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                File picDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), mImageName);
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Images.Media.DATA, picDir.getAbsolutePath());
                contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, mImageName);
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                uri = ContextManager.getInstance().getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                storageDir = picDir;
            } else {
                storageDir = new File(ContextManager.getInstance().getContext().getExternalFilesDir(null).getAbsoluteFile() + "");
                if (!storageDir.exists()) {
                    storageDir.mkdirs();
                }

                storageDir = new File(storageDir.getAbsolutePath() + File.separator + mImageName);
            }
            return storageDir;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Maps a MediaStore URI to the file in its DATA column; null when the query returns no row.
     */
    public static File getCropFile(Uri uri) {
        File file;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = ContextManager.getInstance().getContext().getContentResolver().query(uri, filePathColumn, null, null, null);
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            String imagePath = cursor.getString(columnIndex);
            cursor.close();
            file = new File(imagePath);
        } else {
            file = null;
        }
        return file;
    }


    /**
     * Copies the cropped file into the external cache under the same name and makes it mTempFile.
     * The MediaStore row whose DATA matches the file is then deleted, and the file itself only
     * when at least one row was removed.
     */
    private void deleteMediaFile() {
        File cropFile = getCropFile(uri);
        String privateStoragePath = ContextManager.getInstance().getContext().getExternalCacheDir().getPath();
        mTempFile = new File(privateStoragePath, cropFile.getName());
        copyFile2PrivateStorage(mTempFile, cropFile);
        if (ContextManager.getInstance().getContext().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{cropFile.getAbsolutePath()}) > 0) {
            cropFile.delete();
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1; returns true after a full copy and false if any
     * exception is caught, and both streams are closed in finally either way.
     */
    public static boolean copyFile2PrivateStorage(File dest, File src) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int len = 0;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

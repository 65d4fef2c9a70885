/*
 * Carries image requests from Lua script handlers to native code and reports each outcome back as
 * a JSON event through CallLuaManager. A head-image change goes to the SaveImage instance that the
 * game keeps under a given key. The two upload methods read JSON parameters, build a local file
 * path from the name and extension, and send that file through HttpRequest. upLoadImage blocks on
 * its own thread and reads the server's answer with explainPhotoUrl, while uploadFeedBackImage
 * gives HttpRequest a callback and reports from it.
 */
package com.lanveria.entity.images;

import com.lanveria.activity.Game;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.http.HttpRequest;
import com.lanveria.entity.luaManager.CallLuaManager;
import com.lanveria.entity.php.JSONUtil;
import com.lanveria.made.AppActivity;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageManage {
	public static final String TAG = "ImageManage";

	/**
	 * 头像修改
	 */
	public void doHeadChangeImage(String saveImage, String path) {
		// path is the JSON option string that SaveImage.doPickPhotoFromGallery parses (Name, Api,
		// Url, Type and optional flags).
		SaveImage mSaveImage = Game.mGame.getSaveImage(saveImage);
		mSaveImage.doPickPhotoFromGallery(path);
	}

	public void upLoadImage(final String scriptHandler, final String param) {
		// Runs on a new thread because HttpRequest.uploadImage is called here without a callback
		// and returns the reply directly, so the Lua event is raised from this thread.
		new Thread() {
			public void run() {
				String api = "";
				String url = "";
				String imageName = "";
				String imgExt = ".png";
				boolean isChange = false;
				try {
					// getString and getInt throw on a missing key, so every field after it keeps
					// its default; for example, with imgExt missing the extension stays .png and
					// isChange stays false.
					JSONObject obj = new JSONObject(param);
					imageName = obj.getString("Name");
					api = obj.getString("Api");
					url = obj.getString("Url");
					imgExt = obj.getString("imgExt");
					int isChangeInt = obj.getInt("isChange");
					isChange = (isChangeInt == 0 ? false : true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String imagePath = "";
				// A nonzero isChange reads from the activity's image folder, where SaveImage
				// stores picked pictures; zero reads files/images/ in internal storage.
				if (isChange) {
					imagePath = AppActivity.mActivity.getImagePath()
							+ imageName + imgExt;
				} else {
					imagePath = Game.mGame.getFilesDir().getAbsolutePath()
							+ "/images/" + imageName + imgExt;
				}
				try {
					String reply = HttpRequest.uploadImage(url, imagePath,
							api);
					String urlPath = explainPhotoUrl(reply);
					HashMap<Object, Object> map = new HashMap<Object, Object>();
					// result is 1 whenever the upload returns without throwing, and the url key is
					// present only when explainPhotoUrl found the server's result of 1, so url is
					// what shows that the server accepted the file.
					if (urlPath != null) {
						map.put("url", urlPath);
					}
					map.put("imageName", imageName);
					map.put("result", 1);
					JsonUtil json = new JsonUtil(map);
					CallLuaManager.callLuaEvent(scriptHandler, json.toString());
				} catch (Exception e) {
					// Any failure here, such as a missing file or a network error, reports only
					// result 0, without the image name.
					e.getMessage();
					HashMap<Object, Object> map = new HashMap<Object, Object>();
					map.put("result", 0);
					JsonUtil json = new JsonUtil(map);
					CallLuaManager.callLuaEvent(scriptHandler, json.toString());
				}
			};
		}.start();
	}

	/**
	 * Returns null for a null reply, for one JSONUtil.parse gives null on, or for a result field
	 * other than 1 (missing counts as 0); otherwise returns url, or an empty string if it is
	 * absent. {"result":1,"url":"a"} gives "a", and {"result":0} gives null.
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


    /**
     * 上传反馈图片
     */
    public void uploadFeedBackImage(final String scriptHandler, final String param) {
        // Unlike upLoadImage, this parses on the caller's thread, and the file always comes from
        // the activity's image folder; a missing key again leaves the fields after it at their
        // defaults.
        String api = "";
        String url = "";
        String imageName = "";
        String imgExt = ".png";
        try {
            JSONObject obj = new JSONObject(param);
            imageName = obj.getString("Name");
            api = obj.getString("Api");
            url = obj.getString("Url");
            imgExt = obj.getString("imgExt");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String imagePath = "";
        imagePath = AppActivity.mActivity.getImagePath()
                + imageName + imgExt;
        try {
            // Lua hears the outcome only through the callback: on failure fId and result are both
            // 0; on a response, fId and isSave come from the ret object, each 0 when absent, and
            // no result key is sent.
            HttpRequest.uploadFeedBackImage(url, imagePath, api, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    HashMap<Object, Object> map = new HashMap<Object, Object>();
                    map.put("fId", 0);
                    map.put("result", 0);
                    JsonUtil json = new JsonUtil(map);
                    CallLuaManager.callLuaEvent(scriptHandler, json.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    org.json.JSONObject json_result = JSONUtil.parse(response.body().string());
                    JSONObject res = JSONUtil.getJSONObject(json_result,"ret");
                    long fId = JSONUtil.getLong(res,"fid",0);
                    int isSave = JSONUtil.getInt(res,"isSave",0);
                    HashMap<Object, Object> map = new HashMap<Object, Object>();
                    map.put("fId", fId);
                    map.put("isSave",isSave);
                    JsonUtil json = new JsonUtil(map);
                    CallLuaManager.callLuaEvent(scriptHandler, json.toString());
                }
            });
        } catch (Exception e) {
            // An exception thrown while the request is being started is only printed, and the
            // handler gets no event in that case.
            e.printStackTrace();
        }
    }
}

/*
 * Robolectric tests for ImageManage, driven from Lua through LuaDriver.command with the class, a
 * method name, an event key and a JSON form. An avatar change starts a gallery pick, or a camera
 * capture once the camera permission is granted. It may then crop, saves under
 * game.getImagePath(), and, when isNeedUpload is set, posts a multipart form to the MockWebServer.
 * The tests play the other apps' part by answering each started activity with
 * ShadowActivity.receiveResult, and inspect uploads through takeRequest. The answer reaches Lua as
 * JSON under the event key or, for the no-picture case, as a dictionary value.
 */
package com.lanveria.entity.images;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanveria.activity.Game;
import com.lanveria.entity.encry.Md5;
import com.lanveria.start.LuaDriver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ImageManageTest {

	private static final String IMAGES = "com.lanveria.entity.images.ImageManage";
	/**
	 * A fresh server per test; each test enqueues its replies before triggering the upload, and
	 * forms take their Url from it.
	 */
	private MockWebServer server;

	@Before
	public void serve() throws Exception {
		server = new MockWebServer();
		server.start();
	}

	@After
	public void stop() throws Exception {
		server.shutdown();
	}

	/**
	 * Starts the game and drops what it started at once (the storage permission's request).
	 */
	private static Game start() {
		Game game = LuaDriver.start();
		// Drains every queued started-for-result activity, so the next one a test reads is the
		// pick or capture it triggered itself.
		while (shadowOf(game).getNextStartedActivityForResult() != null)
			;
		return game;
	}

	private static JSONObject awaitEvent(final String key) throws Exception {
		// Polls until Lua holds a non-empty string under key, then parses it, so the value must be
		// JSON.
		LuaDriver.await(() -> LuaDriver.event(key).length() > 0);
		return new JSONObject(LuaDriver.event(key));
	}

	/**
	 * A real 8x8 PNG, so code that decodes the bytes as a picture succeeds, unlike the text bytes
	 * in the no-picture test.
	 */
	private static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void avatarFromTheGalleryIsCroppedSavedAndUploaded() throws Exception {
		// Enqueued before anything starts, so the upload's first request gets this success reply
		// carrying the cdn url.
		server.enqueue(new MockResponse().setBody("{\"result\":1,\"url\":\"http://cdn.test/images/a.png\"}"));
		Game game = start();
		ShadowActivity activity = shadowOf(game);
		// Type 0 starts the gallery pick (the camera test uses 1), and isNeedUpload 1 adds the
		// upload after the crop.
		LuaDriver.command(IMAGES, "doHeadChangeImage", "image_head", "{\"Name\":\"image_head\",\"Api\":\"user.icon\",\"Url\":\""
				+ server.url("/up") + "\",\"Type\":0,\"isNeedUpload\":1}");
		ShadowActivity.IntentForResult pick = activity.getNextStartedActivityForResult();
		assertEquals(SaveImage.PHOTO_PICKED_WITH_DATA, pick.requestCode);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		activity.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

		// This form has no isNeedCrop, yet a crop is started on the picked uri. The refused-upload
		// test shows isNeedCrop 1 skipping it.
		ShadowActivity.IntentForResult crop = activity.getNextStartedActivityForResult();
		assertEquals(SaveImage.CAMERA_CORPED_WITH_DATA, crop.requestCode);
		assertEquals(picked, crop.intent.getData());
		// The crop answers with a bitmap in the data extra, and that bitmap is what gets saved and
		// uploaded.
		activity.receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));

		RecordedRequest upload = server.takeRequest(10, TimeUnit.SECONDS);
		String body = upload.getBody().readUtf8();
		assertTrue(body.contains("user.icon"));
		// The multipart file part is named from Name plus .png.
		assertTrue(body.contains("filename=\"image_head.png\""));
		JSONObject answer = awaitEvent("image_head");
		// After a successful upload the saved file is named by the Md5 hash of the returned url
		// plus .png. Without one (later tests) it is Name plus .png.
		String saved = game.getImagePath() + Md5.hash("http://cdn.test/images/a.png") + ".png";
		assertEquals(1, answer.getInt("result"));
		assertEquals("image_head", answer.getString("name"));
		assertEquals("http://cdn.test/images/a.png", answer.getString("url"));
		assertEquals(saved, answer.getString("imageName"));
		assertTrue(new File(saved).isFile());
	}

	/**
	 * A crop app that answers with its output file and no bitmap: the file is decoded and saved.
	 */
	@Test
	public void avatarCropAnsweredWithItsOutputFileIsSaved() throws Exception {
		Game game = start();
		ShadowActivity activity = shadowOf(game);
		LuaDriver.command(IMAGES, "doHeadChangeImage", "image_cropfile",
				"{\"Name\":\"image_cropfile\",\"Api\":\"\",\"Url\":\"\",\"Type\":0}");
		ShadowActivity.IntentForResult pick = activity.getNextStartedActivityForResult();
		activity.receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/9")));
		ShadowActivity.IntentForResult crop = activity.getNextStartedActivityForResult();
		// The crop intent carries an EXTRA_OUTPUT file uri. Writing the PNG there lets a reply
		// with no bitmap still succeed from the file alone.
		Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			out.write(png());
		}
		activity.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		assertEquals(1, awaitEvent("image_cropfile").getInt("result"));
		assertTrue(new File(game.getImagePath() + "image_cropfile.png").isFile());
	}

	/**
	 * A picked file that is no picture (here from the downloads provider): no crop, Lua hears the
	 * failure.
	 */
	@Test
	public void aPickedFileThatIsNoPictureIsReportedAsAFailure() {
		Game game = start();
		ShadowActivity activity = shadowOf(game);
		Uri picked = Uri.parse("content://com.android.providers.downloads.documents/document/3");
		// The content resolver serves the text bytes for this uri, and they do not decode as an
		// image.
		shadowOf(game.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("text".getBytes()));
		LuaDriver.command(IMAGES, "doHeadChangeImage", "image_nopic",
				"{\"Name\":\"image_nopic\",\"Api\":\"\",\"Url\":\"\",\"Type\":0}");
		ShadowActivity.IntentForResult pick = activity.getNextStartedActivityForResult();
		activity.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// No crop is started for the undecodable file.
		assertNull(activity.getNextStartedActivityForResult());
		LuaDriver.settle();
		// This failure reaches Lua as CallResult in the image_nopic dictionary, not as an event
		// JSON, so the test settles and reads it directly.
		assertEquals(1, LuaDriver.dictInt("image_nopic", "CallResult"));
	}

	@Test
	public void refusedUploadIsReportedAsAFailure() throws Exception {
		// The upload server answers result 0, a refusal.
		server.enqueue(new MockResponse().setBody("{\"result\":0}"));
		Game game = start();
		ShadowActivity activity = shadowOf(game);
		// No crop: the gallery's picture is saved as it is.
		Uri picked = Uri.parse("content://media/external/images/media/8");
		// Registering the PNG bytes lets the picked uri be read and saved directly.
		shadowOf(game.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
		LuaDriver.command(IMAGES, "doHeadChangeImage", "image_refused", "{\"Name\":\"image_refused\",\"Api\":\"user.icon\",\"Url\":\""
				+ server.url("/up") + "\",\"Type\":0,\"isNeedUpload\":1,\"isNeedCrop\":1}");
		ShadowActivity.IntentForResult pick = activity.getNextStartedActivityForResult();
		activity.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertNull(activity.getNextStartedActivityForResult());

		// Lua hears 0 from the refused upload, yet the picture is already saved as Name plus .png.
		assertEquals(0, awaitEvent("image_refused").getInt("result"));
		assertTrue(new File(game.getImagePath() + "image_refused.png").isFile());
	}

	@Test
	public void cameraStartsOnceItsPermissionIsGranted() {
		Game game = start();
		ShadowActivity activity = shadowOf(game);
		LuaDriver.command(IMAGES, "doHeadChangeImage", "image_camera",
				"{\"Name\":\"image_camera\",\"Api\":\"\",\"Url\":\"\",\"Type\":1}");
		// Nothing starts before the permission; only request 1010 is pending.
		assertNull(activity.getNextStartedActivityForResult());
		assertEquals(1010, activity.getLastRequestedPermission().requestCode);

		// The grant is made in the shadow and then reported by hand through
		// onRequestPermissionsResult, as the system would, which resumes the capture.
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		game.onRequestPermissionsResult(1010, new String[] { Manifest.permission.CAMERA },
				new int[] { PackageManager.PERMISSION_GRANTED });
		ShadowActivity.IntentForResult capture = activity.getNextStartedActivityForResult();
		assertEquals(SaveImage.CAMERA_PICKED_WITH_DATA, capture.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The capture's output uri belongs to the app's FileProvider authority,
		// <package>.fileProvider.
		assertEquals(game.getPackageName() + ".fileProvider", output.getAuthority());
	}

	@Test
	public void imagesAreUploadedForLua() throws Exception {
		server.enqueue(new MockResponse().setBody("{\"result\":1,\"url\":\"http://cdn.test/images/b.png\"}"));
		// Replies are used in order: the first by upLoadImage, the second by uploadFeedBackImage,
		// whose reply nests fid and isSave under ret.
		server.enqueue(new MockResponse().setBody("{\"ret\":{\"fid\":42,\"isSave\":1}}"));
		// The plain start is used because no activity results are read here.
		Game game = LuaDriver.start();
		// The file is written first because both upload commands read Name plus imgExt from the
		// image folder.
		FileOutputStream out = new FileOutputStream(game.getImagePath() + "image_up.png");
		out.write(png());
		out.close();
		String form = "{\"Name\":\"image_up\",\"Api\":\"user.photo\",\"Url\":\"" + server.url("/up") + "\",\"imgExt\":\".png\"";

		LuaDriver.command(IMAGES, "upLoadImage", "image_upload", form + ",\"isChange\":1}");
		JSONObject answer = awaitEvent("image_upload");
		assertEquals(1, answer.getInt("result"));
		assertEquals("http://cdn.test/images/b.png", answer.getString("url"));
		assertEquals("image_up", answer.getString("imageName"));
		assertTrue(server.takeRequest().getBody().readUtf8().contains("filename=\"image_up.png\""));

		LuaDriver.command(IMAGES, "uploadFeedBackImage", "image_feedback", form + "}");
		answer = awaitEvent("image_feedback");
		// fid in the server's reply reaches Lua as fId.
		assertEquals(42, answer.getLong("fId"));
		assertEquals(1, answer.getInt("isSave"));

		// A missing picture fails its own upload only; the next one gets its own answer.
		LuaDriver.command(IMAGES, "upLoadImage", "image_upload_none", form.replace("image_up", "image_none") + ",\"isChange\":1}");
		// image_none.png does not exist, and its upload sends nothing to the server. The reply
		// queued next therefore goes to image_feedback_next.
		assertEquals(0, awaitEvent("image_upload_none").getInt("result"));
		server.enqueue(new MockResponse().setBody("{\"ret\":{\"fid\":43,\"isSave\":1}}"));
		LuaDriver.command(IMAGES, "uploadFeedBackImage", "image_feedback_next", form + "}");
		assertEquals(43, awaitEvent("image_feedback_next").getLong("fId"));
		// Consumes the image_feedback request, so the following takeRequest is
		// image_feedback_next's and shows it sent the real file.
		server.takeRequest();
		assertTrue(server.takeRequest().getBody().readUtf8().contains("filename=\"image_up.png\""));

		// No server: the upload fails and Lua hears result 0.
		server.shutdown();
		// With the server gone the connection fails and Lua hears result 0.
		LuaDriver.command(IMAGES, "upLoadImage", "image_upload_down", form + ",\"isChange\":1}");
		assertEquals(0, awaitEvent("image_upload_down").getInt("result"));
	}
}

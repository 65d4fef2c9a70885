package com.lanveria.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lanveria.activity.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * The start: Game as the launcher starts it, under Robolectric, on the engine stand-in. It saves
 * what the screen shows as target/screens/start.png, then reads Lua commands from standard input,
 * one a line: "class method key json" (json may hold spaces). After each it saves
 * target/screens/step-N.png and prints the answer that Lua reads at once (dict key/key). The
 * screen is in landscape, as the manifest gives Game. The game is installed signed, as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("30820122300d06092a864886f70d01010105000382010f00") };
		Game game = LuaDriver.start();
		LuaDriver.advance(1500);
		screenshot(game, "start");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		int step = 0;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] part = line.split("\\s+", 4);
			LuaDriver.command(part[0], part.length > 1 ? part[1] : "", part.length > 2 ? part[2] : "",
					part.length > 3 ? part[3] : "{}");
			LuaDriver.advance(500);
			String answer = part.length > 2 ? LuaDriver.dict(part[2], part[2]) : null;
			if (answer != null && !answer.isEmpty()) // what Lua reads at once, with no call_lua
				System.out.println("answer " + part[2] + "/" + part[2] + " = " + answer);
			screenshot(game, "step-" + (++step));
		}
	}

	private static void screenshot(Game game, String name) throws Exception {
		View root = game.getWindow().getDecorView();
		int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing())
				dialog.getWindow().getDecorView().draw(canvas);
		}
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file.getPath());
	}
}

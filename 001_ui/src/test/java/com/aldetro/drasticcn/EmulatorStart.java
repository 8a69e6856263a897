package com.aldetro.drasticcn;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the emulator the way the launcher does (not a test): mvn -pl 001_ui -am test
 * -Dtest=EmulatorStart -Dsurefire.failIfNoSpecifiedTests=false. Prints the screen's texts and what
 * reached the core, and writes target/start/emulator.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-hdpi")
public class EmulatorStart {

	@Test
	public void start() throws Exception {
		// The launcher's part: a game file and the VIEW intent naming it.
		File rom = new File("target/start/game.nds");
		rom.getParentFile().mkdirs();
		Files.write(rom.toPath(), new byte[512]);
		Intent intent = new Intent(Intent.ACTION_VIEW).setClassName("com.aldetro.drasticcnqv", "com.aldetro.drasticcn.DraSticActivity")
				.putExtra("GAMEPATH", rom.getAbsolutePath());
		DraSticActivity activity = Robolectric.buildActivity(DraSticActivity.class, intent).setup().get();

		// The GPU's part: the surface comes up at its size and draws a frame.
		View surface = ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
		activity.onSurfaceCreated(null, null);
		activity.onSurfaceChanged(null, surface.getWidth(), surface.getHeight());
		activity.onDrawFrame(null);

		View screen = activity.getWindow().getDecorView();
		List<CharSequence> texts = new ArrayList<>();
		collectTexts(screen, texts);
		System.out.println("Screen " + screen.getWidth() + "x" + screen.getHeight() + ", texts shown: " + texts);
		System.out.println("Game the core got: " + DraSticJNI.gamePath);
		// GLES calls draw nothing here, so the surface shows black in the picture.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start/emulator.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void collectTexts(View view, List<CharSequence> texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView)view).getText().length() > 0)
			texts.add(((TextView)view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
				collectTexts(((ViewGroup)view).getChildAt(i), texts);
	}
}

/*
 * Robolectric test that starts whatever activity the manifest declares as launcher, waits until
 * its grid shows loaded thumbnails, and saves a PNG of the whole window to target/screen.png.
 * Native graphics mode is set so that drawing the window yields real pixels. The polling and
 * thumbnail checks are static so other tests reuse them.
 */
package com.lorrelio.malyalamvideostatus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		Context app = RuntimeEnvironment.getApplication();
		// Taken from the package manager, so the test follows the launcher declaration rather than
		// a hard-coded class.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		GridView grid = activity.findViewById(R.id.grid);
		await(() -> shown(grid));
		View screen = activity.getWindow().getDecorView();
		// setup() has already taken the activity through resume, so the decor view has been laid
		// out and has a size.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/screen.png"));
	}

	static void await(Callable<Boolean> done) throws Exception {
		// Polls up to 100 times, 50 ms apart, about 5 seconds, running queued main-looper tasks
		// each round so AsyncTask results get delivered; the final assert fails if the condition
		// never held.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	static boolean shown(GridView grid) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			Drawable thumb = ((ImageView) grid.getChildAt(i)).getDrawable();
			// A child without a bitmap drawable means its thumbnail download has not finished or
			// failed.
			if (!(thumb instanceof BitmapDrawable) || ((BitmapDrawable) thumb).getBitmap() == null) return false;
		}
		// An empty grid counts as not shown.
		return grid.getChildCount() > 0;
	}
}

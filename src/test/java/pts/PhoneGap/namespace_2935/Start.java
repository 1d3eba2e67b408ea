package pts.PhoneGap.namespace_2935;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the backend stand-in, then the app as its host does (the Application, then the
 * launcher activity of the manifest), waits for the home screen's data, prints the texts on screen
 * and writes target/screen.png. Run with `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends AppHarness {

	@Test
	public void start() throws Exception {
		// The launcher activity is taken from the manifest, so a change there is followed without
		// editing this test.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		final View root = activity.getWindow().getDecorView();
		waitFor(() -> {
			ListView list = (ListView) root.findViewById(R.id.listview);
			// The adapter's count includes header views, so a count above the header count means
			// data rows have arrived.
			return list != null && list.getAdapter() != null
					&& list.getAdapter().getCount() > list.getHeaderViewsCount();
		});
		// give the image loader a moment to put the banner and button images in place
		long end = System.currentTimeMillis() + 2000;
		while (System.currentTimeMillis() < end) {
			waitFor(() -> true);
			Thread.sleep(50);
		}
		System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
		System.out.print(texts(root));

		View content = root.findViewById(android.R.id.content);
		// At w360dp xhdpi (2 px per dp) this is 720 px wide. The height is below 1280 px by
		// whatever the window decor takes.
		Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
		content.draw(new Canvas(bitmap));
		// This path is relative to the working directory, which is the project folder under mvn.
		File out = new File("target/screen.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			// PNG is lossless, so Android ignores the quality value of 100.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("screenshot: " + out.getAbsolutePath());
	}
}

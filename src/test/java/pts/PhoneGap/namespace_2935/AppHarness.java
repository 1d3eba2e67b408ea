package pts.PhoneGap.namespace_2935;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import pts.PhoneGap.namespace_2935.fragment.HomeFragment;

/**
 * Runs the backend stand-in on the port of app_domain for each test, and drives the app's main
 * looper while its worker threads fetch.
 */
public abstract class AppHarness {
	protected Backend backend;

	@Before
	public void startBackend() {
		restartBackend();
		// a new process starts with an empty home feed
		HomeFragment.list.clear();
	}

	/** Starts the stand-in on the port of app_domain, also after a test has stopped it. */
	protected void restartBackend() {
		String domain = RuntimeEnvironment.getApplication().getString(R.string.app_domain);
		// The port is the text after the first ':' of app_domain, so "host:8080" gives 8080; with
		// no ':' the whole string must parse as a number.
		backend = Backend.start(Integer.parseInt(domain.substring(domain.indexOf(':') + 1)));
	}

	@After
	public void stopBackend() {
		try {
			waitForWorkers();
		} finally {
			backend.stop();
		}
	}

	/**
	 * Idles the main looper until every screen's worker thread has ended, as each must once
	 * answered; a thread counts from its start, before it runs, by the DataRunnable it was given.
	 */
	public static void waitForWorkers() {
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> {
			try {
				// Thread keeps the Runnable given to its constructor in the private field
				// "target"; a thread whose target is null or of another class does not count.
				Field target = Thread.class.getDeclaredField("target");
				target.setAccessible(true);
				Object runnable = target.get(thread);
				// Matching by a class name that contains "DataRunnable" also counts nested or
				// renamed classes that carry that name.
				return runnable != null && runnable.getClass().getName().contains("DataRunnable");
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}));
		// A last idle runs the callbacks that the final worker posted just before it ended.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, for at most 20 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idling comes before the check, so callbacks already posted run first, and a
			// condition that already holds returns without sleeping.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// The 20 ms sleep lets worker threads make progress between idles; the deadline is
				// checked only after a failed check.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Drags a finger from the middle of the view by dy pixels and lets go. */
	public static void drag(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// This makes ten moves 10 ms apart, each a tenth of dy: for dy 600 they are at y+60,
			// y+120 … y+600, and the finger lifts at t+120.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** The texts of the shown TextViews under a view, in layout order. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		// A hidden view contributes nothing, and neither do its children, whatever their own
		// visibility.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() > 0) {
				// Each non-empty text ends in '\n', so a caller can search for name + "\n" to
				// require a text that ends with the name.
				sb.append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				sb.append(texts(group.getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** The device's media scanner, which Android asks to scan a camera's file: output; it keeps the file: Uri. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}

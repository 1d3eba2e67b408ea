package pts.PhoneGap.namespace_2935;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import pts.PhoneGap.namespace_2935.control.MyService;

/** In a class of its own: MyService's polling thread runs until its JVM ends. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppHarness {

	/** The stand-in stays up, so that MyService's loop keeps waiting on it instead of spinning. */
	@Override
	public void stopBackend() {
	}

	@Test
	public void pushServiceShowsEachQueuedMessage() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(ShadowLog.getLogsForTag("JPushInterface").stream().anyMatch(l -> l.msg.startsWith("init ")));
		assertEquals(MyService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()
				.getComponent().getClassName());
		assertNotNull(app.getPackageManager().getServiceInfo(new ComponentName(app, MyService.class), 0));

		Robolectric.buildService(MyService.class).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		backend.queuePush("新品上架", "挖掘机特价促销");
		waitFor(() -> "新品上架\n挖掘机特价促销".equals(notificationText(app, manager)));
		backend.queuePush("展会通知", "三月上海工程机械展");
		waitFor(() -> "展会通知\n三月上海工程机械展".equals(notificationText(app, manager)));
		assertEquals("展会通知", shadowOf(manager).getNotification(0).tickerText.toString());
	}

	private static String notificationText(Context app, NotificationManager manager) {
		Notification n = shadowOf(manager).getNotification(0);
		if (n == null) {
			return null;
		}
		View shown = n.contentView.apply(app, new FrameLayout(app));
		return ((TextView) shown.findViewById(R.id.text)).getText().toString();
	}
}

/*
 * Checks that starting the application initialises push and starts MyService, and that the service
 * turns each message queued on the backend into a notification whose custom view shows title and
 * text. The service gets two start commands to check that repeated starts still leave one polling
 * thread, found by scanning all live threads for frames from MyService's nested classes;
 * destroying the service must end it.
 */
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

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import pts.PhoneGap.namespace_2935.control.MyService;

/** In a class of its own: MyService's polling thread runs until the service is destroyed. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppHarness {

	@Test
	public void pushServiceShowsEachQueuedMessage() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Application start must already have logged an init line under this tag.
		assertTrue(ShadowLog.getLogsForTag("JPushInterface").stream().anyMatch(l -> l.msg.startsWith("init ")));
		assertEquals(MyService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()
				.getComponent().getClassName());
		assertNotNull(app.getPackageManager().getServiceInfo(new ComponentName(app, MyService.class), 0));

		// Two start commands with start ids 1 and 2 on one created service.
		ServiceController<MyService> service = Robolectric.buildService(MyService.class).create().startCommand(0, 1)
				.startCommand(0, 2);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		backend.queuePush("新品上架", "挖掘机特价促销");
		// notificationText is null until something is posted; each new message replaces
		// notification id 0, so the second one is read from the same id.
		waitFor(() -> "新品上架\n挖掘机特价促销".equals(notificationText(app, manager)));
		backend.queuePush("展会通知", "三月上海工程机械展");
		waitFor(() -> "展会通知\n三月上海工程机械展".equals(notificationText(app, manager)));
		assertEquals("展会通知", shadowOf(manager).getNotification(0).tickerText.toString());
		assertEquals("one polling thread however often it is started", 1, pollers());
		service.destroy();
		waitFor(() -> pollers() == 0);
	}

	/**
	 * A thread counts as a poller if any frame belongs to a class named MyService$..., such as an
	 * anonymous or inner Runnable.
	 */
	private static long pollers() {
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().startsWith(MyService.class.getName() + "$"))).count();
	}

	private static String notificationText(Context app, NotificationManager manager) {
		Notification n = shadowOf(manager).getNotification(0);
		if (n == null) {
			return null;
		}
		// The notification's RemoteViews are inflated into a throwaway parent so the text view can
		// be read.
		View shown = n.contentView.apply(app, new FrameLayout(app));
		return ((TextView) shown.findViewById(R.id.text)).getText().toString();
	}
}

/*
 * Checks two things the input method opens: key code -101 starts the help activity on the bundled
 * help page, and at start-up a version file fetched over HTTP posts one notification for
 * versionCode=2 and none for versionCode=1. startWithServedVersion serves the file from a local
 * server and points the gpen.update.url system property at it while a host starts, then stops the
 * server.
 */
package net.zenlarel.scutgPen.IM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The help screen and the update notification. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndUpdateTest {

	@Test
	public void helpKeyShowsTheHelpPageAndOkClosesIt() throws Exception {
		ImeHost host = ImeHost.startAccepted();
		host.act("key -101");
		// ImeHost's idle builds each activity the input method starts and keeps the last one in
		// host.activity.
		HelpActivity help = (HelpActivity) host.activity;
		WebView page = (WebView) help.findViewById(R.id.webview);
		assertEquals("file:///android_asset/chs/gpen_help.htm", shadowOf(page).getLastLoadedUrl());
		// The page named in the URL must exist among the assets and not be empty.
		assertTrue(help.getAssets().open("chs/gpen_help.htm").available() > 0);
		help.findViewById(R.id.okbutton).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void newerVersionPostsANotificationThatOpensNotificationView() throws Exception {
		List<Notification> posted = startWithServedVersion("versionCode=2\n");
		assertEquals(1, posted.size());
		NotificationView view = Robolectric.buildActivity(NotificationView.class,
				shadowOf(posted.get(0).contentIntent).getSavedIntent()).setup().get();
		assertTrue(((TextView) view.findViewById(R.id.txtMsg)).getText().length() > 0);
	}

	@Test
	public void sameVersionPostsNothing() throws Exception {
		assertEquals(0, startWithServedVersion("versionCode=1\n").size());
	}

	private static List<Notification> startWithServedVersion(final String file) throws Exception {
		// Port 0 lets the system choose a free port, which is read back when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// The length is the string's char count, which equals its UTF-8 byte count because
				// the served text is ASCII.
				exchange.sendResponseHeaders(200, file.length());
				OutputStream body = exchange.getResponseBody();
				body.write(file.getBytes("UTF-8"));
				body.close();
			}
		});
		server.start();
		String url = System.getProperty("gpen.update.url");
		System.setProperty("gpen.update.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/gpenversiondata.txt");
		try {
			ImeHost host = ImeHost.start(false, 0);
			// The second of idle time lets the start-up check fetch the file and post its
			// notification.
			host.idle(1000);
			NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			return shadowOf(notifications).getAllNotifications();
		} finally {
			System.setProperty("gpen.update.url", url);
			server.stop(0);
		}
	}
}

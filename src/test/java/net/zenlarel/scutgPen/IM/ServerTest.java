package net.zenlarel.scutgPen.IM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Recognition through the server's stand-in, and the fallback when no server answers. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
	private Process server;
	private ServerSocket listener;
	private final List<String> printed = new ArrayList<String>();

	@After
	public void stopServer() throws Exception {
		if (server != null) {
			server.destroy();
			server.waitFor();
		}
		if (listener != null) {
			listener.close();
		}
	}

	@Test
	public void charactersAreRecognizedThroughTheServerAndThePickIsConfirmed() throws Exception {
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/recognition-server/RecognitionServer.java")
				.redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
		out.readLine();
		new Thread() {
			public void run() {
				try {
					for (String line; (line = out.readLine()) != null; ) {
						synchronized (printed) {
							printed.add(line);
						}
					}
				} catch (Exception e) {
				}
			}
		}.start();
		ImeHost host = ImeHost.startAccepted();
		Settings.setRegisterName("alice");
		host.startInput();
		HandwritingTest.write(host, HandwritingTest.VERTICAL);
		HandwritingTest.write(host, HandwritingTest.VERTICAL, "stroke 200,40 200,80 200,120");
		assertEquals(Arrays.asList("二", "三", "四", "五", "六", "七", "八", "九", "十", "一"), host.candidates());
		host.act("tap 3");
		HandwritingTest.write(host, HandwritingTest.VERTICAL);
		host.act("key -5");
		host.act("wait 300");
		assertEquals("一五", host.text());
		synchronized (printed) {
			assertEquals(Arrays.asList(
					"request: id=alice method=2 target=0x1aaa strokes=1 starts=1 points=5 answer=一二三四五六七八九十",
					"confirm: 0",
					"request: id=alice method=2 target=0x1aaa strokes=2 starts=1,5 points=9 answer=二三四五六七八九十一",
					"confirm: 3",
					"request: id=alice method=2 target=0x1aaa strokes=1 starts=1 points=5 answer=一二三四五六七八九十",
					"confirm: 99"), printed);
		}
	}

	@Test
	public void freeModeWithoutServerWarnsAndRecognizesLocally() throws Exception {
		ImeHost host = ImeHost.startAccepted();
		Settings.setClassifier("3");
		host.startInput();
		HandwritingTest.write(host, HandwritingTest.VERTICAL);
		Toast toast = ShadowToast.getLatestToast();
		assertNotNull(toast);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.string_error_network),
				((TextView) toast.getView().findViewById(R.id.network_error_text)).getText().toString());
		assertEquals(HandwritingTest.NUMERALS, host.candidates());
		host.act(HandwritingTest.VERTICAL);
		assertTrue(shadowOf(toast).isCancelled());
	}

	@Test
	public void aReadinessCheckAnsweredLateLeavesTheRecognitionExchangeAlone() throws Exception {
		listener = new ServerSocket(2010, 5, InetAddress.getByName("127.0.0.1"));
		listener.setSoTimeout(3000);
		final StringBuilder received = new StringBuilder();
		// Each stroke checks the server; the second check is answered while the recognition runs.
		Thread serving = new Thread() {
			public void run() {
				try (Socket first = listener.accept(); Socket second = listener.accept()) {
					first.getInputStream().read(new byte[64]);
					second.getInputStream().read(new byte[64]);
					first.getOutputStream().write("AVAILABLE".getBytes("UTF-8"));
					try (Socket recognition = listener.accept()) {
						recognition.getInputStream().read(new byte[4096]);
						second.getOutputStream().write("AVAILABLE".getBytes("UTF-8"));
						Thread.sleep(100);
						recognition.getOutputStream().write("二三四五六七八九十一".getBytes("UTF-8"));
						Reader in = new InputStreamReader(recognition.getInputStream(), "UTF-8");
						for (int c; (c = in.read()) != -1; ) {
							received.append((char) c);
						}
					}
				} catch (Exception e) {
				}
			}
		};
		ImeHost host = ImeHost.startAccepted();
		serving.start();
		HandwritingTest.write(host, HandwritingTest.VERTICAL, "stroke 200,40 200,80 200,120");
		host.act("tap 2");
		serving.join(5000);
		assertTrue(received.toString(), received.toString().endsWith("GPAD\u0002\u0003"));
	}
}

/*
 * Stand-in for the gPen recognition server that HandWritingBoardView sends strokes to (port 2010).
 * The real server can't be had; this one answers by the same plain rule as the native stand-in
 * (stubs/recognizer/gpen_api.c). Run: java stubs/recognition-server/RecognitionServer.java [port]
 *
 * Protocol (chars, UTF-8): "GPAD" + (char)1 asks whether it is ready: answered "AVAILABLE".
 * A request is "GPAD", id length and id, method, target, stroke count and stroke starts, point
 * count and the points as x,y chars ((-1,0) ends a stroke, (-1,-1) the character); it is answered
 * with ten candidates, or "AAANULLAAA". Then "GPAD" + (char)2 + (char)(index+1) confirms the
 * candidate picked; it is printed.
 */
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class RecognitionServer {
	static final String CHINESE = "一二三四五六七八九十";
	static final String MARKS = ",.?!:;'\"()-+=*/@#&%_";

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 2010;
		try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
			System.out.println("listening on 127.0.0.1:" + port);
			while (true) {
				try (Socket socket = server.accept()) {
					socket.setSoTimeout(6000);
					serve(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8),
							new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
				} catch (Exception e) {
					System.out.println("connection ended: " + e);
				}
			}
		}
	}

	static void serve(Reader in, Writer out) throws Exception {
		read(in, 4);
		int c = in.read();
		if (c == 1) {
			out.write("AVAILABLE");
			out.flush();
			return;
		}
		String id = read(in, c);
		int method = in.read();
		int target = in.read();
		String starts = read(in, in.read());
		String points = read(in, in.read() * 2);
		StringBuilder startList = new StringBuilder();
		for (char s : starts.toCharArray()) {
			startList.append(startList.length() > 0 ? "," : "").append((int) s);
		}
		String answer = recognize(target, points);
		System.out.println("request: id=" + id + " method=" + method + " target=0x" + Integer.toHexString(target)
				+ " strokes=" + starts.length() + " starts=" + startList + " points=" + points.length() / 2 + " answer=" + answer);
		out.write(answer);
		out.flush();
		read(in, 5);
		System.out.println("confirm: " + (in.read() - 1));
	}

	static String read(Reader in, int n) throws Exception {
		char[] buf = new char[n];
		for (int got = 0; got < n; ) {
			int r = in.read(buf, got, n - got);
			if (r < 0) {
				throw new java.io.EOFException();
			}
			got += r;
		}
		return new String(buf);
	}

	/** The candidates for the points, by the native stand-in's rule. */
	static String recognize(int target, String points) {
		int n = 0, first = -1, last = -1, minX = 0, maxX = 0, minY = 0, maxY = 0;
		for (int i = 0; i < points.length() / 2; i++) {
			int x = (short) points.charAt(2 * i), y = (short) points.charAt(2 * i + 1);
			if (x == -1) {
				n += (y == 0) ? 1 : 0;
				continue;
			}
			if (first < 0) {
				first = i;
				minX = maxX = x;
				minY = maxY = y;
			}
			last = i;
			minX = Math.min(minX, x);
			maxX = Math.max(maxX, x);
			minY = Math.min(minY, y);
			maxY = Math.max(maxY, y);
		}
		if (first < 0 || n == 0) {
			return "AAANULLAAA";
		}
		int dx = (short) points.charAt(2 * last) - (short) points.charAt(2 * first);
		int dy = (short) points.charAt(2 * last + 1) - (short) points.charAt(2 * first + 1);
		boolean gestures = (target & 0x0200) != 0 && n == 1;
		if (gestures && dx > 0 && maxX - minX >= 5 * (maxY - minY)) {
			return " ";
		}
		if (gestures && dy >= 20 && dx <= -20) {
			return "\r";
		}
		String row;
		int from;
		if ((target & 0x1800) != 0) {
			row = CHINESE;
			from = n - 1;
		} else if ((target & 0x0030) != 0) {
			row = "0123456789";
			from = n;
		} else if ((target & 0x000f) != 0) {
			row = (target & 0x0003) != 0 ? "ABCDEFGHIJKLMNOPQRSTUVWXYZ" : "abcdefghijklmnopqrstuvwxyz";
			from = n - 1;
		} else if ((target & 0x00c0) != 0) {
			row = MARKS;
			from = n - 1;
		} else {
			return "AAANULLAAA";
		}
		StringBuilder answer = new StringBuilder();
		for (int i = 0; i < 10; i++) {
			answer.append(row.charAt((from + i) % row.length()));
		}
		return answer.toString();
	}
}

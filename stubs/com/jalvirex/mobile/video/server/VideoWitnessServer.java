package com.jalvirex.mobile.video.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the video-witness server (the queue of clients waiting for an agent's video check),
 * which cannot be had. A plain HTTP/1.0 server on 127.0.0.1:8090, where the app's video/SERVER_URL
 * (res/xml/configuration.xml) points (ServerSocket, one request per connection)
 * answering ApplyVideoActivity's requests - form or query fields funcNo and client_id - in the JSON that
 * DefaultResults reads: {"error_no":..,"error_info":..,"results":[..]}.
 * <ul>
 * <li>applyVideo: the client joins the end of the queue (once); answers its place as "count".</li>
 * <li>queryQueueCount: "count" = the client's 1-based place; 0 once an agent has taken it (serveNext);
 * -1 for a client that never applied.</li>
 * <li>failWith(code, info): every answer is that error until failWith(0, null).</li>
 * </ul>
 */
public class VideoWitnessServer {

	public static final String FUNC_APPLY_VIDEO = "applyVideo";
	public static final String FUNC_QUERY_QUEUE_COUNT = "queryQueueCount";
	/** 应用配置 video/SERVER_URL 所指的端口 */
	public static final int PORT = 8090;

	private final ServerSocket mServerSocket;
	private final List<String> mQueue = new ArrayList<String>();
	private final Set<String> mServed = new HashSet<String>();
	private int mErrorNo = 0;
	private String mErrorInfo = null;

	/** 在 127.0.0.1:8090 上启动（应用配置的 http://127.0.0.1:8090/video）；stop 后端口即可再用 */
	public VideoWitnessServer() throws IOException {
		mServerSocket = new ServerSocket();
		mServerSocket.setReuseAddress(true);
		mServerSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 50);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				acceptLoop();
			}
		}, "VideoWitnessServer");
		thread.setDaemon(true);
		thread.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + mServerSocket.getLocalPort() + "/video";
	}

	/** 坐席接走队首的客户 */
	public synchronized void serveNext() {
		if (!mQueue.isEmpty()) {
			mServed.add(mQueue.remove(0));
		}
	}

	/** 之后的应答都是这个错误；errorInfo 为 null 时恢复正常 */
	public synchronized void failWith(int errorNo, String errorInfo) {
		mErrorNo = errorNo;
		mErrorInfo = errorInfo;
	}

	public void stop() throws IOException {
		mServerSocket.close();
	}

	private void acceptLoop() {
		while (!mServerSocket.isClosed()) {
			try {
				Socket socket = mServerSocket.accept();
				try {
					handle(socket);
				} finally {
					socket.close();
				}
			} catch (IOException e) {
				// 关闭后 accept 抛出，循环结束；单个连接出错则继续
			}
		}
	}

	private void handle(Socket socket) throws IOException {
		socket.setSoTimeout(5000);
		InputStream in = socket.getInputStream();
		String head = readHead(in);
		String[] lines = head.split("\r\n");
		String[] requestLine = lines[0].split(" ");
		int length = 0;
		for (String line : lines) {
			if (line.toLowerCase(Locale.US).startsWith("content-length:")) {
				length = Integer.parseInt(line.substring(15).trim());
			}
		}
		byte[] body = new byte[length];
		for (int read = 0; read < length; ) {
			int n = in.read(body, read, length - read);
			if (n < 0) {
				throw new IOException("请求体不完整");
			}
			read += n;
		}
		Map<String, String> params = new HashMap<String, String>();
		String target = requestLine.length > 1 ? requestLine[1] : "";
		if (target.indexOf('?') >= 0) {
			parseForm(target.substring(target.indexOf('?') + 1), params);
		}
		parseForm(new String(body, "UTF-8"), params);

		byte[] answer = answer(params.get("funcNo"), params.get("client_id")).getBytes("UTF-8");
		OutputStream out = socket.getOutputStream();
		out.write(("HTTP/1.0 200 OK\r\nContent-Type: application/json; charset=UTF-8\r\nContent-Length: "
				+ answer.length + "\r\nConnection: close\r\n\r\n").getBytes("US-ASCII"));
		out.write(answer);
		out.flush();
	}

	/** 读到空行为止的请求行与请求头 */
	private static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int matched = 0;
		while (matched < 4) {
			int c = in.read();
			if (c < 0) {
				throw new IOException("请求头不完整");
			}
			head.write(c);
			matched = (c == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (c == '\r' ? 1 : 0);
		}
		return head.toString("US-ASCII");
	}

	private static void parseForm(String form, Map<String, String> params) throws IOException {
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private synchronized String answer(String funcNo, String clientId) {
		if (mErrorInfo != null) {
			return json(mErrorNo, mErrorInfo, null);
		}
		if (clientId == null || clientId.length() == 0) {
			return json(-1, "缺少客户标识", null);
		}
		if (FUNC_APPLY_VIDEO.equals(funcNo)) {
			if (!mQueue.contains(clientId)) {
				mServed.remove(clientId);
				mQueue.add(clientId);
			}
			return json(0, "", place(clientId));
		}
		if (FUNC_QUERY_QUEUE_COUNT.equals(funcNo)) {
			return json(0, "", place(clientId));
		}
		return json(-2, "不支持的功能号：" + funcNo, null);
	}

	/** 客户在队列中的位置（从 1 起）；已被坐席接走为 0，未申请为 -1 */
	private int place(String clientId) {
		int index = mQueue.indexOf(clientId);
		if (index >= 0) {
			return index + 1;
		}
		return mServed.contains(clientId) ? 0 : -1;
	}

	private static String json(int errorNo, String errorInfo, Integer count) {
		try {
			JSONArray results = new JSONArray();
			if (count != null) {
				results.put(new JSONObject().put("count", String.valueOf(count)));
			}
			return new JSONObject().put("error_no", String.valueOf(errorNo)).put("error_info", errorInfo)
					.put("results", results).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}

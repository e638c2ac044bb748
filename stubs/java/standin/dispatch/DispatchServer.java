// Stand-in dispatch server for tests and local runs (not the real server): the app's TCP protocol on
// loopback (connect byte, <PdaMsg> frames, ACKs), answering from the JSON files in its data folder.
// Standalone: java -cp <android-all jar> DispatchServer.java <port> <dataDir>, then type push names.
package standin.dispatch;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DispatchServer {
	public static final String NO_RUNS = "No current runs for this vehicle";
	private static final String END = "</PdaMsg>";
	private static final Pattern FRAME = Pattern.compile(
			"<MsgId>(.*?)</MsgId><MsgType>(-?\\d+)</MsgType><RequiresAck>(.*?)</RequiresAck>(?:<MsgData>(.*)</MsgData>)?", Pattern.DOTALL);

	public static class Msg {
		public final int type;
		public final String id;
		public final boolean requiresAck;
		public final String data;

		Msg(int type, String id, boolean requiresAck, String data) {
			this.type = type;
			this.id = id;
			this.requiresAck = requiresAck;
			this.data = data;
		}

		public JSONObject json() throws Exception {
			return new JSONObject(data);
		}

		@Override
		public String toString() {
			return type + " " + id + " " + (data.length() > 300 ? data.substring(0, 300) + "..." : data);
		}
	}

	private static class Conn {
		final Socket socket;
		final OutputStream out;
		volatile Integer vehicleId;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}
	}

	private final ServerSocket server;
	private final Thread acceptor;
	private final File dir;
	private final List<Msg> received = new ArrayList<>();
	private final List<Conn> conns = new CopyOnWriteArrayList<>();
	private final List<Object[]> heldAcks = new ArrayList<>();
	/** Fields put here go into every VALIDATE reply (an update required, an API level expiring). */
	public final JSONObject validateReply = new JSONObject();
	private boolean holdAcks;
	/** While false, LOGIN gets no reply: the app stays connected but not logged in. */
	public volatile boolean answerLogin = true;

	private DispatchServer(int port, File dir) throws IOException {
		this.dir = dir;
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		acceptor = new Thread(this::acceptLoop, "dispatch-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public static DispatchServer start(int port, File dataDir) throws IOException {
		return new DispatchServer(port, dataDir);
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stop() throws InterruptedException {
		close(server);
		acceptor.join(2000);
		for (Conn c : conns) close(c.socket);
	}

	/** Drops every connection, as a network outage does. */
	public void drop() {
		for (Conn c : conns) close(c.socket);
	}

	public List<Msg> received() {
		synchronized (received) {
			return new ArrayList<>(received);
		}
	}

	public void clear() {
		synchronized (received) {
			received.clear();
		}
	}

	public Msg waitFor(int type, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (received) {
			while (true) {
				for (Msg m : received) if (m.type == type) return m;
				long left = end - System.currentTimeMillis();
				if (left <= 0) return null;
				received.wait(left);
			}
		}
	}

	/** While on, ACKs are kept back; turned off, the kept ones go out in order. */
	public synchronized void holdAcks(boolean on) throws Exception {
		holdAcks = on;
		if (!on) {
			for (Object[] a : heldAcks) ack((Conn) a[0], (Msg) a[1]);
			heldAcks.clear();
		}
	}

	private synchronized void ackOrHold(Conn c, Msg m) throws Exception {
		if (holdAcks) heldAcks.add(new Object[]{c, m});
		else ack(c, m);
	}

	private void ack(Conn c, Msg m) throws Exception {
		send(c, 99, false, new JSONObject().put("AckMessageId", m.id).put("AckMessageType", String.valueOf(m.type)).toString());
	}

	public int push(String name) throws Exception {
		JSONObject all = new JSONObject(text("pushes.json"));
		JSONObject p = all.optJSONObject(name);
		if (p == null) throw new IllegalArgumentException("unknown push '" + name + "', known: " + all.names());
		Object data = p.opt("MsgData");
		int n = 0;
		for (Conn c : conns) {
			if (c.vehicleId == null) continue;
			send(c, p.getInt("MsgType"), p.optInt("RequiresAck") == 1,
					data == null ? null : data.toString().replace("\"$VEHICLE$\"", c.vehicleId.toString()));
			n++;
		}
		return n;
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Conn c = new Conn(server.accept());
				conns.add(c);
				Thread t = new Thread(() -> serve(c), "dispatch-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
			}
		}
	}

	private void serve(Conn c) {
		try {
			synchronized (c) {
				c.out.write(1);
				c.out.flush();
			}
			Reader in = new InputStreamReader(c.socket.getInputStream(), StandardCharsets.UTF_8);
			StringBuilder buf = new StringBuilder();
			char[] chunk = new char[4096];
			int n;
			while ((n = in.read(chunk)) > 0) {
				buf.append(chunk, 0, n);
				int end;
				while ((end = buf.indexOf(END)) >= 0) {
					String frame = buf.substring(0, end);
					buf.delete(0, end + END.length());
					try {
						handle(c, frame);
					} catch (Exception e) {
						System.out.println("error handling frame: " + e);
					}
				}
			}
		} catch (IOException e) {
		} finally {
			conns.remove(c);
			close(c.socket);
		}
	}

	private void handle(Conn c, String frame) throws Exception {
		Matcher f = FRAME.matcher(frame);
		if (!f.find()) return;
		Msg m = new Msg(Integer.parseInt(f.group(2)), f.group(1), "1".equals(f.group(3)),
				f.group(4) == null ? "" : f.group(4).replace("\n", "").replace("\r", ""));
		System.out.println("<- " + m);
		synchronized (received) {
			received.add(m);
			received.notifyAll();
		}
		if (m.requiresAck)
			ackOrHold(c, m);
		switch (m.type) {
			case 0: {
				boolean valid = lines("devices.txt").contains(m.json().optString("PDAId"));
				JSONObject reply = new JSONObject().put("PDAIsValid", String.valueOf(valid)).put("MinPDAVersion", "1.0")
						.put("PDARequiresUpdate", "false").put("CurrentDateTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()))
						.put("ApiLevelExpired", "false").put("ApiLevelExpsIn2Months", "false").put("ApiLevelExpiryDate", "20991231000000");
				for (java.util.Iterator<String> k = validateReply.keys(); k.hasNext(); ) {
					String key = k.next();
					reply.put(key, validateReply.get(key));
				}
				send(c, 0, false, reply.toString());
				break;
			}
			case 1:
				send(c, 1, false, new JSONObject(text("params.json")).toString());
				break;
			case 2: {
				if (!answerLogin) break;
				JSONObject j = m.json();
				Set<String> crew = new LinkedHashSet<>();
				crew.add(j.optString("DriverId"));
				for (String id : j.optString("CrewMembers").split(",")) if (!id.isEmpty()) crew.add(id);
				StringBuilder guids = new StringBuilder();
				for (String id : crew)
					guids.append(guids.length() > 0 ? ";" : "").append(id).append(String.format(",00000000-0000-0000-0000-%012d", Long.parseLong(id)));
				JSONObject reply = new JSONObject(text("login.json"));
				if (!reply.has("EmpGUID")) reply.put("EmpGUID", guids.toString());
				c.vehicleId = j.getInt("VehicleId");
				send(c, 2, false, reply.toString());
				if (j.optBoolean("isInitialLoginRequest")) send(c, 58, true, new JSONObject(text("extra_params.json")).toString());
				break;
			}
			case 3:
				c.vehicleId = null;
				break;
			case 52: {
				int vehicleId = m.json().getInt("VehicleId");
				JSONArray all = new JSONArray(text("runs.json"));
				List<JSONObject> runs = new ArrayList<>();
				for (int i = 0; i < all.length(); i++)
					if (all.getJSONObject(i).getInt("RVehicleId") == vehicleId) runs.add(all.getJSONObject(i));
				for (int i = 0; i < runs.size(); i++)
					send(c, 52, true, runs.get(i).put("isLastRun", i == runs.size() - 1).toString());
				if (runs.isEmpty()) send(c, 53, false, NO_RUNS);
				break;
			}
			case 152: {
				JSONObject j = m.json();
				JSONArray drugs = new JSONObject(text("extra_params.json")).getJSONArray("Drugs"), box = new JSONArray();
				for (int i = 0; i < drugs.length(); i++)
					if (drugs.getJSONObject(i).getInt("dbi") == j.getInt("DrugBoxId")) box.put(drugs.getJSONObject(i));
				send(c, 153, false, new JSONObject().put("VehicleId", j.getInt("VehicleId"))
						.put("DrugBoxId", j.getInt("DrugBoxId")).put("Drugs", box).toString());
				break;
			}
		}
	}

	private void send(Conn c, int type, boolean ack, String data) throws IOException {
		String id = UUID.randomUUID().toString();
		StringBuilder s = new StringBuilder("<PdaMsg><MsgId>").append(id).append("</MsgId><MsgType>").append(type)
				.append("</MsgType><RequiresAck>").append(ack ? 1 : 0).append("</RequiresAck>");
		if (data != null) {
			s.append("<MsgData>");
			for (char ch : data.toCharArray()) {
				if (ch == '&') s.append("&amp;");
				else if (ch == '<') s.append("&lt;");
				else if (ch == '>') s.append("&gt;");
				else if (ch > 126) s.append(String.format("\\u%04x", (int) ch));
				else s.append(ch);
			}
			s.append("</MsgData>");
		}
		s.append(END);
		synchronized (c) {
			c.out.write(s.toString().getBytes(StandardCharsets.US_ASCII));
			c.out.flush();
		}
		System.out.println("-> " + type + " " + id);
	}

	private String text(String name) throws IOException {
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8).replace("$TODAY$", today);
	}

	private List<String> lines(String name) throws IOException {
		List<String> out = new ArrayList<>();
		for (String l : text(name).split("\n")) if (!l.trim().isEmpty()) out.add(l.trim());
		return out;
	}

	private static void close(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	public static void main(String[] args) throws Exception {
		DispatchServer s = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("dispatch stand-in on 127.0.0.1:" + s.port() + ", pushes: " + new JSONObject(s.text("pushes.json")).names());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			if (line.trim().isEmpty()) continue;
			try {
				System.out.println("pushed " + line.trim() + " to " + s.push(line.trim()) + " logged-in connection(s)");
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
		Thread.currentThread().join();
	}
}

/*
 * 代役(stand-in): アプレットが外字を問い合わせる変換サーバ。本物はここにないので、
 * 外字ファイル(stubs/eudc.txt: コード(16進) 読み 横幅 縦幅 ビットマップ(1がインク))から答えを作る。
 *  java -cp target/classes EudcServer PORT [外字ファイル]
 * 要求: "POST url HTTP/1.0\n" "Content-Length:N\n" "\n" の後にN文字の本体。
 *  "fe,ff,0,41,…" はコード変換: 1文字ずつ "コード:横幅:縦幅:ビットマップ"、外字でなければコードだけ。
 *  "%fe%ff%30%5f…" は読み検索: 読みがその文字列で始まる外字をコード順に。
 * 返信は空白区切りの本文だけ(コードは10進数、ビットマップは0がインク)。返したら接続を閉じる。
 */
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.TreeMap;

public class EudcServer implements Runnable {
	final ServerSocket server;
	private final TreeMap<Character, String[]> glyphs = new TreeMap<Character, String[]>();	// コード→{読み, 返信の形}

	public EudcServer(int port, String file) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		for (String line; (line = in.readLine()) != null; ) {
			String[] f = line.trim().split("\\s+");
			if (f.length != 5) continue;
			char code = (char)Integer.parseInt(f[0], 16);
			// ビットマップを反転する(アプレット側は0のビットをインクとして描く)
			StringBuilder bits = new StringBuilder();
			for (int i = 0; i + 2 <= f[4].length(); i += 2) {
				bits.append(String.format("%02x", 0xFF & ~Integer.parseInt(f[4].substring(i, i + 2), 16)));
			}
			glyphs.put(code, new String[] {f[1], (int)code + ":" + f[2] + ":" + f[3] + ":" + bits});
		}
		in.close();
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public static void main(String[] args) throws IOException {
		new EudcServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/eudc.txt").run();
	}

	// 1接続1要求
	public void run() {
		while (!server.isClosed()) {
			try {
				Socket soc = server.accept();
				try {
					OutputStream out = soc.getOutputStream();
					out.write(answer(readBody(soc.getInputStream())).getBytes("US-ASCII"));
					out.flush();
				} finally {
					soc.close();
				}
			} catch (IOException e) { }
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder st = new StringBuilder();
		for (int c; (c = in.read()) != -1 && c != '\n'; ) st.append((char)c);
		return st.toString().trim();
	}

	private static String readBody(InputStream in) throws IOException {
		int len = 0;
		for (String line; !(line = readLine(in)).isEmpty(); ) {
			if (line.toLowerCase().startsWith("content-length:")) len = Integer.parseInt(line.substring(15).trim());
		}
		StringBuilder body = new StringBuilder();
		for (int c; body.length() < len && (c = in.read()) != -1; ) body.append((char)c);
		return body.toString();
	}

	private String answer(String body) throws IOException {
		boolean yomi = body.startsWith("%");
		String[] hex = (yomi ? body.substring(1) : body).split(yomi ? "%" : ",");
		byte[] byt = new byte[hex.length];
		for (int i = 0; i < hex.length; i++) byt[i] = (byte)Integer.parseInt(hex[i].trim(), 16);
		String text = new String(byt, "UTF-16");	// バイトオーダーマーク付き
		StringBuilder reply = new StringBuilder();
		if (yomi) {
			for (String[] g : glyphs.values()) {
				if (g[0].startsWith(text)) reply.append(reply.length() > 0 ? " " : "").append(g[1]);
			}
		} else {
			for (int i = 0; i < text.length(); i++) {
				String[] g = glyphs.get(text.charAt(i));
				reply.append(i > 0 ? " " : "").append(g != null ? g[1] : String.valueOf((int)text.charAt(i)));
			}
		}
		return reply.toString();
	}
}

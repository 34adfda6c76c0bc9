/*
 * server() returns a running EudcServer whose port callers pass to open(), which puts an
 * eudcSetting applet with URL and PORT ahead of the caller's HTML.
 */
import java.io.IOException;

// テスト用: 変換サーバの代役を空きポートで動かし、eudcSettingを先頭に置いたページを開く
class Pages {
	static EudcServer server() throws IOException {
		// Port 0 lets the system pick a free port.
		EudcServer server = new EudcServer(0, "stubs/eudc.txt");
		new Thread(server).start();
		return server;
	}

	static AppletViewer open(int port, String html) throws Exception {
		return new AppletViewer("<applet code=\"eudcSetting.class\" name=\"eudcSetting\" width=\"300\" height=\"60\">"
				+ "<param name=\"URL\" value=\"http://localhost/eudc\"><param name=\"PORT\" value=\"" + port + "\"></applet>" + html, null);
	}
}

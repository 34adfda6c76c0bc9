/*
 * 代役(stand-in): ブラウザのJavaプラグインが持つLiveConnectの netscape.javascript.JSObject。
 * ブラウザはここにないので、ページは名前付きメンバの木 (window → document → form → field → "value") として持つ。
 * ページを読む側 (stubs/AppletViewer) が木を組み立てる。
 */
package netscape.javascript;

import java.applet.Applet;
import java.util.HashMap;
import java.util.Map;

public class JSObject {
	private static final JSObject window = new JSObject();	// ページのwindow
	private final Map<String, Object> members = new HashMap<String, Object>();

	public static JSObject getWindow(Applet applet) {
		return window;
	}

	public Object getMember(String name) {
		return members.get(name);
	}

	public void setMember(String name, Object value) {
		members.put(name, value);
	}
}

/*
 * Checks that eudcSetting.init() takes the host, URL and port from the URL and PORT parameters,
 * and that a URL without a host gives localhost.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class eudcSettingTest {
	// ブラウザと同じく、<param>をAppletStubで渡す
	static eudcSetting setting(String url, String port) {
		final Map<String, String> param = new HashMap<String, String>();
		param.put("URL", url);
		param.put("PORT", port);
		eudcSetting applet = new eudcSetting();
		// Only getParameter is backed by the map; the other stub methods return null or do
		// nothing.
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return null; }
			public URL getCodeBase() { return null; }
			public String getParameter(String name) { return param.get(name); }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		applet.init();
		return applet;
	}

	@Test
	void takesAddressAndPortFromParameters() {
		eudcSetting s = setting("http://somehost/eudc", "8081");
		assertEquals("somehost", s.getAddr());
		assertEquals("http://somehost/eudc", s.getUrl());
		assertEquals(8081, s.getPort());
		// /eudc has no host part, so getAddr gives localhost.
		assertEquals("localhost", setting("/eudc", "8081").getAddr());
	}
}

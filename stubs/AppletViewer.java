/*
 * 代役(stand-in): Javaプラグイン付きブラウザのうち、ページのアプレットを動かす部分。
 * ページの <applet> と <param>、<form> と <input> を読み、フォームを JSObject の木にし、
 * アプレットを1つのウインドウに置いて init → pack → start の順に動かす。
 * フォームの欄にアプレットが書いた値は標準出力に出す(私用領域の文字は \\uXXXX)。
 *  java --limit-modules java.se -cp target/classes AppletViewer PAGE.html
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import netscape.javascript.JSObject;

/**
 * Reads the page's forms into a JSObject tree whose fields print every write. It then places each
 * applet in one frame and runs init on each in page order, packs the frame, and starts them all.
 * The viewer serves as each applet's stub and context.
 */
public class AppletViewer extends Frame implements AppletContext {
	private static final Pattern ATTR = Pattern.compile("([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|([^\\s>]*))");
	private static final Pattern REF = Pattern.compile("&#(x?)([0-9a-fA-F]+);");
	private final List<Stub> stubs = new ArrayList<Stub>();	// ページ順
	private final URL base;

	public AppletViewer(String page, URL base) throws Exception {
		super("AppletViewer");
		this.base = base;
		// フォーム: window.document.フォーム.欄.value
		JSObject doc = new JSObject();
		JSObject.getWindow(null).setMember("document", doc);
		Matcher form = tags("form", page);
		while (form.find()) {
			JSObject jForm = new JSObject();
			String formName = attributes(form.group(1)).get("name");
			doc.setMember(formName, jForm);
			Matcher input = tags("input", form.group(2));
			while (input.find()) {
				final Map<String, String> attr = attributes(input.group(1));
				final String name = formName + "." + attr.get("name");
				jForm.setMember(attr.get("name"), new JSObject() {
					{ super.setMember("value", attr.containsKey("value") ? attr.get("value") : ""); }
					public void setMember(String member, Object value) {
						super.setMember(member, value);
						System.out.println(name + " = " + escape(String.valueOf(value)));
					}
				});
			}
		}
		// アプレット
		setLayout(new GridBagLayout());
		setBackground(Color.white);	// ページの背景
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		Matcher tag = tags("applet", page);
		while (tag.find()) {
			Map<String, String> attr = attributes(tag.group(1));
			Stub stub = new Stub(attr.get("name"));
			Matcher param = tags("param", tag.group(2));
			while (param.find()) {
				Map<String, String> p = attributes(param.group(1));
				stub.param.put(p.get("name").toLowerCase(), p.get("value"));
			}
			stub.applet = (Applet)Class.forName(attr.get("code").replaceFirst("\\.class$", "")).newInstance();
			stub.applet.setStub(stub);
			Dimension size = new Dimension(Integer.parseInt(attr.get("width")), Integer.parseInt(attr.get("height")));
			stub.applet.setPreferredSize(size);
			stub.applet.setSize(size);
			add(stub.applet, gbc);	// ブラウザと同じく、init()の前にページの上に置く
			stub.applet.init();
			stubs.add(stub);
		}
		pack();
		for (Stub stub : stubs) {
			stub.applet.start();
			stub.active = true;
		}
	}

	public static void main(String[] args) throws Exception {
		File file = new File(args[0]);
		AppletViewer viewer = new AppletViewer(new String(Files.readAllBytes(file.toPath()), "UTF-8"), file.toURI().toURL());
		viewer.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		viewer.setVisible(true);
	}

	// <tag 属性…> と、閉じタグがあればその中身
	private static Matcher tags(String name, String html) {
		return Pattern.compile("<" + name + "\\s([^>]*)>(?:(.*?)</" + name + ">)?", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(html);
	}

	// 属性名は小文字、値の &#xE000; / &#12354; は文字にする
	private static Map<String, String> attributes(String st) {
		Map<String, String> attr = new HashMap<String, String>();
		Matcher m = ATTR.matcher(st);
		while (m.find()) {
			Matcher ref = REF.matcher(m.group(2) != null ? m.group(2) : m.group(3));
			StringBuffer value = new StringBuffer();
			while (ref.find()) {
				ref.appendReplacement(value, Matcher.quoteReplacement(String.valueOf((char)Integer.parseInt(ref.group(2), ref.group(1).isEmpty() ? 10 : 16))));
			}
			attr.put(m.group(1).toLowerCase(), ref.appendTail(value).toString());
		}
		return attr;
	}

	private static String escape(String st) {
		StringBuilder out = new StringBuilder();
		for (char c : st.toCharArray()) {
			out.append(c >= 0xE000 && c <= 0xF8FF ? String.format("\\u%04X", (int)c) : String.valueOf(c));
		}
		return out.toString();
	}

	class Stub implements AppletStub {
		final String name;
		final Map<String, String> param = new HashMap<String, String>();
		Applet applet;
		boolean active = false;

		Stub(String name) {
			this.name = name;
		}
		public boolean isActive() { return active; }
		public URL getDocumentBase() { return base; }
		public URL getCodeBase() { return base; }
		public String getParameter(String name) { return param.get(name.toLowerCase()); }
		public AppletContext getAppletContext() { return AppletViewer.this; }
		/**
		 * Size requests are ignored here, while a browser may resize the applet's space on the
		 * page.
		 */
		public void appletResize(int width, int height) { }
	}

	public Applet getApplet(String name) {
		for (Stub stub : stubs) {
			if (name.equals(stub.name)) return stub.applet;
		}
		return null;
	}

	public Enumeration<Applet> getApplets() {
		List<Applet> list = new ArrayList<Applet>();
		for (Stub stub : stubs) list.add(stub.applet);
		return Collections.enumeration(list);
	}

	/**
	 * Gives null, unlike a browser's context, which returns an AudioClip for the URL.
	 */
	public AudioClip getAudioClip(URL url) { return null; }
	/**
	 * Gives null instead of an Image for the URL.
	 */
	public Image getImage(URL url) { return null; }
	public void showDocument(URL url) { }
	public void showDocument(URL url, String target) { }
	public void showStatus(String status) { }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	/**
	 * Gives null instead of an iterator, and setStream keeps nothing.
	 */
	public Iterator<String> getStreamKeys() { return null; }
}

/*
 * Tests eudcInputText against a form field FormEudcInput.EudcText that starts as E001 followed by
 * A. Each test gets a fresh server and page from open() and close(), and reads the field back
 * through the JSObject tree. enter() types into the applet's TextField and calls actionPerformed
 * directly, and key() sends KEY_PRESSED to the glyph pane. The tests cover insertion at the
 * cursor, four-digit hex codes, the reading popup, the deletion keys, the STL background colour
 * and a restart.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import netscape.javascript.JSObject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class eudcInputTextTest {
	EudcServer server;
	AppletViewer page;
	TextField texField;
	Component pane;		// 外字のBOXの列

	// フォームの欄に外字E001と"A"を持つページ(背景色はSTLの先頭で指定)
	@BeforeEach
	void open() throws Exception {
		server = Pages.server();
		page = Pages.open(server.server.getLocalPort(),
				"<form name=\"FormEudcInput\"><input type=\"text\" name=\"EudcText\" value=\"&#xE001;A\"></form>"
				+ "<applet code=\"eudcInputText.class\" name=\"input\" width=\"400\" height=\"70\">"
				+ "<param name=\"STL\" value=\"bgcolor=ffff00,size=24,column=10\"><param name=\"ANS\" value=\"form=FormEudcInput,field=EudcText\"></applet>");
		page.setVisible(true);
		Applet applet = page.getApplet("input");
		// Component 0 is the TextField, component 1 is the source passed to actionPerformed in
		// enter(), and component 2 is the glyph pane.
		texField = (TextField)applet.getComponent(0);
		pane = applet.getComponent(2);
	}

	@AfterEach
	void close() throws Exception {
		page.dispose();
		server.server.close();
	}

	String field() {
		// Reads document.FormEudcInput.EudcText.value, the text the applet keeps in step with its
		// glyph row.
		JSObject doc = (JSObject)JSObject.getWindow(null).getMember("document");
		return (String)((JSObject)((JSObject)doc.getMember("FormEudcInput")).getMember("EudcText")).getMember("value");
	}

	// テキストフィールドに書いて「入力」を押す
	void enter(String text) {
		Applet applet = page.getApplet("input");
		// actionPerformed is called directly, with component 1 as source and 入力 as command,
		// instead of going through a click.
		texField.setText(text);
		((eudcInputText)applet).actionPerformed(new ActionEvent(applet.getComponent(1), ActionEvent.ACTION_PERFORMED, "入力"));
	}

	/**
	 * Only KEY_PRESSED is sent, with no key char, so the pane has only the key code to act on.
	 */
	void key(int code) {
		((KeyListener)pane).keyPressed(new KeyEvent(pane, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
	}

	@Test
	void loadsTheFieldAndInsertsTypedTextAtTheCursor() {
		assertEquals("\uE001A", field());
		// The cursor starts after the loaded text, so A is appended, giving E001 A A.
		enter("A");
		assertEquals("\uE001AA", field());
		// HOME moves the cursor to the start, so あx goes in front of E001.
		key(KeyEvent.VK_HOME);
		enter("あx");
		assertEquals("あx\uE001AA", field());
		// An empty entry leaves the field unchanged.
		enter("");
		assertEquals("あx\uE001AA", field());
	}

	@Test
	void fourDigitCodeInsertsItsGlyph() {
		// E003 is read as a hex code, and its glyph is appended instead of the four letters.
		enter("E003");
		assertEquals("\uE001A\uE003", field());
		enter("E555");	// 外字のないコード
		assertEquals("\uE001A\uE003", field());
		assertEquals("E555", texField.getText());
	}

	@Test
	void readingPopupInsertsTheChosenGlyph() {
		JPopupMenu popup = (JPopupMenu)((Container)pane).getComponent(0);
		texField.setText("た");
		// A right-button press at (5,5) with popupTrigger true looks up readings that begin with た
		// and fills the popup with one item per glyph.
		pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
		assertEquals(2, popup.getComponentCount());	// たいよう(E000)、たに(E001)
		// HOME first, so the chosen E000 lands before E001.
		key(KeyEvent.VK_HOME);
		((JMenuItem)popup.getComponent(0)).doClick();
		assertEquals("\uE000\uE001A", field());
	}

	@Test
	void backspaceAndDeleteRemoveAroundTheCursor() {
		// Backspace at the end removes A, and after HOME, Delete removes E001, leaving an empty
		// field.
		key(KeyEvent.VK_BACK_SPACE);
		assertEquals("\uE001", field());
		key(KeyEvent.VK_HOME);
		key(KeyEvent.VK_DELETE);
		assertEquals("", field());
	}

	@Test
	void backgroundColourOfStlIsKeptByTheLaterSettings() {
		// The whole applet is painted into a 10x10 image, and pixel (5,5) must still be the ffff00
		// background given first in STL.
		BufferedImage img = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		page.getApplet("input").paint(img.getGraphics());
		assertEquals(0xFFFF00, img.getRGB(5, 5) & 0xFFFFFF);
	}

	@Test
	void restartShowsTheFieldOnce() {	// ページを離れて戻る
		Applet applet = page.getApplet("input");
		// After stop() and start(), the field must hold the loaded text once, not twice.
		applet.stop();
		applet.start();
		assertEquals("\uE001A", field());
	}
}

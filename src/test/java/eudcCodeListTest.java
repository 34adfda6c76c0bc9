/*
 * Drives eudcCodeList through a page. list() clicks the applet's button, finds the EudcListFrame
 * that opened, picks a row in its Choice and returns the JList entries, then disposes the frame
 * and page and closes the server. codes() keeps the part of each entry before the first colon, so
 * the tests compare decimal codes. A third test plays the server with a plain ServerSocket and
 * checks that send() returns the reply and then closes its connection.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JList;
import javax.swing.JScrollPane;

import org.junit.jupiter.api.Test;

public class eudcCodeListTest {
	// ページのボタンを押し、開いたウインドウで行を選んだときのリストの中身
	static List<String> list(String param, String title, String row) throws Exception {
		EudcServer server = Pages.server();
		AppletViewer page = Pages.open(server.server.getLocalPort(),
				"<applet code=\"eudcCodeList.class\" name=\"list\" width=\"150\" height=\"30\">" + param + "</applet>");
		page.setVisible(true);
		// The button is taken to be the applet's first component, and its label must match the
		// title the test expects.
		Button button = (Button)page.getApplet("list").getComponent(0);
		assertEquals(title, button.getLabel());
		// The window search below only finds the frame if it is already showing when this call
		// returns.
		button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, title));
		eudcCodeList.EudcListFrame frame = null;
		// If several list frames are showing, the last one in getWindows() wins; if none is, frame
		// stays null and the next step throws NullPointerException.
		for (Window w : Window.getWindows()) {
			if (w instanceof eudcCodeList.EudcListFrame && w.isShowing()) frame = (eudcCodeList.EudcListFrame)w;
		}
		// Component 0 of the content pane is the row Choice, and component 1 is the scroll pane
		// that holds the JList.
		Choice choice = (Choice)frame.getContentPane().getComponent(0);
		// Choice.select fires no item event, so the ItemEvent is dispatched by hand to make the
		// frame act on the new row.
		choice.select(row);
		choice.dispatchEvent(new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, row, ItemEvent.SELECTED));
		JList<?> jList = (JList<?>)((JScrollPane)frame.getContentPane().getComponent(1)).getViewport().getView();
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < jList.getModel().getSize(); i++) items.add(jList.getModel().getElementAt(i).toString());
		frame.dispose();
		page.dispose();
		// Closing the socket makes accept() fail in the server thread, which then leaves its loop
		// because the socket is closed.
		server.server.close();
		return items;
	}

	static List<String> codes(List<String> items) {
		List<String> codes = new ArrayList<String>();
		// split keeps the text before the first colon and leaves a string without a colon whole,
		// so "57344:16:16:ff" gives "57344" and a header line stays as it is.
		for (String item : items) codes.add(item.split(":")[0]);
		return codes;
	}

	/**
	 * 0xE000 to 0xE003 are 57344 to 57347, because the entries carry codes in decimal.
	 */
	@Test
	void codeListShowsTheGlyphsOfTheChosenRow() throws Exception {
		// stubs/eudc.txt のE0行: E000..E003 (外字のないコードは出ない)
		assertEquals(Arrays.asList("57344", "57345", "57346", "57347"), codes(list("", "外字コード一覧", "E000～E0FF")));
	}

	@Test
	void readingListShowsTheGlyphsWhoseReadingBeginsWithTheRow() throws Exception {
		// たいよう(E000)、たに(E001)
		List<String> items = list("<param name=\"MODE\" value=\"YOMI\">", "外字読み一覧", "「た」行");
		assertEquals(Arrays.asList("「た」から始まる読み", "57344", "57345"), codes(items));
	}

	@Test
	void eachRequestClosesItsConnection() throws Exception {
		// A backlog of 1 on loopback is enough, since this thread accepts the single connection
		// itself.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			eudcCodeList applet = new eudcCodeList();
			applet.stAddr = "localhost";
			applet.iPort = server.getLocalPort();
			// send() runs on its own thread because it blocks until the reply arrives, while this
			// thread accepts the connection and writes the reply.
			FutureTask<String> reply = new FutureTask<String>(() -> applet.send("fe,ff,e0,0"));
			new Thread(reply).start();
			Socket soc = server.accept();
			soc.getOutputStream().write("57344".getBytes());
			// Shutting down output gives the applet end of stream right after the five reply
			// bytes.
			soc.shutdownOutput();
			assertEquals("57344", reply.get(5, TimeUnit.SECONDS));
			// The two-second timeout bounds how long the test waits for the applet to close its
			// end.
			soc.setSoTimeout(2000);
			InputStream in = soc.getInputStream();
			while (in.read() != -1) { }	// アプレットが閉じなければSocketTimeoutException
			soc.close();
		}
	}
}

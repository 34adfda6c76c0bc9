/*
 * Paints an eudcStaticText applet showing glyph E003 and the letter A in red, once with the server
 * running and once on a port with no server. With the server, the glyph cell must hold a red
 * cross. Without it, no pixel may be exactly opaque red.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

public class eudcStaticTextTest {
	/**
	 * The alpha byte is FF because getRGB returns ARGB and reports TYPE_INT_RGB pixels as opaque.
	 */
	static final int RED = 0xFFFF0000;

	// STRの外字(E003:十字)と普通の文字を、STLの色(赤)で画像に描く
	static BufferedImage paint(int port) throws Exception {
		AppletViewer page = Pages.open(port, "<applet code=\"eudcStaticText.class\" name=\"text\" width=\"80\" height=\"40\">"
				+ "<param name=\"STR\" value=\"&#xE003;A\"><param name=\"STL\" value=\"size=32,color=FF0000\"></applet>");
		BufferedImage img = new BufferedImage(80, 40, BufferedImage.TYPE_INT_RGB);
		page.getApplet("text").paint(img.getGraphics());
		page.dispose();
		return img;
	}

	@Test
	void drawsTheGlyphInTheTextColour() throws Exception {
		EudcServer server = Pages.server();
		BufferedImage img = paint(server.server.getLocalPort());
		server.server.close();
		// 外字の欄(左端から罫線1文字分)の赤い点の外接矩形: 十字なので中央は赤、角は赤くない
		int width = img.createGraphics().getFontMetrics(new Font("serif", Font.PLAIN, 32)).charWidth('\u2500');
		// The bounds start inverted so that the first red pixel sets them, and x1 still at -1
		// means no red was found.
		int x0 = width, y0 = img.getHeight(), x1 = -1, y1 = -1;
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < width; x++) {
				if (img.getRGB(x, y) != RED) continue;
				x0 = Math.min(x0, x); y0 = Math.min(y0, y);
				x1 = Math.max(x1, x); y1 = Math.max(y1, y);
			}
		}
		assertTrue(x1 >= 0, "no glyph ink");
		// A cross has ink at the centre of its bounding box but none at the top-left corner.
		assertEquals(RED, img.getRGB((x0 + x1) / 2, (y0 + y1) / 2));
		assertNotEquals(RED, img.getRGB(x0, y0));
	}

	@Test
	void drawsNoGlyphWithoutServer() throws Exception {
		// The port is closed before the page opens, so the applet's connection has nothing to
		// reach.
		ServerSocket free = new ServerSocket(0);	// 誰も待たないポート
		free.close();
		BufferedImage img = paint(free.getLocalPort());
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) assertNotEquals(RED, img.getRGB(x, y));
		}
	}
}

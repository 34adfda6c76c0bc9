/*
 * Displays one line of text, given as space-separated tokens, on a filled background, using an
 * EUDC font. init reads style settings from the STL parameter, and start passes the STR parameter
 * through the inherited ChangeEudcText to get the token string. paint measures the whole line
 * first, places it by alignment and padding, then draws each token. Tokens of six or more
 * characters are bitmap glyphs rendered by drawEudcChar; shorter tokens are decimal character
 * codes drawn with the font.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * EudcStaticText is display text using EUDC font.
 * 
 */
public class eudcStaticText extends eudcAppletBase {
	/** String reference variable. */
	private String stSrcText = null;
	private String sFontName = "serif";
	
	private int iTextSize = 12;
	private int iAdjustY = 0;
	private int iTextRGB = 0;
	private int iBgRGB = 0x00FFFFFF;
	private int iTextAlign = 0;
	private int iTextVAlign = 0;
	private int iTextPadding = 0;
	
	/**
	 * Reads the style settings from the STL parameter. 
	 * This method is called when applet is loaded. 
	 */
	public void init()
	{
		try
		{
			// A missing STL parameter throws NullPointerException, which is caught so every
			// setting keeps its default; the whole value is lowercased, including fontname.
			String[] pairs = getParameter("STL").toLowerCase().split(",");
			for(int i = 0; i < pairs.length; i++)
			{
				// Spaces are removed, and entries that do not split into exactly two parts are
				// skipped, such as "size=" or "a=b=c".
				String[] pair = pairs[i].replaceAll(" ","").split("=");
				if(pair.length != 2)
				{
					continue;
				}
				
				if(pair[0].equals("size"))
				{
					iTextSize = Integer.parseInt(pair[1]);
				}
				else if(pair[0].equals("adjust"))
				{
					iAdjustY = Integer.parseInt(pair[1]);
				}
				else if(pair[0].equals("color"))
				{
					// Colours are hex RGB without alpha, so "ff0000" gives 0xFF0000, red.
					iTextRGB = Integer.parseInt(pair[1],16);
				}
				else if(pair[0].equals("bgcolor"))
				{
					iBgRGB = Integer.parseInt(pair[1],16);
				}
				else if(pair[0].equals("fontname"))
				{
					sFontName = pair[1];
				}
				else if(pair[0].equals("align"))
				{
					// Any other align value leaves the previous setting, left (0) by default.
					if(pair[1].equals("right"))
					{
						iTextAlign = 1;
					}
					else if(pair[1].equals("center"))
					{
						iTextAlign = 2;
					}
				}
				else if(pair[0].equals("valign"))
				{
					if(pair[1].equals("bottom"))
					{
						iTextVAlign = 1;
					}
					else if(pair[1].equals("center"))
					{
						iTextVAlign = 2;
					}
				}
				else if(pair[0].equals("padding"))
				{
					iTextPadding = Integer.parseInt(pair[1]);
				}				
			}
		}
		catch(NullPointerException e)
		{
		}		
	}
	
	/**
	 * You can override this method to provide you special initialization. 
	 * This method is called when applet start. 
	 */
	public void start()
	{
		super.start();
		try
		{
			// If a NullPointerException is raised here, stSrcText keeps its previous value, and
			// paint draws only the background while it is null.
			stSrcText = ChangeEudcText(getParameter("STR"));
		}
		catch(NullPointerException e)
		{
		}
	}
	
	/**
	 * You can override this method to provide you special paint. 
	 * This method is called when applet paint. 
	 * @param graphics Graphic object reference. 
	 */
	public void paint(Graphics graphics)
	{
		Dimension appSize = getSize();
		Graphics2D g2 = (Graphics2D)graphics;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setFont(new Font(sFontName,Font.PLAIN,iTextSize));
		FontMetrics fontMetrics = g2.getFontMetrics();
		// Each bitmap glyph is given the width of the U+2500 character, so all of them are spaced
		// evenly.
		int FontWidth = fontMetrics.charWidth((char)0x2500);

		g2.setColor(new Color(iBgRGB));
		g2.fillRect(0,0,appSize.width,appSize.height);
		g2.setColor(new Color(iTextRGB));

		String[] GetText = null;
		try
		{
			GetText = stSrcText.split(" ");
		}
		catch(NullPointerException e)
		{
		}
		
		int dTextWidth = 0;
		for(int i = 0; GetText != null && i < GetText.length; i++)
		{
			// This sizing pass must use the same token rule as the drawing loop, or right and
			// centre placement will be off.
			if(GetText[i].length() >= 6)
			{
				dTextWidth += FontWidth;
			}
			else
			{
				dTextWidth += fontMetrics.charWidth((char)Integer.parseInt(GetText[i]));
			}
		}
		
		int dTextX = iTextPadding;
		switch(iTextAlign)
		{
			case 0:
				dTextX = iTextPadding;
				break;
			case 1:
				// With a width of 200, text width 60 and padding 5, x is 135.
				dTextX = appSize.width - (dTextWidth + iTextPadding);
				break;
			case 2:
				// Centring ignores padding, so (200 - 60) / 2 = 70.
				dTextX = (appSize.width - dTextWidth) / 2;
				break;
		}
		// y is the baseline, and the top case puts one full line height below the padding.
		int dTextY = iTextPadding + fontMetrics.getHeight();
		switch(iTextVAlign)
		{
			case 0:
				dTextY = iTextPadding + fontMetrics.getHeight();
				break;
			case 1:
				dTextY = appSize.height - iTextPadding - fontMetrics.getDescent();
				break;
			case 2:
				// With a height of 40 and a font height of 16, the baseline is at 28.
				dTextY = (appSize.height + fontMetrics.getHeight()) / 2;
				break;
		}
		
		for(int i = 0; GetText != null && i < GetText.length; i++)
		{
			
			if(GetText[i].length() >= 6)
			{
				drawEudcChar(g2,dTextX,dTextY,FontWidth,fontMetrics,GetText[i]);
				dTextX += FontWidth;
			}
			else
			{				
				char[] chars = new char[]{
					(char)Integer.parseInt(GetText[i]),'\0'};
				g2.drawChars(chars,0,1,dTextX,dTextY);
				dTextX += fontMetrics.charWidth(chars[0]);
			}
		}
	}

	private void drawEudcChar(Graphics graphics,int x,int y,int FontWidth,FontMetrics fontMetrics,String EudcString)
	{
		String[] EudcData = EudcString.split(":");
		// Tokens must have four colon-separated fields: field 1 is the width in bits, field 2 the
		// row count, field 3 the hex data with two digits per byte. Other tokens draw nothing, but
		// the caller still advances x.
		if(EudcData.length != 4) return;
		// Width is truncated to whole bytes, so 20 bits becomes 2 bytes, or 16 pixels.
		int dibWidth = Integer.parseInt(EudcData[1]) / 8;
		int dibHeight = Integer.parseInt(EudcData[2]);
		BufferedImage eudcImage = new BufferedImage(dibWidth * 8,dibHeight,BufferedImage.TYPE_3BYTE_BGR);
		Graphics eudcGraphics = eudcImage.getGraphics();
		eudcGraphics.setColor(new Color(iBgRGB));
		eudcGraphics.fillRect(0,0,dibWidth * 8,dibHeight);
		
		int offset = 0;
		int dBits = 0;

		for(int j = 0; j < dibHeight; j++)
		{		
			int dWidth = 0;
			for(int i = 0; i < dibWidth; i++)
			{
				try
				{
					// each hex byte is an inverted row of 8 pixels; set bits are drawn in the text colour
					int dPattern = 0x80;
					// For example, "F0" inverts to 0x0F, which sets the last four of the eight
					// pixels.
					dBits = 255 & ~Integer.parseInt(EudcData[3].substring(offset ,offset + 2),16);
					for(int k = 0; k < 8; k++)
					{
						if((dPattern & dBits) != 0)
							eudcImage.setRGB(dWidth,j,iTextRGB);
						dPattern >>>= 1;
						dWidth++;
					}				
				}
				catch(NumberFormatException e)
				{}
				// Advances even when parsing fails, so later bytes stay aligned with their rows.
				offset += 2;
			}
		}
		// A height of -1 keeps the aspect ratio when scaling to FontWidth; the top is set from the
		// baseline minus the ascent, plus half the descent, plus 1 and iAdjustY.
		graphics.drawImage(eudcImage.getScaledInstance(FontWidth,-1,Image.SCALE_SMOOTH),x,y - fontMetrics.getAscent() + (fontMetrics.getDescent() / 2) + 1 + iAdjustY,null);
	}
}

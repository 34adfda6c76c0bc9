import java.applet.Applet;
import java.awt.Graphics;
import java.util.regex.Pattern;

public class eudcSetting extends Applet
{
	private String stAddr = null;		// ＩＰ、または、ホスト名を格納する
	private String stUrl = null;		// ＵＲＬ
	private int iPort = 80;
	//
	public void init()
	{
		stUrl = getParameter("URL");
		//
		Pattern pat = Pattern.compile("/");
		try {
			String[] str = pat.split(stUrl);
			if (str.length >= 2 && (str[0].length() > 4) && str[0].substring(0,4).toLowerCase().equals("http")) {
				stAddr = str[2];
			}
			else if(stUrl.substring(0,1).equals("/")) {
				stAddr = "localhost";
			}
		}
		catch (NullPointerException e) { }
		//
		try {
			iPort = Integer.parseInt(getParameter("PORT"));
		}
		catch (NumberFormatException e) { }		// 無ければ80のまま
	}
	
	public String getUrl(){
		return stUrl;
	}
	
	public String getAddr(){
		return stAddr;
	}
	
	public int getPort(){
		return iPort;
	}
	
	public void paint(Graphics g)
	{
		g.drawString("Url  ="+stUrl, 10, 16);
		g.drawString("Addr ="+stAddr, 10, 32);
		g.drawString("Port ="+String.valueOf(iPort), 10, 48);
	}
}

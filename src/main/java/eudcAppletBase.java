/*
 * Fetches connection settings from a sibling applet, turns text into UTF-16 byte codes and posts
 * them to a server, returning the server's reply. start() polls the AppletContext for the applet
 * named "eudcSetting" and copies its URL, address and port into the shared fields stUrl, stAddr
 * and iPort. ChangeEudcText and YomiEudcText encode the text in two different hex formats and both
 * pass it to send(). send() needs those fields, so start() should finish first; if the sibling
 * applet never becomes active, the defaults null, null and 80 remain.
 */
import java.applet.Applet;
import java.awt.Cursor;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

public abstract class eudcAppletBase extends Applet {
	// アドレス
	protected String stAddr=null;
	/**
	 * コード→文字列変換URL
	 */
	protected String stUrl=null;
	// ポート
	protected int iPort=80;
	/**
	 * パラメタ設定Applet取得Loop回数
	 */
	private final int ciLoopCnt=50;

	/**
	 * 初期処理
	 *別Appletから実行パラメタを取得する
	 * Applet(eudcSetting)が存在しないとパラメタ無しのまま、処理する
	 */
	@Override
	public void start(){
		// 待ち状態菜にする
		setCursor(new Cursor(Cursor.WAIT_CURSOR));

		// The lookup is retried because the sibling applet may not be registered or active yet
		// when this applet starts.
		eudcSetting eudc=null;
		int iLoopCount=0;

		// 別AppletからパラメタをAppletContextから取り出す
		while(eudc==null||!eudc.isActive()){
			// 待ち
			sleep(100);

			// パラメタ設定Appletを取得してカウントアップ
			eudc=(eudcSetting)getAppletContext().getApplet("eudcSetting");
			// The loop breaks only once the count exceeds 50, so there are at most 51 lookups of
			// about 100 ms each, roughly 5.1 seconds.
			iLoopCount++;

			// たとえ上手くいかなくても50回のLoopで終了する
			if(iLoopCount>ciLoopCnt) break;
		}

		// 通常状態にする
		setCursor(Cursor.getDefaultCursor());

		// パラメタを取得する
		if (eudc!=null && eudc.isActive()){
			// The values are copied only when the applet was found and is active; a timeout leaves
			// the earlier field values untouched.
			stUrl=eudc.getUrl();		// URL
			stAddr=eudc.getAddr();	// アドレス
			iPort=eudc.getPort();	// ポート
		}
	}
	// パラメタ指定したAppleを待つ
	public synchronized void sleep(long millis){
		//////////////////////////////
		//	非同期処理の待ち
		//	millisが指すミリ秒だけ待つ
		//////////////////////////////
		try{
			// wait() must hold this object's monitor, which is why the method is synchronized; an
			// interrupt just ends the wait early.
			wait(millis);	// スレッドを待ち状態にする
		}catch (InterruptedException e){}
	}

	/**
	 * 指定文字のUniCodeと取得(10進数で扱う)
	 */
	public String Char2CodeStr10(String ch){
		///////////////////////
		// １文字をUnicodeにする
		///////////////////////
		byte[] byt=null;
		// With the "Unicode" charset, Java writes a two-byte byte-order mark and then big-endian
		// bytes, so one BMP character gives 4 bytes, e.g. "A" gives FE FF 00 41 and the result is
		// "65"; any other length, such as two characters or a surrogate pair, falls back to 32.
		final int ciDefault=32;	// スペース
		int iReturn=ciDefault;

		try {
			// Unicode(UTF-16)に一旦変換する
			byt = ch.getBytes("Unicode");
			if(byt.length==4){
				// ＤＷＯＲＤに格納する
				iReturn=((byt[2]&0x000000FF)<<8)
						+(byt[3]&0x000000FF);
			}
		} catch (UnsupportedEncodingException e) {
			// 上手くいかないときに気にしない
		}
		return String.valueOf(iReturn);
	}

	/**
	 * 外字変換処理
	 */
	protected String ChangeEudcText(String sText){
		///////////////////////
		// 外字文字列を16進数に変換する
		///////////////////////
		byte[] byt=null;
		String sReturn=null;

		// Every byte, including the leading byte-order mark, becomes unpadded lowercase hex joined
		// by commas, e.g. "A" gives "fe,ff,0,41".
		StringBuffer stCode=new StringBuffer();
		try {
			// Unicode(UTF-16)に変換する
			byt = sText.getBytes("Unicode");
			// 1バイトずつカンマ区切りの16進数文字列を作成する
			for(int i=0;i<byt.length;i++){
				if(stCode.length()>0){
					stCode.append(",");
				}
				// 符号なし(unsigned char)の値にする
				stCode.append(Integer.toHexString(0x000000FF & byt[i]) );
			}
		} catch (UnsupportedEncodingException e) {
			// 上手くいかないときに気にしない
			return sReturn;
		}

		if(stCode.length()>0){
			// 待ち状態菜にする
			setCursor(new Cursor(Cursor.WAIT_CURSOR));

			// 文字コードを処理サーバへ投げる
			sReturn=send(stCode.toString());

			// 通常状態にする
			setCursor(Cursor.getDefaultCursor());
		}
		return sReturn;
	}

	/**
	 * 外字読みコード変換(%付き16進数用)
	 */
	protected String YomiEudcText(String sText){
		///////////////////////
		// 外字文字列を%付き16進数に変換する
		///////////////////////
		byte[] byt=null;
		// A failed encoding returns null and sends nothing; send() is called only when at least
		// one byte was produced.
		String sReturn=null;

		StringBuffer stCode=new StringBuffer();
		try {
			// Unicode(UTF-16)に変換する
			byt = sText.getBytes("Unicode");
			// 1バイトずつ%付きの16進数文字列を作成する
			for(int i=0;i<byt.length;i++){
				// Each byte gets a "%" prefix with no separator, e.g. "A" gives "%fe%ff%0%41".
				stCode.append("%");
				// 符号なし(unsigned char)の値にする
				stCode.append(Integer.toHexString(0x000000FF & byt[i]) );
			}
		} catch (UnsupportedEncodingException e) {
			// 上手くいかないときに気にしない
			return sReturn;
		}

		if(stCode.length()>0){
			// 待ち状態菜にする
			setCursor(new Cursor(Cursor.WAIT_CURSOR));

			// 文字コードを処理サーバへ投げる
			sReturn=send(stCode.toString());

			// 通常状態にする
			setCursor(Cursor.getDefaultCursor());
		}
		return sReturn;
	}
	
	
	protected String send(String st){
		///////////////////////////////////////////////
		// 指定されたソケットに文字列を送り、結果を取得する
		///////////////////////////////////////////////
		Socket soc=null;						// ソケットを設定
		InputStreamReader inReader=null;		// 入力を保存するストリーム
		OutputStream outWriter=null;			// 出力を保存するストリーム
		try{
			// A failure here returns "Error!" as the reply text, so callers see it as an ordinary
			// response string.
			soc=new Socket(stAddr, iPort);	// 新しいソケットを生成、使うポートを指定
			// サーバ接続
			inReader=new InputStreamReader(soc.getInputStream());	// 関連ストリームを宣言
			outWriter=soc.getOutputStream();						// 出力を保存するストリーム
		}catch(Exception e){
			// soc is still null if the constructor threw; the resulting exception from close() is
			// swallowed.
			try{ soc.close(); }catch(Exception ex){}
			return "Error!";// ソケット生成に失敗した場合は、生成できたソケットを閉じ、エラー出力して終了
		}
		// 送信文字列を生成	"\n\n"はPOSTの時必要。HTTPに必要な最終行空行
		String stOut="POST "+stUrl+" HTTP/1.0\n";	// HTTPの命令
		// st holds only ASCII hex characters, so its character count equals the byte count the
		// header must state.
		stOut+="Content-Length:"+String.valueOf(st.length())+"\n\n";	// HTTPのプロトコル。送信文字長さ
		stOut+=st;	// 送信文字列 stへ変換

		// 送信
		try{
			outWriter.write(stOut.getBytes());	// ネットに送信
		}catch(Exception e){
			try{ soc.close(); }catch(Exception ex){}
			return "Error!";	// 通信に失敗した時は、ソケットを閉じ、エラー出力して終了
		}

		// 返信の受け取り
		boolean bSwitch=true;	// 受取Loopの継続判断
		String stResult="";
		StringBuffer stBuf=new StringBuffer();
		// The reply is read one character at a time until end of stream or any read error, so the
		// returned text contains the status line and headers as well as the body.
		while(bSwitch){
			int i;
			try{
				// 1Byteだけ取得
				i=inReader.read();
				if(i==-1){
					bSwitch=false;
				}else{
					// 文字に変換する
					stBuf.append((char)i);
				}
			}catch(Exception e){
				bSwitch=false;
			}
		}
		// The socket is closed only after the whole reply has been read, because the loop reads
		// until the server closes its side.
		stResult=new String(stBuf);
		try{ soc.close(); }catch(Exception e){}	// 接続を閉じる

		return stResult;
	}
}

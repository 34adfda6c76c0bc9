/*
 * Applet that shows a button which opens a window listing characters and their server-supplied
 * bitmaps. The MODE parameter picks one of two modes. In code mode, one of 25 ranges of 256
 * private-use code points is sent in a single request. In reading mode, each kana of a chosen row
 * is sent separately. The replies are split on spaces into list entries, and EudcCellRenderer
 * draws each "code:width:height:hex" entry as a scaled bitmap icon. The window works only after
 * start() has loaded the server settings through the base class, which the isLoad flag enforces.
 */
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

public class eudcCodeList extends eudcAppletBase {
	private EudcListFrame lstFrame = null;	// 外字リスト
	/**
	 * Read by the button title, the choice contents, itemStateChanged and the frame's list
	 * handlers, so the mode is fixed for the applet's lifetime.
	 */
	private boolean isYomiList = false;	// 動作モード(外字コード表=false/日本語読み表=true)
	private boolean isLoad=false;
	private String sTitle=null;

	// 外字アイコン
	final int iIconSize=32;
	final int iBgRGB=0x648AA6;

	@Override
	public void init(){
		//////////////////////////////////
		// Appletの処理
		//////////////////////////////////

		// パラメータの取得
		try{
			// A missing MODE parameter makes getParameter return null; the NullPointerException is
			// caught, so code mode stays in effect.
			isYomiList = getParameter("MODE").toLowerCase().equals("yomi");
		}catch (NullPointerException e){}
		sTitle=isYomiList?"外字読み一覧":"外字コード一覧";

		// ボタンのインスタンスを作成
		final Button b = new Button(sTitle);
		add(b);
		// リスナをボタンに設定する
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ShowListWindow();
			}
		});
	}
	@Override
	public void start(){
		///////////////////////////////////////////////
		// 別Applet準備完了
		///////////////////////////////////////////////
		super.start();	// コマンドの取得、設定のやり取り
		// Set only after the settings poll in super.start() has returned, so button clicks before
		// that are ignored.
		isLoad=true;
	}

	public void ShowListWindow(){
		/////////////////////////////////
		// 外字リスト含む画面表示
		/////////////////////////////////

		if(!isLoad)return;

		// The frame is created once and then reused; closing it disposes it but keeps the
		// reference, so a later click shows the same frame again.
		if(lstFrame==null){
			// 　このappletの位置を確認
			Point pt=this.getLocationOnScreen();

			lstFrame=new EudcListFrame(sTitle);	// ウインドウを作る
			lstFrame.setLocationByPlatform(true);
			// The explicit location is set after the platform-placement flag, so the window opens
			// at the applet's screen position.
			lstFrame.setLocation((int)pt.getX(), (int)pt.getY());

		}
		// 表示
		lstFrame.init();
	}

	////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////
	class EudcListFrame  extends JFrame
							implements WindowListener, ItemListener{
		// リスト「選択」
		private Choice combSelect=null;

		// リスト本体
		private JList eudcList=null;
		/**
		 * Each string is one kana row; its first character labels the choice entry and every
		 * character becomes a separate request in listChangeYomi.
		 */
		final String[] stYGyo={			"あいうえおぁぃぅぇぉ", 	"かきくけこ", 		"がぎぐげご",
										"さしすせそ", 			"ざじずぜぞ", 		"たちつてと",
										"だぢづでど",				"なにぬねの",		"はひふへほ",
										"ばびぶべぼ",				"ぱぴぷぺぽ",			"まみむめも",
										"やゆよゃゅょ",			"らりるれろわをん"													};
		// テキストモード用
		private DefaultListModel listModel=null;

		// 本体スクロール
		private JScrollPane scrollPane	= null;
		// 前回の選択箇所
		private int iNowSelNo=-1;


		public EudcListFrame(String sTitle){
			/////////////////////////////////////////////////////////////////
			//	コンストラクタ
			//		アイコンのロード、タイトルの設定を実施
			/////////////////////////////////////////////////////////////////
			this.setIconImage(Toolkit.getDefaultToolkit().createImage(getClass().getResource("icon.png")));
			this.setTitle(sTitle);
		}

		//  レイアウトの初期設定値
		public void init(){
			//////////////////////////////////////////////////////////////////
			//	初期化関数
			// 		画面要素の配置を実施
			//////////////////////////////////////////////////////////////////

			this.setVisible(true);

			// 既に生成されているとき無駄な設定処理をしない
			if(eudcList!=null)	return;

			/////////////////////////////
			//	画面要素を作る
			/////////////////////////////
			this.setBackground(Color.white);						// 全体の背景色を設定
			// ウインドウ閉じるイベントを追加
			this.addWindowListener(this);

			// レイアウト用
			final GridBagLayout layout = new GridBagLayout();
			this.setLayout(layout);

			// リスト選択選択用の設定Formを作る
			final GridBagConstraints constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.NORTHWEST;		// アンカーを設定
			constraints.gridx = 0;									// x座標
			constraints.gridy = 0;									// y座標
			constraints.weightx = 1;								// 座標を均等に＝ｘ
			constraints.weighty = 0;									// 座標を均等に＝ｙ
			constraints.fill = GridBagConstraints.HORIZONTAL;		// GridBagConstraints.NONE:なし、HORIZONTAL:水平方向に満杯、VERTICAL:垂直方向に満杯
			constraints.anchor = GridBagConstraints.CENTER;
			combSelect = new Choice();
			// Index 0 is this placeholder, so a real entry n maps to row n-1 in itemStateChanged.
			combSelect.add("▼表示する外字を選択");
			if(isYomiList){
				for(int i=0;i<stYGyo.length;i++){
					combSelect.add("「"+stYGyo[i].substring(0,1)+"」行");
				}
			}else{
				// Produces 25 entries from E000～E0FF through F800～F8FF; entry n covers code points
				// 0xE000+(n-1)*0x100 onward.
				for(int i=0xE0;i<=0xF8;i++){
					String st=Integer.toHexString(i).toUpperCase();
					combSelect.add(st+"00～"+st+"FF");
				}
			}
			combSelect.addItemListener(this);
			layout.setConstraints(combSelect, constraints);		// 値を設定
			this.add(combSelect);


			//　リスト本体を作る。
			constraints.gridx = 0;									// x座標
			constraints.gridy = 1;									// y座標
			constraints.weightx = 0;								// 座標を均等に＝ｘ
			constraints.weighty = 1;									// 座標を均等に＝ｙ
			constraints.fill = GridBagConstraints.BOTH;				// GridBagConstraints.NONE:なし、HORIZONTAL:水平方向に満杯、VERTICAL:垂直方向に満杯
			constraints.anchor = GridBagConstraints.CENTER;

			//　リスト本体を作る。
			listModel=new DefaultListModel();
			eudcList = new JList(listModel);
			EudcCellRenderer eudcCellRenderer=new EudcCellRenderer();
			eudcList.setCellRenderer(eudcCellRenderer);
			scrollPane = new JScrollPane();
			scrollPane.getViewport().setView(eudcList);
			layout.setConstraints(scrollPane, constraints);
			// フォームに設定
			this.add(scrollPane);

			this.setSize(200, 400);
		}

		/**
		 * A repeat of the last loaded index returns without doing anything; any other choice
		 * clears the list first, and choosing the placeholder leaves the list empty without
		 * changing iNowSelNo.
		 */
		@Override
		public void itemStateChanged(ItemEvent arg0) {
			///////////////////////////////////////////////
			// 選択リスト変更イベント
			///////////////////////////////////////////////
			int iNo=combSelect.getSelectedIndex();	// 現在の選択Pos取得

			// 選択が変化なければ、終了
			if(iNo==iNowSelNo) return;
			// リスト内のデータ削除
			listModel.clear();
			// 初回処理時は処理しない
			if(iNo<1) return;

			// 待ち状態菜にする
			setCursor(new Cursor(Cursor.WAIT_CURSOR));

			// 外字読み/コードで処理を分岐する
			if(isYomiList){
				listChangeYomi(iNo-1);
			}else{
				listChangeCode(iNo-1);
			}

			//　前回の値を保持
			iNowSelNo=iNo;

			// 通常状態にする
			setCursor(Cursor.getDefaultCursor());
		}

		/**
		 * Loads a whole block of 256 code points in a single server request.
		 */
		private void listChangeCode(int iGyoNo){
			////////////////////////////////////////////////
			// 外字一行単位で表示を変える(コード系メイン)
			////////////////////////////////////////////////

			// 一行分の文字列
			StringBuffer stSrc=new StringBuffer(256);

			// 一行変換する文字列の準備
			for(int i=0;i<=255 ;i++){
				// For example, choice index 3 gives iGyoNo 2, so the characters run from U+E200 to
				// U+E2FF.
				stSrc.append((char)(0xE000+iGyoNo*0x100+i));
			}
			// 一行分の文字列を変換する
			String st=ChangeEudcText(stSrc.toString());

			// 一行分の文字列をListに変換する
			if(st!=null){
				try{
					// Each space-separated token of the reply is a candidate entry, and tokens of
					// 7 characters or fewer are dropped.
					String[] stLine=st.split(" ");
					for(int i=0;i<stLine.length;i++){
						if(stLine[i].length()>7){
							listModel.addElement(stLine[i]);
						}
					}
				}catch(NullPointerException e){
					// 処理なし
				}
			}
		}

		/**
		 * Sends one request per kana of the chosen row, so a row of five kana costs five round
		 * trips.
		 */
		private void listChangeYomi(int iGyoNo){
			////////////////////////////////////////////////
			// 外字一行単位で表示を変える(読み系メイン)
			////////////////////////////////////////////////

			// 指定された行の文字列
			String stGyo=stYGyo[iGyoNo];

			// 文字列
			String st=null;

			// 行単位で文字列を取り出す
				for(int i=0;i<stGyo.length();i++){
				// 指定した行の文字を１文字ずつ変換する
				st=YomiEudcText(stGyo.substring(i,i+1));

				// 指定した行の１文字分の変換データ存在確認
				if(st!=null && st.length()>6){
					// 変換した文字を分割して追加
					try{
						String[] stElm=st.split(" ");
						for(int j=0;j<stElm.length;j++){
							// 最初の1回だけタイトル行追加する
							if(j==0)listModel.addElement("「"+stGyo.substring(i,i+1)+"」から始まる読み");
							listModel.addElement(stElm[j]);
						}
					}catch(NullPointerException e){
						// 処理なし
					}
				}
			}
		}

		
		/********************　以下、イベントハンドラ ********************/
		@Override
		public void windowIconified(WindowEvent arg0) {
		}
		@Override
		public void windowDeiconified(WindowEvent arg0) {
		}
		@Override
		public void windowActivated(WindowEvent arg0) { }
		@Override
		public void windowDeactivated(WindowEvent arg0) { }
		@Override
		public void windowOpened(WindowEvent arg0) { }
		@Override
		public void windowClosing(WindowEvent arg0) { 
			// Dispose frees the native window, but the Swing components stay attached, so a later
			// init() reuses them.
			setVisible(false);	// 未来参照時に使う
			dispose();	// 破棄
		}
		@Override
		public void windowClosed(WindowEvent arg0) { }

	}

	////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////
	class EudcCellRenderer extends JLabel implements ListCellRenderer {

		// 外字コード帳用Cell表示の初期処理
		public EudcCellRenderer(){
			super();
			setOpaque(true);
		}

		// 外字コード帳用Cell表示
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			//////////////////////////////////////////////////////////////////////////
			// 外字表示リストの1Cellの表示をする
			//		 value :"コード:横幅:縦幅:ビットマップ" の形式
			//		 str[0]はコード(10進数)
			//		 str[1]は横幅(dot)
			//		 str[2]は縦幅(dot)
			//		 str[3]はビットマップの16進数文字列
			//////////////////////////////////////////////////////////////////////////

			// リストと詳細の分割する
			String[] stArray=value.toString().split(":");
			// Anything that does not split into exactly four colon-separated fields, such as a
			// heading line, is shown as plain text without an icon.
			if(stArray.length!=4){
				// 何故かString配列の形式が異なる時
				setText(value.toString());
				setBackground(Color.white);
				setForeground(Color.blue);
				setIcon(null);
			}else{
				// The first field is a decimal code shown as uppercase hex after two full-width
				// spaces, e.g. "57344" is shown as E000.
				setText("　　"+Integer.toHexString(Integer.parseInt(stArray[0])).toUpperCase());
				setBackground(isSelected ? new Color(iBgRGB) : Color.white);
				setForeground(isSelected ? Color.white : Color.black);
				//
				// サイズを設定
				//
				final int iWide = Integer.parseInt(stArray[1])/8;
				// The width is counted in whole bytes per row, so a width that is not a multiple
				// of 8 is cut down, e.g. 20 gives 2 bytes and 16 pixels.
				final int iHeight = Integer.parseInt(stArray[2]);
				BufferedImage bi = new BufferedImage(iWide*8,iHeight, BufferedImage.TYPE_3BYTE_BGR);
				//
				// 背景を白に設定
				// 
				Graphics g = bi.getGraphics();	// Imageの描画に使うGraphicsのクラスを取得
				g.setColor(Color.white);
				g.fillRect(0, 0, iWide*8,iHeight);

				//
				// 1dotづつの色を設定
				//
				int cnt=0;
				// 縦方向のループ
				for(int iTate=0;iTate<iHeight;iTate++){
					int j=0;
					// 横方向のループ
					for(int iYoko=0;iYoko<iWide;iYoko++){
						// cnt moves through the hex string two characters per byte across all
						// rows, so a 16x16 glyph uses 32 bytes, or 64 hex characters.
						try{
							// 1バイト単位のdot表示情報を取り出す
							int i=0x80;	// =128=2^7	
							// 2文字の16進数の数字をバイト形式に変換して、ビットマップパターンを作る
							int iDot=(0xFF & ~Integer.parseInt(stArray[3].substring(cnt,cnt+2),16));

							// 上位ビットから順に処理する
							while(i!=0){
								//
								// 1ドットごとのイメージ表示
								//
								// 視認できるように反転
								if((iDot&i)!=0){
									// Each byte is inverted before testing, so bits that are 0 in
									// the data are painted black and bits that are 1 stay white.
									bi.setRGB(j,iTate,0);
								}
								// 右にシフト 1bitずらす
								i=i>>>1;
								j++;
							}
						}catch( NumberFormatException e){
							////////////////////////////////////////////////////////////////
							// 値が異常な時、そのバイトは描画しない。
							////////////////////////////////////////////////////////////////
						}
						// 位置を２文字分、つまり１バイト進める
						cnt=cnt+2;
					}
				}
				//////////////////////////////////
				// リストにイメージを追加
				//////////////////////////////////
				setIcon(new ImageIcon(bi.getScaledInstance(iIconSize,-1,Image.SCALE_SMOOTH)));
			}
			// Passing -1 as the height keeps the aspect ratio while the icon is scaled to a width
			// of 32 pixels; the same label instance is returned for every cell.
			return this;
		}
		
	}
}

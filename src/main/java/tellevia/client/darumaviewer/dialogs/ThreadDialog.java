/*
 * A modal dialog that runs a ThreadDialogRunnable on a worker thread while it stays open, and
 * returns the runnable's int result from open(). The worker stores the result in returnVal, then
 * uses syncExec on the UI thread either to close the dialog or to show the finished message and
 * relabel the button. Output text goes through two buffers per stream: addToConsole collects it,
 * and refreshConsole moves it into the Text widgets and trims the widgets' text to
 * CONSOLE_MAX_SIZE characters.
 */
package tellevia.client.darumaviewer.dialogs;

import tellevia.client.darumaviewer.Messages;
import tellevia.client.darumaviewer.views.SwtUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

// スレッドを別で動作させるようにしたダイアログ
public class ThreadDialog extends GenericDialog {
	// スレッドとして処理されるロジック
	private ThreadDialogThread thread = null;
	private ThreadDialogRunnable runner;
	// 処理中に表示するメッセージ
	private String displayMsg;
	// メッセージ用ラベル
	private Label lblMsg;
	// 閉じるボタン
	private Button btnClose;
	// 処理中の詳細表示（STDOUT用）
	private Text txtStdOut;
	/**
	 * Holds the stream's whole retained text; it is trimmed only in refreshConsole, so between
	 * refreshes it can grow past the limit.
	 */
	private StringBuffer bufStdOut = new StringBuffer();
	/**
	 * Holds only the text added since the last refreshConsole; it is cleared there after being
	 * shown.
	 */
	private String strStdOutLatest = "";
	// 処理中の詳細表示（STDERR用）
	private Text txtStdErr;
	private StringBuffer bufStdErr = new StringBuffer();
	private String strStdErrLatest = "";
	// STDOUT/STDERRのバッファ上限。超えた分は先頭から削除する。
	public static int CONSOLE_MAX_SIZE = 64 * 1024 * 2;
	
	// スレッド実行後の返り値
	private int returnVal;
	// 処理終了後自動で閉じるか否か
	private boolean autoClose = false;

	// コンストラクタ
	public ThreadDialog(Shell parentShell, String title, String displayMsg, ThreadDialogRunnable runner, boolean autoClose) {
		// The dialog is 440 high only when the output tabs are shown; with autoClose the tabs are
		// hidden, so 160 is enough.
		super(parentShell, title, 600, autoClose ? 160 : 440);
		super.setOkText("");
		super.setCancelText("");
		this.runner = runner;
		this.displayMsg = displayMsg;
		this.autoClose = autoClose;
	}
	
	// ダイアログ起動
	public int open() {
		// ESCキー無効
		setAllowEscape( false );
		// 閉じる操作無効
		setAllowClose( false );
		
		// スレッドとして起動
		thread = new ThreadDialogThread(this, runner);
		// The shell is made first, since the thread needs it when it ends. It is started before
		// super.open() so the work runs while the dialog is shown.
		create();
		thread.start();
		
		// ダイアログを開く
		super.open();

		// Runnableを停止してオブジェクト解放
		runner.stop();
		// open() returns only after the dialog has closed, so stop() is called here even when the
		// work has already finished. After these lines thread is null, and the close button
		// listener then closes the dialog.
		runner = null;
		thread = null;
		
		// 返り値が返る
		return returnVal;
	}
	
	// スレッドとして動作させるためのクラス
	private class ThreadDialogThread extends Thread {
		ThreadDialog dialog;
		ThreadDialogRunnable runner;
	
		public ThreadDialogThread(ThreadDialog dialog, ThreadDialogRunnable runner) {
			this.dialog = dialog;
			this.runner = runner;
		}
		
		public void run() {
			// 非同期でRunnerを実行
			try {
				// returnVal is written on the worker thread and read by open() once the dialog is
				// gone; any Exception from the runnable becomes -1.
				ThreadDialog.this.returnVal = this.runner.run();
			}
			catch( Exception e ) {
				ThreadDialog.this.returnVal = -1;
			}
	
			Display display = dialog.getShell().getDisplay();
			if ( !display.isDisposed() ) {
				// 処理が終わってからGUIスレッドで表示関係のコードを実行
				Runnable r = new Runnable() {
					public void run() {
						if( dialog.autoClose == true ) {
							// 画面を閉じる
							dialog.close();
						} else {
							dialog.txtStdOut.append("\r\n");
							dialog.txtStdErr.append("\r\n");
							// 執行終了と画面に表示
							dialog.lblMsg.setText(Messages.getString("ThreadDialog.2")); //$NON-NLS-1$
							// 閉じるボタンの表示を変更
							btnClose.setText(Messages.getString("ThreadDialog.3")); //$NON-NLS-1$
						}
					}
				};
				// syncExec blocks the worker until the UI code has run, so the thread is still
				// alive while the message and button are updated.
				display.syncExec( r );
			}
		}
	}

	// 閉じるボタンを押された
	public class BtnCloseSelectionListener implements SelectionListener {
		ThreadDialog dialog;
		
		public BtnCloseSelectionListener(ThreadDialog dialog) {
			this.dialog = dialog;
		}
		public void widgetSelected(SelectionEvent e) {
			// スレッドが生きている場合は停止
			if( thread != null && thread.isAlive() ) {
				runner.stop();
			} else {
				dialog.close();
			}
		}
		public void widgetDefaultSelected(SelectionEvent e) {}
	}
	
	// ダイアログ内装
	public void createPropertyDialogArea(Composite composite) {
		composite.setLayout( SwtUtil.makeGridLayout( 1 ));
		
		// An empty label that acts as a spacer above the status message.
		new Label( composite, SWT.NONE ).setText( "" ); //$NON-NLS-1$
		// ステータス用メッセージ
		lblMsg = new Label( composite, SWT.NONE );
		lblMsg.setText( displayMsg );

		// タブを作る
		TabFolder tabFolder = new TabFolder( composite, SWT.NONE );
		tabFolder.setLayoutData( SwtUtil.makeVarGridData( 500,400,1 ));

		// １つ目:STDOUT
		TabItem tabStdOut = new TabItem( tabFolder, SWT.NONE );
		Composite compTab = new Composite( tabFolder, SWT.NONE );
		tabStdOut.setText( Messages.getString("ThreadDialog.4") ); //$NON-NLS-1$
		tabStdOut.setControl( compTab );
		compTab.setLayout( SwtUtil.makeGridLayout( 1 ));
		txtStdOut = new Text( compTab, SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY | SWT.MULTI | SWT.BORDER );
		txtStdOut.setLayoutData( SwtUtil.makeVarGridData(500, 400, 1));
		
		// 2つ目:STDERR
		TabItem tabStdErr = new TabItem( tabFolder, SWT.NONE );
		compTab = new Composite( tabFolder, SWT.NONE );
		tabStdErr.setText( Messages.getString("ThreadDialog.5") ); //$NON-NLS-1$
		tabStdErr.setControl( compTab );
		compTab.setLayout( SwtUtil.makeGridLayout( 1 ));
		txtStdErr = new Text( compTab, SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY | SWT.MULTI | SWT.BORDER );
		txtStdErr.setLayoutData( SwtUtil.makeVarGridData( 500,400, 1 ));
		
		// 自動的に閉じる場合はタブを表示しない
		tabFolder.setVisible( autoClose == false );

		// 閉じるボタン（処理中は処理を停止する）
		btnClose = new Button( composite, SWT.NONE );
		btnClose.addSelectionListener( new BtnCloseSelectionListener( this ));
		btnClose.setText( Messages.getString("ThreadDialog.1") ); //$NON-NLS-1$
	}

	// 画面閉じられる時に呼び出される
	public void dialogClose(boolean flgCancel) {
	}

	public void widgetSelected(SelectionEvent e) {
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	// STDOUT/STDERRの出力をバッファに追加する。
	public void addToConsole( char[] buf, int start, int len, boolean stderr ) {
		// Each chunk goes into both the full buffer, used when the text must be rebuilt, and the
		// pending string, used for a cheap append.
		if( stderr ) {
			bufStdErr.append( buf, start, len );
			strStdErrLatest = strStdErrLatest + new String( buf, start, len );
		} else {
			bufStdOut.append( buf, start, len );
			strStdOutLatest = strStdOutLatest + new String( buf, start, len );
		}
	}

	// STDOUT/STDERRより新しく来ているデータを表示
	public void refreshConsole() {
		// With CONSOLE_MAX_SIZE at 131072 and a buffer of 140000 characters, the first 8928 are
		// deleted and the widget text is replaced by the last 131072. Otherwise only the pending
		// text is appended.
		if( bufStdOut.length() > CONSOLE_MAX_SIZE ) {
			bufStdOut.delete( 0, bufStdOut.length() - CONSOLE_MAX_SIZE );
			txtStdOut.setText( bufStdOut.toString() );
			txtStdOut.append( "" );
		} else {
			txtStdOut.append( strStdOutLatest );
		}
		// The pending text is cleared in both branches, because in the trimming branch it is
		// already part of the rebuilt text.
		strStdOutLatest = "";

		if( bufStdErr.length() > CONSOLE_MAX_SIZE ) {
			bufStdErr.delete( 0, bufStdErr.length() - CONSOLE_MAX_SIZE );
			txtStdErr.setText( bufStdErr.toString() );
			txtStdErr.append( "" );
		} else {
			txtStdErr.append( strStdErrLatest );
		}
		strStdErrLatest = "";
	}
}

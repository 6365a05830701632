/*
 * Settings screen that edits the three shared values in ApplicationCls through three spinners
 * whose positions equal the stored codes. onCreate reloads defaults and saved values, fills the
 * spinners and then selects the current values, so the adapters must exist before setSelection
 * runs. The OK button copies the positions back, saves them and shows a dialog that finishes with
 * RESULT_CANCELED. The homepage button, after confirmation, opens the site and finishes with
 * RESULT_OK, which makes MainActivity finish too.
 */
package jp.weltebex.kitabeforeafter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

public class SettingActivity extends Activity implements View.OnClickListener,AdapterView.OnItemSelectedListener {
	//***** Global
	public ApplicationCls		m_myApp;

	//***** Private
	private Button				m_btnReturn;
	private Button				m_btnKitaHP;

	private Spinner				m_spnResize;
	private Spinner				m_spnRevol;
	private Spinner				m_spnPinch;

	private TextView			m_stVer;
	private TextView			m_stMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);

		//***** 不揮発性対応: パラメータ位置付け, 不揮発データ読み込み
		m_myApp = (ApplicationCls)this.getApplication();
		// Same order as in MainActivity: defaults first, then stored values overwrite them.
		m_myApp.initPrm();
		m_myApp.readPreference();

		//***** コントロールと変数の位置付け
		m_btnReturn		= (Button)findViewById(R.id.IDBT_SET_RETURN);
		m_btnKitaHP		= (Button)findViewById(R.id.IDBT_SET_UPDATE);

		m_spnResize		= (Spinner)findViewById(R.id.IDSPN_SET_RESIZE);
		m_spnRevol		= (Spinner)findViewById(R.id.IDSPN_SET_REVOL);
		m_spnPinch		= (Spinner)findViewById(R.id.IDSPN_SET_PINCH);
		
		m_stVer		= (TextView)findViewById(R.id.IDST_SET_ABOUT2);
		m_stMsg		= (TextView)findViewById(R.id.IDST_SET_MSG);

		//***** イベント登録
		m_btnReturn.setOnClickListener(this);
		m_btnKitaHP.setOnClickListener(this);

		//***** スピナーの設定
		this.initSpinner();
		//***** コントロールセット
		this.setCntl();
	}

	//***** スピナー初期化
	private void initSpinner() {
		//***** 1.ﾘｻｲｽﾞｽﾋﾟﾅｰ設定
		//*** 0:ﾘｻｲｽﾞなし 1:1/2 2:1/3 3:1/4 4:1/5
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		// Item order defines the mapping: position i is stored code i, so "3．1/3" at position 2
		// becomes g_prmResize 2 and a sample size of 3 in MainActivity.
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter1.clear();
		adapter1.add("1．縮小しない");
		adapter1.add("2．1/2"); 
		adapter1.add("3．1/3"); 
		adapter1.add("4．1/4");
		adapter1.add("5．1/5");
		m_spnResize.setAdapter(adapter1);
		// The listener does nothing on selection; values reach ApplicationCls only through getCntl
		// on OK.
		m_spnResize.setOnItemSelectedListener(this);

		//***** 2.回転ｽﾋﾟﾅｰ設定
		//*** 0:OS設定に従う, 1:起動時の向きで固定, 2:縦固定, 3:横固定
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter2.clear();
		// Positions 0..3 match the modes handled by MainActivity's setDisplayMode.
		adapter2.add("OS設定に従う");
		adapter2.add("起動時の向きで固定");
		adapter2.add("常時、縦で固定");
		adapter2.add("常時、横で固定");
		m_spnRevol.setAdapter(adapter2);
		m_spnRevol.setOnItemSelectedListener(this);

		//***** 3.ピンチｽﾋﾟﾅｰ設定
		//*** 0:固定, 1:ピンチ使用
		ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter3.clear();
		// Position 0 makes MainActivity start its views in FIT_CENTER; position 1 skips that.
		adapter3.add("使用しない");
		adapter3.add("使用する");
		m_spnPinch.setAdapter(adapter3);
		m_spnPinch.setOnItemSelectedListener(this);
	}
	
	//***** コントロールセット
	private void setCntl(){
		int nPrmResize,nPrmRevol,nPrmPinch;
		String sVer,sMsg;
		
		//***** PREFERENCEからの読み込みとセット
		//[preference]g_prmResize(0:ﾘｻｲｽﾞなし, 1:1/2, 2:1/3, 3:1/4, 4:1/5)
    	nPrmResize	= m_myApp.g_prmResize;
    	// A stored value outside the adapter's five items, say 7, is shown as 0; the stored value
    	// itself changes only when OK saves.
    	if ((nPrmResize < 0) || (nPrmResize > 4)) {
    		nPrmResize = 0;
    	}
    	//[preference]g_prmRevol(0:OS設定に従う, 1:起動時の向きで固定, 2:縦固定, 3:横固定)
    	nPrmRevol	= m_myApp.g_prmRevol;
    	// Same guard for the four orientation items.
    	if ((nPrmRevol < 0) || (nPrmRevol > 3)) {
    		nPrmRevol = 0;
    	}
    	//[preference]g_prmPinch(0:固定, 1:Pinch)
    	nPrmPinch	= m_myApp.g_prmPinch;
    	// Same guard for the two pinch items.
    	if ((nPrmPinch < 0) || (nPrmPinch > 1)) {
    		nPrmPinch = 0;
    	}
    	//***** バージョン
    	sVer = m_myApp.g_prmVer;
    	//***** ヘルプ文字列
    	sMsg  = "「解像度縮小率」\n";
    	sMsg += "この値が小さいとアプリケーションが強制終了する場合があります。通常は３を指定します。\n\n";
    	sMsg += "「画面縦横切替」\n";
    	sMsg += "Android OSの回転設定に従うか、またはアプリケーション内で縦・横向きを固定化します。";
    	sMsg += "画面が回転した場合、表示中の画像はクリアされます。\n\n";
    	sMsg += "「ピンチイン／アウト」\n";
    	sMsg += "指で拡大・縮小・移動操作が行えます。";
    	
    	//***** 設定
		m_spnResize.setSelection(nPrmResize);
		m_spnRevol.setSelection(nPrmRevol);
		m_spnPinch.setSelection(nPrmPinch);

    	m_stVer.setText(sVer);
		m_stMsg.setText(sMsg);
	}

	//***** コントロールから読み込み
	private void getCntl(){
		// Positions are stored directly as codes, relying on the item order set in initSpinner.
		m_myApp.g_prmResize	= m_spnResize.getSelectedItemPosition();
		m_myApp.g_prmRevol	= m_spnRevol.getSelectedItemPosition();
		m_myApp.g_prmPinch	= m_spnPinch.getSelectedItemPosition();
	}
	
	//***** コントロールクリック
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.IDBT_SET_RETURN:		//***** ＯＫボタン
			this.getCntl();
			// Saving happens before the dialog appears, so the settings persist even if the dialog
			// is dismissed without pressing OK.
			m_myApp.savePreference();
			this.dispAlertDlgSavePreference();
			break;

		case R.id.IDBT_SET_UPDATE:		//***** ホームページボタン
			//*** Alert表示
			this.dispAlertDlgKittaHP();
			break;
		}
	}

	//***** プルダウンから選択
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	//***** プルダウンが選択されない場合は何もしない
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	//***** Alertダイアログ表示
	private void dispAlertDlgSavePreference(){
		AlertDialog.Builder alert = new AlertDialog.Builder(SettingActivity.this);
		alert.setTitle("設定保存");	//*** タイトル
		alert.setMessage("設定を保存しました。アプリケーションを起動し直してください。");	//*** 表示させるテキストの設定
		// RESULT_CANCELED makes MainActivity return without finishing; the message asks for a
		// restart because MainActivity applies settings only in onCreate.
		alert.setPositiveButton("ＯＫ", new DialogInterface.OnClickListener() {
			@Override
	        public void onClick(DialogInterface dialog, int which) {
				//*** ＯＫボタンが押されたら閉じる
				SettingActivity.this.setResult(RESULT_CANCELED);
				SettingActivity.this.finish();
	        }
		});
		// 作成   
		AlertDialog dlg = alert.create();
		//表示
		dlg.show();
	}

	//***** Alertダイアログ（確認）
	private void dispAlertDlgKittaHP(){
		AlertDialog.Builder alert = new AlertDialog.Builder(SettingActivity.this);
		alert.setTitle("ホームページへ接続");				//*** タイトル
		alert.setMessage("Exampleのホームページから最新のプログラムへ更新できる場合があります。接続してもよろしいですか？　(パケット通信料はご負担ください。)");	//*** 表示させるテキストの設定
		alert.setPositiveButton("はい", new DialogInterface.OnClickListener() {
			@Override
	        public void onClick(DialogInterface dialog, int which) {
				//*** ＹＥＳボタンが押されたら閉じる
				dispKittaWebsite();
				// RESULT_OK tells MainActivity to finish as well once this screen closes.
				setResult(RESULT_OK);
				finish();
	        }
		});
		// "No" only closes the dialog; the screen stays open.
		alert.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// Cancel時の処理
		alert.setCancelable(true);
		
		// 作成   
		AlertDialog dlg = alert.create();
		//表示
		dlg.show();
	}

    final String SITE_URL="http://homepage.example/android/";

	private void dispKittaWebsite() {
		// ACTION_VIEW hands the parsed address to whatever app handles it.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(SITE_URL));
		startActivity(i);
	}
}

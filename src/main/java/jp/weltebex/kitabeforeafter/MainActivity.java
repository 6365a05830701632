/*
 * Shows two images side by side, each taken from a gallery app or from the camera app. Select
 * buttons record the target slot (0 left, 1 right) and launch an external activity with a request
 * code. onActivityResult dispatches on that code, and dispPicturefromUri decodes the image,
 * downscaled by the resize setting, into the chosen slot with its path on the slot's button. The
 * pending URI and slot survive recreation through the instance state, so a result still lands
 * after the activity is rebuilt while another app is open. Settings are read from ApplicationCls
 * at creation; an OK result from the settings screen finishes this activity.
 */
package jp.weltebex.kitabeforeafter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends Activity implements View.OnClickListener {
	
	//***** Global
	public ApplicationCls		m_myApp;

	//***** Private
	private static final int	KITA_REQUEST_GALLERY = 0;	// アクティビティ遷移の判別用
	private static final int	KITA_REQUEST_CAPTURE = 1;	// アクティビティ遷移の判別用
	private static final int	KITA_SETTING_ACTIVITY = 2;	// アクティビティ遷移の判別用

	private Button				m_btnSelPic0;
	private Button				m_btnSelPic1;
	private Button				m_btnQuit;
	private Button				m_btnCamera;
	private Button				m_btnSettings;

	private MatrixImageView		m_imgView0;
	private MatrixImageView		m_imgView1;

	/**
	 * Set by getPhotoUri before the camera starts, or from the gallery result's data, and read by
	 * dispPicturefromUri.
	 */
	private Uri					m_picUri;
	/**
	 * -1 means no slot chosen yet; the camera result relies on this to pick the left slot.
	 */
	private int					m_nSelPicFlg;	// 0:左画像, 1:右画像

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		
		// Default for a fresh start; a saved instance state below overrides it with the slot
		// pending before recreation.
		m_nSelPicFlg	= -1;
		//***** ギャラリー・カメラ表示中に再生成された場合は選択先とURIを戻す
		if(savedInstanceState != null){
			m_picUri		= savedInstanceState.getParcelable("picUri");
			m_nSelPicFlg	= savedInstanceState.getInt("selPicFlg", -1);
		}
		
		//***** 不揮発性対応: パラメータ位置付け, 不揮発データ読み込み
		m_myApp = (ApplicationCls)this.getApplication();
		// initPrm must run before readPreference: it sets defaults and the version label, then
		// readPreference overwrites the three settings with stored ones.
		m_myApp.initPrm();
		m_myApp.readPreference();
		
		//***** コントロールと変数の位置付け
		m_btnSelPic0	= (Button)findViewById(R.id.IDBT_PICSEL0);
		m_btnSelPic1	= (Button)findViewById(R.id.IDBT_PICSEL1);
		m_btnQuit		= (Button)findViewById(R.id.IDBT_QUIT);
		m_btnCamera		= (Button)findViewById(R.id.IDBT_CAMERA);
		m_btnSettings	= (Button)findViewById(R.id.IDBT_SETTING);

		m_imgView0		= (MatrixImageView)findViewById(R.id.IDIMG_PIC0);
		m_imgView1		= (MatrixImageView)findViewById(R.id.IDIMG_PIC1);

		//***** イベント登録
		m_btnSelPic0.setOnClickListener(this);
		m_btnSelPic1.setOnClickListener(this);
		m_btnCamera.setOnClickListener(this);
		m_btnSettings.setOnClickListener(this);
		m_btnQuit.setOnClickListener(this);

	    //*** 回転対応
        setDisplayMode(m_myApp.g_prmRevol);
    	//*** 固定のとき初期表示をノーマルモードにする
    	if(m_myApp.g_prmPinch == 0 ){
			// Only with pinch off (0) are both views switched to FIT_CENTER so each whole image
			// fits its view; with pinch on this step is skipped.
			m_imgView0.setScaleType(ImageView.ScaleType.FIT_CENTER);
    		m_imgView1.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	}
	}

	//***** 再生成に備えて選択先とURIを保存
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate; without it a recreation during the camera would lose
		// the output URI.
		outState.putParcelable("picUri", m_picUri);
		outState.putInt("selPicFlg", m_nSelPicFlg);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	//***** コントロール押下
	@Override
	public void onClick(View v) {
		// The select buttons set the slot before opening the gallery; the camera button leaves the
		// slot as it is and onActivityResult decides it.
		switch(v.getId()){
		case R.id.IDBT_PICSEL0:
			m_nSelPicFlg	= 0;
			execMyGallery();
			break;
		case R.id.IDBT_PICSEL1:
			m_nSelPicFlg	= 1;
			execMyGallery();
			break;
		case R.id.IDBT_QUIT:	// 終了ボタン
			finish();
			break;
		case R.id.IDBT_CAMERA:	// カメラアプリ連携
			execMyCamera();
			break;
		case R.id.IDBT_SETTING:	// 設定ボタン
			dispSetting();
			break;
		}
	}

	//***** カメラ連携
    private void execMyCamera() {
    	// The MediaStore row is created before the camera starts so the camera writes into it; a
    	// cancelled capture deletes it in onActivityResult.
    	m_picUri = getPhotoUri();
    	Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, m_picUri);	// 画像保存先指定用URI
        startActivityForResult(intent, KITA_REQUEST_CAPTURE);
    }


    //***** ギャラリーアプリ起動
    private void execMyGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(intent, KITA_REQUEST_GALLERY);
    }
    
    //***** 設定画面表示
    private void dispSetting() {
    	Intent i	= new Intent(this, SettingActivity.class);
    	startActivityForResult(i, KITA_SETTING_ACTIVITY);
    }

    //***** アクティビティから戻ったときに起動
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == KITA_REQUEST_GALLERY ) {
            if( resultCode != Activity.RESULT_OK ){
            	// ギャラリーでの選択がされなかったため、未選択or直前画像のまま
            	return;
            }
            //***** ギャラリーからの戻りの場合（選択された場合）
            m_picUri	= data.getData();
           	dispPicturefromUri();
        }
        if (requestCode == KITA_REQUEST_CAPTURE ) {
        	//***** Camera
			if( resultCode != Activity.RESULT_OK ){
				//カメラでの選択がされなかったため、未選択or直前画像のまま（撮影前に作った空の登録は消す）
				if(m_picUri != null){
					// Removes the row getPhotoUri inserted, since no picture was written into it.
					getContentResolver().delete(m_picUri, null, null);
				}
				return;
			}
			//*** 撮影結果表示
			if(m_nSelPicFlg == -1) {
				// A slot never chosen (-1) means left; any earlier choice, 0 or 1, sends the photo
				// to the right. Example: pressing the left select button (0) and then the camera
				// gives slot 1.
				m_nSelPicFlg	= 0;
			}else{
				m_nSelPicFlg 	= 1;
			}
			dispPicturefromUri();
        }
        
        //***** 設定画面からの戻り
        if (requestCode == KITA_SETTING_ACTIVITY ) {
        	// SettingActivity returns RESULT_CANCELED after saving and RESULT_OK only after
        	// opening its homepage, so only the latter finishes this activity.
        	if( resultCode != Activity.RESULT_OK ){
        		//設定保存のみの場合は何もしない
        		return;
        	}
        	//ホームページへ接続した場合はアプリを終了する
        	finish();
        }
    }
    
    //***** 画像選択された場合の画像表示(URIからBitmap取得)
    private void dispPicturefromUri()
    {
    	// 表示する画像
    	Bitmap imgBmp;

        try {
            // 読み込み時の縮小率を計算する
            final int nResize = m_myApp.g_prmResize + 1;
            //*** BitmapをURIから取得
            imgBmp = getBitmapFromUri(m_picUri, nResize);

            //*** URIからパスを取得
            String sWk = XCom.getPathFromURI(getApplicationContext(), m_picUri);
            //*** 画像ViewにセットしてButtonにパスを表示
            	if(m_nSelPicFlg == 0){
            		m_imgView0.setImageBitmap(imgBmp);
            		m_btnSelPic0.setText(sWk);
        		}else{
        			m_imgView1.setImageBitmap(imgBmp);
        			m_btnSelPic1.setText(sWk);
           		}
		} catch (Exception e) {
            XCom.showToast(getApplicationContext(), "プログラムエラー(例外)が発生した為、処理を続行できませんでした。");
            XCom.showToast(getApplicationContext(), e.toString());
            XCom.showToast(getApplicationContext(), e.toString());
            XCom.showToast(getApplicationContext(), e.toString());
		}
    }

   
    //***** 画面回転
    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        // Only defers to the superclass.
        super.onConfigurationChanged(newConfiguration);
    }
    
    //***** URIからのBitmap取得（メモリ節約処理付き）
    public Bitmap getBitmapFromUri(Uri imageUri, int sampleSize) throws IOException {
 	    //*** [Option] メモリ節約
 	    final BitmapFactory.Options opts = new BitmapFactory.Options();
 	    // A sample size of N reads every Nth pixel in each dimension, so memory falls by about N
 	    // squared; 3 gives roughly one ninth.
 	    opts.inSampleSize = sampleSize;			//メモリ節約のため指定の縮小率で読み込む
 	    /*** サイズ変更したビットマップ保存用 ***/
 	    Bitmap resizeBitmap;
 	    ContentResolver conReslv = getContentResolver();
 	    InputStream inStream = conReslv.openInputStream(imageUri);
 	    try {
 	    	// The finally block closes the stream even when decoding throws; the exception then
 	    	// reaches dispPicturefromUri's catch.
 	    	resizeBitmap = BitmapFactory.decodeStream(inStream, null, opts);
 	    } finally {
 	    	inStream.close();
 	    }
 	    return resizeBitmap;
    }
    
    //***** 画面回転対応
    private void setDisplayMode(final int nMode) {
    	Configuration config;
    	
    	// Mode 0 and any value outside 1..3 make no call, leaving orientation to the system.
    	switch( nMode ){
    	case 1:
    		//*** 起動時の向きで固定
    		config = getResources().getConfiguration();
    		// Locks to the orientation current at creation; an orientation reported as neither
    		// portrait nor landscape leaves it unlocked.
    		if(config.orientation == Configuration.ORIENTATION_PORTRAIT){
    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    		}else if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    		}
    		break;
    	case 2:
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    		break;
    	case 3:
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    		break;
    	}
    }
    
	//***** 画像保存場所（データ）の取得
	private String getDirPath(){
	    // Stays empty when the storage root cannot be written.
	    String dirPath = "";
	    File imageDir = null;
	    File extStorageDir = Environment.getExternalStorageDirectory();

	    if (extStorageDir.canWrite()) {
	    	// The directory is the storage root itself, so mkdirs only acts when that root is
	    	// missing.
	    	imageDir = new File(extStorageDir.getPath());
	    }
	    if (imageDir != null) {
	        if (!imageDir.exists()) {
	        	imageDir.mkdirs();	// なければ、フォルダ作成
	        }
	        if (imageDir.canWrite()) {
	        	dirPath = imageDir.getPath();
	        }
	    }
	    return dirPath;
	}
	
	//***** URI取得
	private Uri getPhotoUri(){
		// One timestamp feeds the file name, the title and DATE_TAKEN, so all three agree; the
		// name pattern is yyyyMMdd_HHmmss followed by ".jpg".
		long currentTimeMillis = System.currentTimeMillis();
	
		Date today = new Date(currentTimeMillis);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
	
		final String dateTime = dateFormat.format(today);
		final String path = getDirPath();
		final String name = dateTime + ".jpg";
		final String attachName = path + "/" + name;
	
		//***** URIの生成
		File tmpFile = new File(attachName);
		final ContentValues values = new ContentValues();
	
		//*** URI用の既存の値設定
		values.put(Media.TITLE, dateTime);
		values.put(Media.DISPLAY_NAME, name);
		values.put(Media.MIME_TYPE, "image/jpeg");
		values.put(Media.DATA, attachName);
		values.put(Media.DATE_TAKEN, currentTimeMillis);
		//*** ファイルが存在するなら登録（微妙）
		if (tmpFile.exists()) {
			values.put(Images.Media.SIZE, tmpFile.length());
		}
	
		//*** Return
		final ContentResolver cr = getContentResolver();
		// insert registers the row under external images and returns its content URI, which
		// becomes the camera's output target and m_picUri.
		final Uri uri = cr.insert(Media.EXTERNAL_CONTENT_URI, values);	//URIの生成と登録
		return uri;
	}

}

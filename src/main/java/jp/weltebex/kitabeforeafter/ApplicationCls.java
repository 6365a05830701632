/*
 * Holds the three display settings shared by both activities (resize index, orientation mode,
 * pinch flag) plus a version label, and moves the settings to and from the private "myPref"
 * SharedPreferences store. Callers run initPrm first to set defaults and build the version label,
 * then readPreference to overwrite the settings with stored values. savePreference writes the
 * current values back.
 */
package jp.weltebex.kitabeforeafter;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ApplicationCls extends Application {
    
	//***** 不揮発性対応
    //*** 環境設定用パラメータ
    int		g_prmResize;		//( 0:リサイズなし, 1:1/2, 2:1/3, 3:1/4, 4:1/5)
    int		g_prmRevol;			//( 0:OS設定に従う, 1:起動時の向きで固定, 2:縦固定, 3:横固定)
    int		g_prmPinch;			//( 0:固定, 1:Pinch)
	//*** バージョン情報
    String g_prmVer;

    //***** 不揮発性対応（パラメータ初期化）
    public void initPrm(){
        //*** デフォルトは起動時の向きで固定
        g_prmResize	= 2;
        g_prmRevol	= 1;
        g_prmPinch	= 0;
        
        //*** バージョン情報をセット
        PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo("jp.weltebex.kitabeforeafter", PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {        		    
			e.printStackTrace();		
		}
		// The label joins versionCode and versionName, so code 3 with name "1.2" gives "Version. 3
		// ( 1.2)".
		g_prmVer  = "Version. " + packageInfo.versionCode;
		g_prmVer += " ( " + packageInfo.versionName;
		g_prmVer += ")";
    }

    //***** preferenceからの設定読み込み
	public int readPreference(){
		// The fallback values 2, 1 and 0 equal initPrm's defaults, so a first run with nothing
		// saved gets the same settings.
		SharedPreferences pref	= getSharedPreferences("myPref", MODE_PRIVATE);
    	// コンフィグ画面表示時は「設定パラメータ」
        //[ApplicationCls]g_prmResize(0:ﾘｻｲｽﾞなし, 1:1/2, 2:1/3, 3:1/4, 4:1/5)
    	g_prmResize	= pref.getInt("resize", 2);
    	g_prmRevol	= pref.getInt("revol", 1);
	    g_prmPinch	= pref.getInt("pinch", 0);
		return 0;
	}
	
	//***** Preferenceへの設定保存
	public int savePreference(){
		SharedPreferences pref	= getSharedPreferences("myPref", MODE_PRIVATE);
		SharedPreferences.Editor e	= pref.edit();
	    e.putInt("resize", g_prmResize);
	    e.putInt("revol", g_prmRevol);
	    e.putInt("pinch", g_prmPinch);
	    // commit writes synchronously before returning, so a readPreference in the next activity
	    // created sees the new values.
	    e.commit();
		return 0;
	}
}

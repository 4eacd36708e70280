/*
 * Shows the installed package's version name, prefixed with "v", on the version screen.
 */
package com.lormenia.ui.setting;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.lormenia.R;

/**
 * 메뉴명 : 설정 > 버전 정보
 *
 */
public class SettingVersionActivity extends Activity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.setting_version_activity);
        
        // 버전 정보 표시. 
		try {
			// Looks up this app's own package. If the lookup throws, the text view keeps the text
			// the layout gave it.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = packageInfo.versionName;
			
			TextView versionInfo = (TextView)findViewById(R.id.txt_version_info);
			// For example, a versionName of 2.1.0 is shown as v2.1.0.
			versionInfo.setText("v"+version);
		}
		// 현재 패키지를 가져올 수 없을 때 (그럴일은 없겠지만...).
		catch (PackageManager.NameNotFoundException e) { 
		}
    }
}

package com.lormenia.ui;

import android.content.Intent;

/**
 * 내 음악 및 설정까지는 TabActivity 안에 포함되어 있기 때문에 일반적인 Activity로 페이지 이동, 백 버튼 클릭을
 * 처리 할 수 없어 TabActivity를 상속받은 Activity에서 구현되여야 할 기능
 * 
 */
public interface NavigationActivity {

	/** 백버튼 클릭 */
	public void onBackPressed(boolean topTabFragment);

	/**
	 * history 설정 및 current keystring 획득용
	 * 
	 * @param historyKey
	 * @param data
	 */
	public void goNextHistory(String historyKey, Intent data);

}
// end interface

/*
 * Builds a lookup table of popup and toast message descriptions keyed by integer type, and binds
 * each entry to one shared MethodGateway. The constructor stores the gateway and then fills the
 * table, so every entry added there receives a non-null gateway. Entries go in through
 * createPopupMessageDescription, which keeps only the first description for each type. Callers
 * read the live table through getMessageDescriptionTable. release empties the table and drops it,
 * so that getter returns null afterwards.
 */
package com.lormenia.player.message;

import com.lormenia.player.util.Log;

import java.util.Hashtable;

public class PopupMessageSet {
	/**
	 * Keyed by MessageDescription.getType(). It stays null until createMessageDescriptionList
	 * runs, and becomes null again after release.
	 */
	private Hashtable<Integer,MessageDescription> popupMessageDescriptionTable = null;
	/**
	 * Handed to every description that createPopupMessageDescription accepts.
	 */
	private MethodGateway mMethodGateway = null;
	public PopupMessageSet(MethodGateway _methodGateway) {
		mMethodGateway = _methodGateway;
		// Runs after the gateway is assigned, so each entry stores the real gateway and not null.
		createMessageDescriptionList();
	}
	
	/**
	 * Each call builds a new table, so calling it again discards every entry added before,
	 * including ones registered from outside. Each entry takes a type, a title, a body text, a
	 * display kind and then up to three string-or-null arguments. The display kind is either a
	 * MessageDescription constant or a bare number.
	 */
	public void createMessageDescriptionList() {
		popupMessageDescriptionTable = new Hashtable<Integer,MessageDescription>();
		// 알림
		createPopupMessageDescription(new MessageDescription(1,
				"알림","접속망이 변경되었습니다.",MessageDescription.MESSAGE_TOAST,"doNothing",null));
		
		// 업데이트 
		createPopupMessageDescription(new MessageDescription(2,
				"자동 업데이트","업데이트를 \n진행 하시겠습니까?\n업데이트를 계속 진행 하려면\n플레이어가 종료 됩니다.",MessageDescription.MESSAGE_POPUP_YESNO_BUTTON_CHECKBOX,
				"updatePlayer",
				"reInitializationUsingHandler"));
		
		// 알림
		createPopupMessageDescription(new MessageDescription(3,
				"알림","설정을 완료 했습니다.",MessageDescription.MESSAGE_TOAST,null,null));
		
		// 이어 보기
		createPopupMessageDescription(new MessageDescription(
				4,
				"이어 보기",
				"재생 중단된 콘텐츠를\n이어서 보시겠습니까?",MessageDescription.MESSAGE_POPUP_YESNO_BUTTON,"contineuStreamingPlay",
				"firstStreamingplay",
				"playerExitHandler"));
		// 알림
		createPopupMessageDescription(new MessageDescription(5,
				"알림","다음 파일이 없습니다.",MessageDescription.MESSAGE_TOAST,null,null));
		
		// Types are not contiguous and need not appear in order, because the table uses them only
		// as keys. Order matters only for duplicates: this first type 19 entry, with null
		// arguments, is the one that is kept.
		createPopupMessageDescription(new MessageDescription(19,
				"알림","이전 파일이 없습니다.",MessageDescription.MESSAGE_TOAST,null,null));
		
		// Same type as above, so this entry is skipped by createPopupMessageDescription
		createPopupMessageDescription(new MessageDescription(19,
				"알림","이전 파일이 없습니다.",MessageDescription.MESSAGE_TOAST,"doNothing",null));
		// 벨소리 
		createPopupMessageDescription(new MessageDescription(7,
				"벨소리",
				"벨소리 설정\n하시겠습니까?",MessageDescription.MESSAGE_POPUP_YESNO_BUTTON,"setRingtone",null));
		
		// Type 41 sits between types 7 and 8. Position in this list has no effect on lookup.
		createPopupMessageDescription(new MessageDescription(41,
				"벨소리 설정 확인",
				"삭제된 콘텐츠입니다.확인 후\n벨소리 설정을 해주시기 바랍니다.",MessageDescription.MESSAGE_POPUP_OK_BUTTON,"doNothing",null));
		// 벨소리 완료 다이얼로그
		createPopupMessageDescription(new MessageDescription(8,
				"벨소리",
				"벨소리 설정 완료하였습니다.",MessageDescription.MESSAGE_TOAST,"doNothing",null));
		
		// 파일 있음 
		createPopupMessageDescription(new MessageDescription(
				11,
				"파일 있음",
				"동일한 콘텐츠가\n존재합니다.\n재생하시겠습니까?",MessageDescription.MESSAGE_POPUP_YESNO_BUTTON,"goReadyState",
				"playerExitHandler"));
		// download comp
		createPopupMessageDescription(new MessageDescription(
				12,
				"다운로드 완료",
				"다운로드가 완료되었습니다.\n재생하시겠습니까?",MessageDescription.MESSAGE_POPUP_YESNO_BUTTON,"goReadyState",
				"playerExitHandler"));
		// download continue
		createPopupMessageDescription(new MessageDescription(
				13,
				"이어 받기",
				"다운로드가 미완료 된\n콘텐츠입니다.\n이어받기 하시겠습니까?",MessageDescription.MESSAGE_POPUP_YESNO_BUTTON,"goDownloadState",
				"playerExitHandler"));

		// 오류
		createPopupMessageDescription(new MessageDescription(22,
				"오류",
				"DRM을 초기화하는데 실패하였습니다.",2003,"doNext",null));
		// 오류
		createPopupMessageDescription(new MessageDescription(21,
				"오류",
				"DRM 서비스에\n 접속하는데 실패하였습니다.",2003,"doNext",null));
		// 인증서
		createPopupMessageDescription(new MessageDescription(
				20,
				"인증서",
				"DRM 서비스에 \n접속하는데 실패하였습니다.\nShow 로그인이 필요합니다.\n로그인하시겠습니까?",2002,
				"showOllehMarketLogin",
				"doNext"));
		
		// 오류
		createPopupMessageDescription(new MessageDescription(24,
				"오류",
				"DRM 파일을 \n여는데 실패하였습니다.",2003,"doNext",null));
		// 오류
		createPopupMessageDescription(new MessageDescription(25,
				"오류",
				"DRM Container 정보를 \n읽는데 실패하였습니다.",2003,"doNext",null));
		
		// 재생 권한
		createPopupMessageDescription(new MessageDescription(
				29,
				"재생 권한",
				"재생 권한이 없는 파일입니다.\n권한을 다운로드 하시겠습니까?",2002,
				"getDRMLicense",
				"doNext"));
		
		//재생 권한
		createPopupMessageDescription(new MessageDescription(
				16,
				"재생 권한",
				"미 구매 콘텐츠이거나\n유효하지 않은 콘텐츠 입니다.\n 구매페이지로 이동하시겠습니까?",2002,
				"showOllehMarketRO",
				"doNext"));
		// 재생 권한
		createPopupMessageDescription(new MessageDescription(
				17,
				"재생 권한",
				"재생 권한을 다운로드 할 수 없습니다.",2001,
				"doNext",null));
		// 재생 권한
		createPopupMessageDescription(new MessageDescription(
				40,
				"재생 권한",
				"콘텐츠 이용에 필요한\n권한을 가져오지 못했습니다.",2001,
				"doNext",null));
		
		// 재생 권한
		createPopupMessageDescription(new MessageDescription(
				18,
				"재생 권한",
				"재생 권한이 없는 파일입니다.",2001,
				"doNext",null));
		
		// 오류
		createPopupMessageDescription(new MessageDescription(26,
				"오류",
				"재생 권한을 \n적용하는데 실패하였습니다.",2003,"doNext",null));
		
		// 오류
		createPopupMessageDescription(new MessageDescription(27,
				"오류",
				"DRM 시스템 오류가 발생하여\n파일을 재생할 수 없습니다.",2001,"doNext",null));
		// 인증서
		createPopupMessageDescription(new MessageDescription(28,
				"인증서",
				"인증서 오류가 발생하여\n 재생할 수 없습니다.",2001,"doNext",null));
		// 오류
		createPopupMessageDescription(new MessageDescription(30,
				"오류",
				"DRM 네트워크 오류가 발생하여\n파일을 재생할 수 없습니다.",2001,"doNext",null));
		// 오류 
		createPopupMessageDescription(new MessageDescription(34,
				"오류",
				"DRM 오류가 발생하여\n파일을 재생할 수 없습니다.",2001,"doNext",null));

		// 오류
		createPopupMessageDescription(new MessageDescription(
				39,
				"오류",
				"DRM 서비스에\n 접속하는데 실패하였습니다.",2003,"playerExitHandler",null));
		// 안내 
		createPopupMessageDescription(new MessageDescription(
				37,
				"안내",
				"DRM 서비스가\n설치되어 있지 않습니다.\n설치 페이지로\n이동하시겠습니까?",2002,
				"showDRMServiceInstall",
				"playerExitHandler"));
		// 인증서 안내 
		createPopupMessageDescription(new MessageDescription(
				38,
				"DRM 인증서 안내",
				"인증서를 필요로하는 콘텐츠\n입니다.인증서는 정보 보호를\n위해 3G/KT IWLAN 망으로 제공하고있습니다.3G/KT IWLAN 망을 이용해 주세요.\n(패킷 과금이 발생하지 않습니다.)",2001,"showWiFiSetting",null));
		
		// 안내
		createPopupMessageDescription(new MessageDescription(
				36,
				"안내",
				"미디어 보관함이 \n설치되어 있지 않습니다.\n설치 페이지로\n이동하시겠습니까?",MessageDescription.MESSAGE_POPUP_YESNO_BUTTON,
				"doStoreFront",
				"playerExitHandler"));
	}
	
	/**
	 * The first description registered for a type wins, and later ones are dropped without any
	 * error or log. For example, the second type 19 entry above is never stored and never gets the
	 * gateway. The table must exist, so this must not be called after release until
	 * createMessageDescriptionList has run again.
	 */
	public void createPopupMessageDescription(MessageDescription _popupMessageDescription) {
		// The check comes before setMethodGateway, so a rejected duplicate is never bound to the
		// gateway.
		if(!popupMessageDescriptionTable.containsKey(_popupMessageDescription.getType())) {
			_popupMessageDescription.setMethodGateway(mMethodGateway);
			popupMessageDescriptionTable.put(_popupMessageDescription.getType(), _popupMessageDescription);
		}
	}
	
	/**
	 * Returns the live table and not a copy, so a caller's changes alter this set. After release
	 * this returns null.
	 */
	public Hashtable<Integer,MessageDescription> getMessageDescriptionTable() {
		return popupMessageDescriptionTable;
	}
	
	public void release() {
		// Clearing before dropping the reference also empties the table for any caller still
		// holding it from getMessageDescriptionTable.
		popupMessageDescriptionTable.clear();
		popupMessageDescriptionTable = null;
	}
	
	/**
	 * Only logs. The garbage collector decides when, or whether, this runs.
	 */
	@Override
	public void finalize() {
		Log.d("PopupMessageSet", "Freed");
	}
}

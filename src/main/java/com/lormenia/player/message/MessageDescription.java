package com.lormenia.player.message;

/**
 * 개별 에러 메시지가 가질 정보를 지니는 객체
 * 
 */
public class MessageDescription {
	/**
	 * 에러 메시지 종류 값
	 */
	private int mType = 0;
	/**
	 * 메시지 핸들이 어떤 종류인지 나타내는 변수
	 */
	private int mMessageHandleKind = 0;
	/**
	 * 메시지 창의 오프닝 타이틀에 대한 변수 ex)"오류" or "안내"
	 */
	private String mPopupTitle = null;
	/**
	 * 메시지 창에 보여지는 메시지에 대한 변수로, 오류 처리에 대한 안내 메시지가 포함된다.
	 */
	private String mPopupMessage = null;
	/**
	 * 사용자 선택에 따른 페이지 처리가 필요한 경우 사용자가 각 요소를 선택했을 경우 실행될 핸들러
	 */
	private String mFirstHandlerName = null;
	private String mSecondHandlerName = null;
	private String mBackHandlerName = null;
	/**
	 * 에러 메시지를 출력하고 처리할 게이트웨이 객체
	 */
	private MethodGateway mMethodGateway = null;
	/**
	 * 개별 에러 메시지의 처리 종류를 선택 instance value
	 */
	public static final int MESSAGE_POPUP_OK_BUTTON = 2001;
	/**
	 * Handle kinds are compared by value, so each of these numbers must stay distinct.
	 */
	public static final int MESSAGE_POPUP_YESNO_BUTTON = 2002;
	public static final int MESSAGE_TOAST = 2003;
	public static final int MESSAGE_NO_POPUP = 2004;
	public static final int MESSAGE_POPUP_YESNO_BUTTON_CHECKBOX = 2005;

	public MessageDescription(int type, String popTitle, String popMessage,
			int messageHandleKind, String firstHandlerName,
			String secondHandlerName) {
		this.mType = type;
		this.mPopupTitle = popTitle;
		this.mPopupMessage = popMessage;
		this.mMessageHandleKind = messageHandleKind;
		this.mFirstHandlerName = firstHandlerName;
		this.mSecondHandlerName = secondHandlerName;
		// The back action reuses the second handler here, so a message with only an OK handler has
		// a null back handler.
		this.mBackHandlerName = secondHandlerName;
	}

	public MessageDescription(int type, String popTitle, String popMessage,
			int messageHandleKind, String firstHandlerName,
			String secondHandlerName, String backHandlerName) {
		this.mType = type;
		this.mPopupTitle = popTitle;
		this.mPopupMessage = popMessage;
		this.mMessageHandleKind = messageHandleKind;
		this.mFirstHandlerName = firstHandlerName;
		this.mSecondHandlerName = secondHandlerName;
		this.mBackHandlerName = backHandlerName;
	}

	/**
	 * 게이트웨이 객체를 설정하는 메소드
	 * 
	 * @param newMethodGateway
	 *            게이트웨이 객체
	 */
	public void setMethodGateway(MethodGateway newMethodGateway) {
		// This stays null until ErrorMessageSet registers the description. A description skipped
		// as a duplicate type keeps null.
		mMethodGateway = newMethodGateway;
	}

	/**
	 * 개별 에러 객제의 팝업 메시지 창의 오프닝 타이틀에 대한 변수 ex)"오류" or "안내"
	 * 
	 * @return mPopupTitle 개별 에러 객제의 팝업 메시지 창의 오프닝 타이틀에 대한 변수
	 */
	public String getPopupTitle() {
		// A MESSAGE_NO_POPUP message returns null here even when a title was given, so callers
		// must handle null. The same rule applies to the message text.
		return (mMessageHandleKind == MESSAGE_NO_POPUP) ? null : mPopupTitle;
	}

	/**
	 * 개별 에러 객제의 팝업 메시지 창에 보여지는 메시지에 대한 변수로, 오류 처리에 대한 안내 메시지가 포함됨
	 * 
	 * @return mPopupMessage 개별 에러 객제의 팝업 메시지 창에 보여지는 메시지에 대한 변수로, 오류 처리에
	 *         대한 안내 메시지가 포함됨
	 */
	public String getPopupMessage() {
		return (mMessageHandleKind == MESSAGE_NO_POPUP) ? null : mPopupMessage;
	}

	public boolean isNoMessagePopup() {
		return (mMessageHandleKind == MESSAGE_NO_POPUP) ? true : false;
	}

	/**
	 * 개별 에러의 핸들 방침을 선택하기 위한 instance value값
	 * 
	 * @return mMessageHandleKind 개별 에러의 핸들 방침을 선택하기 위한 instance value값
	 */
	public int getMessageHandleKind() {
		return mMessageHandleKind;
	}

	/**
	 * 게이트웨이 객체
	 * 
	 * @return mMethodGateway 게이트웨이 객체
	 */
	public MethodGateway getMethodGateway() {
		return mMethodGateway;
	}

	/**
	 * 사용자 선택에 따른 페이지 처리가 필요한 경우 사용자가 각 요소(버튼, 체크박스 등)를 선택했을 경우 실행될 핸들러
	 * 
	 * @return mFirstHandlerName,mSecondHandlerName,mBackHandlerName 사용자 선택에 따른
	 *         페이지 처리가 필요한 경우 사용자가 각 요소(버튼, 체크박스 등)를 선택했을 경우 실행될 핸들러
	 */
	public String getFirstHandlerName() {
		return mFirstHandlerName;
	}

	public String getSecondHandlerName() {
		return mSecondHandlerName;
	}

	public String getBackHandlerName() {
		return mBackHandlerName;
	}

	public int getType() {
		// ErrorMessageSet uses this value as the table key.
		return mType;
	}
}

/*
 * Builds a lookup table of player error descriptions keyed by numeric error code, each holding a
 * title, a message, a display kind (toast, OK popup or yes/no popup) and handler names given as
 * strings. The constructor fills the table once, and every stored description is handed the same
 * gateway object this set was created with. Callers read entries through
 * getMessageDescriptionTable. For the retryable network codes, getMessageDescriptionWhenErrorRetry
 * uses a retry counter kept in the shared SingletonRegistry config to decide whether to offer the
 * retry entry again or fall back to code 53. release() empties the table, so no lookup works again
 * until createMessageDescriptionList runs.
 */
package com.lormenia.player.message;

import com.lormenia.player.initialization.SingletonRegistry;
import com.lormenia.player.util.Log;

import java.util.Hashtable;

/**
 * OMP Player 가 사용하는 에러 메시지를 미리 만들어서 전체 에러 메시지 리스트(Hashtable)을 만들고 에러를 처리할 핸들러도
 * 함께 설정한다. 플레이어가 구동하다가 에러가 발생했을 경우 ErrorMessageSet에 만들어진 에러메시지 리스트와
 * 에러 메시지 정보를 바탕으로 사용자에게 팝업메시지를 보여주고 에러를 핸들링한다.
 * 
 */
public class ErrorMessageSet {
	/**
	 * Hashtable 형태로 저장된 에러 메시지 테이블
	 */
	private Hashtable<Integer, MessageDescription> errorMessageDescriptionTable = null;
	/**
	 * 게이트웨이
	 */
	private MethodGateway mMethodGateway = null;
	/**
	 * 최대 에러 재시도 횟수
	 */
	private final int NUM_OF_ERROR_RETRY = 3;
	/**
	 * 마지막 에러로 발생한 에러 메시지 여부
	 */
	private boolean isEndingErrorOccurred = false;
	
	/**
	 * 에러 메시지 리스트를 활용하기 위한 생성자
	 * 
	 * @param methodGateway
	 *            게이트웨이
	 */
	public ErrorMessageSet(MethodGateway methodGateway) {
		// The gateway must be stored before the table is built, because
		// createErrorMessageDescription copies mMethodGateway into every entry; swapping these two
		// lines would leave each description with a null gateway.
		mMethodGateway = methodGateway;
		this.createMessageDescriptionList();
	}

	/**
	 * 에러 메시지 리스트 생성 메소드
	 */
	public void createMessageDescriptionList() {
		// Each call starts from a new empty table, so calling this again after release(), which
		// nulls the field, rebuilds the full set.
		errorMessageDescriptionTable = new Hashtable<Integer, MessageDescription>();

		// ERROR 1~6
		createErrorMessageDescription(new MessageDescription(1, "오류",
				"USIM 카드를 장착해 주십시오.\n"
						+ "플레이어를 종료합니다.",
				MessageDescription.MESSAGE_TOAST,
				"playerExitHandler", null));
		// The key is the code alone, so the order of these calls does not affect lookups; 18 is
		// added before 17 and both are still found by code.
		createErrorMessageDescription(new MessageDescription(2, "오류",
				"불법 복제된 어플리케이션입니다.\n"
						+ "플레이어를 종료합니다.",
				MessageDescription.MESSAGE_TOAST,
				"playerExitHandler", null));
		createErrorMessageDescription(new MessageDescription(3, "오류",
				"보관함 연결 중 오류가 발생하였습니다.\n"
						+ "플레이어를 종료합니다.",
				MessageDescription.MESSAGE_TOAST,
				"playerExitHandler", null));
		createErrorMessageDescription(new MessageDescription(4, "오류",
				"초기화 중 오류가 발생하였습니다.\n"
						+ "잠시 후  다시 실행하십시오.",
				MessageDescription.MESSAGE_TOAST,
				"playerExitHandler", null));
		createErrorMessageDescription(new MessageDescription(5, "오류",
				"연동 방법이 올바르지 않습니다.\n"
						+ "플레이어를 종료합니다.",
				MessageDescription.MESSAGE_TOAST,
				"playerExitHandler", null));

		// Error 17~31(Network Error)
		createErrorMessageDescription(new MessageDescription(18, "오류",
				"WCDMA연결이\n차단 되어 있습니다.\nWCDMA 연결 차단\n해제 후 이용하십시요.",
				MessageDescription.MESSAGE_POPUP_OK_BUTTON, "playerExitHandler", null));
		createErrorMessageDescription(new MessageDescription(17, "안내",
				"데이터 로밍을\n지원하지 않는 서비스 입니다.",
				MessageDescription.MESSAGE_POPUP_OK_BUTTON, "playerExitHandler", null));
		createErrorMessageDescription(new MessageDescription(21, "오류",
				"WCDMA 모뎀 접속 중에는\nWCDMA 네트워크 서비스를\n이용할 수 없습니다.",
				MessageDescription.MESSAGE_POPUP_OK_BUTTON,
				"playerExitHandler", null));
		createErrorMessageDescription(new MessageDescription(27, "오류",
				"WCDMA & Olleh Wi-Fi Zone\n전용 서비스입니다.\n접속된 무선랜 해제 후\n이용하실 수 있습니다.",
				MessageDescription.MESSAGE_POPUP_OK_BUTTON, "playerExitHandler", null));

		createErrorMessageDescription(new MessageDescription(20, "오류",
				"선택하신 서비스는\n무선랜을 통해서\n이용하실 수 없습니다.\n무선랜 연결 종료 후\n이용하십시오.",
				MessageDescription.MESSAGE_POPUP_OK_BUTTON, "playerExitHandler", null));
		createErrorMessageDescription(new MessageDescription(28, "오류",
				"I-WLAN 이 연결되어\n있지 않습니다.\n보안이 제공되는 안전한\n서비스를 위해 I-WLAN을\n연결한 후 이용하여 주십시오.",
				MessageDescription.MESSAGE_POPUP_OK_BUTTON, "playerExitHandler", null));
		// Codes 28 and 29 carry identical text but remain separate keys, so either code finds an
		// entry.
		createErrorMessageDescription(new MessageDescription(29, "오류",
				"I-WLAN 이 연결되어\n있지 않습니다.\n보안이 제공되는 안전한\n서비스를 위해 I-WLAN을\n연결한 후 이용하여 주십시오.",
				MessageDescription.MESSAGE_POPUP_OK_BUTTON, "playerExitHandler", null));
		createErrorMessageDescription(new MessageDescription(31, "오류",
				"선택하신 Application은\nWiFi 네트워크에서\n실행 하실 수 없습니다.\nWCDMA 네트워크에 연결한 후\n다시 실행하여 주십시오.",
				MessageDescription.MESSAGE_POPUP_OK_BUTTON, "playerExitHandler", null));
		createErrorMessageDescription(new MessageDescription(22, "오류",
				"선택하신 서비스는 네스팟이\n아닌 무선랜을 통해서는 이용\n하실 수 없습니다.\n현재 접속된 무선랜 접속\n해제 후 이용하십시오.",
				MessageDescription.MESSAGE_POPUP_OK_BUTTON, "playerExitHandler", null));
		createErrorMessageDescription(new MessageDescription(23, "오류",
				"현재 접속된 무선랜에서는\n제공되지 않는 서비스입니다.\n현재 접속된 무선랜 접속\n해제 후 이용하십시오.",
				MessageDescription.MESSAGE_POPUP_OK_BUTTON, "playerExitHandler", null));
		
		createErrorMessageDescription(new MessageDescription(24, "오류",
				"망 접속 중\n오류가 발생하였습니다.\n플레이어를 종료합니다.",
				MessageDescription.MESSAGE_POPUP_OK_BUTTON,
				"playerExitHandler", null));
		// Yes/no popups carry two handler names, and the constructor also makes
		// "playerExitHandler" the back handler for this entry.
		createErrorMessageDescription(new MessageDescription(25, "알림",
				"무선랜 접속이 끊겼습니다.\nWCDMA를 이용해\n재접속 하시겠습니까?",
				MessageDescription.MESSAGE_POPUP_YESNO_BUTTON,
				"reInitializationUsingHandler", "playerExitHandler"));

		// Code 53 is also what getMessageDescriptionWhenErrorRetry returns once the retry limit is
		// reached, so that path depends on this entry being present.
		createErrorMessageDescription(new MessageDescription(53, "오류",
				"네트워크 상태가\n좋지 않습니다.\n 잠시 후에 다시\n시도해 주십시오.",
				MessageDescription.MESSAGE_POPUP_OK_BUTTON, "playerExitHandler", null));
		createErrorMessageDescription(new MessageDescription(
				26, "오류",
				"네트워크 접속망이\n변경되었습니다.\n다시 시도해 주십시오.",
				MessageDescription.MESSAGE_POPUP_OK_BUTTON, "playerExitHandler", null));

		// ERROR 49~57 (Download Error)
		createErrorMessageDescription(new MessageDescription(
				52, "오류",
				"다운로드 완료 중\n문제가 발생하였습니다.\n다시 시도하시겠습니까?",
				MessageDescription.MESSAGE_POPUP_YESNO_BUTTON,
				"reInitializationUsingHandler", "playerExitHandler"));
		// Codes 50 and 52 are the only codes isRetryErrorMessage and
		// getMessageDescriptionWhenErrorRetry accept; while the retry count is under the limit,
		// that method returns the stored entry for the code.
		createErrorMessageDescription(new MessageDescription(
				50, "오류",
				"네트워크\n상태가 좋지 않습니다.\n다시 연결하시겠습니까?",
				MessageDescription.MESSAGE_POPUP_YESNO_BUTTON,
				"reInitializationUsingHandler", "playerExitHandler"));
		createErrorMessageDescription(new MessageDescription(
				49, "오류",
				"잘못된 URL입니다.\n플레이어를 종료합니다.",
				MessageDescription.MESSAGE_POPUP_OK_BUTTON,
				"playerExitHandler", null));
		createErrorMessageDescription(new MessageDescription(
				51, "오류",
				"다운로드 요청이\n실패하였습니다.\n플레이어를 종료합니다.",
				MessageDescription.MESSAGE_POPUP_OK_BUTTON,
				"playerExitHandler", null));
		createErrorMessageDescription(new MessageDescription(
				54, "오류",
				"다운로드 할 파일이\n이미 있습니다.\n플레이어를 종료합니다.",
				MessageDescription.MESSAGE_POPUP_OK_BUTTON,
				"playerExitHandler", null));
		createErrorMessageDescription(new MessageDescription(
				55, "오류",
				"파일을 여는데\n실패하였습니다.\n플레이어를 종료합니다.",
				MessageDescription.MESSAGE_POPUP_OK_BUTTON,
				"playerExitHandler", null));
		createErrorMessageDescription(new MessageDescription(
				56, "오류",
				"다운로드에 필요한\n휴대폰 정보를 얻어오는 데\n실패하였습니다.",
				MessageDescription.MESSAGE_POPUP_OK_BUTTON,
				"playerExitHandler", null));
		createErrorMessageDescription(new MessageDescription(
				57, "오류",
				"다운로드 중\n오류가 발생하였습니다.\n플레이어를 종료합니다.",
				MessageDescription.MESSAGE_POPUP_OK_BUTTON,
				"playerExitHandler", null));

		// ERROR 58~59(Storage Error)
		createErrorMessageDescription(new MessageDescription(
				58, "저장공간 부족",
				"저장 공간이 부족합니다.\n"
						+ "보관된 콘텐츠를\n삭제 후 다시 시도하십시오.",
				MessageDescription.MESSAGE_POPUP_OK_BUTTON,
				"playerExitHandler", null));
		
		
		createErrorMessageDescription(new MessageDescription(
				59, "저장공간 부족",
				"사용자 데이터를 삭제 후\n다시 시도 해주십시오.",
				MessageDescription.MESSAGE_POPUP_OK_BUTTON,
				"playerExitHandler", null));

		// General Error (65~66)
		createErrorMessageDescription(new MessageDescription(
				65, "오류",
				"벨소리 설정에 실패하였습니다.", MessageDescription.MESSAGE_TOAST,
				"doNothing", null));
		createErrorMessageDescription(new MessageDescription(
				66, "오류",
				"베터리가 부족합니다.\n"
						+ "플레이어를 종료합니다.",
				MessageDescription.MESSAGE_TOAST,
				"playerExitHandler", null));

		// Media Content error (145~149)
		createErrorMessageDescription(new MessageDescription(
				145, "오류",
				"미디어 서비스 연결이\n해제 되었습니다.\n"
						+ "다시 연결 하시겠습니까?.",
				MessageDescription.MESSAGE_POPUP_YESNO_BUTTON,
				"connectMediaService", "playerExitHandler"));
		createErrorMessageDescription(new MessageDescription(
				146, "오류",
				"잘못된 미디어 콘텐츠 형식입니다.\n"
						+ "플레이어를 종료합니다.",
				MessageDescription.MESSAGE_TOAST,
				"playerExitHandler", null));
		createErrorMessageDescription(new MessageDescription(
				147, "오류",
				"잘못된 미디어 콘텐츠 형식입니다.\n"
						+ "플레이어를 종료합니다.",
				MessageDescription.MESSAGE_TOAST,
				"playerExitHandler", null));
		createErrorMessageDescription(new MessageDescription(
				148, "오류",
				"미디어 재생 상태가 올바르지 않습니다.\n"
						+ "플레이어를 종료합니다.",
				MessageDescription.MESSAGE_TOAST,
				"playerExitHandler", null));
		createErrorMessageDescription(new MessageDescription(
				149, "오류",
				"미디어 파일을 읽을 수 없습니다.\n" 
						+ "플레이어를 종료합니다.",
				MessageDescription.MESSAGE_TOAST,
				"playerExitHandler", null));
		
		//contentError (255)
		createErrorMessageDescription(new MessageDescription(
				255, "오류",
				"재생 할 수 없는 콘텐츠입니다.", 
				MessageDescription.MESSAGE_TOAST,"doNextOrPrev", null));
		
		createErrorMessageDescription(new MessageDescription(
				33, "영상 스트리밍 안내",
				"영상 스트리밍 서비스는\nWIFI나 olleh마켓 PC매니저를\n통해 제공됩니다.",
				MessageDescription.MESSAGE_POPUP_OK_BUTTON,"playerExitHandler", null));
		
		// If a later call reused an existing code, this entry would be dropped, because
		// createErrorMessageDescription keeps the first entry stored for a code.
		createErrorMessageDescription(new MessageDescription(
				6, "SD 카드 삽입 안내",
				"콘텐츠를 다운로드 하려면 SD\n카드가 필요합니다. SD 카드를\n삽입한 후 다시 다운로드 받아\n주세요.",
				MessageDescription.MESSAGE_POPUP_OK_BUTTON,"playerExitHandler", null));
	}

	/**
	 * 개별 에러 메시지 객체를 만들어서 에러 메시지 테이블에 적용하는 메소드
	 * 
	 * @param errorMessageDescription
	 *            개별 에러 메시지 객체
	 */
	public void createErrorMessageDescription(
			MessageDescription errorMessageDescription) {
		// Duplicate codes are skipped without any notice: the first description stored for a code
		// wins, and a skipped description never gets the gateway set. The table field must not be
		// null here, so this has to run after createMessageDescriptionList and before release().
		if (!errorMessageDescriptionTable
				.containsKey(errorMessageDescription.getType())) {
			errorMessageDescription.setMethodGateway(mMethodGateway);
			// getType() is the error code used as the Hashtable key, and the same number is used
			// by every lookup below.
			errorMessageDescriptionTable.put(
					errorMessageDescription.getType(),
					errorMessageDescription);
		}
	}

	/**
	 * 에러 메시지 테이블을 반환하는 메소드
	 * 
	 * @return Hashtable<Integer, MessageDescription>
	 */
	public Hashtable<Integer, MessageDescription> getMessageDescriptionTable() {
		// The live table is returned, not a copy, so entries a caller adds or removes change what
		// this class finds in later lookups.
		return errorMessageDescriptionTable;
	}

	/**
	 * 재시도 대상 에러인지 확인 하는 메소드
	 * 
	 * @param errorType
	 *            int 에러 값
	 * @return boolean 재시도 Error 메시지가 아닌 경우 false를 반환한다.
	 */
	public boolean isRetryErrorMessage(int errorType) {
		// These two codes must match the condition in getMessageDescriptionWhenErrorRetry; a code
		// added in only one place would be reported as retryable but get a null description, or
		// the reverse.
		return errorType == 50
				|| errorType == 52;
	}

	/**
	 * 재시도 에러 메시지 인 경우 재시도 에러를 반환하는 메소드. 재시도 횟수를 넘으면 53번 에러를 반환한다.
	 * 
	 * @param errorType
	 *            현재 App에서 발생한 error
	 * @return MessageDescription error 메시지, 재시도 에러가 아니면 null
	 */
	public MessageDescription getMessageDescriptionWhenErrorRetry(int errorType) {
		// Stays null for any code other than 50 or 52, so callers must handle a null result.
		MessageDescription returnMessageDescription = null;

		if ((errorType == 50)
				|| (errorType == 52)) {
			// One counter in the shared config is used for both codes, so 50 and 52 errors draw on
			// the same budget. Example, starting from a count of 0: the first three calls raise it
			// to 1, 2 and 3 and each returns the entry for the given code; the fourth call sees 3
			// >= 3, resets the count and returns entry 53.
			if (SingletonRegistry.R.getConfig().getNetworkRetryCount() < NUM_OF_ERROR_RETRY) {
				SingletonRegistry.R.getConfig().increaseNetworkRetryCount();
				returnMessageDescription = this.errorMessageDescriptionTable
						.get(errorType);
			} else if (SingletonRegistry.R.getConfig().getNetworkRetryCount() >= NUM_OF_ERROR_RETRY) {
				// Resetting here means the next 50 or 52 error starts a fresh cycle of three
				// retries after the 53 message has been given.
				SingletonRegistry.R.getConfig().resetNetworkRetryCount();
				returnMessageDescription = this.errorMessageDescriptionTable
						.get(53);
			}
		}

		return returnMessageDescription;
	}

	/**
	 * 에러 메시지 리스트 해제 함수
	 */
	public void release() {
		// The map is cleared and then the field is set to null. After this,
		// getMessageDescriptionTable returns null, and retry lookups and
		// createErrorMessageDescription throw until createMessageDescriptionList runs again.
		errorMessageDescriptionTable.clear();
		errorMessageDescriptionTable = null;
	}

	/**
	 * 발생한 에러가 마지막 에러인지 확인하기 위한 메소드 (동작 없음)
	 * 
	 * @param errorType
	 *            에러 값
	 */
	public void checkIsEndingErrorOccurred(int errorType) {

	}

	/**
	 * 마지막 에러로 발생한 에러 메시지 여부에 대한 boolean 변수 값 반환하는 메소드
	 * 
	 * @return isEndingErrorOccurred 마지막 에러로 발생한 에러 메시지 여부에 대한 변수
	 */
	public boolean getCheckIsEndingErrorOccurred() {
		return isEndingErrorOccurred;
	}
	
	/**
	 * 가비지 컬렉터 메소드
	 */
	@Override
	public void finalize() {
		// This only logs when the garbage collector finalizes the object, which may happen late or
		// not at all, so nothing should depend on it for cleanup; release() is the explicit
		// teardown.
		Log.d("ErrorMessageSet", "Freed");
	}
}

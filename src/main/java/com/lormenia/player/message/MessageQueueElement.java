/*
 * Holds one queued message, its MessageDescription plus the Context handed to its handlers, and
 * turns user actions on it into handler calls. Each action reads the handle kind and, only for the
 * kinds it accepts, passes the first, second or back handler name to
 * MethodGateway.callHandlerInMethodList, which runs that MethodList method and then advances the
 * queue. For any other kind nothing runs, so that action leaves the queue as it is.
 */
package com.lormenia.player.message;

import android.content.Context;

/**
 * MessageHandle Queue에 넣어질 Element 그 요소를 가지고 있는 클래스
 */
public class MessageQueueElement {
    private MessageDescription mMessageDescription = null;
    private Context mContext = null;

    public MessageQueueElement(final Context context, final MessageDescription messageDescription) {
        mContext = context;
        mMessageDescription = messageDescription;
    }

    public Context getContext() {
        return mContext;
    }

    public MessageDescription getMessageDescription() {
        return mMessageDescription;
    }

    public void setContext(final Context context) {
        mContext = context;
    }

    public void setMessageDescription(final MessageDescription messageDescription) {
        mMessageDescription = messageDescription;
    }

    public void okButtonClicked() {
        /*
         * 메시지 종류가 확인 버튼 처리 대상인 경우, messageDescription 의 첫 번째 핸들러 이름으로
         * MethodGateway 의 callHandlerInMethodList() 를 호출합니다.
         */
        int messageHandleKind = mMessageDescription.getMessageHandleKind();
        String firstHandlerName = mMessageDescription.getFirstHandlerName();
        // OK runs the first handler for the OK, yes/no and yes/no-with-checkbox popups and for
        // toasts; MESSAGE_NO_POPUP is left to messageHandleWhenNoPopup.
        if ((messageHandleKind == MessageDescription.MESSAGE_POPUP_OK_BUTTON)
                || (messageHandleKind == MessageDescription.MESSAGE_POPUP_YESNO_BUTTON)
                || (messageHandleKind == MessageDescription.MESSAGE_TOAST) || (messageHandleKind == MessageDescription.MESSAGE_POPUP_YESNO_BUTTON_CHECKBOX)) {
            // Exceptions from the call are dropped here, so a failed handler never reaches the
            // caller of this method.
            try {
                mMessageDescription.getMethodGateway().callHandlerInMethodList(mContext, firstHandlerName);
            } catch (final Exception e) {
            }
        }
    }

    /**
     * Cancel runs the second handler for the two yes/no kinds only; on an OK-only popup or a toast
     * it does nothing.
     */
    public void cancelButtonClicked() {
        int messageHandleKind = mMessageDescription.getMessageHandleKind();
        String secondHandler = mMessageDescription.getSecondHandlerName();
        if ((messageHandleKind == MessageDescription.MESSAGE_POPUP_YESNO_BUTTON)
                || (messageHandleKind == MessageDescription.MESSAGE_POPUP_YESNO_BUTTON_CHECKBOX)) {
            try {
                mMessageDescription.getMethodGateway().callHandlerInMethodList(mContext, secondHandler);
            } catch (final Exception e) {
            }
        }
    }

    /**
     * Back has its own handler name but accepts the same two yes/no kinds as cancel.
     */
    public void backButtonClicked() {
        int messageHandleKind = mMessageDescription.getMessageHandleKind();
        String backHandler = mMessageDescription.getBackHandlerName();
        if ((messageHandleKind == MessageDescription.MESSAGE_POPUP_YESNO_BUTTON)
                || (messageHandleKind == MessageDescription.MESSAGE_POPUP_YESNO_BUTTON_CHECKBOX)) {
            try {
                mMessageDescription.getMethodGateway().callHandlerInMethodList(mContext, backHandler);
            } catch (final Exception e) {
            }
        }
    }

    /**
     * A toast is accepted here as well as in okButtonClicked, so either path can run its first
     * handler.
     */
    public void messageHandleWhenNoPopup() {
        int messageHandleKind = mMessageDescription.getMessageHandleKind();
        String firstHandlerName = mMessageDescription.getFirstHandlerName();
        if ((messageHandleKind == MessageDescription.MESSAGE_NO_POPUP)
                || (messageHandleKind == MessageDescription.MESSAGE_TOAST)) {
            try {
                mMessageDescription.getMethodGateway().callHandlerInMethodList(mContext, firstHandlerName);
            } catch (final Exception e) {
            }
        }
    }
}

package com.lormenia.player.message;

import android.content.Context;

import com.lormenia.player.initialization.I;
import com.lormenia.player.util.Log;

import java.util.LinkedList;

/**
 * MessageSet 클래스는 Message 영역을 가지고 있으며, MethodGateway,
 * MessageHandle, ErrorMessageSet, PopupMessageSet을 멤버로 두고 resource를 관리하는
 * 역할을 수행합니다. </br> - mMessageHandle : 팝업 처리를 위한 멤버, mMethodGateway : callback
 * 핸들러 호출 처리를 위한 멤버, mErrorMessageSet / mPopupMessageSet : 에러 메시지 / 팝업 메시지 처리를
 * 위한 멤버 클래스입니다.
 */
public class MessageSet
{
    /**
     * Package-private and shared with mMessageHandle, so clearing it here empties the handle's
     * queue too.
     */
    LinkedList<MessageQueueElement> mMsgList           = null;
    private MessageHandle          mMessageHandle     = null;
    private MethodGateway          mMethodGateway     = null;
    private Object                 mMethodList        = null;
    private ErrorMessageSet        mErrorMessageSet   = null;
    private PopupMessageSet        mPopupMessageSet   = null;

    /**
     * 생성자입니다. 멤버로 관리되는 클래스들을 인스턴스화합니다. (MessageHandle / MethodGateway /
     * ErrorMessageSet / PopupMessageSet)
     */
    public MessageSet()
    {
        // Construction order matters: the handle needs the list, the gateway needs the handle, and
        // both message sets need the gateway.
        mMsgList = new LinkedList<MessageQueueElement>();
        mMessageHandle = new MessageHandle(mMsgList);
        // Held as Object because MethodGateway looks up handlers on its runtime class by
        // reflection.
        mMethodList = new MethodList();
        mMethodGateway = new MethodGateway(mMethodList, mMessageHandle);
        mErrorMessageSet = new ErrorMessageSet(mMethodGateway);
        mPopupMessageSet = new PopupMessageSet(mMethodGateway);
    }

    /**
     * 현재 핸들링 중인 메시지 정보를 담고 있는 MessageQueueElement를 반환합니다.
     * 
     * @return 현재 핸들링 중인 메시지 정보를 담고 있는 MessageQueueElement
     */
    public synchronized MessageQueueElement getCurrentMessageQueueElement()
    {

        // This lock is on the MessageSet while MessageHandle locks the list, so the two do not
        // exclude each other.
        return mMessageHandle != null ? mMessageHandle.getCurrentMessageQueueElement() : null;
    }

    /**
     * 에러 메시지를 핸들링합니다.
     * 
     * @param context Context 정보
     * @param errorType 에러 종류
     */
    public synchronized void handleErrorMessage(final Context context, final int errorType)
    {
        MessageDescription messageDescrption;
        if ((mMessageHandle != null) && (mErrorMessageSet != null))
        {
            // Runs for every error, before the retry branch, so ending errors are recorded even
            // when the message is later dropped as a duplicate.
            mErrorMessageSet.checkIsEndingErrorOccurred(errorType);
            // 메시지를 retry 해야하는 경우와 아닌 경우를 분기 처리하여 그에 따른 메시지 디스크립션을 가져온다.
            if (mErrorMessageSet.isRetryErrorMessage(errorType))
            {
                messageDescrption = mErrorMessageSet.getMessageDescriptionWhenErrorRetry(errorType);
            }
            // retry 할 필요가 없이 바로 error message를 처리해야하는 경우
            else
            {
                // An errorType missing from the table may yield null, which handleMessage logs and
                // drops.
                messageDescrption = mErrorMessageSet.getMessageDescriptionTable().get(errorType);
            }
            // Map 에 저장된 메시지를 MessageListQueue 에 저장해 두고, handle 한다.
            mMessageHandle.handleMessage(context, messageDescrption);
        }
    }

    /**
     * 종료 에러 발생 여부를 반환합니다.
     * 
     * @return 종료 에러 발생 여부
     */
    public boolean getCheckIsEndingErrorOccurred()
    {
        // Relies on the constructor having set mErrorMessageSet; there is no null check.
        return mErrorMessageSet.getCheckIsEndingErrorOccurred();
    }

    /**
     * 팝업 메시지를 핸들링합니다.
     * 
     * @param context Context 정보
     * @param popupType 팝업창 종류
     */
    public synchronized void handlePopupMessage(final Context context, final int popupType)
    {
        Log.i("OllehMediaPlayer", "[MessageSet.handlePopupMessage] context="+context+", popupType="+popupType);
        if ((mMessageHandle != null) && (mPopupMessageSet != null))
        {
            // Map 에 저장된 메시지를 List Queue 에 저장해 두고, handle 한다.
            mMessageHandle.handleMessage(context, mPopupMessageSet.getMessageDescriptionTable().get(popupType));
            // Type 2 also stops the media service, whether the message was queued, shown or
            // dropped as a duplicate.
            if (popupType == 2){
                I.R.getMediaService().doStop();
            }
            Log.d("OllehMediaPlayer", "[MessageSet.handlePopupMessage] PopUpType :"
                + mPopupMessageSet.getMessageDescriptionTable().get(popupType));
        }
        else
        {
            Log.d("OllehMediaPlayer", "[MessageSet.handlePopupMessage] mMessageHandle="+mMessageHandle+", mPopupMessageSet="+mPopupMessageSet);
        }
    }

    /**
     * MessageHandle 클래스를 반환합니다.
     * 
     * @return MessageHandle
     */
    public MessageHandle getMessageHandle()
    {
        return mMessageHandle;
    }

    /**
     * MessageHandleQueue 를 반환합니다.
     * 
     * @return MessageHandleQueue
     */
    public LinkedList<MessageQueueElement> getMessageHandleQueue()
    {
        return mMsgList;
    }

    /**
     * MethodGateway를 반환합니다.
     * 
     * @return MethodGateway 클래스
     */
    public MethodGateway getMethodGateway()
    {
        return mMethodGateway;
    }

    /**
     * ErrorMessageSet 클래스를 반환합니다.
     * 
     * @return ErrorMessageSet 클래스
     */
    public ErrorMessageSet getErrorMessageSet()
    {
        return mErrorMessageSet;
    }

    /**
     * PopupMessageSet 클래스를 반환합니다.
     * 
     * @return PopupMessageSet 클래스
     */
    public PopupMessageSet getPopupMessageSet()
    {
        return mPopupMessageSet;
    }

    /**
     * 메시지를 제거합니다.
     */
    public void clearMessageList()
    {
        // Empties the queue without the list lock and without closing a popup that is already
        // shown.
        mMsgList.clear();
    }

    /**
     * 메모리 해제를 위해 resource를 해제합니다.
     */
    public void release()
    {
        // mMsgList
        mMsgList.clear();

        // errorMessageSet
        mErrorMessageSet.release();

        // popupMessageSet
        mPopupMessageSet.release();

    }

    /**
     * 인스턴스가 소멸될 때 로그를 남깁니다.
     */
    @Override
    public void finalize()
    {
        // Only logs; nothing is released here.
        Log.d("MessageSet", "Freed");
    }
}

package com.lormenia.player.message;

import android.content.Context;

import com.lormenia.player.dialog.DSPopupAdapter;
import com.lormenia.player.initialization.I;
import com.lormenia.player.util.Log;

import java.util.LinkedList;

/**
 * 메시지 처리를 위한 클래스입니다. 생성 시 메시지 큐를 전달받으며, handleMessage() 함수는 전달받은
 * 메시지를 큐에 넣고 해당되는 메시지를 사용자에게 보여주는 역할을 합니다.
 * 이 클래스는 기본적으로 Queue를 관리하고 해당 Queue를 Check 하는 역할을 합니다.
 */
public class MessageHandle
{

    /**
     * Adapter of the last popup shown. It is replaced on every popup and set to null by
     * currentClosePopup, so isExistPopup reflects only the latest one.
     */
    private DSPopupAdapter aKTPopupAdapter   = null;
    /**
     * Same list instance the owner created and also exposes. Its head is always the message
     * currently being handled.
     */
    private LinkedList<MessageQueueElement> mMessageList = null;

    /**
     * 생성자입니다.
     * 
     * @param msgList 메시지 큐
     */
    public MessageHandle(LinkedList<MessageQueueElement> msgList)
    {
        mMessageList = msgList;
    }

    /**
     * 생성된 MessageDescription을 MessageQueue에 삽입하고 핸들러를 호출하는 역할을 합니다.
     * 같은 종류의 메시지가 이미 큐에 있으면 추가하지 않습니다.
     * 
     * @param context   Context 정보
     * @param messageDescription   메시지 description 클래스
     */
    public void handleMessage(final Context context, final MessageDescription messageDescription)
    {
        Log.i("OllehMediaPlayer", "[MessageSet.handleMessage] context=" + context);
        // The list itself is the lock, shared with getCurrentMessageQueueElement,
        // removeTopElementFromQueue and getElementNumberFromQueue.
        synchronized (mMessageList)
        {
            MessageQueueElement messageQueueElement = new MessageQueueElement(context,messageDescription);
            // A null description is only logged; nothing is queued or shown.
            if (messageDescription != null)
            {
                // Only a message arriving on an empty queue is shown at once. Later ones wait
                // until MethodGateway removes the head and schedules the next one.
                if (mMessageList.size() != 0)
                {
                    Log.d("OllehMediaPlayer", "[MessageHandle.handleMessage] add to message list.");
                    for (int nInx = 0; nInx < mMessageList.size(); nInx++) {
                        MessageQueueElement mqe = mMessageList.get(nInx);
                        // Duplicates are detected by type alone, so a second message of a type
                        // already queued is dropped. Elements without a description are skipped.
                        if (mqe != null && mqe.getMessageDescription() != null && mqe.getMessageDescription().getType() == messageDescription.getType()) {
                            Log.d("OllehMediaPlayer", "[MessageHandle.handleMessage] same message is already exist");
                            return;
                        }
                    }
                    mMessageList.add(messageQueueElement);
                } else
                {
                    Log.d("OllehMediaPlayer", "[MessageHandle.handleMessage]HandleQueueElementNumber : "
                        + mMessageList.size());
                    // Added before handling so the element is the head when its handler runs and
                    // MethodGateway removes it.
                    mMessageList.add(messageQueueElement);
                
                    // Queue에 등록되고나서 Message를 Handling 한다.(UI)
                    handleMessageDescription(messageQueueElement);
                }
            } else
            {
                Log.d("OllehMediaPlayer", "[MessageHandle.handleMessage] messageDescription is null");
            }
        }
    }

    /**
     * Queue에 넣어진 메시지를 Handling 합니다.
     * 
     * @param messageQueueElement 핸들링할 메시지
     */
    public void handleMessageDescription(final MessageQueueElement messageQueueElement)
    {
        Log.i("OllehMediaPlayer", "[MessageSet.handleMessageDescription]");
        // The element must not be null here.
        MessageDescription messageDescription = messageQueueElement.getMessageDescription();
        if (messageDescription != null)
        {
            if (messageDescription.isNoMessagePopup())
            {
                // Handle NoPopupMessage
                handleNoPopupMessageDescription(messageQueueElement);
            } else
            {
                // Handle PopupMessage
                handlePopupMessageDescription(messageQueueElement);
            }
        }

    }

    /**
     * 현재 핸들링 중인 메시지 정보를 담고 있는 MessageQueueElement를 반환합니다.
     * @return 현재 핸들링 중인 메시지 정보를 담고 있는 MessageQueueElement
     * 
     */
    public MessageQueueElement getCurrentMessageQueueElement()
    {
        synchronized (mMessageList)
        {
            if (mMessageList.size() > 0)
            {
                return mMessageList.peek();
            }
        }
        return null;
    }

    /**
     * 큐에 다음 메시지가 있을 경우 처리합니다.
     * 
     */
    public void handleRemainingTopMessage()
    {
        // Runs from the delayed task in MethodGateway to show the new head, and takes no lock.
        if (mMessageList.size() > 0)
        {
            // Queue에 등록되고 있는 Message List를 Handling 한다.(UI)
            handleMessageDescription(mMessageList.peek());
        }
    }

    /**
     * 현재 메시지 큐를 반환합니다.
     * @return 메시지 큐
     * 
     */
    public LinkedList<MessageQueueElement> getMessageHandleQueue()
    {
        return mMessageList;
    }

    // PopupMessage Handler
    private void handlePopupMessageDescription(final MessageQueueElement messageQueueElement)
    {
        Log.i("OllehMediaPlayer", "[MessageHandle.handlePopupMessageDescription]");
        Context context = messageQueueElement.getContext();
        // The player control context, when available, is used instead of the context stored with
        // the message.
        final Context ctx = I.R.getPlayerControlInterface() != null ? I.R.getPlayerControlInterface().getContext() : context;
        final MessageDescription messageDescription = messageQueueElement.getMessageDescription();
        if (ctx != null && messageDescription != null)
        {
            
            aKTPopupAdapter = new DSPopupAdapter();
            Log.d("OllehMediaPlayer", "[MessageSet.handlePopupMessageDescription] aKTPopupAdapter="+ aKTPopupAdapter);
            aKTPopupAdapter.showPopup(ctx, messageDescription.getMessageHandleKind(), messageDescription.getPopupTitle(), messageDescription.getPopupMessage());
        }
    }

    /**
     * 메시지 큐에서 현재 메시지를 제거하고 팝업창을 종료합니다.
     * 
     */
    public void currentClosePopup()
    {
        if (mMessageList.size() > 0)
        {
            // Expects a popup to have been shown for the head; with a null adapter this call
            // throws.
            aKTPopupAdapter.currentShowClosePopup();
            aKTPopupAdapter = null;
            // remove() takes the head, and the size check keeps it from throwing on an empty list.
            mMessageList.remove(); // popup을 닫을때는 queue의 맨위에서 제거한다
        }    
    }
    
    /**
     * 팝업창의 표시 여부를 반환합니다.
     * @param context   Context 정보
     * @return 팝업창의 표시 여부
     * 
     */
    public boolean isExistPopup(final Context context)
    {
        Log.i("OllehMediaPlayer", "[MessageSet.isExistPopup] aKTPopupAdapter="+aKTPopupAdapter);
        boolean ret = false;
        if (aKTPopupAdapter != null)
        {
            if(aKTPopupAdapter.getCurrentPopup() != null)
                ret = true;
            else
                ret = false;
        }    
        Log.d("OllehMediaPlayer", "[MessageSet.isExistPopup] ret="+ret);
        return ret;
    }

    // NoPopupMessage Handler
    private void handleNoPopupMessageDescription(final MessageQueueElement messageQueueElement)
    {
        Log.i("OllehMediaPlayer", "[MessageSet.handleNoPopupMessageDescription]");
        if (messageQueueElement != null)
        {
            messageQueueElement.messageHandleWhenNoPopup();
        }
    }

    /**
     * 메시지 큐에서 현재 핸들링 중인 메시지를 제거합니다.
     * 
     */
    public void removeTopElementFromQueue()
    {
        synchronized (mMessageList)
        {
            // LinkedList.remove() throws NoSuchElementException on an empty queue, so callers must
            // ensure a head exists.
            mMessageList.remove();
        }
    }

    /**
     * 메시지 큐의 개수를 반환합니다.
     * @return 메시지 큐의 개수
     * 
     */
    public int getElementNumberFromQueue()
    {
        synchronized (mMessageList)
        {
            return mMessageList.size();
        }
    }
}

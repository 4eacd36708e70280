package com.lormenia.player.message;

import android.content.Context;
import android.os.Handler;

import com.lormenia.player.util.Log;

import java.lang.reflect.Method;

/**
 * 메시지 처리 후 호출할 핸들러 메소드에 접근하기 위한 클래스입니다. callHandlerInMethodList(
 * context, methodName)라는 함수는 methodName을 이용하여 해당하는
 * Method가 있는지 reflection을 이용하여 검색하고 그 메소드를 실행합니다.
 */
public class MethodGateway
{
    /**
     * Held as Object; handlers are found by name on its runtime class.
     */
    private Object mMethodList    = null;
    private MessageHandle mMessageHandle = null;

    /**
     * MethodGateway 생성자입니다.
     * 
     * @param aMethodList 호출할 메소드가 들어있는 MethodList 클래스
     * @param messageHandle 메시지 핸들 클래스
     */
    public MethodGateway(final Object aMethodList, final MessageHandle messageHandle)
    {
        mMethodList = aMethodList;
        mMessageHandle = messageHandle;
    }

    /**
     * methodName 함수를 찾아서 실행하는 역할을 수행합니다.
     * 실행후에 MessageHandle에서 다음 메시지가 있으면 핸들링할 수 있도록 지시를 내려 호출합니다.
     * 
     * @param context Context 정보
     * @param methodName 수행할 메소드이름
     */
    public synchronized void callHandlerInMethodList(final Context context, final String methodName)
    {

        Method temp;
        if (mMethodList != null)
        {
            // getMethod finds only public methods taking exactly one Context. A null or unknown
            // name, or a handler that throws, is logged and skipped.
            try
            {
                // get method name
                temp = mMethodList.getClass().getMethod(methodName, Context.class);
                temp.invoke(mMethodList, context);
            } catch (final Exception e)
            {
                Log.e("MethodGateway", "Handler call failed: " + methodName + ", Exception=" + e.toString());
            }
        }
        // Always runs, so the head is removed once per call even when no handler was found.
        commomProcessAfterCallHandler();
    }

    /*
     * 핸들러 메서드가 실행 완료된 이후의 공통 처리부분. MessageHandle에서 그 Message의
     * element를 삭제합니다. 그리고 Queue에 다음 Element가 존재할 경우 이를 핸들링할 수 있도록 10ms의 시간차를 두고
     * MessageHandle에 처리를 요청합니다.
     */
    private void commomProcessAfterCallHandler()
    {
        // Throws NoSuchElementException if the queue is already empty.
        mMessageHandle.removeTopElementFromQueue();
        if (mMessageHandle.getElementNumberFromQueue() > 0)
        {
            // The Handler binds to the calling thread's Looper. The 10 ms delay lets the current
            // call return before the next message is shown.
            Handler messageHandler = new Handler();
            messageHandler.postDelayed(new Runnable() {

                @Override
                public void run()
                {
                    mMessageHandle.handleRemainingTopMessage();
                }
            }, 10);
        }
    }
}

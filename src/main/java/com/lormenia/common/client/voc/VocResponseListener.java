package com.lormenia.common.client.voc;

public interface VocResponseListener {
    /**
     * responseCode is null on failure. obj is a VocResponse, an InqueryResponse or an ArrayList of
     * NotiResponse.
     */
    public void onResult(int msgWhat, String responseCode, Object obj);
}

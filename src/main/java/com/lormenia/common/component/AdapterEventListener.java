package com.lormenia.common.component;

import android.view.View;

/**
 * Row events of the download lists. eventType 0 is the row's download button; position is the
 * row, v the touched view and param is null for that event.
 */
public interface AdapterEventListener {
	void onEvent(int eventType, int position, View v, String param);
}

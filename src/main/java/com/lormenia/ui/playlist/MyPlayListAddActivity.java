/*
 * Shows a small window where the user types a playlist name, prefilled and fully selected from the
 * "name" intent extra. The OK button and the keyboard Done action apply the same checks: the name
 * must not be blank and must not equal, ignoring case, any entry of the default_playlists array. A
 * name that passes is returned with RESULT_OK under the "name" extra. Cancel and the back key
 * finish with RESULT_CANCELED.
 */
package com.lormenia.ui.playlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.lormenia.R;
import com.lormenia.player.initialization.I;
import com.lormenia.player.util.DSEditText;
import com.lormenia.player.util.DSEditText.OnBackKeyListener;
import com.lormenia.player.util.Log;

public class MyPlayListAddActivity extends Activity implements OnClickListener, OnEditorActionListener {
	private DSEditText mEditText = null;
	private Button mOk = null;
	private Button mCancel = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clearing this flag keeps the screen behind this window from being dimmed.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setContentView(R.layout.playlist_add_activity);
		
		mEditText = (DSEditText) findViewById(R.id.playlist_add_edit_text);		
		mOk = (Button) findViewById(R.id.playlist_add);
		mCancel = (Button) findViewById(R.id.playlist_cancel);		

		mOk.setOnClickListener(this);		
		mCancel.setOnClickListener(this);				
		
		// Pressing back while the edit field has focus closes the window with RESULT_CANCELED and
		// no name.
		mEditText.setOnBackKeyListener(new OnBackKeyListener() {
			@Override
			public boolean onBackKeyDown() {
				setResult(RESULT_CANCELED);
				finish();
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// This runs on every resume, so the field is refilled from the extra each time the
		// activity comes back to the front.
		String name = getIntent().getStringExtra("name");
		mEditText.setText(name);
		// Selecting the whole text means the first keystroke replaces it; for "Road" the selection
		// is 0 to 4.
		mEditText.setSelection(0, name.length());
		mEditText.setOnEditorActionListener(this);
	}

	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {

		case R.id.playlist_add:
			String name = mEditText.getText().toString();
			// Only the trimmed copy is tested, so "   " is rejected, while " Mix " passes and is
			// returned with its spaces.
			if (name.trim().length() == 0) { // reject blank names
				I.R.showToastMessage(this, R.string.toast_playlist_noname);
				break;
			}
			Log.d("PlaylistApp", "[MyPlayListAddActivity.onClick] name=" + name);			
			// A name that differs from a built-in entry only by letter case is rejected; return
			// leaves the activity open for another try.
			String[] playlistNames = getResources().getStringArray(R.array.default_playlists);
			for (int i = 0; i < playlistNames.length; i++) {
				if (playlistNames[i].equalsIgnoreCase(name)) {
					I.R.showToastMessage(this, R.string.toast_invalied_name);
					return;
				}
			}
			if (mEditText.getText().length() > 0) {
				// The result carries the untrimmed text under the same "name" key used for the
				// input extra.
				Intent intent = new Intent();
				intent.putExtra("name", name);
				setResult(RESULT_OK, intent);
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
			break;
		case R.id.playlist_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only Done is handled; returning true after a failed check consumes the action so the
		// keyboard stays up.
		switch (actionId) {
		case EditorInfo.IME_ACTION_DONE:

			String name = mEditText.getText().toString();
			if (name.trim().length() == 0) { // reject blank names
				I.R.showToastMessage(this, R.string.toast_playlist_noname);
				return true;
			}
			
			String[] playlistNames = getResources().getStringArray(R.array.default_playlists);
			for (int i = 0; i < playlistNames.length; i++) {
				if (playlistNames[i].equalsIgnoreCase(name)) {
					I.R.showToastMessage(this, R.string.toast_invalied_name);
					return true;
				}
			}
			// onClick runs the same checks again and then finishes the activity; control falls
			// through to return false.
			onClick(mOk);
			break;
		}
		return false;
	}
}

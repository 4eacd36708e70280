/*
 * Lists the available themes with an icon and a name for each, lets the user pick one, and hands
 * the chosen item to I.T.setTheme when the set-theme button is pressed. onCreate fills mThemeList
 * and binds it through ThemeAdapter. onResume checks the row whose tid matches
 * I.T.getCurrentThemeId. Row taps and that match both write the chosen index into mThemeSelected,
 * which onClick reads before returning to HomeActivity.
 */
package com.lormenia.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lormenia.R;
import com.lormenia.common.provider.Theme;
import com.lormenia.player.initialization.I;
import com.lormenia.ui.HomeActivity;

import java.util.ArrayList;

/**
 * 메뉴명 : 설정 > 테마 설정
 *
 */
public class SettingThemeActivity extends Activity implements View.OnClickListener {

	ArrayList<Theme.ThemeItem> mThemeList;
	ListView mThemeListView;
	
	/**
	 * Index into mThemeList of the row to apply. It stays 0 until a row tap or a tid match in
	 * onResume changes it.
	 */
	int mThemeSelected = 0;
	LayoutInflater mInflater;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.setting_theme_activity);

		mInflater  = LayoutInflater.from(this);
		mThemeList = I.T.getList(this);
		
		mThemeListView = (ListView)findViewById(R.id.listView);
		mThemeListView.setAdapter(new ThemeAdapter());
		// Single-choice mode keeps only one row checked, whether the check comes from
		// setItemChecked in onResume or from a row tap.
		mThemeListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mThemeListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the index is stored here; nothing is applied until the button is pressed.
				mThemeSelected = position;
			}
	    });
		
		findViewById(R.id.btn_set_theme).setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		((TextView)findViewById(R.id.title)).setText(R.string.setting_theme);
		
		String tid = I.T.getCurrentThemeId(this);
		
		// The loop walks the whole list without stopping, so if two items share the current tid
		// the later one ends up in mThemeSelected. With no match, the previous selection is kept.
		for ( int i=0; i<mThemeList.size(); i++) {
			Theme.ThemeItem item = mThemeList.get(i);
			if ( item.tid.equals(tid) ) {
				mThemeListView.setItemChecked(i, true);
				mThemeSelected = i;
			}
		}
	}
	
	/** Called when a view has been clicked. */
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_set_theme:
			
			Theme.ThemeItem item = mThemeList.get(mThemeSelected); 
			I.T.setTheme(this, item);
			Intent intent = new Intent(SettingThemeActivity.this, HomeActivity.class);
				// With CLEAR_TOP, if a HomeActivity is already in the task, the activities above
				// it, this screen among them, are finished instead of a new home screen being
				// stacked on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
			
			break;
		}
	}
	
	class ThemeAdapter extends BaseAdapter {

		public int getCount() {
			return mThemeList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		class ViewHolder {
			ImageView mThemeIcon;
			TextView mThemeName;
			RadioButton mCheckable;
		}
		
		public View getView(int position, View convertView,	ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Inflating with a null parent drops the row root's own layout parameters, so the
				// ListView supplies its own.
				convertView = mInflater.inflate(R.layout.setting_theme_list_item, null);
				holder = new ViewHolder();
				
				holder.mThemeIcon = (ImageView) convertView.findViewById(R.id.themeIcon);
				holder.mThemeName = (TextView) convertView.findViewById(R.id.themeName);
				holder.mCheckable = (RadioButton) convertView.findViewById(R.id.checkable);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Theme.ThemeItem item = mThemeList.get(position);
			// With a null type argument, item.icon must name the resource type itself, for example
			// in a "drawable/..." form. Otherwise getIdentifier finds no match and returns 0.
			int id = getResources().getIdentifier(item.icon, null, getPackageName());
			holder.mThemeIcon.setImageResource(id);
			holder.mThemeName.setText(mThemeList.get(position).name);

			
			// The holder is stored on every call, so a recycled row always returns the same holder
			// from getTag.
			convertView.setTag(holder);
			return convertView;
		}
		
	}	
}

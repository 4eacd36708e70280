/*
 * Lets the user pick one of three caption font sizes from a single-choice list, previewing the
 * size in a sample TextView and saving the choice. A list tap resizes the preview from a table
 * keyed on device width. The OK button stores the checked position through ConfigData, reapplies
 * it and closes the screen. On start the saved index is loaded and the matching row is checked.
 */
package com.lormenia.ui.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormenia.R;
import com.lormenia.common.Util;
import com.lormenia.player.initialization.ConfigData;
import com.lormenia.player.initialization.SingletonRegistry;
import com.lormenia.player.util.Log;

public class SettingCaptionActivity extends Activity {
    /**
     * Labels for the list rows; the array position is the index saved as the caption font index.
     */
    private String[] mCaptionFontSize = {
    	"작게", "보통", "크게"	
    };
    private ListView mCaptionView = null;
    private TextView mCaptionFontSizeView = null;
    private ImageButton mCaptionOKBtn = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_caption_activity);
        
        mCaptionView = (ListView) findViewById(R.id.caption_list);
        mCaptionFontSizeView = (TextView) findViewById(R.id.caption_font_size);
        mCaptionOKBtn = (ImageButton) findViewById(R.id.caption_com_btn);
        
        mCaptionView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// Change TextView Font Size.
				if (mCaptionFontSizeView != null) {
					// Fallback size, kept for the middle row on widths other than 360 or 400.
					int fontSize = 20;
					int rw = Util.getDeviceWidth(SettingCaptionActivity.this);
					// Only exact widths of 360 or 400 get the larger table; every other width uses
					// 16, 20 or 24.
					switch(rw) {
						case 360:
						case 400:
							if (index == 0) {
								fontSize = 20;
							} else if (index == 2) {
								fontSize = 30;
							} else {
								fontSize = 25;
							}
							break;
						default:
							if (index == 0) {
								fontSize = 16;
							} else if (index == 2) {
								fontSize = 24;
							}
							break;
					}
					// The preview uses three fifths of the size with integer division: index 1 at
					// width 360 gives 25*3/5 = 15, and index 0 on another width gives 16*3/5 = 9.
					mCaptionFontSizeView.setTextSize(fontSize*3/5);
					mCaptionView.setItemChecked(index, true);
				}
            }
        });
        
        mCaptionOKBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {	            	
            	// Setting Caption Font Size.
                int selectId = mCaptionView.getCheckedItemPosition();
            	
            	// Caption Font Size 설정 저장.
            	ConfigData config = SingletonRegistry.R.getConfig();
				if (config != null) {	                    
	                config.setCaptionFontIndex(selectId);
	                config.saveConfig(SettingCaptionActivity.this);
	                
	                // Setting font size.
	                setFontSize(selectId);
	
					finish();	
				}
            }
        });
		
        CaptionAdapter adapter = new CaptionAdapter();
        
		mCaptionView.setAdapter(adapter);
        // Single choice mode must be set before setFontSize calls setItemChecked, otherwise the
        // check would not be recorded.
        mCaptionView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        // Caption Font Size 설정 읽어오기.
        ConfigData config = SingletonRegistry.R.getConfig();
        if (config != null) {
	        // Reloads the stored settings before reading the caption index.
	        config.loadConfig(this);
	        
	        int fontIndex = config.getCaptionFontIndex();
	        
	        // Setting font size.
	        setFontSize(fontIndex);
        }
    }
    
    /*
     * 저장된 설정 값으로 FontSize 설정 하기 
     */
    private void setFontSize(int fontIndex) {
    	ConfigData config = SingletonRegistry.R.getConfig();
		// Apply font size to TextView.
		if (config != null) {
			if (fontIndex>=0 && fontIndex < mCaptionFontSize.length) { // range check
				if (mCaptionFontSizeView != null) {
					// Unlike the list tap, the size here comes from config.getSmiFontSize, not
					// from the index; fontIndex only selects the checked row and must lie within
					// 0..2.
					mCaptionFontSizeView.setTextSize(config.getSmiFontSize(this)*3/5);
					mCaptionView.setItemChecked(fontIndex, true);
				}
			}
		}	
    }

    /**
     * Serves the three labels as rows, each with a radio button.
     */
    private class CaptionAdapter extends BaseAdapter {
        private class ViewHolder {
            TextView textView;
            RadioButton radioBtn;
        }

		@Override
        public int getCount() {
			Log.d("DemoTunes", "[CaptionAdapter.getCount] count=" + mCaptionFontSize.length);
            return mCaptionFontSize.length;
        }

		@Override
        public Object getItem(int index) {
			Log.d("DemoTunes", "[CaptionAdapter.getItem] mCaptionFontSize[" + index + "]=" + mCaptionFontSize[index]);
            return mCaptionFontSize[index];
        }

		@Override
        public long getItemId(int index) {
			Log.d("DemoTunes", "[CaptionAdapter.getItemId] position=" + index);
            return index;
        }
		

		@Override
        public View getView(int position, View view, ViewGroup parent) {
			RelativeLayout rl = null;
			ViewHolder holder = null;
			Log.d("DemoTunes", "[CaptionAdapter.getView] position=" + position + ", convertView=" + view);
			// Rows are inflated once and then recycled; the ViewHolder saved as the tag avoids
			// repeated findViewById calls on reuse.
			if (view == null) {
                // Holder 생성하고, TextView 및 resource 설정 (caption type)
				rl = (RelativeLayout) LayoutInflater.from(SettingCaptionActivity.this).inflate(R.layout.checkable_list_item, null);
                holder = new ViewHolder();
                
                holder.textView = (TextView) rl.findViewById(R.id.title);
                holder.radioBtn = (RadioButton) rl.findViewById(R.id.radio);

                rl.setTag(holder);
                view = rl;
			} else {
                holder = (ViewHolder) view.getTag();
            }
            holder.textView.setText(mCaptionFontSize[position]);
            holder.radioBtn.setButtonDrawable(R.drawable.radio_btn_selector);
		    return view;
        }
    }
}

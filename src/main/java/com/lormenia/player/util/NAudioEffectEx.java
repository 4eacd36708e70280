/*
 * Adds a preset picker list and per-band slider rows to the audio effect base class, and keeps the
 * chosen equalizer preset in shared preferences. fillEqData wires up the list and the confirm
 * button, fills the list with the equalizer's preset names, and then applies the stored preset.
 * attachEqualizerBarView builds one slider per band. Every preset change goes through setPreset,
 * which keeps the list check mark in step with the equalizer. Only when mPrefSaveOn is set does
 * setPreset save the preset and move the sliders, so a preview tapped in the list stays apart from
 * a choice confirmed by the button.
 */
package com.lormenia.player.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lormenia.R;

public class NAudioEffectEx extends NAudioEffect
{
    public static final int EQUALIZER_MODE = 0;

    /**
     * Name of the preferences file; with mode 0 below, which is Context.MODE_PRIVATE, it is used
     * for every read and write of the stored preset.
     */
    public static final String EQUALIZER_KEY = "equalizer_";
    public static final String CURRENT_PRESET = "current_preset";

    ImageButton mImageButton = null;
    ListView mListView     = null;

    Context mContext = null;
    private String[] mPresetArray;

    /**
     * One slider per equalizer band, indexed by band number; it stays null until
     * attachEqualizerBarView creates it, and until then applyEqBar does nothing.
     */
    private SeekBar[] mEqBars = null;

    /**
     * Gate for the slider listeners: false while applyEqBar moves the bars from code, so those
     * moves are not written back to the equalizer.
     */
    boolean mEqApply = false;

    /**
     * Set just before each setPreset call to choose whether that call persists: false for a
     * list-tap preview or a rollback, true for a button confirm.
     */
    private boolean mPrefSaveOn = false;
    /**
     * Stays -1 until fillEqData loads the stored preset, so setPresetNoChange does nothing before
     * then. Saving a preset updates it.
     */
    private long mCurrentPresetId = -1;

    /**
     * Caches the child views of a recycled list row, so getView skips findViewById when a row is
     * reused.
     */
    private final class ViewHolder
    {
        TextView textView;
        RadioButton radioBtn;
    }

    /**
     * Serves mPresetArray to the list, using the preset index as both position and id; the array
     * must be filled before the adapter is set, because getCount reads its length.
     */
    private class EqAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            Log.d("OllehMediaPlayer", "[BaseAdapter.getCount] count=" + mPresetArray.length);
            return mPresetArray.length;
        }

        @Override
        public Object getItem(int position)
        {
            Log.d("OllehMediaPlayer", "[BaseAdapter.getItem] mPresetArray[" + position + "]=" + mPresetArray[position]);
            return mPresetArray[position];
        }

        @Override
        public long getItemId(int position)
        {
            Log.d("OllehMediaPlayer", "[BaseAdapter.getItemId] position=" + position);
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Log.d("OllehMediaPlayer", "[BaseAdapter.getView] position=" + position + ", convertView=" + convertView);

            ViewHolder viewHolder;

            // New rows inflate the checkable item layout and store their views in the tag;
            // recycled rows take the cached holder back.
            if ( convertView == null )
            {
                convertView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.checkable_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.textView = (TextView)convertView.findViewById(R.id.title);
                viewHolder.radioBtn = (RadioButton)convertView.findViewById(R.id.radio);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            viewHolder.textView.setText(mPresetArray[position]);
            viewHolder.radioBtn.setButtonDrawable(R.drawable.radio_btn_selector);

            return convertView;
        }
    }

    /**
     * Returns at once on a null context or list. Any exception, such as mEqualizer being null when
     * the names are read, is logged and leaves the setup partly done, with the listeners already
     * attached.
     */
    public void fillEqData(Context context, ListView listView, ImageButton imageButton)
    {
        if ( context == null || listView == null )
        {
            return;
        }

        try
        {
            mContext = context;
            mListView = listView;
            mImageButton = imageButton;

            // A tap only previews: the preset is applied without saving, and the row is checked
            // even when there is no equalizer.
            mListView.setOnItemClickListener(new OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    if ( mEqualizer != null )
                    {
                        mPrefSaveOn = false;
                        setPreset((short) position);
                    }
                    mListView.setItemChecked(position, true);
                }
            });

            // The button confirms the checked row: it saves that preset and closes the hosting
            // activity. With nothing checked, it does nothing.
            if ( mImageButton != null ) mImageButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    int seletedID = mListView.getCheckedItemPosition();

                    if(seletedID != AdapterView.INVALID_ROW_ID)
                    {
                        if ( mEqualizer != null )
                        {
                            mPrefSaveOn = true;
                            setPreset((short) seletedID);
                        }

                        mListView.setItemChecked(seletedID, true);

                        if(mContext instanceof Activity)
                        {
                            ((Activity)mContext).finish();
                        }
                    }
                }
            });

            // Preset names are read by index, so list position n is preset n; for example, tapping
            // row 2 applies preset 2.
            mPresetArray = new String[mEqualizer.getNumberOfPresets()];
            for (short nInx = 0; nInx < mEqualizer.getNumberOfPresets(); nInx ++)
            {
                mPresetArray[nInx] = mEqualizer.getPresetName(nInx);
            }

            EqAdapter adapter = new EqAdapter();
            mListView.setAdapter(adapter);
            mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            // Reads the saved preset, or 0 when none is stored, and applies it; this id also
            // becomes the rollback target for setPresetNoChange.
            mCurrentPresetId = mContext.getSharedPreferences(EQUALIZER_KEY, EQUALIZER_MODE).getLong(CURRENT_PRESET, 0);
            setPreset((short) mCurrentPresetId);
        }
        catch(Exception ee)
        {
            Log.w("OllehMediaPlayer", "[EqualizerView.fillEqData] excepton=" + ee.toString());
        }
    }

    /**
     * Builds and fills the list on the first call only; later calls return the same list and just
     * replace mContext. A null context returns null.
     */
    public ListView getEqualizerSelectView(Context context)
    {
        if ( context == null )
        {
            return null;
        }

        mContext = context;

        if (mListView == null)
        {
            mListView = new ListView(context);
            mListView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            mListView.setBackgroundColor(Color.WHITE);
            fillEqData(mContext, mListView, mImageButton);
        }

        return mListView;
    }

    /**
     * Re-applies the stored preset, loaded by fillEqData or saved since, without writing it to
     * preferences, which undoes an unconfirmed preview.
     */
    public void setPresetNoChange()
    {
        if ( mEqualizer != null && mCurrentPresetId >=0 )
        {
            mPrefSaveOn = false;
            setPreset((short) mCurrentPresetId);
        }
    }

    /**
     * Applies the preset through the base class, then checks the list row of the equalizer's
     * current preset, so a failed change leaves the previous row checked. Only a successful call
     * with mPrefSaveOn set stores the id, updates mCurrentPresetId and refreshes the sliders.
     * mListView must be set; otherwise the exception is logged and nothing is saved. The base
     * result is returned either way.
     */
    @Override
    public boolean setPreset(short presetID)
    {
        boolean bSuccess = super.setPreset(presetID);

        try
        {
            mListView.setItemChecked(mEqualizer.getCurrentPreset(), true);

            if ( bSuccess && mPrefSaveOn )
            {
                SharedPreferences sp = mContext.getSharedPreferences(EQUALIZER_KEY, EQUALIZER_MODE);
                Editor edit = sp.edit();
                edit.putLong(CURRENT_PRESET, presetID);
                edit.commit();
                mCurrentPresetId = presetID;

                applyEqBar();
            }
        }
        catch(Exception ee)
        {
            Log.w("OllehMediaPlayer", "[EqualizerView.setPreset] excepton=" + ee.toString());
        }

        return bSuccess;
    }

    /**
     * Moves to the preset chosen by the base class's getNextPresetID and returns the name of the
     * equalizer's current preset afterwards, or an empty string if reading it throws. The change
     * is saved only if mPrefSaveOn is still true from the last call that set it.
     */
    @Override
    public String setNextPreset()
    {
        short presetID = super.getNextPresetID();

        setPreset(presetID);

        String presetName = "";

        try
        {
            presetName = mEqualizer.getPresetName(mEqualizer.getCurrentPreset());
        }
        catch(Exception ee)
        {
            Log.w("OllehMediaPlayer", "[EqualizerView.setNextPreset] excepton=" + ee.toString());
        }

        return presetName;
    }

    /**
     * Moves each slider to its band's current level without feeding those moves back to the
     * equalizer; it does nothing until attachEqualizerBarView has created the sliders.
     */
    public void applyEqBar()
    {
        Log.i("OllehMediaPlayer", "[NAudioEffectEx.resetEqBar]");

        mEqApply = false;

        try
        {
            if ( mEqualizer != null && mEqBars != null )
            {
                short bands = mEqualizer.getNumberOfBands();

                for (short i = 0; i < bands; i++)
                {
                    // Progress is the level shifted by the range minimum. With a range of -1500 to
                    // 1500 and a level of 300, progress is 1800, and the listener maps that back
                    // to -1500 + 1800 = 300.
                    int value = mEqualizer.getBandLevel(i) 
                        - mEqualizer.getBandLevelRange()[0] ;
                    mEqBars[i].setProgress(value);
                }
            }
        }
        catch(Exception ee)
        {
            Log.w("OllehMediaPlayer", "[EqualizerView.applyEqBar] excepton=" + ee.toString());
        }

        // Set to true even after an exception, so user drags keep reaching the equalizer.
        mEqApply = true;
    }

    /**
     * Appends a title, then for each band a frequency label and a row holding a min label, a
     * slider and a max label. It does nothing without an equalizer or a layout. If an exception
     * occurs, the build stops but the rows already added stay; calling it again appends another
     * full set.
     */
    public void attachEqualizerBarView(LinearLayout mLinearLayout)
    {
        if ( mEqualizer == null )
        {
            return;
        }

        try
        {
            if (mLinearLayout == null)
            {
                Log.d("OllehMediaPlayer", "[EqualizerView.attachEqualizerBarView] mLinearLayout is null");
                return;
            }

            TextView eqTextView = new TextView(mContext);
            eqTextView.setText("Equalizer:");
            mLinearLayout.addView(eqTextView);

            final short bands = mEqualizer.getNumberOfBands();

            final short minEQLevel = mEqualizer.getBandLevelRange()[0];
            final short maxEQLevel = mEqualizer.getBandLevelRange()[1];

            Log.d("OllehMediaPlayer", "band numbers=" + bands + 
                ", band level range min=" + minEQLevel + ", max=" + maxEQLevel);

            // The array is created once, with bands + 1 slots; later calls reuse it and overwrite
            // the slots with new sliders.
            if ( mEqBars == null )
            {
                mEqBars = new SeekBar[bands+1];
            }

            for (short i = 0; i < bands; i++)
            {
                final short band = i;

                Log.d("OllehMediaPlayer", "band=" + band + ", range min=" + 
                    mEqualizer.getBandFreqRange(band)[0] + ", max=" + mEqualizer.getBandFreqRange(band)[1]);
                Log.d("OllehMediaPlayer", "band level=" + mEqualizer.getBandLevel(band));

                TextView freqTextView = new TextView(mContext);
                freqTextView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                freqTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                // The centre frequency is divided by 1000 before the Hz label, so a value of 60000
                // shows as 60 Hz.
                freqTextView.setText((mEqualizer.getCenterFreq(band) / 1000) + " Hz");
                mLinearLayout.addView(freqTextView);

                LinearLayout tmpLayout = new LinearLayout(mContext);
                tmpLayout.setOrientation(LinearLayout.HORIZONTAL);

                TextView minDbTextView = new TextView(mContext);
                minDbTextView.setLayoutParams(new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
                // Levels are divided by 100 for the dB labels, so a range of -1500 to 1500 gives
                // -15 dB and 15 dB.
                minDbTextView.setText((minEQLevel / 100) + " dB");

                TextView maxDbTextView = new TextView(mContext);
                maxDbTextView.setLayoutParams(new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
                maxDbTextView.setText((maxEQLevel / 100) + " dB");

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                layoutParams.weight = 1.0f;

                mEqBars[i] = new SeekBar(mContext);
                mEqBars[i].setLayoutParams(layoutParams);
                // The slider starts at 0 and spans the whole level range; with -1500 to 1500, its
                // max is 3000.
                mEqBars[i].setMax(maxEQLevel - minEQLevel);
                // This first progress is the unshifted level; applyEqBar at the end replaces it
                // with the shifted value.
                mEqBars[i].setProgress(mEqualizer.getBandLevel(band));
                mEqBars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                    {
                        // Writes only while mEqApply is true, turning progress back into a level
                        // by adding the minimum.
                        if ( mEqApply )
                        {
                            mEqualizer.setBandLevel(band, (short) (minEQLevel + progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar)
                    {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar)
                    {
                    }
                });

                tmpLayout.addView(minDbTextView);
                tmpLayout.addView(mEqBars[i]);
                tmpLayout.addView(maxDbTextView);

                mLinearLayout.addView(tmpLayout);
            }// for - bands

            // Syncs every slider to the current levels and enables the listeners.
            applyEqBar();
        }
        catch(Exception ee)
        {
            Log.w("OllehMediaPlayer", "[EqualizerView.attachEqualizerBarView] excepton=" + ee.toString());
        }
    }
}

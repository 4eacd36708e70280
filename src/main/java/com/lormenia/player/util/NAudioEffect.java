package com.lormenia.player.util;

import android.media.audiofx.BassBoost;
import android.media.audiofx.EnvironmentalReverb;
import android.media.audiofx.Equalizer;

/**
 * equalizer 관련 소스
 */
public class NAudioEffect {
    final String TAG = "OllehMediaPlayer";
    protected Equalizer mEqualizer;
    protected BassBoost mBass;
    protected EnvironmentalReverb mEnv;

    public NAudioEffect() {
    }

    /**
     * Releases the native effects if the owner never called release(). Repeating release() does
     * nothing further, because each field is nulled after release.
     */
    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    /**
     * Equalizer오브젝트를 생성하고 enable한다. 만들어진 오브젝트는 member와 내부변수에 같이 설정한다.<br/>
     *
     * @param audioSessionID 사용할 audiosession id
     * @return 성공시 true, 실패시 false를 반환한다.
     */
    public boolean setEqualizer(int audioSessionID) {
        Log.d(TAG, "[NAudioEffect.setEqualizer] audioSessionID=" + audioSessionID);
        boolean bSuccess = false;
        try {
            // The previous equalizer is released first, so one instance holds at most one
            // equalizer.
            if (mEqualizer != null) {
                releaseEqualizer();
            }

            mEqualizer = new Equalizer(0, audioSessionID);
            bSuccess = (mEqualizer.setEnabled(true) == Equalizer.SUCCESS) ? true : false;
        } catch (Exception e) {
            Log.w(TAG, "[NAudioEffect.setEqualizer] excepton=" + e.toString());
            // After a failure mEqualizer is null, so the getters and preset calls see no
            // equalizer.
            releaseEqualizer();
        }
        Log.d(TAG, "[NAudioEffect.setEqualizer] bSuccess=" + bSuccess);
        return bSuccess;
    }

    /**
     * 현재 Equalizer에 프리셋을 적용한다.
     *
     * @param presetID 적용시킬 equalizer preset id
     * @return 성공시 true, 실패시 false를 반환한다.
     */
    public boolean setPreset(short presetID) {
        boolean bSuccess = false;
        try {
            // This throws, and the method returns false, when no equalizer exists or presetID is
            // out of range.
            mEqualizer.usePreset(presetID);
            bSuccess = true;
        } catch (Exception e) {
            Log.w(TAG, "[NAudioEffect.setEqualizer] excepton=" + e.toString());
        }

        return bSuccess;
    }

    /**
     * 현재 수행중인 equalizer(preset)의 이름을 받아온다.
     *
     * @return 이름을 반환한다. 수행중이지 않다면 null을 반환한다.
     */
    public String getCurrentPresetName() {
        return (mEqualizer != null) ? mEqualizer.getPresetName(mEqualizer.getCurrentPreset()) : null;
    }

    /**
     * preset id값을 +1시켜서 설정하고 해당 이름을 반환한다.
     *
     * @return 전환된 preset의 이름을 반환한다.(실패시 null)
     */
    public String setNextPreset() {
        if (mEqualizer == null) {
            return null;
        }
        short nPreset = getNextPresetID();
        // The result of setPreset is ignored; on failure the name of the unchanged current preset
        // is returned.
        setPreset(nPreset);
        return mEqualizer.getPresetName(mEqualizer.getCurrentPreset());
    }

    /**
     * 현재 service의 이퀄라이져에서 다음에 지정할 preset id값을 알아낸다.
     *
     * @return 다음 수치 값 반환
     */
    public short getNextPresetID() {
        if (mEqualizer == null) {
            return 0;
        }
        short nPreset = (short) (mEqualizer.getCurrentPreset() + 1);
        // Wraps to the first preset. For example, with 10 presets, current preset 9 gives 10,
        // which becomes 0. With no presets the result is always 0.
        nPreset = (nPreset >= mEqualizer.getNumberOfPresets()) ? 0 : nPreset;
        return nPreset;
    }

    /**
     * 저장된 이퀄라이저 오브젝트 반환
     *
     * @return equalizer오브젝트
     */
    public Equalizer getEqualizer() {
        return mEqualizer;
    }

    /**
     * 저장된 bass 오브젝트 반환
     *
     * @return bass오브젝트
     */
    public BassBoost getBassBoost() {
        return mBass;
    }

    /**
     * 저장된 environemtnal reverb 오브젝트 반환
     *
     * @return environmental reverb 오브젝트
     */
    public EnvironmentalReverb getEnvironmentalReverb() {
        return mEnv;
    }

    /**
     * Bass 오브젝트를 생성하고 enable한다. 만들어진 오브젝트는 member에 설정한다.<br/>
     *
     * @param AudioSessionID 사용할 audiosession id
     * @return 성공시 true, 실패시 false를 반환한다.
     */
    public boolean setBassBooster(int AudioSessionID) {
        boolean bSuccess;
        try {
            releaseBass();
            mBass = new BassBoost(0, AudioSessionID);
            bSuccess = (mBass.setEnabled(true) == BassBoost.SUCCESS) ? true : false;
        } catch (Exception e) {
            Log.w(TAG, "[NAudioEffect.setBass] excepton=" + e.toString());
            releaseBass();
            bSuccess = false;
        }
        return bSuccess;
    }

    /**
     * environmental reverb 오브젝트를 생성하고 enable한다. 만들어진 오브젝트는 member에 설정한다.
     *
     * @param AudioSessionID 사용할 audiosession id
     * @return 성공시 true, 실패시 false를 반환한다.
     */
    public boolean setEnvironmentalReverb(int AudioSessionID) {
        boolean bSuccess = false;
        try {
            releaseEnvironmentalReverb();
            mEnv = new EnvironmentalReverb(0, AudioSessionID);
            bSuccess = (mEnv.setEnabled(true) == EnvironmentalReverb.SUCCESS) ? true : false;
        } catch (Exception e) {
            Log.w(TAG, "[NAudioEffect.setEnvironmentalReverb] excepton=" + e.toString());
            releaseEnvironmentalReverb();
        }
        return bSuccess;
    }

    /**
     * 현재 생성되어 있는 모든 오브젝트를 해제한다.
     */
    public void release() {
        // Each release step catches its own exception, so a failing effect does not stop the
        // others from being released.
        releaseEnvironmentalReverb();
        releaseBass();
        releaseEqualizer();
    }

    private void releaseEqualizer() {
        try {
            if (mEqualizer != null) {
                mEqualizer.release();
            }
            // Reached only when release() returned normally; if it throws, the field keeps the old
            // object.
            mEqualizer = null;
        } catch (Exception e) {
            Log.w(TAG, "[NAudioEffect.releaseEqualizer] excepton=" + e.toString());
        }
    }

    private void releaseBass() {
        try {
            if (mBass != null) {
                mBass.release();
            }
            mBass = null;
        } catch (Exception e) {
            Log.w(TAG, "[NAudioEffect.releaseBass] excepton=" + e.toString());
        }
    }

    private void releaseEnvironmentalReverb() {
        try {
            if (mEnv != null) {
                mEnv.release();
            }
            mEnv = null;
        } catch (Exception e) {
            Log.w(TAG, "[NAudioEffect.releaseEnvironmentalReverb] excepton=" + e.toString());
        }
    }
}

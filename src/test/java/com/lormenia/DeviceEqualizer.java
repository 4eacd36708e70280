/*
 * Gives Robolectric's equalizer ten presets, with preset 0 current, by answering the parameter
 * queries that Equalizer sends. Each query is a byte buffer of int keys; key() builds one and the
 * query is matched by content. Any other query falls through to ShadowEqualizer.
 */
package com.lormenia;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

/**
 * The device's equalizer presets, which Robolectric's equalizer lacks (it reports none): the
 * platform's ten standard presets, preset 0 current. The host's part; use with
 * {@code @Config(shadows = DeviceEqualizer.class)}.
 */
@Implements(Equalizer.class)
public class DeviceEqualizer extends ShadowEqualizer {

	private static final String[] PRESETS = { "Normal", "Classical", "Dance", "Flat", "Folk", "Heavy Metal",
			"Hip Hop", "Jazz", "Pop", "Rock" };

	@Override
	protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
		if (parameter.equals(key(Equalizer.PARAM_GET_NUM_OF_PRESETS))) {
			return Optional.of(ByteBuffer.wrap(AudioEffect.shortToByteArray((short) PRESETS.length)));
		}
		if (parameter.equals(key(Equalizer.PARAM_CURRENT_PRESET))) {
			return Optional.of(ByteBuffer.wrap(AudioEffect.shortToByteArray((short) 0)));
		}
		for (int i = 0; i < PRESETS.length; i++) {
			if (parameter.equals(key(Equalizer.PARAM_GET_PRESET_NAME, i))) {
				// Each name goes back as ISO-8859-1 bytes followed by one zero byte, as a
				// terminated string.
				byte[] name = PRESETS[i].getBytes(StandardCharsets.ISO_8859_1);
				return Optional.of(ByteBuffer.wrap(AudioEffect.concatArrays(name, new byte[1])));
			}
		}
		return super.getDefaultParameter(parameter);
	}

	/**
	 * Concatenates the int byte forms of the values, so that ByteBuffer.equals, which compares
	 * content, matches a query for the same keys.
	 */
	private static ByteBuffer key(int... values) {
		byte[] bytes = new byte[0];
		for (int value : values) {
			bytes = AudioEffect.concatArrays(bytes, AudioEffect.intToByteArray(value));
		}
		return ByteBuffer.wrap(bytes);
	}
}

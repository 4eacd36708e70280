package com.lormenia;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part: the device's SD card (Environment.getExternalStorageDirectory()) is one folder
 * for the whole run, target/sdcard, as on a device, where its path never changes. Robolectric would
 * give each test a new folder, but the app keeps the path in static finals the first time a class
 * is loaded (DownloadService, the cloud and store views), so later tests would write into the
 * folder of the first one. The first call in a test empties it, so each test that asks for it
 * finds it empty. Registered for every run in robolectric.properties.
 */
@Implements(Environment.class)
public class DeviceStorage extends ShadowEnvironment {

	public static final File SDCARD = new File("target/sdcard").getAbsoluteFile();

	private static Object sTest;

	@Implementation
	protected static File getExternalStorageDirectory() {
		// a new test has a new temporary directory: the card is emptied for it
		Object test = RuntimeEnvironment.getTempDirectory();
		if (test != sTest) {
			sTest = test;
			clear();
		}
		SDCARD.mkdirs();
		return SDCARD;
	}

	private static void clear() {
		if (SDCARD.exists()) {
			try (Stream<Path> files = Files.walk(SDCARD.toPath())) {
				files.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(SDCARD.toPath())).forEach(p -> p.toFile().delete());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}

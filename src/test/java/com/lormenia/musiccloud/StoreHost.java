package com.lormenia.musiccloud;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ViewFlipper;

import com.lormenia.R;
import com.lormenia.StoredLogins;
import com.lormenia.StubServers;
import com.lormenia.common.component.DosirakCryptoSystem;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The device and the outside world for the cloud and store tests: the Wi-Fi network, the SIM, the
 * logins as SettingLoginActivity stores them, members of the server replacement, and the download
 * service that the system binds for the app.
 */
final class StoreHost {

	private static final AtomicInteger sNext = new AtomicInteger((int) (System.nanoTime() % 100000));
	private static final String SIM = "8982300000000000001";

	private StoreHost() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The device is on Wi-Fi, has its SD card in, and a SIM that the intro knows from an earlier start. */
	static void device() {
		Application app = app();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStorageDirectory();
		StoredLogins.device();
		StoredLogins.setSim(SIM);
		app.getSharedPreferences("sim_serial", Context.MODE_PRIVATE).edit().putString("sim_serial", SIM).commit();
	}

	/** Adds a member of the given service ("musicstore" or "ucloud") to the server; returns its id. */
	static String addMember(String service, String password) throws IOException {
		int n = sNext.incrementAndGet();
		String id = (service.equals("ucloud") ? "c" : "m") + n;
		Files.writeString(new File(StubServers.dataDir(), "accounts.txt").toPath(),
				"\n" + service + " " + id + " " + password + " " + (500000 + n) + "\n", StandardCharsets.UTF_8,
				StandardOpenOption.APPEND);
		return id;
	}

	/** Stores a login the way SettingLoginActivity does after a successful sign-in. */
	static void storeLogin(String service, String id, String password) {
		String prefix = service.equals("ucloud") ? "ucloud" : "dosirak";
		SharedPreferences.Editor edit = app().getSharedPreferences("LoginPreference", Context.MODE_PRIVATE).edit();
		edit.putString(prefix + "_id", DosirakCryptoSystem.Encrypt(id));
		edit.putString(prefix + "_pw", DosirakCryptoSystem.Encrypt(password));
		edit.putString(prefix + "_id_type", "1");
		edit.commit();
	}

	/**
	 * The display's part: the music screen's pages flip with a view animation, and the page that
	 * comes in is loaded when that animation ends. Robolectric draws no frames, so the animation is
	 * run here to its end, as the frames drawn on the device would run it.
	 */
	static void flip(Activity activity, int button) {
		activity.findViewById(button).performClick();
		Animation animation = ((ViewFlipper) activity.findViewById(R.id.flipper)).getInAnimation();
		View page = ((ViewFlipper) activity.findViewById(R.id.flipper)).getCurrentView();
		animation.initialize(page.getWidth(), page.getHeight(), page.getWidth(), page.getHeight());
		Transformation t = new Transformation();
		long now = SystemClock.uptimeMillis();
		animation.getTransformation(now, t);
		animation.getTransformation(now + animation.computeDurationHint(), t);
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper until the condition holds, while the app's network threads work. */
	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}

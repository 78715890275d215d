package cn.melvirio.gouzhangmen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.Backend;

import java.util.function.BooleanSupplier;

/**
 * The backend stand-in on a free local port, started once, with API.IP pointed at it before the
 * app's API class is first read; and waiting for the app's network answers on the main looper.
 */
public final class TestBackend {

	private static Backend backend;

	public static synchronized Backend get() {
		if (backend == null) {
			backend = Backend.start(0, null);
			System.setProperty("gouzhangmen.api.ip", backend.baseUrl());
		}
		return backend;
	}

	/** Runs the main looper until the condition holds (network answers arrive on it). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for the app");
	}
}

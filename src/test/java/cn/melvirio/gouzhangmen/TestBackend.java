package cn.melvirio.gouzhangmen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.widget.EditText;

import backend.Backend;
import backend.UserService;

import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.ui.user.LoginActivity;

import org.robolectric.Robolectric;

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

	/**
	 * A user with this phone and password (made in the stand-in's records if new), logged in
	 * through the app's login screen. Returns the user's Guid as the app stored it.
	 */
	public static String signIn(String phone, String pwd) {
		try {
			if (UserService.byPhone(get(), phone) == null) {
				new UserService(get()).newUser(phone, pwd, "用户" + phone.substring(7), "");
			}
		} catch (Backend.Fail e) {
			throw new AssertionError(e);
		}
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_login_pwd)).setText(pwd);
		login.findViewById(R.id.tv_login_ok).performClick();
		waitFor(login::isFinishing);
		return API.getUserId();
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

package cn.melvirio.gouzhangmen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import android.widget.EditText;

import backend.Backend;
import backend.UserService;

import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.event.BusProvider;
import cn.melvirio.gouzhangmen.net.API;
import cn.melvirio.gouzhangmen.net.ZmNetUtils;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.CollectGoodsListFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.CollectShopListFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.CollectTieZiListFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.OrderListErFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.OrderListFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.OrderListHeFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.ShopAccountRecordFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.ShopGoodsEvaluateFragment;
import cn.melvirio.gouzhangmen.ui.fifth.fragment.ShopGoodsListFragment;
import cn.melvirio.gouzhangmen.ui.first.FirstFragment;
import cn.melvirio.gouzhangmen.ui.second.SecondFragment;
import cn.melvirio.gouzhangmen.ui.third.activity.AddMessageActivity;
import cn.melvirio.gouzhangmen.ui.user.LoginActivity;
import cn.melvirio.gouzhangmen.wxapi.WXPay;

import com.android.volley.RequestQueue;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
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
	 * For each test class: {@code @Rule public final TestRule app = TestBackend.app();}. Every test has
	 * a new Application in the same JVM, as a new process on a device would; before each test this
	 * puts back what outlives it: the first commit's location statics, the stand-ins' settings (stub.*
	 * properties), WXPay's Application, the nearby places, the lists marked for a refresh on their
	 * next resume and the bus subscribers of the last test's screens (never destroyed); location is
	 * allowed, as on a phone where the user said yes. After each test its requests are cancelled and
	 * their queue dropped: an answer arriving later would run in the next test's start, and the queue
	 * holds each request behind an earlier one with the same method and URL until that one's answer is
	 * delivered on the main looper, which is emptied between tests.
	 */
	public static TestRule app() {
		return new ExternalResource() {
			@Override
			protected void before() throws Throwable {
				dropRequests();
				MyApplication.latitude = MyApplication.longitude = 0;
				MyApplication.district = MyApplication.province = MyApplication.city = MyApplication.address = "";
				MyApplication.local_province = MyApplication.local_district = MyApplication.local_district_id = "";
				MyApplication.local_province_id = MyApplication.local_city_id = "0";
				MyApplication.local_city = "00011122";
				System.getProperties().stringPropertyNames().stream().filter(k -> k.startsWith("stub.")).forEach(System::clearProperty);
				field(WXPay.class, "instance").set(null, null);
				AddMessageActivity.poiList.clear();
				FirstFragment.isRefresh = SecondFragment.isRefresh = OrderListFragment.isRefresh = OrderListHeFragment.isRefresh
						= OrderListErFragment.isRefresh = ShopGoodsListFragment.isRefresh = ShopGoodsEvaluateFragment.isRefresh
						= ShopAccountRecordFragment.isRefresh = CollectTieZiListFragment.isRefresh = CollectGoodsListFragment.isRefresh
						= CollectShopListFragment.isRefresh = false;
				((Map<?, ?>) field(BusProvider.class, "mSubscribers").get(BusProvider.getInstance())).clear();
				shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION);
			}

			@Override
			protected void after() {
				try {
					dropRequests();
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
			}
		};
	}

	private static void dropRequests() throws ReflectiveOperationException {
		Field queue = field(ZmNetUtils.class, "mQueue");
		RequestQueue q = (RequestQueue) queue.get(null);
		if (q != null) {
			q.cancelAll(r -> true);
			q.stop();
			queue.set(null, null);
		}
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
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

package cn.melvirio.gouzhangmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Form;
import backend.Service;
import backend.Store;
import backend.UserService;

import cn.melvirio.gouzhangmen.ui.MainActivity;
import cn.melvirio.gouzhangmen.ui.fifth.FifthFragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screen helpers the test classes share: {@code import static cn.melvirio.gouzhangmen.Screens.*;}. */
final class Screens {

	/** The activity that from started last (permission requests skipped; checked to be of that class), built with its intent. */
	static <T extends Activity> T next(Context from, Class<T> type) {
		Intent intent = shadowOf((ContextWrapper) from).getNextStartedActivity();
		while (intent.getComponent() == null) {
			intent = shadowOf((ContextWrapper) from).getNextStartedActivity();
		}
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The activity as the system shows it again after recreating it (a rotation, say): built anew from its saved state. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T recreated(T a) {
		Bundle state = new Bundle();
		new Instrumentation().callActivityOnSaveInstanceState(a, state);
		return Robolectric.buildActivity((Class<T>) a.getClass(), a.getIntent()).setup(state).get();
	}

	/** Hands a finished activity's result back to the one that started it with this intent. */
	static void back(Activity from, Intent request, Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(from).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity's fragment of this class. */
	@SuppressWarnings("unchecked")
	static <F extends Fragment> F fragment(FragmentActivity a, Class<F> type) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return (F) f;
			}
		}
		throw new AssertionError(type.getSimpleName());
	}

	/** The main screen's "me" tab, after the profile has loaded. */
	static FifthFragment meTab(MainActivity main) {
		shadowOf(main).clearNextStartedActivities();// the start's permission request
		main.findViewById(R.id.btn_main_tab5).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		FifthFragment me = fragment(main, FifthFragment.class);
		TestBackend.waitFor(() -> !"请登录".equals(text(me.getView(), R.id.tv_user_name)));
		return me;
	}

	/** Text of one view in each row the adapter shows. */
	static List<String> rows(Adapter adapter, ViewGroup parent, int id) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			out.add(text(adapter.getView(i, null, parent), id));
		}
		return out;
	}

	/** Text of one view in each row of the list. */
	static List<String> rows(AdapterView<?> list, int id) {
		return rows(list.getAdapter(), list, id);
	}

	/** The row view the list's own adapter makes for this position. */
	static View row(AdapterView<?> list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** The row view the adapter makes for this position in this parent. */
	static View row(Adapter adapter, ViewGroup parent, int i) {
		return adapter.getView(i, null, parent);
	}

	/** The row of the list whose view of this id shows the text. */
	static View row(AdapterView<?> list, int id, String text) {
		int i = rows(list, id).indexOf(text);
		assertTrue("no row shows " + text, i >= 0);
		return row(list, i);
	}

	/** Row i of the list's own items (below a ListView's header rows), as its adapter makes it. */
	static View itemRow(AdapterView<?> list, int i) {
		return row(list, (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0) + i);
	}

	/** How many of its own items the list shows (none before it has an adapter). */
	static int count(ListView list) {
		return list == null || list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The first view in the tree (depth first) that passes the test. */
	static View find(View v, Predicate<View> test) {
		if (test.test(v)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), test);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The first view in the tree showing exactly this text. */
	static View withText(View v, String text) {
		return find(v, x -> x instanceof TextView && text.equals(((TextView) x).getText().toString()));
	}

	/** The view of the activity showing exactly this text. */
	static View withText(Activity a, String text) {
		return withText(a.getWindow().getDecorView(), text);
	}

	/** Clicks the view showing this text (titlebar menus have no id). */
	static void clickText(Activity a, String text) {
		View v = withText(a, text);
		assertTrue("no view shows " + text, v != null);
		v.performClick();
	}

	/** The titlebar's right-hand menu (its last child). */
	static View titleMenu(Activity a) {
		ViewGroup layout = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup bar = (ViewGroup) layout.getChildAt(0);
		return bar.getChildAt(bar.getChildCount() - 1);
	}

	/** The latest dialog once it shows and holds this view. */
	static Dialog shownDialog(int id) {
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** Confirms the DefaultHintDialog once it shows. */
	static void confirmHint() {
		shownDialog(R.id.tv_hint_confirm).findViewById(R.id.tv_hint_confirm).performClick();
	}

	/** The web view in the tree (MyWebViewActivity puts one in its content). */
	static WebView webView(View v) {
		return (WebView) find(v, x -> x instanceof WebView);
	}

	/** The text the activity's view of this id shows. */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text the view of this id under root shows. */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Types the text into the activity's edit field of this id. */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The text of the toast the action brings. */
	static String toastAfter(Runnable action) {
		ShadowToast.reset();
		action.run();
		TestBackend.waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Width of the picture an image view shows, -1 for a resource placeholder. */
	static int width(ImageView iv) {
		return iv.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() : -1;
	}

	/** A small picture as PNG bytes. */
	static byte[] png(int color) {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The stand-in's records. */
	static Store store() {
		return TestBackend.get().store;
	}

	/** A post in the stand-in's records, published in this city by this user. */
	static JSONObject post(String user, String city, String title) {
		JSONObject p = new JSONObject();
		p.put("t_UserGuid", user);
		p.put("t_Title", title);
		p.put("t_Contents", title + "的内容");
		p.put("t_Address", city);
		p.put("t_AddAddress", city);
		p.put("t_CommunityGuids", "");
		p.put("pic", new JSONArray());
		p.put("t_ConverPic", "");
		return store().add("Post", p);
	}

	/** The stand-in's user of this Guid. */
	static JSONObject user(String guid) {
		return UserService.user(TestBackend.get(), guid);
	}

	/** Another user, made in the stand-in's records if the phone is new; its Guid. */
	static String other(String phone) throws Backend.Fail {
		JSONObject u = UserService.byPhone(TestBackend.get(), phone);
		return (u != null ? u : new UserService(TestBackend.get()).newUser(phone, "pw", "邻居" + phone.substring(9), "")).getString("Guid");
	}

	/** Calls the backend stand-in's service directly with these name/value pairs, one call at a time as its web service takes them; the answer's result. */
	static Object call(Service service, String method, String... pairs) {
		Form f = new Form();
		for (int i = 0; i < pairs.length; i += 2) {
			f.map.put(pairs[i], pairs[i + 1]);
		}
		synchronized (TestBackend.get()) {
			try {
				return service.call(method, f);
			} catch (Backend.Fail e) {
				throw new AssertionError(method + ": " + e.getMessage(), e);
			}
		}
	}
}

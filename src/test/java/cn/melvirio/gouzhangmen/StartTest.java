/*
 * Starts MainActivity from the package's launcher intent under Robolectric, with the local test
 * backend running for the whole class. It then clicks each of the five bottom tabs and checks two
 * things: the radio group's checked id, and that the visible fragment is the matching class. Last,
 * it clicks the add icon and expects a dialog to be showing.
 */
package cn.melvirio.gouzhangmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import cn.melvirio.gouzhangmen.app.MyApplication;
import cn.melvirio.gouzhangmen.ui.MainActivity;
import cn.melvirio.gouzhangmen.ui.fifth.FifthFragment;
import cn.melvirio.gouzhangmen.ui.first.FirstFragment;
import cn.melvirio.gouzhangmen.ui.fourth.FourthFragment;
import cn.melvirio.gouzhangmen.ui.second.SecondFragment;
import cn.melvirio.gouzhangmen.ui.third.ThirdFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The app starts from its launcher on the main screen, with five tabs and the publish menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void backend() {
		// Starting the backend sets the API address property, so it has to happen before any
		// activity reads the app's API class.
		TestBackend.get();
	}

	@Test
	public void launcherShowsFiveTabsAndThePublishMenu() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("cn.melvirio.gouzhangmen");
		// setup() takes the activity through create, start, resume and visible, so the tab views
		// exist before they are clicked.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

		int[] tabs = { R.id.btn_main_tab1, R.id.btn_main_tab2, R.id.btn_main_tab3, R.id.btn_main_tab4, R.id.btn_main_tab5 };
		Class<?>[] fragments = { FirstFragment.class, SecondFragment.class, ThirdFragment.class, FourthFragment.class, FifthFragment.class };
		RadioGroup group = (RadioGroup) activity.findViewById(R.id.rg_main_tab);
		// The clicks run from the last tab back to the first, so every click after the first one
		// moves the selection to another tab.
		for (int i = tabs.length - 1; i >= 0; i--) {
			activity.findViewById(tabs[i]).performClick();
			// Fragment transactions are committed later on the main looper, so it is idled before
			// the checks.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(tabs[i], group.getCheckedRadioButtonId());
			Fragment shown = null;
			// If no fragment is visible, shown stays null and isInstance returns false.
			for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
				if (f.isVisible()) {
					shown = f;
				}
			}
			assertTrue(fragments[i].isInstance(shown));
		}

		activity.findViewById(R.id.iv_main_tab_add).performClick();
		// Any dialog created by the click counts here; if none was created, getLatestDialog gives
		// null and this line throws.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}

/*
 * Starts main fresh under Robolectric and checks its first screen, its registration notice, the
 * preferences it reads while starting, and both ways of leaving.
 */
package My.MelteNex.HeLuoYi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainStartTest {

	/** Job 1: main opens on the chart view, tells it is unregistered and reads its preferences. */
	@Test
	public void startShowsChartViewUnregistered() {
		Context ctx = RuntimeEnvironment.getApplication();
		// sheng is written before the activity is built, so that its value turning up in m_mlin
		// shows the preferences are read during startup.
		ctx.getSharedPreferences("xa_heluo", 0).edit().putInt("sheng", 5).commit();
		main activity = Robolectric.buildActivity(main.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof HeLuoPic);
		assertTrue(activity.getTitle().toString().contains("未注册"));
		assertEquals(ctx.getString(R.string.Id_StartInfo), ShadowToast.getTextOfLatestToast());
		assertEquals(5, main.m_mlin.sheng);
		assertTrue(main.m_openData.m_path.endsWith("HeLuo.dat"));
	}

	/** Job 16: 退出 closes the app; the back key closes it only when pressed twice within 3 s. */
	@Test
	public void exitByMenuOrBackTwice() {
		main activity = Robolectric.buildActivity(main.class).setup().get();
		// The first back press only warns with a toast; a second press within the window finishes
		// the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
		assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		main other = Robolectric.buildActivity(main.class).setup().get();
		// Menu item 1 is 退出, and it finishes at once.
		shadowOf(other).clickMenuItem(1);
		assertTrue(other.isFinishing());
	}
}

package My.MelteNex.HeLuoYi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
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
		ctx.getSharedPreferences("xa_heluo", 0).edit().putInt("sheng", 5).commit();
		main activity = Robolectric.buildActivity(main.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof HeLuoPic);
		assertTrue(activity.getTitle().toString().contains("未注册"));
		assertEquals(ctx.getString(R.string.Id_StartInfo), ShadowToast.getTextOfLatestToast());
		assertEquals(5, main.m_mlin.sheng);
		assertTrue(main.m_openData.m_path.endsWith("HeLuo.dat"));
	}
}

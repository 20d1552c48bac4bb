/*
 * Walks the 新建 flow end to end: tap the menu strip, fill the real InputDlg, press 确定, and hand its
 * result back to main, which builds the chart. setUp resets main's static m_panFlag, m_iClass and
 * m_mlin, because they outlive each activity. yearAndNameRules builds InputDlg straight from an
 * intent to check how it shows years and which inputs it refuses.
 */
package My.MelteNex.HeLuoYi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

// 新建: 菜单条"新建" → InputDlg → 100 → 排盘
// NATIVE: HeLuoPic量字号要真实的字宽
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewChartTest {
	private main act;
	private IntentForResult started;

	@Before
	public void setUp() {
		// Fresh static state, so that any flag or class seen later was set by this test's own
		// flow.
		main.m_panFlag = false;
		main.m_iClass = 0;
		main.m_mlin = new TMlInfo();
		act = Robolectric.buildActivity(main.class).setup().get();
	}

	// 画一次盘面, 点菜单条第二格"新建"
	private InputDlg tapNew() {
		shadowOf(Looper.getMainLooper()).idle();
		HeLuoPic v = (HeLuoPic) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
		// 0.3 of the width lands in the second of the five strip cells, which is 新建.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, v.getWidth() * 0.3f, Global.MyMenuHei / 2f, 0));
		started = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(InputDlg.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(main.Ret_Pai, started.requestCode);
		return Robolectric.buildActivity(InputDlg.class, started.intent).setup().get();
	}

	// 填年月日时(0分), 按确定
	private InputDlg ok(InputDlg d, String year, int mon, int day, int hour) {
		((EditText) d.findViewById(R.id.EdtYear)).setText(year);
		((Spinner) d.findViewById(R.id.SpnMonth)).setSelection(mon - 1);
		((Spinner) d.findViewById(R.id.SpnDay)).setSelection(day - 1);
		((Spinner) d.findViewById(R.id.SpnHour)).setSelection(hour);
		((Spinner) d.findViewById(R.id.SpnMinute)).setSelection(0);
		d.findViewById(R.id.BtoOk).performClick();
		return d;
	}

	/**
	 * The dialog must have finished with Ret_Pai; its result goes back under the same request
	 * intent.
	 */
	private void deliver(InputDlg d) {
		assertTrue(d.isFinishing());
		assertEquals(main.Ret_Pai, shadowOf(d).getResultCode());
		shadowOf(act).receiveResult(started.intent, main.Ret_Pai, shadowOf(d).getResultIntent());
	}

	@Test
	public void newChart() {
		InputDlg d = tapNew();
		((EditText) d.findViewById(R.id.EdtName)).setText("张三");
		((RadioButton) d.findViewById(R.id.RdoWoman)).setChecked(true);
		((Spinner) d.findViewById(R.id.SpnSheng)).setSelection(2); // 北京市
		((Spinner) d.findViewById(R.id.SpnClass)).setSelection(3); // SearchDlg: 朋友
		deliver(ok(d, "2000", 1, 1, 12));
		assertTrue(main.m_panFlag);
		String out = main.m_heLuo.m_strOut;
		assertTrue(out, out.startsWith("命主姓名:张三  出生地:北京市"));
		// 未注册: 年份改为1999; 1999-01-01 是星期五
		assertTrue(out, out.contains("公历：1999年1月1日12时0分(北京时间)，星期五"));
		for (String s : new String[] { "先天卦", "后天卦", "参评秘诀" }) assertTrue(s, out.contains(s));
		assertFalse(main.m_mlin.sex);
		assertEquals(3, main.m_iClass);
		assertEquals("朋友", String.valueOf(main.m_mlin.className).trim());
	}

	@Test
	public void dateThatDoesNotExist() {
		// 30 February gets past the dialog, which finishes; main then rejects the date with a
		// toast and sets no chart.
		deliver(ok(tapNew(), "1999", 2, 30, 0));
		assertEquals("不存在这个日期", ShadowToast.getTextOfLatestToast());
		assertFalse(main.m_panFlag);
	}

	@Test
	public void yearAndNameRules() {
		TMlInfo m = new TMlInfo();
		m.date = new short[] { 0, 1, 1, 0, 0 }; // 天文0年 = 公元前1年
		InputDlg d = Robolectric.buildActivity(InputDlg.class,
				new Intent().putExtra("TMlInfo", m).putExtra("className", 0)).setup().get();
		// Astronomical year 0 is shown as -1, and the typed year -4713 comes back as -4712, so the
		// dialog converts between the two year numberings.
		assertEquals("-1", ((EditText) d.findViewById(R.id.EdtYear)).getText().toString());
		// 10000, -4714 and a non-number all keep the dialog open with result code 0.
		ok(d, "10000", 1, 1, 0);
		assertEquals("年份必须在-4713到9999年之间", ShadowToast.getTextOfLatestToast());
		ok(d, "-4714", 1, 1, 0);
		assertFalse(d.isFinishing());
		ok(d, "abc", 1, 1, 0);
		assertFalse(d.isFinishing());
		assertEquals(0, shadowOf(d).getResultCode());
		((EditText) d.findViewById(R.id.EdtName)).setText("一二三四五六七");
		// The seven-character name entered above comes back cut to its first six characters.
		ok(d, "-4713", 1, 1, 0);
		TMlInfo r = (TMlInfo) shadowOf(d).getResultIntent().getSerializableExtra("TMlInfo");
		assertEquals(-4712, r.date[0]);
		assertEquals("一二三四五六", String.valueOf(r.name));
	}
}

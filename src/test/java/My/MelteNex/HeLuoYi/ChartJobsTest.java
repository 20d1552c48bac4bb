/*
 * Drives the main activity under Robolectric through the features used after a chart exists: the
 * analysis screen, the 更多 dialog, page cycling, the 流年 chart, the hexagram texts and the settings.
 * Each chart is made by tapping the menu strip and handing a faked InputDlg result straight back
 * to main. Child dialogs are built by hand from the intent main started, and their results are
 * returned through receiveResult. The assertions read main's static fields (m_heLuo, m_panFlag,
 * m_liu, m_selItem), which outlive any one activity, so setUp resets them first.
 */
package My.MelteNex.HeLuoYi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3-9 run through main: analysis text, age fortune, 更多, pages, 流年盘, 卦爻辞, 设置. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp") // tall enough for the 流年 block under the chart
public class ChartJobsTest {
	private main act;
	/**
	 * The chart view, which is the activity's first content child after startup; every tap and
	 * draw in this class goes to it.
	 */
	private HeLuoPic pic;

	@Before
	public void setUp() {
		// Both flags are static and would otherwise carry over from the previous test. The first
		// draw runs before any tap, because the tap positions are derived from the view's laid-out
		// width and height.
		main.m_panFlag = false;
		HeLuoPic.m_calSize = true;
		act = Robolectric.buildActivity(main.class).setup().get();
		pic = (HeLuoPic) content();
		idle();
		draw();
	}

	/**
	 * Runs queued main-looper work so that posted UI changes and started activities are recorded
	 * before the next assertion.
	 */
	private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	/**
	 * Returns whichever view is currently set as content; the tests compare it with pic or
	 * layoutMain to tell which screen is showing.
	 */
	private View content() { return ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0); }

	/**
	 * Renders the view into a fresh bitmap of its own size; the pages test compares these bitmaps
	 * with sameAs to tell the pages apart.
	 */
	private Bitmap draw() {
		Bitmap b = Bitmap.createBitmap(pic.getWidth(), pic.getHeight(), Bitmap.Config.ARGB_8888);
		pic.draw(new Canvas(b));
		return b;
	}

	/**
	 * Sends only a down event, which is enough for the view to react in these tests, and then
	 * idles so that redraws and started activities settle.
	 */
	private void tap(float x, float y) {
		pic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		idle();
	}

	/**
	 * The menu strip is the top MyMenuHei pixels split into five equal cells. col picks a cell,
	 * and the +5 keeps the touch just inside its left edge: for a view 360 pixels wide, col 1
	 * gives x = 72 + 5 = 77.
	 */
	private void tapStrip(int col) { tap(pic.getWidth() / 5f * col + 5, Global.MyMenuHei / 2f); }

	/** 新建, then InputDlg's result handed to main (the year becomes 1999). */
	private void chart(int mo, int d, int h, int mi, float jingdu) {
		// Column 1 is 新建, which starts InputDlg for a result. The dialog is never built; its
		// result intent is faked below.
		tapStrip(1);
		TMlInfo in = new TMlInfo();
		"张三".getChars(0, 2, in.name, 0);
		in.date = new short[] {2024, (short) mo, (short) d, (short) h, (short) mi};
		in.sex = true;
		in.jingdu = jingdu;
		in.weidu = 30;
		// The result goes back under the very intent main started, with code Ret_Pai and className
		// 0, and main builds the chart when it receives it.
		shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, main.Ret_Pai,
				new Intent().putExtra("TMlInfo", in).putExtra("className", 0));
		assertTrue(main.m_panFlag);
	}

	/**
	 * Checks that the started intent targets the expected activity, then builds that activity from
	 * it, so the extras main put in reach the dialog as they would in real use.
	 */
	private <T extends Activity> T child(Class<T> c, Intent started) {
		assertEquals(c.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(c, started).setup().get();
	}

	private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

	private static void click(Activity a, int id) { a.findViewById(id).performClick(); }

	private static void select(Activity a, int id, int pos) { ((Spinner) a.findViewById(id)).setSelection(pos); idle(); }

	/**
	 * LetGanZhi fills four sixty-cycle indices; these tests use index 2 as the day and index 3 as
	 * the hour. The values % 10 and % 12 pick the stem and branch names, so an index of 13 gives
	 * Tiangan[3] with Dizhi[1].
	 */
	private String pillar(int i) {
		short[] g = new short[4];
		main.m_heLuo.LetGanZhi(g);
		return Global.Tiangan[g[i] % 10] + Global.Dizhi[g[i] % 12];
	}

	/** Jobs 3 and 4: 分析 shows the text screen; 河洛解释, 复制, the age spinner, 盘式. */
	@Test
	public void analysisScreenAndAgeSpinner() {
		chart(5, 20, 10, 30, 120);
		String out = main.m_heLuo.m_strOut;
		assertTrue(out.contains("公历：1999年5月20日10时30分(北京时间)"));
		assertTrue(out.contains("年(下元)(兑运)")); // 1984-2043 下元, 1984-2003 七运 (兑)
		// Strip column 0 swaps the content to layoutMain, the analysis screen.
		tapStrip(0);
		assertSame(main.layoutMain, content());
		TextView show = act.findViewById(R.id.TxtShowDecText);
		// Clearing the text first proves that 河洛解释 writes it, rather than leftover text passing
		// the check.
		show.setText("");
		click(act, R.id.BtoHeLuoExplain);
		assertEquals(out, show.getText().toString());
		click(act, R.id.BtoCopyText);
		ClipboardManager cm = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(out, cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("复制完成！", ShadowToast.getTextOfLatestToast());
		select(act, R.id.SpnLiuNianAge, 9); // 10岁运: 1999 counts 1, so 10 is 2008, a 戊子 year
		assertTrue(show.getText().toString().contains("【10岁流年，2008年戊子】"));
		click(act, R.id.BtoRetTu);
		assertSame(pic, content());
	}

	/** Job 5: 更多 → ShowDecDlg: 卦像解释, a year item, 关闭 returns the item. */
	@Test
	public void moreDialogShowsItemsAndReturnsChoice() {
		chart(5, 20, 10, 30, 120);
		tapStrip(0);
		// 更多 starts ShowDecDlg for a result; the dialog is built from that exact intent so it sees
		// what main handed over.
		click(act, R.id.BtoOtherExplain);
		Intent started = shadowOf(act).getNextStartedActivityForResult().intent;
		ShowDecDlg dlg = child(ShowDecDlg.class, started);
		Spinner sel = dlg.findViewById(R.id.SpnSelDec);
		assertEquals("卦像解释", sel.getItemAtPosition(0));
		sel.setSelection(0);
		click(dlg, R.id.BtoDec);
		assertEquals(main.m_heLuo.m_strOut, text(dlg, R.id.TxtShowDec));
		// Item 0 is the hexagram explanation and item n is the age-n year, so item 10 lines up
		// with the 10岁 text seen on the analysis screen.
		assertEquals("10岁 2008年", sel.getItemAtPosition(10));
		sel.setSelection(10);
		click(dlg, R.id.BtoDec);
		assertTrue(text(dlg, R.id.TxtShowDec).contains("【10岁流年，2008年戊子】"));
		click(dlg, R.id.BtoRetDec);
		assertTrue(dlg.isFinishing());
		assertEquals(main.Ret_AutoDec, shadowOf(dlg).getResultCode());
		// The dialog's result intent is fed back under Ret_AutoDec, and main then keeps the chosen
		// item in the static m_selItem.
		shadowOf(act).receiveResult(started, main.Ret_AutoDec, shadowOf(dlg).getResultIntent());
		assertEquals(10, main.m_selItem);
	}

	/** Job 6: the right edge button cycles pages 0→1→2→0, the left one back; each page draws its own picture. */
	@Test
	public void edgeButtonsCyclePages() {
		chart(5, 20, 10, 30, 120);
		int w = pic.getWidth(), h = pic.getHeight();
		Bitmap[] page = new Bitmap[3];
		page[0] = draw();
		// Tapping one twelfth of the width in from the right edge steps the page forward, wrapping
		// from 2 to 0. Each new page's bitmap is kept for the backward pass.
		for (int p : new int[] {1, 2, 0}) {
			tap(w - w / 12f, h / 2f);
			assertEquals(p, main.m_heLuo.g_iPanPage);
			if (p > 0) page[p] = draw();
		}
		assertFalse(page[1].sameAs(page[0]));
		assertFalse(page[2].sameAs(page[1]));
		// Stepping back from page 0 wraps to 2. Each redraw must equal the bitmap captured on the
		// way forward, so a page's picture depends only on its number.
		for (int p : new int[] {2, 1, 0}) {
			tap(w / 12f, h / 2f);
			assertEquals(p, main.m_heLuo.g_iPanPage);
			assertTrue(page[p].sameAs(draw()));
		}
	}

	/** Job 7: 流年盘 needs a chart; 当前 then 排盘 draws the 流年 block; a date before birth is refused. */
	@Test
	public void annualChart() throws Exception {
		// Menu item 4 is 流年盘. With no chart yet it only shows a toast and starts nothing.
		shadowOf(act).clickMenuItem(4);
		assertEquals("请先点“新建”排一个本命盘！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(act).getNextStartedActivityForResult());

		// The birth is 1 January at 00:00, so any date in the forced year 1999 falls after it.
		chart(1, 1, 0, 0, 120);
		Bitmap before = draw();
		shadowOf(act).clickMenuItem(4);
		Intent started = shadowOf(act).getNextStartedActivityForResult().intent;
		LiuNianPanDlg dlg = child(LiuNianPanDlg.class, started);
		// 当前 fills the dialog with today's date, and 排盘 finishes the dialog with Ret_LiuPan.
		click(dlg, R.id.BtoNow2);
		click(dlg, R.id.BtoPaiLiu);
		assertEquals(main.Ret_LiuPan, shadowOf(dlg).getResultCode());
		shadowOf(act).receiveResult(started, main.Ret_LiuPan, shadowOf(dlg).getResultIntent());
		// g_iPan 1 marks the annual chart as shown; the bitmap differing from the one taken before
		// shows that the 流年 block was drawn.
		assertEquals(1, main.m_heLuo.g_iPan);
		Calendar now = Calendar.getInstance();
		assertEquals("1999-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH),
				main.m_liu[0] + "-" + main.m_liu[1] + "-" + main.m_liu[2]); // 当前, year forced to 1999
		assertFalse(before.sameAs(draw()));

		// The birth moves to 15 June, so January in the month spinner lies before it. main refuses
		// that date with a toast and leaves g_iPan at 0.
		chart(6, 15, 12, 0, 120);
		shadowOf(act).clickMenuItem(4);
		started = shadowOf(act).getNextStartedActivityForResult().intent;
		dlg = child(LiuNianPanDlg.class, started);
		select(dlg, R.id.SpnM2, 0); // 1999-01: before birth
		click(dlg, R.id.BtoPaiLiu);
		shadowOf(act).receiveResult(started, main.Ret_LiuPan, shadowOf(dlg).getResultIntent());
		assertEquals("流年时间必须在出生时间后面！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, main.m_heLuo.g_iPan);

		// 时卦 chained from the 日卦; 1999-02-20 00:30 is a 寅 month and a 子 hour, slot 1 of both chains
		RuntimeEnvironment.getApplication().getSharedPreferences("xa_heluo", 0).edit().putInt("shiGua", 1).commit();
		chart(1, 1, 0, 0, 120);
		shadowOf(act).clickMenuItem(4);
		started = shadowOf(act).getNextStartedActivityForResult().intent;
		dlg = child(LiuNianPanDlg.class, started);
		// Spinner positions are zero-based: year 0, month 1, day 19, hour 0 and minute 30 give
		// 02-20 00:30.
		select(dlg, R.id.SpnY2, 0);
		select(dlg, R.id.SpnM2, 1);
		select(dlg, R.id.SpnD2, 19);
		select(dlg, R.id.SpnH2, 0);
		select(dlg, R.id.SpnMinute2, 30);
		click(dlg, R.id.BtoPaiLiu);
		shadowOf(act).receiveResult(started, main.Ret_LiuPan, shadowOf(dlg).getResultIntent());
		assertEquals(1, main.m_heLuo.g_iPan);
		// m_liuInfo is private, so it is read by reflection. Gz[1] % 12 and Gz[3] % 12 are the
		// month and hour branches, in the Dizhi order that starts at 亥.
		Field f = MHeLuoPan.class.getDeclaredField("m_liuInfo");
		f.setAccessible(true);
		THeLuo_LiuNianInfo liu = (THeLuo_LiuNianInfo) f.get(main.m_heLuo);
		assertEquals(3, liu.Gz[1] % 12);
		assertEquals(1, liu.Gz[3] % 12);
		for (int k : new int[] {0, 2}) assertEquals(liu.iGua[k] / 8, liu.iGuaGong[k]); // 64 gua numbered palace * 8 + place
	}

	/** Job 8: 卦爻辞 by the spinners and by a typed name; a short or wrong name is refused. */
	@Test
	public void hexagramTexts() {
		// Menu item 5 opens GuaYaoCiDlg with a plain start, not for a result.
		shadowOf(act).clickMenuItem(5);
		GuaYaoCiDlg dlg = child(GuaYaoCiDlg.class, shadowOf(act).getNextStartedActivity());
		EditText name = dlg.findViewById(R.id.EdtGuaIn);
		// Choosing a palace and then a hexagram writes the hexagram's name into the edit box,
		// which the search button reads.
		select(dlg, R.id.SpnGongCi, 7); // 坤宫
		select(dlg, R.id.SpnGuaCi, 1);
		assertEquals("地雷复", name.getText().toString());
		click(dlg, R.id.BtoSearchCi);
		String t = text(dlg, R.id.TxtShowCi);
		// 复: 震 under 坤, only the first line yang; 遁: 艮 under 乾
		for (String y : "※地雷复: 初九:地雷复初 六二:地雷复二 六三:地雷复三 六四:地雷复四 六五:地雷复五 上六:地雷复上".split(" "))
			assertTrue(y, t.contains(y));
		// A typed name is searched directly, without using the spinners.
		name.setText("天山遁");
		click(dlg, R.id.BtoSearchCi);
		t = text(dlg, R.id.TxtShowCi);
		for (String y : "※天山遁: 初六:天山遁初 六二:天山遁二 九三:天山遁三 九四:天山遁四 九五:天山遁五 上九:天山遁上".split(" "))
			assertTrue(y, t.contains(y));
		name.setText("天山");
		click(dlg, R.id.BtoSearchCi);
		assertEquals("卦名字数在3到4个！", ShadowToast.getTextOfLatestToast());
		// A three-character name that is not a hexagram is refused with a toast, and the text from
		// the last search stays on screen.
		name.setText("山天遁");
		click(dlg, R.id.BtoSearchCi);
		assertEquals("卦名输错了，比如“天山遁”！这样就是对的！", ShadowToast.getTextOfLatestToast());
		assertEquals(t, text(dlg, R.id.TxtShowCi));
	}

	/** Job 9: 设置 saves to xa_heluo (menu height 20 or too long refused) and the next chart follows it. */
	@Test
	public void settingsChangeNextChart() throws Exception {
		chart(5, 20, 23, 10, 120); // defaults: 北京时间, 子时 明日明时
		assertEquals("癸酉", pillar(2)); // 1999-05-20 is 壬申; 23:00 counts as the next day
		assertEquals("壬子", pillar(3)); // 戊癸日 子时 is 壬子
		// Cloned so that the later comparison is not made against an array the next chart could
		// overwrite.
		short[] yun = info().baZi.yunDate.clone(); // 精算: the day itself

		// Menu item 2 opens SetDlg; the spinner positions map to the codes in TSetHeLuo.
		shadowOf(act).clickMenuItem(2);
		SetDlg set = child(SetDlg.class, shadowOf(act).getNextStartedActivity());
		select(set, R.id.SpnDate, 1); // 真太阳时
		select(set, R.id.SpnZiShi, 3); // 今日今时
		select(set, R.id.SpnBaZiDaYun, 2); // 公历简算
		EditText hei = set.findViewById(R.id.EdtMenuHei);
		// Both an overflowing number and one below 30 are refused. The dialog stays open and
		// nothing has been written to xa_heluo yet.
		for (String bad : new String[] {"99999999999", "20"}) {
			hei.setText(bad);
			click(set, R.id.BtoSet);
			assertEquals("导航栏高度，数字在 30-400之间！！", ShadowToast.getTextOfLatestToast());
			assertFalse(set.isFinishing());
		}
		SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("xa_heluo", 0);
		assertTrue(p.getAll().isEmpty());
		// A valid height finishes the dialog, stores menuHei and updates Global.MyMenuHei at once,
		// which moves the strip that later tapStrip calls aim at.
		hei.setText("60");
		click(set, R.id.BtoSet);
		assertTrue(set.isFinishing());
		assertEquals(60, p.getInt("menuHei", 0));
		assertEquals(60, Global.MyMenuHei);

		// The same birth moment is run again with only the settings changed, so the new day and
		// hour pillars and the new 起运 date come from those settings.
		chart(5, 20, 23, 10, 120);
		assertEquals("壬申", pillar(2));
		assertEquals("庚子", pillar(3)); // 丁壬日 子时 is 庚子
		short[] yun2 = info().baZi.yunDate; // 简算: 1 January of the 起运 year
		assertTrue(yun2[1] == 1 && yun2[2] == 1 && !(yun[1] == 1 && yun[2] == 1));

		// longitude 100: local mean time is 80 minutes behind Beijing; the equation of time adds at most ±17
		chart(5, 20, 10, 30, 100);
		String out = main.m_heLuo.m_strOut;
		assertTrue(out.contains("公历：1999年5月20日10时30分(北京时间)。"));
		// The regex pulls the 真太阳时 hour and minute out of the text. The expected centre is 10:30
		// minus 80 minutes, that is 9:10 or 550 minutes, with 17 minutes allowed either way.
		Matcher m = Pattern.compile("公历：1999年5月20日(\\d+)时(\\d+)分\\(真太阳时\\)").matcher(out);
		assertTrue(out, m.find());
		int min = Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2));
		assertTrue(out, Math.abs(min - (10 * 60 + 30 - 80)) <= 17);
	}

	/**
	 * Reads the private m_info of the shared MHeLuoPan by reflection; its contents change with
	 * every new chart.
	 */
	private static THeLuoInfo info() throws Exception {
		java.lang.reflect.Field f = MHeLuoPan.class.getDeclaredField("m_info");
		f.setAccessible(true);
		return (THeLuoInfo) f.get(main.m_heLuo);
	}
}

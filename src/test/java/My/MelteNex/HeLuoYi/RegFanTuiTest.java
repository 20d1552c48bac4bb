/*
 * Drives main under Robolectric through the registration, help and 反推八字 flows while the app is
 * unregistered. setUp clears main's static chart state, writes a fixed ANDROID_ID and builds main.
 * Each test then clicks a menu item, rebuilds the dialog main started from the intent main
 * recorded, works its widgets, and where main expects an answer, feeds the dialog's result back
 * with receiveResult. pai is the shared way to put a chart on main before its year or pillars are
 * checked.
 */
package My.MelteNex.HeLuoYi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// 注册、帮助、反推八字 (软件未注册, 不存在也不制造有效注册码)
@RunWith(RobolectricTestRunner.class)
public class RegFanTuiTest {
	/**
	 * Written as ANDROID_ID in setUp and expected verbatim in the serial text of the registration
	 * dialog, so both uses read this one constant.
	 */
	private static final String SN = "a1b2c3d4e5f60718";
	private main m;

	@Before
	public void setUp() {
		// These are static fields, so building a new activity does not reset them; each test
		// clears the chart flag, the chart info and the selected record itself.
		main.m_panFlag = false;
		main.m_mlin = new TMlInfo();
		main.m_selMingId = -1;
		// Written before main is built, so the serial is already in place from main's first
		// lifecycle call.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, SN);
		m = Robolectric.buildActivity(main.class).setup().get();
	}

	// 点"新建", 再如 InputDlg 般把一个公历时间交给 main 排盘
	private void pai(int y, int mo, int d, int h) {
		// Runs pending main-looper work so the view is laid out and has a real width and height
		// before it is drawn and touched.
		shadowOf(Looper.getMainLooper()).idle();
		View v = ((ViewGroup) m.findViewById(android.R.id.content)).getChildAt(0);
		// Drawing once into a throwaway bitmap lets the view run its own drawing before it
		// receives a touch.
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
		// The strip has five equal columns, with 新建 second: x = 0.3 × width lies between 0.2 and
		// 0.4 of the width, and y = MyMenuHei / 2 is the middle of the strip's height.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, v.getWidth() * 0.3f, Global.MyMenuHei / 2f, 0));
		// The recorded intent is kept because receiveResult must be given the same intent that
		// main started.
		Intent started = shadowOf(m).getNextStartedActivityForResult().intent;
		assertEquals(InputDlg.class.getName(), started.getComponent().getClassName());
		TMlInfo ml = new TMlInfo();
		// The five shorts are year, month, day, hour and minute, with the minute set to 0.
		ml.date = new short[] { (short) y, (short) mo, (short) d, (short) h, 0 };
		ml.jingdu = 120f;
		ml.weidu = 30f;
		ml.sex = false;
		Intent data = new Intent();
		data.putExtra("TMlInfo", ml);
		data.putExtra("className", 0);
		// The result code Ret_Pai is what makes main chart the TMlInfo it receives.
		shadowOf(m).receiveResult(started, main.Ret_Pai, data);
	}

	/**
	 * Takes entry n % 10 of Global.Tiangan and then entry n % 12 of Global.Dizhi; for example, n =
	 * 12 gives Tiangan[2] followed by Dizhi[0].
	 */
	private static String gz(int n) { return Global.Tiangan[n % 10] + Global.Dizhi[n % 12]; }

	/** Start unregistered: year forced to 1999, 反推八字 refused. */
	@Test
	public void unregisteredYearFixedAndFanTuiRefused() {
		assertTrue(m.getTitle().toString().contains("未注册"));
		pai(2005, 6, 1, 8);
		assertTrue(main.m_panFlag);
		assertEquals(1999, main.m_mlin.date[0]);
		// Menu items are clicked by id: 6 is 反推八字, 7 is 注册 and 8 is 帮助.
		shadowOf(m).clickMenuItem(6);
		assertEquals("请先注册！", ShadowToast.getTextOfLatestToast());
		// A refusal must also start no dialog.
		assertNull(shadowOf(m).getNextStartedActivityForResult());
	}

	/** 注册: shows the serial; wrong, malformed and empty codes are refused; main stays unregistered. */
	@Test
	public void registrationRefusesWrongAndEmptyCodes() {
		shadowOf(m).clickMenuItem(7);
		Intent iet = shadowOf(m).getNextStartedActivityForResult().intent;
		assertEquals(SoftRegDlg.class.getName(), iet.getComponent().getClassName());
		// The default is true, so a missing "reg" extra fails this check as well as a true one.
		assertFalse(iet.getBooleanExtra("reg", true));
		SoftRegDlg dlg = Robolectric.buildActivity(SoftRegDlg.class, iet).setup().get();
		String shown = ((TextView) dlg.findViewById(R.id.TxtSoftSn)).getText().toString();
		assertTrue(shown.contains(SN) && shown.contains("未注册"));
		EditText code = dlg.findViewById(R.id.EdtRegCode);
		// The codes are a well-formed wrong code, the same shape in zeros, a short code and an
		// empty code.
		for (String c : new String[] { "ABCDEF-123456-7890AB", "000000-000000-000000", "xyz", "" }) {
			// The toast record is cleared so that each assertion sees the toast from this click
			// and not one left by an earlier code.
			ShadowToast.reset();
			code.setText(c);
			dlg.findViewById(R.id.BtoReg).performClick();
			assertTrue(c, ShadowToast.getTextOfLatestToast().contains("失败"));
			assertFalse(c, dlg.isFinishing());
		}
		assertFalse(main.m_chkSoft.ChkNumA() && main.m_chkSoft.ChkNumB() && main.m_chkSoft.ChkNumC());
		// 重新读取 reg.dat 也不通过
		CSoftReg again = new CSoftReg(m);
		again.Create(m.getFilesDir().getAbsolutePath() + "/reg.dat");
		assertFalse(again.ChkNumA() && again.ChkNumB() && again.ChkNumC());

		dlg.findViewById(R.id.BtoRegClose).performClick();
		// Closing returns Ret_RegOk even though registration failed; only the "reg" extra tells
		// main whether it passed.
		assertEquals(main.Ret_RegOk, shadowOf(dlg).getResultCode());
		Intent res = shadowOf(dlg).getResultIntent();
		assertFalse(res.getBooleanExtra("reg", true));
		shadowOf(m).receiveResult(iet, main.Ret_RegOk, res);
		assertTrue(m.getTitle().toString().contains("未注册"));
	}

	/** 帮助 opens the help text. */
	@Test
	public void helpShowsText() {
		shadowOf(m).clickMenuItem(8);
		Intent iet = shadowOf(m).getNextStartedActivity();
		assertEquals(SoftHelpDlg.class.getName(), iet.getComponent().getClassName());
		SoftHelpDlg dlg = Robolectric.buildActivity(SoftHelpDlg.class, iet).setup().get();
		ViewGroup sv = dlg.findViewById(android.R.id.content);
		// Reaches the TextView by walking three levels of first children, so a change to the help
		// layout's nesting breaks this cast.
		TextView t = (TextView) ((ViewGroup) ((ViewGroup) sv.getChildAt(0)).getChildAt(0)).getChildAt(0);
		String help = t.getText().toString();
		assertEquals(dlg.getString(R.string.Id_Help), help);
		assertTrue(help.contains("反推八字") && help.contains("流年盘") && help.contains("命例"));
		dlg.findViewById(R.id.BtoHelpClose).performClick();
		assertTrue(dlg.isFinishing());
	}

	/** 反推八字 finds a chart's date from its pillars and hands it back to main; bad ranges and no match are told. */
	@Test
	public void fanTuiFindsChartDate() {
		// 1999年立春在2月4日15时许: 当日10时仍属戊寅年乙丑月
		pai(1999, 2, 4, 10);
		short[] g = new short[4];
		// Fills g with four indices in year, month, day and hour order, and gz turns each index
		// into two characters.
		main.m_heLuo.LetGanZhi(g);
		assertEquals("戊寅乙丑丁亥乙巳", gz(g[0]) + gz(g[1]) + gz(g[2]) + gz(g[3]));

		Intent iet = new Intent(m, FanTuiDlg.class);
		iet.putExtra("ganzhi", g);
		iet.putExtra("sex", false);
		// 如已注册时菜单"反推八字"所为 (注册检测挡在前面, 这里直接启动)
		m.startActivityForResult(iet, main.Ret_FanTui);
		// The intent is read back through the shadow so the same object can later be handed to
		// receiveResult.
		iet = shadowOf(m).getNextStartedActivityForResult().intent;
		FanTuiDlg dlg = Robolectric.buildActivity(FanTuiDlg.class, iet).setup().get();
		EditText s = dlg.findViewById(R.id.EdtStartF), e = dlg.findViewById(R.id.EdtEndF);
		ListView lv = dlg.findViewById(R.id.LstFanTui);

		s.setText("2000");
		e.setText("1990");
		dlg.findViewById(R.id.BtoFind).performClick();
		assertEquals("结束年必须大于或等于起始年", ShadowToast.getTextOfLatestToast());
		// With an empty end year, the dialog asks for input and leaves the list empty.
		e.setText("");
		dlg.findViewById(R.id.BtoFind).performClick();
		assertEquals(0, lv.getCount());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("请输入"));

		e.setText("2000"); // 只有2000年, 没有戊寅年
		dlg.findViewById(R.id.BtoFind).performClick();
		assertEquals(0, lv.getCount());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("没有"));

		// The wide range can list several dates for these pillars, so the expected date is found
		// by its text and not by its position.
		s.setText("1900");
		e.setText("2010");
		dlg.findViewById(R.id.BtoFind).performClick();
		int pos = -1;
		for (int i = 0; i < lv.getCount(); i++)
			if (lv.getItemAtPosition(i).equals("1999年2月4日10时")) pos = i;
		assertTrue(pos >= 0);
		// An item click finishes the dialog with Ret_FanTui and puts the date and sex in the
		// result.
		lv.performItemClick(null, pos, pos);
		assertEquals(main.Ret_FanTui, shadowOf(dlg).getResultCode());
		Intent res = shadowOf(dlg).getResultIntent();
		assertArrayEquals(new short[] { 1999, 2, 4, 10, 0 }, res.getShortArrayExtra("date"));
		assertFalse(res.getBooleanExtra("sex", true));

		// Main does not chart the returned date directly; it opens InputDlg with that date already
		// filled in.
		shadowOf(m).receiveResult(iet, main.Ret_FanTui, res);
		Intent in = shadowOf(m).getNextStartedActivityForResult().intent;
		assertEquals(InputDlg.class.getName(), in.getComponent().getClassName());
		assertArrayEquals(new short[] { 1999, 2, 4, 10, 0 }, ((TMlInfo) in.getSerializableExtra("TMlInfo")).date);
	}
}

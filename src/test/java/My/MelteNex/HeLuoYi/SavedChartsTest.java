/*
 * Exercises saving, listing, searching, commenting on and deleting charts through main,
 * DataRecordDlg, SearchDlg and PingYu, and checks MDataBase's record rules directly. setUp empties
 * the database reached through main.m_openData and clears the static chart flag and selection, so
 * record numbers start at 0 in each test. The helpers chain the screens in the order the app uses
 * them: save charts a date and saves it, records opens the list, find opens SearchDlg from the
 * list, and search passes SearchDlg's result back to the list. The started intents are kept in
 * fields because receiveResult needs the intent that was started.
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
import android.widget.ListView;
import android.widget.Spinner;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

// 保存命例, 评语, 命例 (DataRecordDlg + SearchDlg), MDataBase
@RunWith(RobolectricTestRunner.class)
public class SavedChartsTest {
	/**
	 * This toast is shown when saving is attempted with no freshly charted 河洛盘, either before any
	 * chart exists or after a saved record was opened.
	 */
	private static final String REFUSED = "请先点“新建”排一个正确的河洛盘才能保存！";
	private main m;
	private Intent recIntent; // 命例 started by main
	private Intent findIntent; // SearchDlg started by DataRecordDlg

	@Before
	public void setUp() {
		m = Robolectric.buildActivity(main.class).setup().get();
		// Deleting every file gives each test an empty store, so the first saved chart is record
		// 0.
		main.m_openData.DelAllFile();
		main.m_panFlag = false;
		main.m_selMingId = -1;
	}

	// tap column col of the chart view's strip (分析 0, 新建 1, 评语 2, 命例 3, 菜单 4)
	private void tap(int col) {
		HeLuoPic v = (HeLuoPic) ((ViewGroup) m.findViewById(android.R.id.content)).getChildAt(0);
		shadowOf(Looper.getMainLooper()).idle();
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
		// x = width / 5 × col + 5 lies just inside the left edge of a column; for a view 500 wide,
		// col 3 gives 305, which falls in 300–400. y = 5 is near the top of the strip.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, v.getWidth() / 5f * col + 5, 5, 0));
	}

	// 新建 → the result InputDlg gives → 保存命例
	private void save(String name, boolean sex, String cls) {
		tap(1);
		Intent started = shadowOf(m).getNextStartedActivityForResult().intent;
		TMlInfo in = new TMlInfo();
		// getChars copies into TMlInfo's fixed char array and throws if the name is longer than
		// that array.
		name.getChars(0, name.length(), in.name, 0);
		cls.getChars(0, cls.length(), in.className, 0);
		// The list later shows 1999年 for this date, so the year stored is not the year given here.
		in.date = new short[] { 1980, 5, 6, 12, 30 };
		in.sex = sex;
		in.jingdu = 120;
		in.weidu = 30;
		Intent d = new Intent().putExtra("TMlInfo", in).putExtra("className", 1);
		shadowOf(m).receiveResult(started, main.Ret_Pai, d);
		// Menu item 3 is 保存命例; it saves the chart that was just made.
		shadowOf(m).clickMenuItem(3);
	}

	private DataRecordDlg records() {
		tap(3);
		ShadowActivity.IntentForResult r = shadowOf(m).getNextStartedActivityForResult();
		// Main opens the record list with request code 101.
		assertEquals(101, r.requestCode);
		recIntent = r.intent;
		return Robolectric.buildActivity(DataRecordDlg.class, recIntent).setup().get();
	}

	// names listed by DataRecordDlg
	private String names(DataRecordDlg dlg) {
		ListView lv = dlg.findViewById(R.id.LstRecord);
		String s = "";
		// Each row starts with the name and then a space, so this yields the names in list order,
		// each followed by a comma, e.g. "甲一,乙二,".
		for (int i = 0; i < lv.getCount(); i++) s += lv.getItemAtPosition(i).toString().split(" ")[0] + ",";
		return s;
	}

	private SearchDlg find(DataRecordDlg dlg) {
		dlg.findViewById(R.id.BtoFindRec).performClick();
		findIntent = shadowOf(dlg).getNextStartedActivityForResult().intent;
		// SearchDlg must receive main's current category index; the default of -9 makes a missing
		// extra fail.
		assertEquals(main.m_iClass, findIntent.getIntExtra("classInd", -9));
		return Robolectric.buildActivity(SearchDlg.class, findIntent).setup().get();
	}

	private void years(SearchDlg s, String y1, String y2) {
		((EditText) s.findViewById(R.id.EdtStartY)).setText(y1);
		((EditText) s.findViewById(R.id.EdtEndY)).setText(y2);
	}

	// 查找 in SearchDlg, its result handed back to DataRecordDlg
	private String search(DataRecordDlg dlg, SearchDlg s) {
		s.findViewById(R.id.BtoSearchData).performClick();
		// A successful search ends SearchDlg with result code 1000, and its result is passed on to
		// the list dialog as if Android had delivered it.
		assertEquals(1000, shadowOf(s).getResultCode());
		shadowOf(dlg).receiveResult(findIntent, 1000, shadowOf(s).getResultIntent());
		return names(dlg);
	}

	@Test
	public void saveOpenAndComment() {
		shadowOf(m).clickMenuItem(3);
		assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
		save("甲一", true, "家人");
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		save("乙二", false, "朋友");
		assertEquals(2, main.m_openData.GetRecordCount());

		DataRecordDlg dlg = records();
		ListView lv = dlg.findViewById(R.id.LstRecord);
		assertEquals("甲一,乙二,", names(dlg));
		// A row reads name, sex, date and category, separated by single spaces.
		assertEquals("乙二 女 1999年5月6日12时30分 朋友", lv.getItemAtPosition(1).toString());
		lv.setItemChecked(1, true);
		dlg.findViewById(R.id.BtoOpenRec).performClick();
		ShadowActivity sd = shadowOf(dlg);
		assertEquals(main.Ret_PaiData, sd.getResultCode());
		shadowOf(m).receiveResult(recIntent, sd.getResultCode(), sd.getResultIntent());
		assertTrue(main.m_panFlag);
		// Opening row 1 charts it and records its number as the selected record.
		assertEquals(1, main.m_selMingId);
		assertTrue(main.m_heLuo.m_strOut.contains("乙二"));
		shadowOf(m).clickMenuItem(3); // opened from a record: not saved again
		assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
		assertEquals(2, main.m_openData.GetRecordCount());

		tap(2); // 评语
		Intent it = shadowOf(m).getNextStartedActivity();
		// PingYu is told which record to edit through the "mingId" extra.
		assertEquals(1, it.getIntExtra("mingId", -9));
		PingYu p = Robolectric.buildActivity(PingYu.class, it).setup().get();
		EditText e = p.findViewById(R.id.EdtPingYu);
		// The comment field starts with this default text.
		assertEquals("写上你的评语：", e.getText().toString());
		e.setText("晚年安乐，子孙满堂");
		p.findViewById(R.id.BtoSavePing).performClick();
		// Only record 1's comment changes; record 0 still holds the default text.
		TDataStruct d = new TDataStruct();
		assertTrue(main.m_openData.ReadData(1, d));
		assertEquals("晚年安乐，子孙满堂", String.valueOf(d.tagText).trim());
		assertEquals("乙二", String.valueOf(d.name).trim());
		main.m_openData.ReadData(0, d);
		assertEquals("写上你的评语：", String.valueOf(d.tagText).trim());

		dlg = records(); // open it again, then save a new chart: its comment starts afresh
		((ListView) dlg.findViewById(R.id.LstRecord)).setItemChecked(1, true);
		dlg.findViewById(R.id.BtoOpenRec).performClick();
		shadowOf(m).receiveResult(recIntent, main.Ret_PaiData, shadowOf(dlg).getResultIntent());
		save("丙三", true, "同事");
		// A chart saved after opening record 1 starts with the default comment and not with record
		// 1's comment.
		assertTrue(main.m_openData.ReadData(2, d));
		assertEquals("写上你的评语：", String.valueOf(d.tagText).trim());
	}

	@Test
	public void listSearchDeleteClear() {
		save("甲一", true, "家人");
		save("乙二", false, "朋友");
		TDataStruct old = new TDataStruct();
		"丙三".getChars(0, 2, old.name, 0);
		// Written straight to the database, bypassing the dialogs.
		old.date = new short[] { -100, 1, 1, 0, 0 }; // 101 BC
		old.sex = true;
		old.sheng = -1;
		main.m_openData.AddData(old);

		DataRecordDlg dlg = records();
		// The stored year -100 is listed as -101年, one lower than the stored value.
		assertTrue(((ListView) dlg.findViewById(R.id.LstRecord)).getItemAtPosition(2).toString().contains(" -101年1月1日"));
		SearchDlg s = find(dlg);
		s.findViewById(R.id.BtoAll).performClick(); // 类别 starts on main.m_iClass
		((EditText) s.findViewById(R.id.EdtNameS)).setText("乙");
		assertEquals("乙二,", search(dlg, s));
		s = find(dlg);
		// The name criterion survives reopening the dialog, but BtoAll clears it: the sex search
		// below also returns 甲一.
		assertEquals("乙", ((EditText) s.findViewById(R.id.EdtNameS)).getText().toString()); // kept
		s.findViewById(R.id.BtoAll).performClick();
		((Spinner) s.findViewById(R.id.SpnSex)).setSelection(1); // 男
		assertEquals("甲一,丙三,", search(dlg, s));
		s = find(dlg);
		s.findViewById(R.id.BtoAll).performClick();
		// The range from -200 to -101 contains the listed year -101 of 丙三 and excludes both 1999
		// charts.
		years(s, "-200", "-101");
		assertEquals("丙三,", search(dlg, s));
		// BtoAllRec brings back the whole list after a filtered search.
		dlg.findViewById(R.id.BtoAllRec).performClick();
		assertEquals("甲一,乙二,丙三,", names(dlg));

		dlg.findViewById(R.id.BtoDelRec).performClick(); // nothing chosen
		assertEquals("请先选择一条命例！", ShadowToast.getTextOfLatestToast());
		ListView lv = dlg.findViewById(R.id.LstRecord);
		lv.setItemChecked(0, true);
		dlg.findViewById(R.id.BtoDelRec).performClick();
		assertEquals("乙二,丙三,", names(dlg));
		// The deleted record can no longer be read, while the other rows keep their names in the
		// list.
		assertFalse(main.m_openData.ReadData(0, new TDataStruct()));
		// The delete also cleared the selection, so opening is refused and the dialog stays open.
		dlg.findViewById(R.id.BtoOpenRec).performClick();
		assertEquals("请先选择一条命例！", ShadowToast.getTextOfLatestToast());
		assertFalse(dlg.isFinishing());

		dlg.findViewById(R.id.BtoClearRec).performClick();
		assertEquals(main.Ret_ClearFile, shadowOf(dlg).getResultCode());
		// Clearing deletes the database file itself, and main finishes once it receives
		// Ret_ClearFile.
		assertFalse(new File(main.m_openData.m_path).exists());
		shadowOf(m).receiveResult(recIntent, main.Ret_ClearFile, shadowOf(dlg).getResultIntent());
		assertTrue(m.isFinishing());
	}

	private static String dump(TDataStruct d) {
		// Joins every field into one string in a fixed order, so a single assertEquals compares
		// whole records.
		return d.ind + "|" + d.del + "|" + String.valueOf(d.name) + String.valueOf(d.className) + Arrays.toString(d.date)
				+ d.nlorgl + d.nlrun + d.sex + d.sheng + "," + d.shi + "," + d.shiqu + "," + d.jingdu + "," + d.weidu
				+ String.valueOf(d.tagText) + String.valueOf(d.event) + String.valueOf(d.diname) + d.tagL1 + "," + d.tagL2
				+ String.valueOf(d.tagCh1) + String.valueOf(d.tagCh2);
	}

	private static void fill(char[] c, String s) {
		// Repeats s around the whole array so no slot is left empty; for a 5-char array, "欧阳"
		// gives 欧阳欧阳欧.
		for (int i = 0; i < c.length; i++) c[i] = s.charAt(i % s.length());
	}

	@Test
	public void dataBaseRules() throws Exception {
		MDataBase db = new MDataBase();
		db.Create(Files.createTempDirectory("db").toString() + "/", (byte) 0);
		TDataStruct a = new TDataStruct(), r = new TDataStruct();
		fill(a.name, "欧阳"); fill(a.className, "历史名人"); fill(a.tagText, "评语，"); fill(a.event, "事");
		fill(a.diname, "琅琊"); fill(a.tagCh1, "甲"); fill(a.tagCh2, "乙");
		a.date = new short[] { -4712, 12, 31, 23, 59 };
		a.nlorgl = a.nlrun = a.sex = true;
		// The values are picked to make round-trip losses show: a negative latitude, a fractional
		// longitude, tagL1 = -1 and tagL2 = 2^30.
		a.sheng = 34; a.shi = 7; a.shiqu = 2; a.jingdu = 104.06f; a.weidu = -30.5f; a.tagL1 = -1; a.tagL2 = 1 << 30;
		// AddData returns the new record's number, here 0 and then 1; sex is flipped in between so
		// the two records differ.
		assertEquals(0, db.AddData(a));
		String first = dump(a);
		a.sex = false;
		assertEquals(1, db.AddData(a));
		assertTrue(db.ReadData(0, r));
		assertEquals(first, dump(r));
		assertTrue(db.ReadData(1, r));
		assertEquals(dump(a), dump(r));

		db.DelData(0);
		assertFalse(db.ReadData(0, r));
		int[] ids = new int[3];
		// An empty TSearchData matches every live record, and only record 1 remains after record 0
		// was deleted.
		assertEquals(1, db.SearchData(new TSearchData(), ids));
		assertEquals(1, ids[0]);
		// Numbers past the end or below 0 read as false, including in batch mode between
		// BatchRead_Start and BatchRead_End.
		assertFalse(db.ReadData(2, r));
		assertFalse(db.ReadData(-1, r));
		db.BatchRead_Start();
		assertFalse(db.BatchReadData(2, r));
		db.BatchRead_End();
		// a write cut short leaves part of a record at the end; the next record still reads back under its number
		try (RandomAccessFile f = new RandomAccessFile(db.m_path, "rw")) { f.setLength(f.length() + 100); }
		// Even with the extra 100 bytes on the file, the next record still gets number 2.
		assertEquals(2, db.AddData(a));
		assertTrue(db.ReadData(2, r));
		assertEquals(dump(a), dump(r));
	}

	@Test
	public void searchDlgChecks() {
		DataRecordDlg dlg = records();
		SearchDlg s = find(dlg);
		s.findViewById(R.id.BtoSearchData).performClick();
		// With no records, the search is refused before the years are checked.
		assertEquals("没有记录，无从查找。", ShadowToast.getTextOfLatestToast());
		// One blank record is added so that the year checks below are reached.
		main.m_openData.AddData(new TDataStruct());
		// The cases are a reversed range, a year below -4713, a year above 9999, and a bare "-"
		// that does not parse; the last one gets the same range message.
		String[][] bad = { { "2000", "1990", "结束年必须大于或等于起始年" }, { "-4714", "0", "年份必须在-4713到9999年之间" },
				{ "1", "10000", "年份必须在-4713到9999年之间" }, { "-", "0", "年份必须在-4713到9999年之间" } };
		for (String[] b : bad) {
			years(s, b[0], b[1]);
			s.findViewById(R.id.BtoSearchData).performClick();
			assertEquals(b[2], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(s.isFinishing());
		// A refused search sets no result and leaves SearchDlg open.
		assertNull(shadowOf(s).getResultIntent());
	}
}

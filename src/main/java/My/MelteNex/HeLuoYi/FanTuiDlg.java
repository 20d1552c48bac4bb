/*
 * Lets the user pick four pillars, a sex and a year range; Find then scans that range for moments
 * whose pillars match. onCreate fills the four spinners from one 60-entry list. onClick validates
 * the years and converts them to astronomical numbering before calling Find. Find fills m_dates,
 * and the list adapter mirrors it row for row, so a tapped position indexes m_dates directly.
 */
package My.MelteNex.HeLuoYi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * 反推八字: 由四柱 (extra "ganzhi", 0…59) 在年份范围内找出生时间. 选中一项返回 103,
 * "date" = 年月日时分, "sex" = true 男. 规则同 MHeLuoPan.GetGz (北京时间, 子时默认).
 */
public class FanTuiDlg extends Activity implements View.OnClickListener {
	private Spinner[] SpnGz = new Spinner[4];
	private Spinner SpnSex;
	private EditText EdtStart, EdtEnd;
	private Button BtoFind;
	private ListView LstDate;
	private ArrayList<short[]> m_dates = new ArrayList<short[]>();
	private ArrayAdapter<String> m_adList;
	private MYiDateEx m_yi = new MYiDateEx();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fantui);
		short[] gz = getIntent().getShortArrayExtra("ganzhi");
		int[] ids = { R.id.SpnYearGz, R.id.SpnMonthGz, R.id.SpnDayGz, R.id.SpnHourGz };
		// 位置p为干支(p+1)%60, 即从甲子排起
		ArrayAdapter<String> adGz = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adGz.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (int p = 0; p < 60; p++) {
			// Position p holds sexagenary number n = (p + 1) % 60. For example, p = 0 gives n = 1
			// (甲子), and p = 59 gives n = 0 (癸亥).
			int n = (p + 1) % 60;
			adGz.add(Global.Tiangan[n % 10] + Global.Dizhi[n % 12]);
		}
		for (int i = 0; i < 4; i++) {
			SpnGz[i] = (Spinner) findViewById(ids[i]);
			SpnGz[i].setAdapter(adGz);
			// This is the inverse of the spinner mapping: gz 1 selects position 0, and gz 0
			// selects position 59.
			if (gz != null) SpnGz[i].setSelection((gz[i] + 59) % 60);
		}
		SpnSex = (Spinner) findViewById(R.id.SpnSexF);
		ArrayAdapter<String> adSex = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adSex.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adSex.add("男");
		adSex.add("女");
		SpnSex.setAdapter(adSex);
		SpnSex.setSelection(getIntent().getBooleanExtra("sex", true) ? 0 : 1);
		EdtStart = (EditText) findViewById(R.id.EdtStartF);
		EdtEnd = (EditText) findViewById(R.id.EdtEndF);
		BtoFind = (Button) findViewById(R.id.BtoFind);
		BtoFind.setOnClickListener(this);
		LstDate = (ListView) findViewById(R.id.LstFanTui);
		m_adList = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		LstDate.setAdapter(m_adList);
		LstDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent iet = getIntent();
				iet.putExtra("date", m_dates.get(position));
				iet.putExtra("sex", SpnSex.getSelectedItemPosition() == 0);
				setResult(main.Ret_FanTui, iet);
				finish();
			}
		});
	}

	public void onClick(View v) {
		if (v != BtoFind) return;
		int y1, y2;
		try {
			y1 = Integer.parseInt(EdtStart.getText().toString().trim());
			y2 = Integer.parseInt(EdtEnd.getText().toString().trim());
		} catch (NumberFormatException e) {
			Toast.makeText(this, "请输入起始年和结束年", Toast.LENGTH_LONG).show();
			return;
		}
		// The range is checked on the displayed years before the shift, so -4713 becomes -4712
		// below.
		if (y1 < -4713 || y1 > 9999 || y2 < -4713 || y2 > 9999) {
			Toast.makeText(this, "年份必须在-4713到9999年之间", Toast.LENGTH_LONG).show();
			return;
		}
		if (y1 > y2) {
			Toast.makeText(this, "结束年必须大于或等于起始年", Toast.LENGTH_LONG).show();
			return;
		}
		// 没有0年: 负数年加一为天文纪年
		if (y1 < 0) y1++;
		// For example, -1 becomes 0 and -100 becomes -99, matching the numbering that MYiDateEx
		// uses.
		if (y2 < 0) y2++;
		short[] gz = new short[4];
		// Converts spinner positions back to sexagenary numbers, the inverse of the mapping in
		// onCreate.
		for (int i = 0; i < 4; i++) gz[i] = (short) ((SpnGz[i].getSelectedItemPosition() + 1) % 60);
		Find(gz, y1, y2);
		m_adList.clear();
		for (short[] d : m_dates) {
			// Turns the astronomical year back into the displayed year, so 0 is shown as -1.
			int y = d[0] <= 0 ? d[0] - 1 : d[0];
			m_adList.add(String.format("%d年%d月%d日%d时", y, d[1], d[2], d[3]));
		}
		if (m_dates.isEmpty())
			Toast.makeText(this, "在此年份范围内没有符合这四柱的日期！", Toast.LENGTH_LONG).show();
		else
			Toast.makeText(this, String.format("共找到%d个日期，点选一个排盘。", m_dates.size()), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 找年份 y1…y2 (天文纪年) 内四柱为 gz 的时间, 写入 m_dates. 干支年 Y 自 Y 年立春起;
	 * 其节月在某两个节之间, 月内日柱至多出现一次, 时取该时辰的正点(偶数时, 子时为0时).
	 */
	private void Find(short[] gz, int y1, int y2) {
		m_dates.clear();
		int zhi = gz[1] % 12;
		// Rotates the month branch so 寅 (zhi 3) gives o = 0 and 丑 (zhi 2) gives o = 11.
		int o = (zhi + 9) % 12;           // 寅月为0
		// With o = 0, t = 2, which is 立春 (0 is 小寒, 1 is 大寒). With o = 11, t = 24, so t / 24
		// carries into year y + 1 and t % 24 = 0 picks that year's 小寒.
		int t = 2 + 2 * o;                // 本月的节, 从Y年小寒数起
		// Maps the hour branch to the even clock hour: zhi 1 (子) gives 0, zhi 2 (丑) gives 2, and
		// zhi 0 (亥) gives 22.
		int h = ((gz[3] % 12 + 11) % 12) * 2; // 时支对应的正点
		short[] js = new short[5], je = new short[5], d = new short[5];
		// The scan starts one year early because the 子 and 丑 months of pillar year y fall in
		// calendar year y + 1. The d[0] test at the end keeps only dates inside y1…y2.
		for (int y = y1 - 1; y <= y2; y++) {
			// Worked example: for y = 1984, (1984 + 6897) % 60 = 1, which is 甲子. The added 6000
			// keeps the sum non-negative for every allowed year.
			if ((y + 897 + 6000) % 60 != gz[0]) continue;
			// 月干由年干起, 同 GetGz
			int s = gz[0] % 10;
			if (s == 0) s = 10;
			if (s > 5) s -= 5;
			// The month stem depends only on the year stem and o. If it disagrees with the chosen
			// month pillar, no year can match, so the search stops with m_dates still empty. For
			// example, s = 1 (甲) and o = 0 give stem 3, that is 丙寅.
			if (m_yi.EncGanZhi((short) ((s * 2 + 1 + o) % 10), (short) zhi) != gz[1]) return;
			m_yi.GetJieQiDate((short) (y + t / 24), (short) (t % 24), true, js);
			// The next jie, two terms later, ends the month. The same carry into the following
			// year applies.
			m_yi.GetJieQiDate((short) (y + (t + 2) / 24), (short) ((t + 2) % 24), true, je);
			double jS = m_yi.Cal2Julian(js), jE = m_yi.Cal2Julian(je);
			// 节当日0时起, 到日柱相符之日
			short[] d0 = { js[0], js[1], js[2], 0, 0 };
			// Counts the days from the jie's own day to the first day whose day pillar matches,
			// giving 0 to 59 days.
			int off = Math.floorMod(gz[2] - m_yi.GetRiZhu(d0), 60);
			double jd = m_yi.Cal2Julian(d0) + off + h / 24.0;
			// A jie month is shorter than 60 days, so at most one candidate exists per year. One
			// that lands past the next jie, or before the jie moment on its own day, is rejected.
			if (jd < jS || jd >= jE) continue;
			m_yi.Julian2Cal(jd, d);
			// 时干由日干起, 同 GetGz
			int nGan = gz[2] % 10;
			if (nGan == 0) nGan = 5;
			// The hour stem is fixed by the day stem and the hour, so a mismatch means no year can
			// match. For example, a 甲 day with hour 0 gives 甲子. A 癸 day uses nGan 5, giving 壬子.
			if (m_yi.EncGanZhi((short) ((nGan * 2 - 1 + h / 2) % 10), (short) ((h / 2 + 1) % 12)) != gz[3]) return;
			// d is reused for every year, so a clone is stored.
			if (d[0] >= y1 && d[0] <= y2) m_dates.add(d.clone());
		}
	}
}

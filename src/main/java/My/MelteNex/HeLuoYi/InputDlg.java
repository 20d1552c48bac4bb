/*
 * Fills the widgets from the TMlInfo extra and the "className" position. GetInputData validates
 * the year and coordinates before it writes anything back into that same object. Only when it
 * succeeds is the object returned with the chosen category.
 */
package My.MelteNex.HeLuoYi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.Arrays;

/**
 * Edits the birth data in the "TMlInfo" extra. 确定 returns result code 100 (main.Ret_Pai) with
 * the edited TMlInfo and the category position "className"; 取消 returns nothing.
 */
public class InputDlg extends Activity implements View.OnClickListener {
	// Same entries and order as SearchDlg's category list; position 0 means no category.
	private final static String[] ClassName = { "不用此项", "家人", "亲戚", "朋友", "同事", "网友", "历史名人", "社会名人",
		"命理学者", "科学家", "影视明星", "军事家", "富商巨贾", "高官显贵", "特殊人才", "临时保存" };

	private TMlInfo  m_mlin;
	private Button   BtoOk, BtoCancel;
	private EditText EdtName, EdtYear, EdtJingDu, EdtWeiDu;
	private RadioButton RdoMan, RdoWoman, RdoGong, RdoNong;
	private CheckBox ChkRun;
	private Spinner  SpnMonth, SpnDay, SpnHour, SpnMinute, SpnSheng, SpnClass;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inputdlg);
		m_mlin = (TMlInfo) getIntent().getSerializableExtra("TMlInfo");

		BtoOk = (Button) findViewById(R.id.BtoOk);
		BtoOk.setOnClickListener(this);
		BtoCancel = (Button) findViewById(R.id.BtoCancel);
		BtoCancel.setOnClickListener(this);
		EdtName = (EditText) findViewById(R.id.EdtName);
		EdtYear = (EditText) findViewById(R.id.EdtYear);
		EdtJingDu = (EditText) findViewById(R.id.EdtJingDu);
		EdtWeiDu = (EditText) findViewById(R.id.EdtWeiDu);
		RdoMan = (RadioButton) findViewById(R.id.RdoMan);
		RdoWoman = (RadioButton) findViewById(R.id.RdoWoman);
		RdoGong = (RadioButton) findViewById(R.id.RdoGong);
		RdoNong = (RadioButton) findViewById(R.id.RdoNong);
		ChkRun = (CheckBox) findViewById(R.id.ChkRun);

		// 月日时分, 同流年盘
		String[] m = new String[12], d = new String[31], h = new String[24], mi = new String[60];
		for (int i = 0; i < 60; i++) {
			if (i < 12) m[i] = String.format("%d月", i + 1);
			if (i < 31) d[i] = String.format("%d日", i + 1);
			// Odd hours round up to the next branch: 0 and 23 are both labelled 子, and 1 and 2 are
			// labelled 丑, using (hour rounded up to even) / 2 + 1 modulo 12.
			if (i < 24) h[i] = String.format("%d时", i) + Global.Dizhi[((i % 2 == 1 ? i + 1 : i) / 2 + 1) % 12];
			mi[i] = String.format("%d分", i);
		}
		// Month and day spinners are zero-based, so stored month 1 selects position 0. Hour and
		// minute positions equal their values.
		SpnMonth = MySpinner(R.id.SpnMonth, m, m_mlin.date[1] - 1);
		SpnDay = MySpinner(R.id.SpnDay, d, m_mlin.date[2] - 1);
		SpnHour = MySpinner(R.id.SpnHour, h, m_mlin.date[3]);
		SpnMinute = MySpinner(R.id.SpnMinute, mi, m_mlin.date[4]);
		SpnSheng = MySpinner(R.id.SpnSheng, Global.DiName, m_mlin.sheng);
		// getInt returns 0 when "className" is absent, which selects "不用此项".
		SpnClass = MySpinner(R.id.SpnClass, ClassName, getIntent().getExtras().getInt("className"));

		EdtName.setText(String.valueOf(m_mlin.name).trim());
		RdoMan.setChecked(m_mlin.sex);
		RdoWoman.setChecked(!m_mlin.sex);
		RdoGong.setChecked(!m_mlin.nlorgl);
		RdoNong.setChecked(m_mlin.nlorgl);
		ChkRun.setChecked(m_mlin.nlrun);
		// 没有0年: 存的0显示为-1
		int y = m_mlin.date[0];
		// Stored years count a year 0, so stored 0 is shown as -1.
		if (y <= 0) y--;
		EdtYear.setText(String.format("%d", y));
		EdtJingDu.setText(String.valueOf(m_mlin.jingdu));
		EdtWeiDu.setText(String.valueOf(m_mlin.weidu));
	}

	private Spinner MySpinner(int id, String[] items, int sel) {
		Spinner spn = (Spinner) findViewById(id);
		ArrayAdapter<String> ad = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spn.setAdapter(ad);
		spn.setSelection(sel);
		return spn;
	}

	public void onClick(View v) {
		if (v == BtoCancel) {
			finish();
		}
		// The && short-circuits, so the input is read and validated only for the OK button.
		if (v == BtoOk && GetInputData()) {
			// The incoming intent is reused as the result, so the caller's other extras return
			// with it.
			Intent iet = getIntent();
			iet.putExtra("TMlInfo", m_mlin);
			iet.putExtra("className", SpnClass.getSelectedItemPosition());
			setResult(main.Ret_Pai, iet);
			finish();
		}
	}

	// 控件 → m_mlin; 年份不对时返回false
	private boolean GetInputData() {
		int y;
		float jd, wd;
		try {
			// All three numbers are parsed before any field is written, so a bad entry leaves
			// m_mlin unchanged.
			y = Integer.parseInt(EdtYear.getText().toString().trim());
			jd = Float.parseFloat(EdtJingDu.getText().toString().trim());
			wd = Float.parseFloat(EdtWeiDu.getText().toString().trim());
		} catch (NumberFormatException e) {
			Toast.makeText(this, "年份和经纬度必须是数字", Toast.LENGTH_LONG).show();
			return false;
		}
		if (y < -4713 || y > 9999) {
			Toast.makeText(this, "年份必须在-4713到9999年之间", Toast.LENGTH_LONG).show();
			return false;
		}
		// For example, -4713 is stored as -4712 and -1 as 0, which is the numbering MYiDateEx
		// expects.
		if (y < 0) y++; // 没有0年: -1存为0
		m_mlin.date[0] = (short) y;
		m_mlin.date[1] = (short) (SpnMonth.getSelectedItemPosition() + 1);
		m_mlin.date[2] = (short) (SpnDay.getSelectedItemPosition() + 1);
		m_mlin.date[3] = (short) SpnHour.getSelectedItemPosition();
		m_mlin.date[4] = (short) SpnMinute.getSelectedItemPosition();
		m_mlin.sex = RdoMan.isChecked();
		m_mlin.nlorgl = RdoNong.isChecked();
		m_mlin.nlrun = ChkRun.isChecked();
		m_mlin.jingdu = jd;
		m_mlin.weidu = wd;
		m_mlin.sheng = (short) SpnSheng.getSelectedItemPosition();
		// 先清空再写入
		Arrays.fill(m_mlin.name, (char) 0);
		Arrays.fill(m_mlin.diname, (char) 0);
		Arrays.fill(m_mlin.className, (char) 0);
		String s = EdtName.getText().toString().trim(); // 布局限长6
		// getChars throws if the text is longer than the 6-character name array, so the layout's
		// length limit must stay within it.
		s.getChars(0, s.length(), m_mlin.name, 0);
		s = Global.DiName[m_mlin.sheng];
		s.getChars(0, s.length(), m_mlin.diname, 0);
		// Category 0 leaves className all zeros, which reads back as an empty name.
		if (SpnClass.getSelectedItemPosition() > 0) {
			s = ClassName[SpnClass.getSelectedItemPosition()];
			s.getChars(0, s.length(), m_mlin.className, 0);
		}
		return true;
	}
}

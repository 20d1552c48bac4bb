/*
 * Lets the user pick a year, month, day, hour and minute and hands the choice back to the calling
 * activity. onCreate fills five spinners, with the year list starting at the birth year read
 * through main.m_heLuo, and selects the values already held in main.m_liu. When the user confirms,
 * GetInputData writes the choice into that same array. The array then goes back in the result
 * intent under "liupan", with result code main.Ret_LiuPan. Cancel returns RESULT_CANCELED with the
 * launching intent.
 */
package My.MelteNex.HeLuoYi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.util.Date;

public class LiuNianPanDlg extends Activity implements View.OnClickListener {
	/**
	 * Only element 0 is read here: year spinner position p stands for year m_gDate[0] + p.
	 */
	private short[] m_gDate = new short[5]; //用于保存出生公历时间
	private Spinner SpnY, SpnM, SpnD, SpnH, SpnMinute;
	/**
	 * Same array object as main.m_liu, not a copy; GetInputData fills slots 0-4 with year, month
	 * (1-12), day (1-31), hour (0-23) and minute (0-59).
	 */
	private short[] m_liu;
	private Button BtoCancel, BtoPai, BtoNow; //取消，排盘，当前

	public void onCreate(Bundle savedInstanceState) {
		String stmp;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liunianpan);
		m_liu = main.m_liu;
		//获得各按钮和控件指针
		BtoPai = (Button) findViewById(R.id.BtoPaiLiu);
		BtoPai.setOnClickListener(this);
		BtoCancel = (Button) findViewById(R.id.BtoCancelLiu);
		BtoCancel.setOnClickListener(this);
		BtoNow = (Button) findViewById(R.id.BtoNow2);
		BtoNow.setOnClickListener(this);
		SpnY = (Spinner) findViewById(R.id.SpnY2);
		SpnM = (Spinner) findViewById(R.id.SpnM2);
		SpnD = (Spinner) findViewById(R.id.SpnD2);
		SpnH = (Spinner) findViewById(R.id.SpnH2);
		SpnMinute = (Spinner) findViewById(R.id.SpnMinute2);
		ArrayAdapter<String> adapterY = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		adapterY.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		ArrayAdapter<String> adapterM = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		adapterM.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		ArrayAdapter<String> adapterD = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		adapterD.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		ArrayAdapter<String> adapterH = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		adapterH.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		ArrayAdapter<String> adapterMinute = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		adapterMinute.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		//把年月日时添加到各个控件中
		main.m_heLuo.Get_GongLi(m_gDate);
		// One loop of 111 passes fills all five lists, and the smaller lists stop at 12, 31, 24
		// and 60 entries. List positions therefore equal month-1, day-1, hour and minute.
		for (int i = 0; i <= 110; i++) {
			int value = m_gDate[0] + i;
			// The year list skips zero: a stored year of 0 shows as -1 and -1 shows as -2.
			// GetInputData adds one back to any negative display.
			if (value <= 0)
				value--;
			stmp = String.format("%d", value);
			adapterY.add(stmp);
			if (i < 12) {
				stmp = String.format("%d月", i + 1);
				adapterM.add(stmp);
			}
			if (i < 31) {
				stmp = String.format("%d日", i + 1);
				adapterD.add(stmp);
			}
			if (i < 24) {
				stmp = String.format("%d时", i);
				// Each hour is labelled with the Global.Dizhi entry at (ceil(i/2)+1) mod 12. So
				// hours 23 and 0 both use index 1, hours 1 and 2 use index 2, and so on.
				value = (((i % 2) == 1) ? i + 1 : i) / 2;
				value = (value + 1) % 12;
				stmp += Global.Dizhi[value];
				adapterH.add(stmp);
			}
			if (i < 60) {
				stmp = String.format("%d分", i);
				adapterMinute.add(stmp);
			}
		}
		SpnY.setAdapter(adapterY);
		SpnM.setAdapter(adapterM);
		SpnD.setAdapter(adapterD);
		SpnH.setAdapter(adapterH);
		SpnMinute.setAdapter(adapterMinute);
		//根据流年时间设置各控件
		int value = m_liu[0] - m_gDate[0];
		if (value < 0)
			value = 0;
		if (value > 110)
			value = 110;
		SpnY.setSelection(value);
		// Month and day are stored 1-based, so they shift down by one to become list positions;
		// hour and minute map directly.
		SpnM.setSelection(m_liu[1] - 1);
		SpnD.setSelection(m_liu[2] - 1);
		SpnH.setSelection(m_liu[3]);
		SpnMinute.setSelection(m_liu[4]);
		UiSetTextSize();
	}

	public void onClick(View v) {
		if (v == BtoCancel) { //按取消返回
			setResult(RESULT_CANCELED, getIntent());
			finish();
		}
		// GetInputData always returns true, so this button always returns a result.
		if (v == BtoPai && GetInputData()) { //按排盘返回
			Intent iet = getIntent();
			Bundle bud = new Bundle();
			bud.putSerializable("liupan", m_liu); //保存历法时间
			iet.putExtras(bud);
			setResult(main.Ret_LiuPan, iet);
			finish();
		}
		if (v == BtoNow) { //按当前，用系统时间设置各控件
			Date date = new Date();
			// Date.getYear counts from 1900, and getMonth is 0-based, which already matches the
			// month list positions.
			int value = date.getYear() + 1900;
			if (value < 0)
				value++;
			value -= m_gDate[0];
			if (value < 0)
				value = 0;
			if (value > 110)
				value = 110;
			SpnY.setSelection(value);
			SpnM.setSelection(date.getMonth());
			SpnD.setSelection(date.getDate() - 1);
			SpnH.setSelection(date.getHours());
			SpnMinute.setSelection(date.getMinutes());
		}
	}

	private boolean GetInputData() {
		//获得各控件里的年月日时
		String tmp = SpnY.getSelectedItem().toString();
		int value = Integer.parseInt(tmp);
		if (value < 0)
			value++;
		m_liu[0] = (short) value;
		m_liu[1] = (short) (SpnM.getSelectedItemPosition() + 1);
		m_liu[2] = (short) (SpnD.getSelectedItemPosition() + 1);
		m_liu[3] = (short) SpnH.getSelectedItemPosition();
		m_liu[4] = (short) SpnMinute.getSelectedItemPosition();
		return true;
	}

	private void UiSetTextSize() {
		SharedPreferences sPref = getSharedPreferences(Global.PreName, MODE_PRIVATE);
		// 5 is the default and keeps the layout's own text sizes; only another stored value is
		// applied to the three buttons.
		int size = sPref.getInt("uisize", 5);
		if (size != 5) { //改变按钮的字体大小
			BtoNow.setTextSize(size);
			BtoPai.setTextSize(size);
			BtoCancel.setTextSize(size);
		}
	}
}

/*
 * Shows each live record of the shared data file as one row of a single-choice list. m_ids is kept
 * parallel to the rows, so a checked position maps back to a record number. Open and clear finish
 * with a result code to the caller. Delete and show-all rebuild the list in place. Find starts
 * SearchDlg with the last criteria, and on its result lists only the ids it returns. m_search
 * carries the criteria between finds, so the search dialog reopens with them.
 */
package My.MelteNex.HeLuoYi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * 命例: lists the live records of main.m_openData. 打开 returns 101 with "selId", 清空 deletes the
 * file and returns 810; 查找 goes through SearchDlg (result 1000, "getId" ended by -2).
 */
public class DataRecordDlg extends Activity implements View.OnClickListener {
	private ListView LstRec;
	private Button   BtoOpen, BtoDel, BtoFind, BtoAll, BtoClear;
	/**
	 * Row position maps to record number here. The list is rebuilt together with the adapter on
	 * every ShowList, so both stay in step.
	 */
	private ArrayList<Integer> m_ids = new ArrayList<Integer>(); // 列表各行的记录号
	private TSearchData m_search = new TSearchData(); // 上次的查找条件

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datarecord);
		LstRec   = (ListView) findViewById(R.id.LstRecord);
		BtoOpen  = (Button) findViewById(R.id.BtoOpenRec);
		BtoDel   = (Button) findViewById(R.id.BtoDelRec);
		BtoFind  = (Button) findViewById(R.id.BtoFindRec);
		BtoAll   = (Button) findViewById(R.id.BtoAllRec);
		BtoClear = (Button) findViewById(R.id.BtoClearRec);
		BtoOpen.setOnClickListener(this);
		BtoDel.setOnClickListener(this);
		BtoFind.setOnClickListener(this);
		BtoAll.setOnClickListener(this);
		BtoClear.setOnClickListener(this);
		LstRec.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		ShowList(null);
		UiSetTextSize();
	}

	// 列出记录: ids 为 null 时列出全部, 否则列出 ids 中 -2 之前的记录
	private void ShowList(int[] ids) {
		ArrayAdapter<String> ad = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice);
		TDataStruct data = new TDataStruct();
		// GetRecordCount reopens the file, so it is called before BatchRead_Start.
		int total = ids == null ? main.m_openData.GetRecordCount() : ids.length;
		m_ids.clear();
		main.m_openData.BatchRead_Start();
		for (int i = 0; i < total; i++) {
			int id = ids == null ? i : ids[i];
			if (id == -2) break;
			// A record that BatchReadData rejects gets no row and no m_ids entry. This is why a
			// row position cannot be used directly as a record number.
			if (!main.m_openData.BatchReadData(id, data)) continue;
			int y = data.date[0];
			// Stored years count a year 0, so a stored 0 is shown as -1 and a stored -1 as -2.
			if (y <= 0) y--; // 没有公元0年
			ad.add(String.format("%s %s %s%d年%d月%d日%d时%d分 %s", String.valueOf(data.name).trim(),
					data.sex ? "男" : "女", data.nlorgl ? "农历" : "", y, data.date[1], data.date[2],
					data.date[3], data.date[4], String.valueOf(data.className).trim()));
			m_ids.add(id);
		}
		main.m_openData.BatchRead_End();
		LstRec.setAdapter(ad);
		// Clearing the choice stops an old checked position from pointing at a different record
		// after the rows change.
		LstRec.clearChoices();
	}

	// 选中的记录号, 没有选中为 -1
	private int SelId() {
		int pos = LstRec.getCheckedItemPosition();
		// getCheckedItemPosition gives a negative value when nothing is checked. The upper bound
		// guards against a position past the rebuilt list.
		if (pos < 0 || pos >= m_ids.size()) {
			Toast.makeText(this, "请先选择一条命例！", Toast.LENGTH_SHORT).show();
			return -1;
		}
		return m_ids.get(pos);
	}

	public void onClick(View v) {
		if (v == BtoOpen) {
			int id = SelId();
			if (id < 0) return;
			// The incoming intent is reused as the result, so any extras the caller sent come back
			// along with "selId".
			Intent iet = getIntent();
			iet.putExtra("selId", id);
			setResult(main.Ret_PaiData, iet);
			finish();
		}
		if (v == BtoDel) {
			int id = SelId();
			if (id < 0) return;
			main.m_openData.DelData(id);
			// After a delete the full list is shown again, which drops any search filter that was
			// in effect.
			ShowList(null);
		}
		if (v == BtoFind) {
			Intent iet = new Intent(this, SearchDlg.class);
			Bundle bud = new Bundle();
			bud.putSerializable("TSearchData", m_search);
			bud.putInt("classInd", main.m_iClass);
			iet.putExtras(bud);
			startActivityForResult(iet, 1000);
		}
		if (v == BtoAll) {
			ShowList(null);
		}
		if (v == BtoClear) {
			main.m_openData.DelAllFile();
			setResult(main.Ret_ClearFile, getIntent());
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1000 is handled. Cancelling the search, or any other code, leaves both
		// the list and m_search unchanged.
		if (resultCode == 1000) { // 查找结果
			m_search = (TSearchData) data.getSerializableExtra("TSearchData");
			ShowList(data.getIntArrayExtra("getId"));
		}
	}

	private void UiSetTextSize() {
		SharedPreferences set = getSharedPreferences(Global.PreName, MODE_PRIVATE);
		int size = set.getInt("uisize", 5);
		// A size of 5 is treated as the default, and the buttons keep their layout text size.
		if (size != 5) {
			BtoOpen.setTextSize(size);
			BtoDel.setTextSize(size);
			BtoFind.setTextSize(size);
			BtoAll.setTextSize(size);
			BtoClear.setTextSize(size);
		}
	}
}

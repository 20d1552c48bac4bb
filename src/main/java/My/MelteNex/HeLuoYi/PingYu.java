/*
 * Loads and saves one comment text in the app's private file storage. On save, the same text is
 * also copied into the tagText of record m_mingId through ReadData and EditData on
 * main.m_openData.
 */
package My.MelteNex.HeLuoYi;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 评语: edits the comment kept in PingYu.txt. Extra "mingId" is the record the chart came from
 * (-1 none); that record's tagText is updated too.
 */
public class PingYu extends Activity implements View.OnClickListener {
	private EditText EdtPing;
	private Button   BtoSave;
	private Button   BtoRet;
	private int      m_mingId;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingyu);
		m_mingId = getIntent().getIntExtra("mingId", -1);

		EdtPing = (EditText) findViewById(R.id.EdtPingYu);
		BtoSave = (Button) findViewById(R.id.BtoSavePing);
		BtoRet  = (Button) findViewById(R.id.BtoRetPing);
		BtoSave.setOnClickListener(this);
		BtoRet.setOnClickListener(this);

		// 读评语文件
		try {
			FileInputStream fis = openFileInput(Global.PingPath);
			// At most 1510 bytes are taken in one read, and the bytes are decoded with the
			// platform default charset, as on write.
			byte[] buf = new byte[1510];
			int n = fis.read(buf);
			fis.close();
			// read returns -1 for an empty file, so the field stays blank.
			if (n > 0) EdtPing.setText(new String(buf, 0, n).trim());
		} catch (Exception e) {
		}
		UiSetTextSize();
	}

	public void onClick(View v) {
		if (v == BtoRet) {
			finish();
		}
		if (v == BtoSave) {
			String stmp = EdtPing.getText().toString().trim();
			try {
				FileOutputStream fos = openFileOutput(Global.PingPath, MODE_PRIVATE);
				fos.write(stmp.getBytes());
				fos.close();
			} catch (Exception e) {
			}
			// 命例中的评语也改写
			if (m_mingId >= 0) {
				TDataStruct data = new TDataStruct();
				main.m_openData.ReadData(m_mingId, data);
				// tagText is zeroed first so a shorter comment leaves none of the old text.
				// getChars needs the text to fit within its 501 chars.
				for (int i = 0; i < data.tagText.length; i++) data.tagText[i] = 0;
				stmp.getChars(0, stmp.length(), data.tagText, 0);
				// The record update does not depend on the file write, because a failed write is
				// ignored and the toast is still shown.
				main.m_openData.EditData(m_mingId, data);
			}
			Toast.makeText(this, "评语已保存！", Toast.LENGTH_SHORT).show();
		}
	}

	private void UiSetTextSize() {
		SharedPreferences set = getSharedPreferences(Global.PreName, MODE_PRIVATE);
		int size = set.getInt("uisize", 5);
		if (size != 5) {
			EdtPing.setTextSize(size);
			BtoSave.setTextSize(size);
			BtoRet.setTextSize(size);
		}
	}
}

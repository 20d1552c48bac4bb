/*
 * Shows the serial and registration state from a CSoftReg, and accepts a code. Closing and
 * successful registration both go through Back, which returns the current state with
 * main.Ret_RegOk. A rejected code keeps the dialog open and refreshes the state text.
 */
package My.MelteNex.HeLuoYi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 注册: 显示本机系列号与注册状态, 输入注册码. 通过检测时返回 104 ("reg" = true).
 */
public class SoftRegDlg extends Activity implements View.OnClickListener {
	private CSoftReg m_reg;
	private TextView TxtSn;
	private EditText EdtCode;
	private Button BtoReg, BtoClose;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.softreg);
		m_reg = main.m_chkSoft;
		// When main holds no checker, a local one reads reg.dat from the app's files directory.
		if (m_reg == null) {
			m_reg = new CSoftReg(this);
			m_reg.Create(getFilesDir().getAbsolutePath() + "/reg.dat");
		}
		TxtSn = (TextView) findViewById(R.id.TxtSoftSn);
		EdtCode = (EditText) findViewById(R.id.EdtRegCode);
		BtoReg = (Button) findViewById(R.id.BtoReg);
		BtoClose = (Button) findViewById(R.id.BtoRegClose);
		BtoReg.setOnClickListener(this);
		BtoClose.setOnClickListener(this);
		ShowState();
	}

	private boolean IsReg() {
		// Registration holds only when all three code groups match.
		return m_reg.ChkNumA() && m_reg.ChkNumB() && m_reg.ChkNumC();
	}

	private void ShowState() {
		TxtSn.setText("本机系列号：" + m_reg.Fsoftsn + "\n" + (IsReg() ? "已注册" : "未注册"));
	}

	// 返回注册状态
	private void Back() {
		Intent iet = getIntent();
		iet.putExtra("reg", IsReg());
		setResult(main.Ret_RegOk, iet);
		finish();
	}

	public void onClick(View v) {
		if (v == BtoClose) Back();
		if (v == BtoReg) {
			String code = EdtCode.getText().toString().trim();
			// 空码不存; 存入后再检测一次
			if (code.length() > 0 && m_reg.SaveCode(code) && IsReg()) {
				Toast.makeText(this, "注册成功！", Toast.LENGTH_SHORT).show();
				Back();
			} else {
				Toast.makeText(this, "注册码错误，注册失败！", Toast.LENGTH_SHORT).show();
				ShowState();
			}
		}
	}
}

/*
 * Checks a per-device registration code. The constructor takes the device's ANDROID_ID as the
 * serial, and Create loads any stored code from the given file path. ChkNumA/B/C each compare one
 * six-character group of the code against three bytes of a SHA-256 digest of serial plus
 * Global.G_Key. Create must run before SaveCode, because SaveCode writes to the path that Create
 * stored.
 */
package My.MelteNex.HeLuoYi;

import android.app.Activity;
import android.provider.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;

/**
 * 一机一码注册检测. 注册码形如 "XXXXXX-XXXXXX-XXXXXX" (存于 reg.dat), 三段分别由 ChkNumA/B/C
 * 与本机系列号加 Global.G_Key 的摘要相比. 系列号为空或码不成形时一律不通过.
 */
public class CSoftReg {
	public String Fsoftsn;       // 本机系列号
	private String m_path = "";  // reg.dat
	private String m_code = "";  // 注册码

	public CSoftReg(Activity a) {
		String sn = Settings.Secure.getString(a.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null ANDROID_ID becomes "", and ChkPart then rejects every code, since it requires a
		// non-empty serial.
		Fsoftsn = (sn == null) ? "" : sn;
	}

	// 读取已存的注册码
	public void Create(String path) {
		m_path = path;
		try {
			FileInputStream fis = new FileInputStream(path);
			byte[] buf = new byte[(int) new File(path).length()];
			fis.read(buf);
			fis.close();
			// The trim drops a trailing newline or spaces, which would otherwise make the last
			// group longer than six characters.
			m_code = new String(buf, "UTF-8").trim();
		} catch (Exception e) {
			// A missing or unreadable file leaves an empty code, and an empty code fails all three
			// part checks.
			m_code = "";
		}
	}

	// 存入新注册码(reg.dat), 返回是否通过检测; 不通过时保留原码, 不写文件
	public boolean SaveCode(String code) {
		String old = m_code;
		// Upper-casing is needed because ChkPart compares against %02X, which yields upper-case
		// hex, so lower-case input would never match.
		m_code = code.trim().toUpperCase();
		if (!(ChkNumA() && ChkNumB() && ChkNumC())) {
			m_code = old;
			return false;
		}
		try {
			FileOutputStream fos = new FileOutputStream(m_path);
			fos.write(m_code.getBytes("UTF-8"));
			fos.close();
		} catch (Exception e) {
		}
		// A failed write is swallowed. The method still returns true, and the code is held in
		// m_code for the life of this object.
		return true;
	}

	public boolean ChkNumA() { return ChkPart(0); }
	public boolean ChkNumB() { return ChkPart(1); }
	public boolean ChkNumC() { return ChkPart(2); }

	// 第n段: 摘要的第3n…3n+2字节, 十六进制大写
	private boolean ChkPart(int n) {
		String[] s = m_code.split("-");
		// Here is a worked example. "ABCDEF-123456-7890AB" splits into three groups of six
		// characters. For n = 1 the group "123456" is compared with digest bytes 3, 4 and 5
		// written as six hex digits.
		if (Fsoftsn.length() == 0 || s.length != 3 || s[n].length() != 6) return false;
		try {
			byte[] h = MessageDigest.getInstance("SHA-256").digest((Fsoftsn + Global.G_Key).getBytes("UTF-8"));
			return s[n].equals(String.format("%02X%02X%02X", h[3 * n], h[3 * n + 1], h[3 * n + 2]));
		} catch (Exception e) {
			return false;
		}
	}
}

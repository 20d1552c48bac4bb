package My.MelteNex.HeLuoYi;

import android.app.Activity;

// PLACEHOLDER, being written by its issue's developer.
public class CSoftReg {
	public String Fsoftsn = "";
	public CSoftReg(Activity a) {}
	public void Create(String path) {}
	public boolean ChkNumA() { return false; }
	public boolean ChkNumB() { return false; }
	public boolean ChkNumC() { return false; }
}

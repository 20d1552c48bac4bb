/*
 * Serializable so it can travel as an Intent extra between the main screen and InputDlg. CopyData
 * copies field by field into this object's own arrays.
 */
package My.MelteNex.HeLuoYi;

import java.io.Serializable;

/**
 * 排盘参数: passed to InputDlg and back (extra "TMlInfo"), then to MHeLuoPan.Run.
 */
public class TMlInfo implements Serializable {
	public char[]  name      = new char[6];  // 姓名
	public char[]  className = new char[7];  // 类别
	public char[]  diname    = new char[31]; // 地名
	public short[] date      = new short[5]; // 年月日时分
	public boolean nlorgl;                   // true=农历
	public boolean nlrun;                    // 闰月
	public boolean sex;                      // true=男
	public short   sheng, shi;               // 省, 市
	public float   jingdu, weidu;            // 经度, 纬度

	/**
	 * Copies into this object's existing arrays instead of sharing them, so later changes to src
	 * leave this copy alone. Lengths come from this object's arrays, so src arrays must be at
	 * least as long.
	 */
	public void CopyData(TMlInfo src) {
		System.arraycopy(src.name, 0, name, 0, name.length);
		System.arraycopy(src.className, 0, className, 0, className.length);
		System.arraycopy(src.diname, 0, diname, 0, diname.length);
		System.arraycopy(src.date, 0, date, 0, date.length);
		nlorgl = src.nlorgl;
		nlrun  = src.nlrun;
		sex    = src.sex;
		sheng  = src.sheng;
		shi    = src.shi;
		jingdu = src.jingdu;
		weidu  = src.weidu;
	}
}

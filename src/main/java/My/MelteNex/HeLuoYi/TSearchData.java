/*
 * Holds a search's filters as plain public fields, and is serializable so it can travel in an
 * Intent extra. Each byte selector chooses off, contains or equals for the char array beside it,
 * and a sheng of -1 switches the province filter off.
 */
package My.MelteNex.HeLuoYi;

import java.io.Serializable;

/**
 * 查找条件 for MDataBase.SearchData; SearchDlg edits it (extra "TSearchData").
 */
public class TSearchData implements Serializable {
	public byte    Iname;                  // 0 不用, 1 包含, 2 等于
	public char[]  name  = new char[6];
	public byte    Icname;                 // 类别: 0 不用, 1 包含, 2 等于
	public char[]  cname = new char[7];
	public boolean Bsex, sex;
	public boolean Bdate;                  // 按出生年份区间
	public short   y1, y2;
	public short   sheng = -1;             // -1 不用
	public byte    Ievent;
}

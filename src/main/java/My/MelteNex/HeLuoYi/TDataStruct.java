/*
 * A plain holder for one record. Its fixed-length char arrays are zero-padded, so writers clear
 * them first and readers trim the trailing zeros off names.
 */
package My.MelteNex.HeLuoYi;

/**
 * One record of HeLuo.dat, field by field as MDataBase.WriteData writes it.
 */
public class TDataStruct {
	public int     ind;                       // 记录号
	public byte    del;                       // 1=已删除
	public char[]  name      = new char[6];
	public char[]  className = new char[7];
	public short[] date      = new short[5];
	public boolean nlorgl, nlrun, sex;
	public short   sheng, shi, shiqu;
	public float   jingdu, weidu;
	public char[]  tagText   = new char[501]; // 评语
	public char[]  event     = new char[21];
	public char[]  diname    = new char[31];
	public int     tagL1, tagL2;
	public char[]  tagCh1    = new char[10];
	public char[]  tagCh2    = new char[10];
}

/*
 * A plain field holder with no logic. Every array is allocated at construction, so the filler
 * writes into existing slots.
 */
package My.MelteNex.HeLuoYi;

/**
 * 流年盘 data filled by MHeLuoPan.Run_LiuNian: [0] 流月, [1] 流日, [2] 流时.
 */
public class THeLuo_LiuNianInfo {
	public short[] gDate    = new short[5];
	public short[] nDate    = new short[5];
	public boolean nlRun;
	public short[] Gz       = new short[4];
	public double  dJieQi, dZhongQi;
	public short   iYear, iAge;
	public byte[]  iGua     = new byte[3];
	public byte[]  iDong    = new byte[3];
	public byte[]  iGuaGong = new byte[3];
}

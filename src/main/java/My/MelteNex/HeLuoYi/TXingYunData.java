/*
 * Describes one fortune period or one year as plain fields: the ages it spans, its calendar year
 * and 干支 index, and its hexagram with the moving line.
 */
package My.MelteNex.HeLuoYi;

/**
 * One 大运 period or one 流年 (THeLuoInfo.tDaYun / tLiuNian); iAge 0 marks no entry.
 */
public class TXingYunData {
	public byte    iAge, iAgeEnd;
	public short   iYear;
	public byte    iGanZhi;
	public byte    iDaYun;   // 100 = before the first 大运
	public boolean bDong;
	public byte    iDong;    // moving line, from the bottom
	public byte    iGuaGong;
	public byte    iGua;     // index in Global.Gua64
}

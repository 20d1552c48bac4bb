/*
 * Carries the chart options as small numeric codes, each byte an index into the choices listed
 * beside it; the settings test writes them through the xa_heluo preferences.
 */
package My.MelteNex.HeLuoYi;

/**
 * 排盘设置, read from the preferences by MHeLuoPan.ReadSet.
 */
public class TSetHeLuo {
	public byte    zishi;      // 子时: 0 明日明时, 1 明日今时, 2 今日明时, 3 今日今时
	public byte    iDate;      // 0 北京时间, 1 真太阳时, 2 地方时
	public boolean naGan;
	public byte    yunLi;      // 大运: 0 公历精算, 1 农历精算, 2 公历简算, 3 农历简算
	public byte    iRiGuaCalc; // 日卦: 0 计算到时分, 1 计算到日
	public byte    iRiGua;     // 0 六日一变, 1 五日一变
	public byte    iShiGua;    // 0 阴阳时分, 1 同流年月
}

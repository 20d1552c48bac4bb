/*
 * Nested holder types for one full chart. The constructor allocates every element of both
 * TXingYunData arrays, because a new object array holds only nulls and the filler writes into
 * existing slots.
 */
package My.MelteNex.HeLuoYi;

/**
 * 河洛盘 result of MHeLuoPan.Run: pillars, 先天/后天 hexagrams, 元堂, ages, 大运 and 流年.
 */
public class THeLuoInfo {
	/** 八字 part. */
	public static class TBaZi {
		public short[] Gz      = new short[4];
		public byte[]  naYin   = new byte[4];  // 纳音五行 of each pillar
		public byte    daYunAge;               // 起运岁数
		public short   YunYear;
		public short[] yunDate = new short[3]; // 起运日期
	}
	/** One hexagram of the 纳甲 chart. */
	public static class TGua {
		public char[] yao  = new char[7];
		public byte   index, gIndex;           // 宫, place in the palace (1..8)
		public byte   shi, ying, wXing;
		public byte[] cGua = new byte[2];      // inner and outer trigram
	}
	/** 纳甲 part: [0] 先天, [2] 后天. */
	public static class TGuaPan {
		public short[]  Gz      = new short[4];
		/**
		 * All three TGua objects are created up front, so indices 0 to 2 can be filled without
		 * null checks.
		 */
		public TGua[]   gua     = { new TGua(), new TGua(), new TGua() };
		public byte[][] zYao    = new byte[3][6]; // 先天: branch, relation, stem per line
		public byte[][] bYao    = new byte[3][6]; // 后天: the same
		public int[][]  fuShen  = new int[2][2];
		public byte[]   liuShen = new byte[6];
	}

	public short[]  Gz = new short[4];      // 四柱
	public TBaZi    baZi = new TBaZi();
	public TGuaPan  gua  = new TGuaPan();
	public double   dJieStart, dJieEnd;      // 本月节气起止
	public short    iStartYear;
	public int      tianShu, diShu;
	public byte     shengYuan, iShengJiuYun;
	public byte     tianGuaNum, tianGua, diGuaNum, diGua;
	public char[]   xianGua = new char[7], houGua = new char[7];
	public byte     xianIndex, xianZheng, xianFan, houIndex, houZheng, houFan;
	public byte     xianYuan, houYuan;       // 元堂
	public short[]  xianAge = new short[6], houAge = new short[6];
	public short[]  iCangNum = new short[2];
	public TXingYunData[] tDaYun   = new TXingYunData[13];  // 1..12
	/**
	 * 113 slots, indexed directly by age.
	 */
	public TXingYunData[] tLiuNian = new TXingYunData[113]; // by age

	/**
	 * Fills both arrays element by element, so no slot is left null.
	 */
	public THeLuoInfo() {
		for (int i = 0; i < tDaYun.length; i++) tDaYun[i] = new TXingYunData();
		for (int i = 0; i < tLiuNian.length; i++) tLiuNian[i] = new TXingYunData();
	}
}

/*
 * Calendar arithmetic on Julian day numbers. Cal2Julian and Julian2Cal convert between dates and
 * day numbers. Solar-term and new-moon times from obb_class become day numbers for the month
 * pillar, the day pillar and the lunar calendar. MonthTab builds one lunar year between two
 * winter-solstice months, and both Gong_Nong and Nong_Gong read it.
 */
package My.MelteNex.HeLuoYi;

// ---- 历法模块: 公历/儒略日, 节气, 农历, 干支 ----
// 日期数组 short[5] = {年, 月, 日, 时, 分}, 北京时间; 天文纪年(有0年), 1582-10-15起用格里历
public class MYiDateEx {
	private static final String HZ = "〇一二三四五六七八九";
	private final obb_class obb = new obb_class(null);

	public MYiDateEx() {
	}

	// 公历 → 儒略日(含时分), 2000-01-01 12:00 → 2451545.0
	public double Cal2Julian(short[] d) {
		int y = d[0], m = d[1], b = 0;
		// The date is packed as yyyymmdd, so 1582-10-15 and later use the Gregorian correction.
		boolean greg = y * 10000L + m * 100 + d[2] >= 15821015L;
		// January and February count as months 13 and 14 of the previous year.
		if (m <= 2) { y--; m += 12; }
		if (greg) { int a = Math.floorDiv(y, 100); b = 2 - a + Math.floorDiv(a, 4); }
		// Worked example for 2000-01-01 12:00. y = 1999 and m = 13 give 2452653 + 428 + 1 - 13 -
		// 1524.5 + 0.5 = 2451545.0.
		return Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (m + 1)) + d[2] + b - 1524.5
				+ (d[3] * 60 + d[4]) / 1440.0;
	}

	// 儒略日 → 公历, 四舍五入到分
	public void Julian2Cal(double jd, short[] d) {
		// Rounds to whole minutes. Adding 0.5 moves the day boundary to midnight, so z is the day
		// count and f the minutes into that day.
		long t = Math.round((jd + 0.5) * 1440), z = Math.floorDiv(t, 1440), f = t - z * 1440, a = z;
		// Day 2299161 is 1582-10-15, so the Gregorian correction applies from that day on.
		if (z >= 2299161) { long al = (long) Math.floor((z - 1867216.25) / 36524.25); a = z + 1 + al - al / 4; }
		long b = a + 1524, c = (long) Math.floor((b - 122.1) / 365.25), dd = (long) Math.floor(365.25 * c);
		long e = (long) Math.floor((b - dd) / 30.6001);
		d[2] = (short) (b - dd - (long) Math.floor(30.6001 * e));
		d[1] = (short) (e < 14 ? e - 1 : e - 13);
		d[0] = (short) (d[1] > 2 ? c - 4716 : c - 4715);
		d[3] = (short) (f / 60);
		d[4] = (short) (f % 60);
	}

	// 某月天数, 1582年及以前用儒略历闰年规则
	private static int MonDays(int y, int m) {
		// Years up to 1582 use the Julian rule, so 1500 is a leap year while 1700 is not.
		if (m == 2) return (y % 4 == 0 && (y <= 1582 || y % 100 != 0 || y % 400 == 0)) ? 29 : 28;
		return (m == 4 || m == 6 || m == 9 || m == 11) ? 30 : 31;
	}

	// 日期是否存在
	public boolean ChkDate(short[] d) {
		int y = d[0], m = d[1], dd = d[2];
		return y >= -4712 && y <= 9999 && m >= 1 && m <= 12 && dd >= 1 && dd <= MonDays(y, m)
				&& !(y == 1582 && m == 10 && dd > 4 && dd < 15)
				&& d[3] >= 0 && d[3] <= 23 && d[4] >= 0 && d[4] <= 59;
	}

	// 日序号(正午儒略日)
	private int DayNum(short[] d) { return (int) Math.floor(Cal2Julian(d) + 0.5); }

	// 加一天, 时分不变
	public void IncDay(short[] d) { Julian2Cal(Cal2Julian(d) + 1, d); }

	// 星期, 0为星期日
	public int GetWeek(short[] d) { return Math.floorMod(DayNum(d) + 1, 7); }

	public double Round(double v, int digits) {
		double p = Math.pow(10, digits);
		return Math.round(v * p) / p;
	}

	// 第k个节气(k=0为2000年春分; qi_accurate的W=0为1999年春分)的北京时儒略日
	private double QiJD(int k) { return 2451545 + obb.qi_accurate((k + 24) * Math.PI / 12); }
	private int QiDay(int k) { return (int) Math.floor(QiJD(k) + 0.5); }
	// 第k个节气写入d(到分), 返回其儒略日
	private double QiMin(int k, short[] d) { Julian2Cal(QiJD(k), d); return Cal2Julian(d); }
	// 第n个朔(n=0近2000-01-06)的北京日序号
	private int SoDay(int n) { return (int) Math.floor(2451545 + obb.so_accurate(n * 2 * Math.PI) + 0.5); }
	// 日序号x当日或之前最近的朔的序号
	private int SoIdx(int x) {
		// The estimate uses a mean synodic month. The two loops then settle on the exact index, so
		// a poor first guess costs only extra SoDay calls.
		int n = (int) Math.floor((x - 2451550.1) / 29.530588853);
		while (SoDay(n) > x) n--;
		while (SoDay(n + 1) <= x) n++;
		return n;
	}

	// 节气: flag真 → 当年第n个节气(0小寒…23冬至); flag假 → 第n个中气(0为上年冬至, 12为当年冬至)
	// 年按回归年序数计, 儒略历的上古年份里小寒可落在上年十二月, 冬至可落在次年一月
	public void GetJieQiDate(short year, short n, boolean flag, short[] out) {
		// With flag true, 小寒 of 2000 is k = -5, five terms before the 春分 at k = 0. With flag
		// false, n = 12 gives k = 18, which is that year's 冬至.
		Julian2Cal(QiJD((year - 2000) * 24 + (flag ? n : 2 * n - 1) - 5), out);
	}

	// 所在节月: out={本月节, 中气, 下一节}, 返回月支(亥0 子1 丑2 寅3…戌11)
	public int GetYue_SanJieQi(short[] date, short[][] out) {
		double jd = Cal2Julian(date);
		// Starts from a mean-term estimate, then the loops make out[0] the last term at or before
		// jd.
		int k = (int) Math.floor((jd - 2451623.8) / 15.2184);
		while (QiMin(k, out[0]) > jd) k--;
		while (QiMin(k + 1, out[0]) <= jd) k++;
		// Jie have even k + 5 (小寒 at k = -5 gives 0), so an odd value is a zhongqi and steps back
		// one.
		if (Math.floorMod(k + 5, 2) != 0) k--; // 中气 → 退到本月的节
		for (int i = 0; i < 3; i++) QiMin(k + i, out[i]);
		// Worked example: k = -3 (立春) gives (2 / 2 + 2) % 12 = 3, which is 寅.
		return (Math.floorMod(k + 5, 24) / 2 + 2) % 12;
	}

	// 干支序号: n%10==gan, n%12==zhi (1甲子, 0癸亥)
	public short EncGanZhi(short gan, short zhi) { return (short) Math.floorMod(6 * gan - 5 * zhi, 60); }

	// 日柱, 2000-01-01为戊午(55)
	public int GetRiZhu(short[] d) { return Math.floorMod(DayNum(d) + 50, 60); }

	// 冬至年a的月表: N[i]为第i月朔日序号, mo[i]为月号(闰月取负), 第0月为含冬至的十一月; 返回月数
	private int MonthTab(int a, int[] N, int[] mo) {
		// k is the 冬至 of year a. cnt counts the new moons from its month to the month of the next
		// 冬至, which is 12 or 13. last starts at 10 so that month 0 becomes 11.
		int k = (a - 2000) * 24 + 18, q = QiDay(k), s = SoIdx(q), cnt = SoIdx(QiDay(k + 24)) - s, last = 10;
		boolean run = cnt == 13; // 十三个月则置闰
		for (int i = 0; i <= cnt; i++) N[i] = SoDay(s + i);
		for (int i = 0; i < cnt; i++) {
			boolean zq = false;
			// Steps through the zhongqi (k += 2) that fall before the next month's new moon. Any
			// found mean month i has a zhongqi.
			while (q < N[i + 1]) { zq = true; k += 2; q = QiDay(k); }
			// A leap month takes the negated number of the month before it, so a leap month after
			// 4 is stored as -4.
			if (!zq && run) { mo[i] = -last; run = false; } // 首个无中气月为闰月
			else { last = last % 12 + 1; mo[i] = last; }
		}
		return cnt;
	}

	// 公历 → 农历, 返回是否闰月
	public boolean Gong_Nong(short[] g, short[] n) {
		int x = DayNum(g), a = g[0], i;
		int[] N = new int[14], mo = new int[13];
		int cnt = MonthTab(a, N, mo);
		while (x < N[0]) cnt = MonthTab(--a, N, mo); // 上古冬至可落在次年一月, 或须退两年
		// Finds the last month starting on or before x. This ends at an index of 0 or more because
		// x >= N[0].
		for (i = cnt - 1; N[i] > x; i--) ;
		int m = Math.abs(mo[i]);
		// Months 11 and 12 belong to lunar year a, and months 1 to 10 of the table belong to year
		// a + 1.
		n[0] = (short) (m >= 11 ? a : a + 1);
		n[1] = (short) m;
		n[2] = (short) (x - N[i] + 1);
		n[3] = g[3];
		n[4] = g[4];
		return mo[i] < 0;
	}

	// 农历 → 公历, 日期不存在时返回false并写入err
	public boolean Nong_Gong(short[] n, short[] g, boolean leap, StringBuffer err) {
		int m = n[1], d = n[2], i = 0;
		if (m < 1 || m > 12) { err.append("农历月份须在一至十二之间"); return false; }
		if (d < 1 || d > 30) { err.append("农历日期须在初一至三十之间"); return false; }
		int[] N = new int[14], mo = new int[13];
		// Lunar months 11 and 12 of year y sit in table y, while months 1 to 10 sit in table y -
		// 1.
		int cnt = MonthTab(m >= 11 ? n[0] : n[0] - 1, N, mo);
		while (i < cnt && mo[i] != (leap ? -m : m)) i++;
		String ms = (m == 1 ? "正" : NumToHz(m)) + "月";
		if (i == cnt) { err.append(String.format("农历%d年没有闰%s", n[0], ms)); return false; }
		if (d > N[i + 1] - N[i]) { err.append(String.format("农历%d年%s%s只有%d天", n[0], leap ? "闰" : "", ms, N[i + 1] - N[i])); return false; }
		// N[i] is a noon-based day number, so N[i] + d - 1.5 is the midnight that starts lunar day
		// d.
		Julian2Cal(N[i] + d - 1.5, g);
		g[3] = n[3];
		g[4] = n[4];
		return true;
	}

	// 北京时间 → iDate 1真太阳时 / 2地方平太阳时
	public void DateConvert(float jingdu, short[] date, byte iDate) {
		if (iDate <= 0) return;
		// Shifts by 4 minutes per degree from 120°E. For example, 116.4°E gives -14.4 minutes.
		double jd = Cal2Julian(date), m = (jingdu - 120) * 4.0;
		// EqTime expects universal time, so the 8-hour Beijing offset is removed first.
		if (iDate == 1) m += EqTime(jd - 8 / 24.0);
		Julian2Cal(jd + m / 1440, date);
	}

	// 均时差(分钟, 真太阳时-平太阳时), Meeus简式, jd为世界时
	private static double EqTime(double jd) {
		double t = (jd - 2451545) / 36525, r = Math.PI / 180;
		double l = (280.46646 + 36000.76983 * t) * r, m = (357.52911 + 35999.05029 * t) * r, e = 0.016708634 - 0.000042037 * t;
		double y = Math.tan((23.439291 - 0.0130042 * t) * r / 2);
		y *= y;
		double E = y * Math.sin(2 * l) - 2 * e * Math.sin(m) + 4 * e * y * Math.sin(m) * Math.cos(2 * l)
				- 0.5 * y * y * Math.sin(4 * l) - 1.25 * e * e * Math.sin(2 * m);
		// Converts E from radians to degrees, then to minutes at 4 minutes per degree.
		return E / r * 4;
	}

	// 中文数字: 23 → 二十三, 10 → 十, 2024 → 二〇二四, 负数加"负"
	public String NumToHz(int n) {
		if (n < 0) return "负" + NumToHz(-n);
		if (n >= 100) {
			StringBuilder s = new StringBuilder();
			for (char c : Integer.toString(n).toCharArray()) s.append(HZ.charAt(c - '0'));
			return s.toString();
		}
		if (n < 10) return String.valueOf(HZ.charAt(n));
		return (n < 20 ? "" : String.valueOf(HZ.charAt(n / 10))) + "十" + (n % 10 == 0 ? "" : String.valueOf(HZ.charAt(n % 10)));
	}
}

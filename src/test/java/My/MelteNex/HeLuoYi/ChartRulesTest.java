/*
 * Recomputes the He Luo rules independently and compares them with what MHeLuoPan.Run produced:
 * the 天数/地数 sums and the 先天卦, the 元堂 and the 后天卦, the line ages, the 大运 direction and start, the
 * seasonal 化工, and the 三元 for very early years. run feeds a birth moment into the shared chart
 * object, then fetches the four pillars into g and the private m_info by reflection. Loops also
 * record which edge cases they met and assert that all of them occurred, so a change to the sample
 * dates cannot silently skip a branch.
 */
package My.MelteNex.HeLuoYi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ArrayAdapter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The He Luo rules MHeLuoPan.Run rests on, checked against the rules themselves. */
@RunWith(RobolectricTestRunner.class)
public class ChartRulesTest {
	// 后天 numbers: 1坎 2坤 3震 4巽 5中 6乾 7兑 8艮 9离, their images
	private static final String GUA = " 坎坤震巽中乾兑艮离", XIANG = " 水地雷风 天泽山火";
	private MHeLuoPan pan;
	private final short[] g = new short[4];

	@Before
	public void setUp() {
		main.m_panFlag = false;
		Robolectric.buildActivity(main.class).setup();
		pan = main.m_heLuo;
		pan.m_scrWid = pan.m_scrHei = 100;
	}

	/**
	 * Always uses minute 0 and longitude 120 with the default settings. Run must succeed, and g
	 * then holds the year, month, day and hour indices that every test reads.
	 */
	private THeLuoInfo run(int y, int mo, int d, int h, boolean male) throws Exception {
		TMlInfo in = new TMlInfo();
		in.date = new short[] {(short) y, (short) mo, (short) d, (short) h, 0};
		in.sex = male;
		in.jingdu = 120;
		assertTrue(pan.Run(in));
		pan.LetGanZhi(g);
		Field f = MHeLuoPan.class.getDeclaredField("m_info");
		f.setAccessible(true);
		return (THeLuoInfo) f.get(pan);
	}

	/** '1' = yang, from the bottom line up. */
	private static String up(char[] gua) { return new StringBuilder(new String(gua, 0, 6)).reverse().toString(); }

	private static int count(String s, char c) { return s.length() - s.replace("" + c, "").length(); }

	/** A sum past full is cut by whole fulls; full itself gives 5 (天) or 3 (地), tens give their tens digit, else the last digit. */
	private static int reduce(int n, int full, int atFull) {
		int r = (n - 1) % full + 1;
		return r == full ? atFull : r % 10 == 0 ? r / 10 : r % 10;
	}

	/** 天数 (odd) and 地数 (even) from the four pillars; 阳男阴女 put the 天数卦 above, 阴男阳女 below; 5 lodges by 元 and sex. */
	@Test
	public void tianDiShuMakeTheXianTianGua() throws Exception {
		// 甲壬6 乙癸2 丙8 丁7 戊1 己9 庚3 辛4 (index 0 = 癸); 水1,6 木3,8 火2,7 金4,9 土5,10 (index 0 = 亥)
		int[] gan = {2, 6, 2, 8, 7, 1, 9, 3, 4, 6};
		int[][] zhi = {{1, 6}, {1, 6}, {5, 10}, {3, 8}, {3, 8}, {5, 10}, {2, 7}, {2, 7}, {5, 10}, {4, 9}, {4, 9}, {5, 10}};
		// Collects which reduction branches were reached; the final check needs all five (25, 30,
		// tens, 9 and 5).
		Set<String> seen = new HashSet<>();
		for (int k = 0; k < 300; k++) {
			boolean shang = k % 2 == 0, male = k % 3 != 0; // 上元 1864-1923, 下元 1984-2043
			// Dates are spread by k so that the 300 charts cover both 元, both sexes and many
			// pillars. Days stop at 28 so they stay valid in every month.
			run((shang ? 1870 : 1990) + k % 50, 1 + k % 12, 1 + k * 7 % 28, k * 5 % 24, male);
			int tian = 0, di = 0;
			// Every pillar adds its stem number and both of its branch numbers, odd ones into 天数
			// and even ones into 地数; a stem at index 3 adds 8 to 地数.
			for (short p : g)
				for (int n : new int[] {gan[p % 10], zhi[p % 12][0], zhi[p % 12][1]})
					if (n % 2 == 1) tian += n; else di += n;
			int t = reduce(tian, 25, 5), d = reduce(di, 30, 3);
			// 上元 男艮 女坤, 下元 男离 女兑
			int lodge = shang ? (male ? 8 : 2) : (male ? 9 : 7);
			int tg = t == 5 ? lodge : t, dg = d == 5 ? lodge : d;
			String out = pan.m_strOut;
			assertTrue(out, out.contains(String.format("天数:%d，地数:%d，天卦:%s(%d)，地卦:%s(%d)。",
					tian, di, GUA.charAt(tg), t, GUA.charAt(dg), d)));
			// g[0] odd marks a yang year. When the sex matches it, the 天卦 goes on top; otherwise
			// the 地卦 does. A doubled trigram is named X为Y, any other pair by its two images, upper
			// first. Index 5 is blank in XIANG, but it is never looked up because 5 is replaced by
			// the lodged trigram first.
			int upper = male == (g[0] % 2 == 1) ? tg : dg, lower = upper == tg ? dg : tg;
			String name = upper == lower ? GUA.charAt(upper) + "为" + XIANG.charAt(upper) : "" + XIANG.charAt(upper) + XIANG.charAt(lower);
			assertTrue(name, out.contains("先天卦：" + name));
			if (tian % 25 == 0) seen.add("25");
			if (di % 30 == 0) seen.add("30");
			if (tian % 25 % 10 == 0 && tian % 25 > 0 || di % 30 % 10 == 0 && di % 30 > 0) seen.add("tens");
			if (t == 9 || d == 9) seen.add("9");
			if (t == 5 || d == 5) seen.add("5");
		}
		assertEquals(5, seen.size());
	}

	/** 元堂: 阳时 (子…巳) counts 阳爻 from the bottom, 阴时 (午…亥) 阴爻; three or fewer count twice, then the other kind.
	 *  后天: the 元堂爻 turns over, the trigrams swap places and the 元堂 goes with its trigram. */
	@Test
	public void yuanTangAndHouTianSwap() throws Exception {
		Set<String> seen = new HashSet<>();
		for (int k = 0; k < 150; k++) {
			THeLuoInfo in = run(1950 + k % 70, 1 + k % 12, 10 + k % 9, k % 24, k % 2 == 0);
			String x = up(in.xianGua);
			// Turns the hour pillar into 1 for 子 through 12 for 亥: index 1 gives (1 + 11) % 12 + 1
			// = 1, and index 0 gives 12.
			int h = (g[3] + 11) % 12 + 1; // 子 1 … 亥 12
			char kind = h <= 6 ? '1' : '2';
			int n = count(x, kind);
			// Charts with no line of the hour's kind, charts made entirely of it, and the 先天
			// indices 12, 40 and 42 are left out of this check.
			if (n == 0 || n == 6 || in.xianIndex == 12 || in.xianIndex == 40 || in.xianIndex == 42) continue;
			List<Integer> order = new ArrayList<>();
			// Example: yang lines at positions 0 and 3 in 阳 hour 5 give the order 0,3,0,3,1,2,4,5,
			// and (5 - 1) % 6 = 4 picks position 1.
			for (int pass = 0; pass < (n <= 3 ? 2 : 1); pass++)
				for (int p = 0; p < 6; p++) if (x.charAt(p) == kind) order.add(p);
			for (int p = 0; p < 6; p++) if (x.charAt(p) != kind) order.add(p);
			int yuan = order.get((h - 1) % 6);
			assertEquals(x + " hour " + h, yuan, in.xianYuan);
			char[] c = x.toCharArray();
			// Flipping the 元堂 line and swapping the lower and upper halves gives the 后天 hexagram,
			// and the 元堂 moves three places along with its trigram.
			c[yuan] = c[yuan] == '1' ? '2' : '1';
			String f = new String(c);
			assertEquals(f.substring(3) + f.substring(0, 3), up(in.houGua));
			assertEquals((yuan + 3) % 6, in.houYuan);
			seen.add(kind + (n <= 3 ? "twice" : "once"));
		}
		// All four cases must appear: a 阳 or 阴 hour, each with the lines counted twice or once.
		assertEquals(4, seen.size());
	}

	/** Each line rules 9 years if yang, 6 if yin, from the 元堂 upwards, 先天 then 后天; 更多 lists that span of years. */
	@Test
	public void lineAgesChainFromYuanTang() throws Exception {
		for (int k = 0; k < 6; k++) {
			THeLuoInfo in = run(1960 + 9 * k, 1 + 2 * k, 12, 4 * k, k % 2 == 0);
			int age = 1;
			// Twelve lines are walked upwards from the 元堂, wrapping within each hexagram. The gua
			// arrays are read top first, so line p from the bottom is index 5 - p; six yang 先天
			// lines give 54 years before the 后天 starts.
			for (int i = 0; i < 12; i++) {
				boolean xian = i < 6;
				int p = ((xian ? in.xianYuan : in.houYuan) + i) % 6;
				assertEquals(age, (xian ? in.xianAge : in.houAge)[p]);
				age += (xian ? in.xianGua : in.houGua)[5 - p] == '1' ? 9 : 6;
			}
			ArrayAdapter<String> ad = new ArrayAdapter<>(RuntimeEnvironment.getApplication(), 0);
			pan.LiuNianStringArray(ad);
			// age - 1 is the last year covered, which is exactly how many entries
			// LiuNianStringArray adds.
			assertEquals(age - 1, ad.getCount());
			assertTrue(age - 1 <= 108); // the age spinner's 108岁
		}
	}

	/** 大运 run on from the month pillar for 阳男/阴女, back for 阴男/阳女; 起运 after the days to the next (or from the
	 *  last) 节, 3 days a year. */
	@Test
	public void daYunDirection() throws Exception {
		MYiDateEx cal = new MYiDateEx();
		short[] jie = new short[5];
		for (int y = 2000; y <= 2001; y++) // 2000 庚辰 yang, 2001 辛巳 yin
			for (boolean male : new boolean[] {true, false}) {
				THeLuoInfo in = run(y, 6, 15, 12, male);
				// Forward when a yang year (2000) meets a male, or a yin year (2001) meets a
				// female.
				boolean forward = male == (y == 2000);
				cal.GetJieQiDate((short) y, (short) (forward ? 12 : 10), true, jie); // 小暑 after, 芒种 before
				double birth = cal.Cal2Julian(new short[] {(short) y, 6, 15, 12, 0});
				short[] yd = in.baZi.yunDate;
				double yun = cal.Cal2Julian(new short[] {yd[0], yd[1], yd[2], 12, 0});
				// The days between birth and that 节, divided by 3, give years, which are turned
				// back into days after birth with a 5-day tolerance; 21 days gives 7 years, about
				// 2557 days.
				assertEquals(birth + Math.abs(cal.Cal2Julian(jie) - birth) / 3 * 365.2425, yun, 5); // 3 days a year
				int a = in.baZi.daYunAge;
				// 起运 age a counts the birth year as age 1, so its year is y + a - 1.
				assertEquals(y + a - 1, yd[0]);
				// Entry a - 1 still holds 100. Entries a, a + 10 and a + 20 hold the month pillar
				// stepped once, twice and three times forward or back, taken mod 60.
				assertEquals(100, in.tLiuNian[a - 1].iDaYun);
				for (int d = 0; d < 3; d++)
					assertEquals(Math.floorMod(in.Gz[1] + (forward ? d + 1 : -d - 1), 60), in.tLiuNian[a + 10 * d].iDaYun);
			}
	}

	/** 化工 by the season between 二分二至: 春分 震, 夏至 离, 秋分 兑, 冬至 坎; 化工反 the trigram turned over. */
	@Test
	public void huaGongBySeason() throws Exception {
		// 2001: 春分 03-20, 夏至 06-21, 秋分 09-23, 冬至 12-22
		int[][] md = {{1, 15}, {3, 18}, {3, 23}, {6, 19}, {6, 23}, {9, 21}, {9, 25}, {12, 20}, {12, 24}};
		String[] hua = {"坎离", "坎离", "震巽", "震巽", "离坎", "离坎", "兑艮", "兑艮", "坎离"};
		// Each date lies two days either side of a 2001 二分 or 二至, so the trigram must switch
		// exactly at the term; January and late December both fall in the 冬至 season.
		for (int i = 0; i < md.length; i++) {
			run(2001, md[i][0], md[i][1], 12, true);
			assertTrue(hua[i], pan.m_strOut.contains("化工:" + hua[i].charAt(0) + "，化工反:" + hua[i].charAt(1) + "。"));
		}
	}

	/** 三元 (上中下, 60 years each from 64) holds before year 64 too; a new chart keeps none of the last one's years. */
	@Test
	public void ancientYuanAndNoStaleYears() throws Exception {
		for (int y = -1200; y < 64; y += 7) {
			run(y, 11, 10, 6, y % 2 == 0);
			// The match between the formula and g[0] decides whether this birth's year pillar
			// belongs to y or to y - 1.
			int py = (y + 897 + 6000) % 60 == g[0] ? y : y - 1;
			// The 元 is counted in 60-year blocks from year 64 using floor division, so y = 3 gives
			// floorDiv(-61, 60) = -2 and floorMod(-2, 3) = 1, which is 中元.
			assertTrue(pan.m_strOut.contains("(" + "上中下".charAt(Math.floorMod(Math.floorDiv(py - 64, 60), 3)) + "元)"));
			ArrayAdapter<String> ad = new ArrayAdapter<>(RuntimeEnvironment.getApplication(), 0);
			pan.LiuNianStringArray(ad);
			int last = ad.getCount(); // the last 后天 year, with its 大运
			assertEquals(last + "岁 " + (py + last - 1) + "年", ad.getItem(last - 1));
			String yun = pan.MakeYunText(last);
			assertTrue(yun.contains(String.format("【%d岁流年，%d年", last, py + last - 1)));
			Matcher l = Pattern.compile("◇..：(.+?)爻辞　(.+?)爻象").matcher(yun); // a line's text: 爻辞x象
			for (int n = 0; n < 2; n++) {
				assertTrue(l.find());
				assertEquals(l.group(1), l.group(2));
			}
		}
		int most = 0, fewest = 0;
		// Charts are run until one has more years than an earlier chart and a later one has fewer
		// than the most. Asking the latest chart for the most years must then fail, which shows
		// that none of the earlier chart's years are left over.
		for (int k = 0; k < 200 && fewest == 0; k++) { // a chart with more years, then one with fewer
			run(1950 + k, 1 + k % 12, 1 + k % 28, k % 24, k % 2 == 0);
			ArrayAdapter<String> ad = new ArrayAdapter<>(RuntimeEnvironment.getApplication(), 0);
			pan.LiuNianStringArray(ad);
			if (ad.getCount() > most) most = ad.getCount(); else if (ad.getCount() < most) fewest = ad.getCount();
		}
		assertTrue(fewest > 0);
		assertEquals("河洛卦行运：不存在这个流年！", pan.MakeYunText(most));
	}
}

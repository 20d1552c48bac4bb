/*
 * Checks the calendar class against fixed, widely known calendar facts: day pillars and weekdays,
 * solar-term times, month branches, lunar-solar conversion with leap months, date validity around
 * the Gregorian switch, Julian-day round trips and local solar time. Dates are five shorts (year,
 * month, day, hour, minute), and d pads any missing parts with zero.
 */
package My.MelteNex.HeLuoYi;

import static org.junit.Assert.*;

import org.junit.Test;

// 历法模块: 只用公认的历法事实
public class MYiDateExTest {
	private final MYiDateEx cal = new MYiDateEx();

	private static short[] d(int... v) {
		short[] r = new short[5];
		for (int i = 0; i < v.length; i++) r[i] = (short) v[i];
		return r;
	}

	private static short[] ymd(short[] x) { return new short[] { x[0], x[1], x[2] }; }

	/**
	 * Maps a sixty-cycle index to names by % 10 for the stem and % 12 for the branch.
	 */
	private static String gz(int n) { return Global.Tiangan[n % 10] + Global.Dizhi[n % 12]; }

	@Test
	public void dayPillarAndWeek() {
		assertEquals("戊午", gz(cal.GetRiZhu(d(2000, 1, 1, 12, 0))));
		assertEquals(6, cal.GetWeek(d(2000, 1, 1))); // 星期六
		assertEquals(1, cal.GetRiZhu(d(1949, 10, 1, 15, 0))); // 甲子
		assertEquals(1, cal.EncGanZhi((short) 1, (short) 1));
		assertEquals("戊午", gz(cal.EncGanZhi((short) 5, (short) 7)));
	}

	@Test
	public void solarTermsAndMonthBranch() {
		short[] lc = new short[5];
		cal.GetJieQiDate((short) 2024, (short) 2, true, lc); // 立春
		assertArrayEquals(new short[] { 2024, 2, 4 }, ymd(lc));
		// Comparing Julian days checks the 立春 moment itself to within two minutes.
		assertEquals(cal.Cal2Julian(d(2024, 2, 4, 16, 27)), cal.Cal2Julian(lc), 2 / 1440.0);
		short[] dz = new short[5];
		cal.GetJieQiDate((short) 2024, (short) 12, false, dz); // 冬至
		assertArrayEquals(new short[] { 2024, 12, 21 }, ymd(dz));

		short[][] jq = new short[3][5];
		// GetYue_SanJieQi returns the month branch and fills three term dates. At noon on 4
		// February, before the term, 立春 is the third date; on 5 February it is the first, and the
		// three dates stay in time order.
		assertEquals(2, cal.GetYue_SanJieQi(d(2024, 2, 4, 12, 0), jq)); // 丑月
		assertArrayEquals(lc, jq[2]);
		assertEquals(3, cal.GetYue_SanJieQi(d(2024, 2, 5, 12, 0), jq)); // 寅月
		assertArrayEquals(lc, jq[0]);
		assertTrue(cal.Cal2Julian(jq[0]) < cal.Cal2Julian(jq[1]) && cal.Cal2Julian(jq[1]) < cal.Cal2Julian(jq[2]));
	}

	@Test
	public void lunarConversion() {
		short[] n = new short[5], g = new short[5];
		StringBuffer err = new StringBuffer();
		// Gong_Nong returns whether the lunar month is a leap month, false for 正月 and true for
		// 闰二月, and Nong_Gong needs that flag passed back to convert.
		assertFalse(cal.Gong_Nong(d(1984, 2, 2, 8, 30), n)); // 甲子年正月初一
		assertArrayEquals(d(1984, 1, 1, 8, 30), n);
		assertTrue(cal.Nong_Gong(n, g, false, err));
		assertArrayEquals(d(1984, 2, 2, 8, 30), g);

		assertTrue(cal.Gong_Nong(d(2023, 3, 22), n)); // 闰二月初一
		assertArrayEquals(d(2023, 2, 1), n);
		assertTrue(cal.Nong_Gong(n, g, true, err));
		assertArrayEquals(d(2023, 3, 22), g);
		assertEquals(0, err.length());

		assertFalse(cal.Nong_Gong(d(2024, 2, 1), g, true, err)); // 2024年无闰月
		assertTrue(err.length() > 0);
		err.setLength(0);
		assertFalse(cal.Nong_Gong(d(2023, 1, 30), g, false, err)); // 2023年正月小
		assertTrue(err.length() > 0);

		assertFalse(cal.ChkDate(d(2023, 2, 29)));
		// 1582-10-10 is one of the days dropped at the Gregorian switch.
		assertFalse(cal.ChkDate(d(1582, 10, 10)));
		assertTrue(cal.ChkDate(d(2024, 2, 29, 23, 59)));
	}

	@Test
	public void julianDayRoundTrip() {
		assertEquals(2451545.0, cal.Cal2Julian(d(2000, 1, 1, 12, 0)), 1e-9);
		short[] r = new short[5];
		// The round trips include a year before 1 and the last Julian-calendar day; IncDay from 4
		// October 1582 jumps to 15 October.
		for (short[] x : new short[][] { d(2024, 5, 6, 12, 20), d(-1000, 3, 1, 10, 20), d(1582, 10, 4, 23, 59) }) {
			cal.Julian2Cal(cal.Cal2Julian(x), r);
			assertArrayEquals(x, r);
		}
		short[] x = d(1582, 10, 4, 9, 0);
		cal.IncDay(x);
		assertArrayEquals(d(1582, 10, 15, 9, 0), x);
	}

	@Test
	public void localSolarTime() {
		short[] bj = d(2024, 6, 1, 0, 30), x = bj.clone();
		// Mode 2 shifts by longitude alone: 104 is 16° west of 120, which is 64 minutes, so 00:30
		// becomes 23:26 of the day before.
		cal.DateConvert(104f, x, (byte) 2); // 地方平太阳时
		assertArrayEquals(d(2024, 5, 31, 23, 26), x);
		x = bj.clone();
		cal.DateConvert(104f, x, (byte) 1); // 真太阳时 = 平太阳时 + 均时差(|均时差| < 17分)
		assertEquals(-64, (cal.Cal2Julian(x) - cal.Cal2Julian(bj)) * 1440, 17);
	}
}

/*
 * Constants and lookup tables shared across the app: starting font and menu sizes (with mutable
 * copies as static state), the preferences file name, and Chinese character tables for stems,
 * branches, the five phases, hexagrams and line relations. Most tables are parallel arrays read by
 * index. The byte arrays map an index in one table to an index in another. G_zugua turns a trigram
 * index into a three-line code.
 */
package My.MelteNex.HeLuoYi;

public class Global
{
	public final static int G_DefFontSizeInit = 23;
	public final static int G_DefMenuHeiInit  = 50;
	public final static String G_Key          = "xa5471ktb";
	public final static String PingPath       = "PingYu.txt";
	public final static String PreName        = "xa_heluo";
	/**
	 * Mutable counterparts that start from the *Init finals, which keep the starting values after
	 * these change.
	 */
	public static int          G_DefFontSize  = Global.G_DefFontSizeInit;
	public static int          G_DefMenuHei   = Global.G_DefMenuHeiInit;
	public static int          MyMenuHei      = 80;
	public static int          BkColor        = 0;
	//00********************************************************************00//
	public final static String[] Myweek     = { "日", "一", "二", "三", "四", "五", "六" };
	/**
	 * Tiangan starts at 癸 and Dizhi at 亥; the byte tables below keep these same positions.
	 */
	public final static String[] Tiangan    = { "癸", "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬" };
	public final static String[] Dizhi      = { "亥", "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌" };
	public final static String[] DiName     = { "未知地", "福建省", "北京市", "天津市", "河北省", "山西省", "内蒙古", "辽宁省", "吉林省", "黑龙江省", "上海市", "江苏省", "浙江省", "安徽省", "江西省", "山东省",
		"河南省", "湖北省", "湖南省", "广东省", "广西", "海南省", "四川省", "重庆市", "贵州省", "云南省", "西藏", "陕西省", "甘肃省", "青海省", "宁夏", "新疆", "台湾省", "香港", "澳门" };
	public final static String[] Shisheng2  = { "比肩", "劫财", "食神", "伤官", "偏财", "正财", "七杀", "正官", "偏印", "正印" };
	public final static String[] ShishengJ  = { "比劫", "食伤", "财星", "官杀", "印枭" };
	public final static byte[]   DiZhiwx    = {  0,  1,  6,  3,  2,  7,  4,  5,  6,  9,  8,  7 };
	/**
	 * The *J tables hold WuxingJ indexes, e.g. Dizhi[3] 寅 gives DiZhiwxJ[3] = 1, 木, and Tiangan[1]
	 * 甲 gives TianganwxJ[1] = 1, also 木.
	 */
	public final static byte[]   DiZhiwxJ   = {  0,  0,  3,  1,  1,  3,  2,  2,  3,  4,  4,  3 };
	public final static byte[]   Tianganwx  = {  0,  3,  2,  5,  4,  7,  6,  9,  8,  1 };
	public final static byte[]   TianganwxJ = {  0,  1,  1,  2,  2,  3,  3,  4,  4,  0 };
	/**
	 * Each entry is a Tiangan index for the branch at the same position: 寅 (3) gives 1, 甲; 子 (1)
	 * gives 0, 癸.
	 */
	public final static byte[]   Dibengan   = {  9,  0,  6,  1,  2,  5,  3,  4,  6,  7,  8,  5 };
	public final static String[] WuxingJ    = { "水", "木", "火", "土", "金" };
	//00********************************************************************00//
	public static void G_zugua( short pind, char[] sgua )
	{
		int j;
		// Takes pind from 0 to 7 in Gx order and fills sgua from bit 0 of 7 - pind upward, writing
		// '1' for a set bit and '2' for a clear one. For example, pind 0 gives 7 and "111", and
		// pind 3 gives 4 and "221". GuaYaoCiDlg reads sgua[0] as the top line.
		short rem = (short) ( 7 - pind );
		for ( j = 0; j < 3; j++ )
		{
			sgua[j] = rem % 2 == 1 ? '1' : '2';
			rem /= 2;
		}
		// Writes char 0 at sgua[3], so the array needs four slots.
		sgua[j] = 0;
	}
	//00********************************************************************00//
	public final static String[] JieQiName = { "小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至" };
	/**
	 * Eight palaces of eight in Gx order: index / 8 is the palace and index % 8 the place within
	 * it. Place 0 is the pure hexagram, e.g. 8 is 兑为泽.
	 */
	public final static String[] Gua64     = { "乾为天", "天风姤", "天山遁", "天地否", "风地观", "山地剥", "火地晋", "火天大有", "兑为泽", "泽水困", "泽地萃", "泽山咸", "水山蹇", "地山谦", "雷山小过", "雷泽归妹", "离为火", "火山旅", "火风鼎", "火水未济", "山水蒙", "风水涣", "天水讼", "天火同人", "震为雷", "雷地豫", "雷水解",
		"雷风恒", "地风升", "水风井", "泽风大过", "泽雷随", "巽为风", "风天小畜", "风火家人", "风雷益", "天雷无妄", "火雷噬嗑", "山雷颐", "山风蛊", "坎为水", "水泽节", "水雷屯", "水火既济", "泽火革", "雷火丰", "地火明夷", "地水师", "艮为山", "山火贲", "山天大畜", "山泽损", "火泽睽", "天泽履", "风泽中孚",
		"风山渐", "坤为地", "地雷复", "地泽临", "地天泰", "雷天大壮", "泽天夬", "水天需", "水地比" };
	public final static String[] C64GuaJ   = { "乾", "姤", "遁", "否", "观", "剥", "晋", "大有", "兑", "困", "萃", "咸", "蹇", "谦", "小过", "归妹", "离", "旅", "鼎", "未济", "蒙", "涣", "讼", "同人", "震", "豫", "解", "恒", "升", "井", "大过", "随", "巽", "小畜", "家人", "益", "无妄", "噬嗑", "颐", "蛊", "坎", "节", "屯",
		"既济", "革", "丰", "明夷", "师", "艮", "贲", "大畜", "损", "睽", "履", "中孚", "渐", "坤", "复", "临", "泰", "大壮", "夬", "需", "比" };
	public final static String[] Slei      = { "铜钱摇卦", "时间起卦", "卦名起卦", "数字起卦", "汉字起卦", "其它方式", "随机起卦" };
	//04********************************************************************04//
	public final static String[] LLq    = { "兄弟", "子孙", "妻财", "官鬼", "父母" };
	public final static String[] LLq2   = { "兄", "孙", "妻", "官", "父" };
	public final static String[] G12    = { "长生", "沐浴", "冠带", "临官", "帝旺", "衰", "病", "死", "墓", "绝", "胎", "养" };
	public final static String[] Gx     = { "乾", "兑", "离", "震", "巽", "坎", "艮", "坤" };
	public final static String[] Fenlei = { "财运", "行人", "住宅", "疾病", "天气", "考学", "生意", "婚姻" };
	public final static String[] CJiugong=
	{
		"离", "坎", "坤",
		"震", "巽", "中",
		"乾", "兑", "艮"
	};
	public static final String[] NaYin = {
		"大海水", "海中金", "炉中火", "大林木", "路旁土", "剑锋金", "山头火", "涧下水", "城头土", "白腊金", "杨柳木", "泉中水",
		"屋上土", "霹雳火", "松柏木", "长流水", "沙中金", "山下火", "平地木", "壁上土", "金箔金", "覆灯火", "天河水", "大驿土",
		"钗钏金", "桑柘木", "大溪水", "沙中土", "天上火", "石榴木" };
	/**
	 * Parallel to NaYin; each value is a WuxingJ index, e.g. 海中金 (1) maps to 4, 金.
	 */
	public static final byte[] NaYinWuXing=
		{
			0,4,2,1,3,4,2,0,3,4,1,0,3,2,1,0,4,2,1,3,
			4,2,0,3,4,1,0,3,2,1
		};

}

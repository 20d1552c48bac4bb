/*
 * Builds a HeLuo chart from a birth time and renders it both as text and onto an offscreen bitmap.
 * Run is the entry point: it copies the input, reads preferences through ReadSet and converts the
 * date with DateConvert into Gda, Gda2, Nda and m_dtmpsat. It then derives the four pillars
 * (GetGz), the 先天 and 后天 hexagrams with their 元堂 lines and line ages (CalHeLuoInfo), and the
 * period and per-age tables (Calc_XingYunData), and finally writes m_strOut (LinkHeLuoPan).
 * Run_LiuNian, MakeYunText, LiuNianStringArray and the drawing calls all read the m_info that Run
 * fills, so a successful Run must come first. Run_LiuNian adds a target date's pillars and its
 * month, day and hour hexagrams in m_liuInfo. Draw_PanShi picks a page from g_iPan and g_iPanPage,
 * draws it on m_scCanvas and copies it onto the caller's canvas.
 */
package My.MelteNex.HeLuoYi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.widget.ArrayAdapter;

/**
 * One instance holds one chart at a time: each Run replaces m_info, while m_scBitmap and
 * m_scCanvas are kept from the first Run. Hexagrams move between methods as six-character strings,
 * top line first, of '1' (yang) and '2' (other), with '3' and '4' possible before Qgg rewrites
 * them.
 */
public class MHeLuoPan
{
    private static final byte lqFmu = 4;
    private static final byte lqGgui = 3;
    private static final byte lqQcai = 2;
    private static final byte lqXdi = 0;
    private static final byte lqZsun = 1;
    /**
     * Element codes 0..4. Every value in Xtwx and every DiZhiwx entry divided by 2 falls in this
     * same range, and the relation arithmetic in MakeGuaText and Draw_PaiGua subtracts one code
     * from another.
     */
    private static final byte wuHuo = 2;
    private static final byte wxJin = 4;
    private static final byte wxMu = 1;
    private static final byte wxShui = 0;
    private static final byte wxTu = 3;

    /**
     * Report text that LinkHeLuoPan rebuilds from a fresh String.format on every Run, so nothing
     * from an earlier chart remains in it.
     */
    public String   m_strOut;
    /**
     * Size of the offscreen bitmap. The caller sets these before the first Run, which creates the
     * bitmap at this size while m_scBitmap is still null.
     */
    public int      m_scrWid,m_scrHei;

//画版
    public Bitmap   m_scBitmap;
    /**
     * Bound to m_scBitmap and null until the first successful Run; Draw_PanShi draws on it, so
     * drawing before Run has nothing to draw on.
     */
    private Canvas  m_scCanvas;
    private Rect    m_scRect;
    private Paint   m_sPaint;
    private int     m_fontSize;
    /**
     * Y of the last row drawn by Draw_PaiGua. Draw_LiuNianGuaInfo starts below it, so it must run
     * after DrawHeLuoPan in the same pass, as Draw_PanShi does.
     */
    private int     m_iBenBottom;

    /**
     * Extra gap between text rows; DrawHeLuoPan resets it to half the height of one full-width
     * character at the current font size.
     */
    private  int   LH = 15;

//Field:
    private char[][] Xtg = new char[8][4]; // three-digit line patterns of the eight trigrams
    /**
     * Starting branch index for each trigram row, in Xtg order, filled by the constructor;
     * MakeGuaText and Draw_PaiGua step from it by 2 to get the branches of a trigram's lines.
     */
    private byte[]  Lqcy;
    private short[]  Gda ; // 0-Year, 1-Month, 2-Day, 3-Hour, 4-Minute
    /**
     * Lunar birth date from DateConvert, in the same year, month, day, hour, minute layout as Gda.
     */
    private short[]  Nda  ;
    /**
     * Birth time as entered, converted to solar if it was lunar, before any longitude correction.
     * Year and month pillars and all term tests use it, while Gda may be shifted by DateConvert.
     */
    private short[]  Gda2 ;


    private MYiDateEx    m_yiConn ;
    private TMlInfo      m_input;
    private THeLuoInfo   m_info;
    private TSetHeLuo    m_set;

    public  String m_errMsg;
    /**
     * Julian day of Gda2. The period start, the 元堂 season test and the "after birth" check in
     * Run_LiuNian all measure against it.
     */
    private double  m_dtmpsat;

    /**
     * Results of Run_LiuNian for the target date: its pillars, lunar date, term times, and the
     * month, day and hour hexagrams with their changing lines and palaces.
     */
    private THeLuo_LiuNianInfo  m_liuInfo;

//static
// Data:
    private static final String[] Ls={"玄武","青龙","朱雀","勾陈","螣蛇","白虎"};
    /**
     * Short six-spirit names. The draw code picks these whenever m_set.naGan is set, and ReadSet
     * always sets it.
     */
    private static final String[] Ls_2 = {"玄","龙","雀","勾","蛇","虎"};
    private static final String[] Wang= {"旺","相","休","囚","死"};

    /**
     * Number for each stem index (Gz % 10). CalHeLuoInfo adds odd values to tianShu and even ones
     * to diShu.
     */
    private final byte[]  TianShu  = {2, 6, 2, 8, 7, 1, 9, 3, 4, 6};
    /**
     * Two numbers for each branch index (Gz % 12), split by parity into tianShu and diShu in the
     * same way as the stem numbers.
     */
    private final byte[][] DiShu = {
               {1, 6}, {1, 6}, {5, 10}, {3, 8}, {3, 8}, {5, 10},
	           {2, 7}, {2, 7}, {5, 10}, {4, 9}, {4, 9}, {5, 10}  } ;

    /**
     * Integer division by 2 gives each branch index its element code 0..4; only the halved value
     * is read in this class.
     */
    private static final byte[] DiZhiwx  = {0, 1, 6, 3, 2, 7, 4, 5, 6, 9, 8, 7  };
    private static final byte[] Tianganwx = { 0, 3, 2, 5, 4, 7, 6, 9, 8, 1 };
    /**
     * Element code of each trigram row in Xtg order. It serves as the palace element once Qgg has
     * returned a hexagram's palace row.
     */
    private static final byte[] Xtwx = {4, 4, 2, 1, 1, 0, 3, 3 };
    private static final String[] Fuhao2 = { "▅▅▅▅▅▅  ", "▅▅　▅▅　", "▅▅▅▅▅ 阳", "▅▅　▅▅阴" };
    /**
     * Line symbols indexed by the line character minus '1': '1' and '2' pick the first two, '3'
     * and '4' the marked ones.
     */
    private static final String[] Fuhao = { "．", "：", " ○ ", " × " };
    private static final String[] Guafang = {"西北", "西", "南", "东", "东南", "北","东北",  "西南" };
    /**
     * Stem index for each trigram row. Rows 0 and 7 add 2 (mod 10) for the lower trigram in
     * MakeGuaText and Draw_PaiGua.
     */
    private static final byte[] NaGan = { 9,4, 6, 7, 8, 5, 3, 0 };
    /**
     * Three-character line pattern, top first, for each reduced number 0..8 that CalHeLuoInfo
     * stores in tianGua and diGua; slot 0 is the one used when the number reduced to 9.
     */
    private static final String[] HouGuaFu= { "121", "212", "222", "221", "112", "222", "111", "211", "122" };
    /**
     * Full-width digits indexed directly by value 0..10, used to print the TianShu and DiShu
     * numbers.
     */
    private static final String[] chNumber = { "０", "１", "２", "３", "４", "５", "６", "７", "８", "９", "１０" };
    /**
     * Name for each reduced number, in the same 0..8 slots as HouGuaFu.
     */
    private static final String[] HouTianGua = { "离", "坎", "坤", "震", "巽", "中","乾",  "兑", "艮" };
    /**
     * Chinese numerals indexed by value with slot 0 empty, so strNumber[n] reads n for the period
     * counter 1..12.
     */
    private static final String[] strNumber = { "", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十","十一","十二"};
    /**
     * Line position names, from the bottom line at index 0 to the top line at index 5.
     */
    private static final String[] YaoWeiName = { "初", "二", "三", "四", "五", "上" };

    /**
     * Allocates all working state and builds Xtg. Row i holds the bits of 7 - i, low bit first, as
     * '1' for a set bit and '2' otherwise, so row 0 is 111 and row 7 is 222. The three loaded
     * lists are read by index later: m_adapter holds hexagram and line texts, m_adCan the 参评
     * texts, and m_adYun the period verdicts.
     */
    public MHeLuoPan ( Activity activity )
    {
       int i,j,  tmp0;
       Lqcy = new byte[8];
       Gda = new short[5];
       Nda = new short[5];
       Gda2 = new short[5];
       m_yiConn = new MYiDateEx();
       m_input = new TMlInfo();
       m_info  = new THeLuoInfo();
       m_set   = new TSetHeLuo();
       m_liuInfo= new THeLuo_LiuNianInfo();
       m_scBitmap = null;
       m_scCanvas = null;
       m_scRect = new Rect();
       m_sPaint = new Paint();

       m_activi = activity;
       byte[] tmp1 = {1,6,4,1,2,3,5,8};

       for (i=0; i<8; i++)
       {
          // Example: i = 1 gives 6, binary 110, written low bit first as '2','1','1'.
          tmp0 = 7 - i;
          for (j=0; j<3; j++)
          {
             Xtg[i][j] = ( tmp0%2 == 1 ) ? '1' : '2';
             tmp0 /= 2;
          }

          // The terminator in the fourth slot is removed by the trim in My_strstr, so rows compare
          // as three-character strings.
          Xtg[i][j ] = '\0';
          Lqcy[i] = tmp1[i];
       }

       // Needs m_activi, which is set above. Annotation lookups index this list as 56 * palace + 7
       // * (step - 1), plus 1..6 for a line.
       m_adapter = ArrayAdapter.createFromResource(
               m_activi, R.array.id100, android.R.layout.simple_spinner_item );
       m_adCan = ArrayAdapter.createFromResource(
               m_activi, R.array.id2000, android.R.layout.simple_spinner_item );
       m_adYun = ArrayAdapter.createFromResource(
               m_activi, R.array.id4000, android.R.layout.simple_spinner_item );

       g_iPan = 0;
       g_iPanPage = 0;
    }

    /**
     * Reloads the chart options and font size from shared preferences on every call, so changed
     * settings apply at the next Run, Run_LiuNian or draw. naGan is forced true whatever is
     * stored, so the drawings always use the short spirit names and add stems.
     */
    public void ReadSet()
    {
       SharedPreferences preData = m_activi.getSharedPreferences( Global.PreName, Context.MODE_PRIVATE );

       m_set.zishi = (byte)preData.getInt("ziShi", 0 );
       m_set.iDate =	(byte)preData.getInt("idate", 0 );
       m_set.naGan = true;
       m_set.yunLi  = (byte)preData.getInt("yunDate", 0 );
       m_set.iRiGuaCalc = (byte)preData.getInt("riGuaCalc", 0 );
       m_set.iRiGua = (byte)preData.getInt("riGua", 0 );
       m_set.iShiGua = (byte)preData.getInt("shiGua", 0 );
       m_fontSize = preData.getInt("fontsize", Global.G_DefFontSize );
    }
    /**
     * Copies len characters and then writes '\0' at dest[len], so dest needs len + 1 slots;
     * callers copy 6 into 7-slot arrays or 3 into 4- or 7-slot arrays.
     */
    private void My_strcpy( char[] dest, char[] source, int len )
    {
        int i;
        for ( i = 0; i < len; i++ )
        {
            dest[i] = source[i];
        }
        dest[i] = '\0';
    }

    /**
     * Takes no account of where dest's text ends: it always writes source[0..2] into dest[3..5]
     * and '\0' into dest[6]. This turns the three-line pattern in dest[0..2] into a six-line one,
     * and dest needs at least 7 slots.
     */
    private void My_strcat(char[] dest, char[] source)
    {
        int i ;
        for ( i = 0; i < 3; ++i)
        {
            dest[ i+3]= source[i];
        }
        dest[ i +3]= '\0';
    }
    /**
     * Builds strings from the whole arrays and trims them, which strips the '\0' padding because
     * trim removes every char up to U+0020, then returns indexOf. Callers compare patterns of
     * equal length, so any result of 0 or more means the two are equal.
     */
    private int My_strstr( char[] str1, char[] str2 )
    {
        String str_1 = String.valueOf(str1).trim();
        String str_2 = String.valueOf(str2).trim();

        return str_1.indexOf( str_2 );//str_2 是否在str_1 中
    }

    /**
     * gua is rewritten in place and needs 7 chars: '3' becomes '1' and '4' becomes '2'. Returns
     * the Xtg row whose doubled pattern, after the flips below, matches gua. gIndexOut gets the step
     * count j (1..8), the place in the palace, and shiOut the 世 line from 0 to 5.
     */
    private short Qgg( char[] gua, short[] gIndexOut,  short[] shiOut )
    {
        // t1 holds the six-line working pattern plus a terminator; t2 holds the three-line trigram
        // of the palace now being tried.
        char[] t1 = new char[7] ;
        char[] t2 = new char[4] ;
        short i, j, k;
        for (i = 0; i < 6; ++i)
        {
            // Subtracting 2 maps '3' to '1' and '4' to '2'; '1' and '2' pass through unchanged.
            t1[i] = ( gua[i] < '3' ) ? gua[i] : (char)(gua[i] - 2 ) ;
        }
        t1[i] = '\0' ;
        My_strcpy( gua, t1, 6 );
        for (i = 0; i < 3; ++i)
        {
            t2[i] = gua[i];
        }
        t2[i] = '\0' ;
        // The search starts with the palace whose row matches the upper trigram; each later round
        // moves two rows on.
        for (i = 0; i < 8; ++i)
        {
            if (My_strstr(Xtg[i], t2) >= 0)
                break ;
        }
	for( ; ; )
	{
        // Each round begins with the doubled trigram, the first hexagram of that palace.
        My_strcpy( t1, t2, 3 );
        My_strcat( t1, t2);
        j = 1;
        k = 6;
        // Passes with j = 1..5 flip t1[5], t1[4] … t1[1] in turn, pass 6 flips t1[2] back, and
        // pass 7 copies the palace trigram into the lower half. Flips accumulate and j rises after
        // each pass, so a match at j = 1 is the doubled trigram, j = 2..6 follows one to five
        // flips, and j = 7 and 8 are the last two patterns.
        while (My_strstr(gua, t1) < 0 && (j != 8) )
        {
            if (j < 6 && j >= 1)
            {
                --k;
            }
            if ( j >= 6)
            {
                ++k;
            }
            if (j < 7)
            {
                if (t1[k] == '1')
                    t1[k] = '2';
                else
                    t1[k] = '1';
            }
            else
            {
                t1[3] = '\0' ;
                My_strcat( t1, t2);
            }
            ++j ;
        }

        if (My_strstr(gua, t1) >= 0)
        {
            gIndexOut[0] = j;
            // A match on the unflipped doubled pattern leaves k=6, so shiOut goes 0, then 6, then 5.
            // A match after the first flip (k=5) gives 0.
            shiOut[0] = (short)(6 - k);
            // The other matches: steps 3..6 leave k at 4..1, giving 1..4; step 7 leaves k = 2,
            // giving 3; step 8 leaves k = 3, giving 2.
            if (shiOut[0] == 0)
            {
                shiOut[0] = 6;
            }
            --shiOut[0] ;
            return i;//8 gua
        }
        // No match in this palace, so the next round tries the row two further on (mod 8) and
        // rebuilds t1 from it.
        i = (short)((i + 2) % 8 );
        My_strcpy( t2, Xtg[i], 3 );

    } //for

    }

    /**
     * Fills Gda, Gda2, Nda and m_dtmpsat from m_input and sets m_input.nlrun to the lunar leap
     * flag. It returns false with m_errMsg set for an invalid date or a year outside -4712..9999.
     * Both branches keep the same order: Gda2 and m_dtmpsat capture the time before correction,
     * Gda is then corrected for longitude when m_set.iDate > 0, and the lunar date comes from a
     * copy moved to the next day at hour 23 when zishi is 0 or 1.
     */
    public boolean DateConvert()
    {
       short j;
       short[] nTemp = new short[5];
       StringBuffer strBuf = new StringBuffer();

       // Cleared first so that an old message never survives a successful conversion.
       m_errMsg = "";

        strBuf.setLength(0);

        if ( m_input.nlorgl )	//农历计算
        {
           // Lunar input: the converter writes the solar date into Gda and puts any error text
           // into strBuf.
           if (!m_yiConn.Nong_Gong(m_input.date, Gda, m_input.nlrun, strBuf))
           {
              m_errMsg = strBuf.toString() ;
              return false;
           }
           // The range is checked on the converted solar year before Gda is used for anything
           // else.
           if (Gda[0]<-4712 || Gda[0]>9999)
           {
              m_errMsg = "时间越界，年份在-4713 到 9999年之间!";
              return false;
           }
           for (j=0; j<5; j++)
           {
              Gda2[j] = Gda[j];
           }

           m_dtmpsat = m_yiConn.Cal2Julian(Gda2);

           // The correction comes after Gda2 and m_dtmpsat are taken, so those keep the
           // uncorrected time while Gda gets the local one.
           if ( m_set.iDate > 0 )
           {
              m_yiConn.DateConvert(m_input.jingdu, Gda, m_set.iDate);
           }
           for (j=0; j<5; j++)
           {
              nTemp[j] = Gda[j] ;
           }
           // Hour 23 belongs to the next day's lunar date unless zishi is 2 or more; only the copy
           // moves, so Gda keeps its clock date.
           if (Gda[3] == 23 && m_set.zishi < 2 )
           {
              m_yiConn.IncDay(nTemp);
           }
           if ( nTemp[0]< -4712 ||  nTemp[0] >9999 )
           {
              m_errMsg = "公、农历正常转换年份在-4713 到 9999年之间！";
              return false;
           }
           // nlrun is overwritten with the leap flag of the lunar date derived here, for lunar
           // input as well.
           m_input.nlrun = m_yiConn.Gong_Nong(nTemp, Nda);
        }
        else  // gongli
        {
           // Solar input is first checked to be a real calendar date, then copied into Gda.
           if (!m_yiConn.ChkDate(m_input.date))
           {
              m_errMsg = "不存在这个日期";
              return false;
           }

           for (j=0; j<5; j++)
           {
              Gda[j] = m_input.date[j];
           }
           for (j=0; j<5; j++)
           {
              Gda2[j] = Gda[j];
           }

           m_dtmpsat = m_yiConn.Cal2Julian(Gda2);

           if ( m_set.iDate > 0 )
           {
              m_yiConn.DateConvert(m_input.jingdu, Gda, m_set.iDate);
           }

           for (j=0; j<5; j++)
           {
              nTemp[j] = Gda[j];
           }
           if (Gda[3] == 23 && m_set.zishi < 2 )
           {
              m_yiConn.IncDay(nTemp);
           }
           if (nTemp[0] < -4712 || nTemp[0] > 9999)
           {
              m_errMsg = "公、农历正常转换年份在 -4713 到 9999年之间";
              return false;
           }
           m_input.nlrun = m_yiConn.Gong_Nong(nTemp, Nda);
       }
       return true;
    }

    /**
     * Used when m_set.yunLi is 2 or more. It counts whole days between birth and the term
     * boundary, forward to dtmpend or backward from dtmp1 depending on year parity and sex, and
     * turns that count into the starting age. Both dates are set near noon, ten minutes apart, so
     * the floor of their difference is the number of calendar days.
     */
    private void DaYun_JianSuan(double dtmpend, double dtmp1)
    {
      short[] nTemp = new short[5];

       // 1 for a male with an odd year pillar or a female with an even one, otherwise -1; the same
       // rule as in GetGz.
       int flag = ( m_input.sex   && (m_info.Gz[0]%2 == 1)  ||
                    !m_input.sex  && (m_info.Gz[0]%2 == 0) ) ? 1 : - 1;

       int t4;

       if (flag == 1)
       {
	  m_yiConn.Julian2Cal(dtmpend, nTemp);
	  nTemp[3] = 12;
	  nTemp[4] = 20;
	  double dtmpOne = m_yiConn.Cal2Julian(nTemp);
	  nTemp[0] = Gda2[0];
	  nTemp[1] = Gda2[1];
	  nTemp[2] = Gda2[2];
	  nTemp[3] = 12 ;
	  nTemp[4] = 10 ;
	  double dtmpTwo = m_yiConn.Cal2Julian(nTemp);
	  t4 = (int) Math.floor(dtmpOne - dtmpTwo);
       }
       else
       {
	  nTemp[0] = Gda2[0] ;
	  nTemp[1] = Gda2[1] ;
	  nTemp[2] = Gda2[2];
	  nTemp[3] = 12;
	  nTemp[4] = 20;
	  double dtmpOne = m_yiConn.Cal2Julian(nTemp);

	  m_yiConn.Julian2Cal(dtmp1, nTemp);
	  nTemp[3] = 12;
	  nTemp[4] = 10;
	  double dtmpTwo = m_yiConn.Cal2Julian(nTemp);
	  t4 = (int) Math.floor(dtmpOne - dtmpTwo);
       }
       // Three days make one year after the first four days. Example: t4 = 4 gives 0 and t4 = 10
       // gives (10 - 5) / 3 + 1 = 2, and the increment then makes the ages 1 and 3.
       t4 = ( t4  <=  4 ) ? 0 : (t4 - 5)/3 + 1 ;
       t4++ ;
       // yunLi 2 counts from the solar birth year, and any larger value from the lunar one.
       if (m_set.yunLi == 2)
       {
	  m_info.baZi.daYunAge =  (byte)t4 ;
	  m_info.baZi.YunYear = Gda[0];
       }
       else
       {
	  m_info.baZi.daYunAge = (byte)t4 ;
	  m_info.baZi.YunYear = Nda[0];
       }

       // The periods are taken to begin on the first day of year YunYear + age - 1.
       m_info.baZi.yunDate[0] = (short) (m_info.baZi.YunYear + m_info.baZi.daYunAge - 1);
       m_info.baZi.yunDate[1] = 1;
       m_info.baZi.yunDate[2] = 1;
    }

   private Activity m_activi;
   private ArrayAdapter m_adapter,m_adCan,m_adYun;
   public  int g_iPan , g_iPanPage;  //全局变量 : 盘，页号


    /**
     * Derives the four pillars into m_info.Gz and m_info.baZi, the nayin of each pillar, the
     * current term's start and end, and the start of the 10-year periods (daYunAge, YunYear,
     * yunDate). Year and month come from Gda2, the uncorrected time, measured against term dates;
     * day and hour come from Gda, which may carry the longitude correction.
     */
    private void GetGz()
    {
        int yCal,yGong;
        int i,tmp,tmp1;
        int yunYear;
        int nGan;
        short nTemp[]=new short[5];

        /** 计算年柱 **/
        short[][] iJieQi=new short[3][5];
        // dtmps is the uncorrected birth moment, so the year test compares it with the term moment
        // rather than with the corrected Gda.
        double dtmpend,dtmp1,dtmps = m_yiConn.Cal2Julian(Gda2);

        // Term 2 of the birth year (flag true) marks the change of year; a birth before it belongs
        // to the year before.
        m_yiConn.GetJieQiDate(Gda2[0], (short)2, true, nTemp);

        dtmp1=m_yiConn.Cal2Julian(nTemp);
        yCal=nTemp[0];
        if(dtmps<dtmp1)
            yCal--;

        // Adding 6000, a multiple of 60, keeps the sum positive for negative years without
        // changing the remainder, so the index stays in 0..59.
        m_info.Gz[0] = (short)((yCal+897+6000)%60);

        /**计算月柱*/
        i=m_yiConn.GetYue_SanJieQi(Gda2,iJieQi);

        
        // The stem of the first month comes from the year stem. Example: year stem 1 (or 6) gives
        // (2 * 1 + 1) % 10 = 3, and stems 0 and 5 both end as 5, giving 11 % 10 = 1.
        yCal=m_info.Gz[0]%10;
        if(yCal==0)
            yCal=10;
        if(yCal>5)
            yCal=yCal-5;
        yCal=(yCal*2+1)%10; //寅月天干

        // i is the month's branch index from the term table, and months are counted from branch 3.
        // i = 3 therefore gives offset 0, leaves the stem unchanged and returns branch 3.
        yGong=i-3;
        if(yGong<0)
            yGong+=12;
        yCal=(yCal+yGong)%10; //计算月天干
        yGong=(yGong+3)%12; //计算月地支

        m_info.Gz[1]=m_yiConn.EncGanZhi((short)yCal, (short)yGong);

        //本月节气的起止日期
        dtmp1 = m_yiConn.Cal2Julian(iJieQi[0]);

        // Rows 0 and 2 of iJieQi are the term that opens this month and the term that opens the
        // next; their Julian values bound the birth month.
        dtmpend = m_yiConn.Cal2Julian(iJieQi[2]);
        m_info.dJieStart = dtmp1;
        m_info.dJieEnd = dtmpend;

        /**计算日柱 */
        m_info.Gz[2] = (short)m_yiConn.GetRiZhu(Gda);
        // Same hour-23 rule as DateConvert: with zishi 0 or 1 the day pillar moves one step on in
        // the 60 cycle.
        if(Gda[3]==23&&m_set.zishi<2)
            m_info.Gz[2] = (short)((m_info.Gz[2]+1)%60);

        /**计算时柱，由日干起时干 */
        nGan=m_info.Gz[2]%10;
        // Day stem 0 becomes 5. The formula below would give -1 at hour 0, and 2 * 5 - 1 = 9 has
        // the same remainder mod 10 while staying positive.
        if(nGan==0)
            nGan=5;

        int hour=Gda[3];
        // Odd hours round up to the next even hour, with 23 wrapping to 0, so each two-hour block
        // maps to one branch: hours 23 and 0 give branch 1, and hours 1 and 2 give branch 2.
        if(hour%2==1)
        {
            hour++;
            hour%=24;
        }

        // Example: day stem 3 at hour 5. The hour becomes 6, the stem is (6 - 1 + 3) % 10 = 8 and
        // the branch is (3 + 1) % 12 = 4.
        nGan=(nGan*2-1+hour/2)%10;

        yCal = (hour/2+1)%12;

        yGong=m_yiConn.EncGanZhi((short)nGan, (short)yCal);

        //子时的处理方式
        int iZiShift = 0;
        // At hour 23, a shift of ±12 in the 60 cycle keeps the branch, since 12 is a multiple of
        // 12, and moves the stem by 2; zishi 0 keeps the pillar as computed.
        if(Gda[3]==23)
        {
            switch(m_set.zishi)
            {
            case 0:
                iZiShift=0;
                break;
            case 1:
                iZiShift=-12;
                break;
            case 2:
                iZiShift=12;
                break;
            }
        }

        if(iZiShift!=0)
            yGong = (yGong+iZiShift+60)%60;

        m_info.Gz[3]=(short)yGong;

        for(i=0; i<4; i++)
            m_info.baZi.Gz[i]=m_info.Gz[i];

        //纳音
        for(i=0; i<4; i++)
        {
            // Nayin goes by pairs of cycle entries: an odd index is rounded up to the next even
            // one and then halved into 0..29.
            tmp=m_info.baZi.Gz[i];
            if(tmp%2==1)
            {
                tmp++;
                tmp%=60;
            }
            m_info.baZi.naYin[i]=Global.NaYinWuXing[tmp/2];
        }
// 排大运 //
        int _nShun=1;

        //阳男阴女顺排，阴男阳女逆排
        if((m_input.sex&&m_info.Gz[0]%2==1)||(!m_input.sex&&m_info.Gz[0]%2==0))
            _nShun=1;
        else
            _nShun=-1;

        //到节气相差的分钟数
        int tmpMin;
        // Forward counting measures the minutes from birth to the next term (dtmpend); backward
        // counting measures from the opening term (dtmp1) to birth.
        if(_nShun==1)
        {
           tmpMin=(int)Math.floor((dtmpend-(m_dtmpsat))*24*60);
        }
        else
        {
            tmpMin=(int)Math.floor(((m_dtmpsat)-dtmp1)*24*60);
        }

        // Scale: 4320 minutes make one year, 360 one month and 12 one day. Example: 10000 minutes
        // give 2 years, the remaining 1360 give 3 months, and the last 280 give 23 days.
        tmp=tmpMin/(360*12);
        tmp1=(tmpMin-tmp*360*12)/360;
        yunYear=(tmpMin-tmp*360*12-tmp1*360)/12;
        StringBuffer sw1=new StringBuffer();
        short nTemp2[]=new short[5];
        if(m_set.yunLi<2)
        {
            if(m_set.yunLi==0)
            { //公历大运
                for(int j=0;j<5;j++) nTemp[j]=Gda[j];
                // tmp1 is at most 11, so a single subtraction of 12 is enough to bring the month
                // back into range.
                nTemp[1]+=tmp1;
                if(nTemp[1]>12)
                {
                    nTemp[1]-=12;nTemp[0]++;
                }
                nTemp[0]+=tmp;
                double dtmptmp=m_yiConn.Cal2Julian(nTemp);
                // yunYear now holds days and is added to the Julian value, so Julian2Cal takes
                // care of month and year ends.
                dtmptmp+=yunYear;
                m_yiConn.Julian2Cal(dtmptmp,nTemp);
                for(int k=0;k<3;k++) m_info.baZi.yunDate[k]=nTemp[k];
                // The start age is the resulting start year minus the birth year plus one, so the
                // birth year counts as age 1.
                yunYear=nTemp[0]-Gda[0]+1;
                m_info.baZi.daYunAge=(byte)yunYear;
                m_info.baZi.YunYear=Gda[0];
            }
            else
            { //农历大运
                double dtmptmp;
                for(int j=0;j<5;j++) nTemp[j]=Nda[j];
                nTemp[1]+=tmp1;
                if(nTemp[1]>12)
                {
                    nTemp[1]-=12;nTemp[0]++;
                }
                nTemp[0]+=tmp;
                // The lunar month is converted from its first day. The original day offset Nda[2]
                // - 1 and the leftover days are then added as Julian days before the result is
                // converted back to lunar.
                nTemp[2]=1;
                m_yiConn.Nong_Gong(nTemp,nTemp2,false,sw1);
                dtmptmp=m_yiConn.Cal2Julian(nTemp2);
                dtmptmp+=Nda[2]-1;
                dtmptmp+=yunYear;
                m_yiConn.Julian2Cal(dtmptmp,nTemp2);
                m_yiConn.Gong_Nong(nTemp2,nTemp);
                for(int k=0;k<3;k++) m_info.baZi.yunDate[k]=nTemp[k];
                yunYear=nTemp[0]-Nda[0]+1;
                m_info.baZi.daYunAge=(byte)yunYear;
                m_info.baZi.YunYear=Nda[0];
            }
        }
        else
        {
            DaYun_JianSuan(dtmpend,dtmp1);
        }
    }

    /**
     * Copies the uncorrected birth time into gDate, which needs 5 slots, and returns its Julian
     * day. The values only mean something after DateConvert has run.
     */
    public double Get_GongLi(short[] gDate)
    {
        for (int ix = 0; ix < 5; ix++) {
            gDate[ix] = Gda2[ix];
        }
        return m_dtmpsat;
    }

    //由四柱推算先天卦、后天卦、元堂及各爻起运年龄
    private void CalHeLuoInfo()
    {
        // Turns the pillars into the chart. It computes the tianShu and diShu sums and their
        // reduced numbers and trigrams, the six-line xianGua with its 元堂 line xianYuan, and houGua
        // with houYuan. It also finds the 64-table indices of both hexagrams and of their 错 and 综
        // forms, and the starting age of all twelve lines. It depends on GetGz having filled Gz,
        // and the period tables and the text and drawing code read everything it sets.
        int j, i, iTmp, sex, tmp1, tmp2, iTmp2, tmpYear;
        double dtmp1,dtmp2;
        byte[][] NanJi={{8,2,0},{8,8,0}};
        byte[][] NvJi={{2,8,7},{2,2,7}};
        char[] ch1=new char[7];
        byte ptmp1, ptmp2;
        short nTemp[]=new short[5];
        short[] dyy=new short[1];
        short[] dyx=new short[1];

        {
          tmpYear=Gda[0]; //出生年
          // The start year is the birth year, or the year before it when the birth year's cycle
          // index differs from the year pillar, meaning birth came before the year-opening term.
          if((tmpYear+897+60*100)%60!=m_info.Gz[0]) tmpYear--;
          m_info.iStartYear = (short)tmpYear;
          //天数为奇数之和，地数为偶数之和
          m_info.tianShu = 0;m_info.diShu = 0;
          // Each pillar adds its stem number and its two branch numbers, each value going to
          // tianShu if odd and to diShu if even.
          for(i=0; i<4; i++)
            {
                j = TianShu[m_info.Gz[i]%10];
                // 天干数
        // 阳数
                if(j%2==1)
                {
                  m_info.tianShu+=j;
                }
        // 阴数
                else
                {
                  m_info.diShu+=j;
                }
        // 地支阴阳数
                j=DiShu[m_info.Gz[i]%12][0];
                if(j%2==1)
                {
                  m_info.tianShu+=j;
                }
                else
                {
                  m_info.diShu+=j;
                }

                j=DiShu[m_info.Gz[i]%12][1];
                if(j%2==1)
                {
                  m_info.tianShu+=j;
                }
                else
                {
                  m_info.diShu+=j;
                }
            }

          //出生三元
          tmpYear=Gda[0];
          // Both shengYuan and iShengJiuYun read this tmpYear. Example: 2000 gives shengYuan =
          // (1936 floorDiv 60 = 32) mod 3 = 2, and iShengJiuYun = 7356 / 20 = 367, then 367 % 9 =
          // 7.
          if((tmpYear+897+60*100)%60!=m_info.Gz[0]) tmpYear--;
          // The result lies in 0..2, the column range of NanJi and NvJi; floor division keeps it
          // there for years before 64 too.
          m_info.shengYuan=(byte)Math.floorMod(Math.floorDiv(tmpYear-64,60),3);

          // 出生九运
          m_info.iShengJiuYun= (byte)((tmpYear+5356)/20%9);

          // The flag is 1 for a male with an odd year pillar or a female with an even one. It
          // picks the row of NanJi or NvJi and decides which trigram goes on top.
          sex=0;
          iTmp= m_info.Gz[0]%2;
          if((iTmp==1&&m_input.sex)||(iTmp==0&&!m_input.sex))
            {
              sex=1;
          }

          // Reduces tianShu into 1..25 by removing whole 25s while keeping 25 itself. Then 25
          // becomes 5, a multiple of 10 becomes its tens digit, and anything else becomes its last
          // digit mod 9. Examples: 37 gives 12 and then 2, 50 gives 25 and then 5, 20 gives 2, and
          // 9 gives 0.
          tmp1=m_info.tianShu;
          tmp2=(tmp1-1)/25*25;
          tmp1=tmp1-tmp2;
          if(tmp1==25)
            tmp1=5;
          else if(tmp1%10==0)
            tmp1=tmp1/10;
          else
            tmp1=tmp1%10%9;

          //天数卦
          m_info.tianGuaNum = (byte)tmp1;
          // A result of 0 came from a 9. The displayed number becomes 9 while tianGua stays 0, the
          // slot that HouGuaFu and HouTianGua keep for it.
          if(m_info.tianGuaNum == 0)
            m_info.tianGuaNum = 9;

          // 五无卦，按性别、阴阳和三元寄卦
          if(tmp1==5)
          {
            // The number 5 has no trigram of its own: a male reads NanJi and a female NvJi, using
            // the flag for the row and shengYuan for the column.
            if(m_input.sex)
              m_info.tianGua = NanJi[sex][m_info.shengYuan];
            else
              m_info.tianGua = NvJi[sex][m_info.shengYuan];
          }
          else
              m_info.tianGua = (byte)tmp1;

          // diShu reduces the same way in blocks of 30, with 30 becoming 3. Example: 44 gives 14
          // and then 4.
          tmp1=m_info.diShu;
          tmp2=(tmp1-1)/30*30;
          tmp1=tmp1-tmp2;
          if (tmp1==30)
            tmp1=3;
          else if(tmp1%10==0)
            tmp1=tmp1/10;
          else
            tmp1=tmp1%10%9;

          //地数卦
          m_info.diGuaNum = (byte)tmp1;
          if(m_info.diGuaNum == 0) m_info.diGuaNum = 9;

          // 五无卦，按性别、阴阳和三元寄卦
          if(tmp1==5)
            {
              if(m_input.sex)
                {
                  m_info.diGua = NanJi[sex][m_info.shengYuan];
              }
              else
                {
                  m_info.diGua = NvJi[sex][m_info.shengYuan];
              }
          }
          else
              m_info.diGua=(byte)tmp1;

          // With the flag set, the tianShu trigram forms the top three lines and the diShu trigram
          // the bottom three; otherwise the two swap.
          if(sex!=0)
          {
            My_strcpy(m_info.xianGua,HouGuaFu[m_info.tianGua].toCharArray(),3);
            My_strcat(m_info.xianGua,HouGuaFu[m_info.diGua].toCharArray());
          }
          else
          {
            My_strcpy(m_info.xianGua,HouGuaFu[m_info.diGua].toCharArray(),3);
            My_strcat(m_info.xianGua,HouGuaFu[m_info.tianGua].toCharArray());
          }

          // Qgg may rewrite '3' and '4' in xianGua in place. The stored index is palace row * 8 +
          // step - 1 into the 64-entry tables.
          tmp1=Qgg(m_info.xianGua,dyy,dyx);
          m_info.xianIndex = (byte)(tmp1*8+dyy[0]-1);
          //错卦
          System.arraycopy(m_info.xianGua,0,ch1,0,6);
          // Flipping every line gives the 错 form, which is looked up the same way.
          for(i=0; i<6; i++)
            {
              if(ch1[i]=='1')
                ch1[i]='2';
              else
                ch1[i]='1';
          }
          tmp1=Qgg(ch1,dyy,dyx);
          m_info.xianZheng = (byte)(tmp1*8+dyy[0]-1);

          //综卦
          for(i=0; i<6; i++)
             ch1[i] = m_info.xianGua[5-i];
          // Reversing the line order, so the top becomes the bottom, gives the 综 form; ch1[6] ends
          // the string for Qgg.
          ch1[6] = 0;
          tmp1=Qgg(ch1,dyy,dyx);
          m_info.xianFan = (byte)(tmp1*8+dyy[0]-1);

          int iYang=0,iYin=0;
          //六爻阴阳计数
          short iDate[] = new short[5];
          // Counts yang ('1') and other lines. All-yang and all-yin hexagrams place the 元堂 by the
          // hour branch alone, and all others do it by counting lines.
          for(i=0; i<6; i++)
          {
              if(m_info.xianGua[i]=='1')
                iYang++;
              else
                iYin++;
          }
          // dtmp1 and dtmp2 are the Julian dates of terms 6 and 12 of the birth year (flag false).
          // Whether birth falls in [dtmp1, dtmp2) chooses between the two formulas below.
          m_yiConn.GetJieQiDate(Gda2[0], (short)6, false, iDate);
          dtmp1 = m_yiConn.Cal2Julian(iDate);
          m_yiConn.GetJieQiDate(Gda2[0], (short)12, false, iDate);
          dtmp2 = m_yiConn.Cal2Julian(iDate);
          if(iYang==6)
          {
            //求时干支的地支
            ptmp1 =(byte)(m_info.Gz[3]%12);
            if (ptmp1==0) ptmp1=12;
            if((!m_input.sex)&&!(m_dtmpsat>=dtmp1&&m_dtmpsat<dtmp2))
            {
              // Maps hour branch 1..12 to 1..6: the branch mod 3, with 0 read as 3, plus 3 from
              // branch 7 on. Example: branch 8 gives 2 + 3 = 5, so the line is 6 - 5 = 1 in this
              // case or 5 - 1 = 4 in the other.
              iTmp=ptmp1 % 3;
              if(iTmp==0)
                  iTmp = iTmp + 3;
              if(ptmp1>=7)
                  iTmp = iTmp + 3;

              iTmp=6-iTmp;
            }
            else
            {
              iTmp=ptmp1%3;
              if(iTmp==0)
                  iTmp = iTmp + 3;
              if(ptmp1>=7)
                  iTmp = iTmp + 3;
              iTmp=iTmp-1;
            }
            m_info.xianYuan = (byte)iTmp;
          }
          else if(iYin==6)
          {
            //求时干支的地支
            ptmp1 =(byte)(m_info.Gz[3]%12);
            if (ptmp1==0) ptmp1=12;

            if(m_input.sex&&!(m_dtmpsat<dtmp1)&&!(m_dtmpsat>=dtmp2))
            {
              iTmp=ptmp1%3;
              if(iTmp==0)
                  iTmp = iTmp + 3;
              if(ptmp1>=7)
                  iTmp = iTmp + 3;

              iTmp=6-iTmp;
            }
            else
            {
              iTmp=ptmp1%3;
              if(iTmp==0)
                  iTmp = iTmp + 3;
              if(ptmp1>=7)
                  iTmp = iTmp + 3;
              iTmp=iTmp-1;
            }

            m_info.xianYuan = (byte)iTmp;
          }
          else
          {
            //求时干支的地支
            nTemp[0]=(short)(m_info.Gz[3]%12);
            if(nTemp[0]>=1&&nTemp[0]<=6)
              ptmp1=1;
            else
              ptmp1=2;

            //按时支数爻，找到元堂
            boolean bTmp=false;
            // Counting runs upward from the bottom line (i = 5), with ptmp2 starting at 0 for yang
            // or 6 for yin and growing mod 12; the line where it equals the branch becomes the 元堂.
            // If there are three or fewer lines of the counted kind, they are passed twice. Lines
            // of the other kind then continue the count unless exactly three were counted.
            if(ptmp1==1)
            {
                ptmp2=0;
                if(iYang<=3)
                {
                  // Example: branch 4, with yang lines at i = 5 and i = 2. The first pass counts 1
                  // and 2 and the second counts 3 and 4, so xianYuan = 5 - 2 = 3.
                  for(j=0; j<2&&(!bTmp); j++)
                  {
                    for(i=5; (i>=0)&&(!bTmp); i--)
                    {
                      iTmp2=m_info.xianGua[i]-48;
                      if(iTmp2==ptmp1)
                        {
                          ptmp2 = (byte)(ptmp2+1);
                          ptmp2 %= 12;
                          if(ptmp2== nTemp[0])
                          {
                            m_info.xianYuan = (byte)(5-i);
                            bTmp=true;
                            break;
                          }
                      }
                    }
                  }
                }
                else //有三个以上阳爻
                {
                  for(i=5; (i>=0)&&(!bTmp); i--)
                  {
                    iTmp2=m_info.xianGua[i]-48;
                    if(iTmp2==ptmp1)
                    {
                      ptmp2 = (byte)(ptmp2+1);
                          ptmp2 %= 12;
                          if(ptmp2==nTemp[0])
                          {
                            m_info.xianYuan = (byte)(5-i);
                            bTmp=true;
                            break;
                          }
                    }
                  }
                }

                //再数阴爻
                if(iYang!=3)
                {
                  for(i=5; (i>=0)&&(!bTmp); i--)
                  {
                    iTmp2=m_info.xianGua[i]-48;
                    if(iTmp2==(3-ptmp1))
                    {
                          ptmp2 = (byte)(ptmp2+1);
                          ptmp2 %= 12;
                          if(ptmp2==nTemp[0])
                            {
                              m_info.xianYuan = (byte)(5-i);
                              break;
                            }
                    }
                  }
                }
            }
            else
            {
                // Starting at 6, the count reaches branches 7..11 and 0 (12 mod 12) on the first
                // to sixth yin line.
                ptmp2 = 6;
                if(iYin<=3)
                {
                  for(j=0; j<2&&(!bTmp); j++)
                  {
                    for(i=5; (i>=0)&&(!bTmp); i--)
                    {
                      iTmp2=m_info.xianGua[i]-48;
                      if(iTmp2==ptmp1)
                      {
                           ptmp2 = (byte)(ptmp2+1);
                           ptmp2 %= 12;
                           if(ptmp2==nTemp[0])
                          {
                            m_info.xianYuan = (byte)(5-i);
                            bTmp=true;
                            break;
                          }
                      }
                    }
                  }
                }
                else //有三个以上阴爻
                {
                  for(i=5; (i>=0)&&(!bTmp); i--)
                  {
                    iTmp2=m_info.xianGua[i]-48;

                    if(iTmp2==ptmp1)
                    {
                          ptmp2 = (byte)(ptmp2+1);
                          ptmp2 %= 12;
                          if(ptmp2==nTemp[0])
                        {
                          m_info.xianYuan = (byte)(5-i);
                          bTmp=true;
                          break;
                        }
                    }
                  }
                }

                //再数阳爻
                if(iYin!=3)
                {
                  for(i=5; (i>=0)&&(!bTmp); i--)
                  {
                    iTmp2=m_info.xianGua[i]-48;
                    if(iTmp2==(3-ptmp1))
                    {
                          ptmp2 = (byte)(ptmp2+1);
                          ptmp2 %= 12;
                          if(ptmp2==nTemp[0])
                        {
                          m_info.xianYuan = (byte)(5-i);
                          break;
                        }
                    }
                  }
                }
            }
          }

          tmp1=m_info.xianIndex;
          if((tmp1==40||tmp1==42||tmp1==12)&&(m_info.xianYuan==4||m_info.xianYuan==5))
          {
            tmp1=m_info.Gz[1]%12; //'月建'
            if((m_info.xianYuan==4&&tmp1%2==1)||(m_info.xianYuan==5&&tmp1%2==0))
            {
              //上下卦互换
              System.arraycopy(m_info.xianGua,3,m_info.houGua,0,3);
              System.arraycopy(m_info.xianGua,0,m_info.houGua,3,3);
              m_info.houGua[6]=0;

              //元堂位置
              m_info.houYuan = (byte)(m_info.xianYuan-3);

              //元堂爻阴阳互换
              tmp1=5-m_info.houYuan;
              if(m_info.houGua[tmp1]=='2')
                m_info.houGua[tmp1]='1';
              else
                m_info.houGua[tmp1]='2';
            }
            else
            {
              //不换上下卦
              My_strcpy(m_info.houGua,m_info.xianGua,6);
              m_info.houYuan = m_info.xianYuan;

              //元堂爻阴阳互换
              int iDx=5-m_info.houYuan;
              if(m_info.houGua[iDx]=='2')
                m_info.houGua[iDx]='1';
              else
                m_info.houGua[iDx]='2';
            }
          }
          else
          {
            //上下卦互换
            System.arraycopy(m_info.xianGua,3,m_info.houGua,0,3);
            // The lower trigram moves to the top and the upper one to the bottom; houGua[6] ends
            // the string.
            System.arraycopy(m_info.xianGua,0,m_info.houGua,3,3);
            m_info.houGua[6]=0;

            //元堂位置
            m_info.houYuan = (byte)(m_info.xianYuan-3);
            // The 元堂 moves with its trigram: a line in the lower half (0..2) goes up three, one in
            // the upper half down three. Example: xianYuan 1 gives -2 and then 4.
            if(m_info.houYuan<0) m_info.houYuan=(byte)(m_info.houYuan+3+3);
            //元堂爻阴阳互换
            tmp1=5-m_info.houYuan;
            if(m_info.houGua[tmp1]=='2')
              m_info.houGua[tmp1]='1';
            else
              m_info.houGua[tmp1]='2';
          }

        // 后天卦
          tmp1=Qgg(m_info.houGua,dyy,dyx);
          m_info.houIndex = (byte)(tmp1*8+dyy[0]-1);
          //错卦
          My_strcpy(ch1,m_info.houGua,6);
          for(i=0; i<6; i++)
          {
            if(ch1[i]=='1')
              ch1[i]='2';
            else
              ch1[i]='1';
          }
          tmp1=Qgg(ch1,dyy,dyx);
          m_info.houZheng = (byte)(tmp1*8+dyy[0]-1);

          //综卦
          for(i=0; i<6; i++)
             ch1[i] = m_info.houGua[5-i];
          ch1[6] = 0;
          tmp1=Qgg(ch1,dyy,dyx);
          m_info.houFan = (byte)(tmp1*8+dyy[0]-1);

          //各爻起运年龄：阴爻六年，阳爻九年
          tmp1 = 1;
          ptmp1 = m_info.xianYuan;
          for(i=0; i<6; i++)
          {
            m_info.xianAge[ptmp1] = (short)tmp1;
            if(m_info.xianGua[5-ptmp1]=='2')
              tmp1+=6;
            else
              tmp1+=9;
            ptmp1++;
            ptmp1%=6;
          }

          // tmp1 is not reset, so the first 后天 line starts right after the last 先天 year.
          ptmp1 = m_info.houYuan;
          for(i=0; i<6; i++)
          {
            m_info.houAge[ptmp1] = (short)tmp1;
            if(m_info.houGua[5-ptmp1]=='2')
              tmp1+=6;
            else
              tmp1+=9;
            ptmp1++;
            ptmp1%=6;
          }
        }
    }

    /**
     * Writes the report into m_strOut: name, place and birth times, the lunar date with its era
     * and nine-period labels, and the month's term boundaries. Then come tianShu and diShu with
     * their trigrams, the trigrams looked up by year stem and branch, and the pillars with their
     * numbers and nayin. MakeGuaText appends the hexagram text and Link_CangPingMiJue the 参评
     * block. It reads m_info as left by CalHeLuoInfo and Calc_CangPingNum, which is why it runs
     * last in Run.
     */
    private void LinkHeLuoPan() 
    {
        final byte[] tYuanQi={2,6,2,8,7,1,0,3,4,6};
        final byte[] dYuanQi={6,1,8,8,3,4,4,0,2,2,7,6};
        final byte[] tYuanQiF={6,2,6,7,8,0,1,4,3,2};
        final byte[] dYuanQiF={2,0,7,7,4,3,3,1,6,6,8,2};
        final byte[] huaGong={3,0,7,1};
        final byte[] huaGongF={4,1,8,0};
        int i,j,d;
        short[] tempDate=new short[5];
        String str=null,str1=null,str2=null;

        m_strOut=String.format("命主姓名:%s  出生地:",String.valueOf(m_input.name).trim());
        // iDate 0 prints the single uncorrected time. Otherwise longitude and latitude are printed
        // in degrees and rounded minutes, and both Gda2 and the corrected Gda are shown.
        if( m_set.iDate==0 ) //北京时
        {
            str=String.format("%s。\n",String.valueOf(m_input.diname).trim());
            // Years of 0 and below print one lower, so 0 shows as -1 and no year zero appears.
            if( Gda[0]<=0 ) d=Gda[0]-1; else d=Gda[0];

            str+=String.format("公历：%d年%d月%d日%d时%d分(北京时间)，",d,Gda[1],Gda[2],Gda[3],Gda[4]);
            d=m_yiConn.GetWeek(Gda); 
            str+=String.format("星期%s。\n",Global.Myweek[d]);
        }
        else	
        {
            m_strOut+=String.format("%s,",String.valueOf(m_input.diname).trim());
            d=(int)Math.floor(m_input.jingdu);
            j=(int)m_yiConn.Round((m_input.jingdu-d)*60,0);
            m_strOut+=String.format("经度:%d度%d分,",d,j);
            d=(int)Math.floor(m_input.weidu);
            j=(int)m_yiConn.Round((m_input.weidu-d)*60,0);
            m_strOut+=String.format("纬度:%d度%d分。\n",d,j);
            if( Gda2[0]<=0 ) d=Gda2[0]-1 ; else d=Gda2[0];
            str=String.format("公历：%d年%d月%d日%d时%d分(北京时间)。\n",d,Gda2[1],Gda2[2],Gda2[3],Gda2[4]);

            if( Gda[0]<=0 ) d=Gda[0]-1 ; else d=Gda[0];
            if( m_set.iDate==1 )
                str+=String.format("公历：%d年%d月%d日%d时%d分(真太阳时)，",d,Gda[1],Gda[2],Gda[3],Gda[4]);
            else
                str+=String.format("公历：%d年%d月%d日%d时%d分(地方时)，",d,Gda[1],Gda[2],Gda[3],Gda[4]);
            d=m_yiConn.GetWeek(Gda); 
            str+=String.format("星期%s。\n",Global.Myweek[d]);
        }
        m_strOut+=str;
        
        //-----------------------------------------------------
        i=m_info.Gz[0];
        str="农历：";
        str+=String.format("%s年",m_yiConn.NumToHz(Nda[0]));
        switch(m_info.shengYuan)
        {
              case 0: //上元
                   str+="(上元)";
                   break;
              case 1: //中元
                   str+="(中元)";
                   break;
              case 2: //下元
                   str+="(下元)";
                   break;
        }
        str+=String.format("(%s运)",Global.CJiugong[m_info.iShengJiuYun]);
        str2=String.format("%s月 ",m_yiConn.NumToHz(Nda[1]));
        // Month 1 reads 正月, a leap month gets 闰 in front, and days up to 10 get 初.
        if( Nda[1]==1 ) str2="正月";
        if( m_input.nlrun ) str2="闰"+str2;
        str+=str2;
        str2=String.format("%s日",m_yiConn.NumToHz(Nda[2]));
        if( Nda[2]<=10 ) str2="初"+str2;
        str+=str2;
        d=Nda[3];
        // Same hour-to-branch rounding as the hour pillar: hour 23 becomes 0 and Dizhi[1] is
        // printed.
        if( d%2==1 ) d=(d+1)%24;
        str+=String.format(" %s时。",Global.Dizhi[(d/2+1)%12]);
        m_strOut+=str+"\n";
        //-------------------------------------

        
        i=(m_info.Gz[1]%12-2+12)%12;
        i=i*2;
        str=String.format("节气：%s",Global.JieQiName[i]);
        m_yiConn.Julian2Cal(m_info.dJieStart,tempDate);
        if( tempDate[0]<=0 ) d=tempDate[0]-1 ; else d=tempDate[0];
        str+=String.format(":%d-%d-%d %d:%d，",d,tempDate[1],tempDate[2],tempDate[3],tempDate[4]);
        i=(i+2)%24;
        str+=String.format("%s",Global.JieQiName[i]);
        m_yiConn.Julian2Cal(m_info.dJieEnd,tempDate);
        if( tempDate[0]<=0 ) d=tempDate[0]-1 ; else d=tempDate[0];
        str+=String.format(":%d-%d-%d %d:%d\n",d,tempDate[1],tempDate[2],tempDate[3],tempDate[4]);
        
        m_strOut+=str; //节气的一些信息
        //----------------------------
        m_strOut+=String.format("天数:%d，地数:%d，天卦:%s(%d)，地卦:%s(%d)。\n",m_info.tianShu,m_info.diShu,
                         HouTianGua[m_info.tianGua],m_info.tianGuaNum,HouTianGua[m_info.diGua],m_info.diGuaNum);
        // The year stem and branch pick the entries of the four small trigram tables.
        i=m_info.Gz[0]%10; j=m_info.Gz[0]%12;
        m_strOut+=String.format("天元气:%s，天元反:%s，地元气:%s，地元反:%s，",
                         HouTianGua[tYuanQi[i]],HouTianGua[tYuanQiF[i]],HouTianGua[dYuanQi[j]],HouTianGua[dYuanQiF[j]]);
        // Finds which of the spans from term 3 to 6, 6 to 9 or 9 to 12 holds the birth. If none
        // does, the loop ends at i = 12, so j is 0, 1, 2 or 3.
        for( i=3 ; i<=9 ; i+=3 )
        {
            m_yiConn.GetJieQiDate(Gda2[0],(short)i,false,tempDate);            		
            double dtmp1=m_yiConn.Cal2Julian(tempDate);		
            m_yiConn.GetJieQiDate(Gda2[0],(short)(i+3),false,tempDate);
            double dtmp2=m_yiConn.Cal2Julian(tempDate);
            if( m_dtmpsat>=dtmp1 && m_dtmpsat<dtmp2 ) break;
        }
        j=i/3-1;
        m_strOut+=String.format("化工:%s，化工反:%s。",HouTianGua[huaGong[j]],HouTianGua[huaGongF[j]]);
        m_strOut+="\n\n";
        
        //男生：乾造  女生：坤造
        m_strOut+="　　　";
        if( m_input.sex==true ) str="乾造　";else str="坤造　";
        str1="　　　";
        for( i=0 ; i<4 ; i++ )
        {
            // Row one holds the stem numbers, row two the stems after 乾造 or 坤造, and row three the
            // branches, each column padded with full-width spaces.
            m_strOut+=String.format("%s　　　　",chNumber[TianShu[m_info.Gz[i]%10]]);
            str+=String.format("%s　　　　",Global.Tiangan[m_info.Gz[i]%10]);
            str1+=String.format("%s　　　　",Global.Dizhi[m_info.Gz[i]%12]);
        }
        m_strOut+="\n";
        m_strOut+=str+"\n"+str1+"\n";

        //地数	
        str="　　";
        m_strOut+="　　";
        for(i=0;i<4;i++)
        {
             j=m_info.Gz[i]%12;
             str1=String.format("%s、%s",chNumber[DiShu[j][0]], chNumber[DiShu[j][1]]);
             // Pads the two branch numbers to five characters so that the columns line up.
             while(str1.length()<5){
                  str1+="　";
             }
             str+=str1;
             j=m_info.Gz[i];
             // Same pair rounding as the nayin in GetGz: an odd index goes up to the next even one
             // and is then halved.
             if( j%2==1 ) j=(j+1)%60;
             j=j/2;
             m_strOut+=String.format("%s　　", Global.NaYin[j]);
        }
        m_strOut+="\n";
        str+="\n\n";
        m_strOut+=str;
        //法卦法
        MakeGuaText();
        // MakeGuaText appends straight to m_strOut, so its hexagram block lands before the 参评
        // block added here.
        str=Link_CangPingMiJue()+"\n";
        m_strOut+=str;
    }

	/**
	 * Fills m_info.gua for both hexagrams: palace, step, 世 and 应 lines, palace element, trigram
	 * rows, the branch of each line in zYao/bYao[0] and its stem in [2], and the hidden lines of
	 * the 先天 hexagram. It then appends each hexagram's name, palace and 正/反 forms, followed by its
	 * text and its 元堂 line text from m_adapter. Slot 0 of gua.gua is 先天 and slot 2 is 后天, and
	 * Draw_PaiGua later reads these same arrays.
	 */
	private void MakeGuaText()
	{
		int i, j, k, p, t1, t2, t3 = 0;
		int[][]  fuShenPairs = new int[][]{{ -1, -1 }, { -1, -1 }};
		char[] stmp1 = new char[7];
		String send, strLink;     	
		
		short[] gIndexOut = new short[1];
    	short[] shiOut = new short[1];
    	
    	byte naGan = 0;
    	
		for(i = 0; i < 4; i++) m_info.gua.Gz[i] = m_info.Gz[i];
		
		t1 = m_info.Gz[2] % 10;

		switch(t1)
		{
			case 5:
				t2 = 3;
				break;
			case 6:
				t2 = 4;
				break;
			default:
				if(t1 % 2 == 1) t1 = (t1 + 1) % 10;
				t2 = t1 / 2;
				if(t2 == 4) t2 = 5;
				break;
		}
		t1 = (t2 + 5) % 6;
				
		for(i = 0; i < 6; i++)
		{
			m_info.gua.gua[0].yao[i] = m_info.xianGua[i];
			m_info.gua.gua[2].yao[i] = m_info.houGua[i];
		}
				
		My_strcpy(stmp1, m_info.xianGua, 6);
		m_info.gua.gua[0].index = (byte)Qgg(stmp1, gIndexOut, shiOut);
		m_info.gua.gua[0].gIndex = (byte)gIndexOut[0];
		m_info.gua.gua[0].shi = (byte)shiOut[0];
		// 应 sits three lines away from 世, mod 6.
		m_info.gua.gua[0].ying = (byte)((shiOut[0] + 3) % 6);
		m_info.gua.gua[0].wXing = Xtwx[m_info.gua.gua[0].index];
		
		My_strcpy(stmp1, m_info.houGua, 6);
		m_info.gua.gua[2].index = (byte)Qgg(stmp1, gIndexOut, shiOut);
		m_info.gua.gua[2].gIndex = (byte)gIndexOut[0];
		m_info.gua.gua[2].shi = (byte)shiOut[0];
		m_info.gua.gua[2].ying = (byte)((shiOut[0] + 3) % 6);
		m_info.gua.gua[2].wXing = Xtwx[m_info.gua.gua[2].index];

		for(i = 0; i < 7; i++) stmp1[i] = 0;
   
		// For i = 0 and 3, the trigram in chars i..i+2 is looked up in Xtg to set the stem and the
		// starting branch; every i then stores a branch and steps it on by 2 * t2.
		for(i = 0; i < 6; i++)
		{
			if(i == 0 || i == 3)
			{
				for(j = 0; j < 3; j++)
				{
					stmp1[j] = m_info.xianGua[i + j];
					if(stmp1[j] > '2') stmp1[j] -= 2;
				}
				stmp1[j] = 0;
				
				for(j = 0; j < 8; j++)
				{
					if(My_strstr(Xtg[j], stmp1) >= 0) break;
				}
				// cGua[0] holds the upper trigram's row and cGua[1] the lower one's.
				m_info.gua.gua[0].cGua[i / 3] = (byte)j;
				naGan = NaGan[j];
				if((j == 0 || j == 7) && i == 3)
				{
					naGan = (byte)((naGan + 2) % 10);
				}
				
				t1 = Lqcy[j];
				
				// 地支推进方向由经卦决定
				t2 = (j == 3 || j == 0 || j == 5 || j == 6) ? -1 : 1;
				
				// 内卦与外卦的起始偏移
				t3 = (i == 0) ? 10 : 4;
				
				// The start is the trigram's Lqcy value moved back 10 steps for the upper half or
				// 4 for the lower, and each following char steps by 2 * t2. In effect, for row j,
				// line n from the bottom gets Lqcy[j] + 2n (mod 12) when t2 = -1 and Lqcy[j] - 2n
				// when t2 = 1. Example: Lqcy 1 with t2 = -1 gives 1, 3, 5, 7, 9, 11 from bottom to
				// top.
				t1 = (t1 - t2 * t3) % 12;
				if(t1 < 0) t1 += 12;
			}
			// zYao is indexed from the bottom line, so char i goes into slot 5 - i.
			m_info.gua.zYao[0][5 - i] = (byte)t1;
			t1 = (t1 + 2 * t2) % 12;
			if(t1 < 0) t1 += 12;
		    // The stem belongs to the trigram, so all three lines of a half share it.
		    m_info.gua.zYao[2][5 - i] = naGan;
		}
				
		for(i = 0; i < 7; i++) stmp1[i] = 0;

		for(i = 0; i < 6; i++)
		{
			if(i == 0 || i == 3)
			{
				for(j = 0; j < 3; j++)
				{
					stmp1[j] = m_info.houGua[i + j];
					if(stmp1[j] > '2') stmp1[j] -= 2;
				}
		        stmp1[j] = 0;
		        
		        for(j = 0; j < 8; j++)
		        {
		        	if(My_strstr(Xtg[j], stmp1)  >= 0) break;
		        }
		        m_info.gua.gua[2].cGua[i / 3] = (byte)j;
		        naGan = NaGan[j];
		        if((j == 0 || j == 7) && i == 3)
				{
					naGan = (byte)((naGan + 2) % 10);
				}

		        t1 = Lqcy[j];
				
				// 地支推进方向由经卦决定
		        t2 = (j == 3 || j == 0 ||j == 5 || j == 6) ? -1 : 1;
		        
				// 内卦与外卦的起始偏移
				t3 = (i == 0) ? 10 : 4;
		        
		        t1 = (t1 - t2 * t3) % 12;
		        if(t1 < 0) t1 += 12;
		    }
		    m_info.gua.bYao[0][5 - i] = (byte)t1;
		    t1 = (t1 + 2 * t2) % 12;
		    if(t1 < 0) t1 += 12;
		    m_info.gua.bYao[2][5 - i] = naGan;
		}
		// For each relation value missing from all six branches, this walks the palace's
		// doubled-trigram branches from the bottom and records each match as (row counted 1..6
		// from the top, branch). The relation is (branch element - palace element) mod 5, which
		// lies in 0..4, so j = 5 adds nothing.
		p = -1;		
		for(j = 0; j < 6; j++)
		{
			for(i = 0; i < 6; i++)
			{
				t1 = DiZhiwx[m_info.gua.zYao[0][i]] / 2 - m_info.gua.gua[0].wXing;
				if(t1 < 0) t1 += 5;
				if(t1 == j) break;							
			}
			if(t1 == j) continue;
						
			t1 = m_info.gua.gua[0].index;
			
			// 地支推进方向由本宫决定
			t2 = (t1 == 0 || t1 == 3 || t1 == 5 || t1 == 6) ? 1 : -1;
			t3 = Lqcy[t1];
			
			for(k = 0; k < 6; k++)
			{
				t1 = DiZhiwx[t3] / 2 - m_info.gua.gua[0].wXing;
				if(t1 < 0) t1 += 5;
				if(t1 == j)
				{
					p++; fuShenPairs[p][0] = 6 - k; fuShenPairs[p][1] = t3;
				}
				t3 = (t3 + 2 * t2) % 12;
				if(t3 < 0) t3 = 12 + t3;					
			}				
		}
											
		m_info.gua.fuShen[0][0] = fuShenPairs[0][0];
		m_info.gua.fuShen[0][1] = fuShenPairs[0][1];
		m_info.gua.fuShen[1][0] = fuShenPairs[1][0];
		m_info.gua.fuShen[1][1] = fuShenPairs[1][1];

		// 64-table index from palace row and step, as elsewhere.
		t1 = m_info.gua.gua[0].index * 8 + m_info.gua.gua[0].gIndex - 1;
				
		send = String.format("先天卦：%s", Global.Gua64[t1]);
		// 报卦宫		
		send += String.format("(%s宫", Global.Gx[m_info.gua.gua[0].index]);
		if(m_info.gua.gua[0].gIndex == 7)
			send += "-游魂)";
		else if(m_info.gua.gua[0].gIndex == 8)
			send += "-归魂)";
		else
			send += ")";
		send += String.format("　　正对：%s，反对：%s", 
				Global.Gua64[m_info.xianZheng], Global.Gua64[m_info.xianFan]);
		
		send += "\n\n";
		strLink = send; 

		fuShenPairs[0][0] = -1; fuShenPairs[0][1] = -1;
		fuShenPairs[1][0] = -1; fuShenPairs[1][1] = -1;
		p = -1;		
		
		for(j = 0; j < 6; j++)
		{
			for(i = 0; i < 6; i++)
			{
				t1 = DiZhiwx[m_info.gua.bYao[0][i]] / 2 - m_info.gua.gua[2].wXing;
				if(t1 < 0) t1 += 5;
				if(t1 == j) break;							
			}
			
			if(t1 == j) continue;
			
			t1 = m_info.gua.gua[2].index;
			
			// 地支推进方向由本宫决定
			t2 = (t1 == 0 || t1 == 3 || t1 == 5 || t1 == 6) ? 1 : -1;
						
			t3 = Lqcy[t1];
						
			for(k = 0; k < 6; k++)
			{
				t1 = DiZhiwx[t3] / 2 - m_info.gua.gua[2].wXing;
				if(t1 < 0) t1 += 5;
				if(t1 == j)
				{
					p++; fuShenPairs[p][0] = 6 - k; fuShenPairs[p][1] = t3;						
				}
				t3 = (t3 + 2 * t2) % 12;
				if(t3 < 0) t3 = 12 + t3;					
			}	
		}
											
		t1 = m_info.gua.gua[2].index * 8 + m_info.gua.gua[2].gIndex - 1;
		
		send = String.format("后天卦：%s", Global.Gua64[t1]);
		// 报卦宫		
		send += String.format("(%s宫", Global.Gx[m_info.gua.gua[2].index]);
		if(m_info.gua.gua[2].gIndex == 7)
			send += "-游魂)";
		else if(m_info.gua.gua[2].gIndex == 8)
			send += "-归魂)";
		else
			send += ")";
				
		send += String.format("　　正对：%s，反对：%s", 
			Global.Gua64[m_info.houZheng], Global.Gua64[m_info.houFan]);
		
		send += "\n\n";
		strLink += send;
				
		m_strOut += strLink;
		
		// The annotation list holds 7 entries per hexagram and 56 per palace: entry 0 is the
		// hexagram text and entries 1..6 the lines from the bottom.
		t1 =  56 * m_info.gua.gua[0].index + 7 * (m_info.gua.gua[0].gIndex - 1);		// 注解索引
		t2 = m_info.gua.gua[0].index * 8 + m_info.gua.gua[0].gIndex - 1;	// 卦名索引
		
		// 先天卦
		send = String.format("先天卦注解：\n◆%s：", Global.Gua64[t2]);
    	String stmp = (String)m_adapter.getItem(t1);
        // Hexagram entries are split at the first 't' and the first 'x' into three printed parts,
        // and line entries at the first 'x' into two.
        i = stmp.indexOf("t");
        j = stmp.indexOf("x");
        send += stmp.substring(0, i);
        send += String.format("\n　%s\n", stmp.substring(i + 1, j));
        send += String.format("　%s", stmp.substring(j + 1, stmp.length()));
        send += "\n";
    	    	
		// Char position of the 元堂 line, with '3' and '4' read as '1' and '2'. Top and bottom lines
		// print the position first (初九, 上六); the others print the number first (九二).
		i = 5 - m_info.xianYuan;		
		t2 = m_info.xianGua[i] - '0'; if(t2 > 2) t2 -= 2;
		String st1 = (t2 == 1) ? "九" : "六";
		String st2 = (i == 5 || i == 0) ? 
			String.format("%s%s", YaoWeiName[5 - i], st1) : String.format("%s%s", st1, YaoWeiName[5 - i]);
				
        // t1 + 6 - i equals t1 + 1 + xianYuan, the entry of that line.
        String stmp2 = (String)m_adapter.getItem(t1 + 6 - i);
        k = stmp2.indexOf("x");
        send += String.format("◇%s：", st2) + stmp2.substring(0, k);
        send += String.format("\n　%s\n\n", stmp2.substring(k + 1, stmp2.length()));
        strLink = send;  	
    	    	    	        
		// 后天卦
		t1 =  56 * m_info.gua.gua[2].index + 7 * (m_info.gua.gua[2].gIndex - 1);	// 注解索引
		t2 = m_info.gua.gua[2].index * 8 + m_info.gua.gua[2].gIndex - 1;		// 卦名索引
		send = String.format("后天卦注解：\n◆%s：", Global.Gua64[t2]);
    	stmp = (String)m_adapter.getItem(t1);
        i = stmp.indexOf("t");
        j = stmp.indexOf("x");
        send += stmp.substring(0, i);
        send += String.format("\n　%s\n", stmp.substring(i + 1, j));
        send += String.format("　%s", stmp.substring(j + 1, stmp.length()));
        send += "\n";
    	    	
		i = 5 - m_info.houYuan;		
		t2 = m_info.houGua[i] - '0'; if(t2 > 2) t2 -= 2;
		st1 = (t2 == 1) ? "九" : "六";
		st2 = (i == 5 || i == 0) ? 
			String.format("%s%s", YaoWeiName[5 - i], st1) : String.format("%s%s", st1, YaoWeiName[5 - i]);
				
        stmp2 = (String)m_adapter.getItem(t1 + 6 - i);
        k = stmp2.indexOf("x");
        send += String.format("◇%s：", st2) + stmp2.substring(0, k);
        send += String.format("\n　%s\n\n", stmp2.substring(k + 1, stmp2.length()));
             
        strLink += send;
		m_strOut += strLink;
	}

	/**
	 * Builds two 参评 numbers from two cycle indices and the year nayin. Each is (steps from one
	 * branch to the other, mod 12, plus 1) * 100 plus a shared tail. The tail is 2000, plus both
	 * branches read as 1..12, plus a nayin bonus of 27, 50 or 0, plus a second nayin bonus from a
	 * small table. Example: branches 3 and 5 with naYin[0] = 1 give 300 and 1100 and a tail of
	 * 2000 + 3 + 5 + 0 + 3 = 2011, so the results are 2311 and 3111.
	 */
	private void Calc_CangPingNum(int iOne, int iTwo, short[] iNum)
    {
    	int temp, tj;
    	    	
        tj = 2000;
        			
		temp = (iTwo % 12) - (iOne % 12);
		if (temp < 0) temp += 12;
		iNum[0] = (short)((temp + 1) * 100);			
			
		temp = (iOne % 12) - (iTwo % 12);
		if (temp < 0) temp += 12;
		iNum[1] = (short)((temp + 1) * 100);
    	
		temp = iOne % 12;
		if (temp == 0) temp = 12;
		tj += temp;
    	temp = iTwo % 12;
    	if (temp == 0) temp = 12;
    	tj += temp;
    	
    	switch (m_info.baZi.naYin[0])
    	{
            case 0:
            case 2:
                temp = 27; break;
            case 3:
                temp = 50; break;
            default:
                temp = 0; break;
    	}
        tj += temp;
        
        // 按纳音五行另加的数
        tj += new byte[]{1, 3, 2, 5, 4}[m_info.baZi.naYin[0]];
    	
		iNum[0] += tj;
		iNum[1] += tj;
	}

	/**
	 * Looks up the two iCangNum values in the m_adCan list and formats the chart's 参评 block. Each
	 * nayin owns 237 entries, female charts start 79 entries in, and the scan covers the 78
	 * entries after the block start. Each entry begins with a four-digit number that is compared
	 * against the targets.
	 */
	private String Link_CangPingMiJue()
	{
		int cangNum;  		
		String stmp;
		int iNum;
    	int[] iVal = new int[2];
    	int i;
		
		stmp = "参评秘诀：\n";
					
		// 取秘诀在数组相关字符串中的起始位置
		iNum = m_info.baZi.naYin[0] * 237;
		if(!m_input.sex) iNum += 79;
		iNum++;  	
		
		iVal[0] = 0; iVal[1] = 0;
		
		for(i = 1; i <= 78; i++)
		{
            cangNum = Integer.parseInt(((String)m_adCan.getItem(iNum)).substring(0, 4));
            // A later entry with the same number overwrites an earlier one. 0 keeps meaning "not
            // found" because the scan never reaches index 0.
            if(cangNum == m_info.iCangNum[0]) iVal[0] = iNum;
            if(cangNum == m_info.iCangNum[1]) iVal[1] = iNum;
            iNum++;
		}
		
		stmp += String.format("　　%s部", Global.WuxingJ[m_info.baZi.naYin[0]]);
		if(m_input.sex) stmp += "男命";
		else stmp += "女命";
		stmp += "\n　　";
				
		if(iVal[0] == 0)
			stmp += String.format("命数一 = %d：【数空】", m_info.iCangNum[0]);
		else
		{ 
			stmp += String.format("命数一 = %s", (String)m_adCan.getItem(iVal[0]));            
		}			
		stmp += "(顺数)\n　　";
				
		if(iVal[1] == 0)
			stmp += String.format("命数二 = %d：【数空】", m_info.iCangNum[1]);
		else
        {        	
        	stmp += String.format("命数二 = %s", (String)m_adCan.getItem(iVal[1]));
        }			
		stmp += "(逆数)\n";
		
		stmp += "----------------------------------------------------------";
		
		return stmp;
	}

	/**
	 * Same lookup as Link_CangPingMiJue, but for one year's pair of numbers, and it returns only
	 * the two bracketed lines; a number missing from the block prints with 数空.
	 */
	private String LiuNian_CanPingMiJue(short[] iCanNum)
    {
    	int[] iVal = new int[2];
    	int iNum, i;
    		    	
    	// 取秘诀在数组相关字符串中的起始位置
    	iNum = m_info.baZi.naYin[0] * 237;
		if(!m_input.sex) iNum += 79;
		iNum++; 

        iVal[0] = 0; iVal[1] = 0;
                
        int cangNum;
        
		for(i = 1; i <= 78; i++)
		{
            cangNum = Integer.parseInt(((String)m_adCan.getItem(iNum)).substring(0, 4));
            if(cangNum == iCanNum[0]) iVal[0] = iNum;
            if(cangNum == iCanNum[1]) iVal[1] = iNum;
            iNum++;
		}	
        
    	String stmp;
    			
		if(iVal[0] == 0)
			stmp = String.format("【顺数 = %d：数空。】", iCanNum[0]);
		else 
        { 
			stmp = String.format("【顺数 = %s】", (String)m_adCan.getItem(iVal[0]));            
		}			
		stmp += "\n";
    			
		if(iVal[1] == 0)
			stmp += String.format("【逆数 = %d：数空。】", iCanNum[1]);
		else
        {        	
        	stmp += String.format("【逆数 = %s】", (String)m_adCan.getItem(iVal[1]));
        }			
    	return stmp;
    }	

	/**
	 * Produces the text of the period and the year that contain age iAge. It replays the yearly
	 * line changes the same way Calc_XingYunData does and adds the annotation and verdict texts.
	 * It needs a filled m_info from Run; an age whose tLiuNian entry has iAge 0 returns the 不存在
	 * message.
	 */
	public String MakeYunText(int iAge){
		int iYao = 0;
		short [] iCan=new short[2];
		short [] dyy=new short[1];
		short [] dyx=new short[1];
		char [] changed=new char[7];
		if (m_info.tLiuNian[iAge].iAge == 0)
			return "河洛卦行运：不存在这个流年！";
		String strLink="";
		int iYuan=m_info.xianYuan;
		int iYun=1;
		// 基准年份，加上岁数即是公历年
		int Gda0=Gda[0];
		// Gda0 + age is the calendar year of that age: one below the start year, so that age 1 is
		// the start year itself.
		if ((Gda0+897+6000)%60 != m_info.Gz[0]) Gda0--;
		Gda0--;
		int t3=Qgg(m_info.xianGua, dyy, dyx);
		int iYunId=t3*56+(dyy[0]-1)*7;
		for (int i=0; i<6; i++){
			int iStartAge=m_info.xianAge[iYuan];
			int iEndAge;
			String str2;
			boolean bYao;
			if (m_info.xianGua[5-iYuan]=='1'){ iEndAge=iStartAge+8; str2="九"; bYao=true;}
			else {iEndAge=iStartAge+5; str2="六"; bYao=false;}
			// Periods that do not contain iAge are skipped, but iYun and iYuan still advance so
			// that the numbering and the line order stay in step.
			if (iAge< iStartAge || iAge>iEndAge) {iYun++;iYuan=(iYuan+1)%6;continue;}
			String strPrint=String.format("第%s运，管%d年(%d岁)至%d年(%d岁)\n", strNumber[iYun++],
					Gda0+iStartAge, iStartAge, Gda0+iEndAge, iEndAge);
			strPrint+=String.format("　%s ", Global.Gua64[m_info.xianIndex]); // 运卦
			switch(iYuan){
				case 0: str2="初"+str2; break;
				case 1: str2=str2+"二"; break;
				case 2: str2=str2+"三"; break;
				case 3: str2=str2+"四"; break;
				case 4: str2=str2+"五"; break;
				case 5: str2="上"+str2; break;
			}
			strPrint+= str2;
			// 下面生成变卦
			My_strcpy(changed, m_info.xianGua, 6);
			t3=5-iYuan;
			if (changed[t3]=='1') changed[t3]='2';
			else  changed[t3]='1';
			t3 = Qgg(changed, dyy, dyx);
			int t4=t3;
			t3=t3*8+ dyy[0]-1;
			short iGua=(short)t3;
			strPrint+=String.format(" 变出：%s(%s宫)\n", Global.Gua64[t3], Global.Gx[t4]);
			t3=5-iYuan;
			t4=m_info.xianGua[t3]-48;			// 变成1 2的一个整数
			if (t4>2) t4-=2;					// 都变成 1, 2
			String chTemp= ((t4==1)? "九":"六");
			if (t3!=5 && t3!=0)
				str2=String.format("%s%s", chTemp, YaoWeiName[5-t3]);
			else
				str2=String.format("%s%s", YaoWeiName[5-t3], chTemp);
			// Line text of the base hexagram's starting line, which is entry iYunId + 1 + iYuan.
			String stmp=(String)m_adapter.getItem(iYunId + 6-t3);
			t3=stmp.indexOf("x");
			strPrint+="◇"+str2+"："+stmp.substring(0,t3)+"　"+stmp.substring(t3+1,stmp.length())+"\n\n断曰：";
			t3=iGua*7;
			// The verdict list m_adYun holds 7 entries per hexagram index: entry 0 for the period
			// and entries 1..6 for the changing line.
			strPrint+=(String)m_adYun.getItem(t3)+"\n\n";
			// 下面是流年的生成
			My_strcpy(changed, m_info.xianGua, 6);
			for (int j=iStartAge; j<=iEndAge; j++){
				t3=(Gda0+j+897+6000)%60; 		// 流年的干支
				if (j==iAge)
					strPrint+=String.format("【%d岁流年，%d年%s%s】", j, Gda0 + j,
					Global.Tiangan[t3 % 10], Global.Dizhi[t3 % 12]);
				int iDong;
				// Nine-year line in an odd cycle year: year 1 changes nothing, year 2 flips the
				// line three above, year 3 flips the starting line, and each later year flips the
				// next line up, beginning one above the start. An even cycle year differs only in
				// year 1, which flips the starting line.
				if (bYao){
					if (t3%2==1)		{						// 阳年
						if (j==iStartAge){
							iDong=iYuan;
						}
						else if (j==iStartAge+1){
							t3=(iYuan+3)%6;
							iDong=t3;
							t3=5-t3;
							if (changed[t3]=='1') changed[t3]='2';
							else 					changed[t3]='1';
						}
						else if (j==iStartAge+2){
							t3=5-iYuan;			// 爻位对应的数字和卦象里面的位置是反的
							iDong=iYuan;
							if (changed[t3]=='1') changed[t3]='2';
							else 					changed[t3]='1';
							iYao=(iYuan+1)%6;
						}
						else {
							t3=5-iYao;
							iDong=iYao;
							if (changed[t3]=='1') changed[t3]='2';
							else 					changed[t3]='1';
							iYao=(iYao+1)%6;
						}
					}
					else {									// 阴年
						if (j==iStartAge){
							t3=5-iYuan;
							iDong=iYuan;
							if (changed[t3]=='1') changed[t3]='2';
							else 					changed[t3]='1';
						}
						else if (j==iStartAge+1){
							t3=(iYuan+3)%6;
							iDong=t3;
							t3=5-t3;
							if (changed[t3]=='1') changed[t3]='2';
							else 					changed[t3]='1';
						}
						else if (j==iStartAge+2){
							t3=5-iYuan;
							iDong=iYuan;
							if (changed[t3]=='1') changed[t3]='2';
							else 					changed[t3]='1';
							iYao=(iYuan+1)%6;
						}
						else {
							t3=5-iYao;
							iDong=iYao;
							if (changed[t3]=='1') changed[t3]='2';
							else 					changed[t3]='1';
							iYao=(iYao+1)%6;
						}
					}
				}
				else {
					// Six-year line: each year flips one more line, beginning at the starting line
					// and moving up.
					if (j==iStartAge){
						iYao=iYuan;
					}
					t3=5-iYao;
					iDong=iYao;
					if (changed[t3]=='1')	changed[t3]='2';
					else 					changed[t3]='1';
					iYao=(iYao+1)%6;
				}
				t3 = Qgg(changed, dyy, dyx);
				int t41=t3;
				int t5=t3*56+(dyy[0]-1)*7;
				t3=t3*8+ dyy[0]-1;
				short iGua1=(short)t3;
				if (j==iAge)
					strPrint+=String.format("%s(%s宫)\n", Global.Gua64[t3], Global.Gx[t41]);
				t3=5-iDong;
				t41=changed[t3]-48;			// 变成1 2的一个整数
				if (t41>2) t41-=2;					// 都变成 1, 2
				chTemp= ((t41==1)? "九":"六");
				if (t3!=5 && t3!=0)
					str2=String.format("%s%s", chTemp, YaoWeiName[5-t3]);
				else
					str2=String.format("%s%s", YaoWeiName[5-t3], chTemp);
				short iLiuYao=(short)(5-t3);
				String stmp1=(String)m_adapter.getItem(t5 + 6-t3);
				t3=stmp1.indexOf("x");
				if (j==iAge)
					strPrint+="◇"+str2+"："+stmp1.substring(0,t3)+"　"+stmp1.substring(t3+1,stmp1.length())+"\n\n断曰：";
				// Verdict of the year's hexagram for its changing line, counted from the bottom.
				t3=iGua1*7+iLiuYao+1;
				if (j==iAge)
					strPrint+=(String)m_adYun.getItem(t3);
				// 100 in iDaYun marks ages before the 10-year periods begin, and those years get
				// no 参评 block.
				if ((j==iAge)&&(m_info.tLiuNian[j].iDaYun!=100)){
					Calc_CangPingNum(m_info.tLiuNian[j].iGanZhi, 
							m_info.tLiuNian[j].iDaYun, iCan);
					strPrint+=String.format("\n\n(%s%s运-%s%s年)：\n",
							Global.Tiangan[m_info.tLiuNian[j].iDaYun%10],
							Global.Dizhi[m_info.tLiuNian[j].iDaYun%12],
							Global.Tiangan[m_info.tLiuNian[j].iGanZhi%10],
							Global.Dizhi[m_info.tLiuNian[j].iGanZhi%12]);
					strPrint+=LiuNian_CanPingMiJue(iCan);
					strPrint+="\n";
				}
				// 跳出
				if (j==iAge) break;
			}
			iYuan=(iYuan+1)%6;
			strLink+=strPrint+"\n";
		}
		// 后天卦的行运
		iYuan=m_info.houYuan;
		// The 后天 periods repeat the same steps on houGua, and iYun continues from the 先天 count, so
		// they are numbered 7 to 12.
		iYunId=Qgg(m_info.houGua, dyy, dyx)*56+(dyy[0]-1)*7;
		for (int i=0; i<6; i++){
			int iStartAge=m_info.houAge[iYuan];
			int iEndAge;
			String str2;
			boolean bYao;
			if (m_info.houGua[5-iYuan]=='1'){ iEndAge=iStartAge+8; str2="九"; bYao=true;}
			else {iEndAge=iStartAge+5; str2="六"; bYao=false;}
			if (iAge< iStartAge || iAge>iEndAge) {iYun++;iYuan=(iYuan+1)%6;continue;}
			String strPrint=String.format("第%s运，管%d年(%d岁)至%d年(%d岁)\n", strNumber[iYun++],
					Gda0+iStartAge, iStartAge, Gda0+iEndAge, iEndAge);
			strPrint+=String.format("　%s ", Global.Gua64[m_info.houIndex]); // 运卦
			switch(iYuan){
				case 0: str2="初"+str2; break;
				case 1: str2=str2+"二"; break;
				case 2: str2=str2+"三"; break;
				case 3: str2=str2+"四"; break;
				case 4: str2=str2+"五"; break;
				case 5: str2="上"+str2; break;
			}
			strPrint+= str2;
			// 下面生成变卦
			My_strcpy(changed, m_info.houGua, 6);
			t3=5-iYuan;
			if (changed[t3]=='1') changed[t3]='2';
			else  changed[t3]='1';
			t3 = Qgg(changed, dyy, dyx);
			int t4=t3;
			t3=t3*8+ dyy[0]-1;
			short iGua=(short)t3;
			strPrint+=String.format(" 变出：%s(%s宫)\n", Global.Gua64[t3], Global.Gx[t4]);
			t3=5-iYuan;
			t4=m_info.houGua[t3]-48;			// 变成1 2的一个整数
			if (t4>2) t4-=2;					// 都变成 1, 2
			String chTemp= ((t4==1)? "九":"六");
			if (t3!=5 && t3!=0)
				str2=String.format("%s%s", chTemp, YaoWeiName[5-t3]);
			else
				str2=String.format("%s%s", YaoWeiName[5-t3], chTemp);
			String stmp=(String)m_adapter.getItem(iYunId + 6-t3);
			t3=stmp.indexOf("x");
			strPrint+="◇"+str2+"："+stmp.substring(0,t3)+"　"+stmp.substring(t3+1,stmp.length())+"\n\n断曰：";
			t3=iGua*7;
			strPrint+=(String)m_adYun.getItem(t3)+"\n\n";
			// 下面是流年的生成
			My_strcpy(changed, m_info.houGua, 6);
			for (int j=iStartAge; j<=iEndAge; j++){
				t3=(Gda0+j+897+6000)%60; 		// 流年的干支
				if (j==iAge)
					strPrint+=String.format("【%d岁流年，%d年%s%s】", j, Gda0 + j,
					Global.Tiangan[t3 % 10], Global.Dizhi[t3 % 12]);
				int iDong;
				if (bYao){
					if (t3%2==1)		{						// 阳年
						if (j==iStartAge){
							iDong=iYuan;
						}
						else if (j==iStartAge+1){
							t3=(iYuan+3)%6;
							iDong=t3;
							t3=5-t3;
							if (changed[t3]=='1') changed[t3]='2';
							else 					changed[t3]='1';
						}
						else if (j==iStartAge+2){
							t3=5-iYuan;			// 爻位对应的数字和卦象里面的位置是反的
							iDong=iYuan;
							if (changed[t3]=='1') changed[t3]='2';
							else 					changed[t3]='1';
							iYao=(iYuan+1)%6;
						}
						else {
							t3=5-iYao;
							iDong=iYao;
							if (changed[t3]=='1') changed[t3]='2';
							else 					changed[t3]='1';
							iYao=(iYao+1)%6;
						}
					}
					else {									// 阴年
						if (j==iStartAge){
							t3=5-iYuan;
							iDong=iYuan;
							if (changed[t3]=='1') changed[t3]='2';
							else 					changed[t3]='1';
						}
						else if (j==iStartAge+1){
							t3=(iYuan+3)%6;
							iDong=t3;
							t3=5-t3;
							if (changed[t3]=='1') changed[t3]='2';
							else 					changed[t3]='1';
						}
						else if (j==iStartAge+2){
							t3=5-iYuan;
							iDong=iYuan;
							if (changed[t3]=='1') changed[t3]='2';
							else 					changed[t3]='1';
							iYao=(iYuan+1)%6;
						}
						else {
							t3=5-iYao;
							iDong=iYao;
							if (changed[t3]=='1') changed[t3]='2';
							else 					changed[t3]='1';
							iYao=(iYao+1)%6;
						}
					}
				}
				else {
					if (j==iStartAge){
						iYao=iYuan;
					}
					t3=5-iYao;
					iDong=iYao;
					if (changed[t3]=='1')	changed[t3]='2';
					else 					changed[t3]='1';
					iYao=(iYao+1)%6;
				}
				t3 = Qgg(changed, dyy, dyx);
				int t41=t3;
				int t5=t3*56+(dyy[0]-1)*7;
				t3=t3*8+ dyy[0]-1;
				short iGua1=(short)t3;
				if (j==iAge)
					strPrint+=String.format("%s(%s宫)\n", Global.Gua64[t3], Global.Gx[t41]);
				t3=5-iDong;
				t41=changed[t3]-48;			// 变成1 2的一个整数
				if (t41>2) t41-=2;					// 都变成 1, 2
				chTemp= ((t41==1)? "九":"六");
				if (t3!=5 && t3!=0)
					str2=String.format("%s%s", chTemp, YaoWeiName[5-t3]);
				else
					str2=String.format("%s%s", YaoWeiName[5-t3], chTemp);
				short iLiuYao=(short)(5-t3);
				String stmp1=(String)m_adapter.getItem(t5 + 6-t3);
				t3=stmp1.indexOf("x");
				if (j==iAge)
					strPrint+="◇"+str2+"："+stmp1.substring(0,t3)+"　"+stmp1.substring(t3+1,stmp1.length())+"\n\n断曰：";
				t3=iGua1*7+iLiuYao+1;
				if (j==iAge)
					strPrint+=(String)m_adYun.getItem(t3);
				if ((j==iAge)&&(m_info.tLiuNian[j].iDaYun!=100)){
					Calc_CangPingNum(m_info.tLiuNian[j].iGanZhi, 
							m_info.tLiuNian[j].iDaYun, iCan);
					strPrint+=String.format("\n\n(%s%s运-%s%s年)：\n",
							Global.Tiangan[m_info.tLiuNian[j].iDaYun%10],
							Global.Dizhi[m_info.tLiuNian[j].iDaYun%12],
							Global.Tiangan[m_info.tLiuNian[j].iGanZhi%10],
							Global.Dizhi[m_info.tLiuNian[j].iGanZhi%12]);
					strPrint+=LiuNian_CanPingMiJue(iCan);
					strPrint+="\n";
				}
				if (j==iAge) break;
			}
			iYuan=(iYuan+1)%6;
			strLink+=strPrint+"\n";
		}
		return strLink;
	}

  /**
   * Turns a 64-table index back into a six-character pattern. It matches the two leading
   * characters of the hexagram name against gn and takes each trigram's lines from Global.G_zugua,
   * upper trigram first. For indices that are multiples of 8, the name's last character is used
   * twice instead. cBin needs 7 slots.
   */
  private void GuaInd_Binary(int iGua, char[] cBin) {
    String[] gn = { "\u5929", "\u6cfd", "\u706b", "\u96f7", "\u98ce", "\u6c34", "\u5c71", "\u5730" };
    char[] chTemp = new char[4];
    int i, j, k, ind;
    String t;
    t = Global.Gua64[iGua];
    if (iGua % 8 == 0) {
      t = t.substring(t.length() - 1, t.length());
      t += t;
    } else
      t = t.substring(0, 2);
    ind = 0;
    for (j = 1; j <= 2; j++) {
      for (i = 0; i <= 7; i++) {
        if (t.substring(j - 1, j).compareTo(gn[i]) == 0) {
          Global.G_zugua((short) i, chTemp);
          for (k = 0; k < 3; k++)
            cBin[ind + k] = chTemp[k];
          ind += 3;
          break;
        }
      }
    }
    cBin[6] = 0;
  }

  /**
   * 计算 行 运 数据
   */
  private void Calc_XingYunData() {
    // Fills tDaYun[1..12], one entry per line in age order, 先天 first and then 后天. It also fills
    // tLiuNian for every age those lines cover, with the year's cycle index, its 10-year period
    // pillar, the changed hexagram and its changing line. MakeYunText, Get_LiuNianString, the
    // drawing code and Run_LiuNian all read these tables.
    int i, j, iInd, iXY, iAgeEnd;
    boolean bDoubleEnd;
    short iLeap, t;
    int iYao = 0;
    int iDong;
    int[] iDaYunGz = new int[12];
    int yuan;
    int iDaYun;
    int j_age;

    short[] iSkyy = new short[1], iSkyx = new short[1];
    short iBirthGz, iGua;
    char[] ch1 = new char[7];
    short iXFGua;

    // The period pillars step away from the month pillar: forward for a male with an odd year
    // pillar or a female with an even one, backward otherwise. Example: month pillar 0 going
    // backward gives 59, 58, and so on.
    if ((m_input.sex && m_info.Gz[0] % 2 == 1) || (!m_input.sex && m_info.Gz[0] % 2 == 0))
      iLeap = 1;
    else
      iLeap = -1;
    for (i = 1; i <= 12; i++) {
      iInd = (m_info.Gz[1] + i * iLeap + 60) % 60;
      iDaYunGz[i - 1] = iInd;
    }
    yuan = m_info.xianYuan;
    iDaYun = 1;
    iBirthGz = Gda[0];
    if ((iBirthGz + 897 + 6000) % 60 != m_info.Gz[0])
      iBirthGz--;
    // After the extra decrement, iBirthGz + age is the calendar year of that age, with age 1 being
    // the start year.
    iBirthGz--;
    iGua = Qgg(m_info.xianGua, iSkyy, iSkyx);
    iXFGua = (short) (100 + iGua * 56 + (iSkyy[0] - 1) * 7);
    for (i = 0; i < 6; i++) {
      j_age = m_info.xianAge[yuan];
      // Line yuan counts from the bottom and sits at xianGua[5 - yuan]. A '1' line gives nine years
      // (j_age to j_age+8), and any other value gives six.
      if (m_info.xianGua[5 - yuan] == '1') {
        iAgeEnd = j_age + 8;
        bDoubleEnd = true;
      } else {
        iAgeEnd = j_age + 5;
        bDoubleEnd = false;
      }
      m_info.tDaYun[iDaYun].iAge = (byte) j_age;
      m_info.tDaYun[iDaYun].iAgeEnd = (byte) iAgeEnd;
      m_info.tDaYun[iDaYun].iYear = (short) (iBirthGz + j_age);
      // iGanZhi holds the ordinal 1..12 here, not a cycle index.
      m_info.tDaYun[iDaYun].iGanZhi = (byte) iDaYun;
      m_info.tDaYun[iDaYun].bDong = bDoubleEnd;
      iDaYun++;
      // iDaYun has already been advanced, so iDaYun - 1 is the entry just filled.
      m_info.tDaYun[iDaYun - 1].iDong = (byte) yuan;
      My_strcpy(ch1, m_info.xianGua, 6);
      t = (short) (5 - yuan);
      if (ch1[t] == '1')
        ch1[t] = '2';
      else
        ch1[t] = '1';
      iGua = Qgg(ch1, iSkyy, iSkyx);
      m_info.tDaYun[iDaYun - 1].iGuaGong = (byte) iGua;
      iGua = (short) (iGua * 8 + iSkyy[0] - 1);
      m_info.tDaYun[iDaYun - 1].iGua = (byte) iGua;
      // 排流年
      My_strcpy(ch1, m_info.xianGua, 6);
      for (j = j_age; j <= iAgeEnd; j++) {
        iInd = (iBirthGz + j + 897 + 6000) % 60;
        m_info.tLiuNian[j].iAge = (byte) j;
        m_info.tLiuNian[j].iYear = (short) (iBirthGz + j);
        m_info.tLiuNian[j].iGanZhi = (byte) iInd;
        // Ages before daYunAge get 100; later ages take period (age - daYunAge) / 10, at 10 years
        // per period.
        if (j < m_info.baZi.daYunAge)
          m_info.tLiuNian[j].iDaYun = 100;
        else
          m_info.tLiuNian[j].iDaYun = (byte) iDaYunGz[(j - m_info.baZi.daYunAge) / 10];
        // Same yearly change rules as MakeYunText, with the changes accumulating in ch1 through
        // the period.
        if (bDoubleEnd) {
          if (iInd % 2 == 1) {
            if (j == j_age)
              iDong = yuan;
            else if (j == j_age + 1) {
              iDong = (yuan + 3) % 6;
              iXY = 5 - iDong;
              if (ch1[iXY] == '1')
                ch1[iXY] = '2';
              else
                ch1[iXY] = '1';
            } else if (j == j_age + 2) {
              iDong = yuan;
              iXY = 5 - iDong;
              if (ch1[iXY] == '1')
                ch1[iXY] = '2';
              else
                ch1[iXY] = '1';
              iYao = (yuan + 1) % 6;
            } else {
              iDong = iYao;
              iXY = 5 - iYao;
              if (ch1[iXY] == '1')
                ch1[iXY] = '2';
              else
                ch1[iXY] = '1';
              iYao++;
              iYao %= 6;
            }
          } else {
            if (j == j_age) {
              iDong = yuan;
              iXY = 5 - iDong;
              if (ch1[iXY] == '1')
                ch1[iXY] = '2';
              else
                ch1[iXY] = '1';
            } else if (j == j_age + 1) {
              iDong = (yuan + 3) % 6;
              iXY = 5 - iDong;
              if (ch1[iXY] == '1')
                ch1[iXY] = '2';
              else
                ch1[iXY] = '1';
            } else if (j == j_age + 2) {
              iDong = yuan;
              iXY = 5 - iDong;
              if (ch1[iXY] == '1')
                ch1[iXY] = '2';
              else
                ch1[iXY] = '1';
              iYao = (yuan + 1) % 6;
            } else {
              iDong = iYao;
              iXY = 5 - iYao;
              if (ch1[iXY] == '1')
                ch1[iXY] = '2';
              else
                ch1[iXY] = '1';
              iYao++;
              iYao %= 6;
            }
          }
        } else {
          if (j == j_age)
            iYao = yuan;
          iDong = iYao;
          iXY = 5 - iYao;
          if (ch1[iXY] == '1')
            ch1[iXY] = '2';
          else
            ch1[iXY] = '1';
          iYao++;
          iYao %= 6;
        }
        iGua = Qgg(ch1, iSkyy, iSkyx);
        m_info.tLiuNian[j].iGuaGong = (byte) iGua;
        iXFGua = (short) (100 + iGua * 56 + (iSkyy[0] - 1) * 7);
        iGua = (short) (iGua * 8 + iSkyy[0] - 1);
        m_info.tLiuNian[j].iGua = (byte) iGua;
        // bDong reports whether the changing line is yang after this year's flips.
        iXY = 5 - iDong;
        t = (short) (ch1[iXY] - '0');
        if (t > 2)
          t -= 2;
        if (t == 1)
          m_info.tLiuNian[j].bDong = true;
        else
          m_info.tLiuNian[j].bDong = false;
        m_info.tLiuNian[j].iDong = (byte) (5 - iXY);
      } // for (j=j_age;j<=iAgeEnd;j++) {
      yuan++;
      yuan %= 6;
    } // for (i=0;i<6;i++) {
    // The 后天 lines continue the numbering from entry 7 and reuse iDaYunGz.
    yuan = m_info.houYuan;
    // 后天的卦宫
    iGua = Qgg(m_info.houGua, iSkyy, iSkyx);
    iXFGua = (short) (100 + iGua * 56 + (iSkyy[0] - 1) * 7);
    for (i = 0; i < 6; i++) {
      j_age = m_info.houAge[yuan];
      if (m_info.houGua[5 - yuan] == '1') {
        iAgeEnd = j_age + 8;
        bDoubleEnd = true;
      } else {
        iAgeEnd = j_age + 5;
        bDoubleEnd = false;
      }
      m_info.tDaYun[iDaYun].iAge = (byte) j_age;
      m_info.tDaYun[iDaYun].iAgeEnd = (byte) iAgeEnd;
      m_info.tDaYun[iDaYun].iYear = (short) (iBirthGz + j_age);
      m_info.tDaYun[iDaYun].iGanZhi = (byte) iDaYun;
      m_info.tDaYun[iDaYun].bDong = bDoubleEnd;
      iDaYun++;
      m_info.tDaYun[iDaYun - 1].iDong = (byte) yuan;
      My_strcpy(ch1, m_info.houGua, 6);
      t = (short) (5 - yuan);
      if (ch1[t] == '1')
        ch1[t] = '2';
      else
        ch1[t] = '1';
      iGua = Qgg(ch1, iSkyy, iSkyx);
      m_info.tDaYun[iDaYun - 1].iGuaGong = (byte) iGua;
      iGua = (short) (iGua * 8 + iSkyy[0] - 1);
      m_info.tDaYun[iDaYun - 1].iGua = (byte) iGua;
      // 排流年
      My_strcpy(ch1, m_info.houGua, 6);
      for (j = j_age; j <= iAgeEnd; j++) {
        iInd = (iBirthGz + j + 897 + 6000) % 60;
        m_info.tLiuNian[j].iAge = (byte) j;
        m_info.tLiuNian[j].iYear = (short) (iBirthGz + j);
        m_info.tLiuNian[j].iGanZhi = (byte) iInd;
        if (j < m_info.baZi.daYunAge)
          m_info.tLiuNian[j].iDaYun = 100;
        else
          m_info.tLiuNian[j].iDaYun = (byte) iDaYunGz[(j - m_info.baZi.daYunAge) / 10];
        if (bDoubleEnd) {
          if (iInd % 2 == 1) {
            if (j == j_age)
              iDong = yuan;
            else if (j == j_age + 1) {
              iDong = (yuan + 3) % 6;
              iXY = 5 - iDong;
              if (ch1[iXY] == '1')
                ch1[iXY] = '2';
              else
                ch1[iXY] = '1';
            } else if (j == j_age + 2) {
              iDong = yuan;
              iXY = 5 - iDong;
              if (ch1[iXY] == '1')
                ch1[iXY] = '2';
              else
                ch1[iXY] = '1';
              iYao = (yuan + 1) % 6;
            } else {
              iDong = iYao;
              iXY = 5 - iYao;
              if (ch1[iXY] == '1')
                ch1[iXY] = '2';
              else
                ch1[iXY] = '1';
              iYao++;
              iYao %= 6;
            }
          } else {
            if (j == j_age) {
              iDong = yuan;
              iXY = 5 - iDong;
              if (ch1[iXY] == '1')
                ch1[iXY] = '2';
              else
                ch1[iXY] = '1';
            } else if (j == j_age + 1) {
              iDong = (yuan + 3) % 6;
              iXY = 5 - iDong;
              if (ch1[iXY] == '1')
                ch1[iXY] = '2';
              else
                ch1[iXY] = '1';
            } else if (j == j_age + 2) {
              iDong = yuan;
              iXY = 5 - iDong;
              if (ch1[iXY] == '1')
                ch1[iXY] = '2';
              else
                ch1[iXY] = '1';
              iYao = (yuan + 1) % 6;
            } else {
              iDong = iYao;
              iXY = 5 - iYao;
              if (ch1[iXY] == '1')
                ch1[iXY] = '2';
              else
                ch1[iXY] = '1';
              iYao++;
              iYao %= 6;
            }
          }
        } else {
          if (j == j_age)
            iYao = yuan;
          iDong = iYao;
          iXY = 5 - iYao;
          if (ch1[iXY] == '1')
            ch1[iXY] = '2';
          else
            ch1[iXY] = '1';
          iYao++;
          iYao %= 6;
        }
        iGua = Qgg(ch1, iSkyy, iSkyx);
        m_info.tLiuNian[j].iGuaGong = (byte) iGua;
        iXFGua = (short) (100 + iGua * 56 + (iSkyy[0] - 1) * 7);
        iGua = (short) (iGua * 8 + iSkyy[0] - 1);
        m_info.tLiuNian[j].iGua = (byte) iGua;
        iXY = 5 - iDong;
        t = (short) (ch1[iXY] - '0');
        if (t > 2)
          t -= 2;
        if (t == 1)
          m_info.tLiuNian[j].bDong = true;
        else
          m_info.tLiuNian[j].bDong = false;
        m_info.tLiuNian[j].iDong = (byte) (5 - iXY);
      } // for (j=j_age;j<=iAgeEnd;j++) {
      yuan++;
      yuan %= 6;
    } // for (i=0;i<6;i++) {
  }

  /**
   * 公历转农历
   *
   * @param gDate
   *          阳历日期
   * @param nDate
   *          成功填充，农历日期
   * @param nlRun
   *          农历是否闰月状态
   */
  public boolean GongLi_NongLi(short gDate[], short nDate[], boolean nlRun[]) {
    // Fills nDate and the leap flag from gDate, or sets m_errMsg and returns false. Unlike
    // DateConvert, hour 23 always counts as the next day here, with no zishi check.
    boolean result = false;
    short nTemp[] = new short[5];

    int i;

    m_errMsg = "";
    nlRun[0] = false;
    if (m_yiConn.ChkDate(gDate) == true) {
      for (i = 0; i < 5; i++)
        nTemp[i] = gDate[i];
      /*
       * 23点以后取为第二天
       */
      if (gDate[3] == 23)
        m_yiConn.IncDay(nTemp);
      if (nTemp[0] > 9999 || nTemp[0] < -4712) {
        m_errMsg = "\u6d41\u5e74\u65f6\u95f4\u8d8a\u754c\uff0c\u5e74\u4efd\u5728 -4713\u52309999\u4e4b\u95f4";
        return result;
      }
      nlRun[0] = m_yiConn.Gong_Nong(nTemp, nDate);
    } else {
      m_errMsg = "\u4e0d\u5b58\u5728\u8fd9\u4e2a\u65e5\u671f";
      return result;
    }
    return true;

  }

  /**
   * 排流盘干支
   */
  private void GetGz_LiuPan() {
    // Computes the target date's four pillars into m_liuInfo.Gz with the same formulas as GetGz,
    // and stores the Julian dates of the month's opening term and middle term. gDate gets no
    // longitude correction.
    short[] nTemp = new short[5];
    short k;
    int month;
    short jiaziyear;
    short[][] jies = new short[3][5];
    double juDate, juDate2;
    // ziShiFlag stays 0, so at hour 23 the day pillar always advances and the switch below leaves
    // k as computed.
    byte ziShiFlag = 0;

    // 流年
    juDate = m_yiConn.Cal2Julian(m_liuInfo.gDate);
    m_yiConn.GetJieQiDate(m_liuInfo.gDate[0], (short) 2, true, nTemp);
    juDate2 = m_yiConn.Cal2Julian(nTemp);
    jiaziyear = nTemp[0];
    if (juDate < juDate2) {
      jiaziyear--;
    }
    m_liuInfo.Gz[0] = (short) ((jiaziyear + 897 + 6000) % 60);

    // 流月
    month = m_yiConn.GetYue_SanJieQi(m_liuInfo.gDate, jies);
    k = (short) (m_liuInfo.Gz[0] % 10);
    if (k == 0)
      k = 10;
    if (k > 5)
      k = (short) (k - 5);
    k = (short) ((2 * k + 1) % 10);
    month = month - 3;
    if (month < 0)
      month = month + 12;
    k = (short) ((k + month) % 10);
    month = (month + 3) % 12;
    m_liuInfo.Gz[1] = m_yiConn.EncGanZhi(k, (short) month);
    m_liuInfo.dJieQi = m_yiConn.Cal2Julian(jies[0]);
    m_liuInfo.dZhongQi = m_yiConn.Cal2Julian(jies[1]);

    // 流日
    m_liuInfo.Gz[2] = (short) m_yiConn.GetRiZhu(m_liuInfo.gDate);
    if ((m_liuInfo.gDate[3] == 23) && (ziShiFlag < 2)) {
      m_liuInfo.Gz[2]++;
      m_liuInfo.Gz[2] = (short) (m_liuInfo.Gz[2] % 60);
    }

    // 流时
    k = (short) (m_liuInfo.Gz[2] % 10);
    month = m_liuInfo.gDate[3];
    if (k == 0)
      k = 5;
    if (month % 2 == 1)
      month = (month + 1) % 24;
    k = (short) ((2 * k - 1 + month / 2) % 10);
    month = (month / 2 + 1) % 12;
    k = m_yiConn.EncGanZhi(k, (short) month);
    if (m_liuInfo.gDate[3] == 23)
      switch (ziShiFlag) {
        case 1:
          k = (short) ((k - 12 + 60) % 60);
          break;
        case 2:
          k = (short) ((k + 12) % 60);
          break;
      }
    m_liuInfo.Gz[3] = k;
  }

    /**
     * Starting from the year hexagram of the target age, derives the month, day and hour hexagrams
     * with their changing lines and palaces into m_liuInfo slots 0, 1 and 2. Each step turns an
     * index into lines with GuaInd_Binary, flips one line and looks the result up with Qgg.
     */
    private void Calc_LiuGua() {
        short i;
        int iIndex;
        byte nGua[] = new byte[13];
        byte nDong[] = new byte[13];
        byte nGong[] = new byte[13];
        char cBin[] = new char[7];
        short dyy[] = new short[1];
        short dyx[] = new short[1];
        short nTemp[] = new short[5];

        //由流年卦推十二月卦，取流月卦
        GuaInd_Binary(m_info.tLiuNian[m_liuInfo.iAge].iGua, cBin);
        // Month 1 flips the line above the year's changing line. Months 3, 5 … 11 each flip the
        // line above the previous odd month's line, and each even month flips the line three above
        // its preceding odd month's line.
        iIndex = (m_info.tLiuNian[m_liuInfo.iAge].iDong + 1) % 6;
        i = (short) (5 - iIndex);
        if (cBin[i] == '1')
            cBin[i] = '2';
        else
            cBin[i] = '1';
        i = Qgg(cBin, dyy, dyx);
        nGong[1] = (byte) i;
        i = (short) ((i * 8 + dyy[0]) - 1);
        nGua[1] = (byte) i;
        nDong[1] = (byte) iIndex;
        for (int j = 3; j <= 11; j = j + 2) {
            GuaInd_Binary(nGua[j - 2], cBin);
            iIndex = (nDong[j - 2] + 1) % 6;
            i = (short) (5 - iIndex);
            if (cBin[i] == '1')
                cBin[i] = '2';
            else
                cBin[i] = '1';
            i = Qgg(cBin, dyy, dyx);
            nGong[j] = (byte) i;
            i = (short) ((i * 8 + dyy[0]) - 1);
            nGua[j] = (byte) i;
            nDong[j] = (byte) iIndex;
        }
        for (int j = 2; j <= 12; j = j + 2) {
            GuaInd_Binary(nGua[j - 1], cBin);
            iIndex = (nDong[j - 1] + 3) % 6;
            i = (short) (5 - iIndex);
            if (cBin[i] == '1')
                cBin[i] = '2';
            else
                cBin[i] = '1';
            i = Qgg(cBin, dyy, dyx);
            nGong[j] = (byte) i;
            i = (short) ((i * 8 + dyy[0]) - 1);
            nGua[j] = (byte) i;
            nDong[j] = (byte) iIndex;
        }
        // The month branch picks the entry: branch 3 gives 1, branch 2 gives 12 and branch 0 gives
        // 10, so branches 0..11 cover 1..12.
        iIndex = m_liuInfo.Gz[1] % 12 - 2;
        if (iIndex < 1) iIndex += 12;
        m_liuInfo.iGua[0] = nGua[iIndex];
        m_liuInfo.iDong[0] = nDong[iIndex];
        m_liuInfo.iGuaGong[0] = nGong[iIndex];

        //算日卦
        if (m_set.iRiGuaCalc != 0) {
            m_yiConn.Julian2Cal(m_liuInfo.dJieQi, nTemp);
            nTemp[3] = 12;
            nTemp[4] = 0;
            double dJuliana = m_yiConn.Cal2Julian(nTemp);
            for (int k = 0; k < 3; k++) nTemp[k] = m_liuInfo.gDate[k];
            double dJuliant = m_yiConn.Cal2Julian(nTemp);
            // The small constant added before truncation keeps a whole-day difference from
            // dropping to one less when the Julian subtraction lands just below it.
            iIndex = (int) (dJuliant - dJuliana + 0.00011574074074074075);
        } else iIndex = (int) (m_yiConn.Cal2Julian(m_liuInfo.gDate) - m_liuInfo.dJieQi);
        if (m_set.iRiGua != 0) {
            i = (short) (((iIndex / 5) % 6));
            nTemp[0] = m_liuInfo.iGua[0];
            nTemp[1] = i;
            nTemp[2] = m_liuInfo.iGuaGong[0];
            for (int k = 0; k <= (iIndex % 5); k++) {
                GuaInd_Binary(nTemp[0], cBin);
                nTemp[1] = (short) ((nTemp[1] + 1) % 6);
                i = (short) (5 - nTemp[1]);
                if (cBin[i] == '1') {
                    cBin[i] = '2';
                } else {
                    cBin[i] = '1';
                }
                i = Qgg(cBin, dyy, dyx);
                nTemp[2] = i;
                i = (short) (i * 8 + dyy[0] - 1);
                nTemp[0] = i;
            }
            m_liuInfo.iGua[1] = (byte) nTemp[0];
            m_liuInfo.iDong[1] = (byte) nTemp[1];
            m_liuInfo.iGuaGong[1] = (byte) nTemp[2];
        } else {
            GuaInd_Binary(m_liuInfo.iGua[0], cBin);
            // Otherwise there is a single flip of the month hexagram, on the month's changing line
            // moved up iIndex / 6 places.
            i = (short) (iIndex / 6);
            i = (short) ((m_liuInfo.iDong[0] + i) % 6);
            int j = 5 - i;
            if (cBin[j] == '1') {
                cBin[j] = '2';
            } else {
                cBin[j] = '1';
            }
            i = Qgg(cBin, dyy, dyx);
            m_liuInfo.iGuaGong[1] = (byte) i;
            i = (short) (i * 8 + dyy[0] - 1);
            m_liuInfo.iGua[1] = (byte) i;
            m_liuInfo.iDong[1] = (byte) (iIndex % 6);
        }

        if (m_set.iShiGua == 0) {
            //按时支从日卦逐爻起时卦
            int iShi = m_liuInfo.Gz[3] % 12;
            if (iShi == 0) iShi = 12;
            int iZxq;
            if (iShi >= 1 && iShi <= 6) iZxq = 1;
            else iZxq = -1;
            if (iShi > 6) iShi -= 6;
            nTemp[0] = m_liuInfo.iGua[1];
            nTemp[1] = m_liuInfo.iDong[1];
            nTemp[2] = m_liuInfo.iGuaGong[1];
            for (int k = 1; k <= iShi; k++) {
                GuaInd_Binary(nTemp[0], cBin);
                nTemp[1] = (short) ((nTemp[1] + iZxq + 6) % 6);
                i = (short) (5 - nTemp[1]);
                if (cBin[i] == '1') {
                    cBin[i] = '2';
                } else {
                    cBin[i] = '1';
                }
                i = Qgg(cBin, dyy, dyx);
                nTemp[2] = i;
                i = (short) (i * 8 + dyy[0] - 1);
                nTemp[0] = i;
            }
            m_liuInfo.iGua[2] = (byte) nTemp[0];
            m_liuInfo.iDong[2] = (byte) nTemp[1];
            m_liuInfo.iGuaGong[2] = (byte) nTemp[2];
        } else {
            //由日卦推十二时卦，按时支取时卦
            GuaInd_Binary(m_liuInfo.iGua[1], cBin);
            iIndex = (m_liuInfo.iDong[1] + 1) % 6;
            i = (short) (5 - iIndex);
            if (cBin[i] == '1')
                cBin[i] = '2';
            else
                cBin[i] = '1';
            i = Qgg(cBin, dyy, dyx);
            nGong[1] = (byte) i;
            i = (short) ((i * 8 + dyy[0]) - 1);
            nGua[1] = (byte) i;
            nDong[1] = (byte) iIndex;
            for (int j = 3; j <= 11; j = j + 2) {
                GuaInd_Binary(nGua[j - 2], cBin);
                iIndex = (nDong[j - 2] + 1) % 6;
                i = (short) (5 - iIndex);
                if (cBin[i] == '1')
                    cBin[i] = '2';
                else
                    cBin[i] = '1';
                i = Qgg(cBin, dyy, dyx);
                nGong[j] = (byte) i;
                i = (short) ((i * 8 + dyy[0]) - 1);
                nGua[j] = (byte) i;
                nDong[j] = (byte) iIndex;
            }
            for (int j = 2; j <= 12; j = j + 2) {
                GuaInd_Binary(nGua[j - 1], cBin);
                iIndex = (nDong[j - 1] + 3) % 6;
                i = (short) (5 - iIndex);
                if (cBin[i] == '1')
                    cBin[i] = '2';
                else
                    cBin[i] = '1';
                i = Qgg(cBin, dyy, dyx);
                nGong[j] = (byte) i;
                i = (short) ((i * 8 + dyy[0]) - 1);
                nGua[j] = (byte) i;
                nDong[j] = (byte) iIndex;
            }
            iIndex = m_liuInfo.Gz[3] % 12;
            if (iIndex == 0) iIndex = 12;
            m_liuInfo.iGua[2] = nGua[iIndex];
            m_liuInfo.iDong[2] = nDong[iIndex];
            m_liuInfo.iGuaGong[2] = nGong[iIndex];
        }
    }

    /**
     * Sets up the 流年 page for gDate and needs an earlier Run. It rejects a time before birth,
     * converts the date to lunar, computes the pillars and the age, and returns true only when
     * that age exists in tLiuNian and Calc_LiuGua has run. g_iPan becomes 1 as soon as the date
     * converts, even if the age check fails afterwards.
     */
    public boolean Run_LiuNian(short gDate[]) {
        short i;
        int iIndex;
        boolean bResult = false;
        boolean fTemp[] = new boolean[1];

        ReadSet();
        for (i = 0; i < 5; i++) m_liuInfo.gDate[i] = gDate[i];

        double dtm1 = m_yiConn.Cal2Julian(gDate);
        if (dtm1 < m_dtmpsat) {
            m_errMsg = "流年时间必须在出生时间后面！";
        } else if (GongLi_NongLi(gDate, m_liuInfo.nDate, fTemp)) {
            m_liuInfo.nlRun = fTemp[0];
            g_iPan = 1;
            this.GetGz_LiuPan();
            iIndex = m_liuInfo.gDate[0];
            // A date before the year-opening term counts as the previous year; age is measured
            // from iStartYear, with the start year as age 1.
            if ((iIndex + 897 + 6000) % 60 != m_liuInfo.Gz[0]) iIndex -= 1;
            m_liuInfo.iYear = (short) iIndex;
            m_liuInfo.iAge = (short) (m_liuInfo.iYear - m_info.iStartYear + 1);
            if (m_info.tLiuNian[m_liuInfo.iAge].iAge == 0) {
                m_errMsg = "河洛卦行运：不存在这个流年！";
            } else {
                this.Calc_LiuGua();
                bResult = true;
            }
        }
        return (bResult);
    }

    /**
     * Text form of the 流年 panel: date, weekday and age; the period, year, month, day and hour
     * hexagrams with their changing lines and palaces; the target pillars; the lunar date; and the
     * month's two term times.
     */
    public String Get_LiuNianString() {
        String str1, sGua, sYao;
        String stmp = "";
        int iGua = 0, iGuaGong = 0, iDong = 0, iZy, zTmp;
        int iYun = 0;
        int iAge, iTmp, iJq;
        short[] nTemp = new short[5];
        char cBin[] = new char[7];

        iAge = m_liuInfo.iAge;
        // Finds the period whose age range holds the target age; iYun stays 0 if none does.
        for (int i = 1; i <= 12; i++) {
            if (iAge >= m_info.tDaYun[i].iAge && iAge <= m_info.tDaYun[i].iAgeEnd) {
                iYun = i;
                break;
            }
        }

        if ((iTmp = m_liuInfo.gDate[0]) <= 0) iTmp -= 1;
        str1 = String.format("%d-%d-%d %d:%d ", iTmp, m_liuInfo.gDate[1], m_liuInfo.gDate[2],
                m_liuInfo.gDate[3], m_liuInfo.gDate[4]);
        iTmp = m_yiConn.GetWeek(m_liuInfo.gDate);
        str1 += String.format("%s %d岁\n", Global.Myweek[iTmp], iAge);

        for (int i = 0; i < 5; i++) {
            switch (i) {
                case 0: {
                    iGua = m_info.tDaYun[iYun].iGua;
                    iGuaGong = m_info.tDaYun[iYun].iGuaGong;
                    iDong = m_info.tDaYun[iYun].iDong;
                    stmp = "大运";
                }
                break;
                case 1: {
                    iGua = m_info.tLiuNian[iAge].iGua;
                    iGuaGong = m_info.tLiuNian[iAge].iGuaGong;
                    iDong = m_info.tLiuNian[iAge].iDong;
                    stmp = "流年";
                }
                break;
                case 2: {
                    iGua = m_liuInfo.iGua[0];
                    iGuaGong = m_liuInfo.iGuaGong[0];
                    iDong = m_liuInfo.iDong[0];
                    stmp = "流月";
                }
                break;
                case 3: {
                    iGua = m_liuInfo.iGua[1];
                    iGuaGong = m_liuInfo.iGuaGong[1];
                    iDong = m_liuInfo.iDong[1];
                    stmp = "流日";
                }
                break;
                case 4: {
                    iGua = m_liuInfo.iGua[2];
                    iGuaGong = m_liuInfo.iGuaGong[2];
                    iDong = m_liuInfo.iDong[2];
                    stmp = "流时";
                }
                break;
            }
            sGua = String.format("%s", Global.Gua64[iGua]);
            // 卦名不足四字时前补全角空格对齐
            if (sGua.length() < 4) sGua = "\u3000" + sGua;
            str1 += String.format("%s：%s ", stmp, sGua);
            GuaInd_Binary(iGua, cBin);
            iZy = 5 - iDong;
            // '0' is 0x30, so this gives 1..4, which is then folded into 1 (yang) or 2 (yin).
            zTmp = cBin[iZy] - 0x30;
            if (zTmp > 2) zTmp -= 2;
            if (zTmp == 1) sYao = "九";
            else sYao = "六";
            // 初爻、上爻爻位在前，其余爻位在后
            if (iZy != 5 && iZy != 0) str1 += sYao + YaoWeiName[5 - iZy];
            else str1 += YaoWeiName[5 - iZy] + sYao;
            str1 += String.format("(%s)", Global.Gx[iGuaGong]);
            str1 += ("\n");
            if (i == 0 || i == 2) {
                str1 += ("\n");
            }
        }
        str1 += ("\n");

        str1 += String.format("%s%s ", Global.Tiangan[m_liuInfo.Gz[0] % 10], Global.Dizhi[m_liuInfo.Gz[0] % 12]);
        str1 += String.format("%s%s ", Global.Tiangan[m_liuInfo.Gz[1] % 10], Global.Dizhi[m_liuInfo.Gz[1] % 12]);
        str1 += String.format("%s%s ", Global.Tiangan[m_liuInfo.Gz[2] % 10], Global.Dizhi[m_liuInfo.Gz[2] % 12]);
        str1 += String.format("%s%s\r\n", Global.Tiangan[m_liuInfo.Gz[3] % 10], Global.Dizhi[m_liuInfo.Gz[3] % 12]);
        str1 += String.format("%s年 ", m_yiConn.NumToHz(m_liuInfo.nDate[0]));
        stmp = String.format("%s月", m_yiConn.NumToHz(m_liuInfo.nDate[1]));
        if (m_liuInfo.nDate[1] == 1) stmp = "正月";
        if (m_liuInfo.nlRun) stmp = "闰" + stmp;
        stmp += (" ");
        str1 += stmp;
        stmp = String.format("%s\n", m_yiConn.NumToHz(m_liuInfo.nDate[2]));
        if (m_liuInfo.nDate[2] <= 10) stmp = "初" + stmp;
        str1 += stmp;
        // The term pair printed here is the opening term and the entry after it (the middle term),
        // while the birth report shows the next month's opening term.
        iJq = (m_liuInfo.Gz[1] % 12 - 2 + 12) % 12 * 2;
        str1 += String.format("%s", Global.JieQiName[iJq]);
        m_yiConn.Julian2Cal(m_liuInfo.dJieQi, nTemp);
        if ((iTmp = nTemp[0]) <= 0) iTmp -= 1;
        str1 += String.format(":%d-%d-%d %d:%d\n", iTmp, nTemp[1], nTemp[2], nTemp[3], nTemp[4]);
        iJq++;
        iJq = iJq % 24;
        str1 += String.format("%s", Global.JieQiName[iJq]);
        m_yiConn.Julian2Cal(m_liuInfo.dZhongQi, nTemp);
        if ((iTmp = nTemp[0]) <= 0) iTmp -= 1;
        str1 += String.format(":%d-%d-%d %d:%d\n", iTmp, nTemp[1], nTemp[2], nTemp[3], nTemp[4]);
        return (str1);
    }

    /**
     * Redraws the current page on the offscreen canvas; can and paint are used only for the final
     * copy. It then copies the top of the bitmap onto can starting at Global.MyMenuHei, clipped to
     * the height left in iHei. Page 0 shows the chart, plus the 流年 panel when g_iPan is 1; page n
     * of 1 or more shows periods 6(n - 1) + 1 to 6n. The bitmap must already exist from Run.
     */
    public void Draw_PanShi(Canvas can, Paint paint, int iWid, int iHei) {

        ReadSet();
        if (g_iPanPage == 0) {
            switch (g_iPan) {
                case 0:
                    DrawHeLuoPan(m_scCanvas, m_sPaint, m_scrWid, m_scrHei);
                    break;
                case 1:
                    DrawHeLuoPan(m_scCanvas, m_sPaint, m_scrWid, m_scrHei);
                    Draw_LiuNianGuaInfo(m_scCanvas, m_sPaint);
                    break;
            }
        } else {
            this.Draw_DaYun_LiuNian(m_scCanvas, m_sPaint, m_scrWid, m_scrHei, (g_iPanPage - 1) * 6 + 1);
        }
        Rect sRect = new Rect();
        Rect dRect = new Rect();
        int sTop = 0;
        int dTop = Global.MyMenuHei;
        dRect.left = 0;
        dRect.right = iWid;
        dRect.top = dTop;
        sRect.left = 0;
        sRect.right = iWid;
        sRect.top = sTop;
        // Copies m_scRect's height, or less when the area below the menu is shorter.
        int iHei1 = m_scRect.bottom - sTop;
        if (iHei1 > (iHei - dRect.top)) iHei1 = (iHei - dRect.top);
        dRect.bottom = dRect.top + iHei1;
        sRect.bottom = sRect.top + iHei1;
        can.drawBitmap(m_scBitmap, sRect, dRect, paint);
    }

	/**
	 * Clears the chart area and draws the two header lines, first date and lunar date, then name
	 * and pillars, before Draw_PaiGua continues below them. Each row moves y down by the text
	 * height plus LH.
	 */
	private void DrawHeLuoPan(Canvas can, Paint paint, int wid, int hei) {
		Rect rc = new Rect();
		String stmp;
		String str1;

		ReadSet();
		paint.setColor(Global.BkColor);
		paint.setStyle(Paint.Style.FILL);

		can.drawRect(m_scRect, paint);
		paint.setAntiAlias(true);

		Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
		paint.setTypeface(font);
		paint.setTextSize(m_fontSize);
		paint.setColor(Color.BLACK);

		stmp = "国";
		paint.getTextBounds(stmp, 0, stmp.length(), rc);
		// LH becomes half the height of one full-width character at the current font size.
		LH = rc.height() / 2;

		int y = 3;
		int x = 3;
		str1 = "";
		stmp = String.format("%s月", m_yiConn.NumToHz(Nda[1]));
		if (Nda[1] == 1) {
			stmp = "正月";
		}
		if (m_input.nlrun)
			stmp = "闰" + stmp;
		
		str1 += stmp;
		stmp = String.format("%s", m_yiConn.NumToHz(Nda[2]));
		if (Nda[2] <= 10) {
			stmp = "初" + stmp;
		}
		str1 += stmp;

		if (m_set.iDate == 0) {
			// 北京时间
			stmp = String.format("%d-%d-%d %d:%d　%s　%s(北京时间)", Gda[0], Gda[1],
					Gda[2], Gda[3], Gda[4],
					Global.Myweek[m_yiConn.GetWeek(Gda)], str1);
			paint.getTextBounds(stmp, 0, stmp.length(), rc);
			y += rc.height() + LH;
			can.drawText(stmp, x, y, paint);
		} else {
			// 真太阳时或地方时
			stmp = String.format("%d-%d-%d %d:%d　%s　%s", Gda[0], Gda[1],
					Gda[2], Gda[3], Gda[4],
					Global.Myweek[m_yiConn.GetWeek(Gda)], str1);
			if (m_set.iDate == 1) {
				stmp = stmp + "(真太阳时)";
			} else {
				stmp = stmp + "(地方时)";
			}
			paint.getTextBounds(stmp, 0, stmp.length(), rc);
			y += rc.height() + LH;
			can.drawText(stmp, x, y, paint);
		}

		if (m_input.sex)
			str1 = "乾:";
		else
			str1 = "坤:";

		stmp = String.format("%s　", String.valueOf(m_input.name).trim());
		str1 += stmp;
		stmp = String.format("%s%s年　", Global.Tiangan[(m_info.Gz[0]) % 10],
				Global.Dizhi[m_info.Gz[0] % 12]);
		str1 += stmp;
		stmp = String.format("%s%s月　", Global.Tiangan[(m_info.Gz[1]) % 10],
				Global.Dizhi[m_info.Gz[1] % 12]);
		str1 += stmp;
		stmp = String.format("%s%s日　", Global.Tiangan[(m_info.Gz[2]) % 10],
				Global.Dizhi[m_info.Gz[2] % 12]);
		str1 += stmp;
		stmp = String.format("%s%s时", Global.Tiangan[(m_info.Gz[3]) % 10],
				Global.Dizhi[m_info.Gz[3] % 12]);
		str1 += stmp;

		paint.getTextBounds(str1, 0, str1.length(), rc);
		y += rc.height() + LH;
		paint.setColor(Color.RED);
		can.drawText(str1, x, y, paint);
		Draw_PaiGua(can, paint, y);
	}

	/**
	 * Draws each hexagram as a title followed by six rows from top to bottom. A row shows the six
	 * spirit, any hidden line, the line symbol, relation, stem, branch and element, the 世 or 应
	 * mark, the 元 mark and the age range. It writes liuShen and the relations in zYao/bYao[1] back
	 * into m_info.gua, and the 后天 rows reuse the spirits stored during the 先天 rows, so that order
	 * matters. The final y is left in m_iBenBottom.
	 */
	private void Draw_PaiGua(Canvas can, Paint paint, int yTop) {
		String stmp;
		String stmptmp;
		String send;
		int temp1, temp2, temp3;
		Rect rc = new Rect();
		int x, y;
		int[][] fushen = new int[][] { { -1, -1 }, { -1, -1 } };

		Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
		paint.setTypeface(font);

		paint.setTextSize(m_fontSize);
		paint.setColor(Color.BLACK);

		// The day stem picks the spirit of the bottom line: stems 1 and 2 give 1, 3 and 4 give 2,
		// 5 gives 3, 6 gives 4, 7 and 8 give 5, and 9 and 0 give 0. The top row starts at (that +
		// 5) % 6 and counts down.
		temp1 = m_info.gua.Gz[2] % 10;

		switch (temp1) {
		case 5:
			temp3 = 3;
			break;
		case 6:
			temp3 = 4;
			break;
		default:
			if (temp1 % 2 == 1)
				temp1 = (temp1 + 1) % 10;
			temp3 = temp1 / 2;
			if (temp3 == 4)
				temp3 = 5;
			break;
		}
		int liushen = (temp3 + 5) % 6;

		for (int k = 0; k < 2; k++)
			for (int k2 = 0; k2 < 2; k2++)
				fushen[k][k2] = m_info.gua.fuShen[k][k2];

		x = 2;
		y = 2 + yTop;
		temp1 = m_info.gua.gua[0].index * 8 + m_info.gua.gua[0].gIndex - 1;
		send = String.format("先天:%s", Global.Gua64[temp1]);
		send += String.format("(%s", Global.Gx[m_info.gua.gua[0].index]);
		if (m_info.gua.gua[0].gIndex == 7)
			send += "-游)";
		else if (m_info.gua.gua[0].gIndex == 8)
			send += "-归)";
		else
			send += ")";

		send += String.format(" 正:%s　反:%s", Global.Gua64[m_info.xianZheng],
				Global.Gua64[m_info.xianFan]);

		paint.setColor(Color.rgb(0x80, 0x00, 0x00));
		paint.getTextBounds(send, 0, send.length(), rc);
		y += rc.height() + LH;
		can.drawText(send, x, y, paint);
		y += 2;
		paint.setColor(Color.BLUE);

		for (int k = 1; k <= 6; k++) {
			if (m_set.naGan) {
				stmp = String.format("%s", Ls_2[liushen]);
			} else {
				stmp = String.format("%s", Ls[liushen]);
			}
			m_info.gua.liuShen[6 - k] = (byte) liushen;
			liushen--;
			if (liushen < 0) {
				liushen = 5;
			}

			// A row that matches a recorded hidden line shows that line's relation, stem and
			// branch. When there is no hidden line at all, a single space is added; otherwise
			// padding keeps the columns aligned.
			if ((fushen[0][0] == k) || (fushen[1][0] == k)) {// 取伏神			
				if (k == fushen[0][0]) {
					temp2 = 0;
				} else {
					temp2 = 1;
				}
				
				temp3 = DiZhiwx[fushen[temp2][1]] / 2 - m_info.gua.gua[0].wXing;
				if (temp3 < 0)
					temp3 += 5;
				// Palace rows 0 and 7 add 2 to the stem in the lower three rows (k > 3), matching
				// MakeGuaText.
				byte naGan = NaGan[m_info.gua.gua[0].index];
				if (m_info.gua.gua[0].index == 0 || m_info.gua.gua[0].index == 7 ){
					if (k >3)
						naGan = (byte) ((naGan+2)%10);
				}
				
				stmp += String.format("%s", Global.LLq2[temp3]);
				if(m_set.naGan)
					stmp += Global.Tiangan[naGan];
				stmp += String.format("%s", Global.Dizhi[fushen[temp2][1]]);
			}else if( (fushen[0][0] <= -1) && (fushen[1][0] <= -1) ){//无飞神伏神
				stmp += "　";
			}
			else {
				if(m_set.naGan)
				stmp += "　　　";
				else
					stmp += "　　";
			}			

			// Row k uses char k - 1, counted from the top, but branch slot 6 - k, counted from the
			// bottom.
			temp1 = (short) (m_info.xianGua[k - 1] - 0x30);
			stmp += String.format("%s", Fuhao[temp1 - 1]);
			temp3 = DiZhiwx[m_info.gua.zYao[0][6 - k]] / 2
					- m_info.gua.gua[0].wXing;
			if (temp3 < 0)
				temp3 += 5;
			m_info.gua.zYao[1][6 - k] = (byte) temp3;
			if (m_set.naGan)
				stmp += String.format("%s", Global.LLq2[temp3]);
			else
				stmp += String.format("%s", Global.LLq[temp3]);
			if(m_set.naGan)
				stmp += Global.Tiangan[m_info.gua.zYao[2][6 - k]];
			stmp += String.format("%s%s ", Global.Dizhi[m_info.gua.zYao[0][6 - k]],
							Global.WuxingJ[DiZhiwx[m_info.gua.zYao[0][6 - k]] / 2]);
			stmptmp = "";
			// shi and ying count from the bottom, so row 6 - shi carries the 世 mark.
			if (k == 6 - m_info.gua.gua[0].shi)
				stmptmp = "世";
			else if (k == 6 - m_info.gua.gua[0].ying)
				stmptmp = "应";
			if (stmptmp.length() > 0) {
				stmp += String.format("%s　", stmptmp);
			}else{
				stmp += "　　";
			}
			
			if(m_info.xianYuan == 6 - k){
				stmp += "元　";
			}else{
				stmp += "　　";
			}

			// Start age of this line, ending 8 years later for a yang line and 5 for any other;
			// both are printed with at least two digits.
			temp1 = m_info.xianAge[6 - k];
			if (m_info.xianGua[k - 1] == 0x31) {
				temp2 = temp1 + 8;
			} else {
				temp2 = temp1 + 5;
			}

			if (temp1 < 10)
				stmp += String.format("0%d--", temp1);
			else
				stmp += String.format("%d--", temp1);
			if (temp2 < 10)
				stmp += String.format("0%d岁", temp2);
			else
				stmp += String.format("%d岁", temp2);

			paint.getTextBounds(stmp, 0, stmp.length(), rc);
			y += rc.height() + LH;
			can.drawText(stmp, x, y, paint);
		}

		fushen[0][0] = -1;
		fushen[0][1] = -1;
		fushen[1][0] = -1;
		fushen[1][1] = -1;
		int indx=-1;

		boolean bFound;
		// The 后天 hidden lines are recomputed here with the same walk as in MakeGuaText rather than
		// read from m_info.gua.fuShen.
		for (int i = 0; i < 6; i++) {
			bFound = false;
			for (int k = 0; k < 6; k++) {
				temp1 = DiZhiwx[m_info.gua.bYao[0][k]]/2 - m_info.gua.gua[2].wXing;
				if (temp1 < 0)temp1 +=5;
				if (temp1 == i) {
					bFound = true;
					break;
				}
			}
			//如果没有找到对应的同类的老爻。开始遍历后天卦体找飞神伏神
			if(bFound == false){
				temp1 = m_info.gua.gua[2].index;
				if ((temp1 == 0) || (temp1 == 3) || (temp1 == 5)
							|| (temp1 == 6)) { // 阳宫
						temp2 = 1;
					} else {
						temp2 = -1;
					}
					temp3 = Lqcy[temp1];
					for (int k = 0; k < 6; k++) {
						temp1 = DiZhiwx[temp3] / 2 - m_info.gua.gua[2].wXing;
						if (temp1 < 0)
							temp1 += 5;
						if( temp1 == i ){
							indx++;
							fushen[indx][0] = 6 - k;
							fushen[indx][1] = temp3;
						}
						temp3 += 2 * temp2;
						temp3 = (temp3 + 12) % 12;
					}
			}
		}

		temp1 = m_info.gua.gua[2].index * 8 + m_info.gua.gua[2].gIndex - 1;
		send = String.format("后天:%s", Global.Gua64[temp1]);
		send += String.format("(%s", Global.Gx[m_info.gua.gua[2].index]);
		if (m_info.gua.gua[2].gIndex == 7)
			send += "-游)";
		else if (m_info.gua.gua[2].gIndex == 8)
			send += "-归)";
		else
			send += ")";

		send += String.format(" 正:%s　反:%s", Global.Gua64[m_info.houZheng],
				Global.Gua64[m_info.houFan]);
		paint.setColor(Color.rgb(0x80, 0x00, 0x00));
		paint.getTextBounds(send, 0, send.length(), rc);
		y += rc.height() + LH;
		can.drawText(send, x, y, paint);
		y += 2;
		paint.setColor(Color.BLUE);
		for (int k = 1; k <= 6; k++) {
			liushen = m_info.gua.liuShen[6-k];
			if (m_set.naGan) {
				stmp = String.format("%s", Ls_2[liushen]);
			} else {
				stmp = String.format("%s", Ls[liushen]);
			}			
			
			if ((fushen[0][0] == k) || (fushen[1][0] == k)) {// 取伏神			
				if (k == fushen[0][0]) {
					temp2 = 0;
				} else {
					temp2 = 1;
				}
				
				temp3 = DiZhiwx[fushen[temp2][1]] / 2 - m_info.gua.gua[2].wXing;
				if (temp3 < 0)
					temp3 += 5;
				byte naGan = NaGan[m_info.gua.gua[2].index];
				if (m_info.gua.gua[2].index == 0 || m_info.gua.gua[2].index == 7 ){
					if (k > 3)
						naGan = (byte) ((naGan+2)%10);
				}

				stmp += String.format("%s", Global.LLq2[temp3]);
				if (m_set.naGan)
					stmp += Global.Tiangan[naGan];
				stmp += String.format("%s", Global.Dizhi[fushen[temp2][1]]);
			}else if( (fushen[0][0] <= -1) && (fushen[1][0] <= -1) ){//无飞神伏神
				stmp += "　";
			}
			else {
				if(m_set.naGan)
					stmp += "　　　";
				else
					stmp += "　　";
			}

			temp1 = (short) (m_info.houGua[k - 1] - 0x30);
			stmp += String.format("%s", Fuhao[temp1 - 1]);
			temp3 = DiZhiwx[m_info.gua.bYao[0][6 - k]] / 2
					- m_info.gua.gua[2].wXing;
			if (temp3 < 0)
				temp3 += 5;
			m_info.gua.bYao[1][6 - k] = (byte) temp3;
			if(m_set.naGan)
				stmp += String.format("%s", Global.LLq2[temp3]);
			else
				stmp += String.format("%s", Global.LLq[temp3]);
			if(m_set.naGan)
				stmp += Global.Tiangan[m_info.gua.bYao[2][6 - k]];
			stmp += String.format("%s%s ", Global.Dizhi[m_info.gua.bYao[0][6 - k]],
					Global.WuxingJ[DiZhiwx[m_info.gua.bYao[0][6 - k]] / 2]);
			stmptmp = "";
			if (k == 6 - m_info.gua.gua[2].shi)
				stmptmp = "世";
			else if (k == 6 - m_info.gua.gua[2].ying)
				stmptmp = "应";
			if (stmptmp.length() > 0) {
				stmp += String.format("%s　", stmptmp);
			}else{
				stmp += "　　";
			}
			
			if(m_info.houYuan == 6 - k){
				stmp += "元　";
			}else{
				stmp += "　　";
			}

			temp1 = m_info.houAge[6 - k];
			if (m_info.houGua[k - 1] == 0x31) {
				temp2 = temp1 + 8;
			} else {
				temp2 = temp1 + 5;
			}

			if (temp1 < 10)
				stmp += String.format("0%d--", temp1);
			else
				stmp += String.format("%d--", temp1);
			if (temp2 < 10)
				stmp += String.format("0%d岁", temp2);
			else
				stmp += String.format("%d岁", temp2);
			paint.getTextBounds(stmp, 0, stmp.length(), rc);			
			y += rc.height() + LH;
			can.drawText(stmp, x, y, paint);
		}

		m_iBenBottom = y;
	}

	/**
	 * Draws the 流年 panel below m_iBenBottom: date, weekday, lunar date and age, then the target
	 * pillars, then the five hexagrams two per row, then the month's two term times. It needs
	 * m_liuInfo filled by Run_LiuNian.
	 */
	private void Draw_LiuNianGuaInfo(Canvas can,Paint paint)
	{
		Rect rc = new Rect();
		char[] cBin = new char[7];
		short[] nTemp=new short[5];
		Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
		paint.setTypeface(font);
		
		//------------------------------------
		// 写流年数据
		//------------------------------------
		int x,y;
		paint.setTextSize(m_fontSize);
		paint.setColor(Color.BLACK);
		String stmp="国";
		paint.getTextBounds(stmp, 0, stmp.length(), rc);
		int wWid,wHei;
		wWid=rc.width();
		wHei=rc.height();
		x=3;
		// The row gap is a quarter of one character's height.
		int iLineNum=wHei/4;
		int iYun=0;
		int iGua=0,iGuaGong=0,iDong=0;
		int iAge=m_liuInfo.iAge;
		int i;
		for(i=1; i<=12; i++)
		{   // 求岁数在那一个大运之中
			if((iAge>=m_info.tDaYun[i].iAge) && (iAge<=m_info.tDaYun[i].iAgeEnd)) {
				iYun=i;
				break;
			}			
		}
		
		// Starts one character height below the bottom of the chart.
		y=m_iBenBottom+wHei;
		stmp="";
		String strLink="";
		// 首先写出公元日期
		int num=m_liuInfo.gDate[0]; 
		if(num<=0) num=num-1;
		stmp=String.format("%d-%d-%d %d:%d ", num,m_liuInfo.gDate[1], m_liuInfo.gDate[2], m_liuInfo.gDate[3],m_liuInfo.gDate[4]);
		num=m_yiConn.GetWeek(m_liuInfo.gDate); // 周数
		strLink=stmp+String.format("%s，", Global.Myweek[num]);
		// 接着写农历日期
		stmp=String.format("%s月", m_yiConn.NumToHz(m_liuInfo.nDate[1]));
		if(m_liuInfo.nDate[1]==1) stmp="正月";		
		if(m_liuInfo.nlRun) stmp="闰"+stmp;
		strLink=strLink+stmp;
		stmp=String.format("%s", m_yiConn.NumToHz(m_liuInfo.nDate[2]));
		if(m_liuInfo.nDate[2]<=10) stmp="初"+stmp;
		strLink=strLink+stmp;	
		// 接着写虚岁
		strLink=strLink+String.format("，%d岁",iAge);
		
		paint.setColor(Color.rgb(0, 128, 0));
		can.drawText(strLink, x, y+wHei,paint);
		y=y+wHei+iLineNum;
		// 写四柱：干支
		strLink="";
		stmp=String.format("%s%s年　", Global.Tiangan[m_liuInfo.Gz[0]%10],
				Global.Dizhi[m_liuInfo.Gz[0]%12]);
		strLink=strLink+stmp;
		stmp=String.format("%s%s月　", Global.Tiangan[m_liuInfo.Gz[1]%10],
				Global.Dizhi[m_liuInfo.Gz[1]%12]);
		strLink=strLink+stmp;
		stmp=String.format("%s%s日　", Global.Tiangan[m_liuInfo.Gz[2]%10],
				Global.Dizhi[m_liuInfo.Gz[2]%12]);
		strLink=strLink+stmp;
		stmp=String.format("%s%s时", Global.Tiangan[m_liuInfo.Gz[3]%10],
				Global.Dizhi[m_liuInfo.Gz[3]%12]);
		strLink=strLink+stmp;
		can.drawText(strLink, x, y+wHei,paint);
		y=y+wHei+2*iLineNum;
		
		// 写大运、流年、流月、流日、流时的卦
		strLink="";
		for(i=0; i<5; i++)
		{
			switch(i)
			{
			case 0:
				iGua=m_info.tDaYun[iYun].iGua;
				iGuaGong=m_info.tDaYun[iYun].iGuaGong;
				iDong=m_info.tDaYun[iYun].iDong;
				stmp="大运";
				break;
			case 1:
				iGua=m_info.tLiuNian[iAge].iGua;
				iGuaGong=m_info.tLiuNian[iAge].iGuaGong;
				iDong=m_info.tLiuNian[iAge].iDong;
				stmp="流年";
				break;
			case 2:
				iGua=m_liuInfo.iGua[0];
				iGuaGong=m_liuInfo.iGuaGong[0];
				iDong=m_liuInfo.iDong[0];
				stmp="流月";
				break;
			case 3:
				iGua=m_liuInfo.iGua[1];
				iGuaGong=m_liuInfo.iGuaGong[1];
				iDong=m_liuInfo.iDong[1];
				stmp="流日";
				break;
			case 4:
				iGua=m_liuInfo.iGua[2];
				iGuaGong=m_liuInfo.iGuaGong[2];
				iDong=m_liuInfo.iDong[2];
				stmp="流时";
				break;
			default:
				break;
			}
			String str1=String.format("%s", Global.Gua64[iGua]);
			strLink=strLink+String.format("%s:%s ", stmp, str1);
			GuaInd_Binary(iGua, cBin);
			int t3=5-iDong;
			int t4=cBin[t3]-'0';
			if(t4>2) t4-=2;
			// 阳爻称九，阴爻称六
			if(t4==1) str1="九";
			else str1="六";
			if(t3!=5 && t3!=0) strLink=strLink+String.format("%s%s", str1, YaoWeiName[5-t3]);
			else strLink=strLink+String.format("%s%s", YaoWeiName[5-t3], str1);
			strLink=strLink+String.format("(%s)", Global.Gx[iGuaGong]);
			// 每行写两项
			if(i%2==1) {
				can.drawText(strLink, x, y+wHei,paint);
				y=y+wHei+iLineNum;
				strLink="";
			}
			else if(i!=4) strLink=strLink+"，";
		}
		can.drawText(strLink, x, y+wHei,paint);
		y=y+wHei+2*iLineNum;
		
		// 写本月节气、中气时间
		i=(m_liuInfo.Gz[1]%12-2+12)%12*2;
		String str1=String.format("%s", Global.JieQiName[i]);
		m_yiConn.Julian2Cal(m_liuInfo.dJieQi, nTemp);
		num=nTemp[0];
		if(num<=0) num=num-1;
		str1=str1+String.format(":%d-%d-%d %d:%d，", num, nTemp[1], nTemp[2], nTemp[3], nTemp[4]);
		i=(i+1)%24;
		str1=str1+String.format("%s", Global.JieQiName[i]);
		m_yiConn.Julian2Cal(m_liuInfo.dZhongQi, nTemp);
		num=nTemp[0];
		if(num<=0) num=num-1;
		str1=str1+String.format(":%d-%d-%d %d:%d", num, nTemp[1], nTemp[2], nTemp[3], nTemp[4]);
		can.drawText(str1, x, y+wHei,paint);
	}

	/**
	 * Draws six periods starting at iYun as columns of width wid / 6. Each column shows a header,
	 * the period hexagram with its changing line, the palace and start age, and the start year,
	 * then up to nine years with cycle pillar, hexagram, line, palace and age. The font is 5
	 * smaller than the chart's.
	 */
	private void Draw_DaYun_LiuNian(Canvas can,Paint paint,int wid,int hei,int iYun)
	{
		int x,y,y1=0,iAge;
		String stmp="";
		String strLink="";
		Rect rc=new Rect();
		String[] cyun={"一","二","三","四","五","六","七","八","九","十","十一","十二"};
		ReadSet();
		paint.setColor(Global.BkColor);
		paint.setStyle(Paint.Style.FILL);
		can.drawRect(m_scRect, paint);  
				
		paint.setAntiAlias(true);
		Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
		paint.setTypeface(font);
		paint.setTextSize(m_fontSize-5);
		paint.setColor(Color.BLACK);
		stmp="国";
		paint.getTextBounds(stmp, 0, stmp.length(), rc);
		int wWid,wHei;
		wWid=rc.width();
		wHei=rc.height();
		x=3;
		int iLineGe=wHei/10;
		y=3;
		int num=(hei-Global.MyMenuHei)/9/wHei;
		if(num<1) num=1;
		int i=num*wHei;
		int geWid=wid/6; // 宽
		
		// 写年龄
		paint.setColor(Color.BLUE);
		for(i=0; i<6; i++)
		{
			int iii=i+iYun-1;
			// 写第几运
			if(iii<10) stmp=String.format("第%s运",cyun[iii]);
			else stmp=String.format("%s运",cyun[iii]);
			// Centers a three-character item in its column.
			x=i*geWid+(geWid-wWid*3)/2;
			can.drawText(stmp, x, y+wHei,paint);
		}
		y=y+wHei+iLineGe;
		// 写掛象
		paint.setColor(Color.BLACK);
		int i1;
		for(i=0; i<6; i++)
		{
			i1=i+iYun;
			TXingYunData pData = m_info.tDaYun[i1];
			x=i*geWid+(geWid-wWid*3)/2;
			y1=y;
			// 写掛象
			stmp=String.format("%s",Global.C64GuaJ[pData.iGua]);
			if(stmp.length()==1) stmp="　"+stmp;
			strLink=String.format("%s%s",YaoWeiName[pData.iDong],stmp);
			can.drawText(strLink, x, y1+wHei,paint);
			y1=y1+wHei+iLineGe;
			// 写岁数
			if(pData.iAge<100) {
				if(pData.iAge<10) stmp=String.format(" %d", pData.iAge);
				else stmp=String.format("%d", pData.iAge);
				stmp="　"+stmp;
			}
			else stmp=String.format(" %d", pData.iAge);
			stmp=stmp+"　";
			// 写宮
			strLink=String.format("%s%s",Global.Gx[pData.iGuaGong],stmp);
			can.drawText(strLink, x, y1+wHei,paint);
			y1=y1+wHei+iLineGe;
			// 写年
			num=pData.iYear;
			if(num<=0) num=num-1;
			stmp=String.format("%d", num);
			while(stmp.length()<4) { stmp=" "+stmp; }
			can.drawText(stmp, x, y1+wHei,paint);		
		}
		y=(int)(y1+wHei*1.3); // 稍向下偏移

		int i2;
		// 流年内容
		for(i2=0; i2<9; i2++)
		{  
		    int iiY=y+((wHei+iLineGe)*3+wHei/5)*i2;
			for(i1=0; i1<6; i1++)
			{
				int iii=i1+iYun;
				x=i1*geWid+(geWid-wWid*3)/2;
				iAge=m_info.tDaYun[iii].iAge+i2;
				// Years past the period's end are left blank, so six-year columns stop after six
				// rows.
				if(iAge>m_info.tDaYun[iii].iAgeEnd) continue; //该年不在有效期内
				TXingYunData pData = m_info.tLiuNian[iAge];
				y1=iiY;
				stmp=String.format("%s%s　", Global.Tiangan[pData.iGanZhi%10],
						Global.Dizhi[pData.iGanZhi%12]);
				paint.setColor(Color.RED);
				can.drawText(stmp, x, y1+wHei,paint);
				paint.setColor(Color.BLACK);
				y1=y1+wHei+iLineGe;
				stmp=String.format("%s",Global.C64GuaJ[pData.iGua]);
				if(stmp.length()==1) stmp=stmp+"　";
				strLink=String.format("%s%s　",stmp,YaoWeiName[pData.iDong]);
				can.drawText(strLink, x, y1+wHei,paint);
				y1=y1+wHei+iLineGe;
				// 岁数
				if(iAge<100) {
					if(iAge<10) stmp=String.format(" %d", iAge);
					else stmp=String.format("%d", iAge);
					stmp="　"+stmp;
				}
				else stmp=String.format(" %d", iAge);
				stmp=stmp+"　";
				// 写宮
				strLink=String.format("%s%s",Global.Gx[pData.iGuaGong],stmp);
				can.drawText(strLink, x, y1+wHei,paint);
			}
		}
	}

	/**
	 * Runs the whole chart pipeline in order and returns false, with m_errMsg set, only when the
	 * date conversion fails. The offscreen bitmap is created at m_scrWid by m_scrHei only while
	 * none exists; later calls update m_scRect but keep the same bitmap.
	 */
	public boolean Run(TMlInfo pMingLi) 
	{
		m_input.CopyData(pMingLi); // 数据拷贝
		ReadSet(); // 读排盘设置
		// 数据 转换  公历：阴历：干支
		if(DateConvert()==false) return false;
		g_iPan=0;
		m_info = new THeLuoInfo(); // 清掉上一盘的大运流年
		// 得到干支, 并算年龄
		GetGz();
		// 计算河洛六爻
		CalHeLuoInfo();
		// 计算星运
		Calc_XingYunData();
		// 计算藏乎数据
		Calc_CangPingNum(m_info.Gz[2],m_info.Gz[3],m_info.iCangNum);
		// 连接河洛排盘
		LinkHeLuoPan();
		m_scRect.left = 0;
		m_scRect.right = m_scrWid;
		m_scRect.top = 0;
		m_scRect.bottom = m_scrHei;
		// 创建内存画布
		if(m_scBitmap==null || m_scCanvas == null) {
			m_scBitmap = Bitmap.createBitmap(m_scRect.width(), m_scRect.height( ), Bitmap.Config.ARGB_8888);
			m_scCanvas = new Canvas();
			m_scCanvas.setBitmap(m_scBitmap);
		}
		return true;
	}

	// 得到流年数组
	public void LiuNianStringArray(ArrayAdapter<String> ad)
	{
		// Adds one "<age>岁 <year>年" entry to ad for each age from 1 to the total span of both
		// hexagrams, at 9 years per yang line and 6 per other line, using the same year base as
		// MakeYunText.
		int i,count=0;
		for(i=0; i<6; i++)
		{
			if(m_info.xianGua[i]=='1') count+=9;
			else count+=6;
			if(m_info.houGua[i]=='1') count+=9;
			else count+=6;
		}
		String stmp="";
		int Gda0=Gda[0];
		if((Gda0+897+6000)%60!=m_info.Gz[0]) Gda0--;
		Gda0--;
		for(i=1; i<=count; i++)
		{
			stmp=String.format("%d岁 %d年",i,Gda0+i);
			ad.add(stmp);
		}		
	}

	// 得到干支数据
	public void LetGanZhi(short[] ganZhi)
	{
		// Copies the four birth pillars into ganZhi, which needs at least 4 slots.
		int i;
		for(i=0; i<4; i++)
		{
			ganZhi[i]=m_info.Gz[i];
		}
	}
} // MHeLuoPan.java

package My.MelteNex.HeLuoYi;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ArrayAdapter;

public class MHeLuoPan
{
    private static final byte lqFmu = 4;
    private static final byte lqGgui = 3;
    private static final byte lqQcai = 2;
    private static final byte lqXdi = 0;
    private static final byte lqZsun = 1;
    private static final byte wuHuo = 2;
    private static final byte wxJin = 4;
    private static final byte wxMu = 1;
    private static final byte wxShui = 0;
    private static final byte wxTu = 3;

    public String   m_strOut;
    public int      m_scrWid,m_scrHei;

//画版
    public Bitmap   m_scBitmap;
    private Canvas  m_scCanvas;
    private Rect    m_scRect;
    private Paint   m_sPaint;
    private int     m_fontSize;
    private int     m_iBenBottom;

    private  int   LH = 15;

//Field:
    private char[][] Xtg = new char[8][4]; // three-digit line patterns of the eight trigrams
    private byte[]  Lqcy;
    private short[]  Gda ; // 0-Year, 1-Month, 2-Day, 3-Hour, 4-Minute
    private short[]  Nda  ;
    private short[]  Gda2 ;


    private MYiDateEx    m_yiConn ;
    private TMlInfo      m_input;
    private THeLuoInfo   m_info;
    private TSetHeLuo    m_set;

    public  String m_errMsg;
    private double  m_dtmpsat;

    private THeLuo_LiuNianInfo  m_liuInfo;

//static
// Data:
    private static final String[] Ls={"玄武","青龙","朱雀","勾陈","螣蛇","白虎"};
    private static final String[] Ls_2 = {"玄","龙","雀","勾","蛇","虎"};
    private static final String[] Wang= {"旺","相","休","囚","死"};

    private final byte[]  TianShu  = {2, 6, 2, 8, 7, 1, 9, 3, 4, 6};
    private final byte[][] DiShu = {
               {1, 6}, {1, 6}, {5, 10}, {3, 8}, {3, 8}, {5, 10},
	           {2, 7}, {2, 7}, {5, 10}, {4, 9}, {4, 9}, {5, 10}  } ;

    private static final byte[] DiZhiwx  = {0, 1, 6, 3, 2, 7, 4, 5, 6, 9, 8, 7  };
    private static final byte[] Tianganwx = { 0, 3, 2, 5, 4, 7, 6, 9, 8, 1 };
    private static final byte[] Xtwx = {4, 4, 2, 1, 1, 0, 3, 3 };
    private static final String[] Fuhao2 = { "▅▅▅▅▅▅  ", "▅▅　▅▅　", "▅▅▅▅▅ 阳", "▅▅　▅▅阴" };
    private static final String[] Fuhao = { "．", "：", " ○ ", " × " };
    private static final String[] Guafang = {"西北", "西", "南", "东", "东南", "北","东北",  "西南" };
    private static final byte[] NaGan = { 9,4, 6, 7, 8, 5, 3, 0 };
    private static final String[] HouGuaFu= { "121", "212", "222", "221", "112", "222", "111", "211", "122" };
    private static final String[] chNumber = { "０", "１", "２", "３", "４", "５", "６", "７", "８", "９", "１０" };
    private static final String[] HouTianGua = { "离", "坎", "坤", "震", "巽", "中","乾",  "兑", "艮" };
    private static final String[] strNumber = { "", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十","十一","十二"};
    private static final String[] YaoWeiName = { "初", "二", "三", "四", "五", "上" };

    public MHeLuoPan ( Activity activity )
    {
       int i,j,  tmp0, tmp2;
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

       // m_activi has to be set before the adapters below are created from it.
       m_activi = activity;
       byte[] tmp1 = {1,6,4,1,2,3,5,8};

       // Each row takes the three low bits of 7-i, lowest first: a set bit gives '1' and a clear
       // bit gives '2'. A '\0' goes in slot 3. For example, i=1 gives 6, bits 0,1,1, so the row is
       // "211".
       for (i=0; i<8; i++)
       {
          tmp0 = 7 - i;
          for (j=0; j<3; j++)
          {
             tmp2 = ( tmp0%2 == 1 ) ? 1 : 2;
             Xtg[i][j] = (char)(tmp2 + '0');
             tmp0 /= 2;
          }

          Xtg[i][j ] = '\0';
          Lqcy[i] = tmp1[i];
       }

       m_adapter = ArrayAdapter.createFromResource(
               m_activi, R.array.id100, android.R.layout.simple_spinner_item );
       m_adCan = ArrayAdapter.createFromResource(
               m_activi, R.array.id2000, android.R.layout.simple_spinner_item );
       m_adYun = ArrayAdapter.createFromResource(
               m_activi, R.array.id4000, android.R.layout.simple_spinner_item );

       g_iPan = 0;
       g_iPanPage = 0;
    }

    public void ReadSet()
    {
       SharedPreferences preData = m_activi.getSharedPreferences( "xa_heluo", 0 );

       // Stored ints are narrowed to byte. naGan is always forced to true, whatever was saved.
       m_set.zishi = (byte)preData.getInt("ziShi", 0 );
       m_set.iDate =	(byte)preData.getInt("idate", 0 );
       m_set.naGan = true;
       m_set.yunLi  = (byte)preData.getInt("yundDate", 0 );
       m_set.iRiGuaCalc = (byte)preData.getInt("riGuaCalc", 0 );
       m_set.iRiGua = (byte)preData.getInt("riGua", 0 );
       m_set.iShiGua = (byte)preData.getInt("shiGua", 0 );
       m_fontSize = preData.getInt("fontsize", Global.G_DefFontSize );
    }
    /**
     * dest must hold len+1 chars, because a '\0' is written at dest[len].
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
     * Always writes source[0..2] into dest[3..5] and '\0' into dest[6], whatever dest already
     * holds, so dest needs at least 7 chars.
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
     * trim() strips the trailing '\0' padding along with spaces, so a 3-char row and a 3-char
     * pattern compare as plain text. Returns -1 when str2 is not found.
     */
    private int My_strstr( char[] str1, char[] str2 )
    {
        String str_1 = String.valueOf(str1).trim();
        String str_2 = String.valueOf(str2).trim();

        return str_1.indexOf( str_2 );//str_2 是否在str_1 中
    }

    /**
     * gua is rewritten in place and needs 7 chars: '3' becomes '1' and '4' becomes '2'. Returns
     * the Xtg row whose doubled pattern, after the flips below, matches gua. yaoIdx gets the step
     * count j (1..8) and xIdx a position from 0 to 5.
     */
    private short Qgg( char[] gua, short[] yaoIdx,  short[] xIdx )
    {
        char[] t1 = new char[7] ;
        char[] t2 = new char[4] ;
        short i, j, k;
        for (i = 0; i < 6; ++i)
        {
            t1[i] = ( gua[i] < '3' ) ? gua[i] : (char)(gua[i] - 2 ) ;
        }
        t1[i] = '\0' ;
        My_strcpy( gua, t1, 6 );
        for (i = 0; i < 3; ++i)
        {
            t2[i] = gua[i];
        }
        t2[i] = '\0' ;
        for (i = 0; i < 8; ++i)
        {
            if (My_strstr(Xtg[i], t2) >= 0)
                break ;
        }
	// Leaves only on a match; each retry moves two rows on in Xtg.
	for( ; ; )
	{
        My_strcpy( t1, t2, 3 );
        My_strcat( t1, t2);
        j = 1;
        k = 6;
        // Steps j=1..5 flip t1[5] down to t1[1], j=6 flips t1[2] back, and j=7 restores the upper
        // half from t2. A match is still tested after j reaches 8.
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
            yaoIdx[0] = j;
            // A match on the unflipped doubled pattern leaves k=6, so xIdx goes 0, then 6, then 5.
            // A match after the first flip (k=5) gives 0.
            xIdx[0] = (short)(6 - k);
            if (xIdx[0] == 0)
            {
                xIdx[0] = 6;
            }
            --xIdx[0] ;
            return i;//8 gua
        }
        i = (short)((i + 2) % 8 );
        My_strcpy( t2, Xtg[i], 3 );

    } //for

    }

    public boolean DateConvert()
    {
       short j;
       short[] nTemp = new short[5];
       StringBuffer strBuf = new StringBuffer();

       m_errMsg = "";

        strBuf.setLength(0);

        if ( m_input.nlorgl )	//农历计算
        {
           if (!m_yiConn.Nong_Gong(m_input.date, Gda, m_input.nlrun, strBuf))
           {
              m_errMsg = strBuf.toString() ;
              return false;
           }
           if (Gda[0]<-4712 || Gda[0]>9999)
           {
              m_errMsg = "时间越界，年份在-4713 到 9999年之间!";
              return false;
           }
           // Gda2, and m_dtmpsat derived from it, keep the time as it was before the
           // longitude-based DateConvert changes Gda.
           for (j=0; j<5; j++)
           {
              Gda2[j] = Gda[j];
           }

           m_dtmpsat = m_yiConn.Cal2Julian(Gda2);

           boolean nlrun1 = m_input.nlrun;
           if ( m_set.iDate > 0 )
           {
              m_yiConn.DateConvert(m_input.jingdu, Gda, m_set.iDate);
           }
           for (j=0; j<5; j++)
           {
              nTemp[j] = Gda[j] ;
           }
           // At hour 23 with zishi below 2, only the copy passed to Gong_Nong moves to the next
           // day. Gda keeps its own date.
           if (Gda[3] == 23 && m_set.zishi < 2 )
           {
              m_yiConn.IncDay(nTemp);
           }
           if ( nTemp[0]< -4712 ||  nTemp[0] >9999 )
           {
              m_errMsg = "公、农历正常转换年份在-4713 到 9999年之间！";
              return false;
           }
           nlrun1 = m_yiConn.Gong_Nong(nTemp, Nda);
           m_input.nlrun = nlrun1 ;
        }
        else  // gongli
        {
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
           boolean nlrun1 = m_yiConn.Gong_Nong(nTemp, Nda);
           m_input.nlrun = nlrun1 ;
       }
       return true;
    }

    private void DaYun_JianSuan(double dtmpend, double dtmp1)
    {
      short[] nTemp = new short[5];

       // When flag is 1, days are counted forward from birth to dtmpend; otherwise they are
       // counted back from dtmp1 to birth.
       int flag = ( m_input.sex   && (m_info.Gz[0]%2 == 1)  ||
                    !m_input.sex  && (m_info.Gz[0]%2 == 0) ) ? 1 : - 1;

       int t4;

       if (flag == 1)
       {
	  m_yiConn.Julian2Cal(dtmpend, nTemp);
	  // The minuend gets 12:20 and the subtrahend 12:10. The difference is then whole days plus
	  // ten minutes, so floor gives the day count without drifting below it.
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
       // 0..4 days give 1, 5..7 give 2, and 8..10 give 3. For example, 10 days gives (10-5)/3+1 =
       // 2, and the increment makes 3.
       t4 = ( t4  <=  4 ) ? 0 : (t4 - 5)/3 + 1 ;
       t4++ ;
       // yunLi 2 counts from the Gda year; any other value counts from the Nda year.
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

       // Month 1, day 1 of YunYear+daYunAge-1. For example, a YunYear of Y with age 3 gives Y+2.
       m_info.baZi.yunDate[0] = (short) (m_info.baZi.YunYear + m_info.baZi.daYunAge - 1);
       m_info.baZi.yunDate[1] = 1;
       m_info.baZi.yunDate[2] = 1;
    }

   private Activity m_activi;
   private ArrayAdapter m_adapter,m_adCan,m_adYun;
   public  int g_iPan , g_iPanPage;  //全局变量 : 盘，页号

} // MHeLuoPan.java

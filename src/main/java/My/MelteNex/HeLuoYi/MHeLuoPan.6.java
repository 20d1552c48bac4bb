package My.MelteNex.HeLuoYi;

/**
 * 河洛易理 引擎类
 */
public class MHeLuoPan {
  public String m_errMsg;
  private short[] Gda;
  private MYiDateEx m_yiConn;
  private TMlInfo m_input;
  private THeLuoInfo m_info;
  private THeLuo_LiuNianInfo m_liuInfo;

  private void GuaInd_Binary(int iGua, char[] cBin) {
    String[] gn = { "\u5929", "\u6cfd", "\u706b", "\u96f7", "\u98ce", "\u6c34", "\u5c71", "\u5730" };
    char[] chTemp = new char[4];
    int i, j, k, ind;
    String t;
    t = Global.Gua64[iGua];
    // Every eighth index repeats its last character as both trigrams. Other entries use their
    // first two characters, in order.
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
    // cBin needs at least seven elements, and the last one becomes a zero terminator. A character
    // that matches nothing in gn leaves its three slots unwritten.
    cBin[6] = 0;
  }

  /**
   * 计算 行 运 数据
   */
  private void Calc_XingYunData() {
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
    char ch;

    // The step is +1 for a male with odd Gz[0] or a female with even Gz[0], and -1 otherwise.
    // Adding 60 keeps the index non-negative when stepping back; for example Gz[1]=3, i=5, step -1
    // gives 58.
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
    // Gda[0] steps back one year when its cycle position disagrees with the year pillar. It then
    // steps back once more so that iBirthGz + age is the year of that age, and age 1 maps to the
    // pillar year itself.
    if ((iBirthGz + 897 + 6000) % 60 != m_info.Gz[0])
      iBirthGz--;
    iBirthGz--;
    iGua = Qgg(m_info.xianGua, iSkyy, iSkyx);
    iXFGua = (short) (100 + iGua * 56 + (iSkyy[0] - 1) * 7);
    for (i = 0; i < 6; i++) {
      j_age = m_info.xianAge[yuan];
      // Line yuan counts from the bottom and sits at ch1[5 - yuan]. A '1' line gives nine years
      // (j_age to j_age+8), and any other value gives six.
      if (m_info.xianGua[5 - yuan] == '1') {
        iAgeEnd = j_age + 8;
        bDoubleEnd = true;
      } else {
        iAgeEnd = j_age + 5;
        bDoubleEnd = false;
      }
      // tDaYun is filled from index 1. The two loops write entries 1 to 12, so the array needs at
      // least 13 slots, and iGanZhi holds the entry number.
      m_info.tDaYun[iDaYun].iAge = (byte) j_age;
      m_info.tDaYun[iDaYun].iAgeEnd = (byte) iAgeEnd;
      m_info.tDaYun[iDaYun].iYear = (short) (iBirthGz + j_age);
      m_info.tDaYun[iDaYun].iGanZhi = (byte) iDaYun;
      m_info.tDaYun[iDaYun].bDong = bDoubleEnd;
      iDaYun++;
      m_info.tDaYun[iDaYun - 1].iDong = (byte) yuan;
      My_strcpy(ch1, m_info.xianGua, 6);
      t = (short) (5 - yuan);
      ch = ch1[t];
      if (ch == '1')
        ch1[t] = '2';
      else
        ch1[t] = '1';
      iGua = Qgg(ch1, iSkyy, iSkyx);
      m_info.tDaYun[iDaYun - 1].iGuaGong = (byte) iGua;
      // Packs palace and position into one value; palace 2 with iSkyy 3 gives 2*8+2 = 18.
      iGua = (short) (iGua * 8 + iSkyy[0] - 1);
      m_info.tDaYun[iDaYun - 1].iGua = (byte) iGua;
      // 排流年
      My_strcpy(ch1, m_info.xianGua, 6);
      for (j = j_age; j <= iAgeEnd; j++) {
        iInd = (iBirthGz + j + 897 + 6000) % 60;
        m_info.tLiuNian[j].iAge = (byte) j;
        m_info.tLiuNian[j].iYear = (short) (iBirthGz + j);
        m_info.tLiuNian[j].iGanZhi = (byte) iInd;
        // Years before daYunAge get the marker 100. Later years take one of the twelve stepped
        // pillars per decade, so ages must stay below daYunAge + 120.
        if (j < m_info.baZi.daYunAge)
          m_info.tLiuNian[j].iDaYun = 100;
        else
          m_info.tLiuNian[j].iDaYun = (byte) iDaYunGz[(j - m_info.baZi.daYunAge) / 10];
        // In a nine-year period the first year depends on stem parity: an odd iInd keeps the
        // hexagram unchanged, an even one flips line yuan. Both then flip line (yuan+3)%6, flip
        // yuan again, and continue from yuan+1. Flips build up in ch1 for the whole period.
        if (bDoubleEnd) {
          if (iInd % 2 == 1) {
            if (j == j_age)
              iDong = yuan;
            else if (j == j_age + 1) {
              iDong = (yuan + 3) % 6;
              iXY = 5 - iDong;
              ch = ch1[iXY];
              if (ch == '1')
                ch1[iXY] = '2';
              else
                ch1[iXY] = '1';
            } else if (j == j_age + 2) {
              iDong = yuan;
              iXY = 5 - iDong;
              ch = ch1[iXY];
              if (ch == '1')
                ch1[iXY] = '2';
              else
                ch1[iXY] = '1';
              iYao = (yuan + 1) % 6;
            } else {
              iDong = iYao;
              iXY = 5 - iYao;
              ch = ch1[iXY];
              if (ch == '1')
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
              ch = ch1[iXY];
              if (ch == '1')
                ch1[iXY] = '2';
              else
                ch1[iXY] = '1';
            } else if (j == j_age + 1) {
              iDong = (yuan + 3) % 6;
              iXY = 5 - iDong;
              ch = ch1[iXY];
              if (ch == '1')
                ch1[iXY] = '2';
              else
                ch1[iXY] = '1';
            } else if (j == j_age + 2) {
              iDong = yuan;
              iXY = 5 - iDong;
              ch = ch1[iXY];
              if (ch == '1')
                ch1[iXY] = '2';
              else
                ch1[iXY] = '1';
              iYao = (yuan + 1) % 6;
            } else {
              iDong = iYao;
              iXY = 5 - iYao;
              ch = ch1[iXY];
              if (ch == '1')
                ch1[iXY] = '2';
              else
                ch1[iXY] = '1';
              iYao++;
              iYao %= 6;
            }
          }
        } else {
          // In a six-year period the moving line starts at yuan and moves up one line per year,
          // wrapping after 5. Each flip stays in ch1 until the period ends.
          if (j == j_age)
            iYao = yuan;
          iDong = iYao;
          iXY = 5 - iYao;
          ch = ch1[iXY];
          if (ch == '1')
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
        // Digits '3' and '4' fold onto 1 and 2, so bDong is true only when the moving line now
        // reads '1'.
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
    // These periods continue the tDaYun numbering at 7 and keep cycling yuan, starting from
    // houYuan.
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
      ch = ch1[t];
      if (ch == '1')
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
        iInd = (iBirthGz + j + 897) % 60;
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
              ch = ch1[iXY];
              if (ch == '1')
                ch1[iXY] = '2';
              else
                ch1[iXY] = '1';
            } else if (j == j_age + 2) {
              iDong = yuan;
              iXY = 5 - iDong;
              ch = ch1[iXY];
              if (ch == '1')
                ch1[iXY] = '2';
              else
                ch1[iXY] = '1';
              iYao = (yuan + 1) % 6;
            } else {
              iDong = iYao;
              iXY = 5 - iYao;
              ch = ch1[iXY];
              if (ch == '1')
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
              ch = ch1[iXY];
              if (ch == '1')
                ch1[iXY] = '2';
              else
                ch1[iXY] = '1';
            } else if (j == j_age + 1) {
              iDong = (yuan + 3) % 6;
              iXY = 5 - iDong;
              ch = ch1[iXY];
              if (ch == '1')
                ch1[iXY] = '2';
              else
                ch1[iXY] = '1';
            } else if (j == j_age + 2) {
              iDong = yuan;
              iXY = 5 - iDong;
              ch = ch1[iXY];
              if (ch == '1')
                ch1[iXY] = '2';
              else
                ch1[iXY] = '1';
              iYao = (yuan + 1) % 6;
            } else {
              iDong = iYao;
              iXY = 5 - iYao;
              ch = ch1[iXY];
              if (ch == '1')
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
          ch = ch1[iXY];
          if (ch == '1')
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
    boolean result = false;
    short nTemp[] = new short[5];

    int i;

    m_errMsg = "";
    // On failure the method returns false with m_errMsg set, nlRun[0] false and nDate untouched.
    nlRun[0] = false;
    if (m_yiConn.ChkDate(gDate) == true) {
      // Works on a copy so the caller's date is not advanced by the hour-23 rollover.
      for (i = 0; i < 5; i++)
        nTemp[i] = gDate[i];
      /*
       * 23点以后取为第二天
       */
      if (gDate[3] == 23)
        m_yiConn.IncDay(nTemp);
      // The range is checked after the rollover, so a date pushed into the next day is checked
      // too.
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
    short[] nTemp = new short[5];
    short k;
    int month;
    short jiaziyear;
    short[][] jies = new short[3][5];
    double juDate, juDate2;
    byte ziShiFlag = 0;

    // 流年
    juDate = m_yiConn.Cal2Julian(m_liuInfo.gDate);
    m_yiConn.GetJieQiDate(m_liuInfo.gDate[0], (short) 2, true, nTemp);
    juDate2 = m_yiConn.Cal2Julian(nTemp);
    jiaziyear = nTemp[0];
    // A date before the term fetched for index 2 of its year belongs to the previous cycle year.
    if (juDate < (double) juDate2) {
      jiaziyear--;
    }
    // Adding 6000 keeps the sum non-negative for years from -6897 up, which gives 0 to 59.
    m_liuInfo.Gz[0] = (short) ((jiaziyear + 897 + 6000) % 60);

    // 流月
    month = m_yiConn.GetYue_SanJieQi(m_liuInfo.gDate, jies);
    // Stem 0 is treated as 10, and 6 to 10 fold onto 1 to 5. (2k+1)%10 gives the stem of month
    // index 3; for example k=1 gives 3, and month 5 adds offset 2 for stem 5.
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
    // ziShiFlag stays 0, so hour 23 always advances the day pillar, matching the rollover in
    // GongLi_NongLi.
    if ((m_liuInfo.gDate[3] == 23) && (ziShiFlag < 2)) {
      m_liuInfo.Gz[2]++;
      m_liuInfo.Gz[2] = (short) (m_liuInfo.Gz[2] % 60);
    }

    // 流时
    k = (short) (m_liuInfo.Gz[2] % 10);
    month = m_liuInfo.gDate[3];
    // Day stem 0 is treated as 5, which gives the same stem as 10 would under 2k-1.
    if (k == 0)
      k = 5;
    // Odd hours round up to the next even hour, and 23 wraps to 0. For example, hour 13 becomes
    // 14, giving branch 8 and, for day stem 1, stem (1+7)%10 = 8.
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

}

package My.MelteNex.HeLuoYi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Builds the heluo liunian chart: derives month, day and hour gua from the liunian gua, formats
 * them as text and draws the chart pages.
 */
public class MHeLuoPan {
    private static final String[] YaoWeiName;

    private THeLuoInfo m_info;
    private TSetHeLuo m_set;

    public int m_scrWid;
    public int m_scrHei;

    private double m_dtmpsat;
    private MYiDateEx m_yiConn;
    private THeLuo_LiuNianInfo m_liuInfo;
    public String m_errMsg;

    public Bitmap m_scBitmap;
    private Canvas m_scCanvas;
    private Rect m_scRect;
    private Paint m_sPaint;

    public int g_iPan;
    public int g_iPanPage;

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
        iIndex = (m_info.tLiuNian[m_liuInfo.iAge].iDong + 1) % 6;
        i = (short) (5 - iIndex);
        if (cBin[i] == '1')
            cBin[i] = '2';
        else
            cBin[i] = '1';
        i = (short) Qgg(cBin, dyy, dyx);
        i = (short) ((i * 8 + dyy[0]) - 1);
        nGua[1] = (byte) i;
        nDong[1] = (byte) iIndex;
        // Slot 1 comes from the liunian gua. Each later odd slot chains from the odd slot two
        // before it, with the yao moved up one (mod 6). Each even slot comes from the odd slot
        // just before it, with the yao moved three.
        for (int j = 3; j <= 11; j = j + 2) {
            GuaInd_Binary(nGua[j - 2], cBin);
            iIndex = (nDong[j - 2] + 1) % 6;
            i = (short) (5 - iIndex);
            if (cBin[i] == '1')
                cBin[i] = '2';
            else
                cBin[i] = '1';
            i = (short) Qgg(cBin, dyy, dyx);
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
            i = (short) Qgg(cBin, dyy, dyx);
            nGong[j] = (byte) i;
            i = (short) ((i * 8 + dyy[0]) - 1);
            nGua[j] = (byte) i;
            nDong[j] = (byte) iIndex;
        }
        // Maps the month branch to slots 1..12, e.g. branch 3 → 1, branch 2 → 12, branch 0 → 10.
        // Slot 0 of the arrays is never read.
        iIndex = m_liuInfo.Gz[1] % 12 - 2;
        if (iIndex < 1) iIndex += 12;
        m_liuInfo.iGua[0] = nGua[iIndex];
        m_liuInfo.iDong[0] = nDong[iIndex];
        m_liuInfo.iGuaGong[0] = nGong[iIndex];

        //算日卦
        if (m_set.iRiGuaCalc != 0) {
            // Both ends are pinned to noon, hour 12 and minute 0, because only year, month and day
            // are copied from gDate. The count is therefore whole calendar days since the jieqi
            // day, whatever the time of day.
            m_yiConn.Julian2Cal(m_liuInfo.dJieQi, nTemp);
            nTemp[3] = 12;
            nTemp[4] = 0;
            double dJuliana = m_yiConn.Cal2Julian(nTemp);
            for (int k = 0; k < 3; k++) nTemp[k] = m_liuInfo.gDate[k];
            double dJuliant = m_yiConn.Cal2Julian(nTemp);
            // 0.00011574074… is 10/86400, ten seconds of a day, so a difference that lands just
            // under a whole day after floating-point subtraction still truncates to the intended
            // day count.
            iIndex = (int) (dJuliant - dJuliana + 0.00011574074074074075);
        } else iIndex = (int) (m_yiConn.Cal2Julian(m_liuInfo.gDate) - m_liuInfo.dJieQi);
        if (m_set.iRiGua != 0) {
            // The day count picks a starting yao, (days / 5) % 6, then steps days % 5 + 1 yao.
            // Example: day 12 starts at yao 2 and steps three times, ending at yao 5.
            i = (short) (((iIndex / 5) % 6));
            nTemp[0] = m_liuInfo.iGua[0];
            nTemp[1] = i;
            nTemp[2] = m_liuInfo.iGuaGong[0];
            for (int k = 0; k <= (iIndex % 5); k++) {
                GuaInd_Binary(nTemp[0], cBin);
                nTemp[1] = (short) (++nTemp[1] % 6);
                i = (short) (5 - nTemp[1]);
                if (cBin[i] == '1') {
                    cBin[i] = '2';
                } else {
                    cBin[i] = '1';
                }
                i = (short) Qgg(cBin, dyy, dyx);
                nTemp[2] = i;
                i = (short) (i * 8 + dyy[0] - 1);
                nTemp[0] = i;
            }
            m_liuInfo.iGua[1] = (byte) nTemp[0];
            m_liuInfo.iDong[1] = (byte) nTemp[1];
            m_liuInfo.iGuaGong[1] = (byte) nTemp[2];
        } else {
            GuaInd_Binary(m_liuInfo.iGua[0], cBin);
            // A single flip, with the month's moving yao advanced by whole six-day blocks. The
            // stored moving yao is taken as days % 6.
            i = (short) (iIndex / 6);
            i = (short) ((m_liuInfo.iDong[0] + i) % 6);
            int j = 5 - i;
            if (cBin[j] == '1') {
                cBin[j] = '2';
            } else {
                cBin[j] = '1';
            }
            i = (short) Qgg(cBin, dyy, dyx);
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
                i = (short) Qgg(cBin, dyy, dyx);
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
            i = (short) Qgg(cBin, dyy, dyx);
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
                i = (short) Qgg(cBin, dyy, dyx);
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
                i = (short) Qgg(cBin, dyy, dyx);
                nGong[j] = (byte) i;
                i = (short) ((i * 8 + dyy[0]) - 1);
                nGua[j] = (byte) i;
                nDong[j] = (byte) iIndex;
            }
            // This is the same twelve-slot chain as the months, rebuilt from the day gua. The slot
            // is the hour branch, with 0 mapped to 12.
            iIndex = m_liuInfo.Gz[3] % 12;
            if (iIndex == 0) iIndex = 12;
            m_liuInfo.iGua[2] = nGua[iIndex];
            m_liuInfo.iDong[2] = nDong[iIndex];
            m_liuInfo.iGuaGong[2] = nGong[iIndex];
        }
    }

    /**
     * Returns true only when the month, day and hour gua were computed. g_iPan is set to 1 once
     * the date converts, even if the year then proves absent.
     */
    public boolean Run_LiuNian(short gDate[]) {
        short i;
        int iIndex;
        boolean bResult = false;
        boolean fTemp[] = new boolean[1];

        ReadSet();
        // Copies year, month, day, hour and minute, so gDate needs at least five entries.
        for (i = 0; i < 5; i++) m_liuInfo.gDate[i] = gDate[i];

        double dtm1 = m_yiConn.Cal2Julian(gDate);
        // Dates before birth are rejected with a message. A failed conversion returns false
        // without setting m_errMsg here.
        if (dtm1 < m_dtmpsat) {
            m_errMsg = "流年时间必须在出生时间后面！";
        } else if (GongLi_NongLi(gDate, m_liuInfo.nDate, fTemp)) {
            m_liuInfo.nlRun = fTemp[0];
            g_iPan = 1;
            this.GetGz_LiuPan();
            iIndex = m_liuInfo.gDate[0];
            // (year + 897) % 60 is compared with the year ganzhi index; on a mismatch the previous
            // calendar year is used. The added 6000 keeps the sum positive for negative years.
            if ((iIndex + 897 + 6000) % 60 != m_liuInfo.Gz[0]) iIndex -= 1;
            m_liuInfo.iYear = (short) iIndex;
            // iAge indexes tLiuNian directly; an entry whose iAge is 0 marks a year with no
            // liunian.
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

    public String Get_LiuNianString() {
        String str1, sGua, sYao;
        String stmp = "";
        int iGua = 0, iGuaGong = 0, iDong = 0, iZy, zTmp;
        int iYun = 0;
        int iAge, iTmp, iJq;
        short[] nTemp = new short[5];
        char cBin[] = new char[7];

        iAge = m_liuInfo.iAge;
        // If no dayun range covers the age, iYun stays 0 and slot 0 of tDaYun is shown.
        for (int i = 1; i <= 12; i++) {
            if (iAge >= m_info.tDaYun[i].iAge && iAge <= m_info.tDaYun[i].iAgeEnd) {
                iYun = i;
                break;
            }
        }

        // Years 0 and below are printed one lower, so astronomical year 0 appears as -1.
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
            // The digit minus '0' is folded so 3 and 4 read as 1 and 2. A 1 is shown as 九,
            // anything else as 六.
            zTmp = cBin[iZy] - 0x30;
            if (zTmp > 2) zTmp -= 2;
            if (zTmp == 1) sYao = "九";
            else sYao = "六";
            // 初爻、上爻爻位在前，其余爻位在后
            if (iZy != 5 && iZy != 0) str1 += sYao + YaoWeiName[5 - iZy];
            else str1 += YaoWeiName[5 - iZy] + sYao;
            str1 += String.format("(%s)", Global.Gx[iGuaGong]);
            str1 += ("\n");
            // Blank lines split the output into dayun | liunian, month | day, hour.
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
        // Month 1 is written 正月, leap months get 闰, and days up to 10 get 初.
        if (m_liuInfo.nDate[1] == 1) stmp = "正月";
        if (m_liuInfo.nlRun) stmp = "闰" + stmp;
        stmp += (" ");
        str1 += stmp;
        stmp = String.format("%s\n", m_yiConn.NumToHz(m_liuInfo.nDate[2]));
        if (m_liuInfo.nDate[2] <= 10) stmp = "初" + stmp;
        str1 += stmp;
        // Maps the month branch to an even jieqi index, e.g. branch 3 → 2 and branch 2 → 0. The
        // next name (index + 1, wrapping at 24) goes with dZhongQi.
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
     * Paints the chart into the offscreen bitmap first, then copies its top rows onto can below
     * the menu bar, clipped to the height left on screen.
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
            // Page p ≥ 1 lists dayun starting at (p - 1) * 6 + 1, e.g. page 2 starts at 7.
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
        int iHei1 = m_scRect.bottom - sTop;
        // The copied height is the smaller of the bitmap's bottom and iHei minus the menu height.
        if (iHei1 > (iHei - dRect.top)) iHei1 = (iHei - dRect.top);
        dRect.bottom = dRect.top + iHei1;
        sRect.bottom = sRect.top + iHei1;
        can.drawBitmap(m_scBitmap, sRect, dRect, paint);
    }

}

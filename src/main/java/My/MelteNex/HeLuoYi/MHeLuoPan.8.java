package My.MelteNex.HeLuoYi;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class MHeLuoPan {
    private MYiDateEx m_yiConn;
	private TMlInfo	m_input;
	private THeLuoInfo m_info;
	private Rect m_scRect;
	private TSetHeLuo m_set;
	private int m_fontSize;
	private int LH=15;
	private int m_iBenBottom;

	private static final String[] Ls = { "玄武", "青龙", "朱雀", "勾陈", "螣蛇", "白虎" };
	private static final String[] Ls_2 = { "玄", "龙", "雀", "勾", "蛇", "虎" };

	private short[] Gda;
	private short[] Nda;
	
	/**
	 * 地支五行
	 */
	private static final byte[] DiZhiwx;

	private static final byte[] NaGan;

	private byte[] Lqcy;
	
	private static final String[] Fuhao;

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
		// Half the height of one glyph is used as the extra gap between rows.
		LH = rc.height() / 2;

		int y = 3;
		int x = 3;
		str1 = "";
		stmp = String.format("%s月", m_yiConn.NumToHz(Nda[1]));
		// Month 1 is written 正月 instead of the numeral form.
		if (Nda[1] == 1) {
			stmp = "正月";
		}
		if (m_input.nlrun)
			stmp = "闰" + stmp;
		
		str1 += stmp;
		stmp = String.format("%s", m_yiConn.NumToHz(Nda[2]));
		// Days 1 to 10 get the 初 prefix.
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
			str1 = "(坤:";

		stmp = String.format("%s　", String.valueOf(m_input.name).trim());
		str1 += stmp;
		// Gz values combine stem and branch: % 10 gives the stem, % 12 the branch, e.g. 25 -> stem
		// 5, branch 1.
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

		// Day stem (Gz[2] % 10) picks the starting six-spirit index, e.g. stem 3 -> 4/2 = 2 -> (2
		// + 5) % 6 = 1; stems 5 and 6 are special-cased and a result of 4 is bumped to 5.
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

		// Rows run top-down (k = 1 is the top line), so per-line arrays are read at 6 - k; the
		// spirit index counts down and wraps 0 -> 5.
		for (int k = 1; k <= 6; k++) {
			if (m_set.naGan) {
				stmp = String.format("%s", Ls_2[liushen]);
			} else {
				stmp = String.format("%s", Ls[liushen]);
			}
			// Second pass reads these stored spirits, so this loop must run before the later one.
			m_info.gua.liuShen[6 - k] = (byte) liushen;
			liushen--;
			if (liushen < 0) {
				liushen = 5;
			}

			if ((fushen[0][0] == k) || (fushen[1][0] == k)) {// 取伏神			
				if (k == fushen[0][0]) {
					temp2 = 0;
				} else {
					temp2 = 1;
				}
				
				// Element index relative to the palace element, wrapped into 0..4; DiZhiwx holds
				// twice the element index, hence the / 2.
				temp3 = DiZhiwx[fushen[temp2][1]] / 2 - m_info.gua.gua[0].wXing;
				if (temp3 < 0)
					temp3 += 5;
				byte naGan = NaGan[m_info.gua.gua[0].index];
				// Palace index 0 or 7 shifts the stem by 2 (mod 10) for the upper three lines (k >
				// 3).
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

			// Line chars are ASCII digits; '1' -> 1 selects Fuhao[0].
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

			temp1 = m_info.xianAge[6 - k];
			// A '1' line spans 8 years, any other 5; e.g. start 3 with '1' prints "03--11岁".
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

		// Clear the slots before searching the later hexagram; -1 marks an empty slot.
		fushen[0][0] = -1;
		fushen[0][1] = -1;
		fushen[1][0] = -1;
		fushen[1][1] = -1;
		int indx=-1;

		boolean bFound;
		// For each relation index, look for a line of that relation; when none is found, walk
		// Lqcy's branches to find which line positions would carry it.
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
				// Palaces 0, 3, 5 and 6 step branches forward by 2, the others backward.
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
							// Stores the position in the same top-down k numbering used by the
							// drawing loop, plus the branch.
							fushen[indx][0] = 6 - k;
							fushen[indx][1] = temp3;
						}
						temp3 += 2 * temp2;
						// Adding 12 keeps the result non-negative when stepping backward, e.g. 0 -
						// 2 -> 10.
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
			// Reuses the spirits assigned in the first loop rather than recomputing them from the
			// day stem.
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

		// Baseline of the last drawn row.
		m_iBenBottom = y;
	}
}

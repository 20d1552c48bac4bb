package My.MelteNex.HeLuoYi;

import android.widget.ArrayAdapter;

// Builds the year-by-year fortune text for the xian-yun and the hou-yun.
public class MHeLuoPan {
	private static final String[] strNumber;
	private static final String[] YaoWeiName;  // 下标就是，爻位数
	private short [] Gda;
	private THeLuoInfo m_info;  // 批流命等结构
	private ArrayAdapter m_adapter; // 每项的两段文字用x连接
	private ArrayAdapter m_adYun;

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
		// Adding 6000, a multiple of 60, keeps the remainder the same and non-negative. If the
		// cycle index differs from Gz[0], step back one year. Example: Gda[0]=1990 with a match
		// gives Gda0=1989, so age 1 is 1990.
		if ((Gda0+897+6000)%60 != m_info.Gz[0]) Gda0--;
		Gda0--;
		int t3=Qgg(m_info.xianGua, dyy, dyx);
		// m_adapter holds 56 entries per palace (8 gua × 7) and 7 per gua. Only entries 1..6 are
		// read here, as base + 1 + yao. Example: palace 2, dyy 3 gives 2*56+2*7 = 126.
		int iYunId=t3*56+(dyy[0]-1)*7;
		// iYun is not reset between the two loops, so the hou periods are numbered 7 to 12.
		// strNumber needs entries up to index 12.
		for (int i=0; i<6; i++){
			int iStartAge=m_info.xianAge[iYuan];
			int iEndAge;
			String str2;
			boolean bYao;
			// A '1' at the position gives a 9-year period (start..start+8 inclusive); anything
			// else gives 6 years. Index 0 of the gua string is the top yao, so yao iYuan sits at
			// index 5-iYuan.
			if (m_info.xianGua[5-iYuan]=='1'){ iEndAge=iStartAge+8; str2="九"; bYao=true;}
			else {iEndAge=iStartAge+5; str2="六"; bYao=false;}
			// Skipped periods still advance iYun and iYuan, so the ordinals and yao stay in step.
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
			// Any char other than '1' becomes '1'.
			if (changed[t3]=='1') changed[t3]='2';
			else  changed[t3]='1';
			t3 = Qgg(changed, dyy, dyx);
			int t4=t3;
			// The 64-gua index is palace*8 + (dyy-1).
			t3=t3*8+ dyy[0]-1;
			short iGua=(short)t3;
			strPrint+=String.format(" 变出：%s(%s宫)\n", Global.Gua64[t3], Global.Gx[t4]);
			t3=5-iYuan;
			t4=m_info.xianGua[t3]-48;			// 变成1 2的一个整数
			// '3' and '4' map to 1 and 2, the same as '1' and '2'.
			if (t4>2) t4-=2;					// 都变成 1, 2
			String chTemp= ((t4==1)? "九":"六");
			// The bottom and top yao put the position name first; the others put 九/六 first.
			if (t3!=5 && t3!=0)
				str2=String.format("%s%s", chTemp, YaoWeiName[5-t3]);
			else
				str2=String.format("%s%s", YaoWeiName[5-t3], chTemp);
			String stmp=(String)m_adapter.getItem(iYunId + 6-t3);
			// Every entry must contain 'x'. Without one, indexOf gives -1 and substring throws.
			t3=stmp.indexOf("x");
			strPrint+="◇"+str2+"："+stmp.substring(0,t3)+"　"+stmp.substring(t3+1,stmp.length())+"\n\n断曰：";
			// Entry 0 of the changed gua's 7 m_adYun entries; yearly text uses entries 1..6 by
			// yao.
			t3=iGua*7;
			strPrint+=(String)m_adYun.getItem(t3)+"\n\n";
			// 下面是流年的生成
			My_strcpy(changed, m_info.xianGua, 6);
			// The yearly flips build up in changed, so the loop always replays from the period's
			// first year and stops at iAge. Starting straight at iAge would give the wrong gua.
			for (int j=iStartAge; j<=iEndAge; j++){
				t3=(Gda0+j+897+6000)%60; 		// 流年的干支
				if (j==iAge)
					strPrint+=String.format("【%d岁流年，%d年%s%s】", Integer.valueOf(j), Integer.valueOf(Gda0 + j),
					Global.Tiangan[t3 % 10], Global.Dizhi[t3 % 12]);
				int iDong;
				// In a 9-year period, year 1 flips iYuan only in a yin (even) year. Year 2 flips
				// the opposite yao, (iYuan+3)%6. Year 3 flips iYuan again. Each later year flips
				// the next yao up, wrapping at 6. The parity test reads t3 before the branches
				// overwrite it.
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
					// In a 6-year period the flips start at iYuan and move up one yao per year,
					// wrapping at 6.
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
				// When iDaYun is 100, the da-yun section is left out.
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
		// Same steps for the hou gua; Gda0 and iYun carry over from the xian pass.
		iYunId=Qgg(m_info.houGua, dyy, dyx)*56+(dyy[0]-1)*7;
		for (int i=0; i<6; i++){
			int iStartAge=m_info.houAge[iYuan];
			int iEndAge;
			String str2;
			boolean bYao;
			if (m_info.houGua[5-iYuan]=='1'){ iEndAge=iStartAge+8; str2="九"; bYao=true;}
			else {iEndAge=iStartAge+5; str2="六"; bYao=false;}
			if (iAge< iStartAge || iAge>iEndAge) {iYun++;iYuan=(iYuan+1)%6;continue;}
			String strPrint=String.format("第%s运，管%d年(%d岁)至%d年(%d岁)", strNumber[iYun++],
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
			strPrint+="◇"+str2+"："+stmp.substring(1,t3-1)+"　"+stmp.substring(t3+1,stmp.length())+"\n\n断曰：";
			t3=iGua*7;
			strPrint+=(String)m_adYun.getItem(t3)+"\n\n";
			// 下面是流年的生成
			My_strcpy(changed, m_info.houGua, 6);
			for (int j=iStartAge; j<=iEndAge; j++){
				t3=(Gda0+j+897+6000)%60; 		// 流年的干支
				if (j==iAge)
					strPrint+=String.format("【%d岁流年，%d年%s%s】", Integer.valueOf(j), Integer.valueOf(Gda0 + j),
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
	
}

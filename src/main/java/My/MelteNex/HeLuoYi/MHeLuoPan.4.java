package My.MelteNex.HeLuoYi;

import android.widget.ArrayAdapter;

public class MHeLuoPan {
	
	private static final String[] YaoWeiName;
	
	private static final byte[] Xtwx;
	
    private char[][] Xtg;

    private byte[] Lqcy;

    // 地支五行索引
    private final static byte[] DiZhiwx;
    
    // 纳干
    private static final byte[] NaGan;
	
	private TMlInfo m_input;
	private THeLuoInfo m_info;
	
    private ArrayAdapter m_adapter;
    private ArrayAdapter m_adCan;
	
	public String m_strOut;
	
	/**
	 * Builds the 先天卦 and 后天卦 text, their 卦宫 and their annotations, and appends all of it to
	 * m_strOut. Both hexagrams take the same steps: index 0 arrays are 先天, index 2 arrays are 后天.
	 */
	private void MakeGuaText()
	{
		byte[] branchByGua = {1, 6, 4, 1, 2, 3, 5, 8};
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
		m_info.gua.gua[0].ying = (byte)((shiOut[0] + 3) % 6);
		m_info.gua.gua[0].wXing = (byte)Xtwx[m_info.gua.gua[0].index];
		
		My_strcpy(stmp1, m_info.houGua, 6);
		m_info.gua.gua[2].index = (byte)Qgg(stmp1, gIndexOut, shiOut);
		m_info.gua.gua[2].gIndex = (byte)gIndexOut[0];
		m_info.gua.gua[2].shi = (byte)shiOut[0];
		m_info.gua.gua[2].ying = (byte)((shiOut[0] + 3) % 6);
		m_info.gua.gua[2].wXing = (byte)Xtwx[m_info.gua.gua[2].index];

		for(i = 0; i < 7; i++) stmp1[i] = 0;
   
		for(i = 0; i < 6; i++)
		{
			if(i == 0 || i == 3)
			{
				for(j = 0; j < 3; j++)
				{
					stmp1[j] = m_info.xianGua[i + j];
					// Yao chars '3' and '4' fold to '1' and '2', so moving yao still match the
					// trigram patterns in Xtg.
					if(stmp1[j] > '2') stmp1[j] -= 2;
				}
				stmp1[j] = 0;
				
				for(j = 0; j < 8; j++)
				{
					if(My_strstr(Xtg[j], stmp1) >= 0) break;
				}
				m_info.gua.gua[0].cGua[i / 3] = (byte)j;
				naGan = NaGan[j];
				if((j == 0 || j == 7) && i == 3)
				{
					// Only the outer trigram of index 0 or 7 moves its stem on by 2 (mod 10).
					naGan = (byte)((naGan + 2) % 10);
				}
				
				t1 = branchByGua[j];
				
				// 地支推进方向由经卦决定
				t2 = (j == 3 || j == 0 || j == 5 || j == 6) ? -1 : 1;
				
				// 内卦与外卦的起始偏移
				t3 = (i == 0) ? 10 : 4;
				
				// Java's % can go negative, hence the +12 below. For example, j = 1 as the inner
				// trigram gives (6 - 10) % 12 = -4, which becomes 8.
				t1 = (t1 - t2 * t3) % 12;
				if(t1 < 0) t1 += 12;
			}
			// Storage is reversed: the bottom yao (i = 0) lands in slot 5.
			m_info.gua.zYao[0][5 - i] = (byte)t1;
			// Each yao steps two branches along; t2 carries over from the trigram's first yao.
			t1 = (t1 + 2 * t2) % 12;
			if(t1 < 0) t1 += 12;
		    // All three yao of a trigram share one stem.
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

		        t1 = branchByGua[j];
				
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
		p = -1;		
		for(j = 0; j < 6; j++)
		{
			for(i = 0; i < 6; i++)
			{
				t1 = DiZhiwx[m_info.gua.zYao[0][i]] / 2 - m_info.gua.gua[0].wXing;
				if(t1 < 0) t1 += 5;
				if(t1 == j) break;							
			}
			// A relation that some yao already carries is skipped. Only missing ones are looked up
			// in the palace's pure hexagram.
			if(t1 == j) continue;
						
			t1 = m_info.gua.gua[0].index;
			
			// 地支推进方向由本宫决定
			t2 = (t1 == 0 || t1 == 3 || t1 == 5 || t1 == 6) ? 1 : -1;
			t3 = branchByGua[t1];
			
			for(k = 0; k < 6; k++)
			{
				t1 = DiZhiwx[t3] / 2 - m_info.gua.gua[0].wXing;
				if(t1 < 0) t1 += 5;
				if(t1 == j)
				{
					// Stores the yao position (6 - k) and its branch. Unused slots keep -1.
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

		// gIndex runs 1..8 within a palace. For example, index 2 with gIndex 7 gives 2*8 + 6 = 22.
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
						
			t3 = branchByGua[t1];
						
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
		
		// Each palace holds 56 entries: 8 hexagrams of 7 (one header and six yao). For example,
		// index 1 with gIndex 3 gives 56 + 14 = 70.
		t1 =  56 * m_info.gua.gua[0].index + 7 * (m_info.gua.gua[0].gIndex - 1);		// 注解索引
		t2 = m_info.gua.gua[0].index * 8 + m_info.gua.gua[0].gIndex - 1;	// 卦名索引
		
		// 先天卦
		send = String.format("先天卦注解：\n◆%s：", Global.Gua64[t2]);
    	String stmp = (String)m_adapter.getItem(t1);
        // The header entry is split at the first 't' and the first 'x'. It must contain both, with
        // 't' before 'x', or substring throws.
        i = stmp.indexOf("t");
        j = stmp.indexOf("x");
        send += stmp.substring(0, i);
        send += String.format("\n　%s\n", stmp.substring(i + 1, j));
        send += String.format("　%s", stmp.substring(j + 1, stmp.length()));
        send += "\n";
    	    	
		// Position names come from YaoWeiName[xianYuan]. The first and top yao put the name before
		// 九/六, the others after it.
		i = 5 - m_info.xianYuan;		
		// A folded value of 1 means 九, anything else 六.
		t2 = m_info.xianGua[i] - '0'; if(t2 > 2) t2 -= 2;
		String st1 = (t2 == 1) ? "九" : "六";
		String st2 = (i == 5 || i == 0) ? 
			String.format("%s%s", YaoWeiName[5 - i], st1) : String.format("%s%s", st1, YaoWeiName[5 - i]);
				
        // The yao entries follow the header. t1 + 6 - i equals t1 + 1 + xianYuan.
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
	 * iNum[0] is the forward distance from iOne to iTwo on the 12-cycle, plus 1, times 100.
	 * iNum[1] is the backward distance, built the same way. For example, iOne = 3 and iTwo = 1
	 * give 1100 and 300. naYin[0] must be 0..4 for the table lookup below.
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
		// A remainder of 0 counts as 12.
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
	private String Link_CangPingMiJue()
	{
		int strLen;  		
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
            // Every scanned entry must start with four digits, or parseInt throws.
            strLen = Integer.parseInt(((String)m_adCan.getItem(iNum)).substring(0, 4));
            // A found index is always at least 1, so 0 means no match. If several entries match,
            // the last one wins.
            if(strLen == m_info.iCangNum[0]) iVal[0] = iNum;
            if(strLen == m_info.iCangNum[1]) iVal[1] = iNum;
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
	 * Uses the same table scan as Link_CangPingMiJue, applied to a given pair of numbers.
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
                
        int strLen;
        
		for(i = 1; i <= 78; i++)
		{
            strLen = Integer.parseInt(((String)m_adCan.getItem(iNum)).substring(0, 4));
            if(strLen == iCanNum[0]) iVal[0] = iNum;
            if(strLen == iCanNum[1]) iVal[1] = iNum;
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
}

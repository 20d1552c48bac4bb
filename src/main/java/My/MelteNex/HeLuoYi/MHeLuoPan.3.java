package My.MelteNex.HeLuoYi;

public class MHeLuoPan  {

   private static final String[] chNumber;
   private static final String[] HouTianGua;

    private final byte[] TianShu={2,6,2,8,7,1,9,3,4,6};  // 0~9
    private final byte[][] DiShu={{1,6},{1,6},{5,10},{3,8},{3,8},{5,10},{2,7},{2,7},{5,10},{4,9},{4,9},{5,10}};
    private short[] Nda;
    private short[] Gda2;
    private short[] Gda;
    public  String  m_strOut=null;
    private double  m_dtmpsat=0;
    //-------------------        
    private MYiDateEx m_yiConn=null;
    private TMlInfo m_input=null;
    private THeLuoInfo m_info=null;
    private TSetHeLuo m_set=null;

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
        if( m_set.iDate==0 ) //北京时
        {
            str=String.format("%s。\n",String.valueOf(m_input.diname).trim());
            // Non-positive years print one lower, so there is no year 0: stored 0 shows as -1 and
            // -1 as -2.
            if( Gda[0]<=0 ) d=Gda[0]-1; else d=Gda[0];

            str+=String.format("公历：%d年%d月%d日%d时%d分(北京时间)，",d,Gda[1],Gda[2],Gda[3],Gda[4]);
            d=m_yiConn.GetWeek(Gda); 
            str+=String.format("星期%s。\n",Global.Myweek[d]);
        }
        else	
        {
            m_strOut+=String.format("%s,",String.valueOf(m_input.diname).trim());
            // Degrees are the floor and minutes the rounded remainder times 60, e.g. 116.5 gives
            // 116度30分.
            d=(int)Math.floor(m_input.jingdu);
            j=(int)m_yiConn.Round((m_input.jingdu-d)*60,0);
            m_strOut+=String.format("经度:%d度%d分,",d,j);
            d=(int)Math.floor(m_input.weidu);
            j=(int)m_yiConn.Round((m_input.weidu-d)*60,0);
            m_strOut+=String.format("纬度:%d度%d分。\n",d,j);
            // In this branch Gda2 is printed as Beijing time and Gda as the corrected time; iDate
            // 1 labels it true solar time and any other value local time.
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
        str+=String.format("%s运)",Global.CJiugong[m_info.iShengJiuYun]);
        str2=String.format("%s月 ",m_yiConn.NumToHz(Nda[1]));
        if( Nda[1]==1 ) str2="正月";
        if( m_input.nlrun ) str2="闰"+str2;
        str+=str2;
        str2=String.format("%s日",m_yiConn.NumToHz(Nda[2]));
        if( Nda[2]<=10 ) str2="初"+str2;
        str+=str2;
        d=Nda[3];
        // Odd hours round up to the next even hour, wrapping 23 to 0, so each branch covers two
        // hours from an odd hour: 23 and 0 both give Dizhi[1], 1 and 2 give Dizhi[2].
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
        // The end term is two entries on, wrapping at 24.
        i=(i+2)%24;
        str+=String.format("%s",Global.JieQiName[i]);
        m_yiConn.Julian2Cal(m_info.dJieEnd,tempDate);
        if( tempDate[0]<=0 ) d=tempDate[0]-1 ; else d=tempDate[0];
        str+=String.format(":%d-%d-%d %d:%d\n",d,tempDate[1],tempDate[2],tempDate[3],tempDate[4]);
        
        m_strOut+=str; //节气的一些信息
        //----------------------------
        m_strOut+=String.format("天数:%d，地数:%d，天卦:%s(%d)，地卦:%s(%d)。\n",m_info.tianShu,m_info.diShu,
                         HouTianGua[m_info.tianGua],m_info.tianGuaNum,HouTianGua[m_info.diGua],m_info.diGuaNum);
        i=m_info.Gz[0]%10; j=m_info.Gz[0]%12;
        m_strOut+=String.format("天元气:%s，天元反:%s，地元气:%s，地元反:%s，",
                         HouTianGua[tYuanQi[i]],HouTianGua[tYuanQiF[i]],HouTianGua[dYuanQi[j]],HouTianGua[dYuanQiF[j]]);
        // This checks m_dtmpsat against the term spans starting at indices 3, 6 and 9; if none
        // matches, i leaves the loop as 12, so j always stays in 0..3 for the four-entry huaGong
        // tables.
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
             // Pads with full-width spaces to five characters to keep the columns aligned.
             while(str1.length()<5){
                  str1+="　";
             }
             str+=str1;
             j=m_info.Gz[i];
             // Odd positions round up before halving, so cycle positions pair as
             // (1,2),(3,4)…(59,0), giving NaYin indices 0..29; 59 wraps to 0.
             if( j%2==1 ) j=(j+1)%60;
             j=j/2;
             m_strOut+=String.format("%s　　", Global.NaYin[j]);
        }
        m_strOut+="\n";
        str+="\n\n";
        m_strOut+=str;
        //法卦法
        MakeGuaText();
        str=Link_CangPingMiJue()+"\n";
        m_strOut+=str;
    }

}

package My.MelteNex.HeLuoYi;

public class MHeLuoPan {
    private static final String[] HouGuaFu;
    private double m_dtmpsat; //实际公历时间的积日
    private final byte TianShu[]={2,6,2,8,7,1,9,3,4,6};
    private final byte DiShu[][]={{1,6},{1,6},{5,10},{3, 8},{3,8},{5, 10},{2,7},{ 2,7},{5, 10},{4,9},{4,9},{5, 10}};

    /**
     * Date arrays hold year, month, day and hour at 0..3 and are copied five entries at a time.
     */
    private short Gda[],Nda[], Gda2[];
    private MYiDateEx m_yiConn;
    private TMlInfo m_input;
    private THeLuoInfo m_info;
    private TSetHeLuo m_set;
    
    private void GetGz()
    {
        int yCal,yGong;
        int i,tmp,tmp1;
        int yunYear;
        int nGan;
        short nTemp[]=new short[5];

        /** 计算年柱 **/
        short[][] iJieQi=new short[3][5];
        double dtmpend,dtmp1,dtmps = m_yiConn.Cal2Julian(Gda2);

        m_yiConn.GetJieQiDate(Gda2[0], (short)2, true, nTemp);

        dtmp1=m_yiConn.Cal2Julian(nTemp);
        yCal=nTemp[0];
        // Before the year's term with index 2, the birth counts in the previous year.
        if(dtmps<dtmp1)
            yCal--;

        m_info.Gz[0] = (short)((yCal+897+6000)%60);

        /**计算月柱*/
        i=m_yiConn.GetYue_SanJieQi(Gda2,iJieQi);

        
        // A zero stem means 10. Folding to 1..5 and then (x*2+1)%10 gives the first-month stem:
        // stem 1 gives 3, stem 5 gives 1.
        yCal=m_info.Gz[0]%10;
        if(yCal==0)
            yCal=10;
        if(yCal>5)
            yCal=yCal-5;
        yCal=(yCal*2+1)%10; //寅月天干

        // i counts from 3 for the first month. The offset wraps below 3, and the branch is
        // (offset+3)%12.
        yGong=i-3;
        if(yGong<0)
            yGong+=12;
        yCal=(yCal+yGong)%10; //计算月天干
        yGong=(yGong+3)%12; //计算月地支

        m_info.Gz[1]=m_yiConn.EncGanZhi((short)yCal, (short)yGong);

        //本月节气的起止日期
        dtmp1 = m_yiConn.Cal2Julian(iJieQi[0]);

        dtmpend = m_yiConn.Cal2Julian(iJieQi[2]);
        m_info.dJieStart = dtmp1;
        m_info.dJieEnd = dtmpend;

        /**计算日柱 */
        m_info.Gz[2] = (short)m_yiConn.GetRiZhu(Gda);
        // With zishi 0 or 1, hour 23 already belongs to the next day. The modulo wraps pillar 59
        // to 0.
        if(Gda[3]==23&&m_set.zishi<2)
            m_info.Gz[2] = (short)(++m_info.Gz[2]%60);

        /**计算时柱，由日干起时干 */
        nGan=m_info.Gz[2]%10;
        if(nGan==0)
            nGan=5;

        int hour=Gda[3];
        // Odd hours round up, so 23 becomes 0, and both 23 and 0 give branch 1 below.
        if(hour%2==1)
        {
            hour++;
            hour%=24;
        }

        // Day stems 5 and 10 give the same start here (5*2-1=9, 10*2-1=19), so mapping a zero stem
        // to 5 rather than 10 changes nothing.
        nGan=(nGan*2-1+hour/2)%10;

        yCal = (hour/2+1)%12;

        yGong=m_yiConn.EncGanZhi((short)nGan, (short)yCal);

        //子时的处理方式
        int iij = 0;
        if(Gda[3]==23)
        {
            switch(m_set.zishi)
            {
            case 0:
                iij=0;
                break;
            case 1:
                iij=-12;
                break;
            case 2:
                iij=12;
                break;
            }
        }

        // A shift of 12 keeps the branch and moves the stem by two. Adding 60 before the modulo
        // keeps the -12 case non-negative.
        if(iij!=0)
            yGong = (yGong+iij+60)%60;

        m_info.Gz[3]=(short)yGong;

        for(i=0; i<4; i++)
            m_info.baZi.Gz[i]=m_info.Gz[i];

        //纳音
        for(i=0; i<4; i++)
        {
            tmp=m_info.baZi.Gz[i];
            // Pillars pair up for NaYinWuXing as (1,2),(3,4)...(59,0). An odd index rounds up and
            // 59 wraps to 0, so tmp/2 stays in 0..29.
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
        int tmpDay;
        // Forward counting measures to the end of the term span, backward from its start, in whole
        // minutes rounded down.
        if(_nShun==1)
        {
           tmpDay=(int)Math.floor((dtmpend-(m_dtmpsat))*24*60);
        }
        else
        {
            tmpDay=(int)Math.floor(((m_dtmpsat)-dtmp1)*24*60);
        }

        // The minute gap converts at 4320 minutes per year, 360 per month and 12 per day. For
        // example, 5000 minutes gives 1 year, 1 month and 26 days (5000-4320=680, 680-360=320,
        // 320/12=26).
        tmp=tmpDay/(360*12);
        tmp1=(tmpDay-tmp*360*12)/360;
        yunYear=(tmpDay-tmp*360*12-tmp1*360)/12;
        StringBuffer sw1=new StringBuffer();
        short nTemp2[]=new short[5];
        if(m_set.yunLi<2)
        {
            if(m_set.yunLi==0)
            { //公历大运
                for(int j=0;j<5;j++) nTemp[j]=Gda[j];
                nTemp[1]+=tmp1;
                // tmp1 is at most 11, so one wrap of the month is enough.
                if(nTemp[1]>12)
                {
                    nTemp[1]-=12;nTemp[0]++;
                }
                nTemp[0]+=tmp;
                double dtmptmp=m_yiConn.Cal2Julian(nTemp);
                dtmptmp+=yunYear;
                m_yiConn.Julian2Cal(dtmptmp,nTemp);
                for(int k=0;k<3;k++) m_info.baZi.yunDate[k]=nTemp[k];
                // From here yunYear holds an inclusive age (year difference plus one), not a day
                // count.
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
                // The day is set to 1 and Nda[2]-1 days are added back as a day count, so
                // Nong_Gong always gets day 1 of the shifted month.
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
            // yunLi of 2 or more uses DaYun_JianSuan instead of the date walk.
            DaYun_JianSuan(dtmpend,dtmp1);
        }
    }

    /**
     * Copies five fields of Gda2 into gDate, which must hold at least five, and returns m_dtmpsat.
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
          // This relies on Gz[0] already being set and steps back once when birth precedes the
          // year's starting term.
          if((tmpYear+897+60*100)%60!=m_info.Gz[0]) tmpYear--;
          m_info.iStartYear = (short)tmpYear;
          //天数为奇数之和，地数为偶数之和
          m_info.tianShu = 0;m_info.diShu = 0;
          for(i=0; i<4; i++)
            {
                // Stems index TianShu by Gz%10 and branches index DiShu by Gz%12. Odd values add
                // to tianShu, even values to diShu.
                j = (int)TianShu[(int)((int)m_info.Gz[i]%10)];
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
                j=(int)DiShu[m_info.Gz[i]%12][0];
                if(j%2==1)
                {
                  m_info.tianShu+=j;
                }
                else
                {
                  m_info.diShu+=j;
                }

                j=(int)DiShu[m_info.Gz[i]%12][1];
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
          if((tmpYear+897+60*100)%60!=m_info.Gz[0]) tmpYear--;
          // The result lies in 0..2, the column range of NanJi and NvJi, only while tmpYear is at
          // least 64.
          m_info.shengYuan=(byte)((tmpYear-64)/60%3);

          // 出生九运
          m_info.iShengJiuYun= (byte)((tmpYear+5356)/20%9);

          sex=0;
          iTmp= (int)m_info.Gz[0]%2;
          // sex is 1 for an odd year pillar with a male input, or an even one with a female input.
          // It picks the NanJi or NvJi row and the trigram order, and differs from m_input.sex.
          if((iTmp==1&&m_input.sex)||(iTmp==0&&!m_input.sex))
            {
              sex=1;
          }

          tmp1=m_info.tianShu;
          // tmp2 is the largest multiple of 25 below the sum, leaving 1..25. 25 becomes 5, 10 and
          // 20 become 1 and 2, and others give their last digit mod 9; for example, 37 leaves 12
          // and gives 2.
          tmp2=(tmp1-1)/25*25;
          tmp1=tmp1-tmp2;
          iTmp=25;
          if(tmp1==iTmp)
            tmp1=5;
          else if(tmp1%10==0)
            tmp1=tmp1/10;
          else
            tmp1=tmp1%10%9;

          //天数卦
          m_info.tianGuaNum = (byte)tmp1;
          // A last digit 9 reduces to 0; only tianGuaNum reports it as 9.
          if(m_info.tianGuaNum == 0)
            m_info.tianGuaNum = 9;

          // 五无卦，按性别、阴阳和三元寄卦
          if(tmp1==5)
          {
            if(m_input.sex)
              m_info.tianGua = NanJi[sex][(int)m_info.shengYuan];
            else
              m_info.tianGua = NvJi[sex][(int)m_info.shengYuan];
          }
          else
              m_info.tianGua = (byte)tmp1;

          tmp1=m_info.diShu;
          // This is the same reduction with period 30, where a full 30 becomes 3.
          tmp2=(tmp1-1)/30*30;
          tmp1=tmp1-tmp2;
          iTmp=30;
          if (tmp1==iTmp)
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
                  m_info.diGua = NanJi[sex][(int)m_info.shengYuan];
              }
              else
                {
                  m_info.diGua = NvJi[sex][(int)m_info.shengYuan];
              }
          }
          else
              m_info.diGua=(byte)tmp1;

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

          tmp1=Qgg(m_info.xianGua,dyy,dyx);
          m_info.xianIndex = (byte)(tmp1*8+(int)dyy[0]-1);
          //错卦
          System.arraycopy(m_info.xianGua,0,ch1,0,6);
          // Every line flips, and any character other than '1' counts as '2'.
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
          ch1[6] = 0;
          tmp1=Qgg(ch1,dyy,dyx);
          m_info.xianFan = (byte)(tmp1*8+dyy[0]-1);

          int iYang=0,iYin=0;
          //六爻阴阳计数
          short iDate[] = new short[5];
          for(i=0; i<6; i++)
          {
              if(m_info.xianGua[i]=='1')
                iYang++;
              else
                iYin++;
          }
          // These two term dates bound the half-open range [dtmp1, dtmp2) that picks the counting
          // direction for pure hexagrams.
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
              // Branch 0 counts as 12. branch%3, with 0 read as 3, plus 3 from branch 7 on, gives
              // 1..6. For example, branch 8 gives 5, which becomes 6-5=1 or 5-1=4.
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
            // Branches 1..6 count '1' lines from 0; other branches count '2' lines from 6. Lines
            // are read from index 5 down, and xianYuan=5-i numbers them from that end.
            if(nTemp[0]>=1&&nTemp[0]<=6)
              ptmp1=1;
            else
              ptmp1=2;

            //按时支数爻，找到元堂
            boolean bTmp=false;
            if(ptmp1==1)
            {
                ptmp2=0;
                if(iYang<=3)
                {
                  // With three or fewer matching lines the lines are walked twice so the counter
                  // can reach the branch. break leaves only the inner loop; bTmp stops the outer
                  // one.
                  for(j=0; j<2&&(!bTmp); j++)
                  {
                    for(i=5; (i>=0)&&(!bTmp); i--)
                    {
                      iTmp2=m_info.xianGua[i]-48;
                      if(iTmp2==(int)ptmp1)
                        {
                          ptmp2 = (byte)(ptmp2+1);
                          // The modulo lets branch 0 match the twelfth count.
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
                    if(iTmp2==(int)ptmp1)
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
                    if((int)iTmp2==(3-(int)ptmp1))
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
                ptmp2 = 6;
                if(iYin<=3)
                {
                  for(j=0; j<2&&(!bTmp); j++)
                  {
                    for(i=5; (i>=0)&&(!bTmp); i--)
                    {
                      iTmp2=m_info.xianGua[i]-48;
                      if(iTmp2==(int)ptmp1)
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
                    if((int)iTmp2==(3-(int)ptmp1))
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

          tmp1=(int)m_info.xianIndex;
          // For these three index values with yuan 4 or 5, the parity of the month branch decides
          // whether the halves swap.
          if((tmp1==40||tmp1==42||tmp1==12)&&(m_info.xianYuan==4||m_info.xianYuan==5))
          {
            tmp1=(int)m_info.Gz[1]%12; //'月建'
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
              // Yuan position p sits at char index 5-p.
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
              int iDx=5-(int)m_info.houYuan;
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
            System.arraycopy(m_info.xianGua,0,m_info.houGua,3,3);
            m_info.houGua[6]=0;

            //元堂位置
            m_info.houYuan = (byte)(m_info.xianYuan-3);
            // A negative position wraps by 6: xianYuan 1 gives -2, then 4.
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
            m_info.xianAge[(int)ptmp1] = (short)tmp1;
            // Ages are stored by position while the char is read at index 5-position.
            if(m_info.xianGua[5-(int)ptmp1]=='2')
              tmp1+=6;
            else
              tmp1+=9;
            ptmp1++;
            ptmp1%=6;
          }

          ptmp1 = m_info.houYuan;
          for(i=0; i<6; i++)
          {
            m_info.houAge[(int)ptmp1] = (short)tmp1;
            if(m_info.houGua[5-(int)ptmp1]=='2')
              tmp1+=6;
            else
              tmp1+=9;
            ptmp1++;
            ptmp1%=6;
          }
        }
    }

  
}

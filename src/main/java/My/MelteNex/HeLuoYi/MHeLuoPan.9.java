package My.MelteNex.HeLuoYi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.widget.ArrayAdapter;

public class MHeLuoPan {
	public Bitmap m_scBitmap; 
	private Canvas m_scCanvas;			// 内存canvas
	private Rect m_scRect;// 显示矩形区
	public int m_scrHei;
	public int m_scrWid;
	private int m_fontSize;
	
	private MYiDateEx m_yiConn;
	private short[] Gda;

	private THeLuoInfo m_info;		 // 输出数据
	public int g_iPan; // 排盘
	private TMlInfo   m_input;
	private int m_iBenBottom; // 本卦区域底部Y
	private THeLuo_LiuNianInfo m_liuInfo;
	static private  final String[] YaoWeiName;

	
	
	
	
	/**
	 * Draws the current period's data below the main hexagram area, starting at m_iBenBottom;
	 * m_info and m_liuInfo must already be filled.
	 */
	private void Draw_LiuNianGuaInfo(Canvas can,Paint paint)
	{
		Rect rc = new Rect();
		char[] cBin = new char[7];
		short[] nTemp=new short[5];
		Typeface font = Typeface.create(Typeface.DEFAULT, 0);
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
		int iLineNum=wHei/4;
		int iYun=0;
		int iGua=0,iGuaGong=0,iDong=0;
		int iAge=m_liuInfo.iAge;
		int i;
		// Major periods are looked up in slots 1..12; if no period covers the age, iYun stays 0
		// and slot 0 is used.
		for(i=1; i<=12; i++)
		{   // 求岁数在那一个大运之中
			if((iAge>=m_info.tDaYun[i].iAge) && (iAge<=m_info.tDaYun[i].iAgeEnd)) {
				iYun=i;
				break;
			}			
		}
		
		y=m_iBenBottom+wHei;
		stmp="";
		String strLink="";
		// 首先写出公元日期
		int num=m_liuInfo.gDate[0]; 
		// Years up to 0 are shown one lower, so there is no year zero: stored 0 prints -1 and -1
		// prints -2.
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
				// Yearly data is indexed directly by age, so iAge must be within tLiuNian.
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
			// iDong counts from the bottom line while the binary string runs from the top, so it
			// is mirrored; YaoWeiName[5-t3] is YaoWeiName[iDong].
			int t3=5-iDong;
			int t4=cBin[t3]-'0';
			// Digits above 2 are folded down, so 3 reads as 1 and 4 as 2; after that, 1 is treated
			// as yang.
			if(t4>2) t4-=2;
			// 阳爻称九，阴爻称六
			if(t4==1) str1="九";
			else str1="六";
			// For the middle four lines the number comes before the position name; for the bottom
			// and top lines the name comes first.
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
		Typeface font = Typeface.create(Typeface.DEFAULT, 0);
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
			// cyun has 12 entries and six columns are drawn from iYun, so iYun must be between 1
			// and 7.
			int iii=i+iYun-1;
			// 写第几运
			if(iii<10) stmp=String.format("第%s运",cyun[iii]);
			else stmp=String.format("%s运",cyun[iii]);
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
		    // Each year block is three text lines plus a fifth-line gap; there are nine rows, one
		    // per year of a period.
		    int iiY=y+((wHei+iLineGe)*3+wHei/5)*i2;
			for(i1=0; i1<6; i1++)
			{
				int iii=i1+iYun;
				x=i1*geWid+(geWid-wWid*3)/2;
				iAge=m_info.tDaYun[iii].iAge+i2;
				// Periods shorter than nine years leave blank cells.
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
	
	
	public boolean Run(TMlInfo pMingLi) 
	{
		m_input.CopyData(pMingLi); // 数据拷贝
		ReadSet(); // 读排盘设置
		// 数据 转换  公历：阴历：干支
		if(DateConvert()==false) return false;
		g_iPan=0;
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
		int i,count=0;
		for(i=0; i<6; i++)
		{
			// Each of the twelve lines adds 9 years if yang and 6 otherwise; all yang gives 108.
			if(m_info.xianGua[i]=='1') count+=9;
			else count+=6;
			if(m_info.houGua[i]=='1') count+=9;
			else count+=6;
		}
		String stmp="";
		int Gda0=Gda[0];
		// If the stem-branch index derived from Gda[0] differs from the chart's year, the year is
		// taken as one earlier. The next decrement makes age 1 fall on that year.
		if((Gda0+897)%60!=m_info.Gz[0]) Gda0--;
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
		int i;
		for(i=0; i<4; i++)
		{
			ganZhi[i]=m_info.Gz[i];
		}
	}
	
}

/*
 * A custom view that draws a five-cell menu bar along the top, left and right page buttons at
 * mid-height, and a welcome image with a caption until a chart has been laid out. onDraw sets
 * sizes from the view's width and height. While m_calSize is set, it first scales font and menu
 * sizes from a 480x725 reference and reads the menu height from shared preferences. GetMyMenuFont
 * then fits the fonts once, using values onDraw has just set. onTouchEvent hit-tests against the
 * rectangles and width from the last onDraw, cycles main.m_heLuo.g_iPanPage through 0..2, and maps
 * taps in the menu bar to one of five actions.
 */
package My.MelteNex.HeLuoYi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

public class HeLuoPic extends View 
{
	public	int			m_menuId = -1;
	
	private boolean		m_bFont;
	private int			m_iFont;
	//判断是否加载欢迎背景
	private boolean		m_bBack;
	//欢迎文字字体大小
	private int        	m_iFontBk;
	private Rect		m_rect;
	//左翻
	private Rect		m_rectTwo;
	private Bitmap		m_bkBmp;
	private Rect		m_bkRect;
	private int			m_wid, m_hei;
	public static boolean m_calSize = true;
	private Context 	m_context;
	private final static String[] MyMenuName = {"分析", "新建", "评语", "命例", "菜单"};
	float m_x, m_y;
	
	/**
	 * Grows the text size from 1 until a three-character sample reaches one menu cell (a fifth of
	 * the width) or its height plus 6 reaches Global.MyMenuHei. It then steps back one size so the
	 * text fits. For example, at width 480 each cell is 96 px wide. A zero width breaks at once
	 * and leaves m_iFont at 0.
	 */
	private void GetMyMenuFont(Canvas canvas, Paint paint)
	{
		Rect rc = new Rect();
		String stmp = "中国家";
		int wid = m_wid/5;
		m_iFont = 1;
		while(true)
		{
			paint.setTextSize(m_iFont);
			paint.getTextBounds(stmp, 0, stmp.length(), rc);
			if(rc.width()>=wid || (rc.height()+6)>=Global.MyMenuHei)
				break;
			m_iFont++;
		}
		m_iFont--;
		
		stmp = "国家探索人生命运　弘扬易学文化国家";
		wid = m_wid;
		m_iFontBk = 1;
		// The welcome font is not stepped back, so it is the first size whose longer sample
		// reaches the full width.
		while(true)
		{
			paint.setTextSize(m_iFontBk);
			paint.getTextBounds(stmp, 0, stmp.length(), rc);
			if(rc.width()>=wid)
				break;
			m_iFontBk++;
		}
		m_bFont = true;
	}
	
	public HeLuoPic(Context context)
	{
		super(context);
		
		m_rect = new Rect();
		m_rectTwo = new Rect();
		m_bkRect = new Rect();
		
		m_context = context;
		
		m_bFont = false;
		//菜单文字字体大小
		m_iFont = 18;
		//加载欢迎背景
		BitmapDrawable bmpDraw = (BitmapDrawable)context.getResources().getDrawable(R.drawable.yi);
		m_bkBmp = bmpDraw.getBitmap();
		m_bkRect.left = 1; m_bkRect.right = m_bkBmp.getWidth();
		m_bkRect.top = 1; m_bkRect.bottom = m_bkBmp.getHeight();
		
		m_bBack = true;
		
        setFocusable(true);
        setFocusableInTouchMode(true);
	}
	
	protected void onDraw(Canvas canvas) 
	{
		Paint paint = new Paint();
		Rect rc = new Rect();
		
		m_wid = getWidth();
		m_hei = getHeight();
		
		main.m_heLuo.m_scrWid = m_wid;
		main.m_heLuo.m_scrHei = m_hei;
		//每次进到程序前 初始化一次
		if(m_calSize)
		{
			SharedPreferences prefs = m_context.getSharedPreferences(Global.PreName, Context.MODE_PRIVATE);
    		//计算比例
    		float fWid = (float)(m_wid*1.0/480.0);
    		// Example: a 960x1450 view gives fWid = fHei = 2.0, which doubles both initial sizes.
    		float fHei = (float)(m_hei*1.0/725.0);
    		//菜单高度，正文字体大小
    		Global.G_DefFontSize = (int)(Global.G_DefFontSizeInit*fWid);
    		Global.G_DefMenuHei = (int)(Global.G_DefMenuHeiInit*fHei);
    		// A saved "menuHei" overrides the scaled default.
    		Global.MyMenuHei = prefs.getInt("menuHei", Global.G_DefMenuHei);
    		Global.BkColor = Color.rgb(192, 192, 192); //花灰色
    		m_calSize = false;
		}
		paint.setAntiAlias(true);
		//填充背景颜色
		paint.setColor(Global.BkColor);
		paint.setStyle(Style.FILL);
		canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), paint);
		//菜单边框
		paint.setStyle(Style.STROKE);
		paint.setColor(Color.rgb(176,79,40));
		canvas.drawRect(0, 0, m_wid, Global.MyMenuHei, paint);
		
		//布局设置文字样式
		Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
		paint.setStyle(Style.FILL); //实心
		paint.setTypeface(font);
		int i, x1, y1, x2, y2;
		// Each page button is one eighth of the height tall, centered vertically, and a sixth of
		// the width wide. Example: height 800 gives i=100, bottom=450 and top=350.
		i = m_hei / 8;
		//右翻按钮的位置
		m_rect.bottom = m_hei / 2 + i/2; 
		m_rect.top = m_rect.bottom - i;
		m_rect.right = m_wid;
		m_rect.left = m_rect.right - m_wid / 6;
		m_rectTwo.bottom = m_rect.bottom;
		m_rectTwo.top = m_rect.top;
		m_rectTwo.left = 1;
		m_rectTwo.right = m_rectTwo.left + m_wid/6;
		if(!m_bFont)
		{
			GetMyMenuFont(canvas, paint);
		}
		//菜单文字大小
		paint.setTextSize(m_iFont);
		String stmp;
		//绘制菜单分隔线和菜单文字
		for(i=0; i<5; i++)
		{
			x1 = m_wid/5*i;
			y1 = 0;
			x2 = x1;
			y2 = Global.MyMenuHei;
			canvas.drawLine(x1, y1, x2, y2, paint);
			
			stmp = MyMenuName[i];
			paint.getTextBounds(stmp, 0, stmp.length(), rc);
			// Centers the label in cell i. Example: width 480, a 40 px label and i=2 give x1 = 28
			// + 192 = 220.
			x1 = (m_wid/5-rc.width()) /2 + m_wid/5*i;
			// drawText takes a baseline, so the text height is added to the vertical centering
			// offset.
			y1 = (Global.MyMenuHei-rc.height()) /2 + rc.height();
			canvas.drawText(MyMenuName[i], x1, y1, paint);
		}
		if(m_bBack)
		{
			Rect rcTmp = new Rect();
			paint.setTextSize(m_iFontBk);
			//仅仅将文字颜色改成红色
			paint.setColor(Color.RED);
			font = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
			paint.setTypeface(font);
			stmp = "探索人生命运　弘扬易学文化";
			paint.getTextBounds(stmp, 0, stmp.length(), rc);
			// The image is scaled into a centered square a quarter of the width wide, and the
			// caption is centered 10 px below it.
			int t1 = m_wid/4;
			rcTmp.left = (m_wid-t1)/2; rcTmp.right = rcTmp.left + t1;
			rcTmp.top = (m_hei-t1)/2; rcTmp.bottom = rcTmp.top + t1;
			canvas.drawBitmap(m_bkBmp, m_bkRect, rcTmp, paint);
			
			x1 = (m_wid - rc.width()) /2;
			y1 = rcTmp.bottom + 10;
			canvas.drawText(stmp, x1, rc.height()+y1, paint);
		}
		//排盘后绘制盘面，不再显示欢迎背景
		if(main.m_heLuo!=null && main.m_panFlag)
		{
			main.m_heLuo.Draw_PanShi(canvas, paint, m_wid, m_hei);
			m_bBack = false;
			invalidate();
		}
		
		//绘制右翻按钮的小标记
		int t1 = m_rect.width();
		int t2 = m_rect.height();
		rc.right = m_rect.right;
		rc.left = (int)(rc.right-t1*0.1);
		rc.top = m_rect.top + t2/2 - t2/8;
		rc.bottom = rc.top + t2/8*2;
		paint.setColor(Color.BLUE);
		paint.setStyle(Style.STROKE);
		canvas.drawRect(rc, paint);
	}

	public boolean onTouchEvent(MotionEvent event) 
	{
		//点击翻页
		float x = event.getX();
		float y = event.getY();
		m_x = x;
		m_y = y;
		if(main.m_heLuo!=null)
		{
			if( x>m_rect.left && x<m_rect.right &&
				y>m_rect.top  && y<m_rect.bottom )
			{
				// Right button moves forward, e.g. page 2 becomes 0. Adding 3 on the left button
				// keeps the modulo non-negative, so 0 becomes 2.
				main.m_heLuo.g_iPanPage = (main.m_heLuo.g_iPanPage+1)%3;
			}
			if( x>m_rectTwo.left && x<m_rectTwo.right &&
				y>m_rectTwo.top  && y<m_rectTwo.bottom )
			{
				main.m_heLuo.g_iPanPage = (main.m_heLuo.g_iPanPage-1+3)%3;
			}
		}
		
		// Example: width 480 gives 96 px cells, so x=300 selects 3. A tap at the far right edge
		// can yield 5, which matches no case.
		if(y<0 || y>Global.MyMenuHei)
			m_menuId = -1;
		else
			m_menuId = (int)(x/(m_wid/5));
		//重绘
		invalidate();
		
		switch(m_menuId)
		{
		case 0:
			//返回主界面
			((Activity)m_context).setContentView(main.layoutMain);
			break;
		case 1:
			//输入界面
			Intent iet0 = new Intent(m_context, InputDlg.class);
			Bundle bundle = new Bundle();
			// The current info and class go to the input screen, and its result comes back under
			// main.Ret_Pai.
			bundle.putSerializable("TMlInfo", main.m_mlin);
			bundle.putInt("className", main.m_iClass);
			iet0.putExtras(bundle);
			((Activity)m_context).startActivityForResult(iet0, main.Ret_Pai);
			break;
		case 2:
			// Comments need a laid-out chart; otherwise only a toast is shown.
			if(main.m_panFlag)
			{
				//评语界面
				Intent iet1 = new Intent(m_context, PingYu.class);
				iet1.putExtra("mingId", main.m_selMingId);
				m_context.startActivity(iet1);
			}
			else
			{
				Toast.makeText(m_context, "请先排一个正确的河洛盘！", Toast.LENGTH_SHORT).show();	
			}
			break;
		case 3:
			//命例记录界面
			Intent iet = new Intent(m_context, DataRecordDlg.class);
			((Activity)m_context).startActivityForResult(iet, main.Ret_PaiData);
			break;
		case 4:
			//弹出菜单界面
			((Activity)m_context).openOptionsMenu();
			break;
		}
		return super.onTouchEvent(event);
	}

}

/*
 * Main screen of the chart program: it inflates the button-and-text layout, then shows a HeLuoPic
 * drawing view in its place, opens the record file, restores the last used region and uses the
 * current clock time as the default chart input. Menu items and buttons start dialog activities,
 * and their results return through onActivityResult, which reruns the MHeLuoPan chart from m_mlin
 * and repaints. Chart state is kept in public static fields, and m_panFlag guards every action
 * that needs a finished chart. While any of the three registration checks fails, the birth year is
 * set to 1999 before each chart run.
 */
package My.MelteNex.HeLuoYi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Date;

public class main extends Activity implements View.OnClickListener {

	/**
	 * onActivityResult branches on the result code, not the request code, so a child dialog that
	 * finishes with any value other than these constants is ignored.
	 */
	public static final int Ret_Pai         = 100; // 排盘
	public static final int Ret_PaiData     = 101; // 取出
	public static final int Ret_FanTui      = 103; // 反推
	public static final int Ret_RegOk       = 104; // 注册
	public static final int Ret_AutoDec     = 105; // 找参照性命
	public static final int Ret_LiuPan      = 1001; // 流年
	public static final int Ret_PassWord_Ok    = 801; // 口令检测正确, 继续运行
	public static final int Ret_PassWord_Error = 802; // 口令检测错误，退出程序
	public static final int Ret_ClearFile      = 810; // 用户强制删除记事本，退出软件
	
	public static View       layoutMain;      // 主窗口
	private HeLuoPic         m_view;
	/**
	 * Cleared before each chart run and set only when Run succeeds; saving, the yearly chart, the
	 * extra explanations and the age spinner all check it.
	 */
	public  static boolean   m_panFlag = false; // 处于起盘状态
	public static TMlInfo    m_mlin = new TMlInfo(); // 排盘参数
	/**
	 * Yearly-chart date in the same order as m_mlin.date (year, month, day, hour, minute), seeded
	 * from the start-up time and handed to Run_LiuNian.
	 */
	public static short[]    m_liu   = new short[5];
	public static MHeLuoPan  m_heLuo;
	private Button           m_btoPan;        // 盘式键
	private Button           m_btoExplain;    // 更多键
	private Button           m_btoCopy;       // 复制键
	private TextView         m_txtShow;       // 显示文本
	/**
	 * Filled by LetGanZhi after each successful run and sent to FanTuiDlg; before any run it holds
	 * Java's default zeros.
	 */
	private short[]          m_ganZhi = new short[4];// 四柱干支
	private Button           m_btoHeLuoExplain; // 取得整个解释键
	public  static MDataBase m_openData = new MDataBase(); // 数据库文件
	public  static int       m_iClass = 0;    // 类别
	
	/**
	 * -1 means no stored record is selected; set to the record id when one is loaded and reset to
	 * -1 by a fresh chart.
	 */
	public  static int       m_selMingId = -1;// 选择的性命ID
	public  static boolean   m_regFlag;       // 注册成功标志
	/**
	 * Set to 1 after each successful run, sent to ShowDecDlg and replaced by the value that dialog
	 * returns.
	 */
	public  static int       m_selItem = 0;   // 选择第几种解释
	private Spinner          m_SpnAge;
	/**
	 * isText 0 marks chart input typed in this session, 1 a chart loaded from a stored record;
	 * saving is refused unless it is 0.
	 */
	private TTextEdit        m_text = new TTextEdit(); // 输入文本结构
	private TDataStruct      m_data = new TDataStruct(); // 要保存的数据
	public  static CSoftReg  m_chkSoft;       // 注册类
    /**
     * Starting at 0 makes the first back press always exceed the 3000 ms window and show the hint.
     */
    private long             mExitTime = 0;   // 上次按返回键的时间
    /**
     * Counts spinner selections so the listener skips the first one, the selection the spinner
     * reports on its own.
     */
    private int              m_iClickLiu = 0; // 计数流年
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = this.getLayoutInflater();
		// Inflated with no parent; the view is kept in layoutMain so it can be shown again after
		// the drawing view replaces it.
		layoutMain = inflater.inflate(R.layout.main, null);
		setContentView(layoutMain);
		
		// 盘式键
		m_btoPan = (Button) findViewById(R.id.BtoRetTu);
		m_btoPan.setText("盘式 ");
		m_btoPan.setOnClickListener(this);
		
		// 其它键
		m_btoExplain = (Button) findViewById(R.id.BtoOtherExplain);
		m_btoExplain.setText("更多 ");
		m_btoExplain.setOnClickListener(this);

		// 显示文本
		m_txtShow = (TextView) findViewById(R.id.TxtShowDecText);
		m_txtShow.setText("");

		// 复制键
		m_btoCopy = (Button) findViewById(R.id.BtoCopyText);
		m_btoCopy.setOnClickListener(this);

		// 取得整个解释键
		m_btoHeLuoExplain = (Button) findViewById(R.id.BtoHeLuoExplain);
		m_btoHeLuoExplain.setOnClickListener(this);
		
		// 岁运显示键名
		m_SpnAge = (Spinner)findViewById(R.id.SpnLiuNianAge);
		
		// Reads the saved size from preferences and applies it to the widgets just found, so it
		// must come after the findViewById calls.
		UiSetTextSize();
		
		m_view = new HeLuoPic(this);
		// From here the drawing view is on screen; the layout widgets found above stay referenced
		// and keep their listeners.
		setContentView(m_view);
		
		MyInit(); // 变量初始化
		
    	// Spinner position 0 is the entry for age 1, so position+1 is the age; choosing the third
    	// entry asks MakeYunText(3).
    	m_SpnAge.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
    		public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
    			if(m_panFlag && m_heLuo!=null && m_iClickLiu>0){
    			    String s = m_heLuo.MakeYunText(position+1);
    			    m_txtShow.setText(s);
    			}
    			m_iClickLiu++; // 初始化时取消响应流年解释
    		}
    		public void onNothingSelected(AdapterView<?> parent){}
    	});
	}
	
	private void MyInit(){
		String spath;  // 文件路径与名称
		
		// 取得当前时间
		Date date = new Date();
		SharedPreferences set = getSharedPreferences(Global.PreName, MODE_PRIVATE);
		
		// 岁运列表初始化
		ArrayAdapter<String> adAge = 
			new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item);
		adAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Builds 108 entries labelled from 1 to 108 by String.format.
		for(int i=1; i<=(80+28); i++){ // 108岁
			String s = String.format("%d岁运", i);
			adAge.add(s);
		}
		m_SpnAge.setAdapter(adAge);
		m_SpnAge.setSelection(0);
		
		m_heLuo = new MHeLuoPan(this); // 河洛排盘对象
		
		m_text.isText = 0; // 未输入姓名性质
		
		// Data files go to external storage only when istore is 0, the card is mounted and the app
		// folder exists or can be created; any other istore value, or a failed mkdirs, falls back
		// to the internal files directory.
		int useSD = 0; // 使用内部空间
		int iStore = set.getInt("istore", 0);
		if(iStore == 0){ // 自动
	        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 存在SD卡
	        	 spath = Environment.getExternalStorageDirectory().getPath();
	        	 spath += "/MelteNex/";
	             File destDir = new File(spath);
	             if (!destDir.exists()) {
	                 if(destDir.mkdirs())useSD = 1; // 使用SD卡空间
	             }else useSD = 1;
	        }	
		}
		if(useSD==0){ // 使用内部空间
			spath = getFilesDir().getAbsolutePath() + "/";
		}else{        // 使用SD卡空间
			spath = Environment.getExternalStorageDirectory().getPath();
            spath += "/MelteNex/";
		}
		m_openData.Create(spath, (byte)0); // 打开数据文件
	
		// 初始化数据结构
		m_mlin.date[0] = (short)(date.getYear()+1900); // 年
		m_mlin.date[1] = (short)(date.getMonth()+1);   // 月
		m_mlin.date[2] = (short)(date.getDate());      // 日
		m_mlin.date[3] = (short)(date.getHours());     // 时
		m_mlin.date[4] = (short)(date.getMinutes());   // 分
		m_mlin.nlorgl = false; // (阳历 )
		m_mlin.nlrun  = false; // (阴历 )
		m_mlin.sex    = true;  //  (男 )
		// 最后使用的地区
		m_mlin.sheng = (short)set.getInt("sheng", 0);
		// sheng and shi come from the values onDestroy stored; on first start both default to 0.
		m_mlin.shi   = (short)set.getInt("shi",   0);
		// Same longitude and latitude defaults that the reverse-lookup branch puts back.
		m_mlin.jingdu = (float)120.0;
		m_mlin.weidu  = (float)30.0;
		
		"某人".getChars(0, 2, m_mlin.name, 0);
		"未知地".getChars(0, 3, m_mlin.diname, 0);
		
		// 刷新流年初值
		for(int i=0; i<5; i++) m_liu[i] = m_mlin.date[i];
		
		// 软件注册检测模块初始化
		m_regFlag = false;
		// The registration file lives in the internal files directory whatever storage setting is
		// chosen.
		m_chkSoft = new CSoftReg(this);
		spath = getFilesDir().getAbsolutePath()+"/";
		spath += "reg.dat";
		m_chkSoft.Create(spath);
		// 程序必须要手机系列号，这是一机一码的基础，
		// 没有系列号，软件不能使用。
		String soft_sn = m_chkSoft.Fsoftsn;
		// An empty serial only shows a warning; start-up carries on.
		if(soft_sn.length()==0){
			String sg = "无法取得软件系列号,软件无法使用!";
			Toast.makeText(this, sg, Toast.LENGTH_LONG).show();
		}
		// All three checks must pass; this same triple is evaluated again before each chart run
		// and before the reverse lookup.
		if(m_chkSoft.ChkNumA() && m_chkSoft.ChkNumB() && m_chkSoft.ChkNumC()){
			setTitle("玄奥河洛理数2.0");
			m_regFlag = true; // 已成功注册
		}else{
			setTitle("玄奥河洛理数2.0未注册！");
			String sg = getResources().getString(R.string.Id_StartInfo);
			Toast.makeText(this, sg, Toast.LENGTH_LONG).show();	
		}
		
	}
	
	// 主菜单建立
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Item ids 1 to 8 are the cases handled in onOptionsItemSelected.
		menu.add(0, 1, 1, "退出");
		menu.add(0, 2, 2, "设置");
    	menu.add(0, 3, 3, "保存命例");
		menu.add(0, 4, 4, "流年盘");
		menu.add(0, 5, 5, "卦爻辞");
		menu.add(0, 6, 6, "反推八字");
		menu.add(0, 7, 7, "注册");
		menu.add(0, 8, 8, "帮助");
		return super.onCreateOptionsMenu(menu);
	}
	
	// 主菜单调用
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		super.onOptionsItemSelected(item);
		Intent iet;
		switch (item.getItemId()) {
			case 1: // 退出
				finish();
				break;
			case 2: // 设置
				// startActivity returns at once, so the invalidate below runs before the settings
				// screen is closed.
				iet = new Intent(this, SetDlg.class);
				startActivity(iet);
				m_view.invalidate();				
				break;
			case 3: // 保存命例
				// A chart loaded from a stored record has isText 1, so it cannot be saved again as
				// a new record.
				if (!m_panFlag || m_text.isText!=0) {
					String info = "请先点“新建”排一个正确的河洛盘才能保存！";
					Toast.makeText(this, info, Toast.LENGTH_LONG).show();
				} else {
					// 保存当前的命例
					m_data.nlorgl = m_mlin.nlorgl;
					m_data.nlrun = m_mlin.nlrun;
					m_data.sex = m_mlin.sex;
					// Fixed-length copies of 5, 6, 7 and 21 elements; both arrays must be at least
					// that long or arraycopy throws.
					System.arraycopy(m_mlin.date, 0, m_data.date, 0, 5);
					System.arraycopy(m_mlin.name, 0, m_data.name, 0, 6);
					System.arraycopy(m_mlin.className, 0, m_data.className, 0, 7);
					System.arraycopy(m_mlin.diname, 0, m_data.diname, 0, 21);
					// 从评语文件 "PingYu.txt" 读取评语到结构中
					try {
						// One read of at most 1510 bytes; unfilled buffer bytes stay zero, and
						// trim() removes those zero characters from the end.
						FileInputStream fis = openFileInput(Global.PingPath);
						byte[] buf = new byte[1510];
						fis.read(buf);
						fis.close();
						String stmp = new String(buf).trim();
						Arrays.fill(m_data.tagText, (char)0); // 先清零, 免留上条评语的尾巴
						stmp.getChars(0, stmp.length(), m_data.tagText, 0);
					} catch (Exception e) {
						e.printStackTrace();
					} 
					// 取参数
					m_data.sheng  = m_mlin.sheng;
					m_data.shi    = m_mlin.shi;
					m_data.jingdu = m_mlin.jingdu;
					m_data.weidu  = m_mlin.weidu;
					// 下面将保存数据到文件中
					m_openData.AddData(m_data);
					// Shown after AddData returns; no result from it is checked here.
					Toast.makeText(this, "保存成功！",Toast.LENGTH_SHORT).show();
				}
				break;
			case 4: // 流年盘
				if(m_panFlag==false){
					String info = "请先点“新建”排一个本命盘！";
					Toast.makeText(this, info, Toast.LENGTH_LONG).show();
				}else{
					iet = new Intent(this, LiuNianPanDlg.class);
					// The reply arrives with Ret_LiuPan and triggers Run_LiuNian on m_liu.
					startActivityForResult(iet, Ret_LiuPan);
				}
				break;
			case 5: // 卦爻辞
				iet = new Intent(this, GuaYaoCiDlg.class);
				startActivity(iet);
				break;
			case 6: // "反推八字"
				if(m_chkSoft.ChkNumA() && m_chkSoft.ChkNumB() && m_chkSoft.ChkNumC()){
					iet = new Intent(this, FanTuiDlg.class);
					// Sends the four pillars from the last successful run, or zeros if no chart
					// has run yet.
					iet.putExtra("ganzhi", m_ganZhi); // 四柱干支
					iet.putExtra("sex", m_mlin.sex); // 性别
					startActivityForResult(iet, Ret_FanTui);
				}else{
					String info = "请先注册！";
					Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
				}
				break;
			case 7: // "注册"
				iet = new Intent(this, SoftRegDlg.class);
				iet.putExtra("reg", m_regFlag); // 发送是否被注册
				startActivityForResult(iet, Ret_RegOk);
				break;
			case 8: // 帮助
				iet = new Intent(this, SoftHelpDlg.class);
				startActivity(iet);
				break;	
		}
		return true;
	}
	
	// 子窗返回时调用
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data){
		// requestCode is not read; only the result code chosen by the child dialog decides the
		// branch.
		switch(resultCode){
			case Ret_RegOk: // 注册成功
				m_regFlag = data.getBooleanExtra("reg", false);
				if(m_regFlag) setTitle("玄奥河洛理数2.0");
				break;
			case Ret_LiuPan: // 流年指定
				if(!m_chkSoft.ChkNumA() || !m_chkSoft.ChkNumB() || !m_chkSoft.ChkNumC()){
					m_liu[0]=1999; // 未注册时年份固定为1999
				}
				// On failure g_iPan is set to 0 so the drawing view shows no yearly chart.
				if (!m_heLuo.Run_LiuNian(m_liu)) {
					Toast.makeText(this, m_heLuo.m_errMsg, Toast.LENGTH_LONG).show();
					m_heLuo.g_iPan = 0; // 不显示该流年盘
				} else {
					m_view.invalidate();
				}
				break;
			case Ret_Pai: //排盘成功
				// Replaces m_mlin with the object deserialized from the Intent, so later edits do
				// not touch the dialog's copy.
				m_mlin = (TMlInfo) data.getSerializableExtra("TMlInfo");
				Bundle bud = data.getExtras(); // 取出附加值
				m_iClass = bud.getInt("className");
				if(!m_chkSoft.ChkNumA() || !m_chkSoft.ChkNumB() || !m_chkSoft.ChkNumC()){
					m_mlin.date[0]=1999; // 未注册时年份固定为1999
				}
				// Cleared first so a failed run leaves no chart marked as ready.
				m_panFlag = false;
				if (!m_heLuo.Run(m_mlin)) {
					Toast.makeText(this, m_heLuo.m_errMsg, Toast.LENGTH_LONG).show();
				}else{
					m_panFlag = true;
					m_txtShow.setText(m_heLuo.m_strOut);
					m_heLuo.LetGanZhi(m_ganZhi); // 取得四柱干支
					m_view.invalidate();
					
					// A fresh chart counts as new input, drops the selected record and resets the
					// comment file to the prompt text that the next save will read.
					m_text.isText = 0;   // 强行初始化文本
					m_selMingId = -1; // 取消已经选择的ID
					m_selItem   = 1;
					try {
						FileOutputStream fos = openFileOutput(Global.PingPath, MODE_PRIVATE);
						String stmp = "写上你的评语：";
						fos.write(stmp.getBytes());
						fos.flush();
						fos.close();
					} catch (Exception e) {
					}
				}
				break;
			case Ret_FanTui: // 反推成功
				// The returned array has five date fields; location is reset to defaults and the
				// data goes back to InputDlg, whose Ret_Pai reply runs the chart.
				short[] da = data.getShortArrayExtra("date"); // 返回的参数
				m_mlin.sex = data.getBooleanExtra("sex", true); // true=男
				for (int i = 0; i < 5; i++) {
					m_mlin.date[i] = da[i];
				}
				m_mlin.nlorgl = false; // (阳历 )
				m_mlin.nlrun  = false; // (阴历 )
				m_mlin.sheng = 0;
				m_mlin.shi   = 0;
				m_mlin.jingdu = (float)120.00;
				m_mlin.weidu  = (float)30.00;
				
				Intent iet0 = new Intent(this, InputDlg.class);
				Bundle bud0 = new Bundle();
				bud0.putSerializable("TMlInfo", m_mlin);
				bud0.putInt("className", m_iClass);
				iet0.putExtras(bud0);
				startActivityForResult(iet0, Ret_Pai);
				break;
			case Ret_PaiData: // 显示性命命例
				// 根据排数据结构重新排盘
				int val = data.getIntExtra("selId", 0);
				// Fills m_data from the stored record with that id; the id defaults to 0 when the
				// extra is missing.
				m_openData.ReadData(val, m_data);
				m_selMingId = val;
				PaiData(m_data); 
				break;
			case Ret_PassWord_Error: // 口令错误，退出程序
				finish();
				break;
			case Ret_ClearFile: // 清除文件，退出程序
				finish();
				break;
			case Ret_AutoDec: // 找参照性命
				// Keeps the explanation item chosen in ShowDecDlg so it is preselected next time.
				m_selItem = data.getIntExtra("selItem", 0);
				break;
		}
	}
	// 根据数据结构重新排盘
	private void PaiData(TDataStruct data){
		
		// Rebuilds m_mlin from a stored record, writes the record's comment to the comment file
		// and runs the chart the same way as the Ret_Pai branch.
		m_mlin.nlorgl = data.nlorgl;  // 阳历
		m_mlin.nlrun  = data.nlrun;
		// One pass of 31 covers diname; the shorter arrays copy only while i is below their
		// length, so i=6 copies className and diname but not name or date.
		for(int i=0; i<31; i++){
			m_mlin.diname[i] = data.diname[i];
			if(i<7) m_mlin.className[i] = data.className[i];
			if(i<6) m_mlin.name[i]  = data.name[i];
			if(i<5) m_mlin.date[i]  = data.date[i];
		}
		m_mlin.sex = data.sex;        //性别
		m_mlin.sheng = data.sheng;    // 所在省
		m_mlin.shi   = data.shi;      // 所在省内的市
		m_mlin.jingdu = data.jingdu;  // 地区经度
		m_mlin.weidu  = data.weidu;   // 地区纬度
	
		// trim() drops the trailing zero characters left in the fixed tagText array.
		String stmp = String.valueOf(data.tagText).trim();
		// Marks the chart as loaded, which blocks saving it again as a new record.
		m_text.isText = 1; // 说明已经录制过了
		// 写到评语文件
		try {
			FileOutputStream fos = openFileOutput(Global.PingPath, MODE_PRIVATE);
			fos.write(stmp.getBytes());
			fos.flush();
			fos.close();
		} catch (Exception e) {
		}
		// Applied after the record is copied, so only the chart run sees 1999; the stored record
		// keeps its own year.
		if(!m_chkSoft.ChkNumA() || !m_chkSoft.ChkNumB() || !m_chkSoft.ChkNumC()){
			m_mlin.date[0]=1999; // 未注册时年份固定为1999
		}
		
		m_panFlag = false;
		if (!m_heLuo.Run(m_mlin)) {
			Toast.makeText(this, m_heLuo.m_errMsg, Toast.LENGTH_LONG).show();
		}else{
			m_panFlag = true;
			m_txtShow.setText(m_heLuo.m_strOut);
			m_selItem = 1;
			m_heLuo.LetGanZhi(m_ganZhi); // 取得四柱干支
			m_view.invalidate();		
		} 
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stores the last used region so MyInit restores it on the next start.
		m_panFlag = false;
		SharedPreferences set = getSharedPreferences(Global.PreName, MODE_PRIVATE); 
		SharedPreferences.Editor editor = set.edit();
		editor.putInt("sheng", m_mlin.sheng);
		editor.putInt("shi",   m_mlin.shi);
		editor.commit();
	}
	

	// 设置字体大小
	private void UiSetTextSize(){
		SharedPreferences set = getSharedPreferences(Global.PreName, MODE_PRIVATE); 
		int size = set.getInt("uisize", 5);
		// 5 is both the default and the value meaning that the layout's own text sizes are kept;
		// any other value is applied to the widgets in scaled pixels.
		if(size!=5){
			m_btoPan.setTextSize(size);
			m_btoExplain.setTextSize(size);
			m_btoCopy.setTextSize(size);
			m_txtShow.setTextSize(size);
			m_btoHeLuoExplain.setTextSize(size);
		}
	}

	// 按键外理
	@Override
	public void onClick(View v) {
		// Each button is tested separately; only one can match a given click.
		if(v==m_btoPan){
			setContentView(m_view); // 动态改变窗体
		}
		if(v==m_btoHeLuoExplain){
			if(m_panFlag) m_txtShow.setText(m_heLuo.m_strOut);
		}
		if(v==m_btoExplain){
			if (m_panFlag) {
				Intent iet3 = new Intent(this, ShowDecDlg.class);
				iet3.putExtra("selItem", m_selItem); // 当前选择的解释项
				startActivityForResult(iet3, Ret_AutoDec);
			} else {
				Toast.makeText(this, "请先排一个正确的河洛盘！",Toast.LENGTH_SHORT).show();
			}
			
		}
		if(v==m_btoCopy){
			// Copies whatever text is shown at the moment, even when it is empty.
			ClipboardManager cmb = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
			cmb.setText(m_txtShow.getText().toString());
			String info = "复制完成！";
			Toast.makeText(this, info, Toast.LENGTH_LONG).show();
		}
	}
	
	// 按返回键两次退出程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second press within 3000 ms of the hint closes the screen; a press after a longer
            // wait shows the hint again and restarts the window.
            if ((System.currentTimeMillis()-mExitTime) > 3000) {
                Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
	}
}

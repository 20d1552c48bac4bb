/*
 * Lets the user pick the app's display and calculation settings and saves them to the
 * Global.PreName preferences. onCreate fills each spinner with fixed choices and selects the
 * stored values. Most settings are stored as the spinner position, while the two font sizes are
 * stored with an offset. onClick stages every value in one editor but commits them only together
 * with a valid menu height, which is also copied into Global.MyMenuHei.
 */
package My.MelteNex.HeLuoYi;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Edits the settings in the Global.PreName preferences. Nothing is written unless the menu height is
 * valid.
 */
public class SetDlg extends Activity implements View.OnClickListener {
	
    private Spinner SpnDate;
    private Spinner SpnStore;
    private Spinner SpnZiShi;
    private Spinner SpnLi;
    private Spinner SpnRiGua;
    private Spinner SpnShiGua;
    private Spinner SpnRiGuaJiaoJie;
    private Spinner SpnFontSize;
    private Spinner SpnUiFontSize;
	private Button  BtoSet;
	private Button  BtoCancel;
	private EditText  EdtMenuHei;
	private TextView  TxtMenuHei;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);
		
		SpnDate = (Spinner) findViewById(R.id.SpnDate);
		SpnStore = (Spinner) findViewById(R.id.SpnStore);
		SpnZiShi = (Spinner) findViewById(R.id.SpnZiShi);
		
		SpnLi = (Spinner) findViewById(R.id.SpnBaZiDaYun);
		SpnRiGua = (Spinner) findViewById(R.id.SpnRiGua);
		SpnShiGua = (Spinner) findViewById(R.id.SpnShiGua);
		SpnRiGuaJiaoJie = (Spinner) findViewById(R.id.SpnRiGuaJiaoJie);
		
		BtoSet = (Button) findViewById(R.id.BtoSet);
		BtoCancel = (Button) findViewById(R.id.BtoCancel);
		BtoSet.setOnClickListener(this);
		BtoCancel.setOnClickListener(this);
        
        ArrayAdapter<String> aDate = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item);
        aDate.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        aDate.add("使用北京时间");
        aDate.add("使用真太阳时");
        aDate.add("使用地方时");
        SpnDate.setAdapter(aDate);        
        
        ArrayAdapter<String> adStore = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item);
        adStore.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adStore.add("储存卡");
        adStore.add("手机内");
        SpnStore.setAdapter(adStore);       
        
        ArrayAdapter<String> aZiShi = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item);
        aZiShi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        aZiShi.add("明日明时");
        aZiShi.add("明日今时");
        aZiShi.add("今日明时");
        aZiShi.add("今日今时");
        SpnZiShi.setAdapter(aZiShi);
        
        ArrayAdapter<String> aDateL = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item);
        aDateL.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        aDateL.add("公历精算");
        aDateL.add("农历精算");
        aDateL.add("公历简算");
        aDateL.add("农历简算");
        SpnLi.setAdapter(aDateL);       
        
        ArrayAdapter<String> aRiJie = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item);
        aRiJie.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        aRiJie.add("计算到时分");
        aRiJie.add("计算到日");
        SpnRiGuaJiaoJie.setAdapter(aRiJie);
        
        ArrayAdapter<String> aRiGua = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item);
        aRiGua.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        aRiGua.add("六日一变");
        aRiGua.add("五日一变");
        SpnRiGua.setAdapter(aRiGua);
        
        ArrayAdapter<String> aShiGua = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item);
        aShiGua.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        aShiGua.add("阴阳时分");
        aShiGua.add("同流年月");
        SpnShiGua.setAdapter(aShiGua);     
        
        SpnFontSize = (Spinner) findViewById(R.id.SpnFontSize);
        ArrayAdapter<String> adFontSize = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item);
        adFontSize.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Entries run from size 6 to 150, so position p means font size p + 6; "fontsize" is saved
        // and restored with that offset.
        for (int i=6;i<=150;i++){
        	adFontSize.add(String.format("%d号",i));
        }
        SpnFontSize.setAdapter(adFontSize); 
        
        SpnUiFontSize = (Spinner) findViewById(R.id.SpnUiFontSize);
        ArrayAdapter<String> adUiSize = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item);
        adUiSize.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The extra default entry at position 0 shifts the UI sizes by one compared with the font
        // spinner: position p is saved as p + 5, so the default becomes 5 and position 1 becomes
        // 6.
        adUiSize.add("默认");
        for (int i=6;i<=150;i++){
        	adUiSize.add(String.format("%d号",i));
        }
        SpnUiFontSize.setAdapter(adUiSize); 
        
        SharedPreferences set = getSharedPreferences(Global.PreName, MODE_PRIVATE);
        // Reverses the +5 offset: the stored default 5 selects position 0, and a stored 12 selects
        // position 7, the "12" entry.
        SpnUiFontSize.setSelection(set.getInt("uisize",5)-5);
        SpnFontSize.setSelection(set.getInt("fontsize",Global.G_DefFontSize)-6);
        // These settings are stored as raw positions, so their order must match the order of the
        // entries added above.
        SpnDate.setSelection(set.getInt("idate", 0));
        SpnStore.setSelection(set.getInt("istore",0));
        
        SpnZiShi.setSelection(set.getInt("ziShi",0));
        SpnLi.setSelection(set.getInt("yunDate",0));
        SpnRiGuaJiaoJie.setSelection(set.getInt("riGuaCalc",0));
        SpnRiGua.setSelection(set.getInt("riGua",0));
        SpnShiGua.setSelection(set.getInt("shiGua",0));
        
        this.EdtMenuHei = (EditText)findViewById(R.id.EdtMenuHei);
        this.TxtMenuHei = (TextView)findViewById(R.id.TextViewMenuHei);
        // The height is shown as plain decimal text; onClick parses it back.
        this.EdtMenuHei.setText(String.format("%d", set.getInt("menuHei", Global.G_DefMenuHei)));
        
        UiSetTextSize();
		
	}
	public void onClick(View v) {
		if (v == this.BtoCancel){
			// Cancel closes without calling edit, so the stored settings stay as they were.
			finish();
		}
		if (v == this.BtoSet){
			SharedPreferences set = getSharedPreferences(Global.PreName, MODE_PRIVATE);
			// Values put into this editor are lost if it is never committed, so an invalid height
			// discards all the spinner changes too.
			SharedPreferences.Editor save = set.edit();
			save.putInt("uisize", this.SpnUiFontSize.getSelectedItemPosition()+5);
			save.putInt("fontsize", this.SpnFontSize.getSelectedItemPosition()+6);
			save.putInt("idate", this.SpnDate.getSelectedItemPosition());
			save.putInt("istore",this.SpnStore.getSelectedItemPosition());
			save.putInt("ziShi", this.SpnZiShi.getSelectedItemPosition());
			save.putInt("yunDate", this.SpnLi.getSelectedItemPosition());
			save.putInt("riGuaCalc", this.SpnRiGuaJiaoJie.getSelectedItemPosition());
			save.putInt("riGua", this.SpnRiGua.getSelectedItemPosition());
			save.putInt("shiGua", this.SpnShiGua.getSelectedItemPosition());
			/***改变导航栏高度***/
			String strIn = this.EdtMenuHei.getText().toString().trim();
			// An empty box gets the same range message as a bad number, and the dialog stays open
			// for correction.
			if( strIn.length() < 1)
			{	Toast.makeText(this, "导航栏高度，数字在 30-400之间！！", Toast.LENGTH_LONG).show();
			}
			else
			{
				// Anything but an optional sign and digits, or a number too big for an int, counts as
				// out of range.
				int n;
				try {
					n = Integer.parseInt(strIn);
				} catch (NumberFormatException e) {
					n = 0;
				}
				if( n < 30  ||  n > 400)
				{	Toast.makeText(this, "导航栏高度，数字在 30-400之间！！", Toast.LENGTH_LONG).show();
				}
				else
				{
					/*****确定则保存**/
					save.putInt("menuHei", n);
					// Updates the in-memory value along with the stored one, so the running app
					// sees the new height without reading preferences again.
					Global.MyMenuHei = n;
					// commit writes synchronously and saves every value put above in one step.
					save.commit();
					finish();
				}
			}
		}
		
	}
	
	 /**
	  * Uses the same "uisize" rule as the other dialogs: 5 keeps the layout sizes, and any other
	  * value applies to these labels, buttons and the menu height field.
	  */
	 private void UiSetTextSize(){
		   SharedPreferences saveSet = getSharedPreferences(Global.PreName, MODE_PRIVATE);
		   int size=saveSet.getInt("uisize", 5);
		   if (size==5){
			   return;
		   }
		   
		   TextView TV1 = (TextView) findViewById(R.id.TextViewPanFont);
		   TextView TV2 = (TextView) findViewById(R.id.TextViewUiFont);
		   TextView TV3 = (TextView) findViewById(R.id.TextViewSave);
		   TextView TV4 = (TextView) findViewById(R.id.TextViewZiShi);
		   TextView TV5 = (TextView) findViewById(R.id.TextViewBaZiDaYun);
		   TextView TV6 = (TextView) findViewById(R.id.TextViewRiGuaJiaoJie);
		   TextView TV7 = (TextView) findViewById(R.id.TextViewRiGua);
		   TextView TV8 = (TextView) findViewById(R.id.TextViewShiGua);
		   
		   TV1.setTextSize(size);
		   TV2.setTextSize(size);
		   TV3.setTextSize(size);
		   TV4.setTextSize(size);
		   TV5.setTextSize(size);
		   TV6.setTextSize(size);
		   TV7.setTextSize(size);
		   TV8.setTextSize(size);
		   BtoSet.setTextSize(size);
		   BtoCancel.setTextSize(size);
		   
		   EdtMenuHei.setTextSize(size);
		   TxtMenuHei.setTextSize(size);
		   
	}	
}

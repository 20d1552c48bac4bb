/*
 * Collects record-search criteria from the user, runs the search on main.m_openData and hands the
 * criteria and matching ids back to the calling activity. onCreate loads the TSearchData and class
 * position passed in the intent and shows them in the spinners, text fields and check boxes. When
 * Search is pressed, GetInputSearch writes the widgets back into m_search, and SearchData then
 * fills m_id. The finished result carries the updated criteria, the class position and the id
 * list. Close returns RESULT_CANCELED without searching.
 */
package My.MelteNex.HeLuoYi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class SearchDlg extends Activity implements View.OnClickListener {
	
	/**
	 * Search criteria shared with the caller: replaced in onCreate by the "TSearchData" extra,
	 * rewritten by GetInputSearch and put back into the result bundle.
	 */
	private TSearchData m_search = new TSearchData();
	/**
	 * Class spinner position, read from the "classInd" extra and returned so the caller can reopen
	 * the dialog at the same class.
	 */
	private int m_iClass = 0;
	/**
	 * Receives the matching record ids from SearchData; the slot just after the last match is set
	 * to -2, so the receiver can find the end of the list without the count.
	 */
	private int[] m_id = new int[501];
	
	private Button BtoAll;
	private Button BtoSearch;
	private Button BtoClose;
	private Spinner SpnSex;
	private Spinner SpnSheng;
	private Spinner SpnClass;
	private EditText EdtStart;
	private EditText EdtEnd;
	private EditText EdtName;
	private CheckBox ChkClass;
	private CheckBox ChkName;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		
		m_search =(TSearchData)this.getIntent().getSerializableExtra("TSearchData");  
		m_iClass = getIntent().getExtras().getInt("classInd");
		
		BtoAll = (Button) findViewById(R.id.BtoAll);
		BtoSearch = (Button) findViewById(R.id.BtoSearchData);
		BtoClose = (Button) findViewById(R.id.BtoClose);
		BtoAll.setOnClickListener(this);
		BtoSearch.setOnClickListener(this);
		BtoClose.setOnClickListener(this);
		SpnSex = (Spinner) findViewById(R.id.SpnSex);
		SpnSheng = (Spinner) findViewById(R.id.SpnShengFen);
		SpnClass = (Spinner) findViewById(R.id.SpnClassBie);
		EdtStart = (EditText) findViewById(R.id.EdtStartY);
		EdtEnd = (EditText) findViewById(R.id.EdtEndY);
		EdtName = (EditText) findViewById(R.id.EdtNameS);
		ChkClass = (CheckBox) findViewById(R.id.ChkClass);
		ChkName = (CheckBox) findViewById(R.id.ChkName);
		
		
		ArrayAdapter<String> adClass = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item);
		adClass.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adClass.add("不用此项");
		adClass.add("家人");
		adClass.add("亲戚");
		adClass.add("朋友");
		adClass.add("同事");
		adClass.add("网友");
		adClass.add("历史名人");
		adClass.add("社会名人");
		adClass.add("命理学者");
		adClass.add("科学家");
		adClass.add("影视明星");
		adClass.add("军事家");
		adClass.add("富商巨贾");
		adClass.add("高官显贵");
		adClass.add("特殊人才");
		adClass.add("临时保存");
		SpnClass.setAdapter(adClass);
		
		ArrayAdapter<String> adSex = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item);
		adSex.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adSex.add("不用此项");
		adSex.add("男");
		adSex.add("女");
		SpnSex.setAdapter(adSex);
		
		ArrayAdapter<String> adSheng = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item);
		adSheng.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adSheng.add("不用此项");
		for (int i=0;i<35;i++){
			adSheng.add(Global.DiName[i]);
		}
		SpnSheng.setAdapter(adSheng);
		
		int i;
		// Position 0 means no sex filter; otherwise sex true selects position 1 and false selects
		// position 2, the reverse of the mapping in GetInputSearch.
		if (m_search.Bsex){
			if (m_search.sex){
				i = 1;
			}
			else{
				i = 2;
			}
		}
		else{
			i = 0;
		}
		SpnSex.setSelection(i);
		// sheng is -1 when no province filter is set, so adding 1 lands on position 0; stored
		// index 0 shows the first name from Global.DiName at position 1.
		SpnSheng.setSelection(m_search.sheng+1);
		
		if (m_search.Bdate){
			i = m_search.y1;
			// Stored years have no year 0, so zero and negative years are shifted down by one for
			// display: stored 0 shows -1 and stored -4712 shows -4713, undoing the shift in
			// GetInputSearch.
			if (i<=0) i--;
			String stmp = String.format("%d",i);
			this.EdtStart.setText(stmp);
			i = m_search.y2;
			if (i<=0) i--;
			stmp = String.format("%d",i);
			this.EdtEnd.setText(stmp);
		}
		else{
			this.EdtStart.setText("");
			this.EdtEnd.setText("");
		}
		
		if (m_search.Iname==0){
			this.EdtName.setText("");
		}
		else{
			// Iname 1 leaves the name box unchecked and 2 checks it, matching how GetInputSearch
			// encodes the check box.
			this.ChkName.setChecked(m_search.Iname != 1);
			// name is a NUL-padded char array, and trim drops the trailing NUL characters because
			// they are below the space character.
			this.EdtName.setText(String.valueOf(m_search.name).trim());
		}
		
		if (m_search.Icname==0){
			this.SpnClass.setSelection(m_iClass);
		}
		else{
			this.ChkClass.setChecked(m_search.Icname != 1);
			this.SpnClass.setSelection(m_iClass);
		}
		
        UiSetTextSize();
		
	}
	public void onClick(View v) {
		if (v == this.BtoClose){
			 // The original intent is returned unchanged, so the caller's criteria are not
			 // altered.
			 setResult(RESULT_CANCELED, getIntent());  
			 finish();	
		}

		// Resets every widget to its no-filter state; nothing reaches m_search until Search is
		// pressed.
		if (v == BtoAll){
			SpnSex.setSelection(0);
			SpnSheng.setSelection(0);
			EdtStart.setText("");
			EdtEnd.setText("");
			SpnClass.setSelection(0);
			ChkClass.setChecked(false);
			EdtName.setText("");
			ChkName.setChecked(false);
			Toast.makeText(this, "清空所有查找条件后，可以查找所有命例！", Toast.LENGTH_LONG).show();
		}
		
		if (v == BtoSearch){
			if (main.m_openData.GetRecordCount()==0){
				Toast.makeText(this, "没有记录，无从查找。", Toast.LENGTH_LONG).show();
				return;
			}
			if (GetInputSearch()){
				// SearchData runs only after GetInputSearch has validated the input; if validation
				// fails, the dialog stays open with its toast.
				int count = main.m_openData.SearchData(m_search,m_id);
				m_id[count] = -2;
				if (count==0){
					Toast.makeText(this, "没有找到符合条件的命例。", Toast.LENGTH_LONG).show();
				}
				else{
					String str1 = String.format("共找到%d条记录！",count);
					Toast.makeText(this, str1, Toast.LENGTH_LONG).show();
					Intent iet = getIntent();  
					Bundle bud = new Bundle();  
					bud.putSerializable("TSearchData",m_search);
					bud.putInt("classInd",m_iClass);
					bud.putIntArray("getId", m_id);
					iet.putExtras(bud);  
				    // Result code 1000 marks a completed search; the extras are added to the
				    // intent that started the dialog.
				    setResult(1000, iet);  
					finish();
				}
			}
		}
		
	}
	/**
	 * Copies the widgets into m_search and returns false if the year range is invalid. Fields
	 * written before the year check (province and sex) stay changed even when it fails.
	 */
	private boolean GetInputSearch(){
		String stmp;
		if (SpnSheng.getSelectedItemPosition()==0){
			m_search.sheng=-1;
		}
		else{
			// Spinner positions are one above the stored index because position 0 is the no-filter
			// entry; position 1 gives sheng 0.
			m_search.sheng=(short)(SpnSheng.getSelectedItemPosition()-1);
		}
		if (SpnSex.getSelectedItemPosition()==0){
			m_search.Bsex=false;
		}
		else{
			m_search.Bsex=true;
			m_search.sex=(SpnSex.getSelectedItemPosition()==1);
		}
		
		// The date filter is enabled only if both year boxes hold text; leaving either one empty
		// turns it off.
		if (this.EdtStart.getText().toString().trim().length()==0 || this.EdtEnd.getText().toString().trim().length()==0){
			m_search.Bdate=false;
		}
		else{
			m_search.Bdate=true;
			int y1;
			int y2;
			// Text that is not an optional sign followed by digits is refused like a year out of range.
			try {
				y1=Integer.parseInt(this.EdtStart.getText().toString().trim(),10);
				y2=Integer.parseInt(this.EdtEnd.getText().toString().trim(),10);
			} catch (NumberFormatException e) {
				Toast.makeText(this, "年份必须在-4713到9999年之间", Toast.LENGTH_LONG).show();
				return false;
			}
			if (y1<-4713 || y1>9999 || y2<-4713 || y2>9999){
				Toast.makeText(this, "年份必须在-4713到9999年之间", Toast.LENGTH_LONG).show();
				return false;
			}
			// Both checks run on the years as typed, before the shift below. The shift keeps the
			// order, so y1 <= y2 still holds afterwards.
			if (y1>y2){
				Toast.makeText(this, "结束年必须大于或等于起始年", Toast.LENGTH_LONG).show();
				return false;
			}
			// there is no year 0: shift negative years by one
			if (y1<0) y1++;
			if (y2<0) y2++;
			// For example, -4713 is stored as -4712 and -1 as 0, while positive years are stored
			// unchanged.
			m_search.y1=(short)y1;
			m_search.y2=(short)y2;
		}
		
		stmp = this.EdtName.getText().toString().trim();
		if (stmp.length()==0){
			m_search.Iname=0;
		}
		else{
			m_search.Iname=(byte)(this.ChkName.isChecked()?2:1);
			// Clears the first six slots so that a shorter name leaves no characters from an
			// earlier one after it.
			for (int i=0;i<6;i++) m_search.name[i]=0x00;
			stmp.getChars(0, stmp.length(), m_search.name, 0);
		}
		
		if (SpnClass.getSelectedItemPosition()==0){
			m_search.Icname=0;
		}
		else{
			stmp = (String)SpnClass.getItemAtPosition(SpnClass.getSelectedItemPosition());
			// The stored class text is the spinner's label itself; 1 or 2 records whether the
			// class check box is ticked.
			m_search.Icname=(byte)(this.ChkClass.isChecked()?2:1);
			for (int i=0;i<7;i++) m_search.cname[i]=0x00;
			stmp.getChars(0, stmp.length(), m_search.cname, 0);
		}
		
		// Remembered even when position 0 turns the class filter off, so the returned classInd
		// always matches the spinner.
		m_iClass=SpnClass.getSelectedItemPosition();
		
		// The event criterion is always cleared; this dialog offers no widget for it.
		m_search.Ievent=0;
		return true;
	}
	 /**
	  * A stored "uisize" of 5 is the default written by SetDlg's first UI size entry, so the
	  * layout's own sizes are kept; any other value sets every label, field, check box and button
	  * to that size.
	  */
	 private void UiSetTextSize(){
		   SharedPreferences saveSet = getSharedPreferences(Global.PreName, MODE_PRIVATE);
		   int size=saveSet.getInt("uisize", 5);
		   if (size==5){
			   return;
		   }
		   
		   TextView TV1 = (TextView) findViewById(R.id.TextViewSex);
		   TextView TV2 = (TextView) findViewById(R.id.TextViewSheng);
		   TextView TV3 = (TextView) findViewById(R.id.TextViewStartY);
		   TextView TV4 = (TextView) findViewById(R.id.TextViewToY);
		   TextView TV5 = (TextView) findViewById(R.id.TextViewClass2);
		   TextView TV6 = (TextView) findViewById(R.id.TextViewName2);
		   
		   TV1.setTextSize(size);
		   TV2.setTextSize(size);
		   TV3.setTextSize(size);
		   TV4.setTextSize(size);
		   TV5.setTextSize(size);
		   TV6.setTextSize(size);
		   
		   this.EdtStart.setTextSize(size);
		   this.EdtEnd.setTextSize(size);
		   this.EdtName.setTextSize(size);
		   ChkClass.setTextSize(size);
		   ChkName.setTextSize(size);
		   BtoAll.setTextSize(size);
		   BtoSearch.setTextSize(size);
		   BtoClose.setTextSize(size);
	}

}

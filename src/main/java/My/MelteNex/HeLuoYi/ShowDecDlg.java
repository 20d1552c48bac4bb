/*
 * Shows explanatory text from main.m_heLuo in a scrolling view, with a spinner to choose which
 * text. Entry 0 shows the text already held in m_strOut; the entries added by LiuNianStringArray
 * are each produced by MakeYunText. The position passed in as "selItem" is shown at once and is
 * returned on close, so the caller can reopen the dialog at the same entry.
 */
package My.MelteNex.HeLuoYi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

public class ShowDecDlg extends Activity implements View.OnClickListener {
	private Spinner SpnSel;
	private Button BtoShow;
	private Button BtoClose;
	private TextView TxtShow;
	/**
	 * Spinner position last shown, updated by each ShowDecText call and returned in the close
	 * result.
	 */
	private int m_selItem;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showdec);
		m_selItem=getIntent().getIntExtra("selItem", 0);
		
		SpnSel=(Spinner )findViewById(R.id.SpnSelDec);
		BtoShow=(Button )findViewById(R.id.BtoDec);
		BtoClose=(Button )findViewById(R.id.BtoRetDec);
		TxtShow=(TextView )findViewById(R.id.TxtShowDec);
		BtoShow.setOnClickListener(this);
		BtoClose.setOnClickListener(this);
		
        ArrayAdapter<String> ad = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item);
        ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ad.add("卦像解释");
        // Appends the remaining entries after the fixed entry at position 0; their positions are
        // the indexes passed to MakeYunText.
        main.m_heLuo.LiuNianStringArray(ad);
        SpnSel.setAdapter(ad);
        SpnSel.setSelection(m_selItem);
        TxtShow.setText("");
        UiSetTextSize();
        
        // Must run after the setSelection above, because ShowDecText reads the spinner position
        // rather than m_selItem.
        ShowDecText();
        
	}
	public void onClick(View v) {
		if (v == BtoClose){
			Intent iet = getIntent();  
		    iet.putExtra("selItem" ,m_selItem );
		    // Returns main.Ret_AutoDec with the last shown position in "selItem".
		    setResult(main.Ret_AutoDec, iet);  
			finish();
		}
		if (v == BtoShow){
			 ShowDecText();
		}
	}
	
	private void ShowDecText( ){
		m_selItem=SpnSel.getSelectedItemPosition();
		String strInfo;
		if (m_selItem==0){
			strInfo=main.m_heLuo.m_strOut;
		}
		else{
			strInfo=main.m_heLuo.MakeYunText(m_selItem);
		}
		TxtShow.setText(strInfo);
	}
	private void UiSetTextSize(){
		   SharedPreferences saveSet = getSharedPreferences(Global.PreName, MODE_PRIVATE);
		   int size=saveSet.getInt("uisize", 5);
		   if (size==5){
			   return;
		   }
		   BtoShow.setTextSize(size);
		   BtoClose.setTextSize(size);
		   TxtShow.setTextSize(size);
	}	
}

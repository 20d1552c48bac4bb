/*
 * Looks up and shows the text of one hexagram chosen by name. Picking a palace fills the hexagram
 * spinner with that palace's eight Gua64 names, and picking a hexagram copies its name into the
 * edit box. The search button reads only the box, so a typed name works too. GetYaoCi finds the
 * name in Gua64, rebuilds the six line codes from its trigram characters through Global.G_zugua,
 * and assembles the judgment and line texts from the string-array resource id100.
 */
package My.MelteNex.HeLuoYi;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class GuaYaoCiDlg extends Activity implements OnClickListener
{
	private Spinner	SpnGong,SpnGua;
	private EditText EdtGua;
	private Button	BtoSearch,BtoClose;
	private TextView TxtShow;
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		// Must follow Global.Gx order, because the spinner position is used as the palace index
		// into Gua64.
		final String ZGx[] = {
		"乾", "兑", "离", "震", "巽", "坎", "艮", "坤"
		};
		super.onCreate( savedInstanceState );
		setContentView( R.layout.guayaoci );
		SpnGong = (Spinner) findViewById( R.id.SpnGongCi );
		SpnGua  = (Spinner) findViewById( R.id.SpnGuaCi );
		EdtGua  = (EditText) findViewById( R.id.EdtGuaIn );
		BtoSearch = (Button) findViewById( R.id.BtoSearchCi );
		BtoClose  = (Button) findViewById( R.id.BtoCloseCi );
		TxtShow = (TextView) findViewById( R.id.TxtShowCi );
		BtoSearch.setOnClickListener( this );
		BtoClose.setOnClickListener( this );
		TxtShow.setText( "" );

		//01--------------------------------------------
		ArrayAdapter<String> adapter = new ArrayAdapter<String>( this, android.R.layout.simple_spinner_item );
		adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		for ( int i = 0; i < 8; i++ )
		{
			adapter.add( String.format( "%s%s", ZGx[i], "宫" ) );
		}
		SpnGong.setAdapter( adapter );
		SpnGong.setSelection( 0 );
		//01--------------------------------------------
		UiSetTextSize( );
		//01--------------------------------------------
		//02--------------------------------------------
		SpnGong.setOnItemSelectedListener( new OnItemSelectedListener( )
		{
			@Override
			public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
			{
				// Position p lists Gua64[p*8] to Gua64[p*8+7]; e.g. 离宫 at 2 lists 16 to 23,
				// starting with 离为火.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>( GuaYaoCiDlg.this, android.R.layout.simple_spinner_item );
				adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
				for ( int i = 0; i < 8; i++ )
					adapter.add( Global.Gua64[position * 8 + i] );
				SpnGua.setAdapter( adapter );
				SpnGua.setSelection( 0 );
			}
			@Override
			public void onNothingSelected( AdapterView<?> parent )
			{}
		} );
		//02--------------------------------------------
		SpnGua.setOnItemSelectedListener( new OnItemSelectedListener( )
		{
			@Override
			public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
			{
				EdtGua.setText( (String) SpnGua.getItemAtPosition( SpnGua.getSelectedItemPosition( ) ) );
			}
			@Override
			public void onNothingSelected( AdapterView<?> parent )
			{}
		} );
		//02--------------------------------------------
	}
	@Override
	public void onClick( View v )
	{
		if ( v == BtoClose ) finish( );
		if ( v == BtoSearch ) GetYaoCi( );
	}
	private boolean GetYaoCi( )
	{
		// ZuGua is in the same trigram order as Gx, so its index can be passed straight to
		// G_zugua; Cgua names the line places from bottom to top.
		final String ZuGua[] = { "天", "泽", "火", "雷", "风", "水", "山", "地" },
		Cgua[] = { "初", "二", "三", "四", "五", "上" };
		char ctmp[] = new char[4];

		String tmps,ChGua = EdtGua.getText( ).toString( ).trim( );
		int i,j;
		// Inputs shorter than three characters are rejected here, and any other name that is not
		// in Gua64 fails the exact match below.
		if ( ChGua.length( ) >= 3 )
		{
			short tmpgg,tmpgc,ind = -1;
			for ( i = 0; i < 64; i++ )
				if ( Global.Gua64[i].compareTo( ChGua ) == 0 )
				{
					ind = (short) i;
					break;
				}
			if ( ind == -1 )
			{
				Toast.makeText( GuaYaoCiDlg.this, "卦名输错了，比如“天山遁”！这样就是对的！", Toast.LENGTH_LONG ).show( );
				return false;
			}
			//05---------------------------------------
			if ( ind % 8 == 0 )
			{
				tmps = ChGua.substring( ChGua.length( ) - 1, ChGua.length( ) );
				tmps = tmps + tmps;
			} else
			{
				tmps = ChGua.substring( 0, 2 );
			}
			//05---------------------------------------
			//06---------------------------------------
			String tmpzg = "";
			// Builds six '1'/'2' chars, upper trigram first, so index 5 is the bottom line. trim()
			// drops G_zugua's char 0 terminator. For example, 天山 gives "111" + "122".
			for ( i = 1; i <= 2; i++ )
				for ( j = 0; j < 8; j++ )
					if ( tmps.substring( i - 1, i ).compareTo( ZuGua[j] ) == 0 )
					{
						Global.G_zugua( (short) j, ctmp );
						tmpzg += String.valueOf( ctmp ).trim( );
						break;
					}
			//06---------------------------------------
			ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource( this, R.array.id100, android.R.layout.simple_spinner_item );
			tmpgg = (short) ( ind / 8 );//宫索引
			tmpgc = (short) ( ind % 8 + 1 );//卦在宫中序数
			// id100 holds seven entries per hexagram and 56 per palace. The first entry is split
			// at 't' and 'x' into three parts; the next six are line texts from bottom to top.
			// E.g. 天山遁 (2) gives tmpgg 0, tmpgc 3, yaoPos 14.
			short yaoPos = (short) ( tmpgg * 56 + ( tmpgc - 1 ) * 7 );//爻辞位
			ind  = (short) ( tmpgg * 8 + tmpgc - 1 );
			tmps = "※" + Global.Gua64[ind] + ":";
			String six = (String) adapter2.getItem( yaoPos );
			ind = (short) six.indexOf( 't' );
			j  = six.indexOf( 'x' );
			tmps = tmps + six.substring( 0, ind ) + "\n" + six.substring( ind + 1, j ) + "\n";
			tmps = tmps + six.substring( j + 1, six.length( ) );

			tmps = tmps + "\n\n";
			//07---------------------------------------
			for ( i = 5; i >= 0; i-- )
			{
				// i runs from 5 (bottom, item yaoPos+1) to 0 (top, yaoPos+6). A '1' line is 九, any
				// other 六. The end lines put the place first (初九, 上六), the middle lines put it
				// last (九二).
				ind = (short) ( tmpzg.charAt( i ) - '0' );

				if ( ind == 1 ) ChGua = "九";
				else ChGua = "六";
				if ( i == 5 || i == 0 ) ChGua = String.format( "%s%s", Cgua[5 - i], ChGua );
				else ChGua = String.format( "%s%s", ChGua, Cgua[5 - i] );

				six = (String) adapter2.getItem( yaoPos + 6 - i );
				ind = (short) six.indexOf( 'x' );
				tmps = tmps + "★" + ChGua + ":" + six.substring( 0, ind ) + "\n";//爻辞
				tmps = tmps + six.substring( ind + 1, six.length( ) );//象

				tmps = tmps + "\n\n";
			}
			//07---------------------------------------
			if ( (tmpgg == 0 && tmpgc == 1) || (tmpgg == 7 && tmpgc == 1) )
			{
				String yong;
				if ( tmpgg == 0 ) yong = "用九：见群龙无首，吉。x象曰：用九，天德不可为首也。";
				else yong = "用六：利永贞。x象曰：用六永贞，以大终也。";
				ind = (short) yong.indexOf( 'x' );
				tmps = tmps + "★" + yong.substring( 0, ind ) + "\n" + yong.substring( ind + 1, yong.length( ) );
			}
			tmps = tmps + "\n\n";
			//04********************************************************************04//
			TxtShow.setText( tmps );
			//04********************************************************************04//
			return true;
		} else
		{
			Toast.makeText( GuaYaoCiDlg.this, "卦名字数在3到4个！", Toast.LENGTH_LONG ).show( );
			return false;
		}
	}
	private void UiSetTextSize( )
	{
		int size;
		SharedPreferences sp = this.getSharedPreferences( Global.PreName, MODE_PRIVATE );//属于哪个包，私有权
		// At the default of 5 the layout sizes stay; any other stored value is applied to every
		// text view here.
		size = sp.getInt( "uisize", 5 );
		if ( size != 5 )
		{
			TextView StGong = (TextView) findViewById( R.id.TextViewGuaGong );
			TextView StGuaName = (TextView) findViewById( R.id.TextViewGuaName );
			StGong.setTextSize( size );
			StGuaName.setTextSize( size );
			BtoClose.setTextSize( size );
			BtoSearch.setTextSize( size );
			EdtGua.setTextSize( size );
			TxtShow.setTextSize( size );
		}
	}
}

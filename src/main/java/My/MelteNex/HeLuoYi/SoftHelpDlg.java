/*
 * Shows the help layout; the close button only finishes the activity, with no result set.
 */
package My.MelteNex.HeLuoYi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 帮助: 显示 R.string.Id_Help.
 */
public class SoftHelpDlg extends Activity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.softhelp);
		findViewById(R.id.BtoHelpClose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { finish(); }
		});
	}
}

package My.MelteNex.HeLuoYi;

import android.app.Activity;

// PLACEHOLDER, being written by its issue's developer.
public class DataRecordDlg extends Activity {
}

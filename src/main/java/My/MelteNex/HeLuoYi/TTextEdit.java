/*
 * Holds one int flag telling whether the current chart came from a stored record.
 */
package My.MelteNex.HeLuoYi;

/**
 * 输入文本状态: isText 1 = the chart came from a record.
 */
public class TTextEdit {
	public int isText;
}

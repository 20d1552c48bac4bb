// 转交 lunar 库 (cn.6tail:lunar) 的 ShouXingUtil 计算
package My.MelteNex.HeLuoYi;

import com.nlf.calendar.util.ShouXingUtil;

class eph0 {
	// 力学时与世界时之差ΔT(日), t为J2000起的日数
	public static double dt_T(double t) { return ShouXingUtil.dtT(t); }
}

// 转交 lunar 库 (cn.6tail:lunar) 的 ShouXingUtil 计算
package My.MelteNex.HeLuoYi;

import com.nlf.calendar.util.ShouXingUtil;

class XL_class {
	// 已知太阳视黄经W求时间(儒略世纪数, 自J2000起)
	public double S_aLon_t(double W) { return ShouXingUtil.saLonT(W); }
	// 已知月日视黄经差W求时间(儒略世纪数, 自J2000起)
	public double MS_aLon_t(double W) { return ShouXingUtil.msaLonT(W); }
}

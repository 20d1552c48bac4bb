/*
 * Looks up reign-era names for a year in a list of star-separated records and computes solar-term
 * and new-moon times through ShouXingUtil, shifted by ΔT and eight hours.
 */
package My.MelteNex.HeLuoYi;

import android.app.Activity;
import android.widget.ArrayAdapter;
import com.nlf.calendar.util.ShouXingUtil;

// ---- 河洛理数历史朝代模块 ----

class obb_class {
    /**
     * getNH reads exactly this many items, indexes 0 to 528.
     */
    private static final int Jnb_len= 529;

    private static ArrayAdapter m_adapter;

    public obb_class(Activity par) {
    }

    // 取得指定年份的年号信息
    public String getNH(int y){
        // Each item holds seven star-terminated fields: start year, year count, a number added to
        // the era year, dynasty, title, emperor and era name; a single-space field becomes empty.
        // An item matches when yStart <= y < yStart+iCount, and the era year is y-yStart+1+iY, so
        // yStart 100, iCount 10, iY 0 and y 103 give year 4. Matches are joined by '*', and the
        // result always ends with '*', so no match returns just '*'.
        String s = "";
        for(int i=0; i< Jnb_len; i++){
            String strVal = (String)m_adapter.getItem(i);
            // --- 开始剖析字符串 ---
            int j = strVal.indexOf("*"); // 在字符串中找第一个*号
            int yStart  = Integer.parseInt(strVal.substring(0, j));
            strVal   = strVal.substring(j+1, strVal.length());
            j = strVal.indexOf("*"); // 在字符串中找第一个*号
            int iCount  = Integer.parseInt(strVal.substring(0, j));
            strVal   = strVal.substring(j+1, strVal.length());
            j = strVal.indexOf("*"); // 在字符串中找第一个*号
            int iY  = Integer.parseInt(strVal.substring(0, j));
            strVal   = strVal.substring(j+1, strVal.length());
            j = strVal.indexOf("*"); // 在字符串中找第一个*号
            String chaoDai  = strVal.substring(0, j);
            if(chaoDai.compareTo(" ")==0) chaoDai="";
            strVal   = strVal.substring(j+1, strVal.length());
            j = strVal.indexOf("*"); // 在字符串中找第一个*号
            String chaoHao  = strVal.substring(0, j);
            if(chaoHao.compareTo(" ")==0) chaoHao="";
            strVal   = strVal.substring(j+1, strVal.length());
            j = strVal.indexOf("*"); // 在字符串中找第一个*号
            String huangDi  = strVal.substring(0, j);
            if(huangDi.compareTo(" ")==0) huangDi="";
            strVal   = strVal.substring(j+1, strVal.length());
            j = strVal.indexOf("*"); // 在字符串中找第一个*号
            String nianHao  = strVal.substring(0, j);
            if(nianHao.compareTo(" ")==0) nianHao="";
            // --- 剖析字符串处理完毕 ---
            if(!(y<yStart || y>=(yStart+iCount))){ // 找到年份
                String c = String.format("%s%d年", nianHao, y-(yStart)+1+iY);
                if(s.length()>0){ // 取得其它各项解析
                    s += String.format("*[%s] %s %s ", chaoDai, chaoHao, huangDi);
                }else{ // 取得其它各项解析
                    s += String.format("[%s] %s %s ", chaoDai, chaoHao, huangDi);
                }
                s += c;
            }

        }
        return s+"*";
    }

    public double qi_accurate(double W){ // 精气计算
        // The result in Julian centuries is scaled by 36525 to give days, ΔT (dtT) is subtracted,
        // and 8/24 day adds 8 hours.
        double t =ShouXingUtil.saLonT(W)*36525;
        return (t-ShouXingUtil.dtT(t)+(8.0/24.0));
    }
    public double so_accurate(double W){ // 月朔精确计算
        double t =ShouXingUtil.msaLonT(W)*36525;
        return (t-ShouXingUtil.dtT(t)+(8.0/24.0));
    }
    /**
     * Counts whole steps of 365.2422/24 days and turns each into π/12 radians (15 degrees); jd 0
     * gives floor(19.25) = 19, so qi_accurate(19π/12).
     */
    public double qi_accurate2(double jd){ // 精确定气
        return(qi_accurate(
                Math.floor( (jd+293) / 365.2422*24 ) *3.14159265/12)
        );
    }
    /**
     * Counts whole lunations of 29.5306 days and turns each into a full turn of 2π; jd 100 gives
     * floor(3.657) = 3, so so_accurate(6π).
     */
    public double so_accurate2(double jd){ //精朔计算
        return(so_accurate(
                Math.floor((jd+8 )/29.5306)*3.14159265*2
        ));
    }

}

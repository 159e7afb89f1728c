/*
 * Fn collects stateless static helpers for null and empty defaults, lenient number conversion,
 * regex tests, second-based timestamps and their display text, money and percent formatting,
 * masking of phone and ID numbers, and URL parameter editing. Several helpers build on each other:
 * ifNull, ifEmpty, ifZero and the toX methods each have a one-argument form that forwards with a
 * default. getPhoneMosaic relies on isPhoneNo, and setParameter relies on find. All timestamps
 * here are whole seconds since the epoch, not milliseconds.
 */
package cc.zalbeno.app.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 一些基础方法
 */
public class Fn {
    /**
     * 判断字符串是否为null或者为0长度
     */
    public static boolean isEmpty(CharSequence str) {
        return (str == null || str.length() == 0);
    }

    /**
   	 * 判断对象是否为null或者字符串形式为0长度
   	 */
   	public static boolean isEmpty(Object str) {
   		// A non-null object counts as empty only when its string form has length 0.
   		return (str == null || String.valueOf(str).length() == 0);
   	}

    /**
     * 判断字符串为Null时使用默认字符，空字符串不转换
     */
    public static String ifNull (String str) {
        return ifNull(str, "");
    }

    /**
     * 判断字符串为Null时使用默认字符，空字符串不转换
     */
    public static String ifNull (Object str) {
        return ifNull(str, "");
    }

    /**
     * 判断字符串为Null时使用默认字符，空字符串不转换
     */
    public static String ifNull (String str, String def_str)
    {
        // Only null is replaced; an empty string is returned unchanged.
        if (str == null)
           return def_str;
        return str;
    }

    /**
     * 判断字符串为Null时使用默认字符，空字符串不转换
     */
    public static String ifNull (Object str, String def_str)
    {
        if (str == null)
            return def_str;
        return String.valueOf(str);
    }

    /**
     * 判断字符串为空时使用默认字符，空字符串会被转换成默认字符
     */
    public static String ifEmpty(Object str) {
        return ifEmpty(str, "");
    }

    /**
     * 判断字符串为空时使用默认字符，空字符串会被转换成默认字符
     */
    public static String ifEmpty(Object str, String def_str) {
        // Null and any object whose toString() is empty both give def_str.
        if (str == null || "".equals(str.toString())) {
            return def_str;
        } else {
            if (str instanceof String) {
                return ((String) str);
            }
            return String.valueOf(str);
        }

    }

    /**
     * 判断字符串为0时使用默认字符
     */
    public static String ifZero(Object str) {
        return ifZero(str, "");
    }

    /**
     * 判断字符串为0时使用默认字符
     */
    public static String ifZero(Object str, String def_str) {

        if (str == null) {
            return def_str;
        } else {
            // Integer, Long and Double are tested numerically; any other type is tested by its
            // text. So a Float 0.0f becomes "0.0", which is neither "" nor "0", and is returned
            // unchanged.
            if (str instanceof Integer) {
                return ((Integer) str) != 0 ? String.valueOf(str) : def_str;
            } else if (str instanceof Long) {
                return  ((Long) str) != 0 ? String.valueOf(str) : def_str;
            } else if (str instanceof Double) {
                return  ((Double) str) != 0? String.valueOf(str) : def_str;
            } else {
                String objstr = String.valueOf(str);
                return  objstr.equals("") || objstr.equals("0") ? def_str : objstr;
            }
        }

    }

    /**
     * 判断对象是否相等，都空为相等
     */
    public static boolean equals(Object o1, Object o2) {
        // Two nulls count as equal; otherwise it defers to o1.equals.
        if (o1 == null && o2 == null) {
            return true;
        } else if (o1 == null || o2 == null) {
            return false;
        } else {
            return o1.equals(o2);
        }
    }

    /**
     * 将任意对象转成 int，出错为0
     */
    public static int toInt(Object obj) {
        return toInt(obj, 0);
    }

    /**
     * Boxed numbers are truncated toward zero. Any other object goes through its text, so "3.7"
     * gives 3 and "abc" gives def_int.
     */
    public static int toInt(Object obj, int def_int) {
        if (obj == null)
            return def_int;
        if (obj instanceof Integer)
            return (Integer)obj;
        else if (obj instanceof Long)
            return ((Long)obj).intValue();
        else if (obj instanceof Double)
            return ((Double)obj).intValue();
        else if (obj instanceof Float)
            return ((Float)obj).intValue();

        else
        {
            try {
                // Parsing as a double first lets decimal strings convert, where Integer.parseInt
                // would reject them.
                return (int)Double.parseDouble(String.valueOf(obj));
            }
            catch (Exception ex)
            { }
        }

        return def_int;
    }

    public static long toLong(Object obj) {
        return toLong(obj, 0L);
    }

    public static long toLong(Object obj, long def_val) {
        if (obj == null)
            return def_val;
        if (obj instanceof Integer)
            return (Integer) obj;
        else if (obj instanceof Long)
            return (Long) obj;
        else if (obj instanceof Double)
            return ((Double) obj).longValue();
        else if (obj instanceof Float)
            return ((Float) obj).longValue();
        else {
            try {
                // Decimal text is parsed and then truncated, so "12.9" gives 12; text that does
                // not parse gives def_val.
                return (long) Double.parseDouble(String.valueOf(obj));
            } catch (Exception ex) { }
        }

        return def_val;
    }

    public static double toDouble(Object obj) {
        return toDouble(obj, 0);
    }

    public static double toDouble(Object obj, double def_double) {
        if (obj == null)
            return def_double;
        if (obj instanceof Integer)
            return ((Integer) obj).doubleValue();
        else if (obj instanceof Long)
            return ((Long) obj).doubleValue();
        else if (obj instanceof Double)
            return (Double) obj;
        else if (obj instanceof Float)
            return ((Float) obj).doubleValue();
        else {
            try {
                double tmp = Double.parseDouble(String.valueOf(obj));
                // A parsed "NaN" is rejected here and def_double is returned instead.
                if (!Double.isNaN(tmp))
                    return tmp;
            }  catch (Exception ex)
            { }
        }

        return def_double;
    }

    // 正则功能

    /**
     * 验证字符串是否完全符合正则表达式, 默认不区分大小写
     */
    public static boolean matches(String str, String exp) {
        return matches(str, exp, false);
    }

    /**
     * 验证字符串是否完全符合正则表达式
     *
     * @param case_sensitive true 区分大小写 false 不区分大小写
     */
    public static boolean matches(String str, String exp, boolean case_sensitive) {
        if (str == null)
            return false;
        Pattern pattern = case_sensitive ? Pattern.compile(exp)
                : Pattern.compile(exp, Pattern.CASE_INSENSITIVE);
        return pattern.matcher(str).matches();
    }

    /**
     * 验证字符串是否含有符合正则表达式的子串, 默认不区分大小写
     */
    public static boolean find(String str, String exp) {
        return find(str, exp, false);
    }

    /**
     * 验证字符串是否含有符合正则表达式的子串
     *
     * @param case_sensitive true 区分大小写 false 不区分大小写
     */
    public static boolean find(String str, String exp, boolean case_sensitive) {
        if (str == null)
            return false;
        Pattern pattern = case_sensitive ? Pattern.compile(exp)
                : Pattern.compile(exp, Pattern.CASE_INSENSITIVE);
        // find() succeeds on any matching substring, unlike matches() above, which needs the whole
        // string to match.
        return pattern.matcher(str).find();
    }

    //返回当前秒数
    public static int now()
    {
        // Milliseconds are divided down to whole seconds and narrowed to int.
        return (int)(System.currentTimeMillis()/1000);
    }

    /**
     * 是否在1小时内
     */
    public static boolean isRecent(long timestamp)
    {
        // The test is only an upper bound, so a timestamp in the future also counts as recent.
        return Fn.now()- timestamp < 3600;
    }

    //返回当天零点的秒数时间戳
    public static int today() {
        // Midnight is taken in the device's default time zone, because Calendar.getInstance() uses
        // it.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return (int)(calendar.getTimeInMillis() / 1000);
    }

    /** URL编码 */
    public static String urlEncode(String s) {
        return (s == null) ? "" : URLEncoder.encode(s);
    }



    /** 格式化秒数时间戳 */
    public static String formatDate(long timestamp)
    {
        return Fn.formatDate(timestamp, "yyyy-MM-dd HH:mm:ss");
    }

    /** 按指定格式格式化秒数时间戳 */
    public static String formatDate(long timestamp, String format)
    {
        // 0 is treated as "no time" and gives an empty string.
        if (timestamp == 0)
            return "";
        // The value is in seconds, so it is scaled to the milliseconds that Date expects.
        Date date = new Date(timestamp * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /** 距离现在经过了多久 */
    public static String formatTimeAgo(long timestamp) {
        long now = Fn.now();
        long diff = now - timestamp;
        String str = "";
        // Future timestamps are clamped to 0 and show as 0 seconds ago.
        diff = diff < 0 ? 0 : diff;
        if (diff < 60) {
            str = diff + "秒前";
        } else if (diff < 60 * 60) {
            // Integer division truncates. For example, diff 125 gives 2 minutes ago, and diff 3725
            // falls to the next branch and gives 1 hour ago.
            str = diff / 60 + "分钟前";
        } else if (diff < 24 * 60 * 60) {
            str = diff / 60 / 60 + "小时前";
        } else {
            // 不显示年
            str = Fn.formatDate(timestamp, "MM-dd");
        }
        return str;
    }

    /** 格式化时间段
     *  @param timestamp 时间段，单位秒
     *  @return HH:mm:ss 或 mm:ss
     */
    public static String formatTimeSpan(long timestamp)
    {
        String rtn = "";
        long sec = timestamp;
        long hour = 0;

        // The hour part appears only from 3600 up. For example, 3725 gives "01:02:05" and 125
        // gives "02:05".
        if (sec >= 3600)
        {
            hour = sec / 3600;
            rtn = String.format("%02d", hour) + ":";
            sec -= hour * 3600;
        }

        long min = sec / 60;
        rtn += String.format("%02d", min) + ":";
        sec -= min * 60;
        rtn += String.format("%02d", sec);

        return rtn;
    }

    /** 格式化金额
	 *  @param num 金额，单位分
     *  @return ￥数字.00元
     */
    public static String formatMoney(int num)
    {
        // The value is in cents and divided by 100 before formatting, so 12345 gives 123.45, with
        // the prefix and the 元 suffix taken from the pattern.
        return new DecimalFormat("\uffe50.00元").format(num / 100.0);
    }

    /** 格式化百分比 */
    public static String formatPercent(double number) {
        // 默认保留0位小数
        return formatPercent(number, 0);
    }
    /** 格式化百分比
     * @param digits 保留小数位
     * */
    public static String formatPercent(double number, int digits)
    {
        // The input is a fraction scaled by 100 and formatted in the default locale; with digits
        // 0, 0.256 gives "26%".
        NumberFormat nf = NumberFormat.getPercentInstance();
        nf.setMinimumFractionDigits(digits);
        return nf.format(number);
    }


    /** 验证手机号码是合法 */
    public static boolean isPhoneNo(String phone) {
        if (phone == null) {
            return false;
        }
        // An 11-digit number whose first two digits are 13 to 19 is accepted.
        Pattern pattern = Pattern.compile("^(13|14|15|16|17|18|19)[0-9]{9}$");
        return pattern.matcher(phone).matches();
    }

    /** 获得马赛克处理后的手机号 */
    public static String getPhoneMosaic(String phone) {
        // The first 3 and last 4 digits are kept, so 13812345678 gives 138****5678. An invalid
        // number gives "".
        return Fn.isPhoneNo(phone) ? phone.substring(0, 3) + "****"
                + phone.substring(7, 11) : "";
    }

    /** 获得马赛克处理后的身份证号 */
    public static String getIdcardMosaic(String idcard) {
        if(Fn.isEmpty(idcard)) {
            return "";
        }
        if(idcard.length() < 14) {
            return idcard;
        }
        // The first 3 characters and everything from index 14 are kept. An 18-character number
        // shows its last 4, and anything shorter than 14 is returned unmasked.
        return idcard.substring(0, 3) + "***********" + idcard.substring(14);
    }

    /**
     * 判断是否为URL
     */
    public static boolean isURL(String url) {
        if (Fn.isEmpty(url)) {
            return false;
        }
        Pattern pattern = Pattern.compile("^(http://|https://)",
                Pattern.CASE_INSENSITIVE);
        return pattern.matcher(url).find();
    }

    /**
     * 获取URL中的路径,无效的URL返回空
     */
    public static String getPath(String str_url) {
        URL url;
        try {
            // A malformed URL gives "" instead of throwing.
            url = new URL(str_url);
            return url.getPath();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 用正则方法设置或增加URL参数，已存在同名参数时替换其值，否则追加
     */
    public static String setParameter(String url, String key, Object val) {
        // Group 1 keeps the ? or & separator and group 2 keeps the key, so "a?x=1&y=2" with key y
        // and value 3 becomes "a?x=1&y=3".
        String exp = "([?&])(" + key + ")=([^&#]*)";
        if (Fn.find(url, exp)) {
            return url.replaceAll("(?i)" + exp, "$1$2=" + Matcher.quoteReplacement(String.valueOf(val)));
        }

        // If the key is absent, the separator depends on whether a query already exists, so "a"
        // with key k and value 1 gives "a?k=1".
        char append = url.contains("?") ? '&' : '?';
        return url + append + key + "=" + val;
    }

    /**
     * 获取指定区间的随机整数
     *
     * @param min
     *            最小数
     * @param max
     *            最大数
     * @return 结果
     */
    public static int getRandomInt(int min, int max) {
        // Both ends are included: for 1 to 6, Math.random()*6 truncates to 0 to 5, and adding min
        // gives 1 to 6.
        return (int) (Math.random() * (max - min + 1))+ min;
    }

    /**
     * 获取指定长度的随机字符串
     *
     * @param length
     *            指定长度
     * @return 结果
     */
    public static String getRandomString(int length) {
        String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(str.length());
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }


}

/*
 * Checks string formats against precompiled regular expressions; every check returns false for
 * null instead of throwing.
 */
package pts.PhoneGap.namespace_2935.control;

import java.util.regex.Pattern;

public class StringUtils {
	/**
	 * A 1, then a digit from 3 to 9, then nine more digits: 13812345678 matches, 12812345678 does
	 * not.
	 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	private static final Pattern EN_OR_NUM = Pattern.compile("^[A-Za-z0-9]+$");
	private static final Pattern WEB_URL = Pattern
			.compile("^(https?://|www\\.)[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(:\\d+)?([/?#]\\S*)?$");

	/**
	 * null、空串或只有空白时为true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 以http://、https://或www.开头的网址
	 */
	public static boolean isWebURL(String str) {
		return str != null && WEB_URL.matcher(str).matches();
	}

	/**
	 * 11位手机号
	 */
	public static boolean isPhone(String str) {
		return str != null && PHONE.matcher(str).matches();
	}

	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}

	/**
	 * 仅限英文或数字（至少一个字符）
	 */
	public static boolean isContainEnOrNum(String str) {
		return str != null && EN_OR_NUM.matcher(str).matches();
	}

	/**
	 * 没有价格（null、空或"null"）时返回""，否则返回去掉空白的价格
	 */
	public static String priceOrEmpty(String price) {
		// The trimmed value is compared, so " null " also gives "".
		if (isEmpty(price) || "null".equalsIgnoreCase(price.trim()))
			return "";
		return price.trim();
	}
}

package jp.co.dalrizo.fox.ad.net;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * String メソッドをクラスをxxx.Strings.yyy(string文字列変数)という形で様々なユーティリティメソッドを呼び出すようにするためのラッパークラスです。
 */
public final class Strings {

	public static final String SEPARATOR = ",";
	public static final String ESCAPE = "\\";
	public static final String EMPTY = "";
	public static final String EXISTS = "exists";

	/**
	 * Doubleをtoになっていたら、String 型に変更し、nullだったら、""（空文字)に変換して返します。
	 * @param d 変換したいDouble値
	 * @return 変換された値
	 */
	private static String toStringOrEmpty(final Double d) {
		return d != null ? d.toString() : EMPTY;
	}

	/**
	 * Doubleをtoになっていたら、String 型に変更し、nullだったら、defの値に変換して返します。
	 * @param d 変換したいDouble値
	 * @param def nullの場合に返す文字列
	 * @return 変換された値
	 */
	private static String toStringOrDefault(final Double d, final String def) {
		return d != null ? d.toString() : def;
	}

	/**
	 * Integerをtoになっていたら、String 型に変更し、nullだったら、""（空文字)に変換して返します。
	 * @param i 変換したいInteger値
	 * @return 変換された値
	 */
	public static String toStringOrEmpty(final Integer i) {
		return i != null ? i.toString() : EMPTY;
	}

	/**
	 * Integerをtoになっていたら、String 型に変更し、nullだったら、defの値に変換して返します。
	 * @param i 変換したいInteger値
	 * @param def nullの場合に返す文字列
	 * @return 変換された値
	 */
	private static String toStringOrDefault(final Integer i, final String def) {
		return i != null ? i.toString() : def;
	}

	/**
	 * Longをtoになっていたら、String 型に変更し、nullだったら、""（空文字)に変換して返します。
	 * @param l 変換したいLong値
	 * @return 変換された値
	 */
	private static String toStringOrEmpty(final Long l) {
		return l != null ? l.toString() : EMPTY;
	}

	/**
	 * 
	 * @param l 変換したいLong値
	 * @param def nullの場合に返す文字列
	 * @return 変換された値
	 */
	private static String toStringOrDefault(final Long l, final String def) {
		return l != null ? l.toString() : def;
	}

	/**
	 * Stringが空だったときに、指定したデフォルトの文字列に変換します。 
	 * @param target 好まれる文字列
	 * @param def デフォルトの文字列
	 * @return 空だった場合はデフォルトの文字列、空でない場合は自信の文字列を返す
	 */
	public static String defaultIfEmpty(final String target, final String def) {
		return (!isEmpty(target)) ? target : def;
	}

	/**
	 * Stringから指定した文字列を別の文字列に置き換えます。
	 * @param str 処理対象となる文字列
	 * @param before 置換前にあたる文字列
	 * @param after 置換後に使う文字列（nullは空文字として扱い、空の場合は置換しない)
	 * @return 置換後の文字列
	 */
	private static String replaceAll(final String str, final String before, final String after) {
        String replKey = before;
        String replVal = after;
		if (replVal == null) {
			replVal = EMPTY;
		}
        int p = 0;
        int l = replKey.length();
        int m = replVal.length();
        // An empty key would match at the same position forever. An empty replacement returns str
        // unchanged, so this cannot delete text. A null key throws NullPointerException.
        if (l == 0 || m == 0) {
            return str;
      }

        String s = str;

        while ((p = s.indexOf(replKey, p)) >= 0) {
            s = s.substring(0, p) + replVal
                    + s.substring(p + l, s.length());
            // Skipping past the inserted text stops a replacement that contains the key from being
            // matched again. For example, "aXbX" with X→"--" gives "a--b--".
            p += m;
        }
        return s;
	}

	/**
	 * strがnullか空文字だったら、trueを返します。
	 * @param str 評価したい文字列
	 * @return 空or null → true、有効な値 → false
	 */
	public static boolean isEmpty(final String str) {
		// A string of only whitespace is not empty.
		return (str == null || 0 == str.length());
	}

	/**
	 * strが、目的とする文字列を含んでいるかどうかを判定します。
	 * @param src 判定対象の文字列
	 * @param strs 判定に用いる文字列群
	 * @return 含んでいたらtrue / 含んでいなかったらfalse
	 */
	private static boolean containsAny(final String src, final String[] strs) {
		boolean result = false;
		if (isEmpty(src) || strs == null || 0 == strs.length) {
			return result;
		}
		for (int i = 0; i < strs.length; i++) {
			// Empty candidates are skipped because indexOf("") always matches. A null element
			// throws NullPointerException.
			if (strs[i].length() != 0 && -1 != src.indexOf(strs[i])) {
				return true;
			}
		}
		return result;
	}

	/**
	 * srcを区切り文字で分割します。srcがnullだったら、空のString配列を返します。 
	 * @param src 分割対象
	 * @param sep 区切り文字
	 * @return src がnull or サイズ0 → サイズ0の配列、そうでない場合 → パース済みの配列
	 */
	private static String[] splitToArray(final Object src, final String sep) {
		if (src == null) {
			return new String[0];
		} else {
			String s = src.toString();
			if (s.length() == 0) {
				return new String[0];
			}
			List<String> al = new ArrayList<String>();

			String splitter = sep;
			// A leading backslash is dropped only when something follows it, so "\\|" splits on
			// "|". Matching is literal, not a regex.
			if (splitter.startsWith(ESCAPE) && splitter.length() >= 2) {
				splitter = splitter.substring(1);
			}

			int len = s.length();
			int cur = 0;

			while (cur < len) {
				// An empty splitter matches at cur without advancing, so sep must not be empty.
				int pos = s.indexOf(splitter, cur);
				if (pos < 0) {
					break;
				}
				al.add(s.substring(cur, pos));
				cur = pos + splitter.length();
			}
			// The final piece is always added, so empty fields are kept. For example, "a,,b,"
			// gives ["a", "", "b", ""].
			al.add(s.substring(cur));
			String[] res = new String[al.size()];
			int i = 0;
			for (String tmp : al) {
				res[i++] = tmp;
			}
			return res;
		}
	}

	/**
	 * nullの場合、空文字に変換して返します。 
	 * @param str 変換したい文字列
	 * @return null or 空文字 → 空文字
	 */
	private static String nullToEmpty(final String str) {
		// Returns "" for both null and "".
		return defaultIfEmpty(str, EMPTY);
	}

	/**
	 * 文字列中の\r\n、\r、\nを指定した改行文字列に置き換えます。
	 * @param original 文字列
	 * @param newline 置き換えに使う改行文字列
	 * @return 置き換え後の文字列
	 */
	private static String normalizeNewlines(final String original, final String newline) {
		String ls = original;
		if (!isEmpty(ls)) {
			// "\r\n" must be handled first. Otherwise the "\r" pass would turn it into two line
			// breaks.
			ls = replaceAll(ls, "\r\n", "\n");
			ls = replaceAll(ls, "\r", "\n");
			// If newline is empty, replaceAll leaves "\n" in place.
			ls = replaceAll(ls, "\n", newline);
		}
		return ls;
	}

	/**
	 * srcがstrsの文字列群のどれかを含んでいるかどうかを判定します。
	 * @param src 判定対象の文字列
	 * @param strs 判定に用いる文字列群
	 * @return 含んでいたらtrue / 含んでいなかったらfalse
	 */
	private static boolean containsAnyOf(final String src, final String[] strs) {
		boolean result = false;
		if (isEmpty(src) || strs == null || 0 == strs.length) {
			return result;
		}
		for (int i = 0; i < strs.length; i++) {
			if (strs[i].length() != 0 && -1 != src.indexOf(strs[i])) {
				return true;
			}
		}
		return result;
	}

	/**
	 * srcを区切り文字で分割します。
	 * @param src 判定対象の文字列
	 * @param sep 区切り文字
	 * @return src==null ||  size==0  → 空の文字列配列,
	 */
	private static String[] splitValue(final Object src, final String sep) {
		if (src == null) {
			return new String[0];
		} else {
			String s = src.toString();
			if (s.length() == 0) {
				return new String[0];
			}
			List<String> al = new ArrayList<String>();

			String splitter = sep;
			if (splitter.startsWith(ESCAPE) && splitter.length() >= 2) {
				splitter = splitter.substring(1);
			}

			int len = s.length();
			int cur = 0;

			while (cur < len) {
				int pos = s.indexOf(splitter, cur);
				if (pos < 0) {
					break;
				}
				al.add(s.substring(cur, pos));
				cur = pos + splitter.length();
			}
			al.add(s.substring(cur));
			String[] res = new String[al.size()];
			int i = 0;
			for (String tmp : al) {
				res[i++] = tmp;
			}
			return res;
		}
     }

	/**
	 * Stringのデコードを行います。
	 * @param str 指定したい文字列
	 * @return デコードした文字列 or null
	 */
	private static String urlDecode(final String str) {
		String ret = null;
		try {
			if (!isEmpty(str)) {
				// Null or empty input returns null, and "+" decodes to a space. A malformed %
				// escape throws IllegalArgumentException, which reaches the caller.
				ret = URLDecoder.decode(str, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

}

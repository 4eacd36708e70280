package com.lormenia.common.component;

import com.lormenia.R;

/**
 * Character classes and index images for the indexed lists and the index bar.
 *
 * getLangType ranks a character as the SQL SORT_ORDER of the lists does: CJK ideographs
 * (U+4E00..U+9FBF) 3, Hangul (U+3131..U+D7A3) 1, Latin letters 2, anything else 4. Callers group
 * every type above 2 under '#'.
 */
public class CharacterUtil {

	private static final char HANGUL_BEGIN = '\uac00';
	private static final char HANGUL_END = '\ud7a3';

	/**
	 * The 19 initial consonants in syllable order, each folded to one of the 14 basic consonants
	 * the index bar shows, so a double consonant (ㄲ, ㄸ, ㅃ, ㅆ, ㅉ) falls under its single one.
	 */
	private static final char[] INITIAL_CONSONANTS = {
		'\u3131', '\u3131', '\u3134', '\u3137', '\u3137', '\u3139', '\u3141', '\u3142', '\u3142',
		'\u3145', '\u3145', '\u3147', '\u3148', '\u3148', '\u314a', '\u314b', '\u314c', '\u314d',
		'\u314e'
	};

	/**
	 * Order of the 14 basic consonants, as in IndexBar and in the images search_01..search_14.
	 */
	private static final String CONSONANTS = "\u3131\u3134\u3137\u3139\u3141\u3142\u3145\u3147\u3148\u314a\u314b\u314c\u314d\u314e";

	/**
	 * One image per index bar character, in IndexBar order: the 14 consonants, A F K P U Z and '#'
	 * take search_bar_00..search_bar_20, and the separator '·' takes search_bar_dot.
	 */
	private static final String INDEX_BAR_CHARS = CONSONANTS + "AFKPUZ#";
	private static final int[] INDEX_BAR_IMAGES = {
		R.drawable.search_bar_00, R.drawable.search_bar_01, R.drawable.search_bar_02,
		R.drawable.search_bar_03, R.drawable.search_bar_04, R.drawable.search_bar_05,
		R.drawable.search_bar_06, R.drawable.search_bar_07, R.drawable.search_bar_08,
		R.drawable.search_bar_09, R.drawable.search_bar_10, R.drawable.search_bar_11,
		R.drawable.search_bar_12, R.drawable.search_bar_13, R.drawable.search_bar_14,
		R.drawable.search_bar_15, R.drawable.search_bar_16, R.drawable.search_bar_17,
		R.drawable.search_bar_18, R.drawable.search_bar_19, R.drawable.search_bar_20
	};

	/**
	 * One overlay image per section: the 14 consonants take search_01..search_14, A to Z take
	 * search_15..search_40 and '#' takes search_41.
	 */
	private static final int[] CHAR_IMAGES = {
		R.drawable.search_01, R.drawable.search_02, R.drawable.search_03, R.drawable.search_04,
		R.drawable.search_05, R.drawable.search_06, R.drawable.search_07, R.drawable.search_08,
		R.drawable.search_09, R.drawable.search_10, R.drawable.search_11, R.drawable.search_12,
		R.drawable.search_13, R.drawable.search_14, R.drawable.search_15, R.drawable.search_16,
		R.drawable.search_17, R.drawable.search_18, R.drawable.search_19, R.drawable.search_20,
		R.drawable.search_21, R.drawable.search_22, R.drawable.search_23, R.drawable.search_24,
		R.drawable.search_25, R.drawable.search_26, R.drawable.search_27, R.drawable.search_28,
		R.drawable.search_29, R.drawable.search_30, R.drawable.search_31, R.drawable.search_32,
		R.drawable.search_33, R.drawable.search_34, R.drawable.search_35, R.drawable.search_36,
		R.drawable.search_37, R.drawable.search_38, R.drawable.search_39, R.drawable.search_40,
		R.drawable.search_41
	};

	/**
	 * Characters that cannot stand in a file name. getSTRFilter drops them.
	 */
	private static final String FILE_NAME_ILLEGAL = "\\/:*?\"<>|";

	/**
	 * True for a Hangul syllable (U+AC00..U+D7A3) or a compatibility jamo (U+3131..U+318E).
	 */
	public static boolean isKorean(char ch) {
		return (ch >= HANGUL_BEGIN && ch <= HANGUL_END) || (ch >= '\u3131' && ch <= '\u318e');
	}

	public static boolean isNumber(char ch) {
		return ch >= '0' && ch <= '9';
	}

	public static boolean isAlphabet(char ch) {
		return (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z');
	}

	/**
	 * 1 Hangul, 2 Latin letter, 3 CJK ideograph, 4 anything else. A consonant returned by
	 * getInitialConsonant is type 1 too.
	 */
	public static int getLangType(char ch) {
		if (ch >= '\u4e00' && ch <= '\u9fbf') {
			return 3;
		} else if (ch >= '\u3131' && ch <= HANGUL_END) {
			return 1;
		} else if (isAlphabet(ch)) {
			return 2;
		}
		return 4;
	}

	/**
	 * A syllable gives its initial consonant, folded to the basic 14 ('까' gives 'ㄱ'). A double
	 * consonant jamo is folded the same way. Any other character is returned unchanged.
	 */
	public static char getInitialConsonant(char ch) {
		if (ch >= HANGUL_BEGIN && ch <= HANGUL_END) {
			return INITIAL_CONSONANTS[(ch - HANGUL_BEGIN) / (21 * 28)];
		}

		switch (ch) {
		case '\u3132': return '\u3131';
		case '\u3138': return '\u3137';
		case '\u3143': return '\u3142';
		case '\u3146': return '\u3145';
		case '\u3149': return '\u3148';
		default: return ch;
		}
	}

	/**
	 * Overlay image of a section character. A lower-case letter gives its upper-case image, and
	 * any character that is not a consonant or a letter gives the '#' image.
	 */
	public static int getCharImage(char ch) {
		int index = CONSONANTS.indexOf(getInitialConsonant(ch));
		if (index >= 0) {
			return CHAR_IMAGES[index];
		}

		ch = Character.toUpperCase(ch);
		if (ch >= 'A' && ch <= 'Z') {
			return CHAR_IMAGES[CONSONANTS.length() + (ch - 'A')];
		}

		return CHAR_IMAGES[CHAR_IMAGES.length - 1];
	}

	/**
	 * Index bar image of one of the IndexBar characters. The separator '·' and any character not
	 * on the bar give search_bar_dot.
	 */
	public static int getIndexBarCharImage(char ch) {
		int index = INDEX_BAR_CHARS.indexOf(ch);
		if (index >= 0) {
			return INDEX_BAR_IMAGES[index];
		}
		return R.drawable.search_bar_dot;
	}

	/**
	 * Drops the characters that a file name cannot hold (\ / : * ? " < > |) and control
	 * characters. The same name always gives the same result, so the downloader and the lookup of
	 * a finished download agree. A null name gives null.
	 */
	public static String getSTRFilter(String str) {
		if (str == null) {
			return null;
		}

		StringBuilder result = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (FILE_NAME_ILLEGAL.indexOf(ch) < 0 && !Character.isISOControl(ch)) {
				result.append(ch);
			}
		}
		return result.toString();
	}
}

/*
 * Walks the text one character at a time. A vowel, a sign or any other character goes through
 * single, while a consonant is read together with the character after it, which decides the codes
 * written and their order. A type other than 1 returns the text unchanged.
 */
package com.beldario.metro.app;

/**
 * Turns Unicode Tamil into the TSCII 1.7 code points that the SaiVrishintscii font draws. TSCII
 * writes the vowel signs e, ee and ai before their consonant, has single glyphs for a consonant
 * with pulli and for most consonants with u or uu, and splits o, oo and au around the consonant.
 */
public class TamilUtil {
	private static final String VOWELS = "\u0B85\u0B86\u0B87\u0B88\u0B89\u0B8A\u0B8E\u0B8F\u0B90\u0B92\u0B93\u0B94\u0B83";
	private static final String CONSONANTS = "\u0B95\u0B99\u0B9A\u0B9E\u0B9F\u0BA3\u0BA4\u0BA8\u0BAA\u0BAE\u0BAF\u0BB0\u0BB2\u0BB5\u0BB4\u0BB3\u0BB1\u0BA9";
	private static final String GRANTHA = "\u0B9C\u0BB7\u0BB8\u0BB9";
	// consonants with a single TSCII glyph for u (from 0xCC) and uu (from 0xDC)
	private static final String U_CONSONANTS = "\u0B95\u0B9A\u0B9F\u0BA3\u0BA4\u0BA8\u0BAA\u0BAE\u0BAF\u0BB0\u0BB2\u0BB5\u0BB4\u0BB3\u0BB1\u0BA9";
	// aa, i, ii, u, uu, e, ee, ai signs: 0xA1 to 0xA8
	private static final String SIGNS = "\u0BBE\u0BBF\u0BC0\u0BC1\u0BC2\u0BC6\u0BC7\u0BC8";
	private static final char PULLI = '\u0BCD', O = '\u0BCA', OO = '\u0BCB', AU = '\u0BCC', AU_LENGTH = '\u0BD7';
	private static final char TTA = '\u0B9F';

	/** Type 1 converts Unicode Tamil to TSCII; characters that are not Tamil stay as they are. */
	public static String convertToTamil(int type, String text) {
		if (type != 1) {
			return text;
		}
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int k = CONSONANTS.indexOf(c), g = GRANTHA.indexOf(c);
			if (k < 0 && g < 0) {
				out.append(single(c));
				continue;
			}
			// Consonant index k counts from 0xB8 and grantha index g from 0x83, so the first entry
			// of CONSONANTS alone gives 0xB8.
			char base = (char) (k >= 0 ? 0xB8 + k : 0x83 + g);
			char sign = i + 1 < text.length() ? text.charAt(i + 1) : 0;
			int u = U_CONSONANTS.indexOf(c);
			// The next character counts as consumed; the final branch steps back when it is not a
			// sign handled here, including past the end, where sign is 0.
			i++;
			if (sign == PULLI) {
				// With pulli, the first consonant becomes 0xEC and the first grantha 0x88.
				out.append((char) (k >= 0 ? 0xEC + k : 0x88 + g));
			} else if (c == TTA && (sign == '\u0BBF' || sign == '\u0BC0')) {
				out.append((char) (sign == '\u0BBF' ? 0xCA : 0xCB));
			} else if (u >= 0 && (sign == '\u0BC1' || sign == '\u0BC2')) {
				// u indexes U_CONSONANTS, which lacks two consonants and every grantha, so the
				// first entry with the uu sign gives 0xDC and grantha fall through.
				out.append((char) ((sign == '\u0BC1' ? 0xCC : 0xDC) + u));
			} else if (sign == '\u0BC6' || sign == '\u0BC7' || sign == '\u0BC8') {
				out.append(single(sign)).append(base);
			} else if (sign == O || sign == OO) {
				// O and OO open with the codes single gives the e and ee signs, 0xA6 and 0xA7, and
				// close with the aa sign 0xA1.
				out.append((char) (sign == O ? 0xA6 : 0xA7)).append(base).append('\u00A1');
			} else if (sign == AU) {
				out.append('\u00A6').append(base).append('\u00AA');
			} else if (SIGNS.indexOf(sign) >= 0) {
				out.append(base).append(single(sign));
			} else {
				out.append(base);
				i--;
			}
		}
		return out.toString();
	}

	private static char single(char c) {
		if (VOWELS.indexOf(c) >= 0) {
			// Vowels count from 0xAB in VOWELS order, so the last of its 13 entries maps to 0xB7.
			return (char) (0xAB + VOWELS.indexOf(c));
		} else if (SIGNS.indexOf(c) >= 0) {
			return (char) (0xA1 + SIGNS.indexOf(c));
		} else if (c == AU_LENGTH) {
			return '\u00AA';
		}
		return c;
	}
}

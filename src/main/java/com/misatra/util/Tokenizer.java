/*
 * Walks a cursor through one text for parsers. The read methods take a token, identifier, number,
 * quoted string, char, line or dash-delimited section at position and advance past it. The field
 * methods chain consumeOneOf(label), readChar for '=' and a read method to parse label=value
 * lines. The methods share position and lineNumber, so calls must follow the order of the text.
 * When the label or '=' is missing, field methods log the current line and return 0 or null.
 */
package com.misatra.util;

import android.util.Log;

/**
 * Helper class that simplifies parsing tasks by allowing us to read tokens, fields and lines
 * from strings while keeping track of the current line number.
 */
public class Tokenizer {
	/**
	 * Zero for null text, so the position < length checks end each scan at once.
	 */
	int length;
	/**
	 * 1-based; only skipLine, readChar, skipPast, readQuotedString and readSection advance it,
	 * when they step over a line break.
	 */
	int lineNumber;
	int position;
	private String text;

	public Tokenizer(String text) {
		this.text = text;
		length = this.text == null ? 0: this.text.length();
		position = 0;
		lineNumber = 1;
	}

	/**
	 * Returns the index of the first option, in argument order, that matches at position, and
	 * consumes it; -1 consumes nothing. With "ab" listed before "abc", the input "abc" matches
	 * "ab".
	 */
	public int consumeOneOf(String... options) {
		for (int i = 0; i < options.length; i++) {
			if (position + options[i].length() <= length && text.substring(position, position +
					options[i].length()).equals(options[i])) {
				position += options[i].length();
				return i;
			}
		}
		return -1;
	}

	/**
	 * Takes the text up to the next break, then skipLine consumes the break and the next line's
	 * leading blanks; an empty line or the end of the text gives "".
	 */
	public String readLine() {
		int start = position;
		while (position < length && text.charAt(position) != '\r' && text.charAt(position) != '\n')
			position++;
		String line;
		if (start < position)
			line = text.substring(start, position);
		else
			line = "";
		skipLine();
		return line;
	}

	/**
	 * Moves position past the first occurrence of sequence, or to the end if there is none;
	 * sequence must be non-empty. For "ab" in "aab", the 'a' at 0 fails, position steps on, and
	 * the match at 1 leaves position at 3.
	 */
	public void skipPast(String sequence) {
		char first = sequence.charAt(0);
		while (position < length) {
			while (position < length && text.charAt(position) != first) {
				if (text.charAt(position) == '\r') {
					if (position + 1 < length && text.charAt(position + 1) == '\n')
						position++;
					lineNumber++;
				} else if (text.charAt(position) == '\n') {
					if (position + 1 < length && text.charAt(position + 1) == '\r')
						position++;
					lineNumber++;
				}
				position++;
			}
			if (position >= length)
				break;
			else if (text.charAt(position) == first && position + sequence.length() <= length && text.substring(position,
					position + sequence.length()).equals(sequence)) {
				position += sequence.length();
				break;
			} else
				position++;
		}
	}

	/**
	 * Expects the label, then '=' right after it with no blanks, then an integer; the rest of the
	 * line is skipped, so "n=12 x" gives 12.
	 */
	public int readIntField(String label) {
		if (consumeOneOf(label) != 0) {
			Log.e("Tarot.Tokenize", "Expected '" + label + "' on line " + lineNumber + "!");
			return 0;
		} else {
			if (readChar() != '=') {
				Log.e("Tarot.Tokenize", "Expected '=' after '" + label + "' on line " + lineNumber + "!");
				return 0;
			} else {
				int value = readInt();
				skipLine();
				return value;
			}
		}
	}

	/**
	 * Reads up to a blank or a line break and skips the blanks after it but not breaks; returns
	 * null when already at a break or at the end.
	 */
	public String readToken() {
		int start = position;
		while (position < length && text.charAt(position) != '\r' && text.charAt(position) != '\n' &&
				text.charAt(position) != ' ' && text.charAt(position) != '\t')
			position++;
		String word;
		if (start < position)
			word = text.substring(start, position);
		else
			word = null;
		while (position < length && (text.charAt(position) == ' ' || text.charAt(position) ==
				'\t'))
			position++;
		return word;
	}

	public float readFloatField(String label) {
		if (consumeOneOf(label) != 0) {
			Log.e("Tarot.Tokenize", "Expected '" + label + "' on line " + lineNumber + "!");
			return 0;
		} else if (readChar() == '=') {
			float value = readFloat();
			skipLine();
			return value;
		} else {
			Log.e("Tarot.Tokenize", "Expected '=' after '" + label + "' on line " + lineNumber + "!");
			return 0;
		}
	}

	/**
	 * Takes only letters, '-', '_' and '.', so "ab_1" yields "ab_" and leaves "1" unread.
	 */
	public String readIdentifier() {
		int start = position;
		while (position < length && (Character.isLetter(text.charAt(position)) ||
				text.charAt(position) == '-' || text.charAt(position) == '_' ||
				text.charAt(position) == '.'))
			position++;
		String word;
		if (start < position)
			word = text.substring(start, position);
		else
			word = null;
		while (position < length && (text.charAt(position) == ' ' || text.charAt(position) ==
				'\t'))
			position++;
		return word;
	}

	/**
	 * Returns the text between double quotes, with no escapes, counting any breaks inside; returns
	 * null if position is not on a quote or the closing quote is missing.
	 */
	public String readQuotedString() {
		if (position < length && text.charAt(position) == '"') {
			position++;
			int start = position;
			while (position < length && text.charAt(position) != '"') {
				if (text.charAt(position) == '\r') {
					if (position + 1 < length && text.charAt(position + 1) == '\n')
						position++;
					lineNumber++;
				} else if (text.charAt(position) == '\n') {
					if (position + 1 < length && text.charAt(position + 1) == '\r')
						position++;
					lineNumber++;
				}
				position++;
			}
			if (position < length && text.charAt(position) == '"') {
				position++;
				return text.substring(start, position - 1);
			}
		}
		return null;
	}

	public String readStringField(String label) {
		if (consumeOneOf(label) != 0) {
			Log.e("Tarot.Tokenize", "Expected '" + label + "' on line " + lineNumber + "!");
			return null;
		} else {
			if (readChar() == '=') {
				String value = readToken();
				if (value == null)
					Log.e("Tarot.Tokenize", "Failed to get selfen for '" + label + "' on line " +
							lineNumber + "!");
				else
					skipLine();
				return value;
			} else {
				Log.e("Tarot.Tokenize", "Expected '=' after '" + label + "' on line " +
						lineNumber + "!");
				return null;
			}
		}
	}

	/**
	 * Returns the text before the next run of ten dashes, minus the one character just before
	 * them, then skips the dash line; "abc\n----------\nrest" yields "abc" and stops at "rest".
	 */
	public String readSection() {
		int start = position;
		while (position < length && text.charAt(position) != '-' && text.charAt(position) !=
				'\n' && text.charAt(position) != '\r')
			position++;
		// The length - 10 check keeps substring from running past the end of the text.
		while (position < length && (position > length - 10 || text.charAt(position) != '-' ||
				!text.substring(position, position + 10).equals("----------"))) {
			if (text.charAt(position) == '\r') {
				if (position + 1 < length && text.charAt(position + 1) == '\n')
					position++;
				lineNumber++;
			} else if (text.charAt(position) == '\n') {
				if (position + 1 < length && text.charAt(position + 1) == '\r')
					position++;
				lineNumber++;
			}
			position++;
		}
		String word;
		if (start < position) {
			word = text.substring(start, position - 1);
			skipLine();
		} else
			word = null;
		return word;
	}

	public String readQuotedField(String label) {
		if (consumeOneOf(label) != 0) {
			Log.e("Tarot.Tokenize", "Expected '" + label + "' on line " + lineNumber + "!");
			return null;
		} else {
			if (readChar() == '=') {
				String value = readQuotedString();
				if (value == null)
					Log.e("Tarot.Tokenize", "Failed to get quoted string for '" + label +
							"' on line " + lineNumber + "!");
				else
					skipLine();
				return value;
			} else {
				Log.e("Tarot.Tokenize", "Expected '=' after '" + label + "' on line " +
						lineNumber + "!");
				return null;
			}
		}
	}

	/**
	 * Builds the value as a negative number so that "-2147483648" fits: "-12" builds -1 then -12,
	 * while "12" builds -12 and is then negated. No digits give 0.
	 */
	public int readInt() {
		boolean isNegative = false;
		if (position < length && text.charAt(position) == '-') {
			isNegative = true;
			position++;
		}
		int value = 0;
		while (position < length && Character.isDigit(text.charAt(position)))
			value = value * 10 - (text.charAt(position++) - '0');
		if (!isNegative)
			value = -value;
		return value;
	}

	/**
	 * Takes a run of digits, signs, '.' and lowercase 'e' and parses it, so a malformed run such
	 * as "1-2" makes Float.parseFloat throw NumberFormatException.
	 */
	public float readFloat() {
		int start = position;
		while (position < length && (Character.isDigit(text.charAt(position)) ||
				text.charAt(position) == '-' || text.charAt(position) == '+' ||
				text.charAt(position) == '.' || text.charAt(position) == 'e'))
			position++;
		String value;
		if (start < position)
			value = text.substring(start, position);
		else
			value = null;
		while (position < length && (text.charAt(position) == ' ' || text.charAt(position) ==
				'\t'))
			position++;
		return Float.parseFloat(value);
	}

	/**
	 * On a \r\n or \n\r pair, both characters are consumed and the first is returned.
	 */
	public char readChar() {
		// At the end of the text it returns 0.
		char value = 0;
		if (position < length) {
			value = text.charAt(position);
			if (text.charAt(position) == '\r') {
				if (position + 1 < length && text.charAt(position + 1) == '\n')
					position++;
				lineNumber++;
			} else if (text.charAt(position) == '\n') {
				if (position + 1 < length && text.charAt(position + 1) == '\r')
					position++;
				lineNumber++;
			}
			position++;
		}
		return (char) value;
	}

	/**
	 * Consumes one break of any form (\r, \n, \r\n or \n\r) and counts it, then the next line's
	 * leading blanks; at the end of the text nothing is counted.
	 */
	public void skipLine() {
		while (position < length && text.charAt(position) != '\r' && text.charAt(position) !=
				'\n')
			position++;
		if (position < length) {
			if (text.charAt(position) == '\r') {
				position++;
				if (position < length && text.charAt(position) == '\n')
					position++;
			} else if (text.charAt(position) == '\n') {
				position++;
				if (position < length && text.charAt(position) == '\r')
					position++;
			}
			lineNumber++;
			while (position < length && (text.charAt(position) == ' ' || text.charAt(position) ==
					'\t'))
				position++;
		}
	}

	public int getLine() {
		return lineNumber;
	}

	/**
	 * Blanks are not skipped, so a trailing space before the break gives false.
	 */
	public boolean atLineEnd() {
		return position >= length || text.charAt(position) == '\n' || text.charAt(position) ==
				'\r';
	}

	public boolean atEnd() {
		return position >= length;
	}
}

/*
 * Checks that an entire string matches a regular expression, set through the constructor or the
 * setters, with optional case-insensitive matching and trimming of surrounding whitespace.
 */
package cn.ralmemex.framework.validator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexFieldValidator {

	private String expression;
	private boolean caseSensitive = true;
	private boolean trim = true;

	public RegexFieldValidator() {
		super();
	}

	public RegexFieldValidator(String expression, boolean caseSensitive, boolean trim) {
		this.expression = expression;
		this.caseSensitive = caseSensitive;
		this.trim = trim;
	}
	
	public boolean isValid(String value) {

		if ((value == null) || (this.expression == null)) {
			return false;
		}

		// This emptiness test always trims, even when trim is false, so a whitespace-only value
		// always fails, as do a null value and an unset expression.
		String str = value.trim();
		if (str.length() == 0) {
			return false;
		}

		Pattern pattern;

		if (this.caseSensitive) {
			pattern = Pattern.compile(this.expression);
		} else {
			pattern = Pattern.compile(this.expression, Pattern.CASE_INSENSITIVE);
		}
		if (this.trim) {
			value = value.trim();
		}

		// matches() requires the whole value to fit the pattern, so "\\d+" rejects "12a". With
		// trim set to false, "12 " fails against it too.
		Matcher matcher = pattern.matcher(value);

		if (!matcher.matches()) {
			return false;
		}

		return true;
	}
	
	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	public boolean isTrimed() {
		return trim;
	}

	public void setTrim(boolean trim) {
		this.trim = trim;
	}

}

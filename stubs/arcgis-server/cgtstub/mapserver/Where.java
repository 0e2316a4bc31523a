/*
 * 替身的一部分: 代替 ArcGIS 地图服务器(无法获得)的 where 子句求值。
 * Part of the map-server stand-in: the SQL where clause of a query, find or layer definition, evaluated
 * on one feature's attributes. Understands comparisons (= <> != < <= > >=), LIKE with % and _,
 * IS [NOT] NULL, IN (...), AND, OR, NOT and parentheses, over field names (any case), 'strings' and
 * numbers; "1=1" selects every feature.
 */
package cgtstub.mapserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

final class Where {
	private final List<String> tokens = new ArrayList<String>();
	private int pos;
	private Map<String, Object> row;

	private Where(String sql) {
		tokenize(sql);
	}

	/** 解析 where 子句; 语法错误时抛出 IllegalArgumentException */
	static Where parse(String sql) {
		Where w = new Where(sql);
		w.row = null;
		w.pos = 0;
		w.expr(false);
		if (w.pos != w.tokens.size()) {
			throw new IllegalArgumentException("Invalid where clause: " + sql);
		}
		return w;
	}

	/** attributes 的键不区分大小写 */
	synchronized boolean matches(Map<String, Object> attributes) {
		row = attributes;
		pos = 0;
		return expr(true);
	}

	private void tokenize(String s) {
		int i = 0;
		while (i < s.length()) {
			char ch = s.charAt(i);
			if (Character.isWhitespace(ch)) {
				i++;
			} else if (ch == '\'') {
				StringBuilder sb = new StringBuilder("'");
				i++;
				while (true) {
					if (i >= s.length()) {
						throw new IllegalArgumentException("Unclosed string in where clause: " + s);
					}
					if (s.charAt(i) == '\'') {
						if (i + 1 < s.length() && s.charAt(i + 1) == '\'') {
							sb.append('\'');
							i += 2;
							continue;
						}
						i++;
						break;
					}
					sb.append(s.charAt(i++));
				}
				tokens.add(sb.toString());
			} else if ("(),".indexOf(ch) >= 0) {
				tokens.add(String.valueOf(ch));
				i++;
			} else if ("<>=!".indexOf(ch) >= 0) {
				int j = i + 1;
				if (j < s.length() && "<>=".indexOf(s.charAt(j)) >= 0) {
					j++;
				}
				tokens.add(s.substring(i, j));
				i = j;
			} else {
				int j = i;
				while (j < s.length() && !Character.isWhitespace(s.charAt(j)) && "()',<>=!".indexOf(s.charAt(j)) < 0) {
					j++;
				}
				tokens.add(s.substring(i, j));
				i = j;
			}
		}
	}

	private String peek() {
		return pos < tokens.size() ? tokens.get(pos) : null;
	}

	private boolean accept(String keyword) {
		if (keyword.equalsIgnoreCase(peek())) {
			pos++;
			return true;
		}
		return false;
	}

	private String next() {
		if (pos >= tokens.size()) {
			throw new IllegalArgumentException("Incomplete where clause");
		}
		return tokens.get(pos++);
	}

	// eval 为 false 时只检查语法
	private boolean expr(boolean eval) {
		boolean v = term(eval);
		while (accept("OR")) {
			v = term(eval) | v;
		}
		return v;
	}

	private boolean term(boolean eval) {
		boolean v = factor(eval);
		while (accept("AND")) {
			v = factor(eval) & v;
		}
		return v;
	}

	private boolean factor(boolean eval) {
		if (accept("NOT")) {
			return !factor(eval);
		}
		if (accept("(")) {
			boolean v = expr(eval);
			if (!accept(")")) {
				throw new IllegalArgumentException("Missing ) in where clause");
			}
			return v;
		}
		Object left = value(next(), eval);
		if (accept("IS")) {
			boolean not = accept("NOT");
			if (!accept("NULL")) {
				throw new IllegalArgumentException("Expected NULL in where clause");
			}
			return (left == null) != not;
		}
		boolean not = accept("NOT");
		if (accept("LIKE")) {
			Object pattern = value(next(), eval);
			boolean m = left != null && pattern != null && like(left.toString(), pattern.toString());
			return m != not;
		}
		if (accept("IN")) {
			if (!accept("(")) {
				throw new IllegalArgumentException("Expected ( after IN");
			}
			boolean found = false;
			do {
				Object item = value(next(), eval);
				found |= left != null && item != null && compare(left, item) == 0;
			} while (accept(","));
			if (!accept(")")) {
				throw new IllegalArgumentException("Missing ) after IN list");
			}
			return found != not;
		}
		if (not) {
			throw new IllegalArgumentException("Expected LIKE or IN after NOT");
		}
		String op = next();
		Object right = value(next(), eval);
		if (left == null || right == null) {
			return false;
		}
		int c = compare(left, right);
		switch (op) {
		case "=":
			return c == 0;
		case "<>":
		case "!=":
			return c != 0;
		case "<":
			return c < 0;
		case "<=":
			return c <= 0;
		case ">":
			return c > 0;
		case ">=":
			return c >= 0;
		default:
			throw new IllegalArgumentException("Unknown operator in where clause: " + op);
		}
	}

	private Object value(String token, boolean eval) {
		if (token.startsWith("'")) {
			return token.substring(1);
		}
		if (token.matches("-?\\d+(\\.\\d+)?")) {
			return Double.valueOf(token);
		}
		// Only quoted strings, plain decimal numbers and bare field names get past this check, so
		// function calls such as UPPER(...), BETWEEN, date literals and numbers in exponent form
		// make the clause fail in this stub, while ArcGIS where clauses accept them.
		if (!token.matches("[A-Za-z_][A-Za-z0-9_]*")) {
			throw new IllegalArgumentException("Unexpected token in where clause: " + token);
		}
		if (!eval) {
			return null;
		}
		for (Map.Entry<String, Object> e : row.entrySet()) {
			if (e.getKey().equalsIgnoreCase(token)) {
				return e.getValue();
			}
		}
		throw new IllegalArgumentException("Unknown field in where clause: " + token);
	}

	private static int compare(Object a, Object b) {
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		if (a instanceof Number || b instanceof Number) {
			try {
				return Double.compare(Double.parseDouble(a.toString()), Double.parseDouble(b.toString()));
			} catch (NumberFormatException e) {
				// 按文本比较
			}
		}
		return a.toString().compareTo(b.toString());
	}

	private static boolean like(String text, String pattern) {
		StringBuilder regex = new StringBuilder();
		for (char ch : pattern.toCharArray()) {
			if (ch == '%') {
				regex.append(".*");
			} else if (ch == '_') {
				regex.append('.');
			} else {
				regex.append(Pattern.quote(String.valueOf(ch)));
			}
		}
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL)
				.matcher(text).matches();
	}
}

/*
 * Builds the collector that joins heredoc lines with _HandlerString.newline(); for an indented
 * heredoc it first removes the indentation common to the lines.
 */
package nut.java.portable.lib.common.outer.serialize.hcl;

import nut.java.portable.lib.common.core._Helper;
import nut.java.portable.lib.common.function.BinaryOperatorBuilder;
import nut.java.portable.lib.common.handler._HandlerString;
import nut.java.portable.lib.common.lite.lite.function.bi._IBiFunction;
import nut.java.portable.lib.common.lite.outer.handler._L_HandlerInteger;
import nut.java.portable.lib.common.util.collection.core._IList;
import nut.java.portable.lib.common.util.collector._ICollector;
import nut.java.portable.lib.common.util.outer.collector.Collectors;
import nut.java.portable.lib.common.util.regex.Matcher;
import nut.java.portable.lib.common.util.regex.Pattern;

class HCLCollectors extends _Helper {
	/**
	 * Group 1 captures the whitespace in front of the first non-whitespace character, so lines
	 * that are all blank never match.
	 */
	protected static final Pattern LEADING_WHITESPACES_PATTERN = Pattern.compile("(\\s*)\\S");

	protected HCLCollectors() {
	}

	public static _ICollector<String, ?, String> joiningHeredocString(boolean indented) {
		if (indented) {
			// Strips the smallest leading indentation found on non-blank lines from every line.
			_IBiFunction<Integer, _IList<String>, String> merger = (indent, list) ->
					list.stream()
							.collect(Collectors.joining(string -> _HandlerString.substring(string, indent), "", "", _HandlerString.newline()));
			// Takes the minimum indentation over the lines the pattern matches from their start,
			// or 0 when no line matches.
			_ICollector<String, ?, Integer> indentCollector = Collectors.mapping(
					LEADING_WHITESPACES_PATTERN::matcher,
					Collectors.filtering(
							Matcher::lookingAt,
							Collectors.mapping(
									matcher -> _HandlerString.length(matcher.group(1)),
									Collectors.collectingAndThen(Collectors.reducing(BinaryOperatorBuilder.minBy(_L_HandlerInteger::compare)), indent -> indent.orElse(0))
							)
					)
			);
			_ICollector<String, _IList<String>, _IList<String>> listCollector = Collectors.toList();
			// teeing runs both collectors over the same lines. For example, "    a", "  b" and "
			// " give an indent of 2, because the blank line is skipped, and the lines become "
			// a", "b" and " ".
			return Collectors.teeing(indentCollector, listCollector, merger);
		}
		return Collectors.joining("", "", _HandlerString.newline());
	}
}

package nut.java.portable.lib.common.serialize.yaml;

import nut.java.portable.lib.common.core._Enum;
import nut.java.portable.lib.common.text.BoundaryInstructions;
import nut.java.portable.lib.common.text.StringBoundaryChecker;
import nut.java.portable.lib.common.util.regex.Pattern;

/** Scalar style: plain, literal {@code |} (line breaks kept) or folded {@code >} (lines joined by spaces). */
public class BlockStyle extends _Enum {

    public static final BlockStyle PLAIN = new BlockStyle(
            StringBoundaryChecker.of( BoundaryInstructions.pattern( Pattern.compile( "[ \t]+#|:(?=[ \t\r\n]|$)" ) ) ),
            StringBoundaryChecker.of( BoundaryInstructions.pattern( Pattern.compile( "[ \t]*#" ) ) ) );
    public static final BlockStyle NEWLINES = new BlockStyle( StringBoundaryChecker.of(), StringBoundaryChecker.of() );
    public static final BlockStyle SPACES = new BlockStyle( StringBoundaryChecker.of(), StringBoundaryChecker.of() );

    private final StringBoundaryChecker innerChecker;
    private final StringBoundaryChecker leadingChecker;

    protected BlockStyle( StringBoundaryChecker innerChecker, StringBoundaryChecker leadingChecker ) {
        this.innerChecker = innerChecker;
        this.leadingChecker = leadingChecker;
    }

    public static BlockStyle from( char c ) {
        return c == '|' ? NEWLINES : c == '>' ? SPACES : PLAIN;
    }

    /** Where a scalar line ends before its line break: a comment, or a key indicator for plain scalars. */
    public StringBoundaryChecker innerChecker() {
        return this.innerChecker;
    }

    /** A comment where a scalar line begins (plain scalars only). */
    public StringBoundaryChecker leadingChecker() {
        return this.leadingChecker;
    }

}

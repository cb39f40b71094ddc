/*
 * Declares the TOML node type, which records whether it was written in inline syntax, together
 * with its reader contract and reader parameters that carry the inline flag down into nested
 * containers. The reader walks a dotted key one segment at a time through key coordinators, so
 * a.b.c yields a, then b, then c, and then a coordinator whose name is null. Signal holds the key
 * and value boundary checkers and three escape tables: basic strings, multi-line basic strings and
 * literal strings. The multi-line table differs from the basic one by first removing a line-ending
 * backslash together with the whitespace and line breaks after it. Its invalid-character range
 * also leaves line feed and carriage return allowed, and the literal table applies no escape at
 * all.
 */
package nut.java.portable.lib.common.serialize.toml;

import nut.java.portable.lib.common.core._Helper;
import nut.java.portable.lib.common.handler._HandlerObject;
import nut.java.portable.lib.common.serialize.core._ITypedSObject;
import nut.java.portable.lib.common.text.BoundaryInstructions;
import nut.java.portable.lib.common.text.EscapeInstructions;
import nut.java.portable.lib.common.text.NutParseException;
import nut.java.portable.lib.common.text.StringBoundaryChecker;
import nut.java.portable.lib.common.text.StringEscapeTransformer;
import nut.java.portable.lib.common.text._IReadOption;
import nut.java.portable.lib.common.text._IStringReader;
import nut.java.portable.lib.common.util.collection.handler._HandlerCollection;
import nut.java.portable.lib.common.util.regex.Pattern;
import nut.java.portable.reflect.common.AccessPoint;

public interface _ITOMLObject extends _ITypedSObject< _ITOMLObject > {

    /**
     * Exact, case-sensitive comparison with the literal, so "NULL" does not count as null.
     */
    static boolean isNullString( String s ) {
        return _HandlerObject.equals( "null", s );
    }

    /**
     * Marks this node as written in inline syntax ({@code [...]}, {@code {...}} or a value inside one).
     * @return this
     */
    _ITOMLObject setInlineSyntax( boolean inlineSyntax );

    /**
     * Reads back the flag set by setInlineSyntax.
     */
    boolean getInlineSyntax();

    interface _IReader extends _ITypedSObject._IReader< _ITOMLObject, _ITOMLObject, _ITOMLObject._IReader.Parameters > {

        /** Consumes the next key segment; its name is {@code null} when none is left. */
        TOMLKey.Coordinator nextKeyCoordinator();

        /**
         * Tells whether more segments of the current dotted key remain after those already
         * consumed by nextKeyCoordinator.
         */
        boolean hasRemainingKey();

        void throwIfIllegalState();

        /**
         * Builds only the parameters; the caller creates and throws the exception.
         */
        NutParseException.Parameters newDuplicatedKeyExceptionParameters();

        class Parameters
                extends _ITypedSObject._IReader.Parameters< _ITOMLObject, _ITOMLObject, _ITOMLObject._IReader.Parameters > {

            private final boolean inlineSyntax;

            /**
             * Top-level parameters always start outside inline syntax.
             */
            public Parameters( boolean cache, int defaultTypeValue, _IReadOption... options ) {
                super( cache, defaultTypeValue, 0, null, _HandlerCollection.asOrderedSet( options ) );
                this.inlineSyntax = false;
            }

            /**
             * Copies the cache and default-type settings and changes only the inline flag.
             */
            protected Parameters( _ITOMLObject._IReader.Parameters parameters, boolean inlineSyntax ) {
                super( parameters );
                this.inlineSyntax = inlineSyntax;
            }

            /** Whether the current container is inline. */
            public boolean isInlineSyntax() {
                return this.inlineSyntax;
            }

            public _ITOMLObject._IReader.Parameters withInlineSyntax( boolean inlineSyntax ) {
                // Returns this when the flag is unchanged, so nesting further containers of the
                // same syntax allocates nothing; only a switch, such as entering an inline table
                // from a standard table, creates a copy.
                return inlineSyntax == this.inlineSyntax ? this : new _ITOMLObject._IReader.Parameters( this, inlineSyntax );
            }

        }

    }

    static class Signal extends _Helper implements _IStringReader._ISignal {

        @AccessPoint
        protected Signal() {
        }

        /**
         * A bare key segment stops at whitespace, a dot, equals, comma, bracket, brace, comment
         * sign or quote, so in a.b = 1 the first segment a stops at the dot.
         */
        public static final StringBoundaryChecker KEY_BOUNDARY_CHECKER = StringBoundaryChecker
                .of( BoundaryInstructions.pattern( Pattern.compile( "[\t\n\f\r .=,\\[\\]{}#\"']" ) ) );

        /**
         * An unquoted value stops at whitespace, a comma, a closing bracket or brace, or a comment
         * sign, so in x = 42 # note the value 42 stops at the space.
         */
        public static final StringBoundaryChecker DEFAULT_BOUNDARY_CHECKER = StringBoundaryChecker
                .of( BoundaryInstructions.pattern( Pattern.compile( "[\t\n\f\r ,\\]}#]" ) ) );

        public static final StringEscapeTransformer DEFAULT_ESCAPE_TRANSFORMER = StringEscapeTransformer.of(
                EscapeInstructions.string( "\b", "\\b" ), EscapeInstructions.string( "\t", "\\t" ),
                EscapeInstructions.string( "\n", "\\n" ), EscapeInstructions.string( "\f", "\\f" ),
                EscapeInstructions.string( "\r", "\\r" ), EscapeInstructions.string( "\"", "\\\"" ),
                EscapeInstructions.codePointPattern( 0xFFFF, Pattern.compile( "\\\\u([0-9a-fA-F]{4})" ), "\\u%04X" ),
                EscapeInstructions.codePointPattern( 0x10FFFF, Pattern.compile( "\\\\U([0-9a-fA-F]{8})" ), "\\U%08X" ),
                EscapeInstructions.illegalSymbolCodePointPattern( Pattern.compile( "\\\\[uU]" ) ),
                EscapeInstructions.invalidSymbolPatternWithMatch( Pattern.compile( "[\\x00-\\x08\\x0A-\\x1F\\x7F]" ) ),
                EscapeInstructions.string( "\\", "\\\\" ),
                EscapeInstructions.invalidSymbolPatternWithMatch( Pattern.ESCAPE_SEQUENCE ) );

        /** Like {@link #DEFAULT_ESCAPE_TRANSFORMER}, with raw line breaks allowed and the line-ending backslash. */
        public static final StringEscapeTransformer MULTILINE_ESCAPE_TRANSFORMER = StringEscapeTransformer.of(
                EscapeInstructions.pattern( "", Pattern.compile( "\\\\[ \t]*(\r\n|\n|\r)[ \t\r\n]*" ) ),
                EscapeInstructions.string( "\b", "\\b" ), EscapeInstructions.string( "\t", "\\t" ),
                EscapeInstructions.string( "\n", "\\n" ), EscapeInstructions.string( "\f", "\\f" ),
                EscapeInstructions.string( "\r", "\\r" ), EscapeInstructions.string( "\"", "\\\"" ),
                EscapeInstructions.codePointPattern( 0xFFFF, Pattern.compile( "\\\\u([0-9a-fA-F]{4})" ), "\\u%04X" ),
                EscapeInstructions.codePointPattern( 0x10FFFF, Pattern.compile( "\\\\U([0-9a-fA-F]{8})" ), "\\U%08X" ),
                EscapeInstructions.illegalSymbolCodePointPattern( Pattern.compile( "\\\\[uU]" ) ),
                EscapeInstructions.invalidSymbolPatternWithMatch(
                        Pattern.compile( "[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F\\x7F]" ) ),
                EscapeInstructions.string( "\\", "\\\\" ),
                EscapeInstructions.invalidSymbolPatternWithMatch( Pattern.ESCAPE_SEQUENCE ) );

        /** Literal strings apply no escape. */
        public static final StringEscapeTransformer LITERAL_ESCAPE_TRANSFORMER = StringEscapeTransformer.of();

    }

    /**
     * The default implementation ignores the reader and parameters and returns this node
     * unchanged.
     */
    default _ITOMLObject readFrom( _ITOMLObject._IReader reader, _ITOMLObject._IReader.Parameters parameters ) {
        return this;
    }

}

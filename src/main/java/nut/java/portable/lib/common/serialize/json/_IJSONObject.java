package nut.java.portable.lib.common.serialize.json;

import nut.java.portable.lib.common.core._Helper;
import nut.java.portable.lib.common.handler._HandlerObject;
import nut.java.portable.lib.common.serialize.core._ITypedSObject;
import nut.java.portable.lib.common.text.BoundaryInstructions;
import nut.java.portable.lib.common.text.EscapeInstructions;
import nut.java.portable.lib.common.text.StringBoundaryChecker;
import nut.java.portable.lib.common.text.StringEscapeTransformer;
import nut.java.portable.lib.common.text._IReadOption;
import nut.java.portable.lib.common.text._IStringReader;
import nut.java.portable.lib.common.util.collection.handler._HandlerCollection;
import nut.java.portable.lib.common.util.regex.Pattern;
import nut.java.portable.reflect.common.AccessPoint;

public interface _IJSONObject extends _ITypedSObject< _IJSONObject > {

    /**
     * Exact, case-sensitive comparison with the literal, so "NULL" or " null" does not count as
     * null.
     */
    static boolean isNullString( String s ) {
        return _HandlerObject.equals( "null", s );
    }

    /**
     * popKey gives the member name waiting for the value being read.
     */
    interface _IReader extends _ITypedSObject._IReader< _IJSONObject, _IJSONObject, _IJSONObject._IReader.Parameters > {

        String popKey();

        class Parameters
                extends _ITypedSObject._IReader.Parameters< _IJSONObject, _IJSONObject, _IJSONObject._IReader.Parameters > {

            public Parameters( boolean cache, int defaultTypeValue, _IReadOption... options ) {
                // A top-level read: level 0 and no parent node, with the options turned into an
                // ordered set.
                super( cache, defaultTypeValue, 0, null, _HandlerCollection.asOrderedSet( options ) );
            }

        }

    }

    static class Signal extends _Helper implements _IStringReader._ISignal {

        @AccessPoint
        protected Signal() {
        }

        /**
         * Quoted strings end only at the closing quote; whitespace and commas inside them are
         * kept.
         */
        public static final StringBoundaryChecker STRING_BOUNDARY_CHECKER = StringBoundaryChecker
                .of( BoundaryInstructions.character( '"' ) );

        /** A top-level literal ends at whitespace or at the end of input */
        public static final StringBoundaryChecker ROOT_BOUNDARY_CHECKER = StringBoundaryChecker
                .of( BoundaryInstructions.pattern( Pattern.compile( "[\t\n\f\r ]" ) ) );

        /**
         * In [1, 2] the literal 1 stops at the comma and 2 stops at the closing bracket.
         */
        public static final StringBoundaryChecker ARRAY_BOUNDARY_CHECKER = StringBoundaryChecker
                .of( BoundaryInstructions.pattern( Pattern.compile( "[\t\n\f\r ,\\]]" ) ) );

        /** {@code :} also ends a key of a YAML flow mapping */
        public static final StringBoundaryChecker OBJECT_BOUNDARY_CHECKER = StringBoundaryChecker
                .of( BoundaryInstructions.pattern( Pattern.compile( "[\t\n\f\r ,}]|:(?=[\t\n\f\r ]|$)" ) ) );

        public static final StringEscapeTransformer ESCAPE_TRANSFORMER = StringEscapeTransformer.of(
                EscapeInstructions.string( "\b", "\\b" ), EscapeInstructions.string( "\t", "\\t" ),
                EscapeInstructions.string( "\n", "\\n" ), EscapeInstructions.string( "\f", "\\f" ),
                EscapeInstructions.string( "\r", "\\r" ), EscapeInstructions.string( "\"", "\\\"" ),
                EscapeInstructions.string( "/", "\\/" ),
                EscapeInstructions.codePointPattern( 0xFFFF, Pattern.compile( "\\\\u([0-9a-fA-F]{4})" ),
                        "\\u%04X" ),
                EscapeInstructions.illegalSymbolCodePointPattern( Pattern.compile( "\\\\u" ) ),
                EscapeInstructions.invalidSymbolPatternWithMatch( Pattern.compile( "[\\x00-\\x1F]" ) ),
                EscapeInstructions.string( "\\", "\\\\" ),
                EscapeInstructions.invalidSymbolPatternWithMatch( Pattern.ESCAPE_SEQUENCE ) );

    }

    /**
     * The default implementation ignores the reader and parameters and returns this node
     * unchanged.
     */
    default _IJSONObject readFrom( _IJSONObject._IReader reader, _IJSONObject._IReader.Parameters parameters ) {
        return this;
    }

}

/*
 * Declares the CSV node type with its reader contract, the reader's parameters and the escape rule
 * for quoted fields. The reader gives out the header of each field in turn through popKey and
 * builds the error raised when a row's field count differs from the header count. Signal holds the
 * quoted-field pattern and a transformer that only unescapes: a field that starts with a quote is
 * matched in full and its doubled quotes collapse to one.
 */
package nut.java.portable.lib.common.serialize.csv;

import nut.java.portable.lib.common.core._Helper;
import nut.java.portable.lib.common.core._IStringIterator;
import nut.java.portable.lib.common.serialize.core._ITypedSObject;
import nut.java.portable.lib.common.text.NutParseException;
import nut.java.portable.lib.common.text.StringEscapeTransformer;
import nut.java.portable.lib.common.text._IEscapeInstruction;
import nut.java.portable.lib.common.text._IReadOption;
import nut.java.portable.lib.common.text._IStringReader;
import nut.java.portable.lib.common.util.collection.handler._HandlerCollection;
import nut.java.portable.lib.common.util.regex.Pattern;
import nut.java.portable.reflect.common.AccessPoint;

public interface _ICSVObject extends _ITypedSObject< _ICSVObject > {

    interface _IReader extends _ITypedSObject._IReader< _ICSVObject, _ICSVObject, _ICSVObject._IReader.Parameters > {

        /** The header of the next field of the row; throws when the row has more fields than headers */
        String popKey();

        /** Whether a last row may lack its newline */
        boolean isPossiblyMalformed();

        /**
         * The fragment shows both counts as "expected / found", so three headers and a row of four
         * fields give "3 / 4".
         */
        default NutParseException.Parameters newInconsistentColumnsExceptionParameters( int expected, int found ) {
            return newExceptionParameters().setOption( "csv.inconsistent.columns" ).setFragment( expected + " / " + found );
        }

        class Parameters
                extends _ITypedSObject._IReader.Parameters< _ICSVObject, _ICSVObject, _ICSVObject._IReader.Parameters > {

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
         * An opening quote, then runs of non-quote characters or doubled quotes, then the closing
         * quote; possessive quantifiers stop backtracking on long fields, and group 1 holds the
         * inner text.
         */
        public static final Pattern QUOTED_PATTERN = Pattern.compile( "\"((?:[^\"]++|\"\")*+)\"" );

        /** A whole quoted section (RFC 4180): delimiters and newlines kept, {@code ""} read as {@code "} */
        public static final StringEscapeTransformer ESCAPE_TRANSFORMER = StringEscapeTransformer.of( new _IEscapeInstruction() {

            @Override
            public _IEscapeInstruction.Match unescape( _IStringReader< ?, ? > reader ) {
                // Returning null means this rule does not apply, so an unquoted field is left to
                // the other reading rules.
                if ( reader.peekNext() != '"' ) return null;
                _IStringIterator.MatcherBox box = reader.look( QUOTED_PATTERN );
                // An opening quote with no closing quote before the end of input is reported as an
                // unexpected end.
                if ( !box.isFound() ) throw reader.newException( reader.newExceptionParameters().setUnexpectedEndOption() );
                // The consumed length covers the whole match, quotes included, so the six
                // characters "a""b" yield a"b with length 6.
                return new _IEscapeInstruction.Match( box.matcher().group( 1 ).replace( "\"\"", "\"" ),
                        box.matcher().group( 0 ).length() );
            }

            @Override
            public _IEscapeInstruction.Match escape( String source, int index ) {
                // Writing never quotes through this transformer; null means it produces no escape.
                return null;
            }

        } );

    }

    default _ICSVObject readFrom( _ICSVObject._IReader reader, _ICSVObject._IReader.Parameters parameters ) {
        // The default implementation ignores the reader and parameters and returns this node
        // unchanged.
        return this;
    }

}

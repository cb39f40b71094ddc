package nut.java.portable.lib.common.serialize.yaml;

import nut.java.portable.lib.common.core._Helper;
import nut.java.portable.lib.common.handler._HandlerObject;
import nut.java.portable.lib.common.serialize.core._ITypedSObject;
import nut.java.portable.lib.common.text.EscapeInstructions;
import nut.java.portable.lib.common.text.StringEscapeTransformer;
import nut.java.portable.lib.common.text._IReadOption;
import nut.java.portable.lib.common.text._IStringReader;
import nut.java.portable.lib.common.util.collection.handler._HandlerCollection;
import nut.java.portable.lib.common.util.regex.Pattern;
import nut.java.portable.reflect.common.AccessPoint;

public interface _IYAMLObject extends _ITypedSObject< _IYAMLObject > {

    /** Whether the dash at the start of {@code s} begins a scalar ({@code "-1"}), not a sequence entry ({@code "- "}). */
    static boolean isDashSuffix( String s ) {
        return s != null && s.length() > 1 && s.charAt( 0 ) == '-' && !isBlank( s.charAt( 1 ) );
    }

    /** Whether {@code s} starts with a key indicator: a colon followed by a blank, a line break or the end. */
    static boolean isKeySuffix( String s ) {
        return s != null && !s.isEmpty() && s.charAt( 0 ) == ':' && (s.length() == 1 || isBlank( s.charAt( 1 ) ));
    }

    static boolean isNullString( String s ) {
        return _HandlerObject.equals( "null", s ) || _HandlerObject.equals( "Null", s )
                || _HandlerObject.equals( "NULL", s ) || _HandlerObject.equals( "~", s );
    }

    private static boolean isBlank( char c ) {
        return c == ' ' || c == '\t' || c == '\n' || c == '\r';
    }

    /** Whether this collection is written in flow style ({@code [ ]}, {@code { }}). */
    boolean getJsonSyntax();

    _IYAMLObject setJsonSyntax( boolean jsonSyntax );

    _IYAMLObject setBlockStyle( BlockStyle blockStyle );

    _IYAMLObject setBlockChomping( BlockChomping blockChomping );

    _IYAMLObject setBlockIndentation( BlockIndentation blockIndentation );

    interface _IReader extends _ITypedSObject._IReader< _IYAMLObject, _IYAMLObject, _IYAMLObject._IReader.Parameters > {

        String popKey();

        /** Pops the key and keeps it for exactly one more {@link #popKey()}. */
        String popKeyRefreshLast();

        boolean isJsonSyntax();

        class Parameters
                extends _ITypedSObject._IReader.Parameters< _IYAMLObject, _IYAMLObject, _IYAMLObject._IReader.Parameters > {

            public Parameters( boolean cache, int defaultTypeValue, _IReadOption... options ) {
                super( cache, defaultTypeValue, 0, null, _HandlerCollection.asOrderedSet( options ) );
            }

        }

    }

    static class Signal extends _Helper implements _IStringReader._ISignal {

        @AccessPoint
        protected Signal() {
        }

        public static final int EXIT_OBJECT = 1;
        public static final int KEY_CREATED = 1024;
        public static final int OBJECT_CREATED = 2097152;
        public static final int NEXT_ENTRY = 4194304;

        /** YAML 1.2 double-quoted escapes. */
        public static final StringEscapeTransformer STRING_ESCAPE_TRANSFORMER = StringEscapeTransformer.of(
                EscapeInstructions.string( "\0", "\\0" ), EscapeInstructions.string( "\u0007", "\\a" ),
                EscapeInstructions.string( "\b", "\\b" ), EscapeInstructions.string( "\t", "\\t" ),
                EscapeInstructions.string( "\t", "\\\t" ), EscapeInstructions.string( "\n", "\\n" ),
                EscapeInstructions.string( "\u000B", "\\v" ), EscapeInstructions.string( "\f", "\\f" ),
                EscapeInstructions.string( "\r", "\\r" ), EscapeInstructions.string( "\u001B", "\\e" ),
                EscapeInstructions.string( "\"", "\\\"" ), EscapeInstructions.string( "/", "\\/" ),
                EscapeInstructions.string( "\\", "\\\\" ), EscapeInstructions.string( "\u0085", "\\N" ),
                EscapeInstructions.string( "\u00A0", "\\_" ), EscapeInstructions.string( "\u2028", "\\L" ),
                EscapeInstructions.string( "\u2029", "\\P" ), EscapeInstructions.string( " ", "\\ " ),
                EscapeInstructions.codePointPattern( 0xFF, Pattern.compile( "\\\\x([0-9a-fA-F]{2})" ), "\\x%02X" ),
                EscapeInstructions.codePointPattern( 0xFFFF, Pattern.compile( "\\\\u([0-9a-fA-F]{4})" ), "\\u%04X" ),
                EscapeInstructions.codePointPattern( 0x10FFFF, Pattern.compile( "\\\\U([0-9a-fA-F]{8})" ), "\\U%08X" ),
                EscapeInstructions.illegalSymbolCodePointPattern( Pattern.compile( "\\\\[xuU]" ) ),
                EscapeInstructions.invalidSymbolPatternWithMatch( Pattern.ESCAPE_SEQUENCE ) );

        /** Single-quoted strings: only {@code ''} is an escape. */
        public static final StringEscapeTransformer LITERAL_ESCAPE_TRANSFORMER = StringEscapeTransformer
                .of( EscapeInstructions.string( "'", "''" ) );

    }

    default _IYAMLObject readFrom( _IYAMLObject._IReader reader, _IYAMLObject._IReader.Parameters parameters ) {
        return this;
    }

}

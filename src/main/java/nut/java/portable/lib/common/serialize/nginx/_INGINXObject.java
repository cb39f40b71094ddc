/*
 * Declares the nginx configuration node type with its reader contract, the reader's parameters,
 * and the word boundary and escape table shared by reading and writing. The reader tracks
 * directive names as keys: popKey gives the pending name and keeps it as the last key, popLastKey
 * returns and clears that name, and hasExitState tells whether reading is between directives
 * outside any block. In Signal, an unquoted word stops at whitespace, a semicolon or a brace, and
 * inside quotes only quotes, backslash, tab, carriage return and newline have escapes.
 */
package nut.java.portable.lib.common.serialize.nginx;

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

public interface _INGINXObject extends _ITypedSObject< _INGINXObject > {

    /**
     * Exact, case-sensitive comparison with the literal, so "NULL" does not count as null.
     */
    static boolean isNullString( String s ) {
        return _HandlerObject.equals( "null", s );
    }

    interface _IReader extends _ITypedSObject._IReader< _INGINXObject, _INGINXObject, _INGINXObject._IReader.Parameters > {

        /** The pending directive name, kept as the last key */
        String popKey();

        /** Returns and clears the name last returned by {@link #popKey()} */
        String popLastKey();

        @AccessPoint
        int addKey( String key );

        /** Between directives, outside any block */
        boolean hasExitState();

        /**
         * Carries only the shared cache and default-type settings; nginx reading adds no settings
         * of its own.
         */
        class Parameters
                extends _ITypedSObject._IReader.Parameters< _INGINXObject, _INGINXObject, _INGINXObject._IReader.Parameters > {

            public Parameters( boolean cache, int defaultTypeValue, _IReadOption... options ) {
                // A top-level read: level 0 and no parent node, with the options turned into an
                // ordered set.
                super( cache, defaultTypeValue, 0, null, _HandlerCollection.asOrderedSet( options ) );
            }

        }

    }

    /**
     * Holds only shared constants; the protected constructor keeps it from being created outside
     * its subclasses and package.
     */
    static class Signal extends _Helper implements _IStringReader._ISignal {

        @AccessPoint
        protected Signal() {
        }

        /** An unquoted word ends at whitespace, {@code ;} or a brace */
        public static final StringBoundaryChecker BOUNDARY_CHECKER = StringBoundaryChecker
                .of( BoundaryInstructions.pattern( Pattern.compile( "[\t\n\f\r ;{}]" ) ) );

        /** Inside quotes; any other backslash is kept as written (regular expressions) */
        public static final StringEscapeTransformer ESCAPE_TRANSFORMER = StringEscapeTransformer.of(
                EscapeInstructions.string( "\"", "\\\"" ), EscapeInstructions.string( "'", "\\'" ),
                EscapeInstructions.string( "\\", "\\\\" ), EscapeInstructions.string( "\t", "\\t" ),
                EscapeInstructions.string( "\r", "\\r" ), EscapeInstructions.string( "\n", "\\n" ) );

    }

    /**
     * The default implementation ignores the reader and parameters and returns this node
     * unchanged.
     */
    default _INGINXObject readFrom( _INGINXObject._IReader reader, _INGINXObject._IReader.Parameters parameters ) {
        return this;
    }

}

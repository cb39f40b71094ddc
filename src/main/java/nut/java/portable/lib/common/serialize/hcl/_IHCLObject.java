/*
 * Adds the HCL layer on top of the typed serialized-object interface. Static helpers turn plain
 * text into quoted HCL strings, bare identifiers or heredocs, and all quoting goes through the
 * escape transformer held in Signal. The nested reader and writer contracts carry immutable
 * Parameters objects: each with* method returns an anonymous copy that overrides one accessor, so
 * settings are layered without touching the original. Signal also gathers the state flags, the
 * boundary checkers and the patterns shared by reading and writing. The default writeTo hands this
 * object to the writer with its parent cleared, and the default readFrom returns this unchanged.
 */
package nut.java.portable.lib.common.serialize.hcl;

import nut.java.portable.lib.common.core._Helper;
import nut.java.portable.lib.common.handler._HandlerObject;
import nut.java.portable.lib.common.handler._HandlerString;
import nut.java.portable.lib.common.lite.io.core._L_IOutWriter;
import nut.java.portable.lib.common.serialize.core._ITypedSObject;
import nut.java.portable.lib.common.text.BoundaryInstructions;
import nut.java.portable.lib.common.text.EscapeInstructions;
import nut.java.portable.lib.common.text.StringBoundaryChecker;
import nut.java.portable.lib.common.text.StringEscapeTransformer;
import nut.java.portable.lib.common.text._IBoundaryInstruction;
import nut.java.portable.lib.common.text._IEscapeInstruction;
import nut.java.portable.lib.common.text._IReadOption;
import nut.java.portable.lib.common.text._IStringReader;
import nut.java.portable.lib.common.text._IStringWriter;
import nut.java.portable.lib.common.text._IWriteOption;
import nut.java.portable.lib.common.util.collection.core._IOrderedSet;
import nut.java.portable.lib.common.util.collection.handler._HandlerCollection;
import nut.java.portable.lib.common.util.map.handler._HandlerMap;
import nut.java.portable.lib.common.util.regex.Pattern;
import nut.java.portable.reflect.common.AccessPoint;

@SuppressWarnings({ "rawtypes", "unchecked" })
public interface _IHCLObject extends _ITypedSObject< _IHCLObject > {

    // Default heredoc terminator word; toHeredocHclString takes its terminator as an argument, so
    // callers choose whether to pass this one.
    String HEREDOC_TERMINATOR = "EOT";

    // True only for the literal word null, which toHclIdentifier must quote so it is not read as a
    // keyword.
    static boolean isNullString( String s ) {
        return _HandlerObject.equals( "null", s );
    }

    // Whole-string match: a letter or underscore first, then letters, decimal digits, underscores
    // or hyphens; e.g. my-key_2 matches, while 2key and a.b do not.
    static boolean isIdentifierString( String s ) {
        return Signal.IDENTIFIER_PATTERN.matcher( s ).matches();
    }

    // Escapes s and wraps it in double quotes; e.g. the text say "hi" becomes "say \"hi\"", and an
    // embedded tab becomes backslash-t.
    static String toHclString( String s ) {
        return "\"" + _IWriter.toToken( s ) + "\"";
    }

    // Leaves s bare only if it is a valid identifier and not null, true or false, words that would
    // otherwise read as literals; e.g. port stays port, true becomes "true", and 8080 is quoted
    // because it starts with a digit.
    static String toHclIdentifier( String s ) {
        return (isIdentifierString( s ) && (!isNullString( s ) && !_HandlerObject.equals( "true", s )
                && !_HandlerObject.equals( "false", s ))) ? s : toHclString( s );
    }

    // Builds <<, the terminator, a newline, s, a newline and the terminator again; unlike
    // toHclString, s is inserted without escaping, so with EOT and abc the result is three lines:
    // <<EOT, abc, EOT.
    static String toHeredocHclString( String s, String terminator ) {
        return "<<" + terminator + _HandlerString.newline() + s + _HandlerString.newline() + terminator;
    }

    // Extends the generic typed reader with HCL key bookkeeping (add, check and pop keys) and
    // checks on the reader's exit and incomplete states.
    interface _IReader extends _ITypedSObject._IReader< _IHCLObject, _IHCLObject, _IHCLObject._IReader.Parameters > {

        boolean hasRemainingKey();

        String popKey();

        @AccessPoint
        int addKey( String key );

        boolean hasExitState();

        void throwIfIncompleteState();

        /**
         * Reader settings; the public constructor always sets deferParsing to false, while the
         * copy constructor reads the source's deferParsing() accessor, so an override made by
         * withDeferParsing carries into later copies.
         */
        class Parameters
                extends _ITypedSObject._IReader.Parameters< _IHCLObject, _IHCLObject, _IHCLObject._IReader.Parameters > {

            private final boolean deferParsing;

            public Parameters( boolean cache, int defaultTypeValue, _IReadOption... options ) {
                super( cache, defaultTypeValue, 0, null, _HandlerCollection.asOrderedSet( options ) );
                this.deferParsing = false;
            }

            public Parameters( _IHCLObject._IReader.Parameters parameters ) {
                super( parameters );
                this.deferParsing = parameters.deferParsing();
            }

            /**
             * Returns a copy whose deferParsing() is overridden and leaves this object as it was;
             * the copy's stored field still holds the old value, so code must read the accessor,
             * not the field.
             */
            public _IHCLObject._IReader.Parameters withDeferParsing( boolean deferParsing ) {
                return new _IHCLObject._IReader.Parameters( this ) {
                    public boolean deferParsing() {
                        return deferParsing;
                    }
                };
            }

            public boolean deferParsing() {
                return this.deferParsing;
            }

            /**
             * Same copy-and-override scheme for parent(); passing null yields a copy whose
             * parent() returns null.
             */
            public _IHCLObject._IReader.Parameters withParent( _IHCLObject parent ) {
                return new _IHCLObject._IReader.Parameters( this ) {
                    public _IHCLObject parent() {
                        return parent;
                    }
                };
            }

        }

    }

    interface _IWriter
            extends _IStringWriter< _IHCLObject, _L_IOutWriter, _IWriter.Parameters, Integer > {

        /**
         * Escapes only and adds no quotes; toHclString adds them.
         */
        static String toToken( String s ) {
            return Signal.ESCAPE_TRANSFORMER.escape( s );
        }

        /**
         * Writer settings add an optional name to what the base class holds; every with* method
         * returns an anonymous copy that overrides one accessor, and because the copy constructor
         * reads name() through the accessor, a name set by withName survives later copies.
         */
        class Parameters extends _IStringWriter.Parameters< _IHCLObject, _IWriter.Parameters > {

            private final String name;

            public Parameters( _IWriter.Parameters parameters ) {
                super( parameters );
                this.name = parameters.name();
            }

            public Parameters( String name, _IWriteOption... options ) {
                // A new hash map is created on each call, so Parameters built this way never share
                // one map; the varargs options become an ordered set.
                super( 0, null, _HandlerCollection.asOrderedSet( options ), _HandlerMap.factory().newHashMap() );
                this.name = name;
            }

            public Parameters( _IWriteOption... options ) {
                // With only options given, the name defaults to null.
                this( null, options );
            }

            public String name() {
                return this.name;
            }

            public _IWriter.Parameters withName( String name ) {
                return new _IWriter.Parameters( this ) {

                    public String name() {
                        return name;
                    }
                };
            }

            /**
             * The copy reports super.level() plus delta, e.g. 2 and 1 give 3; delta may be
             * negative.
             */
            public _IWriter.Parameters withLevelDelta( int delta ) {
                return new _IWriter.Parameters( this ) {

                    public int level() {
                        return super.level() + delta;
                    }
                };
            }

            /**
             * writeTo calls this with null so the writer sees no parent, whatever parent the
             * caller passed in.
             */
            public _IWriter.Parameters withParent( _IHCLObject parent ) {
                return new _IWriter.Parameters( this ) {

                    public _IHCLObject parent() {
                        return parent;
                    }
                };
            }

            /**
             * The merged set is computed once, here, and captured, so the copy's optionSet()
             * returns that same set on every call.
             */
            public _IWriter.Parameters withAddedOptions( _IWriteOption... options ) {
                final _IOrderedSet< _IWriteOption > optionSet = this.computeAddedOptions( options );
                return new _IWriter.Parameters( this ) {

                    public _IOrderedSet< _IWriteOption > optionSet() {
                        return optionSet;
                    }
                };
            }

            /**
             * Mirror of withAddedOptions: the reduced set is computed once and captured by the
             * copy.
             */
            public _IWriter.Parameters withRemovedOptions( _IWriteOption... options ) {
                final _IOrderedSet< _IWriteOption > optionSet = this.computeRemovedOptions( options );
                return new _IWriter.Parameters( this ) {

                    public _IOrderedSet< _IWriteOption > optionSet() {
                        return optionSet;
                    }
                };
            }

        }

    }

    // Shared read/write constants: state flags, the control characters not allowed raw inside
    // strings, boundary checkers for quoted strings, bare tokens and block comments, the
    // identifier pattern and the escape transformer.
    static class Signal extends _Helper implements _IStringReader._ISignal {

        @AccessPoint
        protected Signal() {
        }

        /**
         * The three flag values are distinct powers of two, so each occupies its own bit.
         */
        public static final int EXIT_OBJECT = 1;
        public static final int KEY_CREATED = 1024;
        public static final int OBJECT_CREATED = 2097152;

        /**
         * The escape transformer builds the character class [...] from this text, so editing it
         * changes which raw characters are treated as invalid symbols.
         */
        public static final String INVALID_STRING_CHARACTERS = "\t\n\f\r";

        public static final Pattern IDENTIFIER_PATTERN = Pattern.compile( "[\\p{L}_][\\p{L}\\p{Nd}_-]*" );

        public static final StringBoundaryChecker STRING_BOUNDARY_CHECKER = StringBoundaryChecker
                .of( BoundaryInstructions.character( '"' ) );

        /**
         * A bare token ends at whitespace, a double quote, =, :, a comma, braces, brackets or #,
         * the characters that separate keys, values and comments.
         */
        public static final StringBoundaryChecker BOUNDARY_CHECKER = StringBoundaryChecker
                .of( BoundaryInstructions.pattern( Pattern.compile( "[\t\n\f\r \"=:,{}\\[\\]#]" ) ) );

        public static final StringBoundaryChecker BLOCK_COMMENT_BOUNDARY_CHECKER = StringBoundaryChecker
                .of( BoundaryInstructions.string( "*/" ) );

        public static final StringEscapeTransformer ESCAPE_TRANSFORMER = StringEscapeTransformer.of(
                EscapeInstructions.string( "\t", "\\t" ), EscapeInstructions.string( "\n", "\\n" ),
                EscapeInstructions.string( "\f", "\\f" ), EscapeInstructions.string( "\r", "\\r" ),
                EscapeInstructions.string( "\"", "\\\"" ),
                EscapeInstructions.codePointPattern( 0xFFFF, Pattern.compile( "\\\\u([0-9a-fA-F]{4})" ),
                        "\\u%04X" ),
                EscapeInstructions.illegalSymbolCodePointPattern( Pattern.compile( "\\\\[uU]" ) ),
                EscapeInstructions.invalidSymbolPatternWithMatch(
                        Pattern.compile( _HandlerString.format( "[%s]", INVALID_STRING_CHARACTERS ) ) ),
                EscapeInstructions.string( "\\", "\\\\" ),
                EscapeInstructions.invalidSymbolPatternWithMatch( Pattern.ESCAPE_SEQUENCE ) );

    }

    // Returns this without taking anything from the reader or using the parameters.
    default _IHCLObject readFrom( _IHCLObject._IReader reader, _IHCLObject._IReader.Parameters parameters ) {
        return this;
    }

    // The parent is cleared before delegating, so the writer receives this object as having no
    // parent.
    default void writeTo( _IWriter writer, _IWriter.Parameters parameters ) {
        writer.write( this, parameters.withParent( null ) );
    }

}

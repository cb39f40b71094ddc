/*
 * Turns a bash-style command string into arguments added to a process builder's command list. Each
 * registered character dispatches to its own parse method. Any other text goes to parseDefault,
 * which builds one argument in the shared manager() buffer. Quotes, backquotes and brackets are
 * read by the same loop shape: an escape transformer is tried first, then a boundary checker, then
 * any nested opening, then the character is appended. The Parameters state decides what a nested
 * read does with its text. In DEFAULT it adds it as an argument, in SUBSTITUTION it leaves it in
 * the buffer without its delimiters, and in PRESERVE it keeps the delimiters too.
 */
package nut.java.portable.lib.common.shell.linux;

import java.util.TreeMap;

import nut.java.portable.lib.common.core._Enum;
import nut.java.portable.lib.common.core._IStringIterator;
import nut.java.portable.lib.common.handler._HandlerString;
import nut.java.portable.lib.common.shell.core.ShellReadOption;
import nut.java.portable.lib.common.shell.core._IProcessBuilder;
import nut.java.portable.lib.common.text.CommonStringReader;
import nut.java.portable.lib.common.text.StringBoundaryChecker;
import nut.java.portable.lib.common.text.StringEscapeTransformer;
import nut.java.portable.lib.common.text.TokenInstructions;
import nut.java.portable.lib.common.text._IReadOption;
import nut.java.portable.lib.common.text._IStringReader;
import nut.java.portable.lib.common.text._ITokenInstruction;
import nut.java.portable.lib.common.util.collection.handler._HandlerCollection;
import nut.java.portable.reflect.common.API;
import nut.java.portable.reflect.common.AccessPoint;

/**
 * A {@link _IStringReader} implementation
 * to parse Linux bash command string for
 * creating a process builder specifically.
 *
 */
@API
public class LinuxBashCPBReader
        extends CommonStringReader<_IProcessBuilder, LinuxBashCPBReader.Parameters> {

    /**
     * Immutable parameters for one read. Variants are made by copying and overriding one accessor,
     * so a value set earlier survives later copies.
     */
    public static class Parameters
            extends _IStringReader.Parameters<_IProcessBuilder, Parameters> {

        //state indicate the reader is in quote text parsing process
        private final State state;

        /**
         * Create a parameters with a new state.
         *
         * @param state kept value
         * @return new parameters
         */
        public Parameters withState(State state) {
            // Returns an anonymous copy whose state() is overridden; the copied private field
            // still holds the old state, so callers must read state() and not the field.
            return new Parameters(this) {
                @Override
                public State state() {
                    return state;
                }
            };
        }

        /**
         * Create a parameters with a new clear.
         *
         * @param clear kept value
         * @return new parameters
         */
        @Override
        public Parameters withClear(boolean clear) {
            // Keeps the state of the source, since the copy constructor reads state(). For
            // example, withState(PRESERVE).withClear(false) still reports PRESERVE.
            return new Parameters(this) {
                @Override
                public boolean isClear() {
                    return clear;
                }
            };
        }

        /**
         * Construct an instance with default input.
         *
         * @param options read option controlling the behaviour of reading process
         */
        public Parameters(_IReadOption... options) {
            // Starts at offset 0 with no target and the given options kept in order, so EXPANDED
            // can be found by isExpanded.
            super(0, null, _HandlerCollection.asOrderedSet(options));
            this.state = State.DEFAULT;
        }

        /**
         * Construct an instance with specific input.
         *
         * @param parameters another parameters
         */
        public Parameters(Parameters parameters) {
            super(parameters);
            // Reads state() rather than the field, so a state set by an overriding copy from
            // withState carries over.
            this.state = parameters.state();
        }

        /**
         * Whether the expanded read option is set or not.
         *
         * @return true or false
         */
        public boolean isExpanded() {
            // Chooses between the plain and expanded escape transformers and boundary checkers
            // used by the quote and default parsers.
            return optionSet().contains(ShellReadOption.EXPANDED);
        }

        /**
         * Whether the expanded read option is absent or not.
         *
         * @return true or false
         */
        public boolean isPlain() {
            return !isExpanded();
        }

        /**
         * Get state of current parameters.
         *
         * @return {@link State} object
         */
        public State state() {
            return state;
        }

    }

    /**
     * Three singleton markers compared by identity (==) in the parse methods; the protected
     * constructor keeps new values to subclasses.
     */
    public static class State
            extends _Enum {

        /**
         * Signal that the reader is parsing not in quote text.
         */
        public static final State DEFAULT = new State();

        /**
         * Signal that the reader is parsing nested text
         * which is kept as written.
         */
        public static final State PRESERVE = new State();

        /**
         * Signal that the reader is parsing nested text
         * inside a plain argument.
         */
        public static final State SUBSTITUTION = new State();

        /**
         * Construct a default instance.
         */
        protected State() {
        }

    }

    /**
     * Maps each registered token to the method that handles it. It is filled once in the
     * constructor and returned as-is by tokenTable().
     */
    private final TreeMap<_ITokenInstruction, _IAction<_IProcessBuilder, Parameters>> tokenTable = new TreeMap<>();

    /**
     * Construct an instance.
     *
     * @param iterator given string iterator
     * @param isPlain  whether the plain mode operators are registered
     */
    public LinuxBashCPBReader(_IStringIterator iterator, boolean isPlain) {
        // The iterator is handed to the base reader, which owns the position that next(),
        // peekNext() and hasNext() move through.
        super(iterator);
        //Metacharacters and Operators
        tokenTable.put(TokenInstructions.ofCharacter('\n'), this::parseNewline);
        tokenTable.put(TokenInstructions.ofCharacter('\r'), this::parseNewline);
        tokenTable.put(TokenInstructions.ofCharacter('"'), this::parseDoubleQuote);
        tokenTable.put(TokenInstructions.ofCharacter('#'), this::parseComment);
        tokenTable.put(TokenInstructions.ofCharacter('\''), this::parseSingleQuote);
        tokenTable.put(TokenInstructions.ofCharacter(';'), this::parseSemicolon);
        // This flag is separate from Parameters.isPlain(). It decides only whether the operator
        // and bracket characters get handlers of their own.
        if (isPlain) {
            //Metacharacters and Operators
            tokenTable.put(TokenInstructions.ofCharacter('&'), this::parseAmpersand);
            tokenTable.put(TokenInstructions.ofCharacter('('), this::parseOpeningRoundBracket);
            tokenTable.put(TokenInstructions.ofCharacter('<'), this::parseOpeningAngleBracket);
            tokenTable.put(TokenInstructions.ofCharacter('>'), this::parseClosingAngleBracket);
            tokenTable.put(TokenInstructions.ofCharacter('['), this::parseOpeningSquareBracket);
            tokenTable.put(TokenInstructions.ofCharacter('`'), this::parseBackquote);
            tokenTable.put(TokenInstructions.ofCharacter('{'), this::parseOpeningCurlyBracket);
            tokenTable.put(TokenInstructions.ofCharacter('|'), this::parsePipe);
        }
    }

    @Override
    public _IAction<_IProcessBuilder, Parameters> defaultAction() {
        // Supplies parseDefault as the default action alongside the token table.
        return this::parseDefault;
    }

    @Override
    public TreeMap<_ITokenInstruction, _IAction<_IProcessBuilder, Parameters>> tokenTable() {
        return this.tokenTable;
    }

    @Override
    public boolean exactMatch() {
        return true;
    }

    /**
     * Space and tab separate arguments.
     */
    @Override
    public String ignoredTokens() {
        //Metacharacters and Operators
        return " \t";
    }

    protected int parseNewline(@AccessPoint _IProcessBuilder target,
                               int delta,
                               @AccessPoint Parameters parameters) {
        // Both a lone '\r' and a lone '\n' are handed to nextNewline.
        nextNewline();
        return 1;
    }

    protected int parseDoubleQuote(_IProcessBuilder target,
                                   int delta,
                                   Parameters parameters) {
        // The escape rules depend on the EXPANDED option; the boundary checker is the same in both
        // modes.
        StringEscapeTransformer escapeTransformer =
                parameters.isPlain() ?
                        LinuxBashCPBSignal.DOUBLE_QUOTE_PLAIN_ESCAPE_TRANSFORMER
                        : LinuxBashCPBSignal.DOUBLE_QUOTE_EXPANDED_ESCAPE_TRANSFORMER;
        return parseQuote(target,
                delta,
                parameters,
                escapeTransformer,
                LinuxBashCPBSignal.DOUBLE_QUOTE_BOUNDARY_CHECKER);
    }

    protected int parseComment(@AccessPoint _IProcessBuilder target,
                               int delta,
                               @AccessPoint Parameters parameters) {
        // Stops before the newline without consuming it, so the newline can still reach its own
        // handler.
        while (hasNext() && !hasNextNewline()) {
            next();
        }
        return 0;
    }

    protected int parseSingleQuote(_IProcessBuilder target,
                                   int delta,
                                   Parameters parameters) {
        StringEscapeTransformer escapeTransformer =
                parameters.isPlain() ?
                        LinuxBashCPBSignal.SINGLE_QUOTE_PLAIN_ESCAPE_TRANSFORMER
                        : LinuxBashCPBSignal.SINGLE_QUOTE_EXPANDED_ESCAPE_TRANSFORMER;
        return parseQuote(target,
                delta,
                parameters,
                escapeTransformer,
                LinuxBashCPBSignal.SINGLE_QUOTE_BOUNDARY_CHECKER);
    }

    protected int parseSemicolon(@AccessPoint _IProcessBuilder target,
                                 int delta,
                                 @AccessPoint Parameters parameters) {
        // Consumes the ';' and adds nothing to the command, returning the same value as
        // parseNewline.
        next();
        return 1;
    }

    protected int parseAmpersand(_IProcessBuilder target,
                                 int delta,
                                 @AccessPoint Parameters parameters) {
        // '&', '<', '>' and '|' each become a one-character argument of their own.
        return parseSingleCharacter(target);
    }

    protected int parseOpeningRoundBracket(_IProcessBuilder target,
                                           int delta,
                                           Parameters parameters) {
        return parseOpeningBracket(target,
                delta,
                parameters,
                LinuxBashCPBSignal.OPENING_ROUND_BRACKET_BOUNDARY_CHECKER);
    }

    protected int parseOpeningAngleBracket(_IProcessBuilder target,
                                           int delta,
                                           @AccessPoint Parameters parameters) {
        return parseSingleCharacter(target);
    }

    protected int parseClosingAngleBracket(_IProcessBuilder target,
                                           int delta,
                                           @AccessPoint Parameters parameters) {
        return parseSingleCharacter(target);
    }

    protected int parseOpeningSquareBracket(_IProcessBuilder target,
                                            int delta,
                                            Parameters parameters) {
        return parseOpeningBracket(target,
                delta,
                parameters,
                LinuxBashCPBSignal.OPENING_SQUARE_BRACKET_BOUNDARY_CHECKER);
    }

    protected int parseBackquote(_IProcessBuilder target,
                                 int delta,
                                 Parameters parameters) {
        // The opening backquote is kept in the buffer, so the finished argument includes both
        // backquotes.
        manager().append(next());
        while (hasNext()) {
            //try parsing escape
            if (LinuxBashCPBSignal.BACK_QUOTE_PLAIN_ESCAPE_TRANSFORMER.tryUnescape(manager(),
                    this,
                    parameters.state() == State.PRESERVE)
                    .isPresent()) {
                // The escape transformer consumed input and wrote to the buffer, so the loop
                // restarts without another check.
                continue;
            }
            //try parsing sub command finish
            if (LinuxBashCPBSignal.BACK_QUOTE_BOUNDARY_CHECKER
                    .tryParse(this).isPresent()) {
                // The closing backquote is kept too. Only the DEFAULT state adds an argument;
                // nested reads leave the text in the buffer for the caller.
                manager().append(next());
                if (parameters.state() == State.DEFAULT)
                    target.command().add(manager().toString());
                // Nested reads return 0, and a top-level read returns the same value as
                // parseDefault.
                return parameters.state() == State.DEFAULT ? 2097152 : 0;
            }
            //append it otherwise
            manager().append(next());
        }
        // Input ran out before the closing boundary was found.
        throw newException(newExceptionParameters()
                .setUnexpectedEndOption());
    }

    protected int parseOpeningCurlyBracket(_IProcessBuilder target,
                                           int delta,
                                           Parameters parameters) {
        return parseOpeningBracket(target,
                delta,
                parameters,
                LinuxBashCPBSignal.OPENING_CURLY_BRACKET_BOUNDARY_CHECKER);
    }

    protected int parsePipe(_IProcessBuilder target,
                            int delta,
                            @AccessPoint Parameters parameters) {
        return parseSingleCharacter(target);
    }

    protected int parseDefault(_IProcessBuilder target,
                               int delta,
                               Parameters parameters) {
        // Both the escape rules and the argument boundary change with the EXPANDED option.
        StringEscapeTransformer escapeTransformer =
                parameters.isPlain() ?
                        LinuxBashCPBSignal.DEFAULT_PLAIN_ESCAPE_TRANSFORMER : LinuxBashCPBSignal.DEFAULT_EXPANDED_ESCAPE_TRANSFORMER;
        StringBoundaryChecker boundaryChecker =
                parameters.isPlain() ?
                        LinuxBashCPBSignal.DEFAULT_PLAIN_BOUNDARY_CHECKER : LinuxBashCPBSignal.DEFAULT_EXPANDED_BOUNDARY_CHECKER;
        while (hasNext()) {
            //try parsing escape
            if (escapeTransformer.tryUnescape(manager(), this).isPresent()) {
                continue;
            }
            //try parsing argument finish
            if (boundaryChecker.tryParse(this).isPresent()) {
                // Breaks out with the boundary left to the checker's handling; the argument is
                // added below either way.
                break;
            }
            //try parsing bracket or quote start
            //append it otherwise
            if (!tryParseOpeningBracket(target, parameters.withState(
                    State.SUBSTITUTION))
                    && !tryParseQuote(target, parameters.withState(
                    State.SUBSTITUTION))) {
                // A nested quote or bracket is read with SUBSTITUTION state, which adds no
                // argument and drops its delimiters, so its text joins the word being built.
                manager().append(next());
            }
        }
        // Also runs when input ends mid-word, so the last word is added without a trailing
        // separator.
        target.command().add(manager().toString());
        return 2097152;
    }

    protected int parseOpeningBracket(_IProcessBuilder target,
                                      @AccessPoint int delta,
                                      @AccessPoint Parameters parameters,
                                      StringBoundaryChecker boundaryChecker) {
        // The opening bracket is appended first; brackets are kept in the argument, unlike quotes
        // in SUBSTITUTION state.
        manager().append(next());
        while (hasNext()) {
            //try parsing escape
            if (LinuxBashCPBSignal.DEFAULT_PLAIN_ESCAPE_TRANSFORMER
                    .tryUnescape(manager(), this, true)
                    .isPresent()) {
                // The plain default escape transformer is always used here, with preserve set to
                // true, whatever the EXPANDED option says.
                continue;
            }
            //try parsing sub command finish
            if (boundaryChecker.tryParse(this).isPresent()) {
                // Appends the closing bracket. The argument is added only at DEFAULT, and deeper
                // levels return 0 and leave their text in the buffer.
                manager().append(next());
                if (parameters.state() == State.DEFAULT)
                    target.command().add(manager().toString());
                return parameters.state() == State.DEFAULT ? 2097152 : 0;
            }
            //try parsing nested bracket or quote
            if (!tryParseOpeningBracket(target, parameters.withState(
                    State.PRESERVE))
                    && !tryParseQuote(target, parameters.withState(
                    State.PRESERVE))) {
                //append it otherwise
                manager().append(next());
            }
        }
        // An unclosed bracket at end of input is reported as an unexpected end.
        throw newException(newExceptionParameters()
                .setUnexpectedEndOption());
    }

    protected int parseQuote(_IProcessBuilder target,
                             @AccessPoint int delta,
                             Parameters parameters,
                             StringEscapeTransformer escapeTransformer,
                             StringBoundaryChecker boundaryChecker) {
        // Consumes the opening quote. Only PRESERVE copies it into the buffer, so a top-level or
        // SUBSTITUTION quote yields its contents without quotes.
        next();
        manager().append(parameters.state() == State.PRESERVE ? current() : "");
        while (hasNext()) {
            //try parsing escape
            if (escapeTransformer.tryUnescape(manager(), this,
                    parameters.state() == State.PRESERVE)
                    .isPresent()) {
                continue;
            }
            //try parsing argument finish
            if (boundaryChecker.tryParse(this).isPresent()) {
                // Consumes the closing quote. DEFAULT adds the buffer as an argument, PRESERVE
                // appends the quote back, and SUBSTITUTION does neither.
                next();
                if (parameters.state() == State.DEFAULT)
                    target.command().add(manager().toString());
                if (parameters.state() == State.PRESERVE)
                    manager().append(current());
                // Returns 0 for both nested states, so only a top-level quote reports the value
                // parseDefault returns.
                return parameters.state() == State.DEFAULT ? 2097152 : 0;
            }
            //append it otherwise
            manager().append(next());
        }
        // An unclosed quote at end of input is reported as an unexpected end.
        throw newException(newExceptionParameters()
                .setUnexpectedEndOption());
    }

    protected boolean tryParseOpeningBracket(_IProcessBuilder target,
                                             Parameters parameters) {
        // Only peeks, so the opening character is still there for the handler that parse picks.
        if (_HandlerString.contains("([{",
                peekNext())) {
            // Re-enters parse with clear set to false and the caller's state. Its return value is
            // ignored; the caller only needs to know the text was taken.
            parse(target, parameters.withClear(false));
            return true;
        }
        return false;
    }

    protected boolean tryParseQuote(_IProcessBuilder target,
                                    Parameters parameters) {
        // Covers single quote, double quote and backquote, each sent back through parse.
        if (_HandlerString.contains("'\"`",
                peekNext())) {
            parse(target, parameters.withClear(false));
            return true;
        }
        return false;
    }

    protected int parseSingleCharacter(_IProcessBuilder target) {
        // Consumes exactly one character and adds it as a whole argument, for example '|' becomes
        // "|".
        target.command().add(_HandlerString.valueOf(next()));
        return 2097152;
    }

}

/*
 * Parses YAML text, including JSON-style flow collections, one character at a time. It builds the
 * YAML object tree from the characters it reads. The token table sends each special character to a
 * handler and every other character to parseDefault, and each handler returns 0 or a signal
 * telling the base reader whether an object or key was created or the current container must be
 * left. The shared state field records whether the reader is inside flow syntax and what may come
 * next, and the tab manager tracks indentation per line. A handler that decides to leave a
 * container sets the phase to IN_PROGRESS and returns EXIT_OBJECT without consuming the character,
 * so the same character is handled again for the enclosing container.
 */
package nut.java.portable.lib.common.outer.serialize.yaml;

import java.util.TreeMap;

import nut.java.portable.lib.common.core._Enum;
import nut.java.portable.lib.common.core._IStringIterator;
import nut.java.portable.lib.common.handler._HandlerInteger;
import nut.java.portable.lib.common.handler._HandlerString;
import nut.java.portable.lib.common.outer.serialize.core.CommonSObjectReader;
import nut.java.portable.lib.common.serialize.core._ISObject;
import nut.java.portable.lib.common.serialize.json._IJSONObject;
import nut.java.portable.lib.common.serialize.yaml.BlockChomping;
import nut.java.portable.lib.common.serialize.yaml.BlockIndentation;
import nut.java.portable.lib.common.serialize.yaml.BlockStyle;
import nut.java.portable.lib.common.serialize.yaml.YAMLTabOption;
import nut.java.portable.lib.common.serialize.yaml._IYAMLObject;
import nut.java.portable.lib.common.serialize.yaml._IYAMLRoot;
import nut.java.portable.lib.common.text.StringBoundaryChecker;
import nut.java.portable.lib.common.text.StringEscapeTransformer;
import nut.java.portable.lib.common.text.TokenInstructions;
import nut.java.portable.lib.common.text._IStringReader;
import nut.java.portable.lib.common.text._ITokenInstruction;
import nut.java.portable.reflect.common.API;
import nut.java.portable.reflect.common.AccessPoint;

/**
 * Handlers run in document order and share the state, key and indentation fields, so the value a
 * handler leaves in state decides which later tokens are legal.
 */
@API
public class YAMLReader extends CommonSObjectReader<_IYAMLObject, _IYAMLObject, _IYAMLRoot, _IYAMLObject._IReader.Parameters> implements _IYAMLObject._IReader {

    // Instance Members

    private int dashIndex;
    /**
     * Pending map key: pushKey sets it and popKey takes it and clears it.
     */
    private String key;
    /**
     * Key kept by popKeyRefreshLast so that the next popKey returns it once more before falling
     * back to key.
     */
    private String lastKey;
    private State state;
    private final YAMLTabManager yamlTabManager;
    /**
     * Keys are single-character instructions, and characters with no entry go to defaultAction.
     */
    private final TreeMap<_ITokenInstruction, _IStringReader._IAction<_IYAMLObject, _IYAMLObject._IReader.Parameters>> tokenTable;

    // Constructor

    public YAMLReader(YAMLTabOption tabOption, _IYAMLRoot root, _IStringIterator iterator) {
        // Starts in line-start state, and the first addTab opens indentation counting for the
        // first line, since no newline precedes it.
        super(root, iterator);

        state = State.YAML_INITIAL;

        yamlTabManager = new YAMLTabManager(this, tabOption);
        yamlTabManager.addTab();

        tokenTable = new TreeMap<>();

        // Space, tab and form feed count as indentation, carriage return and line feed end a line,
        // and both quote characters start a quoted scalar.
        tokenTable.put(TokenInstructions.ofCharacter('\t'), this::parseTab);
        tokenTable.put(TokenInstructions.ofCharacter('\n'), this::parseNewline);
        tokenTable.put(TokenInstructions.ofCharacter('\f'), this::parseTab);
        tokenTable.put(TokenInstructions.ofCharacter('\r'), this::parseNewline);
        tokenTable.put(TokenInstructions.ofCharacter(' '), this::parseTab);
        tokenTable.put(TokenInstructions.ofCharacter('"'), this::parseString);
        tokenTable.put(TokenInstructions.ofCharacter('#'), this::parseComment);
        tokenTable.put(TokenInstructions.ofCharacter('\''), this::parseString);
        tokenTable.put(TokenInstructions.ofCharacter(','), this::parseComma);
        tokenTable.put(TokenInstructions.ofCharacter('-'), this::parseDash);
        tokenTable.put(TokenInstructions.ofCharacter(':'), this::parseColon);
        tokenTable.put(TokenInstructions.ofCharacter('>'), this::parseSpaceSplitMultilineString);
        tokenTable.put(TokenInstructions.ofCharacter('['), this::parseOpeningSquareBracket);
        tokenTable.put(TokenInstructions.ofCharacter(']'), this::parseClosingSquareBracket);
        tokenTable.put(TokenInstructions.ofCharacter('{'), this::parseOpeningCurlyBracket);
        tokenTable.put(TokenInstructions.ofCharacter('|'), this::parseReturnSplitMultilineString);
        tokenTable.put(TokenInstructions.ofCharacter('}'), this::parseClosingCurlyBracket);
    }

    @Override
    public _IStringReader._IAction<_IYAMLObject, _IYAMLObject._IReader.Parameters> defaultAction() {
        return this::parseDefault;
    }

    @Override
    public TreeMap<_ITokenInstruction, _IStringReader._IAction<_IYAMLObject, _IYAMLObject._IReader.Parameters>> tokenTable() {
        return tokenTable;
    }

    @Override
    public _IYAMLObject box(_IYAMLObject target) {
        return target;
    }

    @Override
    public String popKeyRefreshLast() {
        // Dropping lastKey first makes popKey read and clear the pending key, which is then kept
        // in lastKey for one more popKey.
        if (lastKey != null) {
            lastKey = null;
        }

        return (lastKey = popKey());
    }

    @Override
    public String popKey() {
        // lastKey wins over key, and each call clears whichever one it returned, so two calls
        // after popKeyRefreshLast return the same key and a third returns null.
        String key = lastKey;

        if (key == null) {
            key = this.key;
            this.key = null;
        } else {
            lastKey = null;
        }

        return key;
    }

    @Override
    public boolean isJsonSyntax() {
        return state.isJson();
    }

    // Inner Methods

    protected int parseTab(@AccessPoint _IYAMLObject target, int delta, @AccessPoint _IYAMLObject._IReader.Parameters parameters) {
        // Inside flow syntax whitespace is only skipped. In block syntax it is counted as
        // indentation and the character used is recorded.
        if (state.isJson()) {
            next();

            return 0;
        }

        yamlTabManager.setTabCharacter(next());
        yamlTabManager.addTab();

        return 0;
    }

    protected int parseNewline(@AccessPoint _IYAMLObject target, int delta, @AccessPoint _IYAMLObject._IReader.Parameters parameters) {
        if (state.isJson()) {
            nextNewline();

            return 0;
        }

        // Each new block line starts over in the line-start state with no dashes counted
        // (dashIndex counts the dashes met on the current line). finishLine closes the old line
        // before addTab starts counting the new one.
        state = State.YAML_INITIAL;
        dashIndex = 0;

        yamlTabManager.finishLine();
        yamlTabManager.addTab();

        nextNewline();

        return 0;
    }

    protected int parseComment(@AccessPoint _IYAMLObject target, int delta, @AccessPoint _IYAMLObject._IReader.Parameters parameters) {
        // The newline itself is not consumed, so parseNewline still resets the line state. This
        // applies in flow syntax too.
        while (hasNext()) {
            if (hasNextNewline()) {
                break;
            } else {
                next();
            }
        }

        return 0;
    }

    protected int parseString(_IYAMLObject target, int delta, _IYAMLObject._IReader.Parameters parameters) {
        // Only legal where a value or key can start. After a finished block scalar
        // (YAML_END_OF_CONTENT) or a top-level value (YAML_FINAL), a second value on the same line
        // throws.
        if (state.notIn(State.YAML_INITIAL, State.JSON_ARRAY_VALUE, State.JSON_OBJECT_KEY, State.JSON_OBJECT_VALUE, State.YAML_CONTENT, State.YAML_OBJECT_VALUE)) {
            throw newException(newExceptionParameters());
        }

        // The line is marked as content only on the first dispatch; on a re-dispatch after an exit
        // the phase is IN_PROGRESS.
        if (getPhase() == _IStringReader.Phase.READY) {
            yamlTabManager.markAsContentLine();
        }

        // A dedent that closes the current container returns before mark(), leaving the quote for
        // the parent to read.
        if (yamlTabManager.shouldExit()) {
            setPhase(_IStringReader.Phase.IN_PROGRESS);
            yamlTabManager.exit();

            return _IYAMLObject.Signal.EXIT_OBJECT;
        }

        mark();

        char terminatorCharacter;
        // The opening quote is consumed and becomes the terminator. Double quotes use the escaping
        // transformer and single quotes use the literal one.
        StringEscapeTransformer escapeTransformer = computeEscapeTransformer(terminatorCharacter = next());

        while (hasNext()) {
            // An escape that the transformer handles is consumed by it, so an escaped terminator
            // does not end the string.
            if (escapeTransformer.tryUnescape(manager(), this).isPresent()) {
                continue;
            }

            if (peekNext() == terminatorCharacter) {
                next();

                // A closing quote followed by a key suffix makes the text a map key, not a string
                // value.
                if (isKey()) {
                    return pushKey(manager().toString(), parameters);
                }

                newSString(manager().toString(), parameters);
                state = computeCommaState(target);

                return _IYAMLObject.Signal.OBJECT_CREATED;
            }

            manager().append(next());
        }

        // The input ended before the closing quote.
        throw newException(newExceptionParameters().setUnexpectedEndOption());
    }

    protected int parseComma(_IYAMLObject target, int delta, @AccessPoint _IYAMLObject._IReader.Parameters parameters) {
        // A comma is legal only right after a flow value; after it an array expects a value and an
        // object expects a key.
        if (state.notIn(State.JSON_ARRAY_COMMA, State.JSON_OBJECT_COMMA)) {
            throw newException(newExceptionParameters());
        }

        state = target.isArray() ? State.JSON_ARRAY_VALUE : State.JSON_OBJECT_KEY;
        yamlTabManager.markAsContentLine();
        next();

        return 0;
    }

    protected int parseDash(_IYAMLObject target, int delta, _IYAMLObject._IReader.Parameters parameters) {
        // A dash starts a block sequence entry only outside flow syntax, before any content on the
        // line, and when the upcoming two characters do not satisfy isDashSuffix. Otherwise it is
        // read as part of a plain scalar.
        if (!state.isJson() && !yamlTabManager.isContentLine() && !_IYAMLObject.isDashSuffix(peekString(2))) {
            if (getPhase() == _IStringReader.Phase.READY) {
                // On re-dispatch after an exit, the state becomes YAML_CONTENT, so a following key
                // on the same line is still accepted.
                yamlTabManager.markAsNonBlankLine();
            } else {
                state = State.YAML_CONTENT;
            }

            if (yamlTabManager.shouldExit()) {
                setPhase(_IStringReader.Phase.IN_PROGRESS);
                yamlTabManager.exit();

                return _IYAMLObject.Signal.EXIT_OBJECT;
            }

            mark();
            // Tells the tab manager a sequence level exists here and whether the current target is
            // an object.
            yamlTabManager.addArray(_ISObject.isObjectFrom(target));

            // The first dash on a line, not indented deeper than the current level and not under a
            // map, only starts the next entry of the current sequence. A second dash on the same
            // line ("- - a"), a deeper dash, or a dash under a map opens a new nested array.
            if (++dashIndex <= 1 && yamlTabManager.compare() <= 0 && !_ISObject.isObjectFrom(target)) {
                next();

                return _IYAMLObject.Signal.NEXT_ENTRY;
            }

            next();
            newSArray(parameters);

            return _IYAMLObject.Signal.OBJECT_CREATED;
        }

        return parseDefault(target, delta, parameters);
    }

    protected int parseColon(_IYAMLObject target, int delta, _IYAMLObject._IReader.Parameters parameters) {
        // A colon already inside a value, or one not followed by a key suffix (as in "a:b"), is
        // plain scalar text.
        if (state.in(State.YAML_OBJECT_VALUE, State.JSON_OBJECT_VALUE) || !_IYAMLObject.isKeySuffix(peekString(2))) {
            return parseDefault(target, delta, parameters);
        }

        // A real key colon must follow a key; the value state it enters lets the value be read
        // next.
        if (state.notIn(State.YAML_OBJECT_COLON, State.JSON_OBJECT_COLON)) {
            throw newException(newExceptionParameters());
        }

        state = state.isJson() ? State.JSON_OBJECT_VALUE : State.YAML_OBJECT_VALUE;
        next();

        return 0;
    }

    protected int parseSpaceSplitMultilineString(_IYAMLObject target, int delta, _IYAMLObject._IReader.Parameters parameters) {
        return parseMultilineString(" ", target, delta, parameters);
    }

    protected int parseOpeningSquareBracket(@AccessPoint _IYAMLObject target, int delta, _IYAMLObject._IReader.Parameters parameters) {
        // A flow sequence may open wherever a value may start. The new array is flagged as JSON
        // syntax so its children use flow boundary rules.
        if (state.notIn(State.YAML_INITIAL, State.JSON_ARRAY_VALUE, State.JSON_OBJECT_VALUE, State.YAML_OBJECT_VALUE, State.YAML_CONTENT)) {
            throw newException(newExceptionParameters());
        }

        state = State.JSON_ARRAY_VALUE;
        yamlTabManager.markAsContentLine();
        newSArray(parameters).setJsonSyntax(true);
        next();

        return _IYAMLObject.Signal.OBJECT_CREATED;
    }

    protected int parseClosingSquareBracket(_IYAMLObject target, int delta, @AccessPoint _IYAMLObject._IReader.Parameters parameters) {
        // On re-dispatch the target is the enclosing container: the closed array counts as one of
        // its values, so the state moves to its comma state and the bracket is consumed.
        if (getPhase() == _IStringReader.Phase.IN_PROGRESS) {
            state = computeCommaState(target);
            next();

            return 0;
        }

        // Closing is legal right after a value or in an array still empty. "[1,]" leaves
        // JSON_ARRAY_VALUE with elements and throws.
        if ((state == State.JSON_ARRAY_COMMA) || ((state == State.JSON_ARRAY_VALUE) && target.hasNoElements())) {
            setPhase(_IStringReader.Phase.IN_PROGRESS);

            return _IYAMLObject.Signal.EXIT_OBJECT;
        }

        throw newException(newExceptionParameters());
    }

    protected int parseOpeningCurlyBracket(@AccessPoint _IYAMLObject target, int delta, _IYAMLObject._IReader.Parameters parameters) {
        if (state.notIn(State.YAML_INITIAL, State.JSON_ARRAY_VALUE, State.JSON_OBJECT_VALUE, State.YAML_OBJECT_VALUE, State.YAML_CONTENT)) {
            throw newException(newExceptionParameters());
        }

        // A flow mapping expects a key first, which is why its empty-object close below tests
        // JSON_OBJECT_KEY.
        state = State.JSON_OBJECT_KEY;
        yamlTabManager.markAsContentLine();
        newSObject(parameters).setJsonSyntax(true);
        next();

        return _IYAMLObject.Signal.OBJECT_CREATED;
    }

    protected int parseReturnSplitMultilineString(_IYAMLObject target, int delta, _IYAMLObject._IReader.Parameters parameters) {
        return parseMultilineString(_HandlerString.newline(), target, delta, parameters);
    }

    protected int parseClosingCurlyBracket(_IYAMLObject target, int delta, @AccessPoint _IYAMLObject._IReader.Parameters parameters) {
        // Same two-pass close as for arrays: first exit the object, then consume the brace in the
        // parent's context.
        if (getPhase() == _IStringReader.Phase.IN_PROGRESS) {
            state = computeCommaState(target);
            next();

            return 0;
        }

        if ((state == State.JSON_OBJECT_COMMA) || ((state == State.JSON_OBJECT_KEY) && target.hasNoElements())) {
            setPhase(_IStringReader.Phase.IN_PROGRESS);

            return _IYAMLObject.Signal.EXIT_OBJECT;
        }

        throw newException(newExceptionParameters());
    }

    protected int parseDefault(_IYAMLObject target, int delta, _IYAMLObject._IReader.Parameters parameters) {
        if (state.notIn(State.YAML_INITIAL, State.JSON_ARRAY_VALUE, State.JSON_OBJECT_KEY, State.JSON_OBJECT_VALUE, State.YAML_CONTENT, State.YAML_OBJECT_VALUE)) {
            throw newException(newExceptionParameters());
        }

        if (getPhase() == _IStringReader.Phase.READY) {
            yamlTabManager.markAsContentLine();
        }

        if (yamlTabManager.shouldExit()) {
            setPhase(_IStringReader.Phase.IN_PROGRESS);
            yamlTabManager.exit();

            return _IYAMLObject.Signal.EXIT_OBJECT;
        }

        StringBoundaryChecker boundaryChecker;

        // Top-level and block containers use the plain scalar boundary. Flow containers use the
        // JSON boundaries, so a value there ends at its structural delimiter.
        if (target == null) {
            boundaryChecker = BlockStyle.PLAIN.innerChecker();
        } else if (target.isArray()) {
            boundaryChecker = target.getJsonSyntax() ? _IJSONObject.Signal.ARRAY_BOUNDARY_CHECKER : BlockStyle.PLAIN.innerChecker();
        } else {
            boundaryChecker = target.getJsonSyntax() ? _IJSONObject.Signal.OBJECT_BOUNDARY_CHECKER : BlockStyle.PLAIN.innerChecker();
        }

        // Only the rest of the current line is read here; block continuation lines are added
        // below.
        while (hasNext() && !hasNextNewline()) {
            if (boundaryChecker.tryParse(this).isPresent()) {
                break;
            }

            manager().append(next());
        }

        if (isKey()) {
            // Keys are trimmed and never typed; the colon that follows is left for parseColon.
            return pushKey(_HandlerString.trim(manager().toString()), parameters);
        }

        String token;

        if (isJsonSyntax()) {
            token = _HandlerString.trim(manager().toString());
        } else {
            // A plain block scalar can continue on more indented lines, joined by single spaces
            // with trailing line breaks stripped. The current line is already in the buffer and is
            // treated as existing content.
            yamlTabManager.markAsMultiline(state != State.YAML_INITIAL);
            token = _HandlerString.trim(parseMultilineString(BlockStyle.PLAIN, BlockChomping.STRIP, BlockIndentation.AUTO, " ", target, parameters));
        }

        state = computeCommaState(target);

        // Order matters: integer is tested before decimal, and anything matching no type,
        // including an empty token only if isNullString rejects it, becomes a string.
        if (isInteger(token)) {
            newSInteger(token, parameters);
        } else if (isDecimal(token)) {
            newSDecimal(token, parameters);
        } else if (isBoolean(token)) {
            newSBoolean(token, parameters);
        } else if (_IYAMLObject.isNullString(token)) {
            newSEmpty(token, parameters);
        } else {
            newSString(token, parameters);
        }

        return _IYAMLObject.Signal.OBJECT_CREATED;
    }

    protected String parseMultilineString(BlockStyle blockStyle, BlockChomping blockChomping, BlockIndentation blockIndentation, String connector, _IYAMLObject target, _IYAMLObject._IReader.Parameters parameters) {
        // initialIndent stays -1 until the first content line fixes the base indentation.
        // explicitIndent is the header's indentation indicator or -1 when automatic.
        int initialIndent = -1;
        int explicitIndent = blockIndentation.isAuto() ? -1 : blockIndentation.depth();
        int newlineCount = 0;
        int endIndex = -1;
        // A non-empty buffer means a plain scalar's first line was already read, so the first new
        // line joins to it instead of starting the text.
        MultilineState previousState = manager().isEmpty() ? MultilineState.INITIAL : MultilineState.CONTENT;

        try {
            if (!hasNext() || blockStyle.leadingChecker().tryParse(this).isPresent()) {
                return manager().toString();
            }

            if (hasNextNewline()) {
                parseNewline(target, 1, parameters);
            }

            // The pending key is saved here and put back after the lines are read.
            String key = this.key;

            while (hasNext()) {
                // Leading indentation of each line is counted through parseTab so the tab manager
                // can compare it with the block's level.
                while (hasNext() && yamlTabManager.isTabCharacter(peekNext())) {
                    parseTab(target, 1, parameters);
                }

                if (!hasNext()) {
                    break;
                }

                // Blank lines never end the block. A non-blank line whose indentation gives an
                // exit count of 0 or more has left the block.
                if (hasNextNewline()) {
                    yamlTabManager.resetLine();
                } else {
                    if (yamlTabManager.computeExitCount() >= 0) {
                        break;
                    }
                }

                if (blockStyle.leadingChecker().tryParse(this).isPresent()) {
                    break;
                }

                if (initialIndent == -1) {
                    if (explicitIndent != -1) {
                        initialIndent = explicitIndent;
                    } else {
                        initialIndent = yamlTabManager.compare();
                    }
                }

                int length = manager().length();
                int startIndex = offset() + 1;
                endIndex = -1;

                // Indentation deeper than the base is kept as spaces: with a base of 2, a line
                // indented 4 gets two leading spaces.
                manager().append(_HandlerString.repeat(" ", _HandlerInteger.max(yamlTabManager.compare() - initialIndent, 0)));

                while (hasNext()) {
                    if (hasNextNewline()) {
                        // endIndex marks where the line's text stopped. A line with nothing after
                        // its indentation gives startIndex == endIndex, which ofIndices treats as
                        // blank.
                        endIndex = offset() + 1;

                        yamlTabManager.resetLine();
                        nextNewline();
                        yamlTabManager.addTab();

                        break;
                    }

                    if (blockStyle.innerChecker().tryParse(this).isPresent()) {
                        break;
                    }

                    manager().append(next());
                }

                if (endIndex == -1) {
                    endIndex = offset() + 1;
                }

                // Separators are inserted at the start position of the line just read. After blank
                // lines the separator is newlineCount line breaks, plus one for the
                // newline-keeping style. For "a", "", "b" that gives "a\nb" when folded and
                // "a\n\nb" when literal. Consecutive content lines are joined by the connector.
                if (previousState != MultilineState.INITIAL) {
                    if (MultilineState.ofIndices(startIndex, endIndex) == MultilineState.BLANK) {
                        newlineCount += 1;
                    } else if (previousState == MultilineState.BLANK) {
                        if (blockStyle == BlockStyle.NEWLINES) {
                            newlineCount += 1;
                        }

                        manager().add(length, _HandlerString.repeat(_HandlerString.newline(), newlineCount));

                        newlineCount = 0;
                    } else {
                        manager().add(length, connector);

                        newlineCount = 0;
                    }
                }

                previousState = MultilineState.ofIndices(startIndex, endIndex);

                if (blockStyle.innerChecker().tryParse(this).isPresent()) {
                    break;
                }
            }

            this.key = key;

            // No final line break was consumed, so one fewer trailing newline exists.
            if (endIndex == offset() + 1) {
                newlineCount -= 1; // the last line ends the input without a line break
            }

            // newlineCount + 1 is the number of line breaks after the last content. For "a\n" that
            // is 1, and for "a" at end of input it is 0. The chomping rule turns this count into
            // the newlines kept.
            manager().append(_HandlerString.repeat(_HandlerString.newline(), blockChomping.computeTrailingNewlines(manager().length(), newlineCount + 1)));

            return manager().toString();
        } finally {
            // Runs on every exit, including exceptions, so multiline mode and the exit count never
            // leak into the following tokens.
            yamlTabManager.finishMultiline();
            yamlTabManager.setExitCount(0);
        }
    }

    protected int parseMultilineString(String connector, _IYAMLObject target, int delta, _IYAMLObject._IReader.Parameters parameters) {
        // A block scalar indicator needs a container: at top level it throws, and inside flow
        // syntax the indicator is just plain text.
        if (target == null) {
            throw newException(newExceptionParameters());
        }

        if (target.getJsonSyntax()) {
            return parseDefault(target, delta, parameters);
        }

        yamlTabManager.markAsMultiline(true);

        // Header order is style, then optional indentation indicator, then optional chomping
        // indicator, and each one is consumed only when present.
        BlockStyle blockStyle = BlockStyle.from(next());
        BlockIndentation blockIndentation = BlockIndentation.from(hasNext() ? peekNext() : ' ');

        if (!blockIndentation.isAuto()) {
            next();
        }

        BlockChomping blockChomping = BlockChomping.from(hasNext() ? peekNext() : ' ');

        if (_HandlerString.length(blockChomping.letter()) > 0) {
            next();
        }

        // Only whitespace may follow the header on its line; any other character throws.
        while (hasNext() && !hasNextNewline()) {
            if (!hasNextWhitespace()) {
                throw newException(newExceptionParameters());
            }

            next();
        }

        if (hasNextNewline()) {
            parseNewline(target, delta, parameters);
        }

        return newMultilineString(parseMultilineString(blockStyle, blockChomping, blockIndentation, connector, target, parameters), blockStyle, blockChomping, blockIndentation, parameters);
    }

    protected boolean isKey() {
        if (state == State.JSON_OBJECT_KEY) {
            return true;
        }

        // A block key must start a line or follow a sequence dash, and must be followed by a key
        // suffix.
        return state.in(State.YAML_INITIAL, State.YAML_CONTENT) && _IYAMLObject.isKeySuffix(peekString(2));
    }

    protected int pushKey(String key, _IYAMLObject._IReader.Parameters parameters) {
        this.key = key;
        state = state.isJson() ? State.JSON_OBJECT_COLON : State.YAML_OBJECT_COLON;

        if (state.isYaml()) {
            // A key indented deeper than the current level opens a new nested mapping; otherwise
            // it is another key of the current mapping.
            yamlTabManager.addContent();

            if (yamlTabManager.compare() > 0) {
                newSObject(parameters);

                return _IYAMLObject.Signal.OBJECT_CREATED;
            }
        }

        return _IYAMLObject.Signal.KEY_CREATED;
    }

    protected int newMultilineString(String string, BlockStyle blockStyle, BlockChomping blockChomping, BlockIndentation blockIndentation, _IYAMLObject._IReader.Parameters parameters) {
        newSString(string, parameters).setBlockStyle(blockStyle).setBlockChomping(blockChomping).setBlockIndentation(blockIndentation);

        return _IYAMLObject.Signal.OBJECT_CREATED;
    }

    protected State computeCommaState(_IYAMLObject target) {
        // A value with no container is the whole document, so nothing may follow it.
        if (target == null) {
            return State.YAML_FINAL;
        }

        if (target.getJsonSyntax()) {
            return target.isArray() ? State.JSON_ARRAY_COMMA : State.JSON_OBJECT_COMMA;
        }

        // After a block value the line stays in line-start state only if it was already there;
        // otherwise further content on the line is rejected.
        return state == State.YAML_INITIAL ? State.YAML_INITIAL : State.YAML_END_OF_CONTENT;
    }

    protected StringEscapeTransformer computeEscapeTransformer(char terminatorCharacter) {
        if (terminatorCharacter == '"') {
            return _IYAMLObject.Signal.STRING_ESCAPE_TRANSFORMER;
        } else {
            return _IYAMLObject.Signal.LITERAL_ESCAPE_TRANSFORMER;
        }
    }

    // Inner Classes

    protected static class State extends _Enum implements _IStringReader._IState {

        // Inner Constants

        public static final State JSON_OBJECT_KEY = new State();
        public static final State JSON_OBJECT_COLON = new State();
        public static final State JSON_OBJECT_VALUE = new State();
        public static final State JSON_OBJECT_COMMA = new State();
        public static final State JSON_ARRAY_VALUE = new State();
        public static final State JSON_ARRAY_COMMA = new State();
        public static final State YAML_INITIAL = new State();
        public static final State YAML_CONTENT = new State();
        public static final State YAML_OBJECT_COLON = new State();
        public static final State YAML_OBJECT_VALUE = new State();
        public static final State YAML_END_OF_CONTENT = new State();
        public static final State YAML_FINAL = new State();

        // Inner Methods

        public boolean isJson() {
            return in(JSON_OBJECT_KEY, JSON_OBJECT_COLON, JSON_OBJECT_VALUE, JSON_OBJECT_COMMA, JSON_ARRAY_VALUE, JSON_ARRAY_COMMA);
        }

        public boolean isYaml() {
            return in(YAML_INITIAL, YAML_CONTENT, YAML_OBJECT_COLON, YAML_OBJECT_VALUE, YAML_END_OF_CONTENT, YAML_FINAL);
        }

    }

    protected static class MultilineState extends _Enum {

        // Inner Constants

        public static final MultilineState INITIAL = new MultilineState();
        public static final MultilineState BLANK = new MultilineState();
        public static final MultilineState CONTENT = new MultilineState();

        // Inner Methods

        public static MultilineState ofIndices(int startIndex, int endIndex) {
            // Equal indices mean nothing was read on the line after its indentation.
            return startIndex == endIndex ? BLANK : CONTENT;
        }

    }

}

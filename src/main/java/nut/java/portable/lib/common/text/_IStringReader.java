package nut.java.portable.lib.common.text;

import java.util.Map;
import java.util.TreeMap;

import nut.java.portable.lib.common.core.CommonMatcher;
import nut.java.portable.lib.common.core.CommonPattern;
import nut.java.portable.lib.common.core._Enum;
import nut.java.portable.lib.common.core._I;
import nut.java.portable.lib.common.core._IStringIterator;
import nut.java.portable.lib.common.core._IStringManager;
import nut.java.portable.lib.common.core._Object;
import nut.java.portable.lib.common.handler._Handler;
import nut.java.portable.lib.common.handler._HandlerException;
import nut.java.portable.lib.common.handler._HandlerString;
import nut.java.portable.lib.common.lite.lite.exception.NutUnsupportedOperationException;
import nut.java.portable.lib.common.reflect.Clazz;
import nut.java.portable.lib.common.util.collection.core._IOrderedSet;
import nut.java.portable.lib.common.util.collection.handler._HandlerCollection;
import nut.java.portable.lib.common.util.optional.Optional;
import nut.java.portable.lib.common.util.outer.string._HandlerStringFull;
import nut.java.portable.lib.common.util.stream.Stream;
import nut.java.portable.reflect.common.API;
import nut.java.portable.reflect.common.AccessPoint;

/**
 * {@link _IStringReader} is a string iterator that parses its input as a state machine,
 * driven by a {@link TreeMap} of token instructions and their actions.
 * @param <TTarget> any type
 * @param <TParameters> any type which is derived from {@link _IStringReader.Parameters} type
 * @see Parameters
 */
@API
public interface _IStringReader<TTarget,TParameters extends _IStringReader.Parameters<TTarget,TParameters>> extends _IStringIterator {
    /**
     * Signal flags returned by the parse actions.
     */
    interface _ISignal extends _I {
        /** In case of 0 no match or no operation */
        int NO_OPERATION = 0;
    }

    /**
     * Marker for states of {@link _IStringReader}.
     * @see _IStringReader
     */
    interface _IState extends _I {
    }

    /**
     * Action applied when characters match the corresponding {@link _IStringReader} token instruction.
     * @param <TTarget> any type: output result of the {@link _IStringReader}
     * @param <TParameters> any type which is derived from the parent {@link _IStringReader} class' type parameter of the same name
     */
    @FunctionalInterface
    interface _IAction<TTarget,TParameters> extends _I {
        /**
         * Applies the desired actions to the target type.
         * @param target the target object
         * @param delta the length of the match
         * @param parameters the parameters object
         * @return an integer value according to {@link _ISignal} interface
         * @see _ISignal
         */
        int parse(TTarget target, int delta, TParameters parameters);
    }

    /**
     * Defines the starting processing of one parse step of {@link _IStringReader}.
     * @param <TTarget> any type: output result of the {@link _IStringReader}
     * @param <TParameters> any type which is derived from the parent {@link _IStringReader} class' type parameter of the same name
     */
    @FunctionalInterface
    interface _IRootAction<TTarget,TParameters> extends _I {
        /**
         * Applies the desired actions to the target type.
         * @param target the target object
         * @param parameters the parameters object
         * @return an integer value according to {@link _ISignal} interface
         * @see _ISignal
         */
        int parse(TTarget target, TParameters parameters);
    }

    /**
     * General parameters of {@link _IStringReader} implementations.
     * @param <TTarget> any type: output result of the {@link _IStringReader}
     * @param <TParameters> this is a recursively used type: any type that is derived from the parent {@link Parameters} type class
     */
    public abstract class Parameters<TTarget,TParameters extends Parameters<TTarget,TParameters>>
                          extends _Object {
        /**
         * Fixed at true. Unless isClear is overridden, every root step clears a non-empty manager
         * before matching.
         */
        private final boolean clear = true;
        private final int level;
        private final TTarget parent;
        private final _IOrderedSet<_IReadOption> optionSet;

        /**
         * Creates a new {@link Parameters} instance with the given options.
         * Unsupported unless overridden.
         * @return the new parameters object
         */
        public TParameters withOptions(_IReadOption... options) {
            throw _HandlerException.newInstance(NutUnsupportedOperationException::new);
        }

        /**
         * Creates a new {@link Parameters} instance with the given {@link #clear} value.
         * Unsupported unless overridden.
         * @return the new parameters object
         */
        public TParameters withClear(final boolean clear) {
            throw _HandlerException.newInstance(NutUnsupportedOperationException::new);
        }

        /**
         * Creates a new {@link Parameters} instance with the given {@link #parent}.
         * Unsupported unless overridden.
         * @param parent the new parent
         * @return the new parameters object
         */
        public TParameters withParent(final TTarget parent) {
            throw _HandlerException.newInstance(NutUnsupportedOperationException::new);
        }

        /**
         * Creates a new {@link Parameters} instance with the given options added, see {@link #computeAddedOptions(_IReadOption...)}.
         * Unsupported unless overridden.
         * @param addedOptions the options to add
         * @return the new parameters object
         */
        public TParameters withAddedOptions(_IReadOption... addedOptions) {
            throw _HandlerException.newInstance(NutUnsupportedOperationException::new);
        }

        /**
         * Creates a new {@link Parameters} instance with the given options removed, see {@link #computeRemovedOptions(_IReadOption...)}.
         * Unsupported unless overridden.
         * @param removedOptions the options to remove
         * @return the new parameters object
         */
        public TParameters withRemovedOptions(_IReadOption ...removedOptions) {
            throw _HandlerException.newInstance(NutUnsupportedOperationException::new);
        }

        /**
         * Creates a new {@link Parameters} instance with the level, parent and options of the given one.
         * @param parameters the parameters to copy
         */
        public Parameters(TParameters parameters) {
            // Shares the option set object of the given parameters rather than copying it.
            this(parameters.level(),parameters.parent(),parameters.optionSet());
        }

        /**
         * Constructs a new {@link Parameters} instance.
         * @param level the level
         * @param parent the parent target
         * @param optionSet set of {@link _IReadOption} values
         */
        public Parameters(final int level, final TTarget parent, final _IOrderedSet<_IReadOption> optionSet) {
            super();
            this.level = level;
            this.parent = parent;
            this.optionSet = optionSet;
        }

        /** Returns the saved {@link #optionSet} for the current {@link Parameters} object */
        public _IOrderedSet<_IReadOption> optionSet() {
            return this.optionSet;
        }

        /** Returns a {@link Stream} of the {@link #optionSet}. */
        public Stream<_IReadOption> optionStream() {
            return this.optionSet().stream();
        }

        /** Returns the options of the {@link #optionSet} as an array. */
        public _IReadOption[] optionArray() {
            return this.optionSet().toArray(_IReadOption[]::new);
        }

        /** Returns the parent target */
        public TTarget parent() {
           return this.parent;
        }

        /** Gives the explicit depth of the reading */
        public int level() {
            return this.level;
        }

        /** @see #clear */
        public boolean isClear() {
            return this.clear;
        }

        /**
         * Adds the items of {@code addedOptions} to a copy of {@link #optionSet()}.
         * @return a new immutable {@link _IOrderedSet}
         */
        public _IOrderedSet<_IReadOption> computeAddedOptions(_IReadOption... addedOptions) {
            // The linked copy keeps the existing order, appends new options at the end and ignores
            // duplicates. This object's own set is left unchanged.
            final _IOrderedSet<_IReadOption> set = _HandlerCollection.factory().linkedHashSetFrom(this.optionSet());
            Stream.of(addedOptions).forEachNut(set::add);
            return _HandlerCollection.factory().unmodifiableOrderedSetOf(set);
        }

        /**
         * Removes the items of {@code removedOptions} from a copy of {@link #optionSet()}.
         * @return a new immutable {@link _IOrderedSet}
         */
        public _IOrderedSet<_IReadOption> computeRemovedOptions(_IReadOption ...removedOptions) {
            final _IOrderedSet<_IReadOption> set = _HandlerCollection.factory().linkedHashSetFrom(this.optionSet());
            // Options that are not present are ignored.
            Stream.of(removedOptions).forEachNut(set::remove);
            return _HandlerCollection.factory().unmodifiableOrderedSetOf(set);
        }
    }

    /**
     * Class that stores the current state of state machine.
     * @see Parameters
     * @see _IStringIterator
     */
    public class Phase
                 extends _Enum {
        /** The state machine is ready to be called! */
        public static final Phase READY = new Phase();
        /** Processing... */
        public static final Phase IN_PROGRESS = new Phase();
        /** Completed. */
        public static final Phase COMPLETED = new Phase();
        /** Failed (mismatch / invalid syntax) */
        @AccessPoint public static final Phase FAILED = new Phase();

        protected Phase() {
            super();
        }
    }

    /**
     * Returns the current state of the {@link _IStringReader}.
     * @see Phase
     */
    @AccessPoint
    Phase getPhase();

    /** Sets the current state of the {@link _IStringReader}. */
    void setPhase(Phase phase);

    /**
     * Returns the action used when no token from {@link #tokenTable()} is matched.
     */
    _IAction<TTarget,TParameters> defaultAction();

    /**
     * Token table used by {@link #parse(Object, Parameters)}.
     * @return the table of token instructions and their actions
     */
    TreeMap<_ITokenInstruction,_IAction<TTarget,TParameters>> tokenTable();

    /**
     * @return the underlying {@link _IStringIterator} that this instance delegates to
     */
    _IStringIterator iterator();

    /**
     * Returns the {@link _IStringManager} for {@link _IStringReader}.
     */
    _IStringManager manager();

    /**
     * Resets the state machine iterator to the start of the whole iterated string.
     * @apiNote The mark is also put back on the start, and the manager is cleared.
     */
    default void reset() {
        // Walks back to the very start in reverse mode, stepping over newlines with prevNewline
        // and over other characters with prev.
        iterator().reverse();
        while (iterator().hasPrev()) {
            if (iterator().hasPrevNewline()) {
                iterator().prevNewline();
            } else {
                iterator().prev();
            }
        }
        // Direction is restored before marking, so the mark sits at the start and later reads go
        // forward.
        iterator().forward();
        mark();
        manager().clear();
        setPhase(Phase.READY);
    }

    /**
     * Characters skipped before each token; {@code null} if none.
     */
    default String ignoredTokens() {
        return null;
    }

    /**
     * Returns exception parameters preset with the next character as fragment, the line and the column.
     * @return the preset parameters
     */
    default NutParseException.Parameters newExceptionParameters() {
        // The fragment is null at the end of input.
        return new NutParseException.Parameters()
            .setFragment(hasNext() ? _HandlerString.valueOf(peekNext()) : null)
            .setLine(this.line())
            .setColumn(this.column());
    }

    /**
     * Like {@link #newException(NutParseException.Parameters)} except it first resets
     * the {@link _IStringIterator} to the mark with {@link #resetToMark()}.
     * @see #newException(NutParseException.Parameters)
     * @see #mark()
     */
    default NutParseException newExceptionAtMark(final NutParseException.Parameters parameters) {
        // Moving back to the mark changes the position, so line and column are read again
        // afterwards and replace any the caller set.
        this.resetToMark();
        return this.newException(parameters.setLine(this.line()).setColumn(this.column()));
    }

    /**
     * Creates a {@link NutParseException} from the given parameters.
     */
    default NutParseException newException(NutParseException.Parameters parameters) {
        return _HandlerException.newOptionInstance(NutParseException::new,parameters.getOption(),parameters.getCause(),parameters.toArguments());
    }

    /**
     * Converts the given {@link Exception} to a {@link NutParseException}:
     * - a {@link NutParseException} is returned unchanged
     * - a {@link NutIllegalCodePointException} is wrapped after resetting to the mark
     *   (see {@link #newExceptionAtMark(NutParseException.Parameters)})
     * - anything else is wrapped at the current line and column
     * @return the resulting {@link NutParseException}
     */
    default NutParseException newException(Exception exception) {
        // A parse exception is returned as is and never wrapped again; the other cases apply only
        // when it is not one.
        final Optional<NutParseException> parseException = Optional.of(exception).filterInstanceCast(Clazz.of(NutParseException.class));
        final Optional<NutIllegalCodePointException> codePointException = Optional.of(exception).filterInstanceCast(Clazz.of(NutIllegalCodePointException.class));
        if (parseException.isPresent()) {
            return parseException.get();
        } else if (codePointException.isPresent()) {
            // Code point errors are reported at the marked position, and the iterator is left
            // there.
            return this.newExceptionAtMark(this.newExceptionParameters().setCause(exception).setUnexpectedUnicodeOption());
        } else {
            return this.newException(this.newExceptionParameters().setCause(exception).setLine(this.line()).setColumn(this.column()));
        }
    }

    /**
     * Delegates to the handler method.
     * @see _HandlerStringFull#isInteger(String)
     */
    default boolean isInteger(String s) {
        return _HandlerStringFull.isInteger(s);
    }

    /**
     * Delegates to the handler method.
     * @see _HandlerStringFull#isDecimal(String)
     */
    default boolean isDecimal(String s) {
        return _HandlerStringFull.isDecimal(s);
    }

    /**
     * Delegates to the handler method.
     * @see _HandlerStringFull#isBoolean(String)
     */
    default boolean isBoolean(String s) {
        return _HandlerStringFull.isBoolean(s);
    }

    /**
     * Whether the action of a token equal to the current token is used directly. <br>
     * Default is {@code false}.
     * @see #higherMatch()
     * @see #eagerMatch()
     */
    default boolean exactMatch() {
        return false;
    }

    /**
     * Whether tokens ordered above the current token are tried, the first one matching being used. <br>
     * Default is {@code false}.
     * @see #exactMatch()
     * @see #eagerMatch()
     */
    default boolean higherMatch() {
        return false;
    }

    /**
     * Whether all tokens of {@link #tokenTable()} are tried in order, the first one matching being used. <br>
     * Default is {@code false}.
     * @see #exactMatch()
     * @see #higherMatch()
     */
    default boolean eagerMatch() {
        return false;
    }

    /** Whether the next character is contained in {@link #ignoredTokens()} */
    default boolean isNextIgnoredToken() {
        final String ignoredTokens = this.ignoredTokens();
        // Reads the next character only when ignored tokens exist, so callers must check hasNext
        // first.
        return (ignoredTokens != null) && _HandlerString.contains(ignoredTokens,peekNext());
    }

    /** Skips ignored characters and newlines; returns {@code 0} (no operation) */
    default int skipIgnoredTokens() {
        // Stops at the first character not in ignoredTokens or at the end of input. A newline is
        // skipped whole with nextNewline, but only when its next character is in ignoredTokens.
        while (this.hasNext()) {
            if (this.hasNextNewline()) {
                if (this.isNextIgnoredToken()) {
                    this.nextNewline();
                } else
                    break;
            } else {
                if (this.isNextIgnoredToken()) {
                    this.next();
                } else
                    break;
            }
        }
        return _ISignal.NO_OPERATION;
    }

    /**
     * Whether any bit of {@code signal} is set in {@code signals}.
     */
    default boolean containsSignal(final int signals, final int signal) {
        // Signals are bit flags, so NO_OPERATION (0) is never contained. Example: signals 0b0110
        // contain 0b0100 but not 0b1000.
        return (signals & signal) != 0x0000;
    }

    /**
     * With no signal given this returns false.
     */
    default boolean containsAnySignal(final int signals, final int... signal) {
        for (final int s : signal) {
            if (this.containsSignal(signals,s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With no signal given this returns true.
     */
    default boolean containsAllSignals(final int signals, final int ...signal) {
        for (final int s : signal) {
            if (!this.containsSignal(signals,s)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds one parse step. Matching is tried in the order exact, higher, eager, then the default
     * action; only the first action found runs, and its result is returned.
     */
    default _IRootAction<TTarget,TParameters> newRootAction(final _ITokenInstruction defaultToken) {
        return (target,parameters) -> {
            this.skipIgnoredTokens();
            // At the end of input a step does nothing, unless a default token is given; in that
            // case matching goes on without input.
            if (!this.hasNext() && defaultToken == null) {
                return _ISignal.NO_OPERATION;
            }
            if (parameters.isClear() && this.manager().nonEmpty()) {
                this.manager().clear();
            }
            // Without a default token the lookup key is the instruction for the next character,
            // with priority -1.
            final _ITokenInstruction token = defaultToken == null ? TokenInstructions.ofCharacter(this.peekNext()) : defaultToken;
            final TreeMap<_ITokenInstruction,_IAction<TTarget,TParameters>> tokenTable = this.tokenTable();
            // The TreeMap compares by priority and string value, so any instruction with priority
            // -1 and the same one-character string counts as this key.
            if (this.exactMatch() && tokenTable.containsKey(token)) {
                // The exact-match action always gets a delta of 1, whatever the key's own delta
                // would be.
                return tokenTable.get(token).parse(target,1,parameters);
            }
            if (this.higherMatch()) {
                // Only keys ordered strictly after the token are tried, in ascending order. The
                // first nonzero delta wins and is passed on.
                for (final Map.Entry<_ITokenInstruction,_IAction<TTarget,TParameters>> entry : tokenTable.tailMap(token,false).entrySet()) {
                    final int delta;
                    if ((delta = entry.getKey().delta(this)) != 0) {
                        return entry.getValue().parse(target,delta,parameters);
                    }
                }
            }
            // Runs only when the earlier modes found nothing, and scans the whole table from its
            // lowest key.
            if (this.eagerMatch()) {
                for (final Map.Entry<_ITokenInstruction,_IAction<TTarget,TParameters>> entry : tokenTable.entrySet()) {
                    final int delta;
                    if ((delta = entry.getKey().delta(this)) != 0) {
                        return entry.getValue().parse(target,delta,parameters);
                    }
                }
            }
            // The default action also gets a delta of 1, even when no token matched.
            return this.defaultAction().parse(target,1,parameters);
        };
    }

    /**
     * Runs one parse step, driven by {@link #tokenTable()} and {@link #defaultAction()}.
     * @param target the target object
     * @param parameters will be passed as argument for all {@link _IAction#parse(Object, int, Object)} calls.
     * @return signal according to {@link _ISignal}
     * @see _ISignal
     */
    default int parse(final TTarget target, final TParameters parameters) {
        // Without a default token, a step at the end of input (after ignored characters are
        // skipped) returns NO_OPERATION.
        return this.newRootAction(null).parse(target,parameters);
    }

    /**
     * Called when {@link #finish(Object, Parameters)} has processed the whole input.
     * @param target the target object was passed in {@link #finish(Object, Parameters)} method
     * @param parameters the parameters was passed in {@link #finish(Object, Parameters)} method
     */
    default void onComplete(@AccessPoint TTarget target, @AccessPoint TParameters parameters) {
        _Handler.idle();
    }

    /**
     * Like {@link #parse(Object, Parameters)}, except it calls a loop to process all rest of the string (while hasNext() is true).
     * <p/>
     * Also it calls {@link #onComplete(Object, Parameters)} method afterwards.
     * @return the same object as passed in (not a copy)
     */
    default TTarget finish(final TTarget target, final TParameters parameters) {
        // Each step must move the iterator forward or reach the end of input, or this loop never
        // stops. The last step skips any trailing ignored characters.
        while (this.hasNext()) {
            this.parse(target,parameters);
        }
        // Called even when the input was empty.
        this.onComplete(target,parameters);
        return target;
    }

    /**
     * Marks the current position of the iterator.
     * @see #resetToMark()
     */
    @Override
    default void mark() {
        this.iterator().mark();
    }

    /**
     * Resets the iterator to the position where {@link #mark()} was called.
     * @see #mark()
     */
    @Override
    default void resetToMark() {
        this.iterator().resetToMark();
    }

    /** Current code-point offset */
    @Override
    default int offset() {
        return this.iterator().offset();
    }

    /**
     * Delegates to the iterator's {@code toMatcher}.
     */
    @Override
    default CommonMatcher toMatcher(final CommonPattern pattern) {
        return this.iterator().toMatcher(pattern);
    }

    @Override
    default _IStringIterator._IColumnList columns() {
        return this.iterator().columns();
    }

    @Override
    default char current() {
        return this.iterator().current();
    }

    @Override
    default char next() {
        // Moving forward through next puts the phase back to READY, while read and prev leave the
        // phase unchanged.
        this.setPhase(Phase.READY);
        return this.iterator().next();
    }

    @Override
    default int read(final int length) {
        return this.iterator().read(length);
    }

    @Override
    default char prev() {
        return this.iterator().prev();
    }

    @Override
    default char peek(final int offset) {
        return this.iterator().peek(offset);
    }

    /** Delegates to the iterator's {@code has} */
    @Override
    default boolean has(final int offset) {
        return this.iterator().has(offset);
    }

    @Override
    default boolean isReverse() {
        return this.iterator().isReverse();
    }

    @Override
    default void reverse() {
        this.iterator().reverse();
    }

    @Override
    default void forward() {
        this.iterator().forward();
    }
}

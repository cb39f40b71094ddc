package nut.java.portable.lib.common.text;

import nut.java.portable.lib.common.core._Object;
import nut.java.portable.lib.common.handler._HandlerString;
import nut.java.portable.lib.common.util.collection.core._IOrderedSet;
import nut.java.portable.lib.common.util.collection.handler._HandlerCollection;
import nut.java.portable.lib.common.util.map.core._IMap;
import nut.java.portable.lib.common.util.stream.Stream;

/**
 * Writes a source object as text, through a table of actions, see {@link CommonStringWriter}.
 * @param <TSource> the written type
 * @param <TOutWriter> the output
 * @param <TParameters> the parameters type
 * @param <TKey> key type of {@link CommonStringWriter#writeTable()}
 */
public interface _IStringWriter<TSource,TOutWriter,TParameters extends _IStringWriter.Parameters<TSource,TParameters>,TKey> {
    /**
     * Writes one source.
     */
    @FunctionalInterface
    interface _IAction<TSource,TOutWriter,TParameters> {
        void write(TSource source, TOutWriter target, TParameters parameters);
    }

    /**
     * General parameters of {@link _IStringWriter} implementations. Internal logic goes through the accessors,
     * which derived parameters override.
     */
    abstract class Parameters<TSource,TParameters extends Parameters<TSource,TParameters>> extends _Object {
        private static final String INDENTATION = "  ";
        private final int level;
        private final TSource parent;
        private final _IOrderedSet<_IWriteOption> optionSet;
        private final _IMap<Integer,String> prefixCache;

        public Parameters(final TParameters parameters) {
            this(parameters.level(), parameters.parent(), parameters.optionSet(), parameters.prefixCache());
        }

        /**
         * @param prefixCache indentation per level, shared by all derived parameters
         */
        public Parameters(final int level, final TSource parent, final _IOrderedSet<_IWriteOption> optionSet, final _IMap<Integer,String> prefixCache) {
            super();
            this.level = level;
            this.parent = parent;
            this.optionSet = optionSet;
            this.prefixCache = prefixCache;
        }

        public int level() {
            return this.level;
        }

        public TSource parent() {
            return this.parent;
        }

        public _IOrderedSet<_IWriteOption> optionSet() {
            return this.optionSet;
        }

        public _IMap<Integer,String> prefixCache() {
            return this.prefixCache;
        }

        /** A copy of {@link #optionSet()} with {@code addedOptions}, unmodifiable. */
        public _IOrderedSet<_IWriteOption> computeAddedOptions(final _IWriteOption... addedOptions) {
            final _IOrderedSet<_IWriteOption> set = _HandlerCollection.factory().linkedHashSetFrom(this.optionSet());
            Stream.of(addedOptions).forEachNut(set::add);
            return _HandlerCollection.factory().unmodifiableOrderedSetOf(set);
        }

        /** A copy of {@link #optionSet()} without {@code removedOptions}, unmodifiable. */
        public _IOrderedSet<_IWriteOption> computeRemovedOptions(final _IWriteOption... removedOptions) {
            final _IOrderedSet<_IWriteOption> set = _HandlerCollection.factory().linkedHashSetFrom(this.optionSet());
            Stream.of(removedOptions).forEachNut(set::remove);
            return _HandlerCollection.factory().unmodifiableOrderedSetOf(set);
        }

        /** Whether {@link WriteOption#PRETTY} is set. */
        public boolean containsPrettyOption() {
            return this.optionSet().contains(WriteOption.PRETTY);
        }

        /** A newline (when asked) and the indentation of {@link #level()}: two spaces per level. */
        public String currentPrefix(final boolean newline) {
            final String indentation = this.prefixCache().computeIfAbsent(this.level(), level -> _HandlerString.repeat(INDENTATION, level));
            return newline ? _HandlerString.newline() + indentation : indentation;
        }
    }

    void write(TSource source, TParameters parameters);
}

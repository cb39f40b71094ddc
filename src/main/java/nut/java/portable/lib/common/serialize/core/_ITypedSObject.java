package nut.java.portable.lib.common.serialize.core;

import nut.java.portable.lib.common.text._IReadOption;
import nut.java.portable.lib.common.text._IStringReader;
import nut.java.portable.lib.common.util.collection.core._IOrderedSet;

/**
 * A serialization node of one format, typed by itself.
 */
public interface _ITypedSObject<T extends _ITypedSObject<T>> extends _ISObject {

    interface _IReader<TObject, TTarget, TParameters extends _ITypedSObject._IReader.Parameters<TObject, TTarget, TParameters>>
            extends _IStringReader<TTarget, TParameters> {

        TObject box(TTarget target);

        /** Removes and returns the most recently created node; {@code null} if none */
        TObject popTarget();

        /** Object readers dispatch single characters through their token table */
        @Override
        default boolean exactMatch() {
            return true;
        }

        abstract class Parameters<TObject, TTarget, TParameters extends _ITypedSObject._IReader.Parameters<TObject, TTarget, TParameters>>
                extends _IStringReader.Parameters<TTarget, TParameters> {

            private final boolean cache;
            private final int defaultTypeValue;

            public Parameters(boolean cache, int defaultTypeValue, int level, TTarget parent, _IOrderedSet<_IReadOption> optionSet) {
                super(level, parent, optionSet);
                this.cache = cache;
                this.defaultTypeValue = defaultTypeValue;
            }

            public Parameters(TParameters parameters) {
                super(parameters);
                this.cache = parameters.isCache();
                this.defaultTypeValue = parameters.defaultTypeValue();
            }

            /** Whether the result goes to the root's cache pool instead of becoming its child */
            public boolean isCache() {
                return this.cache;
            }

            /** Type value of the node created for an empty input (0: none) */
            public int defaultTypeValue() {
                return this.defaultTypeValue;
            }

        }

    }

}

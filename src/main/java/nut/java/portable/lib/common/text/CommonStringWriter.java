package nut.java.portable.lib.common.text;

import nut.java.portable.lib.common.core._Object;
import nut.java.portable.lib.common.lite.lite.function.core._IFunction;
import nut.java.portable.lib.common.lite.lite.function.core._IPredicate;
import nut.java.portable.lib.common.util.map.core._IMap;

/**
 * Base of the {@link _IStringWriter} implementations (which implement that interface themselves).
 */
public abstract class CommonStringWriter<TSource,TOutWriter,TParameters extends _IStringWriter.Parameters<TSource,TParameters>,TKey>
                      extends _Object {
    private final TOutWriter writer;

    public CommonStringWriter(final TOutWriter writer) {
        super();
        this.writer = writer;
    }

    /** Sources written by {@link #defaultWriteAction()}. */
    public abstract _IPredicate<TSource> isDefaultAction();

    /** Key of a source in {@link #writeTable()}. */
    public abstract _IFunction<TSource,TKey> keyMapper();

    public abstract _IStringWriter._IAction<TSource,TOutWriter,TParameters> defaultWriteAction();

    public abstract _IMap<TKey,_IStringWriter._IAction<TSource,TOutWriter,TParameters>> writeTable();

    /** Writes {@code source} with the action of its key, or the default action. */
    public void write(final TSource source, final TParameters parameters) {
        _IStringWriter._IAction<TSource,TOutWriter,TParameters> action = null;
        if (source != null && !this.isDefaultAction().exec(source)) {
            action = this.writeTable().find(this.keyMapper().exec(source));
        }
        (action == null ? this.defaultWriteAction() : action).write(source, this.writer, parameters);
    }
}

package nut.java.portable.lib.common.text;

import nut.java.portable.lib.common.core.StringManager;
import nut.java.portable.lib.common.core._IStringIterator;
import nut.java.portable.lib.common.core._IStringManager;
import nut.java.portable.lib.common.core._Object;

/**
 * Base of the {@link _IStringReader} implementations: keeps the iterator, the manager and the phase.
 * @param <TTarget> output result of the reader
 * @param <TParameters> the parameters type of the reader
 */
public abstract class CommonStringReader<TTarget,TParameters extends _IStringReader.Parameters<TTarget,TParameters>>
                      extends _Object implements _IStringReader<TTarget,TParameters> {
    private final _IStringIterator iterator;
    private final _IStringManager manager;
    private Phase phase;

    public CommonStringReader(final _IStringIterator iterator) {
        super();
        this.iterator = iterator;
        this.manager = new StringManager();
        this.phase = Phase.READY;
    }

    @Override
    public _IStringIterator iterator() {
        return this.iterator;
    }

    @Override
    public _IStringManager manager() {
        return this.manager;
    }

    @Override
    public Phase getPhase() {
        return this.phase;
    }

    @Override
    public void setPhase(final Phase phase) {
        this.phase = phase;
    }

    /** As {@link _IStringReader#parse}, an illegal code point escape being reported as a {@link NutParseException} where it starts. */
    @Override
    public int parse(final TTarget target, final TParameters parameters) {
        try {
            return _IStringReader.super.parse(target, parameters);
        } catch (final NutIllegalCodePointException e) {
            throw this.newException(this.newExceptionParameters().setCause(e).setUnexpectedUnicodeOption());
        }
    }
}

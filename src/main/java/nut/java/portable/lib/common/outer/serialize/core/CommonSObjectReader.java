package nut.java.portable.lib.common.outer.serialize.core;

import java.util.ArrayDeque;

import nut.java.portable.lib.common.core.StringManager;
import nut.java.portable.lib.common.core._IStringIterator;
import nut.java.portable.lib.common.core._IStringManager;
import nut.java.portable.lib.common.core._Object;
import nut.java.portable.lib.common.lite.outer.handler._L_HandlerBoolean;
import nut.java.portable.lib.common.math.BigDecimal;
import nut.java.portable.lib.common.math.BigInteger;
import nut.java.portable.lib.common.serialize.core._ISObject;
import nut.java.portable.lib.common.serialize.core._ISObjectRoot;
import nut.java.portable.lib.common.serialize.core._ITypedSObject;
import nut.java.portable.lib.common.text._IStringReader;

/**
 * Base of the object readers: iterator, manager and phase, and the stack of the nodes created by the actions.
 * It implements no reader interface (each reader gets it through its format's {@code _IReader}), so that
 * the simple name {@code Parameters} stays unambiguous in the readers.
 * @param <TObject> the node type of the format
 * @param <TTarget> the target type of the actions
 * @param <TRoot> the root type of the format
 * @param <TParameters> the parameters type of the reader
 */
public abstract class CommonSObjectReader<TObject extends _ITypedSObject<TObject>, TTarget, TRoot extends _ISObjectRoot<TObject>,
        TParameters extends _ITypedSObject._IReader.Parameters<TObject, TTarget, TParameters>> extends _Object {

    private final TRoot root;
    private final _IStringIterator iterator;
    private final _IStringManager manager = new StringManager();
    private final ArrayDeque<TObject> targets = new ArrayDeque<>();
    private _IStringReader.Phase phase = _IStringReader.Phase.READY;

    public CommonSObjectReader(TRoot root, _IStringIterator iterator) {
        super();
        this.root = root;
        this.iterator = iterator;
    }

    public _IStringIterator iterator() {
        return this.iterator;
    }

    public _IStringManager manager() {
        return this.manager;
    }

    public _IStringReader.Phase getPhase() {
        return this.phase;
    }

    public void setPhase(_IStringReader.Phase phase) {
        this.phase = phase;
    }

    public void mark() {
        this.iterator.mark();
    }

    /** Rewinds to the start of the input (as {@link _IStringReader#reset()}) and drops the created nodes */
    public void reset() {
        this.iterator.reverse();
        while (this.iterator.hasPrev()) {
            if (this.iterator.hasPrevNewline()) {
                this.iterator.prevNewline();
            } else {
                this.iterator.prev();
            }
        }
        this.iterator.forward();
        this.mark();
        this.manager.clear();
        this.setPhase(_IStringReader.Phase.READY);
        this.targets.clear();
    }

    /** Removes and returns the most recently created node; {@code null} if none */
    public TObject popTarget() {
        return this.targets.pollLast();
    }

    /** The most recently created node, not removed; {@code null} if none */
    public TObject peekLastTarget() {
        return this.targets.peekLast();
    }

    protected TObject pushTarget(TObject target) {
        this.targets.addLast(target);
        return target;
    }

    public TObject newSEmpty(String token, TParameters parameters) {
        return this.pushTarget(this.root.newSEmpty(false));
    }

    public TObject newSBoolean(String token, TParameters parameters) {
        TObject target = this.root.newSBoolean(false);
        target.setBoolean(_L_HandlerBoolean.valueOf(token));
        return this.pushTarget(target);
    }

    public TObject newSInteger(String token, TParameters parameters) {
        TObject target = this.root.newSInteger(false);
        target.setInteger(new BigInteger(token));
        return this.pushTarget(target);
    }

    public TObject newSDecimal(String token, TParameters parameters) {
        TObject target = this.root.newSDecimal(false);
        target.setDecimal(new BigDecimal(token));
        return this.pushTarget(target);
    }

    public TObject newSString(String token, TParameters parameters) {
        TObject target = this.root.newSString(false);
        target.setString(token);
        return this.pushTarget(target);
    }

    public TObject newSData(String token, TParameters parameters) {
        TObject target = this.root.newSData(false);
        target.setData(_ISObject.toData(token));
        return this.pushTarget(target);
    }

    public TObject newSArray(TParameters parameters) {
        return this.pushTarget(this.root.newSArray(false));
    }

    public TObject newSObject(TParameters parameters) {
        return this.pushTarget(this.root.newSObject(false));
    }

}

/*
 * Copies a node of any format into a node of the format that the given root builds. The public
 * transfer first unwraps a node of type value 9 to its child, returns a node that matchesContext
 * accepts as it is, and otherwise looks up a combined action by the source's type value in
 * transferTable. The action makes an empty target, through the root's newS* factories, and fills
 * it through the matching transferS* method. Array and object children go back through transfer
 * with cache set to true, so a whole tree is copied depth first.
 */
package nut.java.portable.lib.common.outer.serialize.core;

import nut.java.portable.lib.common.core._Object;
import nut.java.portable.lib.common.handler._HandlerException;
import nut.java.portable.lib.common.lite.lite.function.bi._IBiFunction;
import nut.java.portable.lib.common.lite.lite.function.core._IFunction;
import nut.java.portable.lib.common.serialize.core._ISObject;
import nut.java.portable.lib.common.serialize.core._ISObjectRoot;
import nut.java.portable.lib.common.serialize.core._ITypedSObject;
import nut.java.portable.lib.common.serialize.exception.NutSObjectUnsupportedOperationException;
import nut.java.portable.lib.common.util.entry.core._IEntry;

/**
 * Copies nodes of any format into new nodes of a root's format, dispatching on the source's type value.
 * Created children are pooled, then attached with {@code keepCache == false} (they leave the pool).
 * @param <TObject> the node type of the format
 * @param <TTarget> the reader's target type (unused here)
 * @param <TRoot> the root type of the format
 */
public abstract class CommonSObjectTransfer<TObject extends _ITypedSObject<TObject>, TTarget, TRoot extends _ISObjectRoot<TObject>>
        extends _Object implements _ISObjectRoot._ITransfer<TObject, TTarget> {

    /**
     * Every node this transfer creates comes from this root, so all copies share its format and
     * its pool.
     */
    private final TRoot root;

    protected CommonSObjectTransfer(TRoot root) {
        super();
        this.root = root;
    }

    /**
     * Pairs a factory and a filler into one table entry, so a subclass can register, say,
     * newSString with transferSString for one type value.
     */
    protected _ISObjectRoot._ITransfer._ICombinedAction<TObject, TTarget> ofCombinedAction(
            _IFunction<Boolean, TObject> newAction, _IBiFunction<_ISObject, TObject, TObject> transferAction) {
        return new _ISObjectRoot._ITransfer._ICombinedAction<TObject, TTarget>() {
            @Override
            public TObject newInstance(boolean cache) {
                return newAction.exec(cache);
            }

            @Override
            public TObject transfer(_ISObject source, TObject target) {
                return transferAction.exec(source, target);
            }
        };
    }

    /** The source itself when it is of this format, else a copy (the child of a root source) */
    @Override
    public TObject transfer(_ISObject source, boolean cache) {
        // The child is transferred with the same cache flag; a source of type value 9 whose child
        // is itself of type value 9 is unwrapped again by the recursion.
        if (source.getTypeValue() == 9) {
            return this.transfer((_ISObject) source.getChild(), cache);
        }
        // No copy is made here: the caller gets the very instance it passed, so changes to the
        // result also change the source.
        if (this.matchesContext(source)) {
            @SuppressWarnings("unchecked")
            TObject same = (TObject) source;
            return same;
        }
        _ISObjectRoot._ITransfer._ICombinedAction<TObject, TTarget> action = this.transferTable().find(source.getTypeValue());
        if (action == null) {
            throw _HandlerException.newInstance(
                    NutSObjectUnsupportedOperationException::new, new Object[]{"transfer(_ISObject, boolean)", "type " + source.getTypeValue()});
        }
        // The target is created before it is filled, and the cache flag only reaches this
        // top-level node; nested children always pass true.
        return action.transfer(source, action.newInstance(cache));
    }

    @Override
    public TObject newInstance(int typeValue) {
        _ISObjectRoot._ITransfer._ICombinedAction<TObject, TTarget> action = this.transferTable().find(typeValue);
        // Returns null for a type value with no table entry, where transfer throws instead; the
        // node is made with cache false.
        return action == null ? null : action.newInstance(false);
    }

    protected TObject newSEmpty(boolean cache) {
        return this.root.newSEmpty(cache);
    }

    protected TObject newSBoolean(boolean cache) {
        return this.root.newSBoolean(cache);
    }

    protected TObject newSInteger(boolean cache) {
        return this.root.newSInteger(cache);
    }

    protected TObject newSDecimal(boolean cache) {
        return this.root.newSDecimal(cache);
    }

    protected TObject newSString(boolean cache) {
        return this.root.newSString(cache);
    }

    protected TObject newSData(boolean cache) {
        return this.root.newSData(cache);
    }

    protected TObject newSArray(boolean cache) {
        return this.root.newSArray(cache);
    }

    protected TObject newSObject(boolean cache) {
        return this.root.newSObject(cache);
    }

    protected TObject transferSEmpty(_ISObject source, TObject target) {
        return target;
    }

    protected TObject transferSBoolean(_ISObject source, TObject target) {
        target.setBoolean(source.getBoolean());
        return target;
    }

    protected TObject transferSInteger(_ISObject source, TObject target) {
        target.setInteger(source.getInteger());
        return target;
    }

    protected TObject transferSDecimal(_ISObject source, TObject target) {
        target.setDecimal(source.getDecimal());
        return target;
    }

    protected TObject transferSString(_ISObject source, TObject target) {
        target.setString(source.getString());
        return target;
    }

    protected TObject transferSData(_ISObject source, TObject target) {
        target.setData(source.getData());
        return target;
    }

    protected TObject transferSArray(_ISObject source, TObject target) {
        for (_ISObject element : source.<_ISObject>sequenceObjects()) {
            // Each element is copied through the full transfer, so elements already in this format
            // are attached as they are rather than copied.
            target.addSObject(this.transfer(element, true), false, true);
        }
        return target;
    }

    protected TObject transferSObject(_ISObject source, TObject target) {
        for (_IEntry<String, _ISObject> entry : source.<_ISObject>mappingObjects().entrySet()) {
            // Keys are copied as they are and in the order the source's entry set gives them.
            target.putSObject(entry.key(), this.transfer(entry.getValue(), true), false, true);
        }
        return target;
    }
}

/*
 * Holds one child node of a format, a pool of cached nodes built by hashSetOfIdentity, and a
 * transfer that rebuilds nodes of any format as nodes of this one. The put methods make a node
 * through the inherited newNode and store it as the child. The newS methods make a fresh node by
 * newInstance and add it to the pool only when asked. cacheSObject converts a node with the
 * transfer and pools the result, while findSObject and removeSObject work on the pool alone.
 * Format roots end every read with finalizeParse, which sends the parsed node to the pool or into
 * the child slot as the parameters say.
 */
package nut.java.portable.lib.common.outer.serialize.core;

import java.util.Objects;

import nut.java.portable.lib.common.handler._HandlerException;
import nut.java.portable.lib.common.lite.math._L_IBigDecimal;
import nut.java.portable.lib.common.lite.math._L_IBigInteger;
import nut.java.portable.lib.common.serialize.core._ISObject;
import nut.java.portable.lib.common.serialize.core._ISObjectRoot;
import nut.java.portable.lib.common.serialize.core._ITypedSObject;
import nut.java.portable.lib.common.serialize.exception.NutSObjectCacheException;
import nut.java.portable.lib.common.util.collection.core._ISet;
import nut.java.portable.lib.common.util.collection.handler._HandlerCollection;
import nut.java.portable.lib.common.util.map.core._IMap;
import nut.java.portable.lib.common.util.map.handler._HandlerMap;

/**
 * Root of any format on the shared node model: its single child, the pool of cached nodes and the transfer that
 * converts a node of any format into this one. A format root {@code XRoot extends CommonSObjectRoot<_IXObject, _IXRoot>
 * implements _IXRoot} supplies {@code newInstance(typeValue)} ({@code new XObject(this, t)}) and both {@code readFrom},
 * which end with {@code finalizeParse}.
 */
@SuppressWarnings("unchecked")
public abstract class CommonSObjectRoot<TObject extends _ITypedSObject<TObject>, TRoot extends _ISObjectRoot<TObject>>
        extends CommonSObjectNode<TObject, TRoot> implements _ISObjectRoot<TObject> {

    /**
     * The single node this root holds, null until a put or an uncached read sets it; equals,
     * hashCode, toString and getString all go through it.
     */
    private TObject child = null;

    /**
     * Holds the nodes made or converted with cache true; findSObject and removeSObject search only
     * here, never the child.
     */
    private final _ISet<TObject> pool = _HandlerCollection.factory().hashSetOfIdentity();

    private final CommonSObjectTransfer<TObject, TObject, TRoot> transfer;

    protected CommonSObjectRoot() {
        // Type value 9 marks a root with no parent, and matchesContext relies on 9 to tell a root
        // from an ordinary node.
        super(null, 9);
        // The transfer targets this root; its table maps each source type value 1 to 8 to a
        // factory and a copy step, e.g. a source of type 3 goes to newSInteger and
        // transferSInteger.
        this.transfer = new CommonSObjectTransfer<TObject, TObject, TRoot>((TRoot) this) {
            private final _IMap<Integer, _ISObjectRoot._ITransfer._ICombinedAction<TObject, TObject>> transferTable =
                    _HandlerMap.factory().newHashMap();

            {
                transferTable.put(1, ofCombinedAction(this::newSEmpty, this::transferSEmpty));
                transferTable.put(2, ofCombinedAction(this::newSBoolean, this::transferSBoolean));
                transferTable.put(3, ofCombinedAction(this::newSInteger, this::transferSInteger));
                transferTable.put(4, ofCombinedAction(this::newSDecimal, this::transferSDecimal));
                transferTable.put(5, ofCombinedAction(this::newSString, this::transferSString));
                transferTable.put(6, ofCombinedAction(this::newSData, this::transferSData));
                transferTable.put(7, ofCombinedAction(this::newSArray, this::transferSArray));
                transferTable.put(8, ofCombinedAction(this::newSObject, this::transferSObject));
            }

            /** A node already of this format is kept, not copied: a non-root node of a root of this class */
            @Override
            public boolean matchesContext(_ISObject source) {
                // The class test is exact, so a node of another JSONRoot counts for a JSONRoot,
                // but a node of a subclass root, or of a YAML root, does not.
                return source instanceof CommonSObjectNode && source.getTypeValue() != 9
                        && ((CommonSObjectNode<?, ?>) source).root().getClass() == CommonSObjectRoot.this.getClass();
            }

            @Override
            public _IMap<Integer, _ISObjectRoot._ITransfer._ICombinedAction<TObject, TObject>> transferTable() {
                // Callers get a map they cannot change, so the eight entries filled above stay as
                // they are.
                return _HandlerMap.factory().unmodifiableMapOf(transferTable);
            }
        };
    }

    /** A new node of this format owned by this root, of type 1 to 8 */
    protected abstract TObject newInstance(int typeValue);

    @Override
    public TRoot root() {
        // A root is its own root; its super call passed null for the parent.
        return (TRoot) this;
    }

    @Override
    public TObject getChild() {
        return this.child;
    }

    @Override
    public String getString() {
        // With no child yet this gives null, not an empty string.
        return this.child == null ? null : this.child.getString();
    }

    @Override
    public TObject putEmpty() {
        // Each put replaces the child and drops the old one without pooling it; scalar puts pass
        // returnThis true, while putArray and putObject let the caller ask for the new container
        // to fill it.
        return putChild(newNode(1, null), true);
    }

    @Override
    public TObject putBoolean(Boolean value) {
        return putChild(newNode(2, value), true);
    }

    @Override
    public TObject putInteger(_L_IBigInteger value) {
        return putChild(newNode(3, value), true);
    }

    @Override
    public TObject putDecimal(_L_IBigDecimal value) {
        return putChild(newNode(4, value), true);
    }

    @Override
    public TObject putString(String value) {
        return putChild(newNode(5, value), true);
    }

    @Override
    public TObject putData(byte[] value) {
        return putChild(newNode(6, value), true);
    }

    @Override
    public TObject putArray(boolean returnThis) {
        return putChild(newNode(7, null), returnThis);
    }

    @Override
    public TObject putObject(boolean returnThis) {
        return putChild(newNode(8, null), returnThis);
    }

    @Override
    public TObject putSObject(_ISObject value, boolean keepCache, boolean returnThis) {
        // keepCache true leaves the node pooled and also makes it the child; false takes it out of
        // the pool first. A node absent from the pool throws NutSObjectCacheException before the
        // child changes.
        return putChild(keepCache ? findSObject(value) : removeSObject(value), returnThis);
    }

    /** The given node becomes the child; returns this root or the child */
    private TObject putChild(TObject node, boolean returnThis) {
        // The previous child, if any, is dropped here.
        this.child = node;
        return select(node, returnThis);
    }

    @Override
    public TObject newSEmpty(boolean cache) {
        // The new node does not become the child; with cache false it sits in no pool and only the
        // caller holds it.
        return tryCache(newInstance(1), cache);
    }

    @Override
    public TObject newSBoolean(boolean cache) {
        return tryCache(newInstance(2), cache);
    }

    @Override
    public TObject newSInteger(boolean cache) {
        return tryCache(newInstance(3), cache);
    }

    @Override
    public TObject newSDecimal(boolean cache) {
        return tryCache(newInstance(4), cache);
    }

    @Override
    public TObject newSString(boolean cache) {
        return tryCache(newInstance(5), cache);
    }

    @Override
    public TObject newSData(boolean cache) {
        return tryCache(newInstance(6), cache);
    }

    @Override
    public TObject newSArray(boolean cache) {
        return tryCache(newInstance(7), cache);
    }

    @Override
    public TObject newSObject(boolean cache) {
        return tryCache(newInstance(8), cache);
    }

    @Override
    public TObject cacheSObject(_ISObject value) {
        // Whatever the transfer returns is pooled, so a later findSObject on that returned node
        // succeeds.
        return tryCache(this.transfer.transfer(value, false), true);
    }

    @Override
    public TObject findSObject(_ISObject value) {
        TObject found = value == null ? null : this.pool.find((TObject) value);
        // A null value or one absent from the pool fails with "not.found".
        if (found == null) throw _HandlerException.newOptionInstance(NutSObjectCacheException::new, "not.found");
        return found;
    }

    @Override
    public TObject removeSObject(_ISObject value) {
        // A null value, or one absent from the pool, fails with "not.removed"; otherwise the same
        // reference comes back.
        if (value == null || !this.pool.remove((TObject) value)) {
            throw _HandlerException.newOptionInstance(NutSObjectCacheException::new, "not.removed");
        }
        return (TObject) value;
    }

    /**
     * Ends a read: the node read (or, for an empty input, a new node of the default type value, if 1 to 8) goes to the
     * pool when the parameters say cache, else becomes the child. Returns it.
     */
    protected TObject finalizeParse(TObject node, _ITypedSObject._IReader.Parameters<?, ?, ?> parameters) {
        // A null node means the reader found no value; a default type value outside 1 to 8 makes
        // the transfer give null, and the method returns null without touching the child or the
        // pool.
        if (node == null && (node = this.transfer.newInstance(parameters.defaultTypeValue())) == null) {
            return null;
        }
        // A cached node leaves the current child unchanged; an uncached one replaces it.
        if (parameters.isCache()) {
            this.pool.add(node);
        } else {
            this.child = node;
        }
        return node;
    }

    /**
     * With cache false the node is returned as made, unpooled.
     */
    protected TObject tryCache(TObject node, boolean cache) {
        if (cache) {
            this.pool.add(node);
        }
        return node;
    }

    @Override
    public boolean equals(Object o) {
        // The pool is not compared: two roots of the same class with no child are equal, both
        // children being null.
        return this == o || (o != null && o.getClass() == getClass()
                && Objects.equals(this.child, ((CommonSObjectRoot<?, ?>) o).child));
    }

    @Override
    public int hashCode() {
        // Hashes only the child, matching equals.
        return Objects.hashCode(this.child);
    }

    @Override
    public String toString() {
        // Gives the text "null" when there is no child.
        return String.valueOf(this.child);
    }
}

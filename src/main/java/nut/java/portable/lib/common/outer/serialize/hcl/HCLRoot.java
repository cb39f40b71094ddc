/*
 * Root node of an HCL document that holds one top-level child and serves as factory and cache for
 * the nodes of its tree. The put methods replace the child with a new node, and the newS factories
 * build nodes that join an identity-based pool when caching is asked for. Reading creates a fresh
 * HCLReader, parses input until the reader signals a created node, lets that node read the rest,
 * and stores the result as the child or in the pool, as the parameters select. Equality and
 * hashing look only at the child.
 */
package nut.java.portable.lib.common.outer.serialize.hcl;

import nut.java.portable.lib.common.handler._HandlerException;
import nut.java.portable.lib.common.handler._HandlerObject;
import nut.java.portable.lib.common.io.core.InReaderStringIterator;
import nut.java.portable.lib.common.lite.io.core._L_IInReader;
import nut.java.portable.lib.common.lite.math._L_IBigDecimal;
import nut.java.portable.lib.common.lite.math._L_IBigInteger;
import nut.java.portable.lib.common.reflect.Clazz;
import nut.java.portable.lib.common.serialize.core._ISObject;
import nut.java.portable.lib.common.serialize.exception.NutSObjectCacheException;
import nut.java.portable.lib.common.serialize.hcl._IHCLObject;
import nut.java.portable.lib.common.serialize.hcl._IHCLRoot;
import nut.java.portable.lib.common.text._IReadOption;
import nut.java.portable.lib.common.util.collection.core._ISet;
import nut.java.portable.lib.common.util.collection.handler._HandlerCollection;
import nut.java.portable.lib.common.util.optional.Optional;

@SuppressWarnings("unchecked")
public class HCLRoot extends CommonHCLObject implements _IHCLRoot {

    /**
     * The single top-level node; null until a put or an uncached read sets it.
     */
    private _IHCLObject child = null;

    @Override
    public int getTypeValue() {
        return 9;
    }

    @Override
    public _IHCLObject getChild() {
        return child;
    }

    @Override
    public String getString() {
        // An empty root yields null instead of failing.
        if (getChild() == null) return null;
        return getChild().getString();
    }

    public HCLRoot() {
        super(null);
        // Field initializers run after super(null) returns, so hclObjectPool already exists when
        // the transfer is built with this root.
        transfer = new HCLTransfer(this);
    }

    @Override
    public _IHCLObject readFrom(_IHCLObject._IReader reader, _IHCLObject._IReader.Parameters parameters) {
        try {
            _IHCLObject target;
            // Tokens that build nothing, such as comments, are parsed with no target until a node
            // is created; input that ends first falls back to the default type.
            do {
                if (!reader.hasNext()) {
                    return finalizeParse(null, parameters);
                }
            } while (!reader.containsSignal(reader.parse(null, parameters), Signal.OBJECT_CREATED));
            // The created node reads its own contents from the same reader, and finish completes
            // the parse.
            target = reader.popTarget().readFrom(reader, parameters);
            return finalizeParse(reader.finish(target, parameters), parameters);
        } catch (Exception e) {
            // Any failure, including one from a nested node, is rethrown through the reader's
            // exception factory.
            throw reader.newException(e);
        }
    }

    @Override
    public _IHCLObject putEmpty() {
        this.child = newSEmpty(false);
        return this;
    }

    @Override
    public _IHCLObject putBoolean(Boolean value) {
        // root() is this root, so the node belongs to this tree; false keeps it out of the pool.
        _IHCLObject newHclObject = root().newSBoolean(false);
        newHclObject.setBoolean(value);
        this.child = newHclObject;
        return this;
    }

    @Override
    public _IHCLObject putInteger(_L_IBigInteger value) {
        _IHCLObject newHclObject = root().newSInteger(false);
        newHclObject.setInteger(value);
        this.child = newHclObject;
        return this;
    }

    @Override
    public _IHCLObject putDecimal(_L_IBigDecimal value) {
        _IHCLObject newHclObject = root().newSDecimal(false);
        newHclObject.setDecimal(value);
        this.child = newHclObject;
        return this;
    }

    @Override
    public _IHCLObject putString(String value) {
        _IHCLObject newHclObject = root().newSString(false);
        newHclObject.setString(value);
        this.child = newHclObject;
        return this;
    }

    @Override
    public _IHCLObject putData(byte[] value) {
        _IHCLObject newHclObject = root().newSData(false);
        newHclObject.setData(value);
        this.child = newHclObject;
        return this;
    }

    @Override
    public _IHCLObject putArray(boolean returnThis) {
        this.child = newSArray(false);
        return select(child, returnThis);
    }

    @Override
    public _IHCLObject putObject(boolean returnThis) {
        this.child = newSObject(false);
        return select(child, returnThis);
    }

    @Override
    public _IHCLObject putSObject(_ISObject value, boolean keepCache, boolean returnThis) {
        // With keepCache the pooled node stays pooled and becomes the child; otherwise it is taken
        // out of the pool first.
        this.child = keepCache ? findSObject(value) : removeSObject(value);
        return select(child, returnThis);
    }

    @Override
    public _IHCLObject newSEmpty(boolean cache) {
        return tryCache(new HCLEmpty(this), cache);
    }

    @Override
    public _IHCLObject newSBoolean(boolean cache) {
        return tryCache(new HCLBoolean(this), cache);
    }

    @Override
    public _IHCLObject newSInteger(boolean cache) {
        return tryCache(new HCLInteger(this), cache);
    }

    @Override
    public _IHCLObject newSDecimal(boolean cache) {
        return tryCache(new HCLDecimal(this), cache);
    }

    @Override
    public _IHCLObject newSString(boolean cache) {
        return tryCache(new HCLString(this), cache);
    }

    @Override
    public _IHCLObject newSData(boolean cache) {
        return tryCache(new HCLData(this), cache);
    }

    @Override
    public _IHCLObject newSArray(boolean cache) {
        // Arrays and objects share HCLObject; the flag true marks an array.
        return tryCache(new HCLObject(this, true), cache);
    }

    @Override
    public _IHCLObject newSObject(boolean cache) {
        return tryCache(new HCLObject(this, false), cache);
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

    @Override
    public _IHCLObject readFrom(_L_IInReader reader, boolean cache, int defaultTypeValue, _IReadOption... options) {
        _IHCLObject._IReader.Parameters parameters = new _IHCLObject._IReader.Parameters(cache, defaultTypeValue, options);
        // A new reader per call keeps parse state, such as depth and pending keys, from carrying
        // over between reads.
        return readFrom(new HCLReader(this, new InReaderStringIterator(reader)), parameters);
    }

    @Override
    public _IHCLObject removeSObject(_ISObject value) {

        // Throws not.removed when the value is null, is not an HCL node, or the pool does not
        // remove it.
        return Optional.ofNullable(value)
                .filterInstanceCast(Clazz.of(_IHCLObject.class))
                .filter(hclObjectPool::remove)
                .orElseThrow(() -> _HandlerException.newOptionInstance(
                        NutSObjectCacheException::new,
                        "not.removed"));
    }

    @Override
    public _IHCLObject findSObject(_ISObject value) {

        return Optional.ofNullable(value)
                .filterInstanceCast(Clazz.of(_IHCLObject.class))
                .map(hclObjectPool::find)
                .orElseThrow(() -> _HandlerException.newOptionInstance(
                        NutSObjectCacheException::new,
                        "not.found"));
    }

    @Override
    public _IHCLRoot root() {
        return this;
    }

    @Override
    public _IHCLObject cacheSObject(_ISObject value) {
        // The value is converted by transfer into a node of this tree and always pooled.
        return tryCache(transfer.transfer(value, false), true);
    }

    @Override
    public boolean equals(Object o) {

        // Equal only to an object of the same class whose child is equal; the pool is ignored,
        // matching hashCode.
        return this == o || Optional.ofNullable(o).filterEqualsCast(this.getClazz())
                .filter(other -> _HandlerObject.equals(this.child, ((HCLRoot) other).child))
                .isPresent();
    }

    @Override
    public int hashCode() {
        return _HandlerObject.hash(child);
    }

    /**
     * Holds nodes cached by tryCache and finalizeParse; removeSObject and findSObject look them up
     * here.
     */
    private final _ISet<_IHCLObject> hclObjectPool = _HandlerCollection.factory().hashSetOfIdentity();

    private final HCLTransfer transfer;

    protected _IHCLObject finalizeParse(_IHCLObject newHclObject, _IHCLObject._IReader.Parameters parameters) {
        // With nothing parsed, transfer builds a node of the default type; if that yields null the
        // root is left unchanged.
        if (newHclObject == null) {
            if ((newHclObject = transfer.newInstance(parameters.defaultTypeValue())) == null) return null;
        }
        // A cached parse joins the pool without replacing the current child.
        if (parameters.isCache()) {
            hclObjectPool.add(newHclObject);
        } else {
            this.child = newHclObject;
        }
        return newHclObject;
    }

    protected _IHCLObject tryCache(_IHCLObject hclObject, boolean cache) {
        if (cache) {
            hclObjectPool.add(hclObject);
        }
        return hclObject;
    }
}

/*
 * Gives every serialization node a default behaviour that a format's node class overrides piece by
 * piece. Type tests are derived from getTypeValue (8 object, 7 array, 5 string), and every newS*,
 * findSObject and removeSObject call is forwarded to root(). Every getter, setter, lookup, insert,
 * replace, remove and writeTo throws NutSObjectUnsupportedOperationException built by unsupported.
 * A subclass therefore only overrides what its kind of node can do, and anything else fails with
 * the method's signature in the message. toString renders the node through writeTo and falls back
 * when writing is unsupported.
 */
package nut.java.portable.lib.common.outer.serialize.core;

import nut.java.portable.lib.common.core._Object;
import nut.java.portable.lib.common.handler._HandlerException;
import nut.java.portable.lib.common.io.core.StringOutWriter;
import nut.java.portable.lib.common.lite.io.core._L_IOutWriter;
import nut.java.portable.lib.common.lite.math._L_IBigDecimal;
import nut.java.portable.lib.common.lite.math._L_IBigInteger;
import nut.java.portable.lib.common.math.BigDecimal;
import nut.java.portable.lib.common.math.BigInteger;
import nut.java.portable.lib.common.serialize.core._ISObject;
import nut.java.portable.lib.common.serialize.core._ISObjectRoot;
import nut.java.portable.lib.common.serialize.core._ITypedSObject;
import nut.java.portable.lib.common.serialize.exception.NutSObjectUnsupportedOperationException;
import nut.java.portable.lib.common.text._IWriteOption;
import nut.java.portable.lib.common.util.collection.core._IList;
import nut.java.portable.lib.common.util.map.core._IMap;

/**
 * Base of the nodes of every format: derived type tests, node creation through the root,
 * and {@link NutSObjectUnsupportedOperationException} for what a kind of node cannot do.
 * @param <TObject> the node type of the format
 * @param <TTarget> the reader's target type (unused here)
 * @param <TRoot> the root type of the format
 */
public abstract class CommonSObject<TObject extends _ITypedSObject<TObject>, TTarget, TRoot extends _ISObjectRoot<TObject>>
        extends _Object implements _ITypedSObject<TObject> {

    /**
     * The root that owns this node; every node-creation and pool call below is forwarded to it, so
     * these fail with a NullPointerException if it is null.
     */
    public abstract TRoot root();

    /** {@code this} when {@code returnThis}, else {@code o} */
    protected abstract TObject select(TObject o, boolean returnThis);

    /** The exception for an operation this node cannot do, {0} the signature, {1} this node */
    protected NutSObjectUnsupportedOperationException unsupported(String signature) {
        // The exception is returned, not thrown, so each caller writes throw and the compiler sees
        // the method end there. No option is set, so getMessage renders the arguments alone, e.g.
        // "[size(), XObject of type 5]".
        return _HandlerException.newInstance(
                NutSObjectUnsupportedOperationException::new, new Object[]{signature, simpleName() + " of type " + getTypeValue()});
    }

    /**
     * Default for nodes that always carry a value; CommonSObjectNode overrides it for leaves
     * holding null.
     */
    @Override
    public boolean isNull() {
        return false;
    }

    /**
     * Default true, which makes hasElements false without calling size; CommonSObjectNode
     * overrides it with typeValue < 7.
     */
    @Override
    public boolean isLeaf() {
        return true;
    }

    /**
     * Type values follow _L_ISObject: 8 object, 7 array, 5 string.
     */
    @Override
    public boolean isObject() {
        return getTypeValue() == 8;
    }

    @Override
    public boolean isArray() {
        return getTypeValue() == 7;
    }

    @Override
    public boolean isString() {
        return getTypeValue() == 5;
    }

    /**
     * False unless a format's node class overrides it.
     */
    @Override
    public boolean isHcl() {
        return false;
    }

    /**
     * isLeaf is checked first so that size, which throws by default, runs only on containers.
     * Example: an object with 2 entries gives true, an empty array or any leaf gives false.
     */
    @Override
    public boolean hasElements() {
        return !isLeaf() && size() > 0;
    }

    @Override
    public boolean hasNoElements() {
        return !hasElements();
    }

    /**
     * Null by default; per _L_ISObject the single child belongs to a root.
     */
    @Override
    public TObject getChild() {
        return null;
    }

    /**
     * Forwarded to the root, which makes the nodes of its format; cache is passed on unchanged,
     * and the same holds for the other newS* methods below.
     */
    @Override
    public TObject newSEmpty(boolean cache) {
        return root().newSEmpty(cache);
    }

    @Override
    public TObject newSBoolean(boolean cache) {
        return root().newSBoolean(cache);
    }

    @Override
    public TObject newSInteger(boolean cache) {
        return root().newSInteger(cache);
    }

    @Override
    public TObject newSDecimal(boolean cache) {
        return root().newSDecimal(cache);
    }

    @Override
    public TObject newSString(boolean cache) {
        return root().newSString(cache);
    }

    @Override
    public TObject newSData(boolean cache) {
        return root().newSData(cache);
    }

    @Override
    public TObject newSArray(boolean cache) {
        return root().newSArray(cache);
    }

    @Override
    public TObject newSObject(boolean cache) {
        return root().newSObject(cache);
    }

    /**
     * The put/add/replace SObject methods of CommonSObjectNode use this when keepCache is true and
     * removeSObject otherwise.
     */
    public TObject findSObject(_ISObject value) {
        return root().findSObject(value);
    }

    public TObject removeSObject(_ISObject value) {
        return root().removeSObject(value);
    }

    /**
     * From here to writeTo every method throws unless overridden, so a call a kind of node cannot
     * handle fails loudly with its signature rather than returning a default.
     */
    @Override
    public int size() {
        throw this.unsupported("size()");
    }

    @Override
    public void clear() {
        throw this.unsupported("clear()");
    }

    @Override
    public Boolean getBoolean() {
        throw this.unsupported("getBoolean()");
    }

    @Override
    public BigInteger getInteger() {
        throw this.unsupported("getInteger()");
    }

    @Override
    public BigDecimal getDecimal() {
        throw this.unsupported("getDecimal()");
    }

    @Override
    public String getString() {
        throw this.unsupported("getString()");
    }

    @Override
    public byte[] getData() {
        throw this.unsupported("getData()");
    }

    /**
     * Setters throw on any node whose class does not override them.
     */
    @Override
    public TObject setBoolean(Boolean value) {
        throw this.unsupported("setBoolean(Boolean)");
    }

    @Override
    public TObject setInteger(_L_IBigInteger value) {
        throw this.unsupported("setInteger(_L_IBigInteger)");
    }

    @Override
    public TObject setDecimal(_L_IBigDecimal value) {
        throw this.unsupported("setDecimal(_L_IBigDecimal)");
    }

    @Override
    public TObject setString(String value) {
        throw this.unsupported("setString(String)");
    }

    @Override
    public TObject setData(byte[] value) {
        throw this.unsupported("setData(byte[])");
    }

    /**
     * Named lookups are for objects (type 8) and indexed ones for arrays (type 7); both throw at
     * this level.
     */
    @Override
    public Boolean findBoolean(String name) {
        throw this.unsupported("findBoolean(String)");
    }

    @Override
    public Boolean findBoolean(int index) {
        throw this.unsupported("findBoolean(int)");
    }

    @Override
    public BigInteger findInteger(String name) {
        throw this.unsupported("findInteger(String)");
    }

    @Override
    public BigInteger findInteger(int index) {
        throw this.unsupported("findInteger(int)");
    }

    @Override
    public BigDecimal findDecimal(String name) {
        throw this.unsupported("findDecimal(String)");
    }

    @Override
    public BigDecimal findDecimal(int index) {
        throw this.unsupported("findDecimal(int)");
    }

    @Override
    public String findString(String name) {
        throw this.unsupported("findString(String)");
    }

    @Override
    public String findString(int index) {
        throw this.unsupported("findString(int)");
    }

    @Override
    public byte[] findData(String name) {
        throw this.unsupported("findData(String)");
    }

    @Override
    public byte[] findData(int index) {
        throw this.unsupported("findData(int)");
    }

    @Override
    public TObject findObject(String name) {
        throw this.unsupported("findObject(String)");
    }

    @Override
    public TObject findObject(int index) {
        throw this.unsupported("findObject(int)");
    }

    /**
     * returnThis chooses between this node and the removed child as the result, as select defines
     * it.
     */
    @Override
    public TObject removeObject(String name, boolean returnThis) {
        throw this.unsupported("removeObject(String, boolean)");
    }

    @Override
    public TObject removeObject(int index, boolean returnThis) {
        throw this.unsupported("removeObject(int, boolean)");
    }

    /**
     * put* insert under a key of an object; none is supported at this level.
     */
    @Override
    public TObject putEmpty(String name) {
        throw this.unsupported("putEmpty(String)");
    }

    @Override
    public TObject putBoolean(String name, Boolean value) {
        throw this.unsupported("putBoolean(String, Boolean)");
    }

    @Override
    public TObject putInteger(String name, _L_IBigInteger value) {
        throw this.unsupported("putInteger(String, _L_IBigInteger)");
    }

    @Override
    public TObject putDecimal(String name, _L_IBigDecimal value) {
        throw this.unsupported("putDecimal(String, _L_IBigDecimal)");
    }

    @Override
    public TObject putString(String name, String value) {
        throw this.unsupported("putString(String, String)");
    }

    @Override
    public TObject putData(String name, byte[] value) {
        throw this.unsupported("putData(String, byte[])");
    }

    @Override
    public TObject putArray(String name, boolean returnThis) {
        throw this.unsupported("putArray(String, boolean)");
    }

    @Override
    public TObject putObject(String name, boolean returnThis) {
        throw this.unsupported("putObject(String, boolean)");
    }

    /**
     * keepCache and returnThis are only interpreted by overriding classes; here the call is just
     * reported as unsupported.
     */
    @Override
    public TObject putSObject(String name, _ISObject value, boolean keepCache, boolean returnThis) {
        throw this.unsupported("putSObject(String, _ISObject, boolean, boolean)");
    }

    /**
     * Index-based inserts; the no-index add* overloads further down append instead.
     */
    @Override
    public TObject addEmpty(int index) {
        throw this.unsupported("addEmpty(int)");
    }

    @Override
    public TObject addBoolean(int index, Boolean value) {
        throw this.unsupported("addBoolean(int, Boolean)");
    }

    @Override
    public TObject addInteger(int index, _L_IBigInteger value) {
        throw this.unsupported("addInteger(int, _L_IBigInteger)");
    }

    @Override
    public TObject addDecimal(int index, _L_IBigDecimal value) {
        throw this.unsupported("addDecimal(int, _L_IBigDecimal)");
    }

    @Override
    public TObject addString(int index, String value) {
        throw this.unsupported("addString(int, String)");
    }

    @Override
    public TObject addData(int index, byte[] value) {
        throw this.unsupported("addData(int, byte[])");
    }

    @Override
    public TObject addArray(int index, boolean returnThis) {
        throw this.unsupported("addArray(int, boolean)");
    }

    @Override
    public TObject addObject(int index, boolean returnThis) {
        throw this.unsupported("addObject(int, boolean)");
    }

    @Override
    public TObject addSObject(int index, _ISObject value, boolean keepCache, boolean returnThis) {
        throw this.unsupported("addSObject(int, _ISObject, boolean, boolean)");
    }

    /**
     * replace* swap the element at an index of an array.
     */
    @Override
    public TObject replaceEmpty(int index) {
        throw this.unsupported("replaceEmpty(int)");
    }

    @Override
    public TObject replaceBoolean(int index, Boolean value) {
        throw this.unsupported("replaceBoolean(int, Boolean)");
    }

    @Override
    public TObject replaceInteger(int index, _L_IBigInteger value) {
        throw this.unsupported("replaceInteger(int, _L_IBigInteger)");
    }

    @Override
    public TObject replaceDecimal(int index, _L_IBigDecimal value) {
        throw this.unsupported("replaceDecimal(int, _L_IBigDecimal)");
    }

    @Override
    public TObject replaceString(int index, String value) {
        throw this.unsupported("replaceString(int, String)");
    }

    @Override
    public TObject replaceData(int index, byte[] value) {
        throw this.unsupported("replaceData(int, byte[])");
    }

    @Override
    public TObject replaceArray(int index, boolean returnThis) {
        throw this.unsupported("replaceArray(int, boolean)");
    }

    @Override
    public TObject replaceObject(int index, boolean returnThis) {
        throw this.unsupported("replaceObject(int, boolean)");
    }

    @Override
    public TObject replaceSObject(int index, _ISObject value, boolean keepCache, boolean returnThis) {
        throw this.unsupported("replaceSObject(int, _ISObject, boolean, boolean)");
    }

    @Override
    public TObject addEmpty() {
        throw this.unsupported("addEmpty()");
    }

    @Override
    public TObject addBoolean(Boolean value) {
        throw this.unsupported("addBoolean(Boolean)");
    }

    @Override
    public TObject addInteger(_L_IBigInteger value) {
        throw this.unsupported("addInteger(_L_IBigInteger)");
    }

    @Override
    public TObject addDecimal(_L_IBigDecimal value) {
        throw this.unsupported("addDecimal(_L_IBigDecimal)");
    }

    @Override
    public TObject addString(String value) {
        throw this.unsupported("addString(String)");
    }

    @Override
    public TObject addData(byte[] value) {
        throw this.unsupported("addData(byte[])");
    }

    @Override
    public TObject addArray(boolean returnThis) {
        throw this.unsupported("addArray(boolean)");
    }

    @Override
    public TObject addObject(boolean returnThis) {
        throw this.unsupported("addObject(boolean)");
    }

    @Override
    public TObject addSObject(_ISObject value, boolean keepCache, boolean returnThis) {
        throw this.unsupported("addSObject(_ISObject, boolean, boolean)");
    }

    /**
     * Child views as a list or a map; unsupported here.
     */
    @Override
    public <T extends _ISObject> _IList<T> sequenceObjects() {
        throw this.unsupported("sequenceObjects()");
    }

    @Override
    public <T extends _ISObject> _IMap<String, T> mappingObjects() {
        throw this.unsupported("mappingObjects()");
    }

    /**
     * Writing in a format is left to subclasses; toString relies on this throwing
     * NutSObjectUnsupportedOperationException to pick its fallback.
     */
    @Override
    public void writeTo(_L_IOutWriter writer, _IWriteOption... options) {
        throw this.unsupported("writeTo(_L_IOutWriter, _IWriteOption...)");
    }

    /** This node written in its own format */
    @Override
    public String toString() {
        // Collects the written text in memory; no write options are passed, so writeTo receives an
        // empty options array.
        StringOutWriter writer = new StringOutWriter();
        try {
            writeTo(writer);
        } catch (NutSObjectUnsupportedOperationException e) {
            // Reached when writeTo raises the unsupported exception at any depth; the partial text
            // is dropped and, since _Object does not override toString, Object's
            // class-name-and-hash text is returned.
            return super.toString();
        }
        return writer.toString();
    }
}

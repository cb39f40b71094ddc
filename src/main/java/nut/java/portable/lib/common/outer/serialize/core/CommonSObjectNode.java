/*
 * Models a serialization node whose kind is held in typeValue: a leaf (1 to 6) keeps one value, an
 * array (7) keeps a list, an object (8) keeps a map. Children are made by newNode, which asks the
 * root for an instance of the type and sets its value directly, then are inserted through putNode,
 * addNode or replaceNode. Every index operation goes through list(), which first calls toArray, so
 * using an index on an object turns it permanently into an array holding the former object. Leaf
 * getters convert between compatible types, and equals, hashCode and toString compare or print the
 * whole subtree.
 */
package nut.java.portable.lib.common.outer.serialize.core;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;

import nut.java.portable.lib.common.handler._HandlerObject;
import nut.java.portable.lib.common.lite.math._L_IBigDecimal;
import nut.java.portable.lib.common.lite.math._L_IBigInteger;
import nut.java.portable.lib.common.lite.outer.handler._L_HandlerBoolean;
import nut.java.portable.lib.common.math.BigDecimal;
import nut.java.portable.lib.common.math.BigInteger;
import nut.java.portable.lib.common.serialize.core._ISObject;
import nut.java.portable.lib.common.serialize.core._ISObjectRoot;
import nut.java.portable.lib.common.serialize.core._ITypedSObject;
import nut.java.portable.lib.common.util.collection.core._IList;
import nut.java.portable.lib.common.util.collection.handler._HandlerCollection;
import nut.java.portable.lib.common.util.entry.core._IEntry;
import nut.java.portable.lib.common.util.map.core._IMap;
import nut.java.portable.lib.common.util.map.handler._HandlerMap;

/**
 * Node of any kind for the formats without classes of their own: a value of types 1 to 6 (with the conversions of
 * the HCL leaves), or a list (7) / linked map (8) container. Index operations turn an object into an array first.
 * A format node {@code XObject extends CommonSObjectNode<_IXObject, _IXRoot> implements _IXObject} supplies its
 * constructor (root, typeValue) and its {@code readFrom(reader, parameters)} (leaves return this).
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public abstract class CommonSObjectNode<TObject extends _ITypedSObject<TObject>, TRoot extends _ISObjectRoot<TObject>>
        extends CommonSObject<TObject, TObject, TRoot> {

    // Fixed at construction; newNode casts it to CommonSObjectRoot, so a root of another class
    // makes every node creation fail.
    private final TRoot root;

    // Not final because toArray changes 8 to 7; setters only check it and never change it.
    private int typeValue;

    /** Boolean, BigInteger, BigDecimal, String or byte[] of a leaf */
    private Object value;

    // Non-null exactly while the node is of type 8: set by the constructor and cleared by toArray.
    private _IMap<String, TObject> map;

    // Non-null only for type 7, whether built so or converted by toArray; leaves keep both
    // containers null.
    private _IList<TObject> list;

    // Only the container matching the type is created; a leaf starts with value null, so isNull
    // holds until a setter or newNode stores a value.
    protected CommonSObjectNode(TRoot root, int typeValue) {
        this.root = root;
        this.typeValue = typeValue;
        if (typeValue == 7) {
            this.list = _HandlerCollection.factory().newArrayList();
        } else if (typeValue == 8) {
            this.map = _HandlerMap.factory().newLinkedHashMap();
        }
    }

    /** This node as its format's type */
    protected TObject self() {
        // Unchecked cast, valid only when the subclass implements TObject as the class comment's
        // pattern requires.
        return (TObject) this;
    }

    @Override
    public TRoot root() {
        return this.root;
    }

    @Override
    protected TObject select(TObject o, boolean returnThis) {
        // true keeps chaining on this container, false hands back the child, e.g. putObject("a",
        // false) returns the new object so it can be filled.
        return returnThis ? self() : o;
    }

    @Override
    public int getTypeValue() {
        return this.typeValue;
    }

    @Override
    public boolean isNull() {
        // Containers are never null; a leaf is null while it holds no value, which is always the
        // case for type 1 since no setter accepts that type.
        return this.typeValue < 7 && this.value == null;
    }

    @Override
    public boolean isLeaf() {
        return this.typeValue < 7;
    }

    @Override
    public Boolean getBoolean() {
        // A null leaf of any type returns null; a string converts with Boolean.valueOf, so "yes"
        // gives false, and containers reach the exception.
        if (isNull()) return null;
        if (this.typeValue == 2) return (Boolean) this.value;
        if (this.typeValue == 5) return _L_HandlerBoolean.valueOf((String) this.value);
        throw unsupported("getBoolean()");
    }

    @Override
    public BigInteger getInteger() {
        if (isNull()) return null;
        if (this.typeValue == 3) return (BigInteger) this.value;
        // Decimal and string leaves are converted on each call; the stored value keeps its own
        // type.
        if (this.typeValue == 4) return ((BigDecimal) this.value).toBigInteger();
        if (this.typeValue == 5) return new BigInteger((String) this.value);
        throw unsupported("getInteger()");
    }

    @Override
    public BigDecimal getDecimal() {
        if (isNull()) return null;
        if (this.typeValue == 4) return (BigDecimal) this.value;
        if (this.typeValue == 3) return new BigDecimal((BigInteger) this.value);
        if (this.typeValue == 5) return new BigDecimal((String) this.value);
        throw unsupported("getDecimal()");
    }

    @Override
    public byte[] getData() {
        if (isNull()) return null;
        if (this.typeValue == 6) return (byte[]) this.value;
        if (this.typeValue == 5) return _ISObject.toData((String) this.value);
        throw unsupported("getData()");
    }

    @Override
    public String getString() {
        // Containers are tested first because their value is always null; they return the
        // JSON-like toString, so getString answers on every node. A type-1 leaf returns null.
        if (this.typeValue > 6) return toString();
        if (this.value == null) return null;
        if (this.typeValue == 6) return _ISObject.fromData((byte[]) this.value);
        return String.valueOf(this.value);
    }

    @Override
    public TObject setBoolean(Boolean value) {
        // setValue refuses a change of kind, so setBoolean works only on a type-2 node; passing
        // null makes the leaf null again.
        return setValue(2, value, "setBoolean(Boolean)");
    }

    @Override
    public TObject setInteger(_L_IBigInteger value) {
        return setValue(3, value, "setInteger(_L_IBigInteger)");
    }

    @Override
    public TObject setDecimal(_L_IBigDecimal value) {
        return setValue(4, value, "setDecimal(_L_IBigDecimal)");
    }

    @Override
    public TObject setString(String value) {
        return setValue(5, value, "setString(String)");
    }

    @Override
    public TObject setData(byte[] value) {
        return setValue(6, value, "setData(byte[])");
    }

    /** Turns an object into an array holding a copy of it (nothing when empty); an array stays as it is */
    public TObject toArray() {
        // The whole map moves into a fresh type-8 child rather than being copied entry by entry,
        // e.g. {a: 1} becomes [{a: 1}] and {} becomes []. Arrays and leaves are left unchanged.
        if (this.map != null) {
            this.list = _HandlerCollection.factory().newArrayList();
            if (this.map.size() > 0) {
                // newNode(8) builds its own empty map, which is replaced by this node's map just
                // below.
                CommonSObjectNode copy = (CommonSObjectNode) newNode(8, null);
                copy.map = this.map;
                this.list.add((TObject) copy);
            }
            this.map = null;
            this.typeValue = 7;
        }
        return self();
    }

    @Override
    public <T extends _ISObject> _IList<T> sequenceObjects() {
        // Goes through list(), so calling it on an object converts that object to an array before
        // wrapping the list.
        return _HandlerCollection.factory().unmodifiableListOf((_IList) list("sequenceObjects()"));
    }

    @Override
    public <T extends _ISObject> _IMap<String, T> mappingObjects() {
        // Only an object answers; an array or a leaf throws, and nothing is converted.
        return _HandlerMap.factory().unmodifiableMapOf((_IMap) map("mappingObjects()"));
    }

    @Override
    public int size() {
        // An object answers from its map, so it is not converted; everything else goes through
        // list(), which throws for a leaf.
        return this.map != null ? this.map.size() : list("size()").size();
    }

    @Override
    public void clear() {
        // Same split as size: an object's map is emptied in place and keeps its kind.
        if (this.map != null) {
            this.map.clear();
        } else {
            list("clear()").clear();
        }
    }

    @Override
    public TObject findObject(String name) {
        return map("findObject(String)").find(name);
    }

    @Override
    public TObject findObject(int index) {
        // Index access converts an object first, so on {a: 1} index 0 returns the former object as
        // a child node.
        return list("findObject(int)").find(index);
    }

    @Override
    public Boolean findBoolean(String name) {
        // A missing key gives null instead of throwing; a leaf child is converted by its own
        // getter.
        TObject o = findObject(name);
        return o == null ? null : o.getBoolean();
    }

    @Override
    public BigInteger findInteger(String name) {
        TObject o = findObject(name);
        return o == null ? null : o.getInteger();
    }

    @Override
    public BigDecimal findDecimal(String name) {
        TObject o = findObject(name);
        return o == null ? null : o.getDecimal();
    }

    @Override
    public String findString(String name) {
        TObject o = findObject(name);
        return o == null ? null : o.getString();
    }

    @Override
    public byte[] findData(String name) {
        TObject o = findObject(name);
        return o == null ? null : o.getData();
    }

    @Override
    public Boolean findBoolean(int index) {
        return findObject(index).getBoolean();
    }

    @Override
    public BigInteger findInteger(int index) {
        return findObject(index).getInteger();
    }

    @Override
    public BigDecimal findDecimal(int index) {
        return findObject(index).getDecimal();
    }

    @Override
    public String findString(int index) {
        return findObject(index).getString();
    }

    @Override
    public byte[] findData(int index) {
        return findObject(index).getData();
    }

    @Override
    public TObject removeObject(String name, boolean returnThis) {
        // select decides whether the caller gets this node or the removed child.
        return select(map("removeObject(String, boolean)").remove(name), returnThis);
    }

    @Override
    public TObject removeObject(int index, boolean returnThis) {
        return select(list("removeObject(int, boolean)").remove(index), returnThis);
    }

    @Override
    public TObject putEmpty(String name) {
        // Leaf put* always return this; only putArray and putObject let the caller choose, since
        // those return a container to fill.
        return putNode(name, newNode(1, null), true);
    }

    @Override
    public TObject putBoolean(String name, Boolean value) {
        return putNode(name, newNode(2, value), true);
    }

    @Override
    public TObject putInteger(String name, _L_IBigInteger value) {
        return putNode(name, newNode(3, value), true);
    }

    @Override
    public TObject putDecimal(String name, _L_IBigDecimal value) {
        return putNode(name, newNode(4, value), true);
    }

    @Override
    public TObject putString(String name, String value) {
        return putNode(name, newNode(5, value), true);
    }

    @Override
    public TObject putData(String name, byte[] value) {
        return putNode(name, newNode(6, value), true);
    }

    @Override
    public TObject putArray(String name, boolean returnThis) {
        return putNode(name, newNode(7, null), returnThis);
    }

    @Override
    public TObject putObject(String name, boolean returnThis) {
        return putNode(name, newNode(8, null), returnThis);
    }

    @Override
    public TObject putSObject(String name, _ISObject value, boolean keepCache, boolean returnThis) {
        // Called only for its check: a node that is not an object throws before findSObject or
        // removeSObject runs on the root.
        map("putSObject(String, _ISObject, boolean, boolean)");
        return putNode(name, keepCache ? findSObject(value) : removeSObject(value), returnThis);
    }

    @Override
    public TObject addEmpty(int index) {
        return addNode(index, newNode(1, null), true);
    }

    @Override
    public TObject addBoolean(int index, Boolean value) {
        return addNode(index, newNode(2, value), true);
    }

    @Override
    public TObject addInteger(int index, _L_IBigInteger value) {
        return addNode(index, newNode(3, value), true);
    }

    @Override
    public TObject addDecimal(int index, _L_IBigDecimal value) {
        return addNode(index, newNode(4, value), true);
    }

    @Override
    public TObject addString(int index, String value) {
        return addNode(index, newNode(5, value), true);
    }

    @Override
    public TObject addData(int index, byte[] value) {
        return addNode(index, newNode(6, value), true);
    }

    @Override
    public TObject addArray(int index, boolean returnThis) {
        return addNode(index, newNode(7, null), returnThis);
    }

    @Override
    public TObject addObject(int index, boolean returnThis) {
        return addNode(index, newNode(8, null), returnThis);
    }

    @Override
    public TObject addSObject(int index, _ISObject value, boolean keepCache, boolean returnThis) {
        // list() also converts an object to an array here, before the root is asked for the value.
        list("addSObject(int, _ISObject, boolean, boolean)");
        return addNode(index, keepCache ? findSObject(value) : removeSObject(value), returnThis);
    }

    @Override
    public TObject addEmpty() {
        return addNode(newNode(1, null), true);
    }

    @Override
    public TObject addBoolean(Boolean value) {
        return addNode(newNode(2, value), true);
    }

    @Override
    public TObject addInteger(_L_IBigInteger value) {
        return addNode(newNode(3, value), true);
    }

    @Override
    public TObject addDecimal(_L_IBigDecimal value) {
        return addNode(newNode(4, value), true);
    }

    @Override
    public TObject addString(String value) {
        return addNode(newNode(5, value), true);
    }

    @Override
    public TObject addData(byte[] value) {
        return addNode(newNode(6, value), true);
    }

    @Override
    public TObject addArray(boolean returnThis) {
        return addNode(newNode(7, null), returnThis);
    }

    @Override
    public TObject addObject(boolean returnThis) {
        return addNode(newNode(8, null), returnThis);
    }

    @Override
    public TObject addSObject(_ISObject value, boolean keepCache, boolean returnThis) {
        list("addSObject(_ISObject, boolean, boolean)");
        return addNode(keepCache ? findSObject(value) : removeSObject(value), returnThis);
    }

    @Override
    public TObject replaceEmpty(int index) {
        // replace* place a fresh node at an existing index through the list's replace.
        return replaceNode(index, newNode(1, null), true);
    }

    @Override
    public TObject replaceBoolean(int index, Boolean value) {
        return replaceNode(index, newNode(2, value), true);
    }

    @Override
    public TObject replaceInteger(int index, _L_IBigInteger value) {
        return replaceNode(index, newNode(3, value), true);
    }

    @Override
    public TObject replaceDecimal(int index, _L_IBigDecimal value) {
        return replaceNode(index, newNode(4, value), true);
    }

    @Override
    public TObject replaceString(int index, String value) {
        return replaceNode(index, newNode(5, value), true);
    }

    @Override
    public TObject replaceData(int index, byte[] value) {
        return replaceNode(index, newNode(6, value), true);
    }

    @Override
    public TObject replaceArray(int index, boolean returnThis) {
        return replaceNode(index, newNode(7, null), returnThis);
    }

    @Override
    public TObject replaceObject(int index, boolean returnThis) {
        return replaceNode(index, newNode(8, null), returnThis);
    }

    @Override
    public TObject replaceSObject(int index, _ISObject value, boolean keepCache, boolean returnThis) {
        list("replaceSObject(int, _ISObject, boolean, boolean)");
        return replaceNode(index, keepCache ? findSObject(value) : removeSObject(value), returnThis);
    }

    /** Puts a node that is in no pool (e.g. one a reader made) under a key of this object */
    public TObject putNode(String name, TObject value, boolean returnThis) {
        // map(...) is evaluated before its argument, so a leaf reports the unsupported call even
        // when the name is null; on an object, a null name is rejected by requireNonNull.
        map("put(String, ...)").put(_HandlerObject.requireNonNull(name, "serialize.key"), value);
        return select(value, returnThis);
    }

    /** Appends a node that is in no pool */
    public TObject addNode(TObject value, boolean returnThis) {
        // list() converts an object first, so adding to {a: 1} gives [{a: 1}, value].
        list("add(...)").add(value);
        return select(value, returnThis);
    }

    public TObject addNode(int index, TObject value, boolean returnThis) {
        // Same as the appending addNode but inserts at index, after the same object-to-array
        // conversion.
        list("add(int, ...)").add(index, value);
        return select(value, returnThis);
    }

    public TObject replaceNode(int index, TObject value, boolean returnThis) {
        // Also converts an object first, so index 0 of a former object refers to the moved-in
        // copy.
        list("replace(int, ...)").replace(index, value);
        return select(value, returnThis);
    }

    /** A new node of this root, of the given type, holding the given leaf value */
    protected TObject newNode(int typeValue, Object value) {
        // The root builds the instance for the type, and the value is stored directly, bypassing
        // setValue's type check; container types get value null.
        CommonSObjectNode node = (CommonSObjectNode) ((CommonSObjectRoot) root()).newInstance(typeValue);
        node.value = value;
        return (TObject) node;
    }

    private TObject setValue(int typeValue, Object value, String signature) {
        // The node's type must already match: setString on an integer node throws, so a setter
        // never changes a node's kind.
        if (this.typeValue != typeValue) throw unsupported(signature);
        this.value = value;
        return self();
    }

    private _IMap<String, TObject> map(String signature) {
        // Objects only; unlike list() it never converts anything.
        if (this.map == null) throw unsupported(signature);
        return this.map;
    }

    private _IList<TObject> list(String signature) {
        // toArray runs first, so an object becomes an array as a side effect even for reads such
        // as size or sequenceObjects; a leaf keeps list null and throws.
        toArray();
        if (this.list == null) throw unsupported(signature);
        return this.list;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so nodes of two formats never compare equal; deepEquals
        // compares byte[] leaf values by content.
        if (o == null || o.getClass() != getClass()) return false;
        CommonSObjectNode other = (CommonSObjectNode) o;
        return this.typeValue == other.typeValue && Objects.deepEquals(this.value, other.value)
                && Objects.equals(this.map, other.map) && Objects.equals(this.list, other.list);
    }

    @Override
    public int hashCode() {
        // deepHashCode hashes byte[] contents, matching the content comparison in equals.
        return Arrays.deepHashCode(new Object[]{this.typeValue, this.value, this.map, this.list});
    }

    /** A JSON-like view of the node, for messages and getString() of containers */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.map != null) {
            builder.append('{');
            Iterator<_IEntry<String, TObject>> iterator = this.map.entrySet().iterator();
            while (iterator.hasNext()) {
                _IEntry<String, TObject> entry = iterator.next();
                // The separator depends on the builder length: anything past the opening brace
                // means an entry was already written. Values print through their own toString, so
                // nested nodes recurse.
                builder.append(builder.length() > 1 ? ", " : "").append(quote(entry.key())).append(": ")
                        .append(entry.getValue());
            }
            return builder.append('}').toString();
        }
        if (this.list != null) {
            builder.append('[');
            for (int i = 0; i < this.list.size(); i++) {
                builder.append(i > 0 ? ", " : "").append(this.list.find(i));
            }
            return builder.append(']').toString();
        }
        // A string leaf is quoted and escaped; other leaves print getString, and a null leaf
        // prints the word null.
        return this.typeValue == 5 && this.value != null ? quote((String) this.value) : String.valueOf(getString());
    }

    private static String quote(String s) {
        // Backslashes are escaped before quotes so the backslashes added for quotes are not
        // doubled, e.g. a"b becomes "a\"b".
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}

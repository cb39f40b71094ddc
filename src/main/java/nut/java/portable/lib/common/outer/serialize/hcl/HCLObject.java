/*
 * Implements a serialized HCL node that holds either keyed children in a map or positional
 * children in a list, never both, and builds that tree while parsing. Name-based methods require
 * the keyed form and throw otherwise. Index-based methods first call toArray, which permanently
 * switches a keyed node to the list form by wrapping its entries in one child object. readFrom
 * drives a reader through nested blocks, merging multi-part keys into existing child objects and
 * turning keys that repeat into arrays of every occurrence. Value creation goes through root(), so
 * new children belong to the same node group as this one.
 */
package nut.java.portable.lib.common.outer.serialize.hcl;

import java.util.Iterator;

import nut.java.portable.lib.common.handler._HandlerException;
import nut.java.portable.lib.common.handler._HandlerObject;
import nut.java.portable.lib.common.lite.math._L_IBigDecimal;
import nut.java.portable.lib.common.lite.math._L_IBigInteger;
import nut.java.portable.lib.common.math.BigDecimal;
import nut.java.portable.lib.common.math.BigInteger;
import nut.java.portable.lib.common.serialize.core._ISObject;
import nut.java.portable.lib.common.serialize.exception.NutSObjectUnsupportedOperationException;
import nut.java.portable.lib.common.serialize.hcl._IHCLObject;
import nut.java.portable.lib.common.serialize.hcl._IHCLRoot;
import nut.java.portable.lib.common.util.collection.core._IList;
import nut.java.portable.lib.common.util.collection.handler._HandlerCollection;
import nut.java.portable.lib.common.util.entry.core._IEntry;
import nut.java.portable.lib.common.util.map.core._IMap;
import nut.java.portable.lib.common.util.map.handler._HandlerMap;
import nut.java.portable.lib.common.util.optional.Optional;

/**
 * HCL object implementation for the _SObject concept
 */
public class HCLObject extends CommonHCLObject {

    /**
     * Key-value linked hash map contained as content
     */
    private _IMap<String, _IHCLObject> identifiersToHclObjects;
    /**
     * Array list contained as content
     */
    private _IList<_IHCLObject> hclObjects;

    /**
     * Derives the type code from which field is set: 7 when the map is null (list form), 8 for the
     * keyed form; toArray is the only method here that changes the form, and only from 8 to 7.
     */
    @Override
    public int getTypeValue() {
        return identifiersToHclObjects == null ? 7 : 8;
    }

    /**
     * Returns the node's toString text, since a container holds no scalar string of its own.
     */
    @Override
    public String getString() {
        return toString();
    }

    /**
     * @param root  The group of nodes
     * @param array Whether the root is initiated as an array
     */
    public HCLObject(
            _IHCLRoot root, boolean array) {
        this(root, array, null);
    }

    /**
     * @param root    The group of nodes
     * @param array   Whether the root is initiated as an array
     * @param element Initial array element (ignored if array argument is false)
     */
    public HCLObject(
            _IHCLRoot root, boolean array, _IHCLObject element) {
        // Exactly one of the two content fields is set here, and clear, size and the rest branch
        // on which one is non-null; element is dropped when array is false.
        super(root);
        if (array) {
            hclObjects = _HandlerCollection.factory().newArrayList();
            if (element != null) {
                hclObjects.add(element);
            }
        } else {
            identifiersToHclObjects = _HandlerMap.factory().newLinkedHashMap();
        }
    }

    /**
     * Converts this node in place and returns it for chaining; a node already in list form is left
     * untouched.
     */
    public HCLObject toArray() {
        if (isObject()) {
            hclObjects = _HandlerCollection.factory().newArrayList();
            // A keyed node with entries keeps them as a single nested keyed child, so {a:1, b:2}
            // becomes [ {a:1, b:2} ]; an empty keyed node simply becomes an empty list.
            if (hasElements()) {
                HCLObject newHclObject =
                        new HCLObject(root(), false);
                hclObjects.add(newHclObject);
                // The same child references move across in the map's iteration order; none of the
                // children are copied.
                Iterator<_IEntry<String, _IHCLObject>> iterator = identifiersToHclObjects.entrySet().iterator();
                while (iterator.hasNext()) {
                    _IEntry<String, _IHCLObject> entry = iterator.next();
                    newHclObject.identifiersToHclObjects.put(entry.key(),
                            entry.getValue());
                }
            }
            // Dropping the map only after the list is built keeps exactly one field non-null
            // throughout.
            identifiersToHclObjects = null;
        }
        return this;
    }

    @Override
    public <T extends _ISObject> _IList<T> sequenceObjects() {
        // Calling this on a keyed node converts it permanently to the list form before wrapping
        // the list as unmodifiable.
        return _HandlerCollection.factory().unmodifiableListOf(_HandlerObject.cast(toArray().hclObjects));
    }

    @Override
    public <T extends _ISObject> _IMap<String, T> mappingObjects() {
        // Unlike sequenceObjects, no conversion happens here: a node in list form throws instead.
        return _HandlerMap.factory().unmodifiableMapOf(_HandlerObject.cast(throwIfArray("mappingObjects()").identifiersToHclObjects));
    }

    @Override
    public void clear() {
        // Empties whichever collection is active, so the node keeps its current form.
        if (identifiersToHclObjects != null) {
            identifiersToHclObjects.clear();
        } else {
            hclObjects.clear();
        }
    }

    @Override
    public int size() {
        return identifiersToHclObjects == null ? hclObjects.size() :
                identifiersToHclObjects.size();
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

    @Override
    public Boolean findBoolean(String name) {
        // Relies on findObject(String), so every name-based getter throws when this node is in
        // list form.
        return findObject(name).getBoolean();
    }

    @Override
    public BigInteger findInteger(String name) {
        return findObject(name).getInteger();
    }

    @Override
    public BigDecimal findDecimal(String name) {
        return findObject(name).getDecimal();
    }

    @Override
    public String findString(String name) {
        return findObject(name).getString();
    }

    @Override
    public byte[] findData(String name) {
        return findObject(name).getData();
    }

    @Override
    public Boolean findBoolean(int index) {
        // Relies on findObject(int), so every index-based getter converts a keyed node to the list
        // form first.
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
    public _IHCLObject findObject(int index) {
        // For a keyed node with entries, index 0 afterwards yields the wrapper object holding the
        // former entries.
        return toArray().hclObjects.find(index);
    }

    @Override
    public _IHCLObject findObject(String name) {
        return throwIfArray("findObject(String)").identifiersToHclObjects.find(name);
    }

    @Override
    public _IHCLObject removeObject(String name, boolean returnThis) {
        _IHCLObject removed =
                throwIfArray("removeObject(String, boolean)").identifiersToHclObjects.remove(name);
        // select returns either this node or the removed child, chosen by returnThis.
        return select(removed, returnThis);
    }

    @Override
    public _IHCLObject removeObject(int index, boolean returnThis) {
        _IHCLObject removed =
                toArray().hclObjects.remove(index);
        return select(removed, returnThis);
    }

    @Override
    public _IHCLObject putEmpty(String name) {
        // The array check happens inside putHclObject, after the empty value has already been
        // created; putEmpty, putArray and putObject all rely on it.
        return putHclObject(name, root().newSEmpty(false), true);
    }

    @Override
    public _IHCLObject putBoolean(String name, Boolean value) {
        // The scalar put methods check the form before creating the value, set it, and always
        // return this node.
        _IHCLObject hclObject =
                throwIfArray("putBoolean(String, Boolean)").root().newSBoolean(false);
        hclObject.setBoolean(value);
        return putHclObject(name, hclObject, true);
    }

    @Override
    public _IHCLObject putInteger(String name, _L_IBigInteger value) {
        _IHCLObject hclObject =
                throwIfArray("putInteger(String, _L_IBigInteger)").root().newSInteger(false);
        hclObject.setInteger(value);
        return putHclObject(name, hclObject, true);
    }

    @Override
    public _IHCLObject putDecimal(String name, _L_IBigDecimal value) {
        _IHCLObject hclObject =
                throwIfArray("putDecimal(String, _L_IBigDecimal)").root().newSDecimal(false);
        hclObject.setDecimal(value);
        return putHclObject(name, hclObject, true);
    }

    @Override
    public _IHCLObject putString(String name, String value) {
        _IHCLObject hclObject =
                throwIfArray("putString(String, String)").root().newSString(false);
        hclObject.setString(value);
        return putHclObject(name, hclObject, true);
    }

    @Override
    public _IHCLObject putData(String name, byte[] value) {
        _IHCLObject hclObject =
                throwIfArray("putData(String, byte[])").root().newSData(false);
        hclObject.setData(value);
        return putHclObject(name, hclObject, true);
    }

    @Override
    public _IHCLObject putArray(String name, boolean returnThis) {
        return putHclObject(name, root().newSArray(false), returnThis);
    }

    @Override
    public _IHCLObject putObject(String name, boolean returnThis) {
        return putHclObject(name, root().newSObject(false), returnThis);
    }

    @Override
    public _IHCLObject putSObject(String name, _ISObject value, boolean keepCache, boolean returnThis) {
        // keepCache decides whether the stored child comes from findSObject or from removeSObject
        // applied to the given value.
        return throwIfArray("putSObject(String, _ISObject, boolean, boolean)")
                .putHclObject(name,
                        keepCache ? findSObject(value) : removeSObject(value), returnThis);
    }

    @Override
    public _IHCLObject addEmpty(int index) {
        // Add methods never throw for a keyed node; they convert it to the list form and insert or
        // append there.
        return addHclObject(index, root().newSEmpty(false), true);
    }

    @Override
    public _IHCLObject addBoolean(int index, Boolean value) {
        _IHCLObject hclObject =
                root().newSBoolean(false);
        hclObject.setBoolean(value);
        // The index is checked by the list's own add, so it must lie between zero and the current
        // size inclusive.
        toArray().hclObjects.add(index, hclObject);
        return this;
    }

    @Override
    public _IHCLObject addInteger(int index, _L_IBigInteger value) {
        _IHCLObject hclObject =
                root().newSInteger(false);
        hclObject.setInteger(value);
        toArray().hclObjects.add(index, hclObject);
        return this;
    }

    @Override
    public _IHCLObject addDecimal(int index, _L_IBigDecimal value) {
        _IHCLObject hclObject =
                root().newSDecimal(false);
        hclObject.setDecimal(value);
        toArray().hclObjects.add(index, hclObject);
        return this;
    }

    @Override
    public _IHCLObject addString(int index, String value) {
        _IHCLObject hclObject =
                root().newSString(false);
        hclObject.setString(value);
        toArray().hclObjects.add(index, hclObject);
        return this;
    }

    @Override
    public _IHCLObject addData(int index, byte[] value) {
        _IHCLObject hclObject =
                root().newSData(false);
        hclObject.setData(value);
        toArray().hclObjects.add(index, hclObject);
        return this;
    }

    @Override
    public _IHCLObject addArray(int index, boolean returnThis) {
        return addHclObject(index, root().newSArray(false), returnThis);
    }

    @Override
    public _IHCLObject addObject(int index, boolean returnThis) {
        return addHclObject(index, root().newSObject(false), returnThis);
    }

    @Override
    public _IHCLObject addEmpty() {
        return addHclObject(root().newSEmpty(false), true);
    }

    @Override
    public _IHCLObject addBoolean(Boolean value) {
        _IHCLObject hclObject =
                root().newSBoolean(false);
        hclObject.setBoolean(value);
        toArray().hclObjects.add(hclObject);
        return this;
    }

    @Override
    public _IHCLObject addInteger(_L_IBigInteger value) {
        _IHCLObject hclObject =
                root().newSInteger(false);
        hclObject.setInteger(value);
        toArray().hclObjects.add(hclObject);
        return this;
    }

    @Override
    public _IHCLObject addDecimal(_L_IBigDecimal value) {
        _IHCLObject hclObject =
                root().newSDecimal(false);
        hclObject.setDecimal(value);
        toArray().hclObjects.add(hclObject);
        return this;
    }

    @Override
    public _IHCLObject addString(String value) {
        _IHCLObject hclObject =
                root().newSString(false);
        hclObject.setString(value);
        toArray().hclObjects.add(hclObject);
        return this;
    }

    @Override
    public _IHCLObject addData(byte[] value) {
        _IHCLObject hclObject =
                root().newSData(false);
        hclObject.setData(value);
        toArray().hclObjects.add(hclObject);
        return this;
    }

    @Override
    public _IHCLObject addArray(boolean returnThis) {
        return addHclObject(root().newSArray(false), returnThis);
    }

    @Override
    public _IHCLObject addObject(boolean returnThis) {
        return addHclObject(root().newSObject(false), returnThis);
    }

    @Override
    public _IHCLObject replaceEmpty(int index) {
        // Replace methods also convert a keyed node first, so on a keyed node with entries only
        // index 0 exists afterwards.
        toArray().hclObjects.replace(index, root().newSEmpty(false));
        return this;
    }

    @Override
    public _IHCLObject replaceBoolean(int index, Boolean value) {
        _IHCLObject hclObject =
                root().newSBoolean(false);
        hclObject.setBoolean(value);
        toArray().hclObjects.replace(index, hclObject);
        return this;
    }

    @Override
    public _IHCLObject replaceInteger(int index, _L_IBigInteger value) {
        _IHCLObject hclObject =
                root().newSInteger(false);
        hclObject.setInteger(value);
        toArray().hclObjects.replace(index, hclObject);
        return this;
    }

    @Override
    public _IHCLObject replaceDecimal(int index, _L_IBigDecimal value) {
        _IHCLObject hclObject =
                root().newSDecimal(false);
        hclObject.setDecimal(value);
        toArray().hclObjects.replace(index, hclObject);
        return this;
    }

    @Override
    public _IHCLObject replaceString(int index, String value) {
        _IHCLObject hclObject =
                root().newSString(false);
        hclObject.setString(value);
        toArray().hclObjects.replace(index, hclObject);
        return this;
    }

    @Override
    public _IHCLObject replaceData(int index, byte[] value) {
        _IHCLObject hclObject =
                root().newSData(false);
        hclObject.setData(value);
        toArray().hclObjects.replace(index, hclObject);
        return this;
    }

    @Override
    public _IHCLObject replaceArray(int index, boolean returnThis) {
        return replaceHclObject(index, root().newSArray(false), returnThis);
    }

    @Override
    public _IHCLObject replaceObject(int index, boolean returnThis) {
        return replaceHclObject(index, root().newSObject(false), returnThis);
    }

    @Override
    public _IHCLObject replaceSObject(int index, _ISObject value, boolean keepCache, boolean returnThis) {
        // Same value selection as putSObject, but the result overwrites a list slot.
        return replaceHclObject(index, keepCache ? findSObject(value) : removeSObject(value), returnThis);
    }

    @Override
    public _IHCLObject addSObject(int index, _ISObject value, boolean keepCache, boolean returnThis) {
        return addHclObject(index, keepCache ? findSObject(value) : removeSObject(value), returnThis);
    }

    @Override
    public _IHCLObject addSObject(_ISObject value, boolean keepCache, boolean returnThis) {
        return addHclObject(keepCache ? findSObject(value) : removeSObject(value), returnThis);
    }

    @Override
    public _IHCLObject readFrom(_IHCLObject._IReader reader, _IHCLObject._IReader.Parameters parameters) {
        // Records which repeated keys this call has already turned into arrays, so a third
        // occurrence appends to the array made at the second; the record is local to this call.
        _IMap<String, HCLObject> parentKeysToFetchedHclObjectParents =
                _HandlerMap.factory().newHashMap();
        // Continues a multi-part key such as a b: the next key segment selects or creates a nested
        // object, and reading goes on inside it; only calls given a parent, such as the nested
        // ones below, take this branch.
        if (reader.hasRemainingKey() && parameters.parent() != null) {
            String key = reader.popKey();
            // This lookup uses the map directly, so this branch expects the keyed form.
            _IHCLObject target = identifiersToHclObjects.find(key);
            if (!_ISObject.isObjectFrom(target)) {
                // putHclObject with returnThis false returns the new child, so the read continues
                // inside it.
                target = putHclObject(key, newSObject(false), false);
            }

            target.readFrom(reader, parameters.withParent(this));
            return this;
        }
        // Nested reads made from the loop get this node as their parent, which enables the branch
        // above for them.
        parameters = parameters.withParent(this);
        while (reader.hasNext()) {
            String key = null;
            _IHCLObject target = null;
            HCLObject targetParent = this;
            // parse reports through flags what it produced; the loop only handles a created object
            // and an exit from the current block.
            int flags = reader.parse(this, parameters);
            if (reader.containsSignal(flags, Signal.OBJECT_CREATED)) {
                // A node in list form has no keys, so key stays null and the created object is
                // appended below.
                if (isObject()) {
                    key = reader.popKey();
                    // With further key segments pending, an existing object under the key is
                    // reused, so a b {} followed by a c {} merges into one object a.
                    if (reader.hasRemainingKey()) {
                        target = identifiersToHclObjects.find(key);
                    }
                    // Reaching this point with a present key means a plain repeat: first a {} then
                    // a {} turns a into [first, second].
                    if (!_ISObject.isObjectFrom(target)) {
                        // A repeated key turns its entry into an array holding every occurrence
                        if (identifiersToHclObjects.containsKey(key)) {
                            if (parentKeysToFetchedHclObjectParents.containsKey(key)) {
                                targetParent = parentKeysToFetchedHclObjectParents.find(key);
                            } else {
                                // The new array is seeded with the value already stored under the
                                // key and then replaces it in the map.
                                targetParent = new HCLObject(root(), true,
                                        identifiersToHclObjects.find(key));
                                putHclObject(key, targetParent, true);
                                parentKeysToFetchedHclObjectParents
                                        .put(key, targetParent);
                            }
                        }
                    }
                }
                // The created object is popped and discarded, because reading continues into the
                // existing object instead.
                if (_ISObject.isObjectFrom(target)) {
                    reader.popTarget();
                    target.readFrom(reader, parameters);
                } else if (targetParent.isArray()) {
                    targetParent.addHclObject(reader.popTarget(), false)
                            .readFrom(reader, parameters);
                } else {
                    // The popped object is stored under the key and, with returnThis false,
                    // becomes the node read into.
                    targetParent.putHclObject(key,
                            reader.popTarget(), false).readFrom(reader, parameters);
                }
            }
            // The block that contains this node has ended, so control returns to the caller's
            // loop.
            if (reader.containsSignal(flags, Signal.EXIT_OBJECT)) {
                return this;
            }
        }
        // Input ran out; that is accepted only when the reader reports an exit state, and even
        // then an incomplete state still throws.
        if (reader.hasExitState()) {
            reader.throwIfIncompleteState();
            return this;
        }
        // Any other end of input while inside this node is reported as unexpected.
        throw reader.newException(reader.newExceptionParameters()
                .setUnexpectedEndOption());
    }

    @Override
    public boolean equals(Object object) {
        // Requires a match through getClazz, then compares the map with the other's map and the
        // list with the other's list.
        return this == object || Optional.ofNullable(object).filterEqualsCast(getClazz())
                .filter((reference) ->
                        _HandlerObject.equals(identifiersToHclObjects, ((HCLObject) reference).identifiersToHclObjects) &&
                                _HandlerObject.equals(hclObjects, ((HCLObject) reference).hclObjects))
                .isPresent();
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, keeping the two methods consistent.
        return _HandlerObject.hash(
                identifiersToHclObjects, hclObjects);
    }

    /**
     * @param name       The name on which this object is identified
     * @param value      The new value.
     * @param returnThis Whether to return this node container rather
     *                   than the value
     * @return The appropriate pointer to return, this pointer or the
     * value's pointer
     */
    protected _IHCLObject putHclObject(String name, _IHCLObject value, boolean returnThis) {
        // Name-based insertion is the one path that refuses the list form, and it does not
        // convert.
        throwIfArray("putHclObject(String, _IHCLObject, boolean)");
        // A null name fails with the serialize.key message; an existing entry under the same name
        // is replaced, with its position in the map left to the map.
        identifiersToHclObjects.put(_HandlerObject.requireNonNull(name, "serialize.key"), value);
        return select(value, returnThis);
    }

    /**
     * @param value      The new value.
     * @param returnThis Whether to return this node container rather
     *                   than the value
     * @return The appropriate pointer to return, this pointer or the
     * value's pointer
     */
    protected _IHCLObject addHclObject(_IHCLObject value, boolean returnThis) {
        // Converts a keyed node before appending, as every index-based method does.
        toArray().hclObjects.add(value);
        return select(value, returnThis);
    }

    /**
     * @param index      The index at which to insert the value.
     * @param value      The new value.
     * @param returnThis Whether to return this node container rather
     *                   than the value
     * @return The appropriate pointer to return, this pointer or the
     * value's pointer
     */
    protected _IHCLObject addHclObject(int index, _IHCLObject value, boolean returnThis) {
        // Inserts at index, shifting later children up by one.
        toArray().hclObjects.add(index, value);
        return select(value, returnThis);
    }

    /**
     * @param index      The index at which to replace the value.
     * @param value      The new value.
     * @param returnThis Whether to return this node container rather
     *                   than the value
     * @return The appropriate pointer to return, this pointer or the
     * value's pointer
     */
    protected _IHCLObject replaceHclObject(int index, _IHCLObject value, boolean returnThis) {
        // Overwrites the child at index, leaving the size unchanged.
        toArray().hclObjects.replace(index, value);
        return select(value, returnThis);
    }

    /**
     * Throws an unsupported operation exception if this is an array, returns this otherwise
     */
    protected HCLObject throwIfArray(String signature) {
        // Returns this node so callers can chain into the keyed map; the message includes the
        // signature and the type code, 7 for the list form.
        if (isArray()) {
            throw _HandlerException.newInstance(
                    NutSObjectUnsupportedOperationException::new, new Object[]{signature,
                    simpleName() +
                            " of type " + getTypeValue()});
        }
        return this;
    }
}

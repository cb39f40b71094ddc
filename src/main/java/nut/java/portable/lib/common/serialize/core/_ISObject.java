/*
 * Defines the node contract that every serialization format in the library implements: a node is a
 * leaf value, an array, an object or a root, told apart by a numeric type value. Callers test a
 * node's kind, read a leaf value with the get methods, look up children with the find methods, and
 * build or change a tree through the put, add and replace families. Each of those families has one
 * method per value kind: empty, boolean, integer, decimal, string, data, array, object and an
 * existing node. Binary data moves as Base64 text through fromData and toData.
 */
package nut.java.portable.lib.common.serialize.core;

import java.util.Base64;

import nut.java.portable.lib.common.lite.io.core._L_IOutWriter;
import nut.java.portable.lib.common.lite.math._L_IBigDecimal;
import nut.java.portable.lib.common.lite.math._L_IBigInteger;
import nut.java.portable.lib.common.lite.serialize._L_ISObject;
import nut.java.portable.lib.common.math.BigDecimal;
import nut.java.portable.lib.common.math.BigInteger;
import nut.java.portable.lib.common.text._IWriteOption;
import nut.java.portable.lib.common.util.collection.core._IList;
import nut.java.portable.lib.common.util.map.core._IMap;

/**
 * A serialization node: a leaf value (types 1-6), an array (7), an object (8) or a root (9).
 */
public interface _ISObject extends _L_ISObject {

    /**
     * Null-tolerant, so a lookup result can be tested directly: a null node counts as neither an
     * object nor an array.
     */
    static boolean isObjectFrom(_ISObject o) {
        return o != null && o.isObject();
    }

    static boolean isArrayFrom(_ISObject o) {
        return o != null && o.isArray();
    }

    /**
     * Only type value 5 marks a string leaf, within the leaf range 1 to 6 given in the interface
     * comment.
     */
    static boolean isStringType(int typeValue) {
        return typeValue == 5;
    }

    /** Data as Base64 text */
    static String fromData(byte[] data) {
        // Uses the standard Base64 alphabet with padding and no line breaks, for example bytes 1,
        // 2, 3 give "AQID"; toData reverses it.
        return Base64.getEncoder().encodeToString(data);
    }

    /** Base64 text as data */
    static byte[] toData(String s) {
        // The standard decoder throws IllegalArgumentException when the text is not valid Base64,
        // so malformed data fails here instead of giving a wrong array.
        return Base64.getDecoder().decode(s);
    }

    boolean isNull();

    boolean isLeaf();

    boolean isObject();

    boolean isArray();

    boolean isString();

    boolean isHcl();

    boolean hasElements();

    boolean hasNoElements();

    int size();

    void clear();

    Boolean getBoolean();

    BigInteger getInteger();

    BigDecimal getDecimal();

    String getString();

    byte[] getData();

    /**
     * Keyed counterparts of the leaf getters above; the overloads that take an int look up by
     * position instead.
     */
    Boolean findBoolean(String name);

    BigInteger findInteger(String name);

    BigDecimal findDecimal(String name);

    String findString(String name);

    byte[] findData(String name);

    _ISObject findObject(String name);

    Boolean findBoolean(int index);

    BigInteger findInteger(int index);

    BigDecimal findDecimal(int index);

    String findString(int index);

    byte[] findData(int index);

    _ISObject findObject(int index);

    /**
     * Removal by key or by position; no value-kind variants are needed because the whole child
     * node goes.
     */
    _ISObject removeObject(String name, boolean returnThis);

    _ISObject removeObject(int index, boolean returnThis);

    _ISObject putEmpty(String name);

    _ISObject putBoolean(String name, Boolean value);

    _ISObject putInteger(String name, _L_IBigInteger value);

    _ISObject putDecimal(String name, _L_IBigDecimal value);

    _ISObject putString(String name, String value);

    _ISObject putData(String name, byte[] value);

    _ISObject putArray(String name, boolean returnThis);

    _ISObject putObject(String name, boolean returnThis);

    /** Puts a node of the root's cache pool; {@code keepCache} keeps it pooled, otherwise it leaves the pool */
    _ISObject putSObject(String name, _ISObject value, boolean keepCache, boolean returnThis);

    /**
     * Insertion at a given position; the overloads without an index further down take no position
     * argument.
     */
    _ISObject addEmpty(int index);

    _ISObject addBoolean(int index, Boolean value);

    _ISObject addInteger(int index, _L_IBigInteger value);

    _ISObject addDecimal(int index, _L_IBigDecimal value);

    _ISObject addString(int index, String value);

    _ISObject addData(int index, byte[] value);

    _ISObject addArray(int index, boolean returnThis);

    _ISObject addObject(int index, boolean returnThis);

    _ISObject addSObject(int index, _ISObject value, boolean keepCache, boolean returnThis);

    _ISObject addEmpty();

    _ISObject addBoolean(Boolean value);

    _ISObject addInteger(_L_IBigInteger value);

    _ISObject addDecimal(_L_IBigDecimal value);

    _ISObject addString(String value);

    _ISObject addData(byte[] value);

    _ISObject addArray(boolean returnThis);

    _ISObject addObject(boolean returnThis);

    _ISObject addSObject(_ISObject value, boolean keepCache, boolean returnThis);

    /**
     * The replace family has only a positional form, unlike put, add and the find methods, which
     * also have keyed forms.
     */
    _ISObject replaceEmpty(int index);

    _ISObject replaceBoolean(int index, Boolean value);

    _ISObject replaceInteger(int index, _L_IBigInteger value);

    _ISObject replaceDecimal(int index, _L_IBigDecimal value);

    _ISObject replaceString(int index, String value);

    _ISObject replaceData(int index, byte[] value);

    _ISObject replaceArray(int index, boolean returnThis);

    _ISObject replaceObject(int index, boolean returnThis);

    _ISObject replaceSObject(int index, _ISObject value, boolean keepCache, boolean returnThis);

    /** Unmodifiable view of the elements */
    <T extends _ISObject> _IList<T> sequenceObjects();

    /** Unmodifiable view of the entries, in insertion order */
    <T extends _ISObject> _IMap<String, T> mappingObjects();

    /**
     * The options are varargs, so a call may pass none.
     */
    void writeTo(_L_IOutWriter writer, _IWriteOption... options);

}

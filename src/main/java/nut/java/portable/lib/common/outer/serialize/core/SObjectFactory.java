/*
 * Creates roots of each supported format, reads text into a root, converts nodes between formats,
 * and maps plain Java objects to nodes and back by reflection. Conversion hands a node to a root
 * of the target format, and that root's transfer copies it. marshal calls write, which walks the
 * value recursively and attaches the result to the target root as its child. unmarshal calls read,
 * which walks a node recursively and builds values from the requested CombinedType, picking
 * containers through newContainer and fields through fields. Reflection failures and runtime
 * errors from both directions are turned into library exceptions by failure.
 */
package nut.java.portable.lib.common.outer.serialize.core;

import java.io.Serializable;
import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.TreeSet;

import nut.java.portable.lib.common.core.Order;
import nut.java.portable.lib.common.core.Transient;
import nut.java.portable.lib.common.core._Enum;
import nut.java.portable.lib.common.core._ICloneable;
import nut.java.portable.lib.common.core._Object;
import nut.java.portable.lib.common.handler._HandlerException;
import nut.java.portable.lib.common.io.core.StringInReader;
import nut.java.portable.lib.common.lite.lite.exception.CommonNutException;
import nut.java.portable.lib.common.lite.lite.function.core._ISupplier;
import nut.java.portable.lib.common.lite.math._L_IBigDecimal;
import nut.java.portable.lib.common.lite.math._L_IBigInteger;
import nut.java.portable.lib.common.math.BigDecimal;
import nut.java.portable.lib.common.math.BigInteger;
import nut.java.portable.lib.common.outer.serialize.csv.CSVRoot;
import nut.java.portable.lib.common.outer.serialize.hcl.HCLRoot;
import nut.java.portable.lib.common.outer.serialize.json.JSONRoot;
import nut.java.portable.lib.common.outer.serialize.nginx.NGINXRoot;
import nut.java.portable.lib.common.outer.serialize.toml.TOMLRoot;
import nut.java.portable.lib.common.outer.serialize.xml.XMLRoot;
import nut.java.portable.lib.common.outer.serialize.yaml.YAMLRoot;
import nut.java.portable.lib.common.reflect.Clazz;
import nut.java.portable.lib.common.reflect.CombinedType;
import nut.java.portable.lib.common.serialize.core._ISObject;
import nut.java.portable.lib.common.serialize.core._ISObjectRoot;
import nut.java.portable.lib.common.serialize.csv._ICSVObject;
import nut.java.portable.lib.common.serialize.csv._ICSVRoot;
import nut.java.portable.lib.common.serialize.exception.NutSObjectUnsupportedOperationException;
import nut.java.portable.lib.common.serialize.hcl._IHCLObject;
import nut.java.portable.lib.common.serialize.hcl._IHCLRoot;
import nut.java.portable.lib.common.serialize.json._IJSONObject;
import nut.java.portable.lib.common.serialize.json._IJSONRoot;
import nut.java.portable.lib.common.serialize.nginx._INGINXObject;
import nut.java.portable.lib.common.serialize.nginx._INGINXRoot;
import nut.java.portable.lib.common.serialize.outer.core._ISObjectFactory;
import nut.java.portable.lib.common.serialize.toml._ITOMLObject;
import nut.java.portable.lib.common.serialize.toml._ITOMLRoot;
import nut.java.portable.lib.common.serialize.xml._IXMLObject;
import nut.java.portable.lib.common.serialize.xml._IXMLRoot;
import nut.java.portable.lib.common.serialize.yaml._IYAMLObject;
import nut.java.portable.lib.common.serialize.yaml._IYAMLRoot;
import nut.java.portable.lib.common.text._IReadOption;
import nut.java.portable.lib.common.util.map.core._IMap;
import nut.java.portable.lib.common.util.entry.core._IEntry;

/**
 * The library's factory: roots of every format (JSON by default), parsing, conversion between formats through the
 * roots' transfers, and the reflective marshalling of plain objects: instance fields in {@link Order} order, static,
 * {@code transient} and {@link Transient} fields skipped.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class SObjectFactory extends _Object implements _ISObjectFactory {

    // The order matters: newContainer takes the first class that an abstract type accepts, so List
    // and Collection get ArrayList, Set gets LinkedHashSet, SortedSet gets TreeSet, Queue and
    // Deque get ArrayDeque, Map gets LinkedHashMap and SortedMap gets TreeMap.
    private static final List<Class<?>> CONTAINER_CLASSES = List.of(ArrayList.class, LinkedHashSet.class,
            TreeSet.class, ArrayDeque.class, LinkedHashMap.class, TreeMap.class);

    @Override
    public _ISObject newSObjectRoot() {
        return this.newJsonRoot();
    }

    @Override
    public _ICSVRoot newCsvRoot() {
        return new CSVRoot();
    }

    @Override
    public _IHCLRoot newHclRoot() {
        return new HCLRoot();
    }

    @Override
    public _IJSONRoot newJsonRoot() {
        return new JSONRoot();
    }

    @Override
    public _INGINXRoot newNginxRoot() {
        return new NGINXRoot();
    }

    @Override
    public _ITOMLRoot newTomlRoot() {
        return new TOMLRoot();
    }

    @Override
    public _IXMLRoot newXmlRoot() {
        return new XMLRoot();
    }

    @Override
    public _IYAMLRoot newYamlRoot() {
        return new YAMLRoot();
    }

    @Override
    public Marshaller<_ISObject> newSObjectMarshaller() {
        return new Marshaller<>(this, this.newSObjectRoot());
    }

    @Override
    public Marshaller<_ISObject> newSObjectMarshaller(Type type) {
        // The type's function builds the root, so the marshaller writes in that type's format
        // rather than in JSON.
        return new Marshaller<>(this, type.function().exec(this));
    }

    @Override
    public Marshaller<_ICSVObject> newCsvMarshaller() {
        return new Marshaller<>(this, this.newCsvRoot());
    }

    @Override
    public Marshaller<_IHCLObject> newHclMarshaller() {
        return new Marshaller<>(this, this.newHclRoot());
    }

    @Override
    public Marshaller<_IJSONObject> newJsonMarshaller() {
        return new Marshaller<>(this, this.newJsonRoot());
    }

    @Override
    public Marshaller<_INGINXObject> newNginxMarshaller() {
        return new Marshaller<>(this, this.newNginxRoot());
    }

    @Override
    public Marshaller<_ITOMLObject> newTomlMarshaller() {
        return new Marshaller<>(this, this.newTomlRoot());
    }

    @Override
    public Marshaller<_IXMLObject> newXmlMarshaller() {
        return new Marshaller<>(this, this.newXmlRoot());
    }

    @Override
    public Marshaller<_IYAMLObject> newYamlMarshaller() {
        return new Marshaller<>(this, this.newYamlRoot());
    }

    @Override
    public _ICSVObject toCsv(_ISObject object) {
        // A node already of the target format is returned unchanged, not copied; every to* method
        // follows this pattern.
        return object instanceof _ICSVObject ? (_ICSVObject) object : this.convert(this.newCsvRoot(), object);
    }

    @Override
    public _IHCLObject toHcl(_ISObject object) {
        return object instanceof _IHCLObject ? (_IHCLObject) object : this.convert(this.newHclRoot(), object);
    }

    @Override
    public _IJSONObject toJson(_ISObject object) {
        return object instanceof _IJSONObject ? (_IJSONObject) object : this.convert(this.newJsonRoot(), object);
    }

    @Override
    public _INGINXObject toNginx(_ISObject object) {
        return object instanceof _INGINXObject ? (_INGINXObject) object : this.convert(this.newNginxRoot(), object);
    }

    @Override
    public _ITOMLObject toToml(_ISObject object) {
        return object instanceof _ITOMLObject ? (_ITOMLObject) object : this.convert(this.newTomlRoot(), object);
    }

    @Override
    public _IXMLObject toXml(_ISObject object) {
        return object instanceof _IXMLObject ? (_IXMLObject) object : this.convert(this.newXmlRoot(), object);
    }

    @Override
    public _IYAMLObject toYaml(_ISObject object) {
        return object instanceof _IYAMLObject ? (_IYAMLObject) object : this.convert(this.newYamlRoot(), object);
    }

    /** The root holding the object (a root or any node) converted by the root's transfer. */
    protected <T extends _ISObjectRoot> T convert(T root, _ISObject object) {
        // Only a node of type value 9 that has no child is skipped, which leaves the new root
        // empty; any other node goes into the root's pool and is then attached as its child.
        if (object.getTypeValue() != 9 || object.getChild() != null) {
            root.putSObject(root.cacheSObject(object), false, true);
        }
        return root;
    }

    @Override
    public _ISObject parse(String text, _IReadOption... options) {
        // Passes 0 as the type value to the full overload.
        return this.parse(text, 0, options);
    }

    /**
     * Reads the text into a new root: JSON, or the format whose annotated key ({@code "@yaml "}, ...) starts it.
     * @return the root
     */
    @Override
    public _ISObject parse(String text, int typeValue, _IReadOption... options) {
        _ISObjectRoot root = (_ISObjectRoot) this.newSObjectRoot();
        // The text is wrapped in a throwaway string node only so that Type.from can inspect it;
        // when nothing is recognized, the JSON root from the line above is kept and the text is
        // read unchanged.
        final Type type = Type.from((_ISObject) root.newSString(false).setString(text));
        if (type != null) {
            root = (_ISObjectRoot) type.function().exec(this);
            // The recognized type's prefix is removed through unwarp before reading, so the format
            // reader never sees it.
            text = type.unwarp(text);
        }
        root.readFrom(new StringInReader(text), false, typeValue, options);
        return root;
    }

    @Override
    public <T extends _ICloneable> T cloneDeep(_ICloneable object, Clazz<T> objectClass) {
        // Deep copy by round trip: the object is written into a JSON root and read back as its own
        // class, so only serialized fields survive and static, transient and Transient fields get
        // their constructor values.
        return (T) this.unmarshal(this.marshal(object, this.newSObjectRoot()), CombinedType.of(objectClass.type()));
    }

    @Override
    public <T extends _ICloneable> T cloneShallow(_ICloneable object, Clazz<T> objectClass) {
        try {
            // The copy comes from the no-argument constructor, so a class without one fails here
            // with a wrapped exception.
            final Object copy = instantiate(objectClass.type());
            // With all set to true, transient and Transient fields are copied too; each reference
            // is shared, so nested objects are not duplicated.
            for (Field field : fields(objectClass.type(), true)) {
                field.set(copy, field.get(object));
            }
            return (T) copy;
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw failure(e, objectClass);
        }
    }

    @Override
    public <T extends _ISObject> T serialize(Serializable object, _ISupplier<T> supplier) {
        return this.marshal(object, supplier.exec());
    }

    @Override
    public <T extends Serializable> T deserialize(_ISObject sObject, Clazz<T> objectClass) {
        return (T) this.unmarshal(sObject, CombinedType.of(objectClass.type()));
    }

    @Override
    public <T extends Serializable> T deserialize(_ISObject sObject, CombinedType combinedType) {
        return (T) this.unmarshal(sObject, combinedType);
    }

    /** The object written into the target root as its child (a target that is not a root fails). */
    protected <T extends _ISObject> T marshal(Object object, T target) {
        try {
            ((_ISObjectRoot) target).putSObject(this.write((_ISObjectRoot) target, object), false, true);
            return target;
        } catch (ReflectiveOperationException | RuntimeException e) {
            // A null object is reported with a null type instead of calling getClass on it.
            throw failure(e, object == null ? null : object.getClass());
        }
    }

    protected Object unmarshal(_ISObject sObject, CombinedType type) {
        try {
            return this.read(sObject, type);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw failure(e, type.clazz());
        }
    }

    /** A new node of the root's format holding the value, left in the root's pool. */
    protected _ISObject write(_ISObjectRoot root, Object value) throws ReflectiveOperationException {
        // The order of the branches matters: Boolean comes before the numbers, the integral types
        // come before the decimal ones, and byte[] comes before the general array case, so a byte
        // array becomes data rather than an array of integers.
        if (value == null) {
            return root.newSEmpty(true);
        } else if (value instanceof Boolean) {
            return (_ISObject) root.newSBoolean(true).setBoolean((Boolean) value);
        } else if (value instanceof Byte || value instanceof Short || value instanceof Integer || value instanceof Long
                || value instanceof java.math.BigInteger) {
            // Integral values go through their decimal text, so for example Long.MAX_VALUE and a
            // java.math.BigInteger reach the library BigInteger without losing digits.
            return (_ISObject) root.newSInteger(true).setInteger(new BigInteger(value.toString()));
        } else if (value instanceof _L_IBigInteger) {
            return (_ISObject) root.newSInteger(true).setInteger((_L_IBigInteger) value);
        } else if (value instanceof java.math.BigDecimal || (value instanceof Float || value instanceof Double)
                && Double.isFinite(((Number) value).doubleValue())) {
            return (_ISObject) root.newSDecimal(true).setDecimal(new BigDecimal(value.toString()));
        } else if (value instanceof _L_IBigDecimal) {
            return (_ISObject) root.newSDecimal(true).setDecimal((_L_IBigDecimal) value);
        } else if (value instanceof CharSequence || value instanceof Character || value instanceof Number) {
            // Any other Number, such as an AtomicInteger, is written as its toString text.
            return (_ISObject) root.newSString(true).setString(value.toString());
        } else if (value instanceof byte[]) {
            return (_ISObject) root.newSData(true).setData((byte[]) value);
        } else if (value.getClass().isArray() || value instanceof Iterable) {
            final _ISObject array = root.newSArray(true);
            // A Java array, including a primitive one such as int[], is boxed element by element
            // into a list through arrayList.
            final Iterable<?> elements = value instanceof Iterable ? (Iterable<?>) value : arrayList(value);
            for (Object element : elements) {
                array.addSObject(this.write(root, element), false, true);
            }
            return array;
        }
        if (value instanceof Map) {
            final _ISObject object = root.newSObject(true);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Map keys become text through String.valueOf, so a null key is written as "null"
                // and two keys with the same text map to one member.
                object.putSObject(String.valueOf(entry.getKey()), this.write(root, entry.getValue()), false, true);
            }
            return object;
        }
        if (value instanceof Enum) {
            // A Java enum is written by its constant name alone, so its fields are not written.
            return (_ISObject) root.newSString(true).setString(((Enum<?>) value).name());
        }
        final List<Field> fields = fields(value.getClass(), false);
        // An _Enum with no serialized fields is written as the name of the static field that holds
        // this exact instance; when no field holds it, the loop ends and the value is written as
        // an empty object.
        if (value instanceof _Enum && fields.isEmpty()) {
            for (Field field : constants(value.getClass())) {
                if (field.get(null) == value) {
                    return (_ISObject) root.newSString(true).setString(field.getName());
                }
            }
        }
        final _ISObject object = root.newSObject(true);
        for (Field field : fields) {
            // Fields come in Order order, and each value is written recursively, so a cycle of
            // references recurses without end.
            object.putSObject(field.getName(), this.write(root, field.get(value)), false, true);
        }
        return object;
    }

    /** The value of the node (a root stands for its child) as the given type. */
    protected Object read(_ISObject node, CombinedType type) throws ReflectiveOperationException {
        if (node != null && node.getTypeValue() == 9) {
            // A root is replaced by its child before anything else, so the null test below also
            // covers a root without a child.
            node = (_ISObject) node.getChild();
        }
        Class<?> c = type.clazz().type();
        if (node == null || node.isNull()) {
            // For a primitive target, the default comes from a new one-element array: int gives 0,
            // boolean gives false, and any other class gives null.
            return c.isPrimitive() ? Array.get(Array.newInstance(c, 1), 0) : null;
        }
        if (c == Object.class) {
            // With Object requested, the node's type value chooses the class from this array: type
            // value 2 gives Boolean, 3 gives Long, 7 gives ArrayList and 8 gives LinkedHashMap.
            c = new Class<?>[] { Object.class, Object.class, Boolean.class, Long.class, Double.class, String.class,
                    byte[].class, ArrayList.class, LinkedHashMap.class}[node.getTypeValue()];
            // A value that does not fit a long is read as java.math.BigInteger instead: 2^63 has a
            // bitLength of 64, while Long.MAX_VALUE has 63 and stays Long.
            if (c == Long.class && node.getInteger().toJava().bitLength() > 63) {
                c = java.math.BigInteger.class;
            }
        }
        // Primitive classes are swapped for their wrappers, for example int to Integer, so that
        // the branches below and fromText only have to handle wrapper classes.
        c = MethodType.methodType(c).wrap().returnType();
        if (c == byte[].class) {
            return node.getData();
        } else if (c == BigInteger.class) {
            // These are the library's BigInteger and BigDecimal; the java.math classes reach
            // fromText and are parsed from the node's text.
            return node.getInteger();
        } else if (c == BigDecimal.class) {
            return node.getDecimal();
        } else if (_Enum.class.isAssignableFrom(c)) {
            return this.constant(node, c);
        } else if (c.isArray() || Collection.class.isAssignableFrom(c) || c == Iterable.class) {
            // A single node read as a collection or array becomes one element, so the scalar 5
            // read as List<Integer> gives [5].
            final List<_ISObject> elements = node.isArray() ? arrayList(node.sequenceObjects()) : List.of(node);
            final Object container = c.isArray() ? Array.newInstance(c.getComponentType(), elements.size())
                    : newContainer(c);
            // For a raw collection type, argument falls back to Object, so the elements are read
            // by their own type values.
            final CombinedType elementType = c.isArray() ? CombinedType.of(c.getComponentType()) : argument(type, 0);
            for (int i = 0; i < elements.size(); i++) {
                final Object element = this.read(elements.get(i), elementType);
                if (c.isArray()) {
                    Array.set(container, i, element);
                } else {
                    ((Collection) container).add(element);
                }
            }
            return container;
        } else if (Map.class.isAssignableFrom(c)) {
            final Map map = (Map) newContainer(c);
            for (_IEntry<String, _ISObject> entry : node.<_ISObject>mappingObjects().entrySet()) {
                // Keys are converted from text to the first type argument, so for Map<Integer,
                // String> the key "42" becomes 42; Object and String keys stay text.
                map.put(fromText(entry.key(), argument(type, 0).clazz().type()),
                        this.read(entry.getValue(), argument(type, 1)));
            }
            return map;
        } else if (node.isLeaf()) {
            // A leaf is read from its string form, so a node holding the text "12" can fill an
            // Integer field.
            return fromText(node.getString(), c);
        }
        final Object object = instantiate(c);
        final _IMap<String, _ISObject> members = node.mappingObjects();
        // Members are matched to fields by name; members with no field are ignored, and fields
        // with no member keep the value the constructor gave them.
        for (Field field : fields(c, false)) {
            final _ISObject member = members.find(field.getName());
            if (member != null) {
                field.set(object, this.read(member, CombinedType.of(field.getGenericType())));
            }
        }
        return object;
    }

    /** The existing constant of an {@link _Enum} class: by its name, or by the values of its serialized fields. */
    protected Object constant(_ISObject node, Class<?> c) throws ReflectiveOperationException {
        for (Field field : constants(c)) {
            final Object constant = field.get(null);
            // A leaf matches by constant name; an object node matches only when every serialized
            // field of the constant deep-equals the value read from the member of the same name; a
            // node of any other kind matches nothing.
            boolean matches = node.isLeaf() ? field.getName().equals(node.getString()) : node.isObject();
            for (Field member : node.isObject() ? fields(c, false) : List.<Field>of()) {
                final _ISObject value = node.<_ISObject>mappingObjects().find(member.getName());
                matches &= Objects.deepEquals(member.get(constant),
                        this.read(value, CombinedType.of(member.getGenericType())));
            }
            // isInstance skips static fields that hold null, and it skips those whose value is not
            // of this class.
            if (matches && c.isInstance(constant)) {
                return constant;
            }
        }
        // Reached when no constant matches, including for an array node; for an object node the
        // message shows that node's string form.
        throw new IllegalArgumentException("no constant of " + c.getName() + " matches " + node.getString());
    }

    /** The text as a value of the class (not a primitive one). */
    protected static Object fromText(String text, Class<?> c) {
        // Requesting Object or CharSequence returns the text unchanged, so map keys of those types
        // stay strings.
        if (c == String.class || c == Object.class || c == CharSequence.class) {
            return text;
        } else if (c == Character.class) {
            if (text.length() != 1) {
                throw new IllegalArgumentException("not a character: " + text);
            }
            return text.charAt(0);
        } else if (c == Boolean.class) {
            // Only the exact lower-case words are accepted, so "True" or "1" throws instead of
            // becoming false.
            if (!"true".equals(text) && !"false".equals(text)) {
                throw new IllegalArgumentException("not a boolean: " + text);
            }
            return Boolean.valueOf(text);
        } else if (c == Float.class) {
            return Float.valueOf(text);
        } else if (c == Double.class) {
            return Double.valueOf(text);
        } else if (c.isEnum()) {
            return Enum.valueOf((Class) c, text);
        }
        // Whitespace around the text is stripped only on this numeric path, and parsing through
        // BigDecimal lets "1e2" read as the integer 100.
        final java.math.BigDecimal number = new java.math.BigDecimal(text.strip());
        if (c == Long.class) {
            // The exact conversions throw ArithmeticException when a value would lose a fraction
            // or overflow: "1.5" read as an Integer or "300" read as a Byte both throw.
            return number.longValueExact();
        } else if (c == Integer.class) {
            return number.intValueExact();
        } else if (c == Short.class) {
            return number.shortValueExact();
        } else if (c == Byte.class) {
            return number.byteValueExact();
        } else if (c == java.math.BigInteger.class) {
            return number.toBigIntegerExact();
        } else if (c == java.math.BigDecimal.class) {
            return number;
        }
        throw new IllegalArgumentException("not a value type: " + c.getName());
    }

    /**
     * The instance fields of the class and its superclasses (superclasses first), made accessible: with {@code all},
     * every one; else the serialized ones, in {@link Order} order (fields without it last, in declaration order).
     */
    protected static List<Field> fields(Class<?> c, boolean all) {
        final List<Field> fields = new ArrayList<>();
        // The walk goes up the superclasses and stops before Object; for serialization it also
        // stops before _Object and _Enum, so their fields are never read or written.
        for (Class<?> k = c; k != null && k != Object.class && (all || k != _Object.class && k != _Enum.class);
                k = k.getSuperclass()) {
            final List<Field> declared = new ArrayList<>();
            for (Field field : k.getDeclaredFields()) {
                final int modifiers = field.getModifiers();
                // Static fields are always left out; the serialization set also leaves out
                // transient, synthetic and Transient-annotated fields.
                if (!Modifier.isStatic(modifiers) && (all || !Modifier.isTransient(modifiers) && !field.isSynthetic()
                        && !field.isAnnotationPresent(Transient.class))) {
                    field.setAccessible(true);
                    declared.add(field);
                }
            }
            // Each superclass's fields are put in front of those already collected, so the topmost
            // class's fields come first.
            fields.addAll(0, declared);
        }
        if (!all) {
            // List.sort is stable, so fields with equal Order values, and all unannotated fields
            // sorted last with MAX_VALUE, keep their superclass-first declaration order: @Order(2)
            // a, @Order(1) b and an unannotated c give b, a, c.
            fields.sort(Comparator.comparingInt(
                    field -> field.isAnnotationPresent(Order.class) ? field.getAnnotation(Order.class).value()
                            : Integer.MAX_VALUE));
        }
        return fields;
    }

    /** The static fields of the class holding its constants, made accessible. */
    protected static List<Field> constants(Class<?> c) {
        final List<Field> constants = new ArrayList<>();
        for (Field field : c.getDeclaredFields()) {
            // A static field qualifies when its declared type can be assigned to the class, so
            // constants declared with a subclass type are included too.
            if (Modifier.isStatic(field.getModifiers()) && c.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                constants.add(field);
            }
        }
        return constants;
    }

    /** A new instance through the no-argument constructor (of any access). */
    protected static Object instantiate(Class<?> c) throws ReflectiveOperationException {
        final Constructor<?> constructor = c.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /** A new instance of a concrete collection or map class, or of the first usual class assignable to an abstract one. */
    protected static Object newContainer(Class<?> c) throws ReflectiveOperationException {
        // A concrete class is built directly, so a requested TreeMap stays a TreeMap; interfaces
        // and abstract classes use the fallback list.
        if (!c.isInterface() && !Modifier.isAbstract(c.getModifiers())) {
            return instantiate(c);
        }
        for (Class<?> k : CONTAINER_CLASSES) {
            if (c.isAssignableFrom(k)) {
                return instantiate(k);
            }
        }
        throw new IllegalArgumentException("no container class for " + c.getName());
    }

    protected static CombinedType argument(CombinedType type, int index) {
        final CombinedType[] arguments = type.arguments();
        // A missing type argument falls back to Object; for example, a raw Map reads both its keys
        // and its values as Object.
        return index < arguments.length ? arguments[index] : CombinedType.of(Object.class);
    }

    protected static <T> List<T> arrayList(Object values) {
        final List<T> list = new ArrayList<>();
        if (values instanceof Iterable) {
            ((Iterable<T>) values).forEach(list::add);
        } else {
            // Array.get boxes the elements of a primitive array, so an int[] of 1 and 2 becomes a
            // list of Integer 1 and Integer 2.
            for (int i = 0; i < Array.getLength(values); i++) {
                list.add((T) Array.get(values, i));
            }
        }
        return list;
    }

    protected static RuntimeException failure(Exception e, Object type) {
        // Library exceptions pass through unchanged; any other exception is wrapped under the
        // "sobject.marshal" key together with the type it occurred for.
        return e instanceof CommonNutException ? (CommonNutException) e
                : _HandlerException.newOptionInstance(NutSObjectUnsupportedOperationException::new,
                        "sobject.marshal", e, type);
    }

}

/*
 * Checks that SObjectFactory turns objects into trees and back. An HCL marshaller writes a nested
 * Sample in a fixed field order and leaves out static and transient fields. Both serialized trees
 * and parsed JSON deserialize back to an equal Sample. Deep and shallow clones, constants, Java
 * enums, nested generic containers described by CombinedType, enum-keyed maps and an untyped
 * integer too large for a long are also covered. Both tests use the factory and sample fields,
 * which JUnit builds fresh for each test method.
 */
package nut.java.portable.lib.common.outer.serialize.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.junit.jupiter.api.Test;

import nut.java.portable.lib.common.core.Order;
import nut.java.portable.lib.common.core.Transient;
import nut.java.portable.lib.common.core._ICloneable;
import nut.java.portable.lib.common.reflect.Clazz;
import nut.java.portable.lib.common.reflect.CombinedType;
import nut.java.portable.lib.common.serialize.exception.NutSObjectUnsupportedOperationException;
import nut.java.portable.lib.common.serialize.hcl.HCLWriteOption;
import nut.java.portable.lib.common.serialize.outer.core._ISObjectFactory;
import nut.java.portable.lib.common.serialize.outer.core._ISObjectFactory.Type;

class SObjectFactoryMarshalTest {

    @SuppressWarnings("serial")
    static class Sample implements Serializable, _ICloneable {
        /**
         * The expected HCL has no entry for this static field, so static fields are expected to be
         * skipped.
         */
        static int shared = 7;
        Map<String, Boolean> flags;
        @Order(5) Type type;
        @Order(4) Sample child;
        @Order(3) List<Integer> list;
        /**
         * Absent from the written text and null after a round trip, but copied by cloneShallow
         * (see 324).
         */
        @Transient String note;
        @Order(1) String name;
        @Order(2) int count;

        static Sample of(String name, int count, List<Integer> list, Sample child, Type type, Map<String, Boolean> flags) {
            Sample sample = new Sample();
            sample.name = name;
            sample.count = count;
            sample.list = list;
            sample.child = child;
            sample.type = type;
            sample.flags = flags;
            // Every instance starts with a note, so a null note after deserializing shows that the
            // transient field was dropped.
            sample.note = "not kept";
            return sample;
        }

        @Override
        public boolean equals(Object o) {
            // Compares every instance field except note, so round-trip equality does not depend on
            // the transient field; child is compared recursively.
            return o instanceof Sample && Objects.equals(name, ((Sample) o).name) && count == ((Sample) o).count
                    && Objects.equals(list, ((Sample) o).list) && Objects.equals(child, ((Sample) o).child)
                    && type == ((Sample) o).type && Objects.equals(flags, ((Sample) o).flags);
        }

        @Override
        public int hashCode() {
            // Hashes only name and count, a subset of what equals compares, so equal samples still
            // hash alike.
            return Objects.hash(name, count);
        }
    }

    private final _ISObjectFactory factory = new SObjectFactory();

    /**
     * The leaf child has an empty list and null child, type and flags; these are written as "list
     * = []" and "= null" inside its block.
     */
    private final Sample sample = Sample.of("top", 2, List.of(1, 2), Sample.of("leaf", 0, List.of(), null, null, null),
            Type.YAML, Map.of("x", true));

    @Test
    void marshalsInOrderWithoutTransientAndBack() {
        Object tree = factory.newHclMarshaller().serialize(sample);
        // Nested objects are written as blocks, nulls as "= null", the Type constant as a block of
        // its key field, and the map as a block of its entries.
        assertEquals("name = \"top\"\ncount = 2\nlist = [1, 2]\nchild {\nname = \"leaf\"\ncount = 0\nlist = []\n"
                + "child = null\ntype = null\nflags = null\n}\ntype {\nkey = \"yaml\"\n}\nflags {\nx = true\n}",
                tree.toString());
        Sample back = factory.deserialize(factory.serialize(sample), Clazz.of(Sample.class));
        assertEquals(sample, back);
        // The constant read back is the existing Type.YAML instance, not a new copy.
        assertSame(Type.YAML, back.type);
        assertNull(back.note);
        // Fields missing from the JSON (list, child, flags) stay null, and {"key": "toml"}
        // resolves to Type.TOML.
        Sample parsed = factory.deserialize(factory.parse("{\"name\": \"p\", \"count\": 3, \"type\": {\"key\": \"toml\"}}"),
                Clazz.of(Sample.class));
        assertEquals(Sample.of("p", 3, null, null, Type.TOML, null), parsed);
        // A string where the int field count is expected cannot be converted, so deserialization
        // throws.
        assertThrows(NutSObjectUnsupportedOperationException.class,
                () -> factory.deserialize(factory.parse("{\"count\": \"three\"}"), Clazz.of(Sample.class)));
    }

    @Test
    void clonesAndReadsConstantsAndGenericContainers() {
        Sample deep = factory.cloneDeep(sample, Clazz.of(Sample.class));
        assertEquals(sample, deep);
        // A deep clone is equal to the sample but copies the nested child as well.
        assertNotSame(sample.child, deep.child);
        Sample shallow = factory.cloneShallow(sample, Clazz.of(Sample.class));
        assertEquals(sample, shallow);
        // A shallow clone shares the child reference and, unlike a round trip, keeps the transient
        // note.
        assertSame(sample.child, shallow.child);
        assertEquals("not kept", shallow.note);
        // a constant without fields is written as its name
        assertEquals("\"HEREDOC\"", factory.newHclMarshaller().serialize(HCLWriteOption.HEREDOC).toString());
        // Reading the written name back yields the same constant instance.
        assertSame(HCLWriteOption.HEREDOC,
                factory.deserialize(factory.serialize(HCLWriteOption.HEREDOC), Clazz.of(HCLWriteOption.class)));
        // a Java enum constant is written as its name
        assertEquals("\"NEW\"", factory.newHclMarshaller().serialize(Thread.State.NEW).toString());
        assertSame(Thread.State.NEW, factory.deserialize(factory.serialize(Thread.State.NEW), Clazz.of(Thread.State.class)));
        // The CombinedType describes List<Set<Long>>, so each JSON integer becomes a Long inside a
        // Set.
        Object sets = factory.deserialize(factory.parse("[[1], [2, 3]]"), new CombinedType(Clazz.of(List.class),
                new CombinedType(Clazz.of(Set.class), CombinedType.of(Long.class))));
        assertEquals(List.of(Set.of(1L), Set.of(2L, 3L)), sets);
        // enum map keys, and an untyped integer beyond 64 bits
        EnumMap<Thread.State, Long> states = new EnumMap<>(Map.of(Thread.State.NEW, 1L));
        // The EnumMap round trip is typed as Map<Thread.State, Long>; map equality holds across
        // implementations, so the result equals the EnumMap.
        assertEquals(states, factory.deserialize(factory.serialize(states),
                new CombinedType(Clazz.of(Map.class), CombinedType.of(Thread.State.class), CombinedType.of(Long.class))));
        // With a raw List type, 1 becomes a Long and the 30-digit value, which exceeds 64 bits,
        // becomes a java.math.BigInteger.
        assertEquals(List.of(1L, new java.math.BigInteger("123456789012345678901234567890")),
                factory.deserialize(factory.parse("[1, 123456789012345678901234567890]"), CombinedType.of(List.class)));
    }
}

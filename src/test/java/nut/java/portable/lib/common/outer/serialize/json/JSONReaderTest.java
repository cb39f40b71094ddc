/*
 * Checks that JSONRoot reads objects, arrays, scalars and escapes into the shared editable tree.
 * The read tree is then edited and compared with another read. Comments are accepted only when a
 * JSONReader is built with that flag. Malformed inputs throw NutParseException, and some tests
 * check its option key.
 */
package nut.java.portable.lib.common.outer.serialize.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import nut.java.portable.lib.common.io.core.InReaderStringIterator;
import nut.java.portable.lib.common.io.core.StringInReader;
import nut.java.portable.lib.common.math.BigDecimal;
import nut.java.portable.lib.common.math.BigInteger;
import nut.java.portable.lib.common.serialize.core._ISObject;
import nut.java.portable.lib.common.serialize.exception.NutSObjectUnsupportedOperationException;
import nut.java.portable.lib.common.serialize.json._IJSONObject;
import nut.java.portable.lib.common.text.NutParseException;

class JSONReaderTest {

    static _IJSONObject read(String text) {
        return new JSONRoot().readFrom(new StringInReader(text), false, 0);
    }

    @Test
    void readsSampleIntoEditableTree() {
        _IJSONObject o = read("{\"name\": \"x\", \"n\": 12, \"r\": 0.5, \"ok\": true, \"none\": null, "
                + "\"list\": [1, \"two\", {\"k\": \"\\u00e9\\n\"}], \"empty\": {}}");
        assertEquals("x", o.findString("name"));
        assertEquals(new BigInteger("12"), o.findInteger("n"));
        assertEquals(new BigDecimal("0.5"), o.findDecimal("r"));
        assertEquals(Boolean.TRUE, o.findBoolean("ok"));
        assertTrue(o.findObject("none").isNull());
        _ISObject list = o.findObject("list");
        assertEquals(3, list.size());
        assertEquals("two", list.findString(1));
        assertEquals("\u00e9\n", list.findObject(2).findString("k"));
        // An empty object reads as an object node with no elements.
        assertTrue(o.findObject("empty").isObject() && o.findObject("empty").hasNoElements());
        // the shared node model on the read tree
        assertSame(o, o.putString("name", "y").removeObject("r", true));
        // [1, "two", {..}] becomes [0, 1, "two", {..}] after the insert, then [0, false, "two",
        // {..}] after the replace, then [0, false, "two"] after removing index 3.
        list.addInteger(0, new BigInteger("0")).replaceBoolean(1, false).removeObject(3, false);
        assertEquals(read("{\"name\": \"y\", \"n\": 12, \"ok\": true, \"none\": null, "
                + "\"list\": [0, false, \"two\"], \"empty\": {}}"), o);
        // An array rejects a keyed put.
        assertThrows(NutSObjectUnsupportedOperationException.class, () -> list.putString("k", "v"));
    }

    @Test
    void readsTopLevelArraysAndScalars() {
        _ISObject a = read("[[], {}, -3]");
        assertTrue(a.isArray() && a.findObject(0).isArray() && a.findObject(1).isObject());
        assertEquals(new BigInteger("-3"), a.findInteger(2));
        // Whitespace around a top-level scalar is allowed, and getInteger reads it from the root.
        assertEquals(new BigInteger("-3"), read(" -3 ").getInteger());
        assertEquals("hi", read("\"hi\"").getString());
    }

    @Test
    void commentsOnlyWhenAllowed() {
        String text = "[1, // one\n 2]";
        JSONRoot root = new JSONRoot();
        // The JSONReader is built by hand with true, the flag that lets the reader skip the //
        // comment.
        _IJSONObject o = root.readFrom(new JSONReader(true, root, new InReaderStringIterator(new StringInReader(text))),
                new _IJSONObject._IReader.Parameters(false, 0));
        assertEquals(read("[1, 2]"), o);
        // The default reader, given the same text, rejects the comment.
        assertThrows(NutParseException.class, () -> read(text));
    }

    @Test
    void malformedInputThrows() {
        // The cases are a trailing comma, a missing colon, a value after the root, a truncated
        // literal and an unknown escape.
        for (String text : new String[]{"{\"a\": 1,}", "{\"a\" 1}", "[1] 2", "tru", "\"\\q\""}) {
            assertThrows(NutParseException.class, () -> read(text), text);
        }
        assertEquals("unexpected.end", assertThrows(NutParseException.class, () -> read("[1, 2")).getOption());
        assertEquals("unexpected.unicode", assertThrows(NutParseException.class, () -> read("\"\\u12G4\"")).getOption());
    }
}

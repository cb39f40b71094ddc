/*
 * Checks that HCLRoot reads attributes, lists and labelled blocks into a tree. A labelled block
 * nests one object per label. Repeated block keys collect into an array. Escapes, heredocs and the
 * three comment styles are read. Malformed text throws NutParseException with an option key, and
 * its arguments at index 1 and 2 hold the line and column.
 */
package nut.java.portable.lib.common.outer.serialize.hcl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import nut.java.portable.lib.common.io.core.StringInReader;
import nut.java.portable.lib.common.math.BigDecimal;
import nut.java.portable.lib.common.math.BigInteger;
import nut.java.portable.lib.common.serialize.core._ISObject;
import nut.java.portable.lib.common.serialize.hcl._IHCLObject;
import nut.java.portable.lib.common.text.NutParseException;

class HCLReadTest {

    static _IHCLObject read(String text) {
        return new HCLRoot().readFrom(new StringInReader(text), false, 8);
    }

    @Test
    void readsAttributesListsAndLabelledBlocks() {
        // The labels "aws" and "web" become nested keys under resource, as 559 shows.
        _IHCLObject o = read("a = 1\nb = \"x\"\nc = [1, 2.5, true, null]\nresource \"aws\" \"web\" {\n  ami = \"x\"\n}\n");
        assertEquals(new BigInteger("1"), o.findInteger("a"));
        assertEquals("x", o.findString("b"));
        _ISObject c = o.findObject("c");
        assertTrue(c.isArray());
        assertEquals(4, c.size());
        assertEquals(new BigDecimal("2.5"), c.findDecimal(1));
        assertEquals(Boolean.TRUE, c.findBoolean(2));
        // A null literal is kept as an element that reports isNull, so the list size stays 4.
        assertTrue(c.findObject(3).isNull());
        assertEquals("x", o.findObject("resource").findObject("aws").findObject("web").findString("ami"));
    }

    @Test
    void repeatedKeysHeredocsEscapesAndComments() {
        _IHCLObject o = read("# c\nitem { x = 1 } // c\nitem: { x = 2 }\n/* a\n b */\ns = \"q\\\"\\u0041\\n\"\n"
                + "t = <<EOT\nhello\n  world\nEOT\nu = <<-EOT\n    hello\n\n      world\n    EOT\n"
                + "svc \"a\" { p = 1 }\nsvc \"b\" { p = 2 }\n");
        _ISObject item = o.findObject("item");
        assertTrue(item.isArray());
        assertEquals(2, item.size());
        assertEquals(new BigInteger("2"), item.findObject(1).findInteger("x"));
        assertEquals("q\"A\n", o.findString("s"));
        // A plain <<EOT heredoc keeps its indentation as written and drops the newline before the
        // closing marker.
        assertEquals("hello\n  world", o.findString("t"));
        // <<-EOT removes the common four-space indent, so "      world" keeps two spaces, and the
        // empty line is kept.
        assertEquals("hello\n\n  world", o.findString("u"));
        assertEquals(new BigInteger("2"), o.findObject("svc").findObject("b").findInteger("p"));
        // Labelled blocks that differ only in their label merge into one svc object with keys a
        // and b, hence size 2.
        assertEquals(2, o.findObject("svc").size());
        // a labelled block after repeated blocks of its key joins their array
        assertEquals(3, read("s { q = 2 }\ns { q = 3 }\ns \"a\" { p = 1 }").findObject("s").size());
    }

    /**
     * The case data show that lines count from 1 and columns from 0.
     */
    static void assertFails(String text, String option, int line, int column) {
        NutParseException e = assertThrows(NutParseException.class, () -> read(text));
        assertEquals(option, e.getOption());
        assertArrayEquals(new Object[]{line, column}, new Object[]{e.getArguments()[1], e.getArguments()[2]});
    }

    @Test
    void malformedTextThrowsWithPosition() {
        assertFails("a = ", "unexpected.end", 1, 4);
        assertFails("a = \"x", "unexpected.end", 1, 6);
        // Column 4 is the "=" after the unquoted "c", which is not taken as a label.
        assertFails("a = 1\nb c = 2", "hcl.invalid.label", 2, 4);
        assertFails("1a = 2", "hcl.invalid.identifier", 1, 0);
        assertFails("a = 1\nb", "hcl.missing.assignment", 2, 0);
        assertFails("t = <<EOT\nx\n", "hcl.unterminated.heredoc", 3, 0);
        // Column 7 is the "2" that follows "1" with no comma.
        assertFails("a = [1 2]", "unexpected.character", 1, 7);
        // Column 10 is the "b" that follows a complete top-level object.
        assertFails("{ a = 1 } b = 2", "unexpected.character", 1, 10);
        // Column 3 is the surplus "]".
        assertFails("[1]]", "unexpected.character", 1, 3);
    }

}

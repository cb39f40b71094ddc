package nut.java.portable.lib.common.outer.serialize.toml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import nut.java.portable.lib.common.io.core.StringInReader;
import nut.java.portable.lib.common.math.BigDecimal;
import nut.java.portable.lib.common.math.BigInteger;
import nut.java.portable.lib.common.serialize.core._ISObject;
import nut.java.portable.lib.common.serialize.toml._ITOMLObject;
import nut.java.portable.lib.common.text.NutParseException;

class TOMLReaderTest {

    static _ITOMLObject read(String text) {
        return new TOMLRoot().readFrom(new StringInReader(text), false, 8);
    }

    static String option(String text) {
        return assertThrows(NutParseException.class, () -> read(text)).getOption();
    }

    @Test
    void readsTypedKeyValues() {
        _ITOMLObject o = read("title = \"x\"\nport = 8080\nratio = 0.5\nok = true");
        assertEquals(4, o.size());
        assertEquals("x", o.findString("title"));
        assertEquals(new BigInteger("8080"), o.findInteger("port"));
        assertEquals(new BigDecimal("0.5"), o.findDecimal("ratio"));
        assertEquals(Boolean.TRUE, o.findBoolean("ok"));
    }

    @Test
    void readsTablesAndArraysOfTables() {
        assertEquals("{\"server\": {\"host\": \"a\", \"tls\": {\"on\": true}}}",
                read("[server]\nhost = \"a\"\n[server.tls]\non = true").toString());
        _ISObject items = read("[[items]]\nname = \"a\"\n[[items]]\nname = \"b\"").findObject("items");
        assertTrue(items.isArray());
        assertEquals("[{\"name\": \"a\"}, {\"name\": \"b\"}]", items.toString());
        // dotted keys are left for the next line or header; a sub-table goes into the last element
        assertEquals("{\"a\": [{\"b\": {\"c\": 1}, \"d\": 2}, {\"sub\": {\"e\": 3}}], \"f\": {\"g\": 4}}",
                read("[[a]]\nb.c = 1\nd = 2\n[[a]]\n[a.sub]\ne = 3\n[f]\ng = 4").toString());
        // blanks before the first key or header, comments and CRLF
        assertEquals("{\"a\": 1, \"t\": {\"b\": 2}}", read("  a = 1 # one\r\n\r\n[t]\r\nb = 2\r\n").toString());
        assertEquals("{\"a\": {\"b\": 1}}", read("\t[a]\nb = 1").toString());
    }

    @Test
    void readsInlineFormsAndKeys() {
        _ITOMLObject o = read("point = { x = 1, y = 2 }\nlist = [1, 2, 3]\na.b.c = 1\n\"quoted key\" = 'lit\\n'");
        assertEquals("{\"point\": {\"x\": 1, \"y\": 2}, \"list\": [1, 2, 3], \"a\": {\"b\": {\"c\": 1}}, "
                + "\"quoted key\": \"lit\\\\n\"}", o.toString());
        assertTrue(((_ITOMLObject) o.findObject("point")).getInlineSyntax() && o.findObject("list").isArray());
        assertEquals("{\"x\": [[1, 2], {\"y\": {\"z\": [3]}}], \"t\": {\"a\": {\"b\": 1, \"c\": 2}}, "
                + "\"site\": {\"google.com\": true}, \"e\": []}",
                read("x = [[1, 2], {y.z = [3]}]\nt = { a.b = 1, a.c = 2 }\nsite.\"google.com\" = true\ne = [\n]")
                        .toString());
        // a document that is one inline array or one value
        assertEquals("[1, \"a\"]", read("  [1, 'a']").toString());
        assertEquals(new BigInteger("42"), read("42").getInteger());
        assertEquals("{}", read("").toString());
    }

    @Test
    void readsBasicLiteralAndMultilineStrings() {
        _ITOMLObject o = read("s = \"\"\"\nline1\n  line2 \\\n   cont\"\"\"\np = 'C:\\Users\\x'\n"
                + "q = '''\nraw \\n text'''\ne = \"tab\\there \\u00e9 \\U0001F600 \\\"q\\\"\"");
        assertEquals("line1\n  line2 cont", o.findString("s"));
        assertEquals("C:\\Users\\x", o.findString("p"));
        assertEquals("raw \\n text", o.findString("q"));
        assertEquals("tab\there \u00e9 \uD83D\uDE00 \"q\"", o.findString("e"));
        assertEquals(5, read("v = \"8080\"").findObject("v").getTypeValue());
        assertEquals("unexpected.character", option("e = \"a\nb\""));
        assertEquals("unexpected.character", option("e = \"\\x\""));
    }

    @Test
    void duplicatedKeysThrow() {
        NutParseException e = assertThrows(NutParseException.class, () -> read("a = 1\na = 2"));
        assertEquals("duplicated.key", e.getOption());
        assertEquals("a", e.getArguments()[0]);
        assertEquals(2, e.getArguments()[1]);
        assertEquals("duplicated.key", option("a.b = 1\na = 2"));
        assertEquals("duplicated.key", option("a = 1\n[a]"));
        assertEquals("duplicated.key", option("[[x]]\n[x]"));
        assertEquals("duplicated.key", option("x = 1\n[[x]]"));
        assertEquals("duplicated.key", option("a = { b = 1 }\na.c = 2"));
    }

    @Test
    void badHeadersThrow() {
        assertEquals("toml.invalid.table.header", option("[server\nhost = \"a\""));
        assertEquals("toml.invalid.table.header", option("[[a.b]\nc = 1"));
        assertEquals("unexpected.end", option("["));
        assertEquals("unexpected.end", option("a ="));
        assertEquals("unexpected.character", option("a = [1 2]"));
    }
}

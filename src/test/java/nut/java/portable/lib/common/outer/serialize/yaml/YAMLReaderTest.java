package nut.java.portable.lib.common.outer.serialize.yaml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import nut.java.portable.lib.common.io.core.StringInReader;
import nut.java.portable.lib.common.serialize.yaml.YAMLTabOption;
import nut.java.portable.lib.common.serialize.yaml._IYAMLObject;
import nut.java.portable.lib.common.text.NutParseException;
import nut.java.portable.lib.common.text._IReadOption;

class YAMLReaderTest {

    static YAMLRoot read(String text, _IReadOption... options) {
        YAMLRoot root = new YAMLRoot();
        root.readFrom(new StringInReader(text), false, 8, options);
        return root;
    }

    /** The tree in its JSON-like view, with single quotes */
    static String tree(String text) {
        return read(text).toString().replace('"', '\'');
    }

    static String failure(String text, _IReadOption... options) {
        return assertThrows(NutParseException.class, () -> read(text, options)).getOption();
    }

    @Test
    void readsTypedScalarsOfAMapping() {
        _IYAMLObject tree = read("name: x\nport: 8080\nok: true\nnothing: null").getChild();
        assertEquals("{'name': 'x', 'port': 8080, 'ok': true, 'nothing': null}", tree.toString().replace('"', '\''));
        assertEquals(5, tree.findObject("name").getTypeValue());
        assertEquals(3, tree.findObject("port").getTypeValue());
        assertEquals(2, tree.findObject("ok").getTypeValue());
        assertEquals(1, tree.findObject("nothing").getTypeValue());
        assertEquals("unexpected.end", failure("a: \"abc"));
    }

    @Test
    void indentationNestsAndDedentsBlockCollections() {
        assertEquals("{'server': {'host': 'a', 'port': 1}, 'other': 2}", tree("server:\n  host: a\n  port: 1\nother: 2"));
        assertEquals("{'items': ['a', 'b']}", tree("items:\n  - a\n  - b\n"));
        assertEquals("[1, 2]", tree("- 1\n- 2"));
        assertEquals("[{'name': 'a', 'v': 1}, {'name': 'b', 'v': 2}]", tree("- name: a\n  v: 1\n- name: b\n  v: 2"));
        // a sequence at its key's column; a dedent closing three collections at once
        assertEquals("{'a': [{'b': ['x']}, 'c'], 'd': 1}", tree("a:\n- b:\n  - x\n- c\nd: 1\n"));
        assertEquals("[['a', 'b'], 'c', null]", tree("- - a\n  - b\n- c\n-\n"));
        // comments, blank lines, CRLF, empty values, a dash or a colon inside a plain scalar
        assertEquals("{'a': 'x', 'b': null, 'c': null, 'd': -1, 'u': 'http://h:80'}",
                tree("# head\r\n\r\na: x # note\r\nb: ~\r\n\r\nc:\r\n  # inside\r\nd: -1\r\nu: http://h:80"));
        assertEquals("{'k': 'a b'}", tree("k: a\n  b\n"));
        // blanks before a key's colon; a comment line indented under a scalar
        assertEquals("{'k': 1, 'key': ['a', 'b']}", tree("k   : 1\nkey :\n- a\n  # c\n- b"));
    }

    @Test
    void flowCollectionsNestAndSpanLines() {
        assertEquals("{'point': {'x': 1, 'y': 2}, 'list': [1, 2]}", tree("point: {x: 1, y: 2}\nlist: [1, 2]"));
        assertEquals("{'x': {'a': [1, {'b': []}], 'c': 'q'}, 'y': {}}", tree("x: {a: [\n  1,\n  {b: [ ]}\n], c: 'q'}\ny: {}"));
        assertEquals("[[1], {'a': 'b'}]", tree("- [1]\n- {a: b}\n"));
    }

    @Test
    void blockAndQuotedScalarsApplyTheirRules() {
        assertEquals("{'text': 'l1\nl2\n'}", tree("text: |\n  l1\n  l2\n"));
        assertEquals("{'folded': 'a b'}", tree("folded: >-\n  a\n  b\n"));
        assertEquals("{'f': 'l1 l2\nl3\n', 'k': 'x\n\n', 'i': '  y\n'}",
                tree("f: >\n  l1\n  l2\n\n  l3\nk: |+\n  x\n\ni: |2\n    y\n"));
        assertEquals("{'a': 'x\ty \\'q\\' é 😀', 'b': 'it's', 'k': 'v'}",
                tree("a: \"x\\ty \\\"q\\\" \\u00e9 \\U0001F600\"\nb: 'it''s'\n\"k\": v"));
    }

    @Test
    void malformedTextThrows() {
        assertEquals("unexpected.end", failure("list: [1, 2"));
        assertEquals("unexpected.end", failure("a: {b: 1"));
        assertEquals("unexpected.character", failure("a: b: c"));
        assertEquals("unexpected.character", failure("a: 1\n  b: 2"));
        assertEquals("unexpected.character", failure("- a\nb: 1"));
        assertEquals("unexpected.character", failure("a: \"\\q\""));
        assertEquals("unexpected.unicode", failure("a: \"\\x4\""));
        assertEquals("yaml.invalid.indentation", failure("a:\n\tb: 1"));
        assertEquals("{\"a\": {\"b\": 1}}", read("a:\n\tb: 1", YAMLTabOption.TAB).toString());
    }

}

/*
 * Checks that NGINXRoot reads directives into a tree. A directive with one argument gives a
 * scalar, one with several gives an array, a block gives an object, and repeated directives
 * collect into an array. Expected trees come from JSON so the comparison is structural. Errors
 * cover an argument-less directive, an unclosed block and a stray closing brace.
 */
package nut.java.portable.lib.common.outer.serialize.nginx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import nut.java.portable.lib.common.io.core.StringInReader;
import nut.java.portable.lib.common.outer.serialize.json.JSONRoot;
import nut.java.portable.lib.common.text.NutParseException;

class NGINXReaderTest {

    static NGINXRoot read(String text) {
        NGINXRoot root = new NGINXRoot();
        root.readFrom(new StringInReader(text), false, 0);
        return root;
    }

    /** The tree a JSON text gives, as an nginx tree */
    static NGINXRoot tree(String json) {
        NGINXRoot root = new NGINXRoot();
        // The JSON tree is cached into this root and then put as its content, so both sides of
        // each assertEquals are nginx roots.
        root.putSObject(root.cacheSObject(new JSONRoot().readFrom(new StringInReader(json), false, 0)), false, true);
        return root;
    }

    @Test
    void readsSample() {
        // "listen 80" and "listen 443 ssl" collect into [80, [443, "ssl"]]; server_name with two
        // arguments becomes an array.
        assertEquals(tree("{\"worker_processes\": 4, \"http\": {\"server\": "
                        + "{\"listen\": [80, [443, \"ssl\"]], \"server_name\": [\"a.com\", \"b.com\"]}}}"),
                read("worker_processes 4;\nhttp {\n  server {\n    listen 80;\n    listen 443 ssl;\n"
                        + "    server_name a.com b.com;\n  }\n}\n"));
    }

    @Test
    void locationsQuotesAndComments() {
        // A block directive with arguments becomes an array of its arguments followed by the
        // block's object, and the quoted regex keeps its backslash.
        assertEquals(tree("{\"location\": [[\"/a\", {\"return\": 404}], [\"~\", \"\\\\.php$\", {\"deny\": \"all\"}]]}"),
                read("location /a { return 404; }\nlocation ~ \"\\.php$\" { deny all; }"));
        // Single and double quotes both delimit words, "#" inside a word is literal, and the
        // quoted '1' stays a string.
        assertEquals(tree("{\"a\": [\"a b\", \"c\", \"d#e\"], \"b\": \"1\"}"), read("a \"a b\" 'c' d#e; # note\nb '1';"));
    }

    @Test
    void emptyDirectiveAndUnclosedBlockThrow() {
        // A directive name with no argument is rejected with nginx.empty.directive.
        assertEquals("nginx.empty.directive", assertThrows(NutParseException.class, () -> read("a;")).getOption());
        assertEquals("unexpected.end", assertThrows(NutParseException.class, () -> read("http { a 1;")).getOption());
        // Column 5 is the stray "}" after the first directive.
        assertEquals(5, assertThrows(NutParseException.class, () -> read("a 1; } b 2;")).getArguments()[2]);
    }
}

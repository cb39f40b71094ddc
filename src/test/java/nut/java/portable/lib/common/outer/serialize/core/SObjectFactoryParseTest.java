/*
 * Checks format detection in factory.parse and conversion between formats. Plain text is read as
 * JSON. A leading "@yaml ", "@toml ", "@hcl " or "@xml " key picks another reader. toHcl renders
 * any tree as HCL text, and to converts a tree into the root type of another format.
 */
package nut.java.portable.lib.common.outer.serialize.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import nut.java.portable.lib.common.serialize.core._ISObject;
import nut.java.portable.lib.common.serialize.exception.NutSObjectUnsupportedOperationException;
import nut.java.portable.lib.common.serialize.hcl._IHCLRoot;
import nut.java.portable.lib.common.serialize.json._IJSONRoot;
import nut.java.portable.lib.common.serialize.outer.core._ISObjectFactory;
import nut.java.portable.lib.common.serialize.outer.core._ISObjectFactory.Type;
import nut.java.portable.lib.common.serialize.toml._ITOMLRoot;
import nut.java.portable.lib.common.serialize.xml._IXMLRoot;
import nut.java.portable.lib.common.serialize.yaml._IYAMLRoot;
import nut.java.portable.lib.common.text.NutParseException;

class SObjectFactoryParseTest {

    private final _ISObjectFactory factory = new SObjectFactory();

    @Test
    void parsesJsonAndWritesItAsHcl() {
        // The returned root wraps the top JSON value, which getChild exposes; its "a" array has
        // two elements.
        _ISObject tree = factory.parse("{\"a\": [1, 2], \"b\": {\"c\": \"x\"}}");
        assertTrue(tree instanceof _IJSONRoot);
        assertEquals(2, ((_ISObject) tree.getChild()).findObject("a").size());
        // HCL output puts the array on one line and the nested object in a block, with no
        // indentation by default.
        assertEquals("a = [1, 2]\nb {\nc = \"x\"\n}", factory.toHcl(tree).toString());
        assertThrows(NutParseException.class, () -> factory.parse("{\"a\": }"));
    }

    @Test
    void annotatedKeySelectsTheFormat() {
        // The "@yaml " prefix picks the YAML reader, and the rest, "a: 1", gives the same HCL as a
        // JSON {"a": 1}.
        _ISObject yaml = factory.parse("@yaml a: 1");
        assertTrue(yaml instanceof _IYAMLRoot);
        assertEquals("a = 1", factory.toHcl(yaml).toString());
        assertTrue(factory.parse("@toml a = 1") instanceof _ITOMLRoot);
        assertTrue(factory.parse("@hcl a = 1") instanceof _IHCLRoot);
        // without its space the key is not one: the text is read as JSON
        assertThrows(NutParseException.class, () -> factory.parse("@yaml\na: 1"));
        // there is no XML reader
        assertThrows(NutSObjectUnsupportedOperationException.class, () -> factory.parse("@xml <a/>"));
        // the type value gives the node of an empty input
        assertTrue(((_ISObject) factory.parse("", 8).getChild()).isObject());
        // A blank input with the default type value gives a root with no child at all.
        assertNull(factory.parse(" ").getChild());
    }

    @Test
    void convertsThroughTheTransfers() {
        _ISObject hcl = factory.parse("@hcl a = 1\nb = [true, \"x\", null]");
        // Converting the HCL tree to JSON gives a tree equal to parsing the same data as JSON.
        _ISObject json = factory.to(Type.JSON, hcl);
        assertEquals(factory.parse("{\"a\": 1, \"b\": [true, \"x\", null]}"), json);
        // Asking for HCL from a tree that is already HCL returns that tree itself, not a copy.
        assertSame(hcl, factory.toHcl(hcl));
        // Conversion to XML works even though XML cannot be parsed; rendering it back as HCL gives
        // the original values.
        _ISObject xml = factory.to(Type.XML, json);
        assertTrue(xml instanceof _IXMLRoot);
        assertEquals("a = 1\nb = [true, \"x\", null]", factory.toHcl(xml).toString());
    }
}

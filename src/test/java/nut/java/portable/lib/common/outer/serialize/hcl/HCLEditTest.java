/*
 * Builds and edits an HCL tree through the shared node API, then checks the written text. put,
 * add, replace and remove calls chain on the nodes they edit. The tests also cover a pooled string
 * node made by newSString, putSObject with and without caching, operations that a node of the
 * wrong kind rejects, and index access that turns an object into an array.
 */
package nut.java.portable.lib.common.outer.serialize.hcl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import nut.java.portable.lib.common.io.core.StringOutWriter;
import nut.java.portable.lib.common.math.BigDecimal;
import nut.java.portable.lib.common.math.BigInteger;
import nut.java.portable.lib.common.serialize.core._ISObject;
import nut.java.portable.lib.common.serialize.exception.NutSObjectCacheException;
import nut.java.portable.lib.common.serialize.exception.NutSObjectUnsupportedOperationException;
import nut.java.portable.lib.common.serialize.hcl._IHCLObject;

class HCLEditTest {

    /**
     * Writes with no options, giving the compact form the expected strings use.
     */
    static String write(_ISObject o) {
        StringOutWriter writer = new StringOutWriter();
        o.writeTo(writer);
        return writer.toString();
    }

    @Test
    void buildsAndEditsTree() {
        HCLRoot root = new HCLRoot();
        _IHCLObject o = root.putObject(false);
        // Both puts act on o, as the text at 501 shows; the bytes {1, 2} are written as their
        // Base64 form "AQI=".
        o.putInteger("a", new BigInteger("1")).putString("b", "x").putData("d", new byte[]{1, 2});
        // The array grows to [true, null], then inserting 7 at index 0 gives [7, true, null].
        _ISObject c = o.putArray("c", false).addBoolean(true).addEmpty().addInteger(0, new BigInteger("7"));
        // Replacing index 1 gives [7, "r", null], and the appended object gives a fourth element {
        // e = 2.5 }.
        c.replaceString(1, "r").addObject(false).putDecimal("e", new BigDecimal("2.5"));
        o.putObject("n", false).putString("k", "v");
        assertSame(o, o.removeObject("b", true));
        // The object inside the array is written inline, while the key n is written as a block.
        assertEquals("a = 1\nd = \"AQI=\"\nc = [7, \"r\", null, { e = 2.5 }]\nn {\nk = \"v\"\n}", write(root));
        assertEquals(3, o.findObject("c").removeObject(0, false).getTypeValue());
        assertEquals(2, o.findData("d")[1]);
    }

    @Test
    void cachePoolAndMisuse() {
        HCLRoot root = new HCLRoot();
        _IHCLObject o = root.putObject(false);
        // A pooled string node, created by the root and not yet attached anywhere.
        _IHCLObject pooled = root.newSString(true);
        pooled.setString("p");
        // With both flags false, the pooled node itself is stored under "p" and returned.
        assertSame(pooled, o.putSObject("p", pooled, false, false));
        NutSObjectCacheException e = assertThrows(NutSObjectCacheException.class, () -> o.putSObject("q", pooled, true, true));
        assertEquals("not.found", e.getOption());
        _ISObject array = o.putArray("a", false);
        // An array accepts no keyed put and no key mapping, and a string node accepts no keyed
        // put.
        assertThrows(NutSObjectUnsupportedOperationException.class, () -> array.putString("k", "v"));
        assertThrows(NutSObjectUnsupportedOperationException.class, array::mappingObjects);
        assertThrows(NutSObjectUnsupportedOperationException.class, () -> pooled.putString("k", "v"));
        // index access turns an object into an array holding it
        assertSame(pooled, o.findObject(0).findObject("p"));
        // After the index access the root holds an array whose only element is the object, now
        // written inline.
        assertEquals("[{ p = \"p\", a = [] }]", write(root));
    }

}

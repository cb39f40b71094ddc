/*
 * Checks that HCLRoot writes text that reads back to an equal tree. The output differs under the
 * HEREDOC, INLINE_SYNTAX and PRETTY options. Labelled and repeated blocks are written in a
 * different but equivalent layout.
 */
package nut.java.portable.lib.common.outer.serialize.hcl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import nut.java.portable.lib.common.io.core.StringInReader;
import nut.java.portable.lib.common.io.core.StringOutWriter;
import nut.java.portable.lib.common.serialize.hcl.HCLWriteOption;
import nut.java.portable.lib.common.text.WriteOption;
import nut.java.portable.lib.common.text._IWriteOption;

class HCLWriteTest {

    static HCLRoot read(String text) {
        HCLRoot root = new HCLRoot();
        root.readFrom(new StringInReader(text), false, 8);
        return root;
    }

    /** Writes the tree, checks the text and that reading it back gives an equal tree */
    static void assertWrites(HCLRoot root, String expected, _IWriteOption... options) {
        StringOutWriter writer = new StringOutWriter();
        root.writeTo(writer, options);
        assertEquals(expected, writer.toString());
        assertEquals(root, read(writer.toString()));
    }

    @Test
    void writesTextThatReadsBackEqual() {
        HCLRoot root = read("a = 1\nb = \"x\"\nc = [1, 2.5, true, null]\nresource \"aws\" \"web\" {\n  ami = \"x\"\n}\n"
                + "item { x = 1 }\nitem { x = 2 }\n\"odd key\" = \"tab\\t\"\n");
        // Labelled blocks come out as plain nested blocks, repeated blocks as an array of inline
        // objects, and a key that is not an identifier stays quoted, with its tab escaped.
        assertWrites(root, "a = 1\nb = \"x\"\nc = [1, 2.5, true, null]\nresource {\naws {\nweb {\nami = \"x\"\n}\n}\n}\n"
                + "item = [{ x = 1 }, { x = 2 }]\n\"odd key\" = \"tab\\t\"");
    }

    @Test
    void heredocInlineAndPrettyOptions() {
        HCLRoot root = read("t = <<EOT\nhello\n  world\nEOT\nl = [\"m\\nn\"]\no { p = {} }\n");
        // By default the heredoc becomes an escaped string, and the empty object p becomes an
        // empty block.
        assertWrites(root, "t = \"hello\\n  world\"\nl = [\"m\\nn\"]\no {\np {\n}\n}");
        // HEREDOC writes the top-level multi-line value as a heredoc, but the string inside the
        // list stays quoted.
        assertWrites(root, "t = <<EOT\nhello\n  world\nEOT\nl = [\"m\\nn\"]\no {\np {\n}\n}",
                HCLWriteOption.HEREDOC);
        // INLINE_SYNTAX wraps the whole tree in braces, with nested objects written as "= { }".
        assertWrites(root, "{ t = \"hello\\n  world\", l = [\"m\\nn\"], o = { p = {} } }",
                HCLWriteOption.INLINE_SYNTAX, HCLWriteOption.HEREDOC);
        // PRETTY indents each nesting level by two spaces.
        assertWrites(root, "t = \"hello\\n  world\"\nl = [\"m\\nn\"]\no {\n  p {\n  }\n}", WriteOption.PRETTY);
    }

}

/*
 * Checks that CSVRoot reads rows into a tree. With a header, each row becomes an object keyed by
 * the header names. Without one, keys are column0, column1 and so on. Cells are typed as integers,
 * decimals and booleans. The tests also cover a custom delimiter, a column range, and errors for
 * duplicate headers, extra cells and unclosed quotes. Expected trees are built from JSON and
 * copied into a CSVRoot, so equality compares structure alone.
 */
package nut.java.portable.lib.common.outer.serialize.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import nut.java.portable.lib.common.io.core.InReaderStringIterator;
import nut.java.portable.lib.common.io.core.StringInReader;
import nut.java.portable.lib.common.outer.serialize.json.JSONRoot;
import nut.java.portable.lib.common.serialize.csv._ICSVObject;
import nut.java.portable.lib.common.text.NutParseException;

class CSVReaderTest {

    /**
     * Uses the default reader, which the tests show reads a comma-delimited text with a header
     * row.
     */
    static CSVRoot read(String text) {
        CSVRoot root = new CSVRoot();
        root.readFrom(new StringInReader(text), false, 0);
        return root;
    }

    /**
     * Builds the CSVReader by hand to set the delimiter, header mode and column range;
     * Parameters(false, 0) passes the same two values the short overload gives readFrom.
     */
    static CSVRoot read(String text, String delimiter, boolean noHeader, int startColumn, int endColumn) {
        CSVRoot root = new CSVRoot();
        root.readFrom(new CSVReader(delimiter, noHeader, startColumn, endColumn, root,
                new InReaderStringIterator(new StringInReader(text))), new _ICSVObject._IReader.Parameters(false, 0));
        return root;
    }

    /** The tree a JSON text gives, as a CSV tree */
    static CSVRoot tree(String json) {
        CSVRoot root = new CSVRoot();
        // The JSON tree is cached into this root and then put as its content, so both sides of
        // each assertEquals are CSV roots.
        root.putSObject(root.cacheSObject(new JSONRoot().readFrom(new StringInReader(json), false, 0)), false, true);
        return root;
    }

    @Test
    void readsRowsKeyedByHeader() {
        CSVRoot expected = tree("[{\"id\": 1, \"name\": \"Ann\"}, {\"id\": 2, \"name\": \"Bob\"}]");
        // Two data rows give an array of two objects, and the cell "1" is typed as an integer like
        // JSON 1.
        assertEquals(expected, read("id,name\n1,Ann\n2,Bob\n"));
        // CRLF line breaks and a missing final newline give the same tree.
        assertEquals(expected, read("id,name\r\n1,Ann\r\n2,Bob"));
        // A single data row gives one object rather than an array of one, and a quoted cell keeps
        // its embedded newline.
        assertEquals(tree("{\"a\": 1.5, \"b\": \"x\\ny\"}"), read("a,b\n1.5,\"x\ny\"\n"));
    }

    @Test
    void noHeaderDelimiterAndColumnRange() {
        // Doubled quotes inside a quoted cell become one quote, a quoted comma stays in the value,
        // an empty cell becomes "", and true becomes a boolean.
        assertEquals(tree("[{\"column0\": \"Smith, J\", \"column1\": \"\", \"column2\": \"said \\\"hi\\\"\"}, "
                        + "{\"column0\": 7, \"column1\": 8, \"column2\": true}]"),
                read("\"Smith, J\",,\"said \"\"hi\"\"\"\n7,8,true\n", ",", true, 0, Integer.MAX_VALUE));
        // Range 1 to 3 keeps columns 1 and 2 (b and c): the start is inclusive and the end
        // exclusive.
        assertEquals(tree("[{\"b\": 2, \"c\": 3}, {\"b\": 5, \"c\": 6}]"), read("a;b;c\n1;2;3\n4;5;6\n", ";", false, 1, 3));
        // One cell with no header gives a bare scalar, not an array or object.
        assertEquals(tree("5"), read("5", ",", true, 0, Integer.MAX_VALUE));
        // a range ending before the last column
        assertEquals(tree("[{\"a\": 1, \"b\": 2}, {\"a\": 4, \"b\": \"\"}]"), read("a,b,c\n1,2,3\n4,,6\n", ",", false, 0, 2));
    }

    @Test
    void duplicatedHeaderAndExtraColumnThrow() {
        // The second "a" header is rejected with option duplicated.key.
        assertEquals("duplicated.key", assertThrows(NutParseException.class, () -> read("a,a\n1,2\n")).getOption());
        assertThrows(NutParseException.class, () -> read("a,b\n1,2,3\n"));
        // A quote opened on the last line and never closed ends the input with option
        // unexpected.end.
        assertEquals("unexpected.end", assertThrows(NutParseException.class, () -> read("a\n\"x\n")).getOption());
    }
}

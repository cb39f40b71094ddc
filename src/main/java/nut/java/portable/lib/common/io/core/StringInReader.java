/*
 * Hands out the text's chars one at a time as ints, then -1 at the end, in the manner of a Reader;
 * each instance reads its text once.
 */
package nut.java.portable.lib.common.io.core;

import nut.java.portable.lib.common.core._Object;
import nut.java.portable.lib.common.lite.io.core._L_IInReader;

/** {@link _L_IInReader} over a {@link String}. */
public class StringInReader extends _Object implements _L_IInReader {
    private final String text;
    private int index;

    public StringInReader(final String text) {
        super();
        this.text = text;
    }

    @Override
    public int read() {
        // index stops at the length, so every later call keeps returning -1.
        return this.index < this.text.length() ? this.text.charAt(this.index++) : -1;
    }
}

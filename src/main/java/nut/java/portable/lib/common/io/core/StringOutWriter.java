package nut.java.portable.lib.common.io.core;

import nut.java.portable.lib.common.core._Object;

/** {@link _IOutWriter} collecting the text in memory; {@link #toString()} returns it. */
public class StringOutWriter extends _Object implements _IOutWriter {
    private final StringBuilder builder = new StringBuilder();

    @Override
    public void write(final _IDirective directive) {
        this.builder.append(directive.text());
    }

    @Override
    public String toString() {
        return this.builder.toString();
    }
}

package nut.java.portable.lib.common.text;

import nut.java.portable.lib.common.core._Enum;

/** Write options shared by every {@link _IStringWriter}. */
public class WriteOption extends _Enum implements _IWriteOption {
    /** Indents nested bodies, see {@link _IStringWriter.Parameters#currentPrefix(boolean)}. */
    public static final WriteOption PRETTY = new WriteOption();

    protected WriteOption() {
    }
}

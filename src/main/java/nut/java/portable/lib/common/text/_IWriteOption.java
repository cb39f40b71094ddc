package nut.java.portable.lib.common.text;

import nut.java.portable.lib.common.core._I;

/** Marker of the options of a {@link _IStringWriter}. */
public interface _IWriteOption extends _I {
}

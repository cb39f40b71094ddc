package nut.java.portable.lib.common.io.core;

import nut.java.portable.lib.common.core._Helper;
import nut.java.portable.lib.common.lite.io.core._L_IOutWriter;

/** A sink of text, written through {@link Directives}. */
public interface _IOutWriter extends _L_IOutWriter {
    /** Factories of directives. */
    final class Directives extends _Helper {
        private Directives() {
        }

        /** Writes {@code text} as it is. */
        public static _L_IOutWriter._IDirective string(final String text) {
            return () -> text;
        }
    }
}

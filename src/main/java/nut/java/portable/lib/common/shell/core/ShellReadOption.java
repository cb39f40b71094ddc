package nut.java.portable.lib.common.shell.core;

import nut.java.portable.lib.common.core._Enum;
import nut.java.portable.lib.common.text._IReadOption;

/** Read options of the shell command-line readers. */
public class ShellReadOption extends _Enum implements _IReadOption {
    /**
     * The text is already expanded: only blanks split words, and only quotes and their escapes are removed.
     * The reader must then be built with {@code isPlain = false}.
     */
    public static final ShellReadOption EXPANDED = new ShellReadOption();

    protected ShellReadOption() {
    }
}

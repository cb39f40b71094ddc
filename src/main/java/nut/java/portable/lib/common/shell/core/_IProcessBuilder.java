package nut.java.portable.lib.common.shell.core;

import nut.java.portable.lib.common.util.collection.core._IList;

/** Target of the shell command-line readers: the arguments of one process. */
public interface _IProcessBuilder {
    /** The live, mutable list of arguments. */
    _IList<String> command();
}

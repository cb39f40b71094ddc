/*
 * Keeps one mutable argument list per builder, created empty with the instance and filled by
 * callers through command().
 */
package nut.java.portable.lib.common.shell.core;

import nut.java.portable.lib.common.core._Object;
import nut.java.portable.lib.common.util.collection.core._IList;
import nut.java.portable.lib.common.util.collection.handler._HandlerCollection;

/** {@link _IProcessBuilder} holding the argument list of a command. */
public class CommandProcessBuilder extends _Object implements _IProcessBuilder {
    private final _IList<String> command = _HandlerCollection.factory().newArrayList();

    @Override
    public _IList<String> command() {
        // The field itself is returned, so a caller's additions change this builder's command.
        return this.command;
    }
}

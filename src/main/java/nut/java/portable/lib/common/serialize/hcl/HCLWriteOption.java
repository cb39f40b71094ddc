/*
 * Declares two HCL write options, HEREDOC and INLINE_SYNTAX, as fixed constants of an enum-like
 * class that plugs into any place taking an _IWriteOption.
 */
package nut.java.portable.lib.common.serialize.hcl;

import nut.java.portable.lib.common.core._Enum;
import nut.java.portable.lib.common.text._IWriteOption;

public class HCLWriteOption extends _Enum implements _IWriteOption {

    public static final HCLWriteOption HEREDOC = new HCLWriteOption();
    public static final HCLWriteOption INLINE_SYNTAX = new HCLWriteOption();

    protected HCLWriteOption() {
    }

}

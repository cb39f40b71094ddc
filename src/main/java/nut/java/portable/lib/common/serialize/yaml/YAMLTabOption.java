package nut.java.portable.lib.common.serialize.yaml;

import nut.java.portable.lib.common.core._Enum;
import nut.java.portable.lib.common.text._IReadOption;

/** Which characters indent a line: spaces only (YAML 1.2, the default), or spaces and tabs (one column each). */
public class YAMLTabOption extends _Enum implements _IReadOption {

    public static final YAMLTabOption SPACE = new YAMLTabOption();
    public static final YAMLTabOption TAB = new YAMLTabOption();

    protected YAMLTabOption() {
    }

}

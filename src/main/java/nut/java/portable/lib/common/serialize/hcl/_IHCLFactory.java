/*
 * Declares a factory contract whose single operation creates a new HCL root object.
 */
package nut.java.portable.lib.common.serialize.hcl;

import nut.java.portable.lib.common.core._IFactory;
import nut.java.portable.reflect.common.AccessPoint;

public interface _IHCLFactory extends _IFactory {

    @AccessPoint
    _IHCLRoot newHclRoot();

}

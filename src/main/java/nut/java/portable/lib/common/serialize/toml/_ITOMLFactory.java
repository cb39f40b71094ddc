/*
 * Declares the single factory method that yields a root for reading and building TOML trees.
 */
package nut.java.portable.lib.common.serialize.toml;

import nut.java.portable.lib.common.core._IFactory;
import nut.java.portable.reflect.common.AccessPoint;

public interface _ITOMLFactory extends _IFactory {

    @AccessPoint
    _ITOMLRoot newTomlRoot();

}

/*
 * Declares the single factory method that yields a root for reading and building YAML trees.
 */
package nut.java.portable.lib.common.serialize.yaml;

import nut.java.portable.lib.common.core._IFactory;
import nut.java.portable.reflect.common.AccessPoint;

public interface _IYAMLFactory extends _IFactory {

    @AccessPoint
    _IYAMLRoot newYamlRoot();

}

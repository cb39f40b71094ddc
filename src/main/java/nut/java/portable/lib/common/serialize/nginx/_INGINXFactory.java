/*
 * Declares the single factory method that yields a root for reading and building NGINX
 * configuration trees.
 */
package nut.java.portable.lib.common.serialize.nginx;

import nut.java.portable.lib.common.core._IFactory;
import nut.java.portable.reflect.common.AccessPoint;

public interface _INGINXFactory extends _IFactory {

    @AccessPoint
    _INGINXRoot newNginxRoot();

}

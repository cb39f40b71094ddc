/*
 * Marks an HCL object that also acts as a serialized-object root.
 */
package nut.java.portable.lib.common.serialize.hcl;

import nut.java.portable.lib.common.serialize.core._ISObjectRoot;

public interface _IHCLRoot extends _IHCLObject, _ISObjectRoot< _IHCLObject > {

}

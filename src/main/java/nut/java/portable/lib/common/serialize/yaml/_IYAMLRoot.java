/*
 * A YAML root is itself a YAML node, and every node it reads, creates, converts or pools is typed
 * as a YAML node.
 */
package nut.java.portable.lib.common.serialize.yaml;

import nut.java.portable.lib.common.serialize.core._ISObjectRoot;

public interface _IYAMLRoot extends _IYAMLObject, _ISObjectRoot< _IYAMLObject > {

}

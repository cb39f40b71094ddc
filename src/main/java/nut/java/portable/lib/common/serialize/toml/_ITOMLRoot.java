/*
 * A TOML root is itself a TOML node, and every node it reads, creates, converts or pools is typed
 * as a TOML node.
 */
package nut.java.portable.lib.common.serialize.toml;

import nut.java.portable.lib.common.serialize.core._ISObjectRoot;

public interface _ITOMLRoot extends _ITOMLObject, _ISObjectRoot< _ITOMLObject > {

}

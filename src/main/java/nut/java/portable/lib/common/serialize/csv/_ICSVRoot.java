/*
 * A CSV root is itself a CSV node, and every node it reads, creates, converts or pools is typed as
 * a CSV node.
 */
package nut.java.portable.lib.common.serialize.csv;

import nut.java.portable.lib.common.serialize.core._ISObjectRoot;

public interface _ICSVRoot extends _ICSVObject, _ISObjectRoot< _ICSVObject > {

}

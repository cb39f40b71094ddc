/*
 * A JSON root is itself a JSON node, and every node it reads, creates, converts or pools is typed
 * as a JSON node.
 */
package nut.java.portable.lib.common.serialize.json;

import nut.java.portable.lib.common.serialize.core._ISObjectRoot;

public interface _IJSONRoot extends _IJSONObject, _ISObjectRoot< _IJSONObject > {

}

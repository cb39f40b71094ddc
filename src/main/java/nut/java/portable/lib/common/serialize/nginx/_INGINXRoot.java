/*
 * An NGINX root is itself an NGINX node, and every node it reads, creates, converts or pools is
 * typed as an NGINX node.
 */
package nut.java.portable.lib.common.serialize.nginx;

import nut.java.portable.lib.common.serialize.core._ISObjectRoot;

public interface _INGINXRoot extends _INGINXObject, _ISObjectRoot< _INGINXObject > {

}

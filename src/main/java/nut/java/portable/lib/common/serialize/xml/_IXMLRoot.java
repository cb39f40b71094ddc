/*
 * An XML root is itself an XML node, and every node it creates, converts or pools is typed as an
 * XML node.
 */
package nut.java.portable.lib.common.serialize.xml;

import nut.java.portable.lib.common.serialize.core._ISObjectRoot;

public interface _IXMLRoot extends _IXMLObject, _ISObjectRoot< _IXMLObject > {

}

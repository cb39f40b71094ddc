package nut.java.portable.lib.common.serialize.xml;

import nut.java.portable.lib.common.serialize.core._ITypedSObject;

/**
 * A node of an XML tree. There is no XML reader or writer: XML trees are built in code or converted from
 * other formats, and written by converting them to HCL.
 */
public interface _IXMLObject extends _ITypedSObject< _IXMLObject > {

}

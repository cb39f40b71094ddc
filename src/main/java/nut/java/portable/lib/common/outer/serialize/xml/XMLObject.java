package nut.java.portable.lib.common.outer.serialize.xml;

import nut.java.portable.lib.common.outer.serialize.core.CommonSObjectNode;
import nut.java.portable.lib.common.serialize.xml._IXMLObject;
import nut.java.portable.lib.common.serialize.xml._IXMLRoot;

/**
 * An XML node of any type, built in code or converted from another format.
 */
public class XMLObject extends CommonSObjectNode< _IXMLObject, _IXMLRoot > implements _IXMLObject {

	public XMLObject(_IXMLRoot root, int typeValue) {
		super(root, typeValue);
	}
}

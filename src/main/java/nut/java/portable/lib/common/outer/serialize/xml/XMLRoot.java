/*
 * Gives the XML format a root whose nodes are XMLObject instances, so trees can be built in code
 * or received through the inherited transfer. Reading text is refused.
 */
package nut.java.portable.lib.common.outer.serialize.xml;

import nut.java.portable.lib.common.lite.io.core._L_IInReader;
import nut.java.portable.lib.common.outer.serialize.core.CommonSObjectRoot;
import nut.java.portable.lib.common.serialize.xml._IXMLObject;
import nut.java.portable.lib.common.serialize.xml._IXMLRoot;
import nut.java.portable.lib.common.text._IReadOption;

/**
 * The root of an XML tree. There is no XML reader: reading text throws
 * {@link nut.java.portable.lib.common.serialize.exception.NutSObjectUnsupportedOperationException}.
 */
public class XMLRoot extends CommonSObjectRoot< _IXMLObject, _IXMLRoot > implements _IXMLRoot {

	@Override
	protected _IXMLObject newInstance(int typeValue) {
		// Each node of type 1 to 8 is an XMLObject owned by this root.
		return new XMLObject(this, typeValue);
	}

	@Override
	public _IXMLObject readFrom(_L_IInReader reader, boolean cache, int defaultTypeValue, _IReadOption... options) {
		// Throws at once; the reader, the cache flag and the options are not touched.
		throw unsupported("readFrom(_L_IInReader, boolean, int, _IReadOption...)");
	}
}

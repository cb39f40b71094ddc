/*
 * Reads the content of a JSON array or object: each parsed value is added, or put under its popped
 * key, then reads its own content, until signal 1 ends this container. A leaf returns at once.
 */
package nut.java.portable.lib.common.outer.serialize.json;

import nut.java.portable.lib.common.outer.serialize.core.CommonSObjectNode;
import nut.java.portable.lib.common.serialize.json._IJSONObject;
import nut.java.portable.lib.common.serialize.json._IJSONRoot;

/**
 * A JSON node of any type; arrays and objects read their content.
 */
public class JSONObject extends CommonSObjectNode< _IJSONObject, _IJSONRoot > implements _IJSONObject {

	public JSONObject(_IJSONRoot root, int typeValue) {
		super(root, typeValue);
	}

	@Override
	public _IJSONObject readFrom(_IJSONObject._IReader reader, _IJSONObject._IReader.Parameters parameters) {
		if (isLeaf()) return this;
		while (reader.hasNext()) {
			// Parsing with this node as target lets the reader attach what it finds here.
			int flags = reader.parse(this, parameters);
			if (reader.containsSignal(flags, 2097152)) {
				(isArray() ? addNode(reader.popTarget(), false) : putNode(reader.popKey(), reader.popTarget(), false))
						.readFrom(reader, parameters);
			}
			if (reader.containsSignal(flags, 1)) {
				return this;
			}
		}
		// Input that ends before signal 1 fails as an unexpected end.
		throw reader.newException(reader.newExceptionParameters().setUnexpectedEndOption());
	}
}

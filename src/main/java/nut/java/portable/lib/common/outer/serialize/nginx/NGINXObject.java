package nut.java.portable.lib.common.outer.serialize.nginx;

import nut.java.portable.lib.common.outer.serialize.core.CommonSObjectNode;
import nut.java.portable.lib.common.serialize.nginx._INGINXObject;
import nut.java.portable.lib.common.serialize.nginx._INGINXRoot;
import nut.java.portable.lib.common.util.map.core._IMap;
import nut.java.portable.lib.common.util.map.handler._HandlerMap;

/**
 * An nginx node of any type. A block maps each directive name to its value: one argument, the array of its
 * arguments (a block after arguments is the last one), or the array of its occurrences when it is repeated.
 */
public class NGINXObject extends CommonSObjectNode< _INGINXObject, _INGINXRoot > implements _INGINXObject {

	public NGINXObject(_INGINXRoot root, int typeValue) {
		super(root, typeValue);
	}

	@Override
	public _INGINXObject readFrom(_INGINXObject._IReader reader, _INGINXObject._IReader.Parameters parameters) {
		if (isLeaf()) return this;
		_IMap< String, NGINXObject > occurrences = _HandlerMap.factory().newHashMap();
		NGINXObject values = null;
		while (reader.hasNext()) {
			int flags = reader.parse(this, parameters);
			if (reader.containsSignal(flags, 1024)) values = null;
			if (reader.containsSignal(flags, 2097152)) {
				if (reader.hasExitState()) throw reader.newException(reader.newExceptionParameters().setUnexpectedEndOption());
				_INGINXObject node = reader.popTarget();
				if (!reader.containsSignal(flags, 0x800000)) {
					// the first value of a directive, or its block
					String key = reader.popKey();
					NGINXObject occurrence = occurrences.find(key);
					if (findObject(key) == null) {
						putNode(key, node, false);
					} else {
						if (occurrence == null) {
							occurrence = new NGINXObject(root(), 7);
							occurrence.addNode(findObject(key), false);
							putNode(key, occurrence, false);
							occurrences.put(key, occurrence);
						}
						occurrence.addNode(node, false);
					}
				} else {
					if (reader.containsSignal(flags, 0x400000)) {
						// the second value: the single value becomes the array of values
						String key = reader.popLastKey();
						NGINXObject occurrence = occurrences.find(key);
						values = new NGINXObject(root(), 7);
						if (occurrence == null) {
							putNode(key, values.addNode(findObject(key), true), false);
						} else {
							occurrence.replaceNode(occurrence.size() - 1, values.addNode(occurrence.findObject(occurrence.size() - 1), true), false);
						}
					}
					if (values == null) throw reader.newException(reader.newExceptionParameters());
					values.addNode(node, false);
				}
				node.readFrom(reader, parameters);
			}
			if (reader.containsSignal(flags, 1)) return this;
		}
		if (reader.hasExitState()) return this;
		throw reader.newException(reader.newExceptionParameters().setUnexpectedEndOption());
	}
}

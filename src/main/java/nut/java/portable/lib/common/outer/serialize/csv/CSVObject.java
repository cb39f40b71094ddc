package nut.java.portable.lib.common.outer.serialize.csv;

import nut.java.portable.lib.common.outer.serialize.core.CommonSObjectNode;
import nut.java.portable.lib.common.serialize.csv._ICSVObject;
import nut.java.portable.lib.common.serialize.csv._ICSVRoot;
import nut.java.portable.lib.common.text.TokenInstructions;

/**
 * A CSV node of any type. A row object reads its fields; the first row turns into the array of rows when a
 * second row begins.
 */
public class CSVObject extends CommonSObjectNode<_ICSVObject, _ICSVRoot> implements _ICSVObject {

	public CSVObject(_ICSVRoot root, int typeValue) {
		super(root, typeValue);
	}

	@Override
	public _ICSVObject readFrom(_ICSVObject._IReader reader, _ICSVObject._IReader.Parameters parameters) {
		if (isLeaf()) return this;
		while (true) {
			int flags = parseNext(reader, this, parameters);
			if (flags < 0) return this;
			if (reader.containsSignal(flags, 0x400000)) toArray();
			if (reader.containsSignal(flags, 0x200000)) {
				if (isArray()) {
					addNode(reader.popTarget(), false).readFrom(reader, parameters);
				} else {
					putNode(reader.popKey(), reader.popTarget(), false);
				}
			}
			if (reader.containsSignal(flags, 1)) return this;
		}
	}

	/** Parses the next token; at the end of input ends a last row that has no newline; -1 when all is read */
	static int parseNext(_ICSVObject._IReader reader, _ICSVObject target, _ICSVObject._IReader.Parameters parameters) {
		if (reader.hasNext()) return reader.parse(target, parameters);
		if (reader.isPossiblyMalformed()) {
			return reader.newRootAction(TokenInstructions.ofCharacter('\n')).parse(target, parameters);
		}
		return -1;
	}
}

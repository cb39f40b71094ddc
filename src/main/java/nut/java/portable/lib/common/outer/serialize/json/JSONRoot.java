/*
 * Reads one JSON document into this root. Tokens are parsed with no target until one signals a new
 * node (2097152); that node reads its own content, and finish is run on what follows.
 * finalizeParse then pools the node or makes it the child.
 */
package nut.java.portable.lib.common.outer.serialize.json;

import nut.java.portable.lib.common.io.core.InReaderStringIterator;
import nut.java.portable.lib.common.lite.io.core._L_IInReader;
import nut.java.portable.lib.common.outer.serialize.core.CommonSObjectRoot;
import nut.java.portable.lib.common.serialize.json._IJSONObject;
import nut.java.portable.lib.common.serialize.json._IJSONRoot;
import nut.java.portable.lib.common.text._IReadOption;

/**
 * The root of a JSON tree. Reading text uses a reader without comments; to allow them, build
 * {@code new JSONReader(true, root, iterator)} and call {@link #readFrom(_IJSONObject._IReader, _IJSONObject._IReader.Parameters)}.
 */
public class JSONRoot extends CommonSObjectRoot< _IJSONObject, _IJSONRoot > implements _IJSONRoot {

	@Override
	protected _IJSONObject newInstance(int typeValue) {
		return new JSONObject(this, typeValue);
	}

	@Override
	public _IJSONObject readFrom(_L_IInReader reader, boolean cache, int defaultTypeValue, _IReadOption... options) {
		return readFrom(new JSONReader(false, this, new InReaderStringIterator(reader)),
				new _IJSONObject._IReader.Parameters(cache, defaultTypeValue, options));
	}

	@Override
	public _IJSONObject readFrom(_IJSONObject._IReader reader, _IJSONObject._IReader.Parameters parameters) {
		try {
			do {
				if (!reader.hasNext()) {
					// Input that runs out before any node signal gives a node of the default type
					// value, or null when that value is outside 1 to 8.
					return finalizeParse(null, parameters);
				}
			} while (!reader.containsSignal(reader.parse(null, parameters), 2097152));
			_IJSONObject target = reader.popTarget().readFrom(reader, parameters);
			// The result of finish is ignored here; the node read above is the one passed on.
			reader.finish(null, parameters);
			return finalizeParse(target, parameters);
		} catch (Exception e) {
			// Every failure, parse errors included, leaves as the exception the reader's
			// newException builds.
			throw reader.newException(e);
		}
	}
}

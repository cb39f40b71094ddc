/*
 * Reads one nginx configuration into this root. Tokens are parsed with no target until one gives
 * signal 1024 or 2097152. On 1024 a new uncached object reads the whole main context; on 2097152
 * the popped node is the result on its own. The reader must then be in its exit state, and finish
 * and finalizeParse settle the node.
 */
package nut.java.portable.lib.common.outer.serialize.nginx;

import nut.java.portable.lib.common.io.core.InReaderStringIterator;
import nut.java.portable.lib.common.lite.io.core._L_IInReader;
import nut.java.portable.lib.common.outer.serialize.core.CommonSObjectRoot;
import nut.java.portable.lib.common.serialize.nginx._INGINXObject;
import nut.java.portable.lib.common.serialize.nginx._INGINXRoot;
import nut.java.portable.lib.common.text._IReadOption;

/**
 * The root of an nginx configuration: the object of the main context (or a lone value).
 */
public class NGINXRoot extends CommonSObjectRoot< _INGINXObject, _INGINXRoot > implements _INGINXRoot {

	@Override
	protected _INGINXObject newInstance(int typeValue) {
		return new NGINXObject(this, typeValue);
	}

	@Override
	public _INGINXObject readFrom(_L_IInReader reader, boolean cache, int defaultTypeValue, _IReadOption... options) {
		return readFrom(new NGINXReader(this, new InReaderStringIterator(reader)),
				new _INGINXObject._IReader.Parameters(cache, defaultTypeValue, options));
	}

	@Override
	public _INGINXObject readFrom(_INGINXObject._IReader reader, _INGINXObject._IReader.Parameters parameters) {
		try {
			int flags;
			do {
				if (!reader.hasNext()) {
					return finalizeParse(null, parameters);
				}
				// Signal 1 at this level has no block to close.
				flags = reader.parse(null, parameters);
				// a stray '}' (reported at itself)
				if (reader.containsSignal(flags, 1)) { reader.prev(); throw reader.newException(reader.newExceptionParameters()); }
			} while (!reader.containsSignal(flags, 1024) && !reader.containsSignal(flags, 2097152));
			_INGINXObject target = reader.containsSignal(flags, 1024)
					? newSObject(false).readFrom(reader, parameters) : reader.popTarget();
			// Anything left after the node is an error; prev steps back so the report points at
			// that token.
			if (!reader.hasExitState()) { reader.prev(); throw reader.newException(reader.newExceptionParameters()); }
			return finalizeParse(reader.finish(target, parameters), parameters);
		} catch (Exception e) {
			// Each exception, including those thrown above, is passed to the reader's
			// newException.
			throw reader.newException(e);
		}
	}
}

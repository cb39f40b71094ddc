package nut.java.portable.lib.common.outer.serialize.csv;

import nut.java.portable.lib.common.io.core.InReaderStringIterator;
import nut.java.portable.lib.common.lite.io.core._L_IInReader;
import nut.java.portable.lib.common.outer.serialize.core.CommonSObjectRoot;
import nut.java.portable.lib.common.serialize.csv._ICSVObject;
import nut.java.portable.lib.common.serialize.csv._ICSVRoot;
import nut.java.portable.lib.common.text._IReadOption;

/**
 * The root of a CSV tree: the array of row objects, the row object of a single row, or a lone value.
 * Reading text uses {@code ","} with a header row and every column; other settings go through
 * {@code new CSVReader(delimiter, noHeader, startColumn, endColumn, root, iterator)} and
 * {@link #readFrom(_ICSVObject._IReader, _ICSVObject._IReader.Parameters)}.
 */
public class CSVRoot extends CommonSObjectRoot<_ICSVObject, _ICSVRoot> implements _ICSVRoot {

	@Override
	protected _ICSVObject newInstance(int typeValue) {
		return new CSVObject(this, typeValue);
	}

	@Override
	public _ICSVObject readFrom(_L_IInReader reader, boolean cache, int defaultTypeValue, _IReadOption... options) {
		return readFrom(new CSVReader(",", false, 0, Integer.MAX_VALUE, this, new InReaderStringIterator(reader)),
				new _ICSVObject._IReader.Parameters(cache, defaultTypeValue, options));
	}

	@Override
	public _ICSVObject readFrom(_ICSVObject._IReader reader, _ICSVObject._IReader.Parameters parameters) {
		try {
			int flags;
			if (!reader.hasNext()) {
				return finalizeParse(null, parameters);
			}
			do {
				if ((flags = CSVObject.parseNext(reader, null, parameters)) < 0) {
					return finalizeParse(null, parameters);
				}
			} while (!reader.containsSignal(flags, 0x200000));
			_ICSVObject target = reader.popTarget().readFrom(reader, parameters);
			return finalizeParse(reader.finish(target, parameters), parameters);
		} catch (Exception e) {
			throw reader.newException(e);
		}
	}
}

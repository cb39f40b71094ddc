/*
 * Base for HCL value nodes. Each node keeps the root it was built for, reports isHcl() as true,
 * and serializes itself by wrapping the given writer in an HCLWriter with parameters built from
 * the write options.
 */
package nut.java.portable.lib.common.outer.serialize.hcl;

import nut.java.portable.lib.common.lite.io.core._L_IOutWriter;
import nut.java.portable.lib.common.outer.serialize.core.CommonSObject;
import nut.java.portable.lib.common.serialize.hcl._IHCLObject;
import nut.java.portable.lib.common.serialize.hcl._IHCLRoot;
import nut.java.portable.lib.common.text._IWriteOption;

public abstract class CommonHCLObject extends CommonSObject<_IHCLObject, _IHCLObject, _IHCLRoot> implements _IHCLObject {
	private final _IHCLRoot root;

	public CommonHCLObject(_IHCLRoot root) {
		this.root = root;
	}

	@Override
	public _IHCLRoot root() {
		return this.root;
	}

	@Override
	public boolean isHcl() {
		return true;
	}

	@Override
	public void writeTo(_L_IOutWriter writer, _IWriteOption... options) {
		this.writeTo(new HCLWriter(writer), new _IHCLObject._IWriter.Parameters(options));
	}

	@Override
	protected _IHCLObject select(_IHCLObject o, boolean returnThis) {
		// Returns this node when returnThis is set, and the given object otherwise.
		return returnThis ? this : o;
	}
}

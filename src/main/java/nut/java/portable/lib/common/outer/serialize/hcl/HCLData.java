/*
 * Holds a nullable byte array as an HCL value. getString converts it with _ISObject.fromData, and
 * equals and hashCode compare array contents between instances of the same runtime class.
 */
package nut.java.portable.lib.common.outer.serialize.hcl;

import nut.java.portable.lib.common.serialize.core._ISObject;
import nut.java.portable.lib.common.serialize.hcl._IHCLObject;
import nut.java.portable.lib.common.serialize.hcl._IHCLRoot;
import nut.java.portable.lib.common.util.array.handler._HandlerArray;
import nut.java.portable.lib.common.util.optional.Optional;

public class HCLData extends CommonHCLObject {
	private byte[] value;

	@Override
	public int getTypeValue() {
		return 6;
	}

	@Override
	public String getString() {
		return Optional.ofNullable(this.value).map(_ISObject::fromData).orElseNull();
	}

	@Override
	public byte[] getData() {
		return this.value;
	}

	@Override
	public _IHCLObject setData(byte[] value) {
		// The array reference itself is stored, and getData returns that same reference.
		this.value = value;
		return this;
	}

	public HCLData(_IHCLRoot root) {
		super(root);
	}

	@Override
	public boolean isNull() {
		return this.value == null;
	}

	@Override
	public boolean equals(Object o) {
		return this == o || Optional.ofNullable(o).filterEqualsCast(this.getClazz())
				.filter(other -> _HandlerArray.equals(this.value, ((HCLData) other).value))
				.isPresent();
	}

	@Override
	public int hashCode() {
		return _HandlerArray.hashCode(this.value);
	}
}

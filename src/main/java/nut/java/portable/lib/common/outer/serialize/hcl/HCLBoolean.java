/*
 * Holds a nullable Boolean as an HCL value. getString renders it as text or returns null, and two
 * instances are equal when they have the same runtime class and equal values, consistent with
 * hashCode, which hashes the value.
 */
package nut.java.portable.lib.common.outer.serialize.hcl;

import nut.java.portable.lib.common.handler._HandlerObject;
import nut.java.portable.lib.common.lite.outer.handler._L_HandlerString;
import nut.java.portable.lib.common.serialize.hcl._IHCLObject;
import nut.java.portable.lib.common.serialize.hcl._IHCLRoot;
import nut.java.portable.lib.common.util.optional.Optional;

public class HCLBoolean extends CommonHCLObject {
	private Boolean value;

	@Override
	public int getTypeValue() {
		return 2;
	}

	@Override
	public Boolean getBoolean() {
		return this.value;
	}

	@Override
	public String getString() {
		return Optional.ofNullable(this.value).map(_L_HandlerString::valueOf).orElseNull();
	}

	@Override
	public _IHCLObject setBoolean(Boolean value) {
		this.value = value;
		return this;
	}

	public HCLBoolean(_IHCLRoot root) {
		super(root);
	}

	@Override
	public boolean isNull() {
		// A boolean that was never set, or was set to null, reads as null.
		return this.value == null;
	}

	@Override
	public boolean equals(Object o) {
		return this == o || Optional.ofNullable(o).filterEqualsCast(this.getClazz())
				.filter(other -> _HandlerObject.equals(this.value, ((HCLBoolean) other).value))
				.isPresent();
	}

	@Override
	public int hashCode() {
		return _HandlerObject.hash(this.value);
	}
}

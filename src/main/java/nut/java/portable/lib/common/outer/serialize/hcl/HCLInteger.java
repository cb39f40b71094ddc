/*
 * Holds a nullable BigInteger as an HCL value that can also be read as a BigDecimal and as text; a
 * null value makes those getters return null.
 */
package nut.java.portable.lib.common.outer.serialize.hcl;

import nut.java.portable.lib.common.handler._HandlerObject;
import nut.java.portable.lib.common.lite.math._L_IBigInteger;
import nut.java.portable.lib.common.lite.outer.handler._L_HandlerString;
import nut.java.portable.lib.common.math.BigDecimal;
import nut.java.portable.lib.common.math.BigInteger;
import nut.java.portable.lib.common.serialize.hcl._IHCLObject;
import nut.java.portable.lib.common.serialize.hcl._IHCLRoot;
import nut.java.portable.lib.common.util.optional.Optional;

public class HCLInteger extends CommonHCLObject {
	private BigInteger value;

	@Override
	public int getTypeValue() {
		return 3;
	}

	@Override
	public BigInteger getInteger() {
		return this.value;
	}

	@Override
	public BigDecimal getDecimal() {
		return Optional.ofNullable(this.value).map(BigDecimal::new).orElseNull();
	}

	@Override
	public String getString() {
		return Optional.ofNullable(this.value).map(_L_HandlerString::valueOf).orElseNull();
	}

	@Override
	public _IHCLObject setInteger(_L_IBigInteger value) {
		// The incoming _L_IBigInteger is cast with _HandlerObject.cast to this package's
		// BigInteger before it is stored.
		this.value = _HandlerObject.cast(value);
		return this;
	}

	public HCLInteger(_IHCLRoot root) {
		super(root);
	}

	@Override
	public boolean isNull() {
		return this.value == null;
	}

	@Override
	public boolean equals(Object o) {
		// An instance is equal only to an instance of the same runtime class that holds an equal
		// value; hashCode hashes that same value, so the two methods agree.
		return this == o || Optional.ofNullable(o).filterEqualsCast(this.getClazz())
				.filter(other -> _HandlerObject.equals(this.value, ((HCLInteger) other).value))
				.isPresent();
	}

	@Override
	public int hashCode() {
		return _HandlerObject.hash(this.value);
	}
}

/*
 * An HCL value with no content: every getter returns null, isNull() returns true, and all
 * instances of the same runtime class are equal.
 */
package nut.java.portable.lib.common.outer.serialize.hcl;

import nut.java.portable.lib.common.math.BigDecimal;
import nut.java.portable.lib.common.math.BigInteger;
import nut.java.portable.lib.common.serialize.hcl._IHCLRoot;
import nut.java.portable.lib.common.util.optional.Optional;

public class HCLEmpty extends CommonHCLObject {
	@Override
	public int getTypeValue() {
		return 1;
	}

	@Override
	public String getString() {
		return null;
	}

	@Override
	public Boolean getBoolean() {
		return null;
	}

	@Override
	public byte[] getData() {
		return null;
	}

	@Override
	public BigInteger getInteger() {
		return null;
	}

	@Override
	public BigDecimal getDecimal() {
		return null;
	}

	public HCLEmpty(_IHCLRoot root) {
		super(root);
	}

	@Override
	public boolean isNull() {
		return true;
	}

	@Override
	public boolean equals(Object o) {
		return this == o || Optional.ofNullable(o).filterEqualsCast(this.getClazz()).isPresent();
	}

	@Override
	public int hashCode() {
		// Hashes the runtime class, so all instances that are equal share one hash code.
		return this.getClazz().hashCode();
	}
}

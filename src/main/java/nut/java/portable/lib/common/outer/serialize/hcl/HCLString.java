/*
 * Holds a single string value as an HCL node with type value 5, the key that the HCL transfer and
 * writer tables map to their string actions. The boolean, byte-data, decimal and integer getters
 * each derive their result from the stored string on demand. Each conversion is wrapped in
 * Optional so that a null value is not handed to the converter. Equality and hashing use only the
 * stored string, and setString returns the same instance so calls can be chained.
 */
package nut.java.portable.lib.common.outer.serialize.hcl;

import nut.java.portable.lib.common.handler._HandlerObject;
import nut.java.portable.lib.common.lite.outer.handler._L_HandlerBoolean;
import nut.java.portable.lib.common.math.BigDecimal;
import nut.java.portable.lib.common.math.BigInteger;
import nut.java.portable.lib.common.serialize.core._ISObject;
import nut.java.portable.lib.common.serialize.hcl._IHCLObject;
import nut.java.portable.lib.common.serialize.hcl._IHCLRoot;
import nut.java.portable.lib.common.util.optional.Optional;

public class HCLString extends CommonHCLObject {
    private String value;

    @Override
    public int getTypeValue() {
        // Matches key 5 in HCLTransfer and HCLWriter, which routes this node to
        // newSString/transferSString and writeString.
        return 5;
    }

    @Override
    public String getString() {
        return value;
    }

    @Override
    public Boolean getBoolean() {
        return Optional.ofNullable(value)
                .map(_L_HandlerBoolean::valueOf)
                .orElseNull();
    }

    @Override
    public byte[] getData() {
        return Optional.ofNullable(value)
                .map(_ISObject::toData)
                .orElseNull();
    }

    @Override
    public BigDecimal getDecimal() {
        return Optional.ofNullable(value)
                .map(BigDecimal::new)
                .orElseNull();
    }

    @Override
    public BigInteger getInteger() {
        return Optional.ofNullable(value)
                .map(BigInteger::new)
                .orElseNull();
    }

    @Override
    public _IHCLObject setString(String value) {
        this.value = value;
        return this;
    }

    public HCLString(_IHCLRoot root) {
        super(root);
    }

    @Override
    public boolean isNull() {
        return value == null;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        return Optional.ofNullable(object)
                .filterEqualsCast(getClazz())
                .filter(other -> _HandlerObject.equals(value, ((HCLString) other).value))
                .isPresent();
    }

    @Override
    public int hashCode() {
        // Hashes only value, the same field that equals compares, so equal nodes also hash alike.
        return _HandlerObject.hash(value);
    }
}

package com.vmware.cloudclient.domain;

import com.vmware.vcac.platform.content.literals.IntegerLiteral;
import com.vmware.vcac.platform.content.literals.Literal;
import com.vmware.vcac.platform.content.literals.LiteralUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class CatalogProperty {

	public String key;

	public String value;

	public String required;

	public String dataType;

	public Boolean providerProperty;

	/** {@inheritDoc} */
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	/**
	 * Returns a hash code value based on key string.
	 * @return hash code
	 */
	@Override
	public int hashCode() {
		// Must stay consistent with equals. Both use the key alone, so a set holds one property
		// per key.
		return key == null ? 0 : key.hashCode();
	}

	/**
	 * Determines equality based on the key.
	 * @param obj The object to compare this CatalogProperty against
	 * @return true if the given object is a CatalogProperty with the same key, false otherwise
	 */
	@Override
	public boolean equals(final Object obj) {
		boolean equalTo = false;
		if (obj instanceof CatalogProperty) {
			final CatalogProperty that = (CatalogProperty) obj;
			// Two null keys compare equal; value, dataType and providerProperty are ignored.
			equalTo = StringUtils.equals(this.key, that.key);
		}
		return equalTo;
	}


    public Literal toLiteral()
    {
        Literal literal=null;
        // Only the exact text "integer" selects the numeric path; a null or any other dataType
        // goes to LiteralUtil.
        if(CatalogPropertyEnum.INTEGER.toString().equals(this.dataType))
        {
            // Long.parseLong throws NumberFormatException for a null or non-numeric value.
            literal=new IntegerLiteral(Long.parseLong(this.value));
        }
        else
        {
            literal=LiteralUtil.fromConstantValue(this.value);
        }
        return literal;
    }
}

/*
 * Lower-case data-type names; toString returns this text, which CatalogProperty.toLiteral matches
 * against its dataType.
 */
package com.vmware.cloudclient.domain;

public enum CatalogPropertyEnum {
    INTEGER("integer"), STRING("string");

    private final String property;

    private CatalogPropertyEnum(String property)
    {
        this.property = property;
    }

    @Override
    public String toString()
    {
        return property;
    }
}

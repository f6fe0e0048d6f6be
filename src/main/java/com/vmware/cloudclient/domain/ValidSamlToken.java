/*
 * Pairs a SAML token string with a Boolean flag that may also be null.
 */
package com.vmware.cloudclient.domain;

public class ValidSamlToken {
    public Boolean IsValid;
    public String Token;
}

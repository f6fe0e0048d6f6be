/*
 * Stand-in for the single sign-on client library (not available here): a signed SAML token,
 * which only RestHelper's unused SAML header method names.
 */
package com.vmware.vim.sso.client;

public interface SamlToken {
    String toXml();
}

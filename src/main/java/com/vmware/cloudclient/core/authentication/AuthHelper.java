/*
 * Joins user and password as "user:pass", encodes that with Base64 using the platform default
 * charset, and returns the encoded text.
 */
package com.vmware.cloudclient.core.authentication;

import com.vmware.vim.sso.client.util.codec.Base64;

public class AuthHelper {
    
    public static String GetBaseEncodedCredentials(String user, String pass) {
        byte[] authEncBytes = Base64.encodeBase64(String.format("%s:%s", user, pass).getBytes());
        return new String(authEncBytes);
    }
}

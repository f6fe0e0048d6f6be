/* Stand-in for the single sign-on client library's Base64 codec (not available here). */
package com.vmware.vim.sso.client.util.codec;

public class Base64 {

    public static byte[] encodeBase64(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }
}

/*
 * Names the package change a command made, used to choose its success message.
 */
package com.vmware.cloudclient.vcac.service.cafe.content;

public enum PackageOperation {
    CREATE, UPDATE, ADDCONTENT, REMOVECONTENT;
}

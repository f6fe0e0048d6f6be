/*
 * Stand-in for the automation server's REST client library (not available here): the values a
 * field may take.
 */
package com.vmware.vcac.platform.content.fields;

import java.util.ArrayList;
import java.util.Collection;

/** Values given by the server; they depend on the values of the fields named here (none: empty). */
public class DynamicPermissibleValueList extends PermissibleValueList {
    private Collection<String> dependencies = new ArrayList<String>();

    public Collection<String> getDependencies() {
        return dependencies;
    }

    public void setDependencies(Collection<String> dependencies) {
        this.dependencies = dependencies;
    }
}

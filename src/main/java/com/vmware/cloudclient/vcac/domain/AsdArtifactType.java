/*
 * Names the two kinds of artifact: service blueprints and resource actions.
 */
package com.vmware.cloudclient.vcac.domain;

public enum AsdArtifactType {
    ServiceBlueprint,
    ResourceAction
}

/*
 * Three-valued enum; declaration order fixes each constant's ordinal value.
 */
package com.vmware.cloudclient.vcac.domain;

public enum Action {
	
   CREATE,
   UPDATE,
   DELETE;
}

/*
 * Names two modes, Validate and Execute, for callers to choose between.
 */
package com.vmware.cloudclient.plugins.utils;

public enum WhatIf {
	Validate, Execute
}

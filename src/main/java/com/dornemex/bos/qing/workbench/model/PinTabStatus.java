/*
 * Pin tab states, persisted under the constant's name.
 */
package com.dornemex.bos.qing.workbench.model;

public enum PinTabStatus {
	deleted, noPermission;

	public String toPersistence() {
		return this.name();
	}

}

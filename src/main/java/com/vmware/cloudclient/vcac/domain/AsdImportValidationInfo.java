package com.vmware.cloudclient.vcac.domain;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Data stays in the parent's list. Every entry must be an AsdImportValidationData, or conversion
 * fails.
 */
@XmlRootElement(name = "ImportValidationInfo")
@XmlAccessorType(XmlAccessType.FIELD)
public class AsdImportValidationInfo extends AsdImportInfo {

	public AsdImportValidationStatus getStatus() {
		return this.status;
	}

	public void setStatus(AsdImportValidationStatus status) {
		this.status = status;
	}

	/**
	 * This is kept apart from the parent's importStatus; both are marshalled as separate fields.
	 */
	private AsdImportValidationStatus status;

	/**
	 * Casts a fresh copy on every call. The list is new but its entries are shared.
	 */
	public List<AsdImportValidationData> getData() {
		return toImportValidationData(super.getImportData());
	}

	/**
	 * No-arg constructor. Allocates an empty list for data, so caller does not
	 * have to do this.
	 */
	public AsdImportValidationInfo() {
		super();
	}

	/**
	 * Constructor that will set given list.
	 * <p>
	 * A defensive copy of the list will be made. Therefore further
	 * modifications to the list passed as argument will not affect the state of
	 * the instance.
	 * 
	 * @param data
	 *            The data with validation results.
	 */
	public AsdImportValidationInfo(List<AsdImportValidationData> data) {
		// Goes through setData, so entries are type-checked before they are stored.
		setData(data);
	}

	public void setData(List<AsdImportValidationData> data) {
		// Conversion runs before the parent setter. A rejected list throws first and leaves the
		// current data unchanged. The list is copied twice, once here and once in the parent.
		super.setImportData(toImportValidationData(data));
	}

	/**
	 * A wrong-type entry raises IllegalArgumentException with the ClassCastException as its cause.
	 * A null entry passes the cast and is kept. A null list throws NullPointerException from the
	 * loop.
	 */
	private List<AsdImportValidationData> toImportValidationData(
			List<? extends AsdImportData> data) {
		List<AsdImportValidationData> result = new ArrayList<AsdImportValidationData>();
		try {
			for (AsdImportData d : data) {
				result.add((AsdImportValidationData) d);
			}
		} catch (ClassCastException e) {
			throw new IllegalArgumentException(
					"List contains entries that are not of ImportValidationData.class",
					e);
		}
		return result;
	}
}

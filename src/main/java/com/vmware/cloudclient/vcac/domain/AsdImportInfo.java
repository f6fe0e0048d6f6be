package com.vmware.cloudclient.vcac.domain;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB reads and writes the private fields directly, so getters and setters are skipped when
 * marshalling.
 */
@XmlRootElement(name = "ImportInfo")
@XmlAccessorType(XmlAccessType.FIELD)
public class AsdImportInfo {

	private AsdImportStatus importStatus;

	/**
	 * The wildcard lets subclasses keep a list of their own data subtype. The field always holds
	 * this instance's private copy.
	 */
	private List<? extends AsdImportData> data;

	/**
	 * No-arg constructor. Allocates an empty list for data, so caller does not
	 * have to do this.
	 */
	public AsdImportInfo() {
		data = new ArrayList<AsdImportData>();
	}

	/**
	 * Constructor that will set given list.
	 * <p>
	 * A defensive copy of the list will be made. Therefore further
	 * modifications to the list passed as argument will not affect the state of
	 * the instance.
	 * 
	 * @param data
	 *            The import data. Cannot be null.
	 */
	public AsdImportInfo(List<? extends AsdImportData> data) {
		// Delegates to the setter, so the copy rule lives in one place. A null list throws
		// NullPointerException from the ArrayList constructor.
		setImportData(data);
	}

	public AsdImportStatus getImportStatus() {
		return importStatus;
	}

	public void setImportStatus(AsdImportStatus status) {
		this.importStatus = status;
	}

	/**
	 * Each call returns a new list, so changing the result never alters this instance. The entries
	 * themselves are shared, not copied.
	 */
	public List<? extends AsdImportData> getImportData() {
		// defensive copy
		return new ArrayList<AsdImportData>(data);
	}

	/**
	 * A defensive copy of the list will be made. Therefore further
	 * modifications to the list passed as argument will not affect the state of
	 * the instance.
	 * 
	 * @param data
	 */
	public void setImportData(List<? extends AsdImportData> data) {
		// defensive copy
		this.data = new ArrayList<AsdImportData>(data);
	}
}

package com.vmware.cloudclient.vcac.service.cafe;

import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.vcac.domain.AsdImportData;
import com.vmware.cloudclient.vcac.domain.AsdImportValidationInfo;
import com.vmware.cloudclient.vcac.domain.AsdImportValidationStatus;
import com.vmware.vcac.platform.data.services.RegistryCatalog;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class AsdService extends AbstractCafeService {
	private static final Logger logger = LoggerFactory.getLogger(AsdService.class);
	/**
	 * Lowercase and without the dot, matching what FilenameUtils.getExtension returns.
	 */
	public static final String ZIP_EXTENSION = "zip";

	/**
	 * Validates if the import zip file is compatible and can be imported into
	 * VRA. In case of any errors, the various error messages and warnings are
	 * returned to the caller.
	 * @param importFile the zip file containing the content to be imported.
	 * @return the VALID status, or the formatted validation errors.
	 */
	public String validate(File importFile) {
		// The extension check runs before any server call.
		isValidZipFile(importFile, "importFile");
		AsdImportValidationInfo result = validateAdvancedServices(importFile);
		// Only INVALID produces error text. Any other status is reported as VALID.
		if (result.getStatus().equals(AsdImportValidationStatus.INVALID)) {
			getValidationErrors(result.getImportData());
			return getValidationErrors(result.getImportData());
		}
		return AsdImportValidationStatus.VALID.toString();
	}

	/**
	 * Goes through the information about errors in the import and formats the
	 * error for user readability.
	 * @param data the validation error information.
	 * @return formatted version of the errors.
	 */
	public String getValidationErrors(List<? extends AsdImportData> data) {
		StringBuilder errors = new StringBuilder();
		errors.append("Import Validation Failed: ");
		errors.append("\n------------------------------------------------");
		// Each entry becomes one line: level, message and entity name, separated by spaces.
		for (AsdImportData id : data) {
			errors.append("\n").append(id.getLogLevel().toString()).append(" ")
					.append(id.getMessage()).append(" ").append(id.getEntityName());
		}
		errors.append("\n------------------------------------------------");
		return errors.toString();
	}

	/**
	 * Validates the given zip file and imports it if it is valid
	 * @param importFile the zip file containing the content to be imported
	 * @return the validation errors, or the import success message
	 */
	public String importZip(File importFile) throws IOException {
		String validationResult = validate(importFile);
		// The import runs only when validation returned exactly the VALID string.
		if (!validationResult.equals(AsdImportValidationStatus.VALID.toString())) {
			return validationResult;
		}
		// Validation and import each build their own ContentManagementService over a fresh
		// endpoint client.
		importAdvancedServices(importFile);
		return Message.Instance.get("vra.asd.import.success");
	}

	/**
	 * Checks if file is of type zip or not
	 * @param file
	 * @param type file attribute name
	 */
	private void isValidZipFile(File file, String type) {
		// Only the file name is checked, and the match is case-sensitive: "bundle.ZIP" is
		// rejected, while any file ending in ".zip" passes without its content being read.
		if (!ZIP_EXTENSION.equals(FilenameUtils.getExtension(file.getName()))) {
			logger.error(Message.Instance.get("vra.asd.file.not.zip", type));
			throw new CloudClientException("vra.asd.file.not.zip", type);
		}
	}
	

	/**
	 * Method to validate zip file for advanced services import
	 * @param importFile
	 * @return AsdImportValidationInfo
	 */
	public AsdImportValidationInfo validateAdvancedServices(File importFile) {
				ContentManagementService cms = new ContentManagementService(
						getCafeInterface().getClientByEndpointType(RegistryCatalog.ADVANCED_DESIGNER_SERVICE));
				return cms.validateContentImport(importFile);

			}

	public void importAdvancedServices(File importFile) {
		ContentManagementService cms = new ContentManagementService(
				getCafeInterface().getClientByEndpointType(RegistryCatalog.ADVANCED_DESIGNER_SERVICE));
		cms.importContent(importFile);
	}
}

package com.vmware.cloudclient.vcac.service.cafe;

import com.vmware.cloudclient.vcac.domain.AsdImportValidationInfo;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;

import java.io.File;

import org.springframework.core.io.FileSystemResource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Service serving content management requests.
 * 
 */
public class ContentManagementService extends AbstractService {

   /**
    * Relative paths are resolved by the rest client. Validation uses "content/validation/", and
    * import and export use "content/".
    */
   private static final String CONTENT_URL = "content/";

   private static final String CONTENT_VALIDATE_URL = CONTENT_URL
         + "validation/";

   public ContentManagementService(RestClient restClient) {
      super(restClient);
   }

   /**
    * Exports all entities in system's domain
    * 
    * @return a file containing entities export bundle
    */
   public File exportContent() {
      // Export is a plain GET whose response body is returned as a File.
      File f = get(CONTENT_URL, File.class);
      return f;
   }

   /**
    * Validates the content of an exported bundle against the system domain
    * 
    * @param content
    *           to validate
    * 
    * @return a {@link AsdImportValidationInfo} object, containing the
    *         validation result of the bundle
    */
   public AsdImportValidationInfo validateContentImport(File content) {
      // Multipart body with a single part named "file". Validation and import send the same shape.
      MultiValueMap<String, Object> parts = new LinkedMultiValueMap<String, Object>();
      parts.add("file", new FileSystemResource(content));

      return postForObject(CONTENT_VALIDATE_URL, parts,
            AsdImportValidationInfo.class);
   }

   /**
    * Imports entities in a bundle to system's domain.
    * 
    * @param contentBundle
    *           the bundle to import
    */
   public void importContent(File contentBundle) {
      MultiValueMap<String, Object> parts = new LinkedMultiValueMap<String, Object>();
      parts.add("file", new FileSystemResource(contentBundle));
      // Import does not validate the bundle itself. Use validateContentImport beforehand to see
      // the result first.
      post(CONTENT_URL, parts);
   }
}

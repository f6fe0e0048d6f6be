/*
 * Manages catalog icons. It builds Icon objects from a file plus tenant and subtenant details,
 * with the image stored as Base64 text, then creates, updates or deletes them. Those calls go
 * through an IconServiceClient wrapped around the cafe interface's catalog RestClient, and a new
 * client is built for every call. Creating returns the new icon's id, taken from the URI the
 * server sends back.
 */
package com.vmware.cloudclient.vcac.service.cafe.admin;

import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.vcac.domain.MediaType;
import com.vmware.cloudclient.vcac.service.cafe.AbstractCafeService;
import com.vmware.vcac.authentication.rest.stubs.Subtenant;
import com.vmware.vcac.authentication.rest.stubs.Tenant;
import com.vmware.vcac.catalog.rest.stubs.CatalogOrganizationReference;
import com.vmware.vcac.catalog.rest.stubs.Icon;
import com.vmware.vcac.platform.rest.client.RestClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.shell.support.util.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class IconService extends AbstractCafeService {

   private static final Logger logger = LoggerFactory.getLogger(IconService.class);
   private static final String ICONS_URL = "icons/";
   /**
    * The {id} template is passed together with the id argument to the client's delete call.
    */
   private static final String ICONS_URL_WITH_ID = "icons/{id}";

   private IconServiceClient getIconServiceClient() {
      RestClient restClient = getCafeInterface().getCatalogService();
      return new IconServiceClient(restClient);
   }

   public void deleteIcon(String id) {
      logger.debug("API request to delete icon with id: {}", id);
      IconServiceClient catalogClient = getIconServiceClient();

      logger.debug("Sending request to delete icon with id: {}", id);
      catalogClient.deleteIcon(ICONS_URL_WITH_ID, id);
   }

   /**
    * The id is the last "/"-separated segment of the returned URI. For example, ".../icons/abc"
    * gives "abc". String.split drops trailing empty strings, so a trailing slash still yields
    * "abc".
    */
   public String createIcon(Icon icon) {
      logger.debug("API request to create Icon object for image {}",
            icon.getFileName());
      IconServiceClient catalogClient = getIconServiceClient();
      String iconUri = catalogClient.createUpdateIcon(ICONS_URL, icon).toString();
      String[] segments = iconUri.split("/");
      // This logs the number of segments, not the URI itself.
      logger.debug("Icon request returned: {}", segments.length);
      String iconId = segments[segments.length - 1];
      logger.debug("Icon successfully created with id: {}", iconId);

      return iconId;
   }

   /**
    * Uses the same post call and collection URL as create, and discards the returned URI.
    */
   public void updateIcon(Icon icon) {
      logger.debug("API request to update an Icon object with id: {}",
            icon.getId());
      IconServiceClient catalogClient = getIconServiceClient();

      logger.debug("Sending request to update icon with id: {}", icon.getId());
      catalogClient.createUpdateIcon(ICONS_URL, icon);
   }

   /**
    * Each null argument, and an empty id, leaves the matching field unset. An organization
    * reference is always attached, and it stays empty when both tenant and subtenant are null.
    */
   public Icon createIconUsingValues(String id, File image, MediaType contentType,
         Tenant tenant, Subtenant subTenant) {
      logger.debug("Creating icon object with given parameters");
      Icon icon = new Icon();
      CatalogOrganizationReference organizationReference =
            new CatalogOrganizationReference();

      // StringUtils.isEmpty treats null and "" alike, so neither sets an id.
      if (!StringUtils.isEmpty(id)) {
         icon.setId(id);
         logger.debug("id: {}", id);
      }

      if (image != null) {
         icon.setFileName(image.getName());
         // The whole image is read into memory here. If the read fails with a non-missing-file
         // IOException, the image is set to null.
         icon.setImage(convertImageFileToBase64String(image));
         logger.debug("Filename: {}", icon.getFileName());
      }

      if (contentType != null) {
         // The media type's toString is put after "image/". For example, a value whose toString is
         // "png" gives "image/png".
         icon.setContentType("image/" + contentType.toString());
         logger.debug("Content type: {}", icon.getContentType());
      }

      if (tenant != null) {
         organizationReference.setTenantRef(tenant.getId());
         organizationReference.setTenantLabel(tenant.getName());
         logger.debug("Tenant id: {}, name: {}",
               organizationReference.getTenantRef(),
               organizationReference.getTenantLabel());
      }

      if (subTenant != null) {
         organizationReference.setSubtenantRef(subTenant.getId());
         organizationReference.setSubtenantLabel(subTenant.getName());
         logger.debug("Subtenant id: {}, name: {}",
               organizationReference.getSubtenantRef(),
               organizationReference.getSubtenantLabel());
      }

      icon.setOrganization(organizationReference);
      return icon;
   }

   /**
    * Reads the file fully into memory and encodes it with the standard Base64 encoder; 3 input
    * bytes become 4 output characters. A missing file throws CloudClientException with a localized
    * message. Any other IOException prints the stack trace and returns null, which callers then
    * store as the image.
    */
   public String convertImageFileToBase64String(File imageFile) {
      try {
         logger.debug("Converting file {} to encoded base 64 string",
               imageFile.getAbsolutePath());
         ByteArrayOutputStream output = new ByteArrayOutputStream();
         int b = 0;
         byte[] buffer = new byte[1024];

         try (FileInputStream inputStream = new FileInputStream(imageFile.getAbsolutePath())) {
            // Only the b bytes just read are written because the last chunk may be partial. For
            // example, a 2500-byte file is read as 1024, 1024 and 452.
            while ((b = inputStream.read(buffer)) != -1) {
               output.write(buffer, 0, b);
            }
         }
         byte[] imageBinary = output.toByteArray();
         byte[] base64bytes = Base64.getEncoder().encode(imageBinary);
         String convertedImage = new String(base64bytes);

         return convertedImage;
      } catch (FileNotFoundException e) {
         String errorMessage =
               Message.Instance.get("vra.failed.to.create.icon.instance.from.file")
                     + " " + e.getLocalizedMessage();
         logger.error("Unable to find file at the specified location");
         throw new CloudClientException(errorMessage, e);
      } catch (IOException e) {
         e.printStackTrace();
         return null;
      }
   }

}

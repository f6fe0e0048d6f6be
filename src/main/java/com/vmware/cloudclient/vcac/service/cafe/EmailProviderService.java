/*
 * Manages email notification providers through the CAFE interface: it lists a page of them,
 * fetches or deletes one by id, and creates inbound or outbound servers. Both create methods build
 * the provider through one private helper, which sets the email provider type, the direction and a
 * global provider mode. They then pass it to CreateEmailServer with a null first argument. The
 * inbound path also sets a mail folder and a delete-after-read flag on the object before sending
 * it.
 */
package com.vmware.cloudclient.vcac.service.cafe;

import com.vmware.vcac.notification.rest.client.service.ProviderModeFactory;
import com.vmware.vcac.notification.rest.stubs.EmailNotificationProvider;
import com.vmware.vcac.notification.rest.stubs.EmailProtocol;
import com.vmware.vcac.notification.rest.stubs.NotificationProvider;
import com.vmware.vcac.notification.rest.stubs.NotificationProviderType;
import com.vmware.vcac.notification.rest.stubs.ProviderDirection;
import com.vmware.vcac.platform.rest.data.PagedResources;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class EmailProviderService extends AbstractCafeService {

   /**
    * The tenant comes from getTenant(), and the pageable is passed through unchanged to the CAFE
    * call.
    */
   public PagedResources<NotificationProvider> list(Pageable pageable) {
      return getCafeInterface().ListEmailServers(getTenant(), pageable);
   }

   public void delete(String id) {
      getCafeInterface().DeleteEmailServer(id);
   }

   public void createOutboutEmailProvider(String name, String emailaddress,
         String servername, EmailProtocol protocol, Boolean auth, String user,
         String pass, String description, Integer port, Boolean acceptselfsignedcerts) {
      EmailNotificationProvider email = createNewEmailNotificationProvider(
            ProviderDirection.OUTBOUND, name, emailaddress, servername,
            protocol, auth, user, pass, description, port, acceptselfsignedcerts);
      getCafeInterface().CreateEmailServer(null, email);
   }

   public void createInboundEmailProvider(String name, String emailaddress,
         String folder, Boolean deletemessages, String servername,
         EmailProtocol protocol, Boolean auth, String user, String pass,
         String description, Integer port, Boolean acceptselfsignedcerts) {
      // A null folder falls back to INBOX. A null deletemessages counts as false, so messages are
      // kept after reading unless the caller passes true.
      String emailFolder = folder == null ? "INBOX" : folder;
      Boolean deleteAfterRead = deletemessages != null && deletemessages ? true : false;
      EmailNotificationProvider email = createNewEmailNotificationProvider(
            ProviderDirection.INBOUND, name, emailaddress, servername,
            protocol, auth, user, pass, description, port, acceptselfsignedcerts);
      email.setProviderDirection(ProviderDirection.INBOUND);
      email.setDeleteMessagesAfterRead(deleteAfterRead);
      email.setFolder(emailFolder);
      getCafeInterface().CreateEmailServer(null, email);
   }

   /**
    * Copies each of its eleven arguments onto a new provider as given, with no null checks, so a
    * null auth, port or certificate flag reaches the request unchanged. The provider mode is
    * always global.
    */
   private EmailNotificationProvider createNewEmailNotificationProvider(
         ProviderDirection direction, String name, String emailaddress,
         String servername, EmailProtocol protocol, Boolean auth, String user,
         String pass, String description, Integer port, Boolean acceptselfsignedcerts) {
      EmailNotificationProvider email = new EmailNotificationProvider();
      email.setType(NotificationProviderType.EMAIL_PROVIDER);
      email.setProviderDirection(direction);
      email.setName(name);
      email.setEmailAddress(emailaddress);
      email.setServerName(servername);
      email.setProtocol(protocol);
      email.setAuthenticationRequired(auth);
      email.setUsername(user);
      email.setPassword(pass);
      email.setDescription(description);
      email.setPort(port);
      email.setProviderMode(ProviderModeFactory.newGlobal());
      email.setSelfSignedCertificateAccepted(acceptselfsignedcerts);
      return email;
   }

   public NotificationProvider getNotificationProviderById(String id) {
      return getCafeInterface().getNotificationProviderById(id);
   }

}

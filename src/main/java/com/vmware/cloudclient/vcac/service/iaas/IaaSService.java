package com.vmware.cloudclient.vcac.service.iaas;

import com.vmware.cloudclient.core.output.CustomColumnFormatter;
import com.vmware.cloudclient.domain.WapiPage;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.plugins.utils.CredentialEncrypt;
import com.vmware.cloudclient.vcac.domain.MachineItem;
import com.vmware.cloudclient.vcac.utils.VcacIaasInterface;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

/**
 * Abstraction for Iaas level of API calls into wapi
 */
@Service
public class IaaSService extends AbstractWapiService {

   private static final Logger logger = LoggerFactory.getLogger(IaaSService.class);

   @Autowired
   public VcacIaasInterface vcacClient;

   @Autowired
   public CredentialEncrypt credentialEncrypt;

   /**
    * List out the unmanaged machines for the given page
    * @param pageable pagination information
    * @return Iaas Machine items
    */
   public WapiPage<MachineItem> listUnmanagedMachines(Pageable pageable) {
      String json = vcacClient.Get("UnmanagedMachines", pageable.getPageNumber(),
              pageable.getPageSize());
      // Failures are reported with "vra.list.error" and the label "Unmanaged Machines".
      return jsonToWapiPage(json, MachineItem.class, "vra.list.error", "Unmanaged Machines");
   }

   /**
    * Method to help identify what is appropriate string to be used for the Iaas server password.
    * Either it validates the password string or it returns the decrypted version of the key file,
    * depending on the state of the arguments.
    * @param password - the original string provided by the user
    * @param keyfile - the keyfile object holding the encrypted password
    * @return - the Iaas server password in plain text
    */
   public String interpretIaaSLoginPassword(String password, File keyfile) {

       // Trimming first means a whitespace-only password counts as empty.
       password = StringUtils.trim(password);

       // Exactly one of password and keyfile must be given. Neither throws the empty error; both
       // throws the conflict error.
       if (StringUtils.isEmpty(password) && keyfile == null) {
           logger.debug("Neither the password and keyfile parameter exists");
           throw new CloudClientException("vra.iaas.password.empty.error");
       } else if (!StringUtils.isEmpty(password) && keyfile != null) {
           logger.debug("Both password and keyfile parameter exists");
           throw new CloudClientException("vra.iaas.password.conflict.error");
       }

       logger.debug("Either password or keyfile parameter exists");

       // With a keyfile, its encrypted password is decrypted. Otherwise the trimmed password is
       // returned.
       String iaasPassword = keyfile == null ? password : credentialEncrypt.decrypt(keyfile);

       return iaasPassword;
   }

   /**
    * Retrieves MachineItem corresponding to specified ID or Name
    * @param id ID or name of the MachineItem
    * @return MachineItem resource, or null if it is not available
    */
   public MachineItem getMachineItemById(String id) {
      String machineJson = vcacClient.getMachineItemFromWapi(id);

      // An empty body and the literal text "null" both mean the machine is gone, and give null
      // instead of an error.
      if (StringUtils.isEmpty(machineJson) || "null".equals(machineJson)) {
         logger.debug("Machine with ID or Name {} is no more available, may be recently deleted", id);
         return null;
      }

      try {
         MachineItem machineItem = CustomColumnFormatter.mapper.readValue(machineJson,
                 MachineItem.class);

         return machineItem;
      } catch (IOException e) {
         logger.error("Error reading CloudMachineView JSON. machineJson:\n" + machineJson, e);
         // The machine id or name is passed as the message argument; the raw JSON goes only to the
         // log.
         throw new CloudClientException("vra.iaas.error.getting.vm", e, id);
      }
   }

}

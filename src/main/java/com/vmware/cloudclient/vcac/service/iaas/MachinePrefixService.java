/*
 * Machine prefixes are managed through vcacClient's naming-policy calls. Listing pages the
 * NamingPolicies collection into MachinePrefixItem objects, and create and update go through
 * InsertUpdateNamingPolicy. Update fills each null argument from the stored prefix, which it finds
 * by scanning a listing.
 */
package com.vmware.cloudclient.vcac.service.iaas;

import com.vmware.cloudclient.domain.WapiPage;
import com.vmware.cloudclient.vcac.domain.Action;
import com.vmware.cloudclient.vcac.domain.MachinePrefixItem;
import com.vmware.cloudclient.vcac.utils.VcacIaasInterface;
import com.vmware.vcac.platform.rest.client.RestClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class MachinePrefixService extends AbstractWapiService {
   private static final Logger logger = LoggerFactory.getLogger(MachinePrefixService.class);

   @Autowired
   public VcacIaasInterface vcacClient;

   public WapiPage<MachinePrefixItem> list(Pageable pageable) {
      String json = vcacClient.Get("NamingPolicies", pageable.getPageNumber(),
              pageable.getPageSize());
      return jsonToWapiPage(json, MachinePrefixItem.class, "vra.list.error", "Machine Prefixes");
   }

   public String create(String prefix,
                        String numberOfDigits, String nextNumber) {
      // Create sends a null id, so the server assigns one.
      return vcacClient.InsertUpdateNamingPolicy(Action.CREATE, null, prefix, numberOfDigits, nextNumber);
   }

   public String update(String id, String prefix,
                        String numberOfDigits, String nextNumber) {
      // Each null argument keeps its stored value. For example, update(id, null, "3", null)
      // against prefix "web" with next number "5" sends "web", "3", "5". If no prefix has this id,
      // the nulls are sent as they are.
      MachinePrefixItem machinePrefixItem = getMachinePrefixById(id);
      if(machinePrefixItem != null) {
         prefix = prefix == null ? machinePrefixItem.getPrefix() : prefix;
         numberOfDigits = numberOfDigits == null ? machinePrefixItem.getNumberOfDigits() : numberOfDigits;
         nextNumber = nextNumber == null ? machinePrefixItem.getNextNumber() : nextNumber;
      }

      return vcacClient.InsertUpdateNamingPolicy(Action.UPDATE, id, prefix, numberOfDigits, nextNumber);
   }

   public String delete(String id) {
      return vcacClient.DeleteNamingPolicy(id);
   }

   public MachinePrefixItem getMachinePrefixById(String id) {
      MachinePrefixItem machinePrefixItem = null;

      // The scan covers one page of RestClient.MAX_PAGE items and compares ids ignoring case. The
      // first match wins, and null is returned when there is none.
      for(MachinePrefixItem item : this.list(RestClient.MAX_PAGE).getItems()) {
         if (item.getId().equalsIgnoreCase(id)) {
            machinePrefixItem = item;
            break;
         }
      }

      return machinePrefixItem;
   }
}

/*
 * Fetches one page of user log events as a JSON string from the injected IaaS client, then turns
 * it into a typed page of UserLogItem through the inherited jsonToWapiPage helper.
 */
package com.vmware.cloudclient.vcac.service.iaas;

import com.vmware.cloudclient.domain.WapiPage;
import com.vmware.cloudclient.vcac.domain.UserLogItem;
import com.vmware.cloudclient.vcac.utils.VcacIaasInterface;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class UserLogService extends AbstractWapiService {

    @Autowired
    public VcacIaasInterface vcacClient;

    /**
     * Retrieves the list of User Logs or Events
     * 
     * @param pageable
     */
    public WapiPage<UserLogItem> getUserLogs(Pageable pageable) {
        // Page number and size are passed through unchanged from pageable, which must be non-null.
        String json =
            vcacClient.Get("UserLogs", pageable.getPageNumber(), pageable.getPageSize());
        return jsonToWapiPage(json, UserLogItem.class, "vra.list.error",
                "Recent Events Log");
    }
}

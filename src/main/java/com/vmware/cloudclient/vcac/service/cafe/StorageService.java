/*
 * Reads storage records through the IaaSHelper that the CafeEndpointHelper from getCafeInterface
 * provides, and turns the returned OData entities into StorageInputModel objects that carry
 * StoragePath and HostToStorageID. The two fetch methods return null when either helper is
 * missing, and only the reservation lookup also logs and shows an error to the user. The model
 * builders sit on top of the fetch methods. The list builder returns an empty collection rather
 * than null, while the single-path builder passes null through.
 */
package com.vmware.cloudclient.vcac.service.cafe;

import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.plugins.utils.CafeEndpointHelper;
import com.vmware.cloudclient.plugins.utils.IaaSHelper;

import dynamicops.api.model.StorageInputModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.core4j.Enumerable;
import org.odata4j.core.OEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class StorageService extends AbstractCafeService {

    private static final Logger logger = LoggerFactory.getLogger(StorageService.class);

    public StorageService() {

    }

    public Enumerable<OEntity> getStoragesFromReservationName(String reservationName) {
        Enumerable<OEntity> storageEnum = null;
        CafeEndpointHelper cafeEndpointHelper = this.getCafeInterface();

        // A missing endpoint helper leaves iaaSHelper null instead of throwing.
        IaaSHelper iaaSHelper = (cafeEndpointHelper == null) ? null :
                cafeEndpointHelper.getIaasHelper();

        if (cafeEndpointHelper != null && iaaSHelper != null) {
            storageEnum = iaaSHelper.getStoragesFromReservationName(reservationName);
        } else {
            // Besides the debug log, the unavailable message is shown to the user, preceded by a
            // newline and the localized error text.
            logger.debug(Message.Instance.get("vra.iaas.server.unavaiable"));
            Message.Instance.show("\n" + Message.Instance.get("error")
                + Message.Instance.get("vra.iaas.server.unavaiable"));
        }

        return storageEnum;
    }

    public OEntity getHostToStorageByStoragePath(String storagePath) {
        OEntity storageEntity = null;
        CafeEndpointHelper cafeEndpointHelper = this.getCafeInterface();

        IaaSHelper iaaSHelper = (cafeEndpointHelper == null) ? null :
                cafeEndpointHelper.getIaasHelper();

        // Unlike getStoragesFromReservationName, a missing helper here returns null with no log or
        // message. That null looks the same as a path with no matching entity.
        if (cafeEndpointHelper != null && iaaSHelper != null) {
            storageEntity = iaaSHelper.getHostToStorageByStoragePath(storagePath);
        }

        return storageEntity;
    }

    public Collection<StorageInputModel> getStorageInputModelList(String reservationName) {
        // The collection starts empty and is returned even when nothing was fetched, so callers
        // get an empty collection, never null.
        Collection<StorageInputModel> storageInputModels = new ArrayList<StorageInputModel>();

        Enumerable<OEntity> storageEnumerable = this.getStoragesFromReservationName(reservationName);

        if (storageEnumerable != null) {
            logger.debug("getStorageInputModelList: Fetched {} Enumerable StorageInputModel for reservation {}",
                    storageEnumerable.count(), reservationName);
            List<OEntity> storages = storageEnumerable.toList();
            for (OEntity storage : storages) {
                StorageInputModel storageInputModel = new StorageInputModel();
                // Each entity must carry non-null StoragePath and HostToStorageID values. A null
                // value throws NullPointerException at toString and ends the whole list build.
                storageInputModel.setStoragePath(
                        storage.getProperty("StoragePath").getValue().toString());
                storageInputModel.setId(
                        storage.getProperty("HostToStorageID").getValue().toString());
                storageInputModels.add(storageInputModel);
            }
        }

        logger.debug("getStorageInputModelList: Returning {} StorageInputModels for reservation {}",
                storageInputModels.size(), reservationName);

        return storageInputModels;
    }

    public StorageInputModel getStorageInputModelByStoragePath(String storagePath) {
        // A null result here means no entity or no IaaS server, so null is returned.
        OEntity storageEntity = this.getHostToStorageByStoragePath(storagePath);
        if (storageEntity == null) {
            logger.debug("No OEntity returned for StoragePath {}", storagePath);
            return null;
        }

        StorageInputModel storageInputModel = new StorageInputModel();

        // This is the same property-to-field mapping as the list method, read into locals first so
        // both values can be logged.
        String storageInputModelId = storageEntity.getProperty("HostToStorageID").getValue().toString();
        String storageInputModelStoragePath = storageEntity.getProperty("StoragePath").getValue().toString();
        logger.debug("OEntity returned StorageInputModel with ID {} and StoragePath {}",
                storageInputModelId, storageInputModelStoragePath);
        storageInputModel.setStoragePath(storageInputModelStoragePath);
        storageInputModel.setId(storageInputModelId);

        return storageInputModel;
    }
}

/*
 * Maps each filter constant to one helper query for catalog items, passing the caller's pageable
 * straight through so paging is decided by the caller; the constants do no filtering of their own.
 */
package com.vmware.cloudclient.domain;

import com.vmware.cloudclient.plugins.utils.CafeEndpointHelper;
import com.vmware.vcac.catalog.rest.stubs.CatalogItem;

import java.util.Collection;

import org.springframework.data.domain.Pageable;

public enum ItemTypeFilter {
    ALL {
        public Collection<CatalogItem> getCatalogItems(
                CafeEndpointHelper cafeHelper, Pageable pageable) {
            return cafeHelper.GetAllCatalogItems(pageable);
        }
    },
    VM {
        public Collection<CatalogItem> getCatalogItems(
                CafeEndpointHelper cafeHelper, Pageable pageable) {
            // The VM, MM and XAAS constants each pass null as the helper's first argument, so the
            // helper alone decides how that null is handled.
            return cafeHelper.GetInfrastructureCatalogs(null, pageable);
        }
    },
    MM {
        public Collection<CatalogItem> getCatalogItems(
                CafeEndpointHelper cafeHelper, Pageable pageable) {
            return cafeHelper.GetMultiMachineCatalogs(null, pageable);
        }
    },
    XAAS {
        public Collection<CatalogItem> getCatalogItems(
                CafeEndpointHelper cafeHelper, Pageable pageable) {
            return cafeHelper.GetXaasCatalogs(null, pageable);
        }
    },
    UNASSIGNED {
        public Collection<CatalogItem> getCatalogItems(
                CafeEndpointHelper cafeHelper, Pageable pageable) {
            // Unlike the other helper calls, this one takes only the pageable.
            return cafeHelper.GetCatalogItemsNotAssociatedWithAnyService(pageable);
        }
    };

    /**
     * Because this is abstract, any new constant must supply its own body or the enum fails to
     * compile.
     */
    public abstract Collection<CatalogItem> getCatalogItems(
            CafeEndpointHelper cafeHelper, Pageable pageable);
}

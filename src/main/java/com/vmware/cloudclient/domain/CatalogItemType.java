package com.vmware.cloudclient.domain;

import com.vmware.cloudclient.plugins.utils.CafeEndpointHelper;
import com.vmware.vcac.catalog.rest.stubs.CatalogItem;

import java.util.Collection;
import java.util.Iterator;

import org.springframework.data.domain.Pageable;

/**
 * Each constant selects its kind of entitled catalog items through the helper, and the pageable
 * is passed through untouched, so paging is whatever the caller supplied. The items come one per
 * entitled business group, and the returned collection may be changed by the caller.
 */
public enum CatalogItemType {
    ALL {
        public Collection<CatalogItem> getCatalogItems(
                CafeEndpointHelper cafeHelper, Pageable pageable) {
            return cafeHelper.getCatalogItems(pageable);
        }
    },
    COMPOSITE_BLUEPRINT {
        public Collection<CatalogItem> getCatalogItems(
                CafeEndpointHelper cafeHelper, Pageable pageable) {
            Collection<CatalogItem> items = cafeHelper.getCatalogItems(pageable);
            for (Iterator<CatalogItem> it = items.iterator(); it.hasNext();) {
                if (!cafeHelper.IsCompositeBlueprintCatalogItem(it.next())) {
                    it.remove();
                }
            }
            return items;
        }
    },
    XAAS {
        public Collection<CatalogItem> getCatalogItems(
                CafeEndpointHelper cafeHelper, Pageable pageable) {
            Collection<CatalogItem> items = cafeHelper.getCatalogItems(pageable);
            for (Iterator<CatalogItem> it = items.iterator(); it.hasNext();) {
                if (!cafeHelper.IsXaasCatalogItem(it.next())) {
                    it.remove();
                }
            }
            return items;
        }
    };

    /**
     * Being abstract, this forces every constant to supply its own body, so a new constant without
     * one will not compile.
     */
    public abstract Collection<CatalogItem> getCatalogItems(
            CafeEndpointHelper cafeHelper, Pageable pageable);
}

/*
 * Pagination helpers: getPage slices an in-memory collection into a one-based page, while
 * getPageable, getDefaultPageable and getMaxPageable build Spring Pageable objects for REST
 * queries. Both getPage and getPageable pass their inputs through validatePageAndPageSize first;
 * getPageable then fills null values with the core defaults.
 */
package com.vmware.cloudclient.plugins.utils;

import com.vmware.cloudclient.core.commands.CoreCommandConstants;
import com.vmware.cloudclient.core.utils.CloudClientAssert;
import com.vmware.vcac.platform.rest.client.RestClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;

public class PaginationHelper {
    private static final Logger logger = LoggerFactory.getLogger(PaginationHelper.class);

    /**
     * Pages are numbered from 1. When one page holds everything, page 1 returns the given
     * collection itself rather than a copy, and any other page yields an empty list with a
     * warning.
     */
    public static <T> Collection<T> getPage(Collection<T> items, int page, int pageSize) {
    	validatePageAndPageSize(page, pageSize);
    	
    	List<T> pagedItems = new ArrayList<T>();
    	
        if (pageSize >= items.size()) {
            if (page == 1) {
                return items;
            } else {
                logger.warn("Requested 'page' " + page + " that doesn't exist. Returning empty list of items.");
                return pagedItems;
            }
        }

        Iterator<T> allItemsIterator = items.iterator();
        
        // Example: 10 items, page 2, pageSize 3 gives start 3 and end 5, so the items at indexes
        // 3, 4 and 5 are returned; a page past the end returns an empty list.
        int pageStartIndex = (page - 1) * pageSize;
        int pageEndIndex = pageStartIndex + pageSize - 1;
        
        T item;
        int currentIndex = 0;
        while (allItemsIterator.hasNext()) {
            item = allItemsIterator.next();

            // Stops once past the page, so later items are never visited.
            if (currentIndex > pageEndIndex) {
                break;
            }
            if (currentIndex >= pageStartIndex && currentIndex <= pageEndIndex) {
                pagedItems.add(item);
            }
            currentIndex++;
        }

        return pagedItems;
    }
    
    public static PageRequest getPageable(Integer page, Integer pageSize) {
        // Validation runs before defaults are applied, so null values pass here and are replaced
        // just below.
        validatePageAndPageSize(page, pageSize);
        
    	page = (page == null) ? CoreCommandConstants.DEFAULT_PAGE_NUMBER : page;
        pageSize = (pageSize == null) ? CoreCommandConstants.DEFAULT_PAGE_SIZE : pageSize;

        return new PageRequest(page, pageSize);
    }
    
    /**
     * Each check hands a condition and message key to CloudClientAssert: first both values below 1
     * together, then each on its own; null values meet none of the conditions.
     */
    private static void validatePageAndPageSize(Integer page, Integer pageSize) {
    	CloudClientAssert.assertConditionAndLog(
        		page != null && page < 1 && pageSize != null && pageSize < 1,
        		"cloudclient.invalid.page.number.and.page.size.error", page, pageSize);

    	CloudClientAssert.assertConditionAndLog(
    			page != null && page < 1, 
    			"cloudclient.invalid.page.number.error", page);

    	CloudClientAssert.assertConditionAndLog(
    			 pageSize != null && pageSize < 1, 
    			 "cloudclient.invalid.page.size.error", pageSize);
	}

    public static PageRequest getDefaultPageable() {
        return getPageable(CoreCommandConstants.DEFAULT_PAGE_NUMBER, CoreCommandConstants.DEFAULT_PAGE_SIZE);
    }

    public static Pageable getMaxPageable() {
        return RestClient.MAX_PAGE;
    }
}

/*
 * Reads catalog requests from the catalog service, either one by id or as a page filtered by state
 * and creation date. list turns its optional arguments into OData filters on one query and wraps
 * that query with the page number and size. It sends the result through a ConsumerRequestService
 * built on the catalog REST client and returns only the content of the page it gets back.
 */
package com.vmware.cloudclient.vcac.service.cafe;

import com.vmware.cloudclient.plugins.utils.DateHelper;
import com.vmware.vcac.catalog.rest.client.service.impl.ConsumerRequestService;
import com.vmware.vcac.catalog.rest.stubs.Request;
import com.vmware.vcac.platform.rest.client.query.FilterParam;
import com.vmware.vcac.platform.rest.client.query.OdataQuery;
import com.vmware.vcac.platform.rest.client.query.PageOdataRequest;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class RequestService extends AbstractCafeService {

   private static final Logger logger = LoggerFactory
         .getLogger(RequestService.class);

   public Collection<Request> list(String state, String from,
         String to, Pageable pageable) {
      logger
            .debug(
                  "get OData filtered requests [state: {}] [from: {}] [to: {}] [page: {}] [pageSize: {}]",
                  new Object[] { state, from, to,
                        pageable.getPageNumber(), pageable.getPageSize() });

      final OdataQuery query = new OdataQuery();

      // A null or empty state adds no filter. Otherwise the state is upper-cased and matched as a
      // substring of the state field, so fail matches any state containing FAIL.
      if (!StringUtils.isEmpty(state)) {

         query.addFilter(FilterParam.substringOf("state",
               FilterParam.string(state.toUpperCase())));

         logger.debug("State {} added to OData query", state);

      }

      // Each date bound is parsed by DateHelper.Convert and sent as the Date's toString text. A
      // null bound adds no filter and leaves that side of the range open.
      if (from != null) {
         Date fromDate = DateHelper.Convert(from);

         query.addFilter(FilterParam.greaterThanOrEqual("dateCreated",
               FilterParam.string(fromDate.toString())));

         logger.debug("From data {} added to OData query", fromDate.toString());

      }

      if (to != null) {
         Date toDate = DateHelper.Convert(to);

         // Add one day to the upper bound so that requests created on the
         // last day are included as well
         Calendar calendar = Calendar.getInstance();
         calendar.setTime(toDate);
         calendar.add(Calendar.DATE, 1);

         toDate = calendar.getTime();

         query.addFilter(FilterParam.lessThanOrEqual("dateCreated",
               FilterParam.string(toDate.toString())));

         logger.debug("To data {} added to OData query", toDate.toString());

      }

      // Page number and size come straight from the pageable, and the query carries every filter
      // added above.
      PageOdataRequest pagingInfo = PageOdataRequest.page(
            pageable.getPageNumber(), pageable.getPageSize(), query);

      ConsumerRequestService requestService = new ConsumerRequestService(
            getCafeInterface().getCatalogService());

      return requestService.getRequests(pagingInfo).getContent();

   }

   public Request get(final String id) {

      Request request = getCafeInterface().GetRequestById(id);

      return request;
   }
}

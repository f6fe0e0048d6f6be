package com.vmware.cloudclient.vcac.service.cafe;

import com.vmware.vcac.platform.content.forms.comms.ElementValuesRequest;
import com.vmware.vcac.platform.content.forms.comms.ElementValuesResponse;
import com.vmware.vcac.platform.content.schema.Schema;
import com.vmware.vcac.platform.content.schema.client.DataAndSchemaClient;
import com.vmware.vcac.platform.data.services.RegistryCatalog;

import org.springframework.stereotype.Service;

/**
 * Service for reading schemas and schema field values.
 *
 */
@Service
public class DataAndSchemaService extends AbstractCafeService {

   /**
    * Gets the schema of the specified reservation type in the default form
    * checkout flow.
    * 
    * @param reservationTypeId
    *           The identifier of the reservation type
    * @return The schema
    */
   public Schema getDefaultSchema(String reservationTypeId) {

      // The client is looked up per call from the reservation service under the "data-service"
      // name. Both methods here use this same lookup.
      DataAndSchemaClient dataAndSchemaClient = getService(
            RegistryCatalog.RESERVATION_SERVICE, DataAndSchemaClient.class,
            "data-service");

      return dataAndSchemaClient.getDefaultSchema(reservationTypeId);
   }

   /**
    * Retrieve the values of a specified field with reference to some other
    * element in default schema the showing data for the other field is provided
    * in the input data
    * 
    * @param classId
    *           The class identifier
    * @param fieldId
    *           The field identifier
    * @param request
    *           The element value request, containing the pre-selected values
    * @return The response, containing the available values
    */
   public ElementValuesResponse getDefaultSchemaFieldValues(String classId,
         String fieldId, ElementValuesRequest request) {

      // Same client lookup as getDefaultSchema. The request carries the already selected values
      // that the returned field values depend on.
      DataAndSchemaClient dataAndSchemaClient = getService(
            RegistryCatalog.RESERVATION_SERVICE, DataAndSchemaClient.class,
            "data-service");

      return dataAndSchemaClient.getDefaultSchemaFieldValues(classId, fieldId,
            request);
   }
}

package com.vmware.cloudclient.plugins.utils.forms;

import com.vmware.cloudclient.domain.CafeFormFieldView;
import com.vmware.cloudclient.plugins.utils.actions.ActionRequestContext;
import com.vmware.vcac.platform.content.literals.EntityReference;
import com.vmware.vcac.platform.content.literals.Literal;
import com.vmware.vcac.platform.content.schema.DataType;
import com.vmware.vcac.platform.content.schema.EntityReferenceDataType;

import org.springframework.stereotype.Service;

/**
 * Builds the values of action form fields that need the form they belong to.
 */
@Service
public class CafeFormProcessorService {

    /**
     * A reference, by the given id, to an entity of the class that the form field of this key
     * refers to (no such field, or one of another type: a reference without a class).
     */
    public Literal getEntityReferenceFromFormContext(ActionRequestContext context, String key, String value) {
        CafeFormFieldView field = context.getActionForm().getField(key);
        DataType dataType = field == null || field.getOriginalFieldDefition() == null ? null
                : field.getOriginalFieldDefition().getDataType();
        String classId = dataType instanceof EntityReferenceDataType ? ((EntityReferenceDataType) dataType).getClassId() : null;
        return new EntityReference(classId, value);
    }
}

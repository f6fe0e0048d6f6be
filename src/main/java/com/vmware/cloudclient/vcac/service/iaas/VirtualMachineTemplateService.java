/*
 * Turns virtual machine template entities from the IaaS helper into VirtualMachineTemplateItem
 * objects, reading each entity's VirtualMachineTemplateID and VirtualMachineTemplateName property
 * values as strings. list walks every template entity and keeps only those whose name carries the
 * "system_" prefix, while the two lookups fetch one entity by ID or by name and convert it the
 * same way.
 */
package com.vmware.cloudclient.vcac.service.iaas;

import com.vmware.cloudclient.plugins.utils.IaaSHelper;
import com.vmware.cloudclient.vcac.domain.VirtualMachineTemplateItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.core4j.Enumerable;
import org.odata4j.core.OEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class VirtualMachineTemplateService extends AbstractWapiService {

    private static final Logger logger = LoggerFactory.getLogger(VirtualMachineTemplateService.class);

    public Collection<VirtualMachineTemplateItem> list(Pageable pageable) {
        List<VirtualMachineTemplateItem> vmTemplates = new ArrayList<>();
        IaaSHelper iaasHelper = getIaasHelper();
        Enumerable<OEntity> vmTemplateEntities = iaasHelper.getVirtualMachineTemplates();
        for (OEntity vmTemplateEntity : vmTemplateEntities) {
            String templateName = vmTemplateEntity.getProperty("VirtualMachineTemplateName")
                    .getValue().toString();
            // The prefix check is exact and case-sensitive, so "system_win" is listed but
            // "System_win" or "win" is not; kept items stay in the helper's enumeration order.
            if (templateName.startsWith("system_")) {
                String templateId = vmTemplateEntity.getProperty("VirtualMachineTemplateID")
                        .getValue().toString();
                vmTemplates.add(new VirtualMachineTemplateItem(templateId, templateName));
            }
        }
        return vmTemplates;
    }

    /**
     * ID and name in the result are both read from the returned entity, not copied from the
     * argument.
     */
    public VirtualMachineTemplateItem getVirtualMachineTemplateItemById(String id) {
        OEntity vmTemplateEntity = getIaasHelper().getVirtualMachineTemplateItemById(id);
        String templateId = vmTemplateEntity.getProperty(
                "VirtualMachineTemplateID").getValue().toString();
        String templateName = vmTemplateEntity.getProperty(
                "VirtualMachineTemplateName").getValue().toString();
        logger.debug("OEntity returned VirtualMachineTemplateItem by ID with ID {} and name {}",
                templateId, templateName);
        return new VirtualMachineTemplateItem(templateId, templateName);
    }

    /**
     * The item's name comes from the entity, so it shows the stored name, which may differ from
     * the argument depending on how the helper matches.
     */
    public VirtualMachineTemplateItem getVirtualMachineTemplateItemByName(String name) {
        OEntity vmTemplateEntity = getIaasHelper().getVirtualMachineTemplateItemByName(name);
        String templateId = vmTemplateEntity.getProperty(
                "VirtualMachineTemplateID").getValue().toString();
        String templateName = vmTemplateEntity.getProperty(
                "VirtualMachineTemplateName").getValue().toString();
        logger.debug("OEntity returned VirtualMachineTemplateItem by Name with ID {} and name {}",
                templateId, templateName);
        return new VirtualMachineTemplateItem(templateId, templateName);
    }
}

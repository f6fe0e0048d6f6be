/*
 * Turns shell option text into BlueprintItem values and offers blueprint names as completions,
 * both through the injected BlueprintService. Spring must inject the service before either method
 * runs. convertFromText fetches one blueprint by the typed text, while completion lists blueprints
 * with RestClient.MAX_PAGE as the argument.
 */
package com.vmware.cloudclient.vcac.commands.converter;

import com.vmware.cloudclient.vcac.domain.BlueprintItem;
import com.vmware.cloudclient.vcac.service.iaas.BlueprintService;
import com.vmware.vcac.composition.rest.stubs.content.BlueprintDocument;
import com.vmware.vcac.platform.rest.client.RestClient;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.shell.core.Completion;
import org.springframework.shell.core.Converter;
import org.springframework.shell.core.MethodTarget;
import org.springframework.stereotype.Component;

@Component
public class BlueprintItemConverter implements Converter<BlueprintItem> {

    @Autowired
    BlueprintService   service;

    @Override
    public BlueprintItem convertFromText(String value, Class<?> targetType, String optionContext) {
        // The typed text goes to the service unchanged, with null as the second argument. The
        // blueprint found gives the item its id, name and description; none gives null, with no
        // check here.
        BlueprintDocument document = service.get(value, null);
        BlueprintItem item = null;
        if (document != null) {
            item = new BlueprintItem();
            item.setId(document.getId());
            item.setName(document.getName());
            item.setDescription(document.getDescription());
        }
        return item;
    }

    @Override
    public boolean getAllPossibleValues(List<Completion> completions, Class<?> targetType, String existingData, String optionContext,
            MethodTarget target) {
        // Each listed blueprint adds its name, and existingData is not used to narrow the list
        // here.
        for (BlueprintDocument item : service.list(RestClient.MAX_PAGE)) {
            completions.add(new Completion(item.getName()));
        }
        return true;
    }

    @Override
    public boolean supports(Class<?> type, String optionContext) {
        // optionContext is ignored, so any option of type BlueprintItem or a subclass uses this
        // converter; for example, String.class gives false.
        return BlueprintItem.class.isAssignableFrom(type);
    }

}

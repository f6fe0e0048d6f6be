package com.vmware.cloudclient.vcac.commands.converter;

import com.vmware.cloudclient.domain.WapiPage;
import com.vmware.cloudclient.vcac.domain.BlueprintItem;
import com.vmware.cloudclient.vcac.service.iaas.BlueprintService;
import com.vmware.vcac.platform.rest.client.RestClient;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.shell.core.Completion;
import org.springframework.shell.core.Converter;
import org.springframework.shell.core.MethodTarget;
import org.springframework.stereotype.Component;

/**
 * Spring Shell converter for BlueprintItem options. It resolves a typed value to a blueprint and
 * offers blueprint names for tab completion.
 */
@Component
public class BlueprintItemConverter extends BaseCliConverter implements Converter<BlueprintItem> {

    @Autowired
    BlueprintService   service;

    @Override
    public BlueprintItem convertFromText(String value, Class<?> targetType, String optionContext) {
        // The typed text goes to the service unchanged, with null as the second argument. The
        // result is returned as is, with no check here.
        BlueprintItem item = service.get(value, null);
        return item;
    }

    @Override
    public boolean getAllPossibleValues(List<Completion> completions, Class<?> targetType, String existingData, String optionContext,
            MethodTarget target) {
        // The Cafe helper is set on vcacClient before listing. convertFromText does not do this.
        vcacClient.setCafeHelper(getCafeInterface());
        // Only one page of up to RestClient.MAX_PAGE blueprints is fetched. Blueprints beyond that
        // page are never offered as completions.
        WapiPage<BlueprintItem> blueprints = service.list(RestClient.MAX_PAGE);
        for (BlueprintItem item : blueprints.getItems()) {
            completions.add(new Completion(item.getName()));
        }
        return true;
    }

    @Override
    public boolean supports(Class<?> type, String optionContext) {
        return BlueprintItem.class.isAssignableFrom(type);
    }

}

/*
 * Registered as a Spring component so that Spring Shell turns the text of any ExportFile parameter
 * into an ExportFile holding that text unchanged.
 */
package com.vmware.cloudclient.core.utils;

import java.util.List;

import org.springframework.shell.core.Completion;
import org.springframework.shell.core.Converter;
import org.springframework.shell.core.MethodTarget;
import org.springframework.stereotype.Component;

/**
 * Lets Spring Shell read the --export option: the text given becomes the path of the ExportFile.
 */
@Component
public class ExportFileConverter implements Converter<ExportFile> {

    @Override
    public boolean supports(Class<?> type, String optionContext) {
        // Matches the exact class only, so subclasses of ExportFile are not converted here.
        return ExportFile.class.equals(type);
    }

    @Override
    public ExportFile convertFromText(String value, Class<?> targetType, String optionContext) {
        return new ExportFile(value);
    }

    @Override
    public boolean getAllPossibleValues(List<Completion> completions, Class<?> targetType, String existingData,
            String optionContext, MethodTarget target) {
        // Returning false without adding completions means the shell offers no tab completion for
        // this option.
        return false;
    }
}

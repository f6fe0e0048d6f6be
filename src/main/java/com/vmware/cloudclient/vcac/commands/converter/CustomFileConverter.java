package com.vmware.cloudclient.vcac.commands.converter;

import java.io.File;

import org.springframework.shell.converters.SimpleFileConverter;
import org.springframework.stereotype.Component;

/**
 * Converter for File objects: the path is taken as typed, once the shell has read its quotes and
 * escapes.
 */
@Component
public class CustomFileConverter extends SimpleFileConverter {

   @Override
   public File convertFromText(String value, Class<?> requiredType, String optionContext) {
      return super.convertFromText(value, requiredType, optionContext);
   }

}

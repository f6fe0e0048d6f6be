package com.vmware.cloudclient.vcac.commands.converter;

import java.io.File;

import org.apache.commons.lang3.StringEscapeUtils;
import org.springframework.shell.converters.SimpleFileConverter;
import org.springframework.stereotype.Component;

/**
 * Converter for File objects: escapes the input using Java string rules before converting it to
 * a file.
 */
@Component
public class CustomFileConverter extends SimpleFileConverter {

   @Override
   public File convertFromText(String value, Class<?> requiredType, String optionContext) {
      // Java escaping doubles each backslash, so C:\dir becomes C:\\dir before the superclass
      // builds the File.
      String javaString = StringEscapeUtils.escapeJava(value);
      return super.convertFromText(javaString, requiredType, optionContext);
   }

}

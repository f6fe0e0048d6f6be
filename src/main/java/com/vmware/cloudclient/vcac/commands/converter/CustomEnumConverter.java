package com.vmware.cloudclient.vcac.commands.converter;

import org.springframework.shell.converters.EnumConverter;
import org.springframework.stereotype.Component;

/*
 * Converter for enum values: helps ensure the converted case is the actual enum case. For example
 * typing 'hashtime' for an option becomes 'hashTime' if it should be 'hashTime' (making the
 * execution less error prone).
 */
@Component
public class CustomEnumConverter extends EnumConverter {

   @SuppressWarnings("rawtypes")
   @Override
   public Enum<?> convertFromText(String value, Class<?> requiredType, String optionContext) {
      // A non-enum target yields null without reaching the superclass.
      if (!Enum.class.isAssignableFrom(requiredType)) {
         return null;
      }
      String enumValStr = value;
      Class<? extends Enum> enType = (Class<? extends Enum>) requiredType;
      // A case-insensitive match swaps in the declared constant name. With no match the raw value
      // passes through unchanged, and the superclass decides how it fails.
      for (Enum enumVal : enType.getEnumConstants()) {
         if (enumVal.name().equalsIgnoreCase(value)) {
            enumValStr = enumVal.name();
            // The first match in declaration order wins if two constants differ only in case.
            break;
         }
      }
      return super.convertFromText(enumValStr, requiredType, optionContext);
   }
}

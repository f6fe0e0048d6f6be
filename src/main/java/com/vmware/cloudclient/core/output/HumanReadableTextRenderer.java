/*
 * Renders a response as a text table through JsonToTableFormatter. Three shared instances each
 * apply a fixed border style.
 */
package com.vmware.cloudclient.core.output;

import java.io.IOException;

import org.nocrala.tools.texttablefmt.BorderStyle;

/**
 * 
 * This the human readable text renderer which generates a table format of the json object.
 *
 */
public final class HumanReadableTextRenderer implements ResponseRenderer {

   public static final HumanReadableTextRenderer Classic = new HumanReadableTextRenderer(BorderStyle.CLASSIC_WIDE);
   public static final HumanReadableTextRenderer Compact = new HumanReadableTextRenderer(BorderStyle.DESIGN_FORMAL);
   public static final HumanReadableTextRenderer SolidBorder = new HumanReadableTextRenderer(BorderStyle.UNICODE_BOX_DOUBLE_BORDER_WIDE);

   private BorderStyle style = BorderStyle.CLASSIC_WIDE;

   /**
    * The constructor is private, so Classic, Compact and SolidBorder are the only instances; each
    * one's style replaces the CLASSIC_WIDE default.
    */
   private HumanReadableTextRenderer(BorderStyle style) {
      this.style = style;
   }
   
   @Override
   public String render(Object input, String allowedNodeNames)
   {
      try
      {
         JsonToTableFormatter renderer = new JsonToTableFormatter(input);
         renderer.setBorderStyle(style);
         return renderer.render(allowedNodeNames);
      }
      catch(IOException ioe)
      {
         // An IOException from building or rendering the table surfaces unchecked, wrapped in a
         // RuntimeException.
         throw new RuntimeException(ioe);
      }
   }
}

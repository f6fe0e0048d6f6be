/*
 * Stand-in for the automation server's REST client library (not available here).
 */
package com.vmware.vcac.platform.rest.jackson.jaxb;

import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/** Writes JAXB-annotated objects as XML. */
public class JaxbHelper {
    public static String getXml(Object object) throws JAXBException {
        StringWriter xml = new StringWriter();
        JAXBContext.newInstance(object.getClass()).createMarshaller().marshal(object, xml);
        return xml.toString();
    }
}

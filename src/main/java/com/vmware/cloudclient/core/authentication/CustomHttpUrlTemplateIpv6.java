/*
 * Wraps Spring's UriTemplate so that URIs whose host is a bracketed IPv6 literal can be templated
 * and encoded. create swaps the literal for a fixed placeholder host before the template is parsed
 * and remembers the literal. Both expand overloads let the superclass expand variables and then
 * rebuild the resulting URI with the remembered host. encodeUri applies the same swap around
 * percent-encoding and puts the literal back before parsing.
 */
package com.vmware.cloudclient.core.authentication;

import com.vmware.vcac.platform.service.config.ConfigurationData;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.regex.Matcher;

import org.springframework.web.util.UriTemplate;
import org.springframework.web.util.UriUtils;

/**
 * A UriTemplate implementation that handles an IPv6 host. A placeholder host name is put in place of the IPv6
 * address, and the expand methods replace this placeholder with the IPv6 address again.
 * 
 */
public class CustomHttpUrlTemplateIpv6 extends UriTemplate {
   /**
    * Bracketed IPv6 host captured by create, or null when the host was not bracketed, in which
    * case expansion returns the superclass result unchanged.
    */
   private final String ipv6address;

   /**
    * Must not otherwise occur in a URI, since encodeUri replaces every occurrence of it with the
    * real host.
    */
   private static final String TEMPORAL_HOST_NAME = "do-not-use.xxx.localhost.invalid-and-not-resolved.local";

   private CustomHttpUrlTemplateIpv6(String uriTemplate, String ipv6address) {
      super(uriTemplate);
      this.ipv6address = ipv6address;
   }

   static UriTemplate create(String uri) {
      Matcher matcher = ConfigurationData.parseHostString(uri);
      String host = matcher.group("host");
      if (isIpv6(host)) {
         uri = uri.replace(host, TEMPORAL_HOST_NAME);
         return new CustomHttpUrlTemplateIpv6(uri, host);
      } else {
         return new CustomHttpUrlTemplateIpv6(uri, null);
      }
   }

   private URI expand(URI uri) {
      if (this.ipv6address != null) {
         try {
            // Rebuilds the URI from its components, keeping scheme, user info, port, path, query
            // and fragment; only the host changes, and the bracketed literal is passed as is.
            return new URI(uri.getScheme(), uri.getUserInfo(), ipv6address, uri.getPort(), uri.getPath(),
                  uri.getQuery(), uri.getFragment());
         } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
         }
      } else {
         return uri;
      }
   }

   @Override
   public URI expand(Map<String, ?> uriVariables) {
      return expand(super.expand(uriVariables));
   }

   @Override
   public URI expand(Object... uriVariableValues) {
      return expand(super.expand(uriVariableValues));
   }

   protected URI encodeUri(String uri) {
      Matcher matcher = ConfigurationData.parseHostString(uri);
      String host = matcher.group("host");
      if (isIpv6(host)) {
         // Encoding runs on the placeholder form so the brackets are not percent-encoded. The
         // result is already encoded, so it is parsed as a whole without encoding it again.
         uri = encode(uri.replace(host, TEMPORAL_HOST_NAME));
         uri = uri.replace(TEMPORAL_HOST_NAME, host);

         return toUri(uri);
      } else {
         return toUri(encode(uri));
      }
   }

   /**
    * Only a host written in brackets counts; an unbracketed address such as ::1 takes the plain
    * path.
    */
   private static boolean isIpv6(String host) {
      return host.startsWith("[") && host.endsWith("]");
   }

   /**
    * Checked exceptions from encoding and URI parsing are rethrown as IllegalArgumentException, so
    * callers of these helpers handle no checked exceptions.
    */
   private static String encode(String uri) {
      try {
         return UriUtils.encodeHttpUrl(uri, "UTF-8");
      } catch (UnsupportedEncodingException e) {
         throw new IllegalArgumentException(e);
      }
   }

   private static URI toUri(String uri) {
      try {
         return new URI(uri);
      } catch (URISyntaxException e) {
         throw new IllegalArgumentException(e);
      }
   }

   private static URI toUri(String scheme, String host, String portStr, String path, String query) {
      int port = portStr != null ? Integer.valueOf(portStr) : -1;
      try {
         return new URI(scheme, null, host, port, path, query, null);
      } catch (URISyntaxException e) {
         throw new IllegalArgumentException(e);
      }
   }
}

/*
 * Builds one Jackson-backed Spring JSON message converter and exposes it through Spring's
 * FactoryBean contract. The converter is created by initJacksonConverter when the factory is
 * constructed, and getObject then returns that same instance on every call, matching isSingleton
 * returning true.
 */
package com.vmware.cloudclient.plugins.utils;

import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.hibernate4.Hibernate4Module;
import com.vmware.vcac.platform.rest.client.support.ISO8601DateFormatWithMilliseconds;
import com.vmware.vcac.platform.rest.jackson.jaxb.CafeJacksonModule;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

public class MappingJackson2HttpMessageConverterFactory implements
		FactoryBean<MappingJackson2HttpMessageConverter> {
	
	/**
	 * Initialized eagerly, so an error while registering modules shows up when the factory is
	 * created, not at first use.
	 */
	private final MappingJackson2HttpMessageConverter jacksonConverter = initJacksonConverter();

	@Override
	public MappingJackson2HttpMessageConverter getObject() throws Exception {
		return jacksonConverter;
	}

	@Override
	public Class<?> getObjectType() {
		return MappingJackson2HttpMessageConverter.class;
	}

	@Override
	public boolean isSingleton() {
		return true;
	}
	
	/**
	 * Static, so other code can get an identically configured converter without the factory; each
	 * call builds a new one.
	 */
	public static MappingJackson2HttpMessageConverter initJacksonConverter() {
		MappingJackson2HttpMessageConverter jacksonConverter = new MappingJackson2HttpMessageConverter();

        // Jackson2 jsonMapper - to be used in REST calls
		jacksonConverter.getObjectMapper().registerModule(new CafeJacksonModule());
		
        // @JsonIgnore lazy loading support
		jacksonConverter.getObjectMapper().registerModule(new Hibernate4Module());
        
		// With timestamps off, Jackson writes dates as text through the date format set next,
		// rather than as numbers.
		jacksonConverter.getObjectMapper().configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
		
		jacksonConverter.getObjectMapper().setDateFormat(new ISO8601DateFormatWithMilliseconds());
		
		return jacksonConverter;
	}

}

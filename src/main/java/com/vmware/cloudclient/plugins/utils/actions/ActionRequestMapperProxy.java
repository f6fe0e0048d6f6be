/*
 * Hands action data mapping to the first mapper in a shared list whose canMapAction accepts the
 * action, with the default mapper kept at the end as the fallback. Mappers add themselves through
 * registerMapper, usually from a @PostConstruct method. Each new mapper goes to the front, so
 * later registrations are tried before earlier ones. The default mapper is appended lazily on the
 * first lookup. Registration and lookup are synchronized, and the copy-on-write list lets the
 * loops in canMapAction and populateActionDataMap run over a stable snapshot.
 */
package com.vmware.cloudclient.plugins.utils.actions;

import com.vmware.vcac.catalog.rest.stubs.ConsumerResourceOperation;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ActionRequestMapperProxy implements ActionRequestMapper {

	private static final Logger logger = LoggerFactory
			.getLogger(ActionRequestMapperProxy.class);

	private List<ActionRequestMapper> mapperList = new CopyOnWriteArrayList<ActionRequestMapper>();

	@Autowired
	private DefaultActionRequestMapper defaultActionRequestMapper;

	/**
	 * Registers an action request mapper to the mapperList. This method is
	 * called by mappers from their @PostConstruct methods.
	 */
	public synchronized void registerMapper(ActionRequestMapper mapper) {
		logger.info("registerMapper({})", mapper.getClass().getName());
		// Inserting at index 0 lets the most recently registered mapper win when two mappers
		// accept the same action, and keeps every registered mapper ahead of the default one.
		mapperList.add(0, mapper);
	}

	/**
	 * Returns the live list, not a copy; callers only iterate it, and the contains check stops a
	 * second copy of the default mapper from being added.
	 */
	synchronized Collection<ActionRequestMapper> getMappers() {
		// the default mapper is kept last, added only once
		if (!mapperList.contains(defaultActionRequestMapper)) {
			mapperList.add(defaultActionRequestMapper);
		}
		return mapperList;
	}

	@Override
	public boolean canMapAction(ConsumerResourceOperation action) {

		for (ActionRequestMapper actionRequestMapper : getMappers()) {
			if (actionRequestMapper.canMapAction(action)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public final void populateActionDataMap(
			ActionRequestContext context) {

		// Only the first accepting mapper runs; if none accepts, the context is left unchanged and
		// nothing is logged.
		for (ActionRequestMapper mapper : getMappers()) {
			if (mapper.canMapAction(context.getAction())) {

				logger.debug("Using {} to map {}/{} where {}", new Object[] {
						mapper.getClass().getSimpleName(),
						context.getAction().getName(),
						context.getAction().getBindingId(), context.toString()}
						);

				mapper.populateActionDataMap(context);
				return;
			}
		}
	}

}

/*
 * Fills a reconfigure action form's literal map from the machine view and the user's input. It
 * registers with the proxy after injection so the proxy picks it for actions bound to
 * ACTION_BINDING_ID. CPU and memory come from the parsed properties string and fall back to the
 * machine's current values. Disks and networks are converted to domain objects and serialized to
 * flat JSON. The reason, the owner, the power selector and a fixed execution selector complete the
 * entries.
 */
package com.vmware.cloudclient.plugins.utils.actions;

import com.vmware.cloudclient.domain.CloudMachineView;
import com.vmware.cloudclient.domain.NetworkAdapter;
import com.vmware.cloudclient.domain.PowerActionSelector;
import com.vmware.cloudclient.domain.RequestCustomProperty;
import com.vmware.cloudclient.domain.StorageVolume;
import com.vmware.vcac.platform.content.literals.LiteralMap;
import com.vmware.vcac.platform.content.literals.LiteralUtil;

import dynamicops.api.model.CustomPropertyInputModel;
import dynamicops.api.model.DiskViewModel;
import dynamicops.api.model.NetworkViewModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class ReconfigureActionRequestMapper extends AbstractActionRequestMapper {

	/**
	 * canMapAction in the base class compares this with the action's binding id using exact string
	 * equality.
	 */
	static final String ACTION_BINDING_ID = "Infrastructure.Machine.Action.Reconfigure";

	private static final Logger logger = LoggerFactory.getLogger(ReconfigureActionRequestMapper.class);

	@Autowired
	private ActionRequestMapperProxy proxyMapper;

	/**
	 * Runs after injection, so proxyMapper is already set; registering puts this mapper ahead of
	 * the default mapper in the proxy's list.
	 */
	@PostConstruct
    private void register() {
        proxyMapper.registerMapper(this);
    }

	@Override
	String getActionBindingId() {
		return ACTION_BINDING_ID;
	}


	/**
	 * Fills in action data required for reconfiguring the virtual machine and
	 * stores it to the literal map of the context's action form.
	 * 
	 * @param context
	 */
	@Override
	public void populateActionDataMap(
			ActionRequestContext context) {
		
		// Makes a direct call for a different action leave the form untouched, on top of the
		// proxy's own check before dispatch.
		if (!canMapAction(context.getAction())) return;

		CloudMachineView vm = context.getVm();
		String reason = context.getReason();
		PowerActionSelector powerActionSelector = context.getPowerActionSelector();
		LiteralMap actionDataMap= context.getActionForm().getLiteralMap();

		logger.debug("Action is " + ACTION_BINDING_ID);

		// Only the Cpu and MemoryMb entries of the parsed properties are read here; any other
		// entries are ignored by this mapper.
		Map<String, String> propertyMap = MappingUtils.convertPropStringToMap(context.getPropertiesString());
        String cpu = propertyMap.get("Cpu");
        String memory = propertyMap.get("MemoryMb");

		actionDataMap.put("provider-Cafe.Shim.VirtualMachine.Reconfigure.RequestDate", LiteralUtil.fromConstantValue(new Date()));

		// Example: with no Cpu entry and a VM reporting 2 CPUs, the value written is the string
		// "2"; a supplied value is passed on as the string given.
		if (cpu == null) {
			cpu = Integer.toString(vm.getCpuCount());
			logger.debug("CPU value was null. Setting CPU value from the VM to {}", cpu);
		}

		actionDataMap.put("provider-Cafe.Shim.VirtualMachine.Reconfigure.CpuCount", LiteralUtil.fromConstantValue(cpu));

		if (memory == null) {
			memory = Integer.toString(vm.getMemoryMB());
			logger.debug("Memory value was null. Setting Memory value from the VM to {}", memory);
		}
		
		actionDataMap.put("provider-Cafe.Shim.VirtualMachine.Reconfigure.MemorySize", LiteralUtil.fromConstantValue(memory));

		logger.debug("Setting Storages from the VM to {}", vm.getDisks());
		actionDataMap.put("provider-Cafe.Shim.VirtualMachine.Reconfigure.Storages", LiteralUtil.fromConstantValue(getStorageVolumes(vm.getDisks())));

		logger.debug("Setting Networks from the VM to {}", vm.getNetworks());
		actionDataMap.put("provider-Cafe.Shim.VirtualMachine.Reconfigure.Networks", LiteralUtil.fromConstantValue(getNetworkAdapters(vm.getNetworks())));

		logger.debug("Setting Reason value to {}", reason);
		// The same reason is written under two keys, the provider-specific one and the plain
		// "reasons" entry.
		actionDataMap.put("provider-Cafe.Shim.VirtualMachine.Reason", LiteralUtil.fromConstantValue(reason));
		actionDataMap.put("reasons", LiteralUtil.fromConstantValue(reason));

		logger.debug("Setting Requestor value from the vm.getOwnerId() to {}", vm.getOwnerId());
		actionDataMap.put("provider-Cafe.Shim.VirtualMachine.Reconfigure.Requestor", LiteralUtil.fromConstantValue(vm.getOwnerId()));

		logger.debug("Setting ExecutionSelector to 1");
		// The execution selector is always the integer 1, whatever the context holds.
		actionDataMap.put("provider-Cafe.Shim.VirtualMachine.Reconfigure.ExecutionSelector", LiteralUtil.fromConstantValue(1));

		// The context must carry a non-null power action selector, or this line throws
		// NullPointerException after most entries have already been written.
		logger.debug("Setting PowerActionSelector to {}", powerActionSelector.getValue());
		actionDataMap.put("provider-Cafe.Shim.VirtualMachine.Reconfigure.PowerActionSelector", LiteralUtil.fromConstantValue(powerActionSelector.getValue()));

		logger.info("Exiting populateRequestData()");
	}

	/**
	 * A null network list gives the JSON of an empty list. Each adapter's properties are appended
	 * to the collection its own getter returns, so that collection must be non-null and mutable.
	 */
	private String getNetworkAdapters(List<NetworkViewModel> networks) {
		List<NetworkAdapter> networkAdapterList = new LinkedList<>();
		if (networks != null) {
			for (NetworkViewModel nvm : networks) {
				NetworkAdapter networkAdapter = new NetworkAdapter();
				networkAdapter.setNetworkName(nvm.getName());
				networkAdapter.setMacAddress(nvm.getMacAddress());
				networkAdapter.setCustomProperties(getCustomProperties(networkAdapter.getCustomProperties(), nvm.getProperties()));
				networkAdapterList.add(networkAdapter);
			}
		}
		return MappingUtils.getFlatJsonString(networkAdapterList);
	}

	private String getStorageVolumes(List<DiskViewModel> disks) {
		List<StorageVolume> storageVolumeList = new ArrayList<>();
		if (disks != null) {
			for (DiskViewModel dvm : disks) {
				StorageVolume storageVolume = new StorageVolume();
				storageVolume.setExternalId(dvm.getExternalId());
				storageVolume.setDevice(dvm.getDeviceId());
				storageVolume.setLabel(dvm.getLabel());
				storageVolume.setStoragePath(dvm.getStoragePath());
				storageVolume.setStoragePolicy(dvm.getReservationPolicy());
				storageVolume.setStoragePolicyMode(dvm.getReservationPolicyMode());
				// Disk size is copied unchanged into the capacity field, with no unit conversion.
				storageVolume.setCapacityInGB(dvm.getSize());
				storageVolume.setCustomProperties(getCustomProperties(storageVolume.getCustomProperties(),dvm.getProperties()));
				storageVolumeList.add(storageVolume);
			}
		}
		return MappingUtils.getFlatJsonString(storageVolumeList);
	}

	/**
	 * Appends one request property per input property to the given collection and returns that
	 * same collection; a null properties argument makes the loop throw NullPointerException.
	 */
	private Collection<RequestCustomProperty> getCustomProperties(Collection<RequestCustomProperty> customProperties, Collection<CustomPropertyInputModel> properties) {
		for (CustomPropertyInputModel customPropertyInputModel : properties) {
			RequestCustomProperty requestCustomProperty = new RequestCustomProperty();
			requestCustomProperty.setPropertyName(customPropertyInputModel.getName());
			requestCustomProperty.setPropertyValue(customPropertyInputModel.getValue());
			requestCustomProperty.setIsRuntime(customPropertyInputModel.getIsRuntime());
			requestCustomProperty.setIsHidden(customPropertyInputModel.getIsRequired());
			requestCustomProperty.setIsEncrypted(customPropertyInputModel.getIsEncrypted());
			customProperties.add(requestCustomProperty);
		}
		return customProperties;
	}
}

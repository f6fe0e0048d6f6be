/*
 * Lists, reads, deletes and creates multi-machine blueprints. Each list, get and delete call
 * builds a fresh IaaS API client from the SSO session stored in the session info, and any
 * IOException is turned into a CloudClientException with a message key. create loads blueprint
 * JSON from a file and renames it, and sets its workflow id by looking up the workflow by name. It
 * then adds components from the given blueprint ids or from interactive prompts, posts the result
 * and publishes it through BlueprintService.
 */
package com.vmware.cloudclient.vcac.service.iaas;

import com.vmware.cloudclient.core.authentication.SessionInfo;
import com.vmware.cloudclient.core.commands.CoreCommandConstants;
import com.vmware.cloudclient.core.output.ResponseFormat;
import com.vmware.cloudclient.core.output.UserIO;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.plugins.utils.CafeEndpointHelper;
import com.vmware.cloudclient.plugins.utils.FileHelper;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.utils.VcacIaasInterface;
import com.vmware.vcac.composition.rest.stubs.content.BlueprintDocument;

import dynamicops.api.client.ApiClientSsoSession;
import dynamicops.api.client.ApiCollectionResult;
import dynamicops.api.client.IODataQueryable;
import dynamicops.api.client.MultiMachineBlueprintsClient;
import dynamicops.api.model.MultiMachineBlueprintViewModel;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.UUID;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class MultiMachineBlueprintService extends AbstractWapiService {

    private static final Logger logger = LoggerFactory.getLogger(MultiMachineBlueprintService.class);
    private static final String SPECIAL_CHARACTER_COMMA = ",";

    @Autowired
    BlueprintService blueprintService;

    @Autowired
    public VcacIaasInterface vcacClient;

    @Autowired
    UserIO userIO;

    /**
     * Returns whatever is stored under the CafeSSOSession key, cast to the Cafe helper type.
     */
    public CafeEndpointHelper GetCafeInterface() {
        return (CafeEndpointHelper) SessionInfo.GetSessionObject("CafeSSOSession");
    }

    /**
     * Needs an ApiClientSsoSession stored under IaaSSSOSession, and builds a new client from its
     * endpoint and authentication on every call.
     */
    private MultiMachineBlueprintsClient getMultiMachineBlueprintsClient() {
        ApiClientSsoSession sso = (ApiClientSsoSession) SessionInfo.GetSessionObject("IaaSSSOSession");
        MultiMachineBlueprintsClient client = new MultiMachineBlueprintsClient(sso.getApiEndpoint(),
                sso.getApiClientAuthentication());
        return client;
    }

    public ApiCollectionResult<MultiMachineBlueprintViewModel> list(Pageable pageable) {

        try {
            IODataQueryable<MultiMachineBlueprintViewModel> queryable = getMultiMachineBlueprintsClient().get();
            // Page numbers start at 1. For example, page 3 with size 20 skips 40 entries and then
            // takes 20.
            queryable.skip((pageable.getPageNumber() - 1)
                    * pageable.getPageSize());
            queryable.top(pageable.getPageSize());
            ApiCollectionResult<MultiMachineBlueprintViewModel> results = queryable.execute();
            return results;
        } catch (IOException e) {
            logger.error(Message.Instance.get("vra.iaas.blueprint.multimachine.list.error"), e);
            throw new CloudClientException("vra.iaas.blueprint.multimachine.list.error", new String[]{});
        }

    }

    public MultiMachineBlueprintViewModel get(final String id) {

        try {
            // UUID.fromString throws IllegalArgumentException on a malformed id, which is not
            // wrapped like the IOException.
            MultiMachineBlueprintViewModel blueprint = getMultiMachineBlueprintsClient().get(UUID.fromString(id));
            return blueprint;
        } catch (IOException e) {
            logger.error(Message.Instance.get("vra.blueprint.not.found.error"), e);
            throw new CloudClientException("vra.blueprint.not.found.error", new String[]{""});
        }
    }

    public void delete(String id) {

        try {
            // The id must also be in UUID form here.
            getMultiMachineBlueprintsClient().delete(UUID.fromString(id));
        } catch (IOException e) {
            logger.error(Message.Instance.get("vra.blueprint.delete.failed"), e);
            throw new CloudClientException("vra.blueprint.delete.failed", new String[]{});
        }
    }

    /**
     * Fails if the name is already used by a multi-machine blueprint or by a single blueprint. The
     * steps run in a fixed order: read the file, find the workflow, collect the components, then
     * post, and the published result is returned.
     */
    public String create(String name, File inputfile, String description, String serviceid,
                         String componentIds) {
        String result = "";
        String data = "";

        try {
            // This CloudClientException is not an IOException, so it passes through the catch
            // unchanged.
            if (vcacClient.mmBlueprintExists(name) || vcacClient.blueprintExists(name, "")) {
                throw new CloudClientException("vra.iaas.blueprint.already.exists",
                        new String[]{name});
            }
            data = FileHelper.readAllLines(inputfile);
        } catch (IOException ex) {
            // The error text joins the localized message and the IOException's own message,
            // separated by a space.
            result = Message.Instance.get("vra.iaas.blueprint.multimachine.vsphere.add.error") + " "
                    + ex.getLocalizedMessage();
            throw new CloudClientException(result, ex);
        }

        JSONObject mmBlueprintJson = JSONObject.fromObject(data);
        // The href and id from the file are removed, so the posted document carries only the new
        // name and description as its identity.
        mmBlueprintJson.remove("href");
        mmBlueprintJson.remove("id");
        mmBlueprintJson.put("name", name);
        mmBlueprintJson.put("description", description);

        String wflowId = "";
        // The workflows come back as JSON with an Items array, and each item has a Name and an Id.
        String provisioningWflows = vcacClient.GetProvisioningWorkflowJsonData();
        JSONObject wflowData = JSONObject.fromObject(provisioningWflows);
        JSONArray wflowArray = JSONArray.fromObject(wflowData.get("Items"));
        Integer x = 0;
        // Scans every workflow, so if several share the name, the Id of the last one is used.
        while (x < wflowArray.size()) {
            JSONObject wflow = wflowArray.getJSONObject(x);
            String wName = (String) wflow.get("Name");
            if (wName.equals("AppServiceProvisioningWorkflow")) {
                wflowId = (String) wflow.get("Id");
            }
            x++;
        }

        if (StringUtils.isEmpty(wflowId)) {
            throw new CloudClientException("vra.workflow.not.found",
                    new String[]{"AppServiceProvisioningWorkflow"});
        }

        mmBlueprintJson.put("workflowId", wflowId);

        // The input file must contain a components array, and it is changed in place, so anything
        // added here is part of mmBlueprintJson.
        JSONArray componentArray = mmBlueprintJson.getJSONArray("components");

        // Components from the file are kept, and any ids in componentIds are added after them.
        // When the file already has components and no ids are given, nothing is added. Prompting
        // only happens when both are empty.
        if (!componentArray.isEmpty() || !StringUtils.isEmpty(componentIds)) {
            String[] blueprintIdArray;

            if (!StringUtils.isEmpty(componentIds)) {
                // Sequences count from 1 whatever the file holds: "a,b" adds a with sequence 1 and
                // b with sequence 2. A bad id throws and stops create.
                blueprintIdArray = componentIds.split(SPECIAL_CHARACTER_COMMA);
                int sequence = 1;
                for (String blueprintIdInput : blueprintIdArray) {
                    JSONObject component = getBlueprintComponent(blueprintIdInput, name, sequence);
                    componentArray.add(component);
                    sequence++;
                }
            }
        } else {
            // Only the default page of blueprints is listed and shown, and the count cap below
            // uses the size of that page.
            Collection<BlueprintDocument> blueprints = blueprintService.list(
                    PaginationHelper.getPageable(CoreCommandConstants.DEFAULT_PAGE_NUMBER,
                            CoreCommandConstants.DEFAULT_PAGE_SIZE));
            // Without any blueprint on the listed page, no component could be chosen.
            if (blueprints.isEmpty()) {
                throw new CloudClientException("vra.no.blueprints.found", new String[]{});
            }
            String blueprintId = null;

            if (StringUtils.isEmpty(componentIds) && componentArray.isEmpty()) {
                logger.info("Prompting for blueprintId as it is not provided in the command.");
                int componentCount = promptForNoOfComponents(blueprints);

                // The count is capped at the size of the listed page. For example, asking for 7
                // when 5 are listed sets the count to 5 and shows a message.
                if (componentCount > blueprints.size()) {
                    componentCount = blueprints.size();
                    Message.Instance.show(
                            "vra.mm.components.exceed.available.count",
                            componentCount);
                }
                int sequence = 1;
                // Keeps prompting until the array holds the requested count. A failed lookup
                // prints its message and asks again, but the sequence still advances: if the first
                // id fails, the next two components get sequences 2 and 3.
                while (componentCount != componentArray.size()) {
                    blueprintId = promptForBlueprintIdIfNotProvided(blueprintId);
                    try {
                        JSONObject component = getBlueprintComponent(blueprintId, name, sequence);
                        componentArray.add(component);
                    } catch (CloudClientException e) {
                        System.out.println(e.getLocalizedMessage());
                    }
                    // Reset to null, so the next pass gives the prompt helper no value for the id.
                    blueprintId = null;
                    sequence++;
                }
            }

        }

        // The response from posting to MultiMachineBluePrints is passed on, with the name and
        // service id, to be published.
        String bpResponse = vcacClient.Post("MultiMachineBluePrints", mmBlueprintJson.toString());
        result = blueprintService.publishBlueprint(bpResponse, name, serviceid);

        return result;
    }

    /**
     * Builds one component entry. Its startup and shutdown order are both set to the given
     * sequence, its minimum is 1, and componentName is set to the multi-machine blueprint's name.
     */
    private JSONObject getBlueprintComponent(String blueprintId, String name, int sequence) {
        BlueprintDocument blueprintReceived = this.blueprintService.get(null, blueprintId);
        if (blueprintReceived == null) {
            // The interactive loop in create catches this exception and asks again.
            throw new CloudClientException("vra.blueprint.not.found.error");
        }

        JSONObject component = new JSONObject();

        component.put("name", blueprintReceived.getName());
        component.put("blueprintId", blueprintReceived.getId());
        component.put("componentName", name);
        component.put("description", blueprintReceived.getDescription());
        component.put("minimum", 1);
        component.put("shutdownSequence", sequence);
        component.put("startupSequence", sequence);

        return component;
    }

    private int promptForNoOfComponents(Collection<BlueprintDocument> blueprints) {

        // The prompt shows the listed blueprints as a table of id and name, then asks for a count.
        // Integer.parseInt throws NumberFormatException on input that is not a number, and that
        // exception is not caught.
        String prompt = String.format("%s%n%s%n%s", "List of Blueprints: ",
                userIO.prepareOutputString(blueprints, ResponseFormat.TABLE,
                        "id,name", null), "Enter the number of components: ");
        return Integer.parseInt(userIO
                .promptForValueIfNotProvided(null, prompt));

    }

    private String promptForBlueprintIdIfNotProvided(String blueprintId) {
        String prompt = "Enter the Blueprint Id: ";
        // Leading and trailing spaces are removed from the returned id.
        return userIO.promptForValueIfNotProvided(blueprintId, prompt).trim();
    }
}

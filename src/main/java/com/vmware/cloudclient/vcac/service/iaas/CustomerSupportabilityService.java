package com.vmware.cloudclient.vcac.service.iaas;

import com.vmware.cloudclient.core.authentication.SSLCertificateService;
import com.vmware.cloudclient.core.authentication.SessionInfo;
import com.vmware.cloudclient.core.authentication.odata.ntlm.ModelManagerAuthentication;
import com.vmware.cloudclient.core.output.UserIO;
import com.vmware.cloudclient.domain.CloudMachineView;
import com.vmware.cloudclient.domain.RemoveInactiveHostsRequest;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.plugins.utils.CafeEndpointHelper;
import com.vmware.cloudclient.plugins.utils.IaaSHelper;
import com.vmware.cloudclient.vcac.service.cafe.AbstractCafeService;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.HttpPost;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Service to provide customer support functions.
 * Currently supported functions are
 * 1. Unregister a machine
 * 2. List and remove inactive hosts
 */
@Service
public class CustomerSupportabilityService extends AbstractCafeService {

   private static final Logger logger = LoggerFactory.getLogger(CustomerSupportabilityService.class);

   public static final String MM_REMOVE_INACTIVE_HOSTS_URI = "RemoveInactiveHosts";
   public static final String FIRE_VM_EVENT_WORKFLOW = "FireVMEvent";
   public static final String WORKFLOW_ARG_EVENT_NAME_KEY = "EventName";
   public static final String WORKFLOW_ARG_EVENT_NAME_UNREGISTER = "ForceUnregister";
   public static final String WORKFLOW_ARG_USER_KEY = "IdentityUser";
   public static final String WORKFLOW_ARG_VM_ID_KEY = "VirtualMachineId";

   /**
    * One parser is built in the constructor and reused for both the outer and the nested document
    * in callInactiveHosts.
    */
   private DocumentBuilder docBuilder = null;

   @Autowired
   private ModelManagerAuthentication modelManagerAuthentication;

   @Autowired
   private SSLCertificateService sslCertificateService;

   @Autowired
   private UserIO userIO;

   /**
    * Any parser configuration failure is logged and rethrown as generic.error, so the service is
    * never built without a parser.
    */
   public CustomerSupportabilityService() {
      try {
         DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
         // Do not resolve external entities or DTDs from server responses
         factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
         factory.setExpandEntityReferences(false);
         docBuilder = factory.newDocumentBuilder();
      } catch (ParserConfigurationException e) {
         logger.error("Error when creating DocumentBuilder", e);
         throw new CloudClientException("generic.error");
      }
   }

    /**
     * Finds the machine by name and queues the FireVMEvent workflow with the ForceUnregister
     * event, the machine's owner as identity user and its id. A missing machine or id throws
     * vra.machine.not.found before anything is queued.
     */
    public void unregisterMachine(String machineName) {
      CafeEndpointHelper cafeEndpointHelper = getCafeInterface();

      CloudMachineView vm = cafeEndpointHelper.getVMFromName(machineName);
      if (vm == null || vm.getId() == null) {
         throw new CloudClientException("vra.machine.not.found");
      }

      logger.debug("Starting to unregister machine [name={}] [id={}]", vm.getName(), vm.getId());

      Map<String,String> workflowArgs = new HashMap<String,String>();
      workflowArgs.put(WORKFLOW_ARG_EVENT_NAME_KEY, WORKFLOW_ARG_EVENT_NAME_UNREGISTER);
      workflowArgs.put(WORKFLOW_ARG_USER_KEY, vm.getOwner());
      workflowArgs.put(WORKFLOW_ARG_VM_ID_KEY, vm.getId());
      logger.debug("Invoking [workflowOperation={}] with arguments: {}", FIRE_VM_EVENT_WORKFLOW, workflowArgs);

      IaaSHelper iaasHelper = getIaasHelper();
      iaasHelper.InsertWorkflowOperationAndArgs(FIRE_VM_EVENT_WORKFLOW, workflowArgs);
      logger.debug("Successfully sent request to unregister machine [name={}] [id={}]", vm.getName(), vm.getId());
   }

   /**
    * When no certificate for the session's IaaS server is present under "IaaS", this returns null
    * without calling the server.
    */
   public String listInactiveHosts() {
      String server = SessionInfo.GetSessionProperty("IaaS.Server");
      if (sslCertificateService.isCertificatePresent("IaaS", server)) {
         return callInactiveHosts(RemoveInactiveHostsRequest.LIST_ALL_INACTIVE_HOSTS);
      } else {
         return null;
      }
   }

   /**
    * Remove inactive computeresources (interactively)!
    * 1. List computeresources that are inactive
    * 1a. Prompt user to enter the expected response
    * 2. Display warning about manually running command (based on the list of computeresources to be removed)
    * 2a. Prompt user to enter the expected response
    * 3. Remove all inactive computeresources
    */
   public String removeInactiveHosts() {
      // 1. List computeresources that are inactive
      logger.debug("Displaying the list of computeresources to be removed ...");
      String hostsToRemoveInfoMessage = Message.Instance.get("vra.computeresource.inactive.hostsToRemove");
      String hostsToRemove = listInactiveHosts();
      String hostsToRemovePrompt = Message.Instance.get("vra.computeresource.inactive.hostsToRemove.prompt");
      userIO.printMessage(hostsToRemoveInfoMessage);
      userIO.printMessage(hostsToRemove);

      // 1a. Prompt user to enter the expected response
      String userInput = userIO.promptForValue(hostsToRemovePrompt);

      // Checking user response
      String continueString = Message.Instance.get("vra.computeresource.inactive.warning.response");
      // Any answer other than the expected response throws, so nothing is removed unless both
      // confirmations match.
      validateThatWeShouldContinue(continueString, userInput);
      logger.debug("User acknowledged hosts to remove.");
      logger.debug("Now displaying warning and giving manual instructions...");

      // 2. Display warning about manually running command (based on the list of computeresources to be removed)
      String instructionPrompt = Message.Instance.get("vra.computeresource.inactive.instructions");

      // The second prompt does not show the host list again. The user must confirm the manual
      // instructions before the remove request is sent.
      userInput = userIO.promptForValue(instructionPrompt);

      // Checking user response
      String removedAgentsInput = Message.Instance.get("vra.computeresource.inactive.instructions.response");
      validateThatWeShouldContinue(removedAgentsInput, userInput);
      logger.debug("User acknowledged that they executed manual instructions. Making call to removing inactive hosts...");

      // 3. Remove all inactive computeresources
      String removeHostsResponse = callInactiveHosts(RemoveInactiveHostsRequest.REMOVE_ALL_INACTIVE_HOSTS);
      userIO.printMessage(removeHostsResponse);
      String completedMessage = Message.Instance.get("vra.computeresource.inactive.complete");

      return completedMessage;
   }

   /**
    * Compare two strings to see if the user has cancelled the operation or not
    * @param continueResponse the response expected if we are continuing
    * @param userInput what the user responded with
    */
   private void validateThatWeShouldContinue(String continueResponse, String userInput) {
      // StringUtils.equalsIgnoreCase is null-safe. A null answer matches only a null expected
      // text, and letter case in the answer is ignored.
      if (!StringUtils.equalsIgnoreCase(continueResponse, userInput)) {
         logger.warn("User canceled removeInactiveHosts(): [continueResponse={}] [userInput={}]",
                 continueResponse, userInput);
         throw new CloudClientException("vra.computeresource.inactive.cancel");
      }
   }

   /**
    * Send RemoveInactiveHostsRequest to model manager, and return result
    * @param request RemoveInactiveHostsRequest (list or remove)
    * @return the response from model manager
    */
   private String callInactiveHosts(RemoveInactiveHostsRequest request) {
      // The response is XML nested inside XML. The text of the outer document's first child is
      // itself a document, and the text of that document's first child is returned. Any parse or
      // navigation failure, including an empty response, becomes generic.error.
      logger.debug("callInactiveHosts: {}", request);

      HttpPost post = modelManagerAuthentication.createHttpPost(MM_REMOVE_INACTIVE_HOSTS_URI, request);
      String mmResponse = modelManagerAuthentication.execute(post);
      String responseToReturn = null;
      try {
         // Parse response as XML
         InputSource mmResponseInputSource = new InputSource();
         mmResponseInputSource.setCharacterStream(new StringReader(mmResponse));

         // Response from RemoveInactiveHosts is an XML literal with array of strings
         Document doc = docBuilder.parse(mmResponseInputSource);
         // getFirstChild is the root element only when no comment, processing instruction or
         // doctype comes before it.
         Node removeInactiveHostsNode = doc.getFirstChild();
         String arrayOfStringXML = removeInactiveHostsNode.getTextContent();
         logger.debug("arrayOfStringXML: {}", arrayOfStringXML);

         // Parse the array of strings as XML
         InputSource nestedSource = new InputSource();
         nestedSource.setCharacterStream( new StringReader(arrayOfStringXML));
         Document nestedDoc = docBuilder.parse(nestedSource);
         Node arrayOfStringNode = nestedDoc.getFirstChild();
         responseToReturn = arrayOfStringNode.getTextContent();
      } catch (Exception e) {
         logger.error("An error occurred when processing RemoveInactiveHosts", e);
         throw new CloudClientException("generic.error");
      } finally {
         if (post != null) {
            // The connection is released whether parsing succeeds or throws.
            post.releaseConnection();
         }
      }
      logger.debug("responseToReturn: {}", responseToReturn);

      return responseToReturn;
   }
}

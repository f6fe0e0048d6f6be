/*
 * Provides the interactive shell commands that list, show, template, describe, create, update and
 * delete reservations, and fetch permissible field values. Each command turns its parsed options
 * into plain ids and delegates the remote work to the injected ReservationService. Results are
 * rendered through the inherited prepareOutputString, or a success message is returned. Add and
 * update start from a JSON input file that the service turns into a Reservation, and then
 * overwrite only the fields that were given as options. The generate template command builds that
 * kind of file from option values.
 */
package com.vmware.cloudclient.vcac.commands.cafe;

import com.vmware.cloudclient.core.authentication.CafeSSOCommand;
import com.vmware.cloudclient.core.output.ResponseFormat;
import com.vmware.cloudclient.domain.ReservationTypes;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.domain.ComputeResourceItem;
import com.vmware.cloudclient.vcac.service.cafe.ReservationService;
import com.vmware.vcac.authentication.rest.stubs.Subtenant;
import com.vmware.vcac.authentication.rest.stubs.Tenant;
import com.vmware.vcac.platform.content.fields.PermissibleValue;
import com.vmware.vcac.platform.content.schema.Schema;
import com.vmware.vcac.reservation.rest.stubs.Reservation;
import com.vmware.vcac.reservation.rest.stubs.ReservationInfo;
import com.vmware.vcac.reservation.rest.stubs.ReservationPolicy;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

@Component
public class ReservationCommands extends CafeSSOCommand {

    /**
     * Some debug calls below pass their arguments as an explicit Object array, because they fill
     * more than two placeholders.
     */
    private final static Logger logger =
         LoggerFactory.getLogger(ReservationCommands.class);

    /**
     * Default for the list command's columns option: a comma-separated list of column names used
     * when the user names none.
     */
    protected static final String OPT_COLUMNS_DEFAULT_LIST = "name,id,reservationTypeId,tenantId,subTenantId,enabled,reservationPolicyId";
    /**
     * Default detail columns; dotted entries such as extensionData.entries and alertPolicy.alerts
     * reach into nested properties of the Reservation.
     */
    private static final String OPT_COLUMNS_DEFAULT_DETAIL = "id,name,reservationTypeId,tenantId,subTenantId,enabled,priority,reservationPolicyId,extensionData.empty,extensionData.entries,alerts.recipients,alertPolicy.alerts";
    /**
     * Columns for permissible values, mixing dotted paths into underlyingValue with a `$..id`
     * entry; it is only used through the alias below.
     */
    private static final String DEFAULT_DETAIL_NON_COLLECTION_COLUMNS = "label,underlyingValue.id,underlyingValue.label,underlyingValue.classId,underlyingValue.componentId,underlyingValue.componentTypeId,underlyingValue.type,underlyingValue.typeId,underlyingValue.list,value,$..id";
    /**
     * Gives the field values command its own named default, which currently equals the column set
     * above.
     */
    private static final String OPT_COLUMNS_DEFAULT_FIELD_VALUES = DEFAULT_DETAIL_NON_COLLECTION_COLUMNS;

    /**
     * Shared by every type option so all commands show the same help for the reservation type.
     */
    private static final String TYPE_HELP_TEXT = "Provide a Reservation type [VCLOUD, VSPHERE]";

    /**
     * Every remote call in this class (list, get, create, update, delete, schema, template,
     * permissible values) goes through this service.
     */
    @Autowired
    private ReservationService reservationService;

    /**
     * Lists one page of reservations, optionally filtered by name, type, business group and
     * reservation policy, and renders it with the chosen format and columns or exports it to a
     * file.
     */
    @CliCommand(value = "vra reservation list", help = "List all reservations")
    public String listReservations(
            @CliOption(key = "page", mandatory = false,
                help = "Enter page number to display in pagination (default 1)")
                final Integer page,

            @CliOption(key = "pageSize", mandatory = false,
                help = "Enter page size to display in pagination (default 25)")
                final Integer pageSize,

            @CliOption(key = "export", mandatory = false,
                help = "Provide a file to export all results")
                final File file,

            @CliOption(key = "format", mandatory = false,
                help = "Supported formats include: TABLE, JSON, CSV",
                unspecifiedDefaultValue =
                    "TABLE")
                final ResponseFormat format,

            @CliOption(key = "columns", mandatory = false,
                help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4",
                unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_LIST)
                final String include,

                           @CliOption(key = "name", mandatory = false, help = "name filter")
                               final String name,

            @CliOption(key = "type", mandatory = false, help = TYPE_HELP_TEXT)
            final ReservationTypes type,

            @CliOption(key = "subTenantId", mandatory = false, help = "Sub Tenant ID or name filter")
                final Subtenant subtenant,

            @CliOption(key = "reservationPolicyId", mandatory = false, help = "Reservation Policy ID or name filter")
                final ReservationPolicy reservationPolicy)
    {

        // Filter options arrive as objects; only their ids are passed on, and an omitted option
        // becomes a null id.
        String subTenantId = subtenant == null ? null : subtenant.getId();
        String reservationPolicyId = reservationPolicy == null ? null : reservationPolicy.getId();

        // Page and page size may both be null when omitted; the help text advertises 1 and 25 as
        // the defaults the pageable ends up with.
        Pageable pageable = PaginationHelper.getPageable(page, pageSize);

        // Logs the resolved ids and the raw page arguments, which may still be null here.
        logger.debug("Request for reservation list " +
            "[businessGroupItem: {}] [reservationPolicy {}] " +
            "[pageNum {}] [pageSize {}]",
            new Object[] {  subTenantId, reservationPolicyId, page, pageSize });

        // Fetches the requested page with all filters applied.
        Collection<Reservation> reservations =
            reservationService.list(pageable,
                    name, type, subTenantId, reservationPolicyId);

        // size() is called on the returned collection, so the service is expected to return a
        // collection rather than null.
        logger.debug("Obtained {} reservations", reservations.size());

        // Runs the same query for pageable.next(), the following page with identical filters, so
        // each listing costs two service calls.
        Collection<Reservation> nextPage =
            reservationService.list(pageable.next(),
                    name, type, subTenantId, reservationPolicyId);

        // Both pages and the pageable go to the inherited renderer together with format, columns
        // and the optional export file.
        return prepareOutputString(reservations, nextPage, pageable,
            format, include, file);
    }

    /**
     * Shows a single reservation, optionally enriched with allocation information; per its help
     * text, the enriched output is not suitable as an update or create input.
     */
    @CliCommand(value = "vra reservation detail", help = "Reservation details")
    public String getReservationDetails(
            @CliOption(key = "id", mandatory = true, help = "Provide a valid Reservation ID or name")
                final Reservation reservationInput,

            @CliOption(key = "info", mandatory = false, help = "Display machines/memory/storage allocated. If true, the output cannot be used to update/create reservation. Select [true/fasle] ", unspecifiedDefaultValue = "false")
                final Boolean allocationInfo,

            @CliOption(key = "export", mandatory = false,
                help = "Provide a file to export all results")
                final File file,

            @CliOption(key = "format", mandatory = false,
                help = "Supported formats include: TABLE, JSON, CSV",
                unspecifiedDefaultValue = "TABLE")
                final ResponseFormat format,

            @CliOption(key = "columns", mandatory = false,
            help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4",
            unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_DETAIL)
                 final String include)
    {
        // Unboxing is safe when the option is omitted because its unspecified default is "false",
        // so it is never null in that case.
        if(allocationInfo){
            // Allocation data is looked up separately by the reservation's id.
            ReservationInfo reservationInfo = reservationService.getReservationInfoById(reservationInput.getId());
            // Replaces the reservation's extension data with the service's merge of its own data
            // and the allocation info, changing only this in-memory object before it is rendered.
            reservationInput.setExtensionData(reservationService.combineReservationAndInfoExtensionData(reservationInput, reservationInfo));
        }

        // Columns default to OPT_COLUMNS_DEFAULT_DETAIL, so extension data and alert fields appear
        // unless overridden.
        return prepareOutputString(reservationInput, format, include, file);
    }

    /**
     * Builds a JSON request template for the given reservation type and writes it to the mandatory
     * export file. Its Reservation carries only values taken from options, and the compute
     * resource id is passed alongside it.
     */
    @CliCommand(value = "vra reservation generate template", help = "Create a reservation request template with all permissible values for the requested reservation type")
    public String generateRequestTemplate(
            @CliOption(key = "type",
                    mandatory = true,
                    help = TYPE_HELP_TEXT)
                    final ReservationTypes type,

            @CliOption(key = "name",
                    mandatory = true,
                    help = "Name of the reservation" )
                    final String reservationName,

            @CliOption(key = "computeResourceId",
            mandatory = false,
            help = "ComputeResource ID related to the Reservation type. "
                    + "Endpoint for the computeResourceId should match with the reservation type. "
                    + "If left unspecified, list of computeResourceIds are displayed and you will be prompted to enter one."
                    )
                    final ComputeResourceItem computeResourceItem,

            @CliOption(key = "tenant",
                    mandatory = false,
                    help = "Tenant ID or name. If left unspecified, defaulted to tenant from current login session."
                            )
                    final Tenant tenantInput,

            @CliOption(key = "businessGroupId",
                    mandatory = false,
                    help = "Business group ID or name to associate the reservation with. If left unspecified, list of businessGroupIds are displayed and you will be prompted to enter one."
                            )
                    final Subtenant subtenant,

            @CliOption(key = "reservationPolicyId",
                    mandatory = false,
                    help = "Reservation Policy ID or name."
                            )
                    final ReservationPolicy reservationPolicy,

            @CliOption(key = "priority",
                    mandatory = false,
                    unspecifiedDefaultValue = "1",
                    help = "Reservation priority. If left unspecified, defaults to 1."
                            )
                    final Integer priority,

            @CliOption(key = "enable",
                    mandatory = false,
                    unspecifiedDefaultValue = "true",
                    help = "Enable / Disable the reservation during creation. If left unspecified, defaults to true. Select [Yes or No]"
                            )
                    final Boolean enabled,

            @CliOption(key = "export",
                    mandatory = true,
                    help = "Provide a file to export all results")
            final File file)
    {
        // Get tenant Id
        String tenantId = tenantInput == null ? null : tenantInput.getId();

        // Get business group Id
        String businessGroupId = subtenant == null ? null : subtenant.getId();

        //set tenant if it's not set explicitly
        String tenant = StringUtils.isEmpty(tenantId) ? getTenant() : tenantId;

        // Get the reservation policy id
        String reservationPolicyId = reservationPolicy == null ? null : reservationPolicy.getId();

        //Get compute resource id
        String computeResourceId = computeResourceItem == null ? null : computeResourceItem.getId();

        // Logs the resolved tenant, which is the fallback session tenant when none was given.
        logger.debug("Reservation generate template request: [ReservationTypes {}] [reservation {}] [ComputeResourceItem {}] [Tenant {}] [BusinessGroupItem {}] [ReservationPolicy {}]",
                new Object[] { type, reservationName, computeResourceId, tenant, businessGroupId, reservationPolicyId });

        // Starts from an empty Reservation, so any field not set below stays unset in what the
        // service receives.
        Reservation reservation = new Reservation();
        reservation.setName(reservationName);
        // The tenant is the option's id when that id is non-empty, otherwise the inherited
        // getTenant() value for the current login.
        reservation.setTenantId(tenant);
        // Set even when null; per the option's help, the business group is then chosen
        // interactively.
        reservation.setSubTenantId(businessGroupId);
        // The enum's string form becomes the reservation type id, matching the values named in
        // TYPE_HELP_TEXT.
        reservation.setReservationTypeId(type.toString());
        // The policy id is assigned only when present, so a missing policy leaves the field unset
        // rather than empty.
        if (!StringUtils.isEmpty(reservationPolicyId)) {
            reservation.setReservationPolicyId(reservationPolicyId);
        }
        // Priority is never null here: when omitted, the option supplies "1".
        reservation.setPriority(priority);
        // Enabled is never null here: when omitted, the option supplies "true".
        reservation.setEnabled(enabled);

        // Build the Reservation template
        return prepareOutputString(reservationService.getRequestTemplate(reservation, computeResourceId),
                ResponseFormat.JSON, null, file);
    }

    /**
     * Fetches the schema for one reservation type and always writes it as JSON to the mandatory
     * export file; no column filtering is applied.
     */
    @CliCommand(value = "vra reservation schema", help = "Get the reservation schema for the requested reservation type and save it to a file in json format.")
    public String getReservationSchema(
        @CliOption(key = "type",
            mandatory = true,
            help = TYPE_HELP_TEXT)
            final ReservationTypes type,

        @CliOption(key = "export",
            mandatory = true,
            help = "Provide a file to export all results")
            final File file)
    {
        // The type is sent as its string form, the same form used as the reservation type id
        // elsewhere.
        Schema schema = reservationService.getSchema(type.toString());
        // Format is fixed to JSON and columns are null, regardless of user options.
        return prepareOutputString(schema, ResponseFormat.JSON, null, file);
    }

    /**
     * Creates a reservation from a JSON input file, typically produced by generate template. The
     * type option always overrides the file. Name, tenant, business group and policy override it
     * only when non-empty, and priority and enabled only when given and different. The service's
     * result string is returned as is.
     */
    @CliCommand(value = "vra reservation add", help = "Add a new reservation.")
    public String createReservation(
            @CliOption(key = "type",
            mandatory = true,
            help = TYPE_HELP_TEXT)
                final ReservationTypes type,

            @CliOption(key = "name",
            mandatory = false,
            help = "Reservation name. If left unspecified, takes the value from input file.")
                final String name,

            @CliOption(key = "tenant",
            mandatory = false,
            help = "Tenant ID or name. If left unspecified, takes the value from input file.")
                final Tenant tenant,

            @CliOption(key = "businessGroupId",
            mandatory = false,
            help = "Business group ID or name to associate the reservation with. If left unspecified, takes the values from input file.")
                final Subtenant subtenant,

            @CliOption(key = "reservationPolicyId",
            mandatory = false,
            help = "Reservation Policy ID or name. If left unspecified, takes the values from input file.")
                final ReservationPolicy reservationPolicy,

            @CliOption(key = "priority",
            mandatory = false,
            help = "Reservation priority. If left unspecified, takes the value from input file.")
                final Integer priority,

            @CliOption(key = "enable",
            mandatory = false,
            help = "Enable / Disable the reservation during creation. If left unspecified, takes the value from input file. Select [Yes or No]")
                final Boolean enabled,

            @CliOption(key = "inputfile",
            mandatory = true,
            help = "Input file that is JSON formatted which you can get by running the command vra reservation generate template")
            final File inputFile)
    {

        //Reservation instance from its content
        Reservation reservation = reservationService.getReservationInstance(inputFile);

        //get Tenant Id
        String tenantId = tenant == null ? null : tenant.getId();

        //get business group Id
        String businessGroupId = subtenant == null ? null : subtenant.getId();

        // Get the reservation policy id
        String reservationPolicyId = reservationPolicy == null ? null : reservationPolicy.getId();

        //set reservation type id
        reservation.setReservationTypeId(type.toString());

        // Logs the tenant object itself while the other values are logged as ids.
        logger.debug("Reservation add request: " +
            "[ReservationTypes {}] [Tenant {}] [BusinessGroupItem {}] " +
            "[ReservationPolicy {}]",
            new Object[] { type, tenant, businessGroupId,
                    reservationPolicyId });

        //if not null, overwrite attributes in reservation instance:
        //name
        if (!StringUtils.isEmpty(name)) {
            // A name option that is null or empty keeps the file's name.
            reservation.setName(name);
        }
        //tenant id
        if (!StringUtils.isEmpty(tenantId)) {
            // Only a non-empty tenant id replaces the tenant from the file.
            reservation.setTenantId(tenantId);
        }
        //business group id
        if (!StringUtils.isEmpty(businessGroupId)) {
            // Only a non-empty business group id replaces the file's business group.
            reservation.setSubTenantId(businessGroupId);
        }
        if (!StringUtils.isEmpty(reservationPolicyId)) {
            // Only a non-empty policy id replaces the policy from the file, so a policy cannot be
            // cleared from the command line.
            reservation.setReservationPolicyId(reservationPolicyId);
        }
        //priority
        if (priority != null && reservation.getPriority()!=priority){
            // The option replaces the file value only when given and different; for example, a
            // file priority of 3 with priority 2 given sets 2, while omitting the option keeps 3.
            reservation.setPriority(priority);
        }
        //enabled state
        if (enabled != null && reservation.isEnabled()!=enabled){
            // Same rule for the enabled state: an omitted option keeps the file's value.
            reservation.setEnabled(enabled);
        }

        //create reservation
        String result = reservationService.create(reservation);
        // The service's create result is logged and then returned unchanged as the command output.
        logger.debug("Reservation add request result {}", result);
        return result;
    }

    /**
     * Updates a reservation from a JSON input file, typically from detail output. The id always
     * comes from the id option and replaces any id in the file, so the option decides which
     * reservation is updated. Name, policy, priority and enabled overwrite file values under the
     * same rules as add.
     */
    @CliCommand(value = "vra reservation update", help = "Update an existing reservation")
    public String updateReservation(
            @CliOption(key = "id",
            mandatory = true,
            help = "Reservation ID or name. If different from input file, this value will be considered as the reservation id to be updated.")
                final Reservation reservationInput,

            @CliOption(key = "name",
            mandatory = false,
            help = "Reservation name. If left unspecified, takes the value from input file.")
                final String name,

            @CliOption(key = "reservationPolicyId",
            mandatory = false,
            help = "Reservation Policy ID or name. If left unspecified, takes the values from input file.")
                final ReservationPolicy reservationPolicy,

            @CliOption(key = "priority",
            mandatory = false,
            help = "Reservation priority. If left unspecified, takes the value from input file.")
                final Integer priority,

            @CliOption(key = "enable",
            mandatory = false,
            help = "Enable / Disable the reservation during creation. If left unspecified, takes the value from input file. Select [Yes or No]")
                final Boolean enabled,

            @CliOption(key = "inputfile",
            mandatory = true,
            help = "Input file that is JSON formatted which you can get by running the command vra reservation detail")
            final File inputFile)
    {

        //Reservation instance from its content
        Reservation reservation = reservationService.getReservationInstance(inputFile);

        //set reservation id
        reservation.setId(reservationInput.getId());

        //get reservation policy id
        String reservationPolicyId = reservationPolicy == null ? null : reservationPolicy.getId();

        // Names rather than ids are logged for the reservation and policy.
        String reservationName = reservationInput == null ? null : reservationInput.getName();
        // The policy name is null when no policy option was given.
        String reservationPolicyName = reservationPolicy == null ? null : reservationPolicy.getName();

        // Uses the two-argument logging form, so no Object array is needed here.
        logger.debug("Reservation update request [Reservation {}] " +
            "[ReservationPolicy {}]",
            reservationName, reservationPolicyName);

        //if not null, overwrite attributes in reservation instance:
        //reservation name
        if (!StringUtils.isEmpty(name)) {
            // An empty or missing name keeps the file's name.
            reservation.setName(name);
        }
        //reservation policy id
        if (!StringUtils.isEmpty(reservationPolicyId)) {
            // Reads the id again from the policy object; it is non-empty here by the check above.
            reservation.setReservationPolicyId(reservationPolicy.getId());
        }
        //priority
        if (priority != null && reservation.getPriority()!=priority){
            // Priority changes only when given and different from the file's value.
            reservation.setPriority(priority);
        }
        //enabled state
        if (enabled != null && reservation.isEnabled()!=enabled){
            // Enabled changes only when given and different from the file's value.
            reservation.setEnabled(enabled);
        }

        // The update call's result is not used; completion returns the shared success message.
        reservationService.update(reservation);
        // Message.Instance looks up the text under the "success" key.
        return Message.Instance.get("success");
    }

    /**
     * Removes a reservation; only the id of the resolved reservation is used.
     */
    @CliCommand(value = "vra reservation remove", help = "Remove an existing reservation.")
    public String deleteReservation(
            @CliOption(key = "id",
            mandatory = true,
            help = "Reservation ID or name")
                final Reservation reservation,

            @CliOption(key = "export",
            mandatory = false,
            help = "Provide a file to export all results")
            final File file,

            @CliOption(key = "format",
            mandatory = false,
            help = "Supported formats include: TABLE, JSON, CSV",
            unspecifiedDefaultValue = "TABLE")
            final ResponseFormat format )
    {
        // Deletes by id; the id logged next is read again from the same object.
        reservationService.delete(reservation.getId());
        logger.debug("Reservation {} deleted", reservation.getId());
        // Returns the shared success text rather than anything from the delete call.
        return Message.Instance.get("success");
    }

    /**
     * Returns the permissible values of one schema field for a reservation type, taking dependency
     * values into account. Unlike the other commands, its format defaults to JSON.
     */
    @CliCommand(value = "vra reservation field values", help = "Get the permissible values for a reservation schema field")
    public String getSchemaFieldValues(@CliOption(key = "type",
                                                  mandatory = true,
                                                  help = TYPE_HELP_TEXT)
                                       final ReservationTypes type,
                                       @CliOption(key = "fieldId",
                                                  mandatory = true,
                                                  help = "Field ID. For complex fields, specify the field ids in the format: parentFieldId.childFieldId.grandChildFieldId")
                                       final String fieldIdString,
                                       @CliOption(key = "dependencyValues",
                                                  mandatory = false,
                                                  help = "Comma separated values for dependency fields in key=value format. Example: computeResource=abc123,machineQuota=10")
                                       final String dependencyValuesString,
                                       @CliOption(key = "export",
                                                  mandatory = false,
                                                  help = "Provide a file to export all results")
                                       final File file,
                                       @CliOption(key = "columns",
                                                  mandatory = false,
                                                  help = "Customized columns to include in TABLE or CSV rendering. Regex allowed. Eg: p1,p2,collectionA:c3,collectionA:c4",
                                                  unspecifiedDefaultValue = OPT_COLUMNS_DEFAULT_FIELD_VALUES)
                                       final String include,
                                       @CliOption(key = "format",
                                                  mandatory = false,
                                                  help = "Supported formats include: TABLE, JSON, CSV",
                                                  unspecifiedDefaultValue = "JSON")
                                       final ResponseFormat format)
    {
        // The field path (for example parent.child) and the raw dependency string (for example
        // computeResource=abc123,machineQuota=10) are passed unparsed, so the service does the
        // splitting.
        List<PermissibleValue> permissibleValues = reservationService.getPermissibleValues(type.toString(), fieldIdString, dependencyValuesString);
        // Columns default to OPT_COLUMNS_DEFAULT_FIELD_VALUES and apply only to TABLE or CSV
        // rendering.
        return prepareOutputString(permissibleValues, format, include, file);
    }
}

/*
 * Provides the shell commands that list, show, add, update and remove reservation policies,
 * delegating each remote call to the injected ReservationPolicyService. List and detail render
 * through the inherited prepareOutputString. Add returns the service's result, while update and
 * remove return a shared success message. Update first fetches the stored policy and overwrites
 * only the fields that were given.
 */
package com.vmware.cloudclient.vcac.commands.cafe;

import com.vmware.cloudclient.core.authentication.CafeSSOCommand;
import com.vmware.cloudclient.core.output.ResponseFormat;
import com.vmware.cloudclient.domain.ReservationPolicyType;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.plugins.utils.PaginationHelper;
import com.vmware.cloudclient.vcac.service.cafe.ReservationPolicyService;
import com.vmware.vcac.reservation.rest.stubs.ReservationPolicy;

import java.io.File;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

@Component
public class ReservationPolicyCommands extends CafeSSOCommand {

    /**
     * Default columns for the list output, used when the columns option is omitted.
     */
    protected static final String OPT_COLUMNS_DEFAULT_LIST = "id,name,description,reservationPolicyTypeId";
    /**
     * The detail default currently matches the list default.
     */
    protected static final String OPT_COLUMNS_DEFAULT_DETAIL = "id,name,description,reservationPolicyTypeId";

    /**
     * All policy reads and writes in this class go through this service.
     */
    @Autowired
    private ReservationPolicyService reservationPolicyService;

    /**
     * Lists one page of policies with no filters and renders or exports it.
     */
    @CliCommand(value = "vra reservation policy list", help = "List all reservation policies")
    public String listReservationPolicies(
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
            @CliOption(key = "page", mandatory = false, help = "page number")
                Integer page,
            @CliOption(key = "pageSize", mandatory = false, help = " page size")
            Integer pageSize)
    {
        // Page and page size may be null when omitted; the pageable is built from whatever was
        // given.
        Pageable pageable = PaginationHelper.getPageable(page, pageSize);
        Collection<ReservationPolicy> reservationPolicies = reservationPolicyService.list(pageable);
        // Fetches the following page with pageable.next(), so each listing makes two service
        // calls.
        Collection<ReservationPolicy> nextPage = reservationPolicyService.list(pageable.next());

        // Both pages and the pageable are handed to the renderer along with format, columns and
        // file.
        return prepareOutputString(reservationPolicies, nextPage, pageable, format, include, file);
    }

    /**
     * Shows one policy by fetching it afresh by id instead of rendering the object that came in as
     * the option.
     */
    @CliCommand(value = "vra reservation policy detail", help = "Reservation policy details")
    public String getReservationPolicyDetails(
            @CliOption(key = "id", mandatory = true, help = "Provide a Reservation policy ID or name")
                final ReservationPolicy reservationPolicyInput,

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
         ReservationPolicy reservationPolicy = reservationPolicyService.get(reservationPolicyInput.getId());

        // Columns default to OPT_COLUMNS_DEFAULT_DETAIL.
        return prepareOutputString(reservationPolicy, format, include, file);
    }

    /**
     * Creates a policy from type, name and an optional description, and returns the service's
     * result string.
     */
    @CliCommand(value = "vra reservation policy add", help = "Add a new reservation policy")
    public String createReservationPolicy(
            @CliOption(key = "type", mandatory = true, help = "Reservation policy type")
                final ReservationPolicyType type,

            @CliOption(key = "name", mandatory = true, help = "Reservation policy name")
                final String name,

            @CliOption(key = "description",
                mandatory = false,
                help = "Reservation policy description")
                final String description) throws CloudClientException
    {
        // A fresh policy is built with no id; only the type, name and description are set.
        ReservationPolicy reservationPolicy = new ReservationPolicy();

        // The policy type enum's string form becomes the policy type id.
        reservationPolicy.setReservationPolicyTypeId(type.toString());
        reservationPolicy.setName(name);
        if (!StringUtils.isEmpty(description)) {
            reservationPolicy.setDescription(description);
        } else {
            // A missing or empty description is stored as an empty string rather than null.
            reservationPolicy.setDescription("");
        }

        return reservationPolicyService.create(reservationPolicy);
    }

    /**
     * Updates a policy's name and/or description, leaving any field that was not given unchanged.
     */
    @CliCommand(value = "vra reservation policy update", help = "Update an existing reservation policy")
    public String updateReservationPolicy(
            @CliOption(key = "id", mandatory = true, help = "Provide a valid Reservation policy ID or name")
                final ReservationPolicy reservationPolicyInput,

            @CliOption(key = "name", mandatory = false, help = "Enter new Reservation policy name")
                final String name,

            @CliOption(key = "description", mandatory = false, help = "Enter new Reservation policy description")
                final String description) throws CloudClientException
    {

        // Starts from the stored policy, so fields not overwritten below are sent back unchanged.
        ReservationPolicy reservationPolicy = reservationPolicyService.get(reservationPolicyInput.getId());

        if (!StringUtils.isEmpty(name)) {
            reservationPolicy.setName(name);
        }
        // Only a non-empty description replaces the stored one, so this command cannot clear a
        // description.
        if (!StringUtils.isEmpty(description)) {
            reservationPolicy.setDescription(description);
        }

        // The update call's result is not used; completion returns the success message.
        reservationPolicyService.update(reservationPolicy);

        return Message.Instance.get("success");
    }

    /**
     * Removes a policy; only the id of the resolved policy is used.
     */
    @CliCommand(value = "vra reservation policy remove", help = "Remove an existing reservation policy")
    public String deleteReservationPolicy(
            @CliOption(key = "id", mandatory = true, help = "Provide a valid Reservation policy ID or name")
                final ReservationPolicy reservationPolicy,

            @CliOption(key = "export", mandatory = false,
                help = "Provide a file to export all results")
                final File file,

            @CliOption(key = "format", mandatory = false,
                help = "Supported formats include: TABLE, JSON, CSV",
                unspecifiedDefaultValue = "TABLE")
                final ResponseFormat format )
    {
        // Deletes by id, then returns the shared success message.
        reservationPolicyService.delete(reservationPolicy.getId());

        return Message.Instance.get("success");
    }
}

/*
 * Part of the stand-in server (not the real product): the catalog as its consumers see it, their
 * requests, the work items (approvals) of the work item service, and icons.
 *
 * - Catalog items: the collection /catalog-service/api/catalogItems (admin view; GET …/unassigned
 *   lists those that belong to no catalog service). A user sees an item (status PUBLISHED or
 *   none) under /catalog-service/api/consumer/entitledCatalogItems, with the business groups it
 *   is entitled to, when an ACTIVE entitlement of the collection /catalog-service/api/entitlements
 *   names it (entitledCatalogItems[].catalogItemRef.id) or its service
 *   (entitledServices[].serviceRef.id); the entitlement's organization is the business group.
 * - …/entitledCatalogItems/{id}/requests/template?businessGroupId=&requestedFor= proposes a
 *   request; POST …/entitledCatalogItems/{id}/requests submits one: it is stored in the requests
 *   collection with the next request number, state SUBMITTED and the dates, or, where the
 *   entitlement gives the item (or its service) an approvalPolicyId, PENDING_PRE_APPROVAL with an
 *   active approval work item.
 * - Requests: /catalog-service/api/consumer/requests; dates are kept as yyyy-MM-dd'T'HH:mm:ss.SSS+0000
 *   (UTC) and a $filter may compare them with dates in Date.toString() form.
 * - Work items: /workitem-service/api/workitems; POST …/{id}/actions/{actionId} completes an
 *   active one and moves its request (itemData "requestRef" = request number) to
 *   PRE_APPROVED/PRE_REJECTED (POST_… for a post-approval).
 * - Icons: POST /catalog-service/icons (and /catalog-service/api/provider/icons) stores an icon,
 *   a new one or the one of the given id; GET and DELETE /catalog-service/icons/{id}.
 *
 * Start-up data: catalog items, entitlements, requests and work items under "collections"; the
 * values a request template proposes for an item under "catalog": {"requestData": {itemId:
 * {data}}} (e.g. {"_leaseDays": 1, "vm1": {"data": {"cpu": 1, "memory": 1024}}}). A work item's
 * itemData is a LiteralMap: {"entries": [{"key": "requestRef", "value": {"type": "string",
 * "value": "1"}}]}.
 */
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * Keeps no records of its own: every route reads and writes collections it gets from the server by
 * path. The items collection is the same path that Blueprints publishes catalog items to, so both
 * areas work on the items under that one path.
 */
class Catalog {
    static final String CATALOG = "/catalog-service";
    static final String ITEMS = CATALOG + "/api/catalogItems";
    static final String ENTITLEMENTS = CATALOG + "/api/entitlements";
    static final String ENTITLED = CATALOG + "/api/consumer/entitledCatalogItems";
    static final String REQUESTS = CATALOG + "/api/consumer/requests";
    static final String ICONS = CATALOG + "/icons";
    /**
     * Posts to this path are handled exactly like posts to ICONS: the icon goes to the ICONS
     * collection, and its Location points under ICONS.
     */
    static final String PROVIDER_ICONS = CATALOG + "/api/provider/icons";
    static final String WORK_ITEMS = "/workitem-service/api/workitems";

    /** Date.toString() text inside a filter's quotes. */
    private static final Pattern DATE_TEXT = Pattern
            .compile("'([A-Z][a-z]{2} [A-Z][a-z]{2} \\d{2} \\d{2}:\\d{2}:\\d{2} [^' ]+ \\d{4})'");

    private final StubServer server;
    /**
     * The "catalog" section of the start-up data. path() never gives null, so when the section is
     * missing, every lookup in template proposes empty data.
     */
    private final JsonNode data;
    private final Collection items;
    private final Collection entitlements;
    private final Collection requests;
    private final Collection workItems;
    private final Collection icons;

    private Catalog(StubServer server) {
        this.server = server;
        this.data = server.data().path("catalog");
        this.items = server.collection(ITEMS);
        this.entitlements = server.collection(ENTITLEMENTS);
        // newRequest is handed to the requests collection as its creation hook. submit also calls
        // it directly, before it chooses the approval state and stores the request.
        this.requests = server.collection(REQUESTS).onCreate(this::newRequest);
        this.workItems = server.collection(WORK_ITEMS);
        this.icons = server.collection(ICONS);
    }

    static void register(StubServer server) {
        Catalog area = new Catalog(server);
        // Each ([^/]+) captures one path segment, which the handler reads back as
        // request.param(0).
        server.route("GET", ENTITLED, area::entitledItems);
        server.route("GET", ENTITLED + "/([^/]+)", area::entitledItem);
        server.route("GET", ENTITLED + "/([^/]+)/requests/template", area::template);
        server.route("POST", ENTITLED + "/([^/]+)/requests", area::submit);
        server.route("GET", ITEMS + "/unassigned", area::unassigned);
        server.route("GET", REQUESTS, area::listRequests);
        // Two segments are captured here: param(0) is the work item id and param(1) is the action
        // id.
        server.route("POST", WORK_ITEMS + "/([^/]+)/actions/([^/]+)", area::complete);
        server.route("POST", ICONS, area::saveIcon);
        server.route("POST", PROVIDER_ICONS, area::saveIcon);
    }

    /**
     * Blueprints also uses this, for a published item's dateCreated, so both areas write dates in
     * the same UTC form.
     */
    static String now() {
        return date(new Date());
    }

    private static String date(Date date) {
        // A new SimpleDateFormat is made on each call because the class is not thread-safe. The
        // offset is a quoted literal, which is right only because the next line sets the zone to
        // UTC; midnight UTC prints as T00:00:00.000+0000.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'+0000'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static String tenant(Request request) {
        // A user whose tenant is absent or JSON null is treated as being in vsphere.local, the
        // same default that Blueprints uses when publishing.
        return request.user.path("tenant").asText("vsphere.local");
    }

    // ---- entitled catalog items

    /** The business groups the user may request the item for (none: not entitled). */
    private ArrayNode entitledOrganizations(JsonNode item, String tenant) {
        // Only published items can have groups; an item with no status counts as published, and
        // the check ignores case. The result holds one entry per business group, in the order find
        // returns the entitlements.
        ArrayNode organizations = StubServer.JSON.createArrayNode();
        String status = item.path("status").asText("PUBLISHED");
        if (!"PUBLISHED".equalsIgnoreCase(status)) {
            return organizations;
        }
        List<String> groups = new ArrayList<String>();
        for (ObjectNode entitlement : entitlements.find(null)) {
            JsonNode organization = entitlement.path("organization");
            String group = organization.path("subtenantRef").asText(null);
            // Skips an entitlement that does not give the item, names no business group, has a
            // group already listed, or has a tenantRef that differs from the user's tenant. Two
            // entitlements for group g1 therefore yield one entry. An entitlement without a
            // tenantRef counts as the user's tenant.
            if (entitles(entitlement, item) == null || group == null || groups.contains(group)
                    || !tenant.equalsIgnoreCase(organization.path("tenantRef").asText(tenant))) {
                continue;
            }
            groups.add(group);
            ObjectNode entitled = organizations.addObject();
            entitled.put("tenantRef", tenant);
            entitled.put("tenantLabel", organization.path("tenantLabel").asText(tenant));
            entitled.put("subtenantRef", group);
            // The label falls back from the entitlement's own subtenantLabel, to the subtenant's
            // name in the identity area's collection for this tenant, and then to the group id
            // itself.
            ObjectNode subtenant = server.collection("/identity/api/tenants/" + tenant + "/subtenants").get(group);
            entitled.put("subtenantLabel", organization.path("subtenantLabel")
                    .asText(subtenant == null ? group : subtenant.path("name").asText(group)));
        }
        return organizations;
    }

    /**
     * The entry (entitled item or service) through which an ACTIVE entitlement gives the item,
     * or null.
     */
    private static JsonNode entitles(JsonNode entitlement, JsonNode item) {
        // The status must be ACTIVE, in any case. An entry with no "active" field counts as
        // active.
        if (!"ACTIVE".equalsIgnoreCase(entitlement.path("status").asText())) {
            return null;
        }
        // Direct item entries are searched before service entries. When an entitlement names both
        // the item and its service, the item's entry is returned, so its approvalPolicyId is the
        // one that counts.
        for (JsonNode entitled : entitlement.path("entitledCatalogItems")) {
            if (entitled.path("active").asBoolean(true)
                    && entitled.path("catalogItemRef").path("id").asText().equalsIgnoreCase(item.path("id").asText())) {
                return entitled;
            }
        }
        // An item without a service can only be entitled through an item entry.
        String service = item.path("serviceRef").path("id").asText(null);
        for (JsonNode entitled : entitlement.path("entitledServices")) {
            if (service != null && entitled.path("active").asBoolean(true)
                    && entitled.path("serviceRef").path("id").asText().equalsIgnoreCase(service)) {
                return entitled;
            }
        }
        return null;
    }

    /** The approval policy that the item's entitlement in the business group names, or null. */
    private String approvalPolicy(JsonNode item, String group) {
        // Takes the first entitlement, in find order, that gives the item in this group with a
        // non-empty policy. The group is compared case-sensitively here, and the tenant is not
        // checked. In submit, group cannot be null at this point, because organization() has
        // already matched it.
        for (ObjectNode entitlement : entitlements.find(null)) {
            JsonNode entitled = entitles(entitlement, item);
            if (entitled != null && group.equals(entitlement.path("organization").path("subtenantRef").asText())) {
                String policy = entitled.path("approvalPolicyId").asText(null);
                if (policy != null && !policy.isEmpty()) {
                    return policy;
                }
            }
        }
        return null;
    }

    /** {catalogItem, entitledOrganizations}, or null when the user may not request the item. */
    private ObjectNode entitled(JsonNode item, String tenant) {
        ArrayNode organizations = entitledOrganizations(item, tenant);
        if (organizations.size() == 0) {
            return null;
        }
        // The item is copied so that the organization added below for the response never changes
        // the stored item.
        ObjectNode catalogItem = item.deepCopy();
        if (!catalogItem.hasNonNull("organization")) {
            catalogItem.putObject("organization").put("tenantRef", tenant).put("tenantLabel", tenant);
        }
        ObjectNode entitled = StubServer.JSON.createObjectNode();
        entitled.set("catalogItem", catalogItem);
        entitled.set("entitledOrganizations", organizations);
        return entitled;
    }

    private Response entitledItems(Request request) {
        String filter = request.query.get("$filter");
        List<ObjectNode> found = new ArrayList<ObjectNode>();
        for (ObjectNode item : items.find(null)) {
            ObjectNode entitled = entitled(item, tenant(request));
            // The filter is tested against the {catalogItem, entitledOrganizations} wrapper, not
            // against the stored item, so its field paths start from that wrapper.
            if (entitled != null && (filter == null || filter.isEmpty() || Filter.matches(filter, entitled))) {
                found.add(entitled);
            }
        }
        // Paging runs over the entitled, filtered list, so counts cover only the items the user
        // may request.
        return Response.ok(items.page(request, found));
    }

    private Response entitledItem(Request request) {
        ObjectNode item = items.get(request.param(0));
        ObjectNode entitled = item == null ? null : entitled(item, tenant(request));
        // An item that exists but is not entitled to the user answers 404, the same as an unknown
        // id.
        return entitled == null ? Response.error(404, "No entitled catalog item " + request.param(0) + ".")
                : Response.ok(entitled);
    }

    /** The entitled organization of the item for the business group, or null. */
    private JsonNode organization(ObjectNode item, String tenant, String group) {
        // A null group never matches, because equals on the non-null subtenant text gives false;
        // callers then answer 400.
        for (JsonNode organization : entitledOrganizations(item, tenant)) {
            if (organization.path("subtenantRef").asText().equals(group)) {
                return organization;
            }
        }
        return null;
    }

    private Response template(Request request) {
        ObjectNode item = items.get(request.param(0));
        // An unknown or non-entitled item gets 404. An entitled item asked for in a group it is
        // not entitled to gets 400 below.
        if (item == null || entitled(item, tenant(request)) == null) {
            return Response.error(404, "No entitled catalog item " + request.param(0) + ".");
        }
        String group = request.query.get("businessGroupId");
        if (organization(item, tenant(request), group) == null) {
            return Response.error(400, "The catalog item " + item.path("name").asText()
                    + " is not entitled to the business group " + group + ".");
        }
        String requestedFor = request.query.get("requestedFor");
        ObjectNode template = StubServer.JSON.createObjectNode();
        template.put("catalogItemId", item.path("id").asText());
        // An absent or empty requestedFor defaults to the calling user's username.
        template.put("requestedFor", requestedFor == null || requestedFor.isEmpty()
                ? request.user.path("username").asText() : requestedFor);
        template.put("businessGroupId", group);
        template.putNull("description");
        template.putNull("reasons");
        // For example, start-up data "requestData": {"i1": {"_leaseDays": 1}} proposes
        // {"_leaseDays": 1} for item i1. An item with no entry, or with a non-object value, gets
        // {}. The copy keeps the start-up data itself out of the response.
        JsonNode proposed = data.path("requestData").path(item.path("id").asText());
        template.set("data", proposed.isObject() ? proposed.deepCopy() : StubServer.JSON.createObjectNode());
        return Response.ok(template);
    }

    private Response submit(Request request) throws Exception {
        ObjectNode item = items.get(request.param(0));
        if (item == null || entitled(item, tenant(request)) == null) {
            return Response.error(404, "No entitled catalog item " + request.param(0) + ".");
        }
        JsonNode asked = request.json();
        // A missing or null businessGroupId gives null, which organization() rejects with 400.
        String group = asked.path("businessGroupId").asText(null);
        JsonNode organization = organization(item, tenant(request), group);
        if (organization == null) {
            return Response.error(400, "The catalog item " + item.path("name").asText()
                    + " is not entitled to the business group " + group + ".");
        }
        if (!asked.path("data").isObject()) {
            return Response.error(400, "The request has no data.");
        }
        ObjectNode stored = StubServer.JSON.createObjectNode();
        stored.put("@type", "CatalogItemRequest");
        stored.put("id", UUID.randomUUID().toString());
        stored.put("description", asked.path("description").asText(null));
        stored.put("reasons", asked.path("reasons").asText(null));
        // A requestedFor that is null, missing or "" falls back to the caller's username.
        String requestedFor = asked.path("requestedFor").asText("");
        stored.put("requestedFor", requestedFor.isEmpty() ? request.user.path("username").asText() : requestedFor);
        stored.put("requestedBy", request.user.path("username").asText());
        // The stored organization comes from the entitlement, not from the submitted body, so its
        // tenant and group labels match entitledOrganizations.
        stored.set("organization", organization.deepCopy());
        stored.putObject("catalogItemRef").put("id", item.path("id").asText()).put("label", item.path("name").asText());
        stored.set("data", asked.path("data").deepCopy());
        // This must run before approvalWorkItem, which copies the request number into the work
        // item. It sets state SUBMITTED, which the approval branch then overwrites.
        newRequest(stored);
        String policy = approvalPolicy(item, group);
        if (policy != null) {
            stored.put("state", "PENDING_PRE_APPROVAL");
            stored.put("preApprovalId", policy);
            workItems.put(approvalWorkItem(stored));
        }
        // The request is stored only after the work item is made, so a request with a policy is
        // saved already in PENDING_PRE_APPROVAL.
        requests.put(stored);
        Response response = Response.json(201, stored);
        // The Location points at the request's id, not at its requestNumber.
        response.headers.put("Location", request.base() + REQUESTS + "/" + stored.path("id").asText());
        return response;
    }

    /** Number, state and dates of a new request. */
    private void newRequest(ObjectNode request) {
        // The next number is one more than the highest stored one: numbers 3 and 7 give 8, and an
        // empty collection gives 1. Gaps are never refilled. A request that already has a state
        // keeps it.
        long number = 0;
        for (ObjectNode other : requests.find(null)) {
            number = Math.max(number, other.path("requestNumber").asLong());
        }
        request.put("requestNumber", number + 1);
        if (!request.hasNonNull("state")) {
            request.put("state", "SUBMITTED");
        }
        // One timestamp is used for all three dates, so they are equal when the request is
        // created.
        String now = now();
        request.put("dateCreated", now);
        request.put("dateSubmitted", now);
        request.put("lastUpdated", now);
    }

    private static ObjectNode approvalWorkItem(JsonNode request) {
        ObjectNode workItem = StubServer.JSON.createObjectNode();
        workItem.put("id", UUID.randomUUID().toString());
        workItem.put("itemId", request.path("id").asText());
        workItem.put("status", "Active");
        // The work item is assigned to the requester, as stored in requestedBy.
        workItem.put("assignedOrGroup", request.path("requestedBy").asText());
        ObjectNode entry = workItem.putObject("workItemRequest").putObject("itemData").putArray("entries").addObject();
        entry.put("key", "requestRef");
        // The request number is stored as a string under requestRef, in the LiteralMap form that
        // complete() reads back to find the request.
        entry.putObject("value").put("type", "string").put("value", request.path("requestNumber").asText());
        ObjectNode type = workItem.putObject("workItemType");
        type.put("id", "approval");
        type.put("name", "Approval");
        // Each action gets a fresh random id. complete() finds the action by that id, then decides
        // approve or reject by its name.
        for (String action : new String[] { "Approve", "Reject" }) {
            type.withArray("actions").addObject().put("id", UUID.randomUUID().toString()).put("name", action);
        }
        workItem.put("dateCreated", now());
        return workItem;
    }

    // ---- requests and work items

    private Response listRequests(Request request) throws ParseException {
        String filter = request.query.get("$filter");
        if (filter != null) {
            // A StringBuffer is used because Matcher.appendReplacement takes one. The replacement
            // text holds no $ or backslash, so appendReplacement copies it literally.
            StringBuffer rewritten = new StringBuffer();
            Matcher dates = DATE_TEXT.matcher(filter);
            while (dates.find()) {
                // Locale.US lets English day and month names parse. The zone in the text is
                // honoured: an hour in a zone one hour ahead of UTC comes out one hour earlier in
                // the stored UTC form. An unknown zone or a bad date throws ParseException out of
                // the handler.
                Date date = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(dates.group(1));
                dates.appendReplacement(rewritten, "'" + date(date) + "'");
            }
            dates.appendTail(rewritten);
            filter = rewritten.toString();
        }
        // With no $filter, find is called with null, as the other handlers do to walk the whole
        // collection.
        return Response.ok(requests.page(request, requests.find(filter)));
    }

    private Response complete(Request request) throws Exception {
        ObjectNode workItem = workItems.get(request.param(0));
        if (workItem == null) {
            return Response.error(404, "No work item " + request.param(0) + ".");
        }
        // The comparison ignores case, so the "Active" set by approvalWorkItem counts. A completed
        // work item answers 409 on a second try.
        if (!"active".equalsIgnoreCase(workItem.path("status").asText())) {
            return Response.error(409, "The work item " + request.param(0) + " is not active.");
        }
        JsonNode action = null;
        // The action is found by its id; its name, not its id, decides approval below.
        for (JsonNode candidate : workItem.path("workItemType").path("actions")) {
            if (candidate.path("id").asText().equals(request.param(1))) {
                action = candidate;
            }
        }
        if (action == null) {
            return Response.error(400, "The work item " + request.param(0) + " has no action " + request.param(1) + ".");
        }
        workItem.put("status", "Completed");
        workItem.put("dateCompleted", now());
        workItem.set("completedAction", action.deepCopy());
        workItem.set("formData", request.json().path("formData").deepCopy());
        String requestNumber = null;
        // If there are several requestRef entries, the last one wins. Its value is the request
        // number as text.
        for (JsonNode entry : workItem.path("workItemRequest").path("itemData").path("entries")) {
            if ("requestRef".equals(entry.path("key").asText())) {
                requestNumber = entry.path("value").path("value").asText();
            }
        }
        // Every request whose requestNumber matches is updated.
        for (ObjectNode approved : requests.find("requestNumber eq " + requestNumber)) {
            boolean approve = "Approve".equalsIgnoreCase(action.path("name").asText());
            // The phase follows the request's current state. PENDING_PRE_APPROVAL with Reject
            // gives PRE_REJECTED; a state containing POST gives POST_APPROVED or POST_REJECTED.
            String phase = approved.path("state").asText().contains("POST") ? "POST_" : "PRE_";
            approved.put("state", phase + (approve ? "APPROVED" : "REJECTED"));
            approved.put("lastUpdated", now());
            if (approve) {
                // now() is read again here, so dateApproved may differ from lastUpdated by a few
                // milliseconds.
                approved.put("dateApproved", now());
            }
        }
        return Response.ok(workItem);
    }

    // ---- catalog items of no service, icons

    private Response unassigned(Request request) {
        String filter = request.query.get("$filter");
        List<ObjectNode> found = new ArrayList<ObjectNode>();
        // The filter narrows the items first, and paging then runs on the unassigned ones, so
        // totals count only items without a service id.
        for (ObjectNode item : items.find(filter)) {
            // An item counts as unassigned when its serviceRef is missing or its id is missing or
            // JSON null.
            if (!item.path("serviceRef").hasNonNull("id")) {
                found.add(item);
            }
        }
        return Response.ok(items.page(request, found));
    }

    private Response saveIcon(Request request) throws Exception {
        JsonNode asked = request.json();
        String type = asked.path("contentType").asText();
        // String.matches needs the whole text to match, so image/png passes, while image/svg+xml
        // or image/png;x fails.
        if (!type.matches("image/(png|jpeg|gif)")) {
            return Response.error(400, "Unsupported icon content type " + type + ".");
        }
        if (asked.path("fileName").asText().isEmpty() || asked.path("image").asText().isEmpty()) {
            return Response.error(400, "An icon needs a file name and an image.");
        }
        try {
            // This only checks the text: the decoded bytes are discarded, and the image is stored
            // as the submitted base64 text. The basic decoder rejects line breaks, so wrapped
            // base64 fails here.
            Base64.getDecoder().decode(asked.path("image").asText());
        } catch (IllegalArgumentException e) {
            return Response.error(400, "The icon's image is not base64 text.");
        }
        // A copy is stored, so the stored icon is independent of the parsed body. icons.put
        // supplies the id that the Location uses.
        ObjectNode icon = icons.put((ObjectNode) asked.deepCopy());
        Response response = Response.json(201, icon);
        // The Location is under ICONS even when the icon came in through PROVIDER_ICONS.
        response.headers.put("Location", request.base() + ICONS + "/" + icon.path("id").asText());
        return response;
    }
}

/*
 * Prepares and refreshes the values of a request form held in a CafeFormView.
 * createMetadataRequest walks every field, takes the first constant among its default, fixed and
 * minimum facets, and notes fields whose facets are callbacks; a request is built only when such
 * fields exist. updateRequestForm writes the values and field changes from the server's answer
 * back into the view, and removeHiddenFields drops fields that are not visible. parse separately
 * turns raw text input into typed literals, using two date patterns and, for entity references,
 * the injected service. The view and the callback list are instance state, so the form-taking
 * constructor is needed before any method that touches the view.
 */
package com.vmware.cloudclient.plugins.utils.forms;

import com.vmware.cloudclient.domain.CafeFormFieldView;
import com.vmware.cloudclient.domain.CafeFormView;
import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.plugins.utils.actions.ActionRequestContext;
import com.vmware.vcac.platform.content.evaluators.Evaluator;
import com.vmware.vcac.platform.content.evaluators.EvaluatorUtil;
import com.vmware.vcac.platform.content.facets.Constraint;
import com.vmware.vcac.platform.content.facets.DefaultValueBehavior;
import com.vmware.vcac.platform.content.facets.ElementState;
import com.vmware.vcac.platform.content.facets.FacetValueMap;
import com.vmware.vcac.platform.content.facets.FixedValueConstraint;
import com.vmware.vcac.platform.content.facets.MinValueConstraint;
import com.vmware.vcac.platform.content.fields.FieldDefinition;
import com.vmware.vcac.platform.content.forms.Form;
import com.vmware.vcac.platform.content.forms.comms.ElementMetadataRequest;
import com.vmware.vcac.platform.content.forms.comms.ElementMetadataResponse;
import com.vmware.vcac.platform.content.literals.BooleanLiteral;
import com.vmware.vcac.platform.content.literals.DateTimeLiteral;
import com.vmware.vcac.platform.content.literals.DecimalLiteral;
import com.vmware.vcac.platform.content.literals.IntegerLiteral;
import com.vmware.vcac.platform.content.literals.Literal;
import com.vmware.vcac.platform.content.literals.LiteralMap;
import com.vmware.vcac.platform.content.literals.SecureStringLiteral;
import com.vmware.vcac.platform.content.literals.StringLiteral;
import com.vmware.vcac.platform.content.schema.DataTypeId;
import com.vmware.vcac.platform.util.StringUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CafeFormProcessor {
    private static final Logger logger = LoggerFactory.getLogger(CafeFormProcessor.class);
    /**
     * Null when the no-argument constructor was used; createMetadataRequest, updateRequestForm and
     * removeHiddenFields dereference it, so they need the constructor that takes a Form.
     */
    private CafeFormView formView;
    /**
     * Field ids filled by evaluate during createMetadataRequest and handed to the metadata
     * request. An id is added once per callback facet met, so a field whose default and fixed
     * facets are both callbacks appears twice.
     */
    private List<String> callbackFields;
    /**
     * Tried in this order by parseDate, full date-time first. For example "03/15/2020 14:30:00"
     * matches the first pattern, while "03/15/2020" fails it and falls through to the date-only
     * one, giving midnight.
     */
    public static final String[] FORMAT_STRINGS = new String[] {
        "MM/dd/y HH:mm:ss", "MM/dd/y" };
    /**
     * Built once in the static block below from FORMAT_STRINGS, keeping their order, and shared by
     * all instances since FastDateFormat instances are thread-safe.
     */
    private static Collection<FastDateFormat> FAST_DATE_FORMATS = new ArrayList<FastDateFormat>();

    static {
        for (String supportedFormatString : FORMAT_STRINGS) {
            FAST_DATE_FORMATS.add(FastDateFormat.getInstance(supportedFormatString));
        }
    }

    /**
     * Used only by the ENTITY_REFERENCE branch of parse.
     */
    @Autowired
    private CafeFormProcessorService cafeFormProcessorService;

    public CafeFormProcessor(Form form) {
        this.callbackFields = new ArrayList<String>();
        this.formView = new CafeFormView(form);
    }

    public CafeFormProcessor() {
        this.callbackFields = new ArrayList<String>();
    }

    /**
     * Returns null when no field has a callback facet, so no metadata request is needed. Otherwise
     * the request carries the constant values of the other fields and the ids still to be
     * resolved; fields with no constant are still put with a null literal.
     */
    public ElementMetadataRequest createMetadataRequest() {
        logger.debug(
                "Creating ElementMetadataRequest to retrieve callback field values...");
        ElementMetadataRequest request = null;
        LiteralMap metadataLiteralMap = new LiteralMap();

        this.callbackFields.clear(); // clear these fields before re-polling the
                                     // form

        // for each field, get the field definition, and inspect its
        // fixedValue(), defaultValue(), and minValue()
        for (CafeFormFieldView fieldView : this.formView.getFields()) {
            FieldDefinition originalFieldDefinition = fieldView.getOriginalFieldDefition();
            Literal literal = getDefaultValueForFieldDefinition(originalFieldDefinition);

            logger.debug("Processing field [id={}] [literal={}]", fieldView.getId(), literal);
            // This check relies on getDefaultValueForFieldDefinition having already run for this field. A field with any
            // callback facet is left out of the literal map, even if a later facet gave it a
            // constant.
            if (!this.callbackFields.contains(fieldView.getId())) {
                metadataLiteralMap.put(fieldView.getId(), literal);
            }
        }
        // if we have any callback fields, we should generate the request
        if (!CollectionUtils.isEmpty(this.callbackFields)) {
            logger.debug(
                    "Generating callback/metadata request... [literalMap={}] [callbackFields={}]",
                    metadataLiteralMap, this.callbackFields);
            // The literal map and the callback list are passed as they are; the second argument is
            // left null.
            request = new ElementMetadataRequest(metadataLiteralMap, null, this.callbackFields);
        }
        return request;
    }

    /**
     * Does nothing for a null response. Each update's value is written to the view's literal map
     * before the field is looked up, so ids unknown to the form still get a literal even though
     * their field view is skipped.
     */
    public void updateRequestForm(ElementMetadataResponse metadataResponse) {
        if (metadataResponse != null) {
            for (ElementMetadataResponse.ElementUpdateEntry element : metadataResponse
                    .getElementUpdates()) {
                String fieldId = element.getId();

                // Uses the same default, fixed, minimum order as when the request was built.
                Literal literal = getDefaultValueForMetadataResponse(element);
                logger.debug("Adding field to LiteralMap: [id={}] [value={}]", fieldId, literal);

                this.formView.getLiteralMap().put(fieldId, literal);

                CafeFormFieldView fieldView = formView.getField(fieldId);
                if (fieldView != null) {
                    fieldView.updateFromMetadata(element);
                    logger.debug("Updated fieldView: {}", fieldView);

                    this.formView.putField(fieldView);
                } else {
                    logger.info("Found unexpected field [id={}] in metadata response that doesn't exist in our form. Ignoring this field...", fieldId);
                }
            }
        }
    }

    public void removeHiddenFields() {
        // we should get rid of hidden fields from our formView object
        // so we don't launch requests with field-data that should be hidden
        Set<String> fieldIds = this.formView.keySet();
        for (String fieldId : fieldIds) {
            CafeFormFieldView field = this.formView.getField(fieldId);
            if (!field.isVisible()) {
                logger.debug("Removing hidden field with [id={}]", field.getId());
                this.formView.removeField(field.getId());
            }
        }
    }

    // helper function to sift through default(), fixed(), & minimum() values
    private Literal getDefaultValueForFieldDefinition(FieldDefinition def) {
        Literal result = null;

        // Facets are checked in the order default, fixed, minimum, and the first constant wins; a
        // field with no state gives null. Because evaluate records callbacks as a side effect,
        // each facet examined before the first constant can add the field to callbackFields.
        ElementState elementState = def.getState();
        if (elementState != null) {
            result = evaluate(def.getId(), elementState.getFacet(DefaultValueBehavior.class));
            if (result == null) {
                result = evaluate(def.getId(), elementState.getFacet(FixedValueConstraint.class));
            }
            if (result == null) {
                result = evaluate(def.getId(), elementState.getFacet(MinValueConstraint.class));
            }
        }

        return result;
    }

    // helper function to evaluate facet values
    private Literal evaluate(String fieldId, Constraint constraint) {

        if (constraint != null) {
            Evaluator eval = constraint.getValue();
            if (eval != null) {
                // A callback facet yields null so the caller moves on to the next facet. A
                // non-constant evaluator that is not a callback also yields null, without being
                // recorded.
                if (EvaluatorUtil.isCallback(eval)) {
                    this.callbackFields.add(fieldId);
                } else if (eval.isConstant()) {
                    return eval.getConstantValue();
                }

            }
        }
        return null; // as fall back
    }

    // extract default value from metadata response
    public static final Literal getDefaultValueForMetadataResponse(ElementMetadataResponse.ElementUpdateEntry entry) {
        Literal result = null;
        FacetValueMap facetValueMap = entry.getFacetValues();

        // Mirrors getDefaultValueForFieldDefinition but reads resolved values straight from the
        // response's facet map, so no callbacks are recorded; an entry without facet values gives
        // null.
        if (facetValueMap != null) {
            result = facetValueMap.get(DefaultValueBehavior.class);
            if (result == null) {
                result = facetValueMap.get(FixedValueConstraint.class);
            }
            if (result == null) {
                result = facetValueMap.get(MinValueConstraint.class);
            }
        }
        return result;
    }

    // get the current form
    public CafeFormView getFormView() {
        return this.formView;
    }

    /**
     * Null or empty text gives null for every type. Numbers use the standard Java parsers, so
     * "abc" for INTEGER throws NumberFormatException. BOOLEAN is true only for "true" in any case,
     * so "yes" becomes false.
     */
    public Literal parse(String key, String value, ActionRequestContext context,
            DataTypeId dataType) {
        Date date;
        if (StringUtil.isNullOrEmpty(value)) {
            return null;
        }
        switch (dataType) {
        case BOOLEAN:
            return BooleanLiteral.fromBoolean(Boolean.parseBoolean(value));
        case DECIMAL:
            return new DecimalLiteral(Double.parseDouble(value));
        case INTEGER:
            return new IntegerLiteral(Long.parseLong(value));
        case SECURE_STRING:
            return new SecureStringLiteral(value);
        case STRING:
            return new StringLiteral(value);
        case DATE_TIME:
            date = parseDate(value);
            return new DateTimeLiteral(date);
        case ENTITY_REFERENCE:
            // Here the context serves only the logged action name and the service call.
            logger.debug("Cafe form request coming for action: {}", context
                    .getAction().getName());
            return cafeFormProcessorService.getEntityReferenceFromFormContext(context, key, value);
        default:
            throw new UnsupportedOperationException("DataType [" + dataType + "] not supported");
        }
    }


    /**
     * Returns the result of the first pattern that parses. If every pattern fails, throws
     * CloudClientException with a message key and the accepted patterns as text, for example
     * "[MM/dd/y HH:mm:ss, MM/dd/y]".
     */
    protected static Date parseDate(String dateInString) {
        boolean isValid = true;
        logger.debug("[dateInString:{}]", dateInString);
        for (FastDateFormat supportedFormat : FAST_DATE_FORMATS) {
            try {
                return supportedFormat.parse(dateInString);
            } catch (ParseException e) {
                isValid = false;
            }
        }
        if (!isValid) {
            logger.warn("Unsupported Date format received");
            throw new CloudClientException(
                    "vra.incorrect.date.format", Arrays.toString(FORMAT_STRINGS));
        } else {
            return null;
        }

    }
}

package com.vmware.cloudclient.domain;

import com.vmware.cloudclient.plugins.utils.forms.CafeFormProcessor;
import com.vmware.vcac.platform.content.facets.Constraint;
import com.vmware.vcac.platform.content.facets.FacetValueMap;
import com.vmware.vcac.platform.content.facets.FixedValueConstraint;
import com.vmware.vcac.platform.content.facets.MandatoryConstraint;
import com.vmware.vcac.platform.content.facets.ReadOnlyConstraint;
import com.vmware.vcac.platform.content.facets.VisibilityConstraint;
import com.vmware.vcac.platform.content.fields.FieldDefinition;
import com.vmware.vcac.platform.content.forms.comms.ElementMetadataResponse;
import com.vmware.vcac.platform.content.literals.BooleanLiteral;
import com.vmware.vcac.platform.content.literals.Literal;
import com.vmware.vcac.platform.content.schema.DataTypeId;
import com.vmware.vcac.platform.util.Assert;

import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simplified view of a single CAFE Field element.  Readonly, visibility,
 * and required fields are calculated from the element metadata facet values.
 */
public class CafeFormFieldView {
	
	private static final Logger logger = LoggerFactory.getLogger(CafeFormFieldView.class);
	private String id;
	private String label;
	private String description;
	private DataTypeId dataType;
	private String defaultValue;
	
	/**
	 * These defaults hold until updateFromMetadata sees facet values; visible starts true.
	 */
	private boolean readOnly = false;
	private boolean required = false;
	private boolean visible = true;
	
	// Keep the original field definition around, may be needed for certain operations
	private FieldDefinition originalFieldDefition = null;
	
	public CafeFormFieldView() {
	}
	
	/**
	 * Copies id, label and description once. Later changes to the definition are not reflected in
	 * this view.
	 */
	public CafeFormFieldView(FieldDefinition fieldDefinition) {
		Assert.notNull(fieldDefinition, "'fieldDefinition' cannot be null");
		this.originalFieldDefition = fieldDefinition;
		
		id = fieldDefinition.getId();
        description = fieldDefinition.getDescription();
        label = fieldDefinition.getLabel();
        // A definition without a data type is treated as STRING.
        this.dataType = fieldDefinition.getDataType() != null ? fieldDefinition.getDataType().getTypeId() : DataTypeId.STRING;
    }
	
	
	/**
	 * Updates the field view with details from the element metadata response. 
	 */
	public void updateFromMetadata(ElementMetadataResponse.ElementUpdateEntry metadataResponseEntry) {
		Assert.notNull(metadataResponseEntry, "'metadataResponseEntry' cannot be null");
		
		// The default value is taken from the metadata response
		Literal literal = CafeFormProcessor.getDefaultValueForMetadataResponse(metadataResponseEntry);
		// Overwritten on every update. Commons-lang ObjectUtils.toString turns a null literal into
		// an empty string, never null.
		this.defaultValue = ObjectUtils.toString(literal);
		
		// Parse the facet map and set field values as appropriate. If constraints are missing, use default values.
		// If facetValues are missing altogether then keep the current values of this field view.
        FacetValueMap facets = metadataResponseEntry.getFacetValues();
        // With no facet map the three flags keep their previous values. With a map, any absent
        // constraint resets its flag to the default: readOnly false, required false, visible true.
        if (facets != null) {
	        Map<Class<? extends Constraint>, Literal> facetMap = facets.asMap();
	        
	        // A field is set to read-only if either a fixed-value constraint is included, or if the read-only constraint is set to true
	        boolean readOnlyFacet = getBooleanLiteralFromMap(facetMap, ReadOnlyConstraint.class, false);
	        boolean fixedValueFacet = getBooleanLiteralFromMap(facetMap, FixedValueConstraint.class, false);
	        // Either facet alone makes the field read-only; e.g. readOnly=false together with a
	        // fixed value still gives true.
	        this.readOnly = readOnlyFacet || fixedValueFacet; // If both are set, default to read only behaviour.
	        logger.debug("[fixedValueFacet={}] [readOnlyFacet={}] --> readOnly = {}", fixedValueFacet, readOnlyFacet, this.readOnly);
	        
	        // Also extract out required and visibility settings 
			this.required = getBooleanLiteralFromMap(facetMap, MandatoryConstraint.class, false);
			this.visible = getBooleanLiteralFromMap(facetMap, VisibilityConstraint.class, true);
        }
	}
	
	
	/**
	 * Convenience method to return the BooleanLiteral representation for the specified class,
	 * or the provided default if none set. 
	 */
	private static boolean getBooleanLiteralFromMap(Map<Class<? extends Constraint>, Literal> facetMap,
			Class<? extends Constraint> constraintClass, boolean defaultIfUnknown) {
		
		// Check if the map contains an entry -- either for a boolean constraint directly, or for a FixedValue constraint. 
		boolean result = defaultIfUnknown;
		
		// Any fixed-value literal gives true. Otherwise a BooleanLiteral gives its own value, and a
		// missing or non-boolean literal falls back to the default.
		Literal literal = facetMap.get(constraintClass);
		if (literal != null && literal instanceof BooleanLiteral && constraintClass != FixedValueConstraint.class) {
			BooleanLiteral booleanLiteral = (BooleanLiteral)literal;
			result = booleanLiteral.getValue();
		} else if (literal != null && constraintClass == FixedValueConstraint.class) { 
			result = true;
		}
		
		logger.debug("getBooleanLiteral: [constraint={}] [default={}] [result={}]", constraintClass, defaultIfUnknown, result);
		return result;
	}

	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public DataTypeId getDataType() {
		return dataType;
	}
	
	public void setDataType(DataTypeId dataType) {
		this.dataType = dataType;
	}
	
	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}


	public boolean isRequired() {
		return required;
	}


	public void setRequired(boolean required) {
		this.required = required;
	}


	public boolean isVisible() {
		return visible;
	}


	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public FieldDefinition getOriginalFieldDefition() {
		return originalFieldDefition;
	}

	
	@Override
	public String toString() {
		return String.format("[id=%s] [dataType=%s] [defaultValue=%s] [readOnly=%s] [required=%s]", 
				this.id, this.dataType, this.defaultValue, this.readOnly, this.required);
	}
}

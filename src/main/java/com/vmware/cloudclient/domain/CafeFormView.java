package com.vmware.cloudclient.domain;

import com.vmware.vcac.platform.content.fields.FieldDefinition;
import com.vmware.vcac.platform.content.forms.Form;
import com.vmware.vcac.platform.content.literals.LiteralMap;
import com.vmware.vcac.platform.util.Assert;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simplified Form view class to aid in the processing of Cafe Forms. 
 * This class is built from a com.vmware.vcac.platform.content.forms.Form element
 * and offers simplified views of its fields.
 */
public class CafeFormView {
	
	private static final Logger logger = LoggerFactory.getLogger(CafeFormView.class);
	/**
	 * Keyed by field id. A later field with the same id replaces the earlier one, and HashMap
	 * keeps no form order.
	 */
	private Map<String, CafeFormFieldView> fieldMap = new HashMap<>();
	private LiteralMap literalMap = null;
	
	
	/**
	 * How the form should be processed when converting to a LiteralMap
	 */
	public enum FormOptions {
		
		DEFAULT, // The basic implementation, e.g. create the map from the provided CafeFormFieldView objects.
		
		REMOVE_HIDDEN_FIELDS; // In addition to default, remove hidden fields (e.g. fields marked as visible=false).
	}
	
	
	/**
	 * Creates a new instance based on the specified Form element.
	 */
    public CafeFormView(Form form) {
    	Assert.notNull(form, "'form' cannot be null");
    	
    	// Never null after construction, so callers of getLiteralMap need no null check.
    	this.literalMap = form.getValues() != null ? form.getValues() : new LiteralMap();
    	
    	// For each field element, convert that to a simplified field view.  These views
    	// allow easy access to the field data and constraint settings.
    	if (form.getFields() != null) {
	        for (FieldDefinition fieldDefinition : form.getFields()) {
	        	CafeFormFieldView fieldView = new CafeFormFieldView(fieldDefinition);
	        	putField(fieldView);
	        }
    	}
    }
    

    /**
     * Return this field map as a list of CafeFormFieldView object instances.
     */
    public Collection<CafeFormFieldView> getFields() {
        // Live view of the map: removing through it also removes fields from this form.
        return this.fieldMap.values();
    }
    
    
    /**
     * Return a copy of the set of field identifiers associated with this object.
     */
    public Set<String> keySet() {
    	// A copy, so callers can iterate over it while calling removeField.
    	return new HashSet<>(this.fieldMap.keySet());
    }
    
    
    /**
     * Returns the field object associated with the specified key.
     */
    public CafeFormFieldView getField(String key) {
    	return this.fieldMap.get(key);
    }
    
    
    /**
     * Add the specified field view instance to this object.  The field
     * identifier will be read from the field view object.
     */
    public void putField(CafeFormFieldView field) {
    	// A null field throws here; a null id is stored under the null key.
    	String fieldId = field.getId();
    	fieldMap.put(fieldId, field);
    }
    
    
    /**
     * Remove the specified field from the field map
     */
    public void removeField(String fieldId) {
    	fieldMap.remove(fieldId);
    }
    

    /**
     * Return the literal map taken from the form used to initialise this object.
     */
    public LiteralMap getLiteralMap() {
    	return literalMap;
    }
    
}

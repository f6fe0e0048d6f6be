/*
 * Stand-in for the automation server's REST client library (not available here): typed values
 * (literals) as they travel in JSON, with a "type" property naming the kind.
 */
package com.vmware.vcac.platform.content.literals.builder;

import com.vmware.vcac.platform.content.literals.ComplexLiteral;
import com.vmware.vcac.platform.content.literals.LiteralMap;

/** Builders of literals. */
public class LiteralBuilderFactory {

    public ComplexLiteralBuilder complex() {
        return new ComplexLiteralBuilder();
    }

    public static class ComplexLiteralBuilder {
        private String classId;
        private String componentId;
        private String componentTypeId;
        private String typeFilter;
        private LiteralMap values;

        public ComplexLiteralBuilder withClassId(String classId) {
            this.classId = classId;
            return this;
        }

        public ComplexLiteralBuilder withComponentId(String componentId) {
            this.componentId = componentId;
            return this;
        }

        public ComplexLiteralBuilder withComponentTypeId(String componentTypeId) {
            this.componentTypeId = componentTypeId;
            return this;
        }

        public ComplexLiteralBuilder withTypeFilter(String typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public ComplexLiteralBuilder withValues(LiteralMap values) {
            this.values = values;
            return this;
        }

        public ComplexLiteral build() {
            return new ComplexLiteral(classId, componentId, componentTypeId, typeFilter, values);
        }
    }
}

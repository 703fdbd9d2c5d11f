// Stand-in for the Intercom SDK (a vendor's messaging service): a company and its attributes.
package io.intercom.android.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The builder gathers a name, an id and custom attributes, and build() passes them into public
 * final fields.
 */
public final class Company {
    public final String name, companyId;
    public final Map<String, Object> attributes;

    Company(String name, String companyId, Map<String, Object> attributes) {
        this.name = name;
        this.companyId = companyId;
        this.attributes = attributes;
    }

    public static final class Builder {
        private String name, companyId;
        private final Map<String, Object> attributes = new HashMap<>();

        public Builder withName(String name) { this.name = name; return this; }
        public Builder withCompanyId(String companyId) { this.companyId = companyId; return this; }
        public Builder withCustomAttribute(String key, Object value) { attributes.put(key, value); return this; }
        public Company build() { return new Company(name, companyId, attributes); }
    }
}

// Stand-in for the Intercom SDK (a vendor's messaging service): a user's attributes.
package io.intercom.android.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The builder gathers name, phone, a Company and custom attributes, with a repeated key keeping
 * its last value; build() passes these into public final fields.
 */
public final class UserAttributes {
    public final String name, phone;
    public final Company company;
    public final Map<String, Object> attributes;

    UserAttributes(String name, String phone, Company company, Map<String, Object> attributes) {
        this.name = name;
        this.phone = phone;
        this.company = company;
        this.attributes = attributes;
    }

    public static final class Builder {
        private String name, phone;
        private Company company;
        private final Map<String, Object> attributes = new HashMap<>();

        public Builder withName(String name) { this.name = name; return this; }
        public Builder withPhone(String phone) { this.phone = phone; return this; }
        public Builder withCompany(Company company) { this.company = company; return this; }
        public Builder withCustomAttribute(String key, Object value) { attributes.put(key, value); return this; }
        public UserAttributes build() { return new UserAttributes(name, phone, company, attributes); }
    }
}

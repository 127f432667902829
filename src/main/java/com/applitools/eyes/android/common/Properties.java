/*
 * List of Property values that Jackson wraps under a "properties" root when root wrapping is
 * enabled.
 */
package com.applitools.eyes.android.common;

import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;
import java.util.Collection;

@JsonRootName("properties")
public class Properties extends ArrayList<Property> {

    public Properties() {
        super();
    }

    /**
     * Copies the elements in the collection's iteration order.
     */
    public Properties(Collection<? extends Property> properties) {
        super(properties);
    }
}

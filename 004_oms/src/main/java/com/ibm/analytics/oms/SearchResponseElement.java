/*
 * Represents one search hit that holds either a value map or an instance, depending on which
 * constructor built it; the other field stays null. Lookups on a missing map return an empty map
 * or null instead of failing.
 */
package com.ibm.analytics.oms;

import com.ibm.analytics.oms.impl.util.SerializableMap;
import com.ibm.analytics.oms.instance.OMInstance;

import java.util.Collections;
import java.util.Map;

public class SearchResponseElement {
    private SerializableMap     values_;
    private OMInstance          instance_;

    public SearchResponseElement(SerializableMap values) {
        values_ = values;
    }

    public SearchResponseElement(OMInstance instance) {
        instance_ = instance;
    }

    public Map<String, Object> values() {
        if (values_ == null) return Collections.emptyMap();
        return Collections.unmodifiableMap(values_);
    }

    public Object value(String key) {
        if (values_ == null) return null;
        return values_.get(key);
    }

    public OMInstance instance() {
        return instance_;
    }
}

/*
 * One search hit, holding either a map of named values or an instance, depending on the
 * constructor used; the other field stays null.
 */
package com.ibm.analytics.oms;

import com.ibm.analytics.oms.impl.util.SerializableMap;
import com.ibm.analytics.oms.instance.IOMInstance;

import java.util.Collections;
import java.util.Map;

public class OmSearchResponseElement {

    private SerializableMap values_;
    private IOMInstance instance_;

    public OmSearchResponseElement(SerializableMap values) {
        this.values_ = values;
    }

    public OmSearchResponseElement(IOMInstance instance) {
        instance_ = instance;
    }

    /**
     * Never returns null: an element that holds only an instance gives an empty map, and any other
     * element gives a read-only view of its values.
     */
    public Map<String, Object> values() {
        if (values_ == null) {
            return Collections.emptyMap();
        }
        return Collections.<String, Object>unmodifiableMap(values_);
    }

    /**
     * Null means either that no values map exists or that the key has no entry.
     */
    public Object value(String key) {
        if (values_ == null) {
            return null;
        }
        return values_.get(key);
    }

    public IOMInstance instance() {
        return instance_;
    }

}

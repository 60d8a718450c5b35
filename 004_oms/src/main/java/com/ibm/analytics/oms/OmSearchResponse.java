/*
 * Wraps search results as a list of elements plus optional metadata about the searched type. Each
 * accessor guards against a null list: the list getters return empty lists and the single-result
 * getters return null. The single-result getters answer only when exactly one element exists, and
 * getInstance builds on getElement.
 */
package com.ibm.analytics.oms;

import com.ibm.analytics.oms.instance.IOMInstance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OmSearchResponse extends MetadataResponse {

    private List<OmSearchResponseElement> elements_;
    private OmSearchResponseMetadata metadata_;

    /**
     * With this constructor the metadata stays null.
     */
    public OmSearchResponse(List<OmSearchResponseElement> res) {
        elements_ = res;
    }

    public OmSearchResponse(List<OmSearchResponseElement> res, OmSearchResponseMetadata metadata) {
        elements_ = res;
        metadata_ = metadata;
    }
    public List<OmSearchResponseElement> getElements() {
        if (elements_ == null) {
            return Collections.emptyList();
        }
        return Collections.<OmSearchResponseElement>unmodifiableList(elements_);
    }
    /**
     * Returns the element only when there is exactly one. A null list, zero elements, or two or
     * more all give null, so null cannot tell no result from many.
     */
    public OmSearchResponseElement getElement() {
        if (elements_ == null) {
            return null;
        }

        if (elements_.isEmpty()) {
            return null;
        }

        if (elements_.size() == 1) {
            // return the first (and only) element
            final int FIRST_ELEM_INDEX = 0;
            return elements_.get(FIRST_ELEM_INDEX);
        }

        // more than one element: no single element to return
        return null;
    }
    /**
     * Builds a new list on each call and skips elements that hold no instance. For example, three
     * elements of which one holds only values give a list of two.
     */
    public List<IOMInstance> getInstances() {
        if (elements_ == null) {
            return Collections.<IOMInstance>emptyList();
        }
        List<IOMInstance> instances = new ArrayList<>();
        for (OmSearchResponseElement element : elements_) {
            IOMInstance instance = element.instance();
            if (instance != null) {
                instances.add(instance);
            }
        }
        return instances;
    }
    /**
     * Also null when the single element holds only values.
     */
    public IOMInstance getInstance() {
        OmSearchResponseElement singleElement = getElement();
        if (singleElement == null) {
            return null;
        }
        return singleElement.instance();
    }

    public OmSearchResponseMetadata getMetadata() {
        return metadata_;
    }

}

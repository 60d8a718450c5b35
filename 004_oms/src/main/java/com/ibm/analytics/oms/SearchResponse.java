/*
 * Holds the elements found by a search together with optional metadata. The constructors store the
 * given list as is, without copying it. getElements and getInstances return an empty list when no
 * list was given. getElement and getInstance return a value only when exactly one element is
 * present, and getInstance builds on getElement.
 */
package com.ibm.analytics.oms;

import com.ibm.analytics.oms.instance.OMInstance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The result of a search: the matching elements and optional metadata
 */
public class SearchResponse extends MetadataResponse {
    private List<SearchResponseElement>         elements_;
    private SearchResponseMetadata              metadata_;

    public SearchResponse(List<SearchResponseElement> elements) {
        elements_ = elements;
    }

    public SearchResponse(List<SearchResponseElement> elements, SearchResponseMetadata metadata) {
        elements_ = elements;
        metadata_ = metadata;
    }

    public List<SearchResponseElement> getElements() {
        if (elements_ == null) return Collections.emptyList();
        return Collections.unmodifiableList(elements_);
    }

    /**
     * Returns null for a null list, an empty list or two or more elements, so a null result does
     * not separate "no match" from "several matches".
     */
    public SearchResponseElement getElement() {
        if (elements_ == null) return null;

        if (elements_.isEmpty()) return null;

        else if (elements_.size() == 1) {
            final int FIRST_ELEM_INDEX = 0;
            return elements_.get(FIRST_ELEM_INDEX);
        }
        else return null;
    }

    /**
     * Builds a new, modifiable list and skips elements that carry no instance, such as ones built
     * from a value map, so it can be shorter than getElements.
     */
    public List<OMInstance> getInstances() {
        if (elements_ == null) return Collections.emptyList();

        List<OMInstance> instances = new ArrayList<>();
        for (SearchResponseElement element : elements_) {
            OMInstance instance = element.instance();
            if (instance != null) {
                instances.add(instance);
            }
        }

        return instances;
    }

    /**
     * Null also when the single element carries no instance.
     */
    public OMInstance getInstance() {
        SearchResponseElement singleElement = getElement();
        if (singleElement == null) return null;

        return singleElement.instance();
    }

    public SearchResponseMetadata getMetadata() {
        return metadata_;
    }
}

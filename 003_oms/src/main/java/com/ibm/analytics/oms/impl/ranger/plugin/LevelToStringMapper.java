/*
 * Stateless mapper from an AccessLevel to its name, shared as INSTANCE; AccessLevel uses it to
 * view parents as names.
 */
package com.ibm.analytics.oms.impl.ranger.plugin;

import com.ibm.analytics.oms.impl.util.Mapper;

public class LevelToStringMapper
    implements Mapper<AccessLevel, String> {

    public static final LevelToStringMapper INSTANCE = new LevelToStringMapper();

    private LevelToStringMapper() { }

    @Override
    public String map(AccessLevel source) {
        return source.getName();
    }
}

/*
 * Node in a graph of access levels built from Ranger policies. Each level has a name and two
 * mutable sets, parent levels and authorized user names, which callers fill directly through the
 * getters. Equality and hashing use only the name and the parent names, never the users.
 */
package com.ibm.analytics.oms.impl.ranger.plugin;

import com.ibm.analytics.oms.impl.util.SetAdapter;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 *  Represents an access level from Ranger policies.
 *
 */
public class AccessLevel {

    public AccessLevel(String name) {
        name_ = name;
    }

    public String getName() {
        return name_;
    }

    public Set<AccessLevel> getParentLevels() {
        return parentLevels_;
    }

    public Set<String> getAuthorizedUsers() {
        return authorizedUsers_;
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 37 * result + getName().hashCode();
        result = 37 * result + getParentLevelNames().hashCode();
        return result;
    }

    /**
     * Two levels are equal when their names match, their parent counts match, and every parent
     * name of the other is among this level's; for example parents {P,Q} and {P,R} differ because
     * R is missing.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AccessLevel))
            return false;
        AccessLevel otherLevel = (AccessLevel)o;
        if (!getName().equals(otherLevel.getName()))
            return false;
        if (getParentLevels().size() != otherLevel.getParentLevels().size())
            return false;
        Collection<String> myParentLevelNames = getParentLevelNames();
        Collection<String> otherParentLevelNames = otherLevel.getParentLevelNames();
        return myParentLevelNames.containsAll(otherParentLevelNames);
    }

    public Collection<String> getParentLevelNames() {
        return new SetAdapter<>(getParentLevels(), LevelToStringMapper.INSTANCE);
    }

    @Override
    public String toString() {
        return "AccessLevel[ name= " + getName() + ", "
            + "parents = " + getParentLevelNames()
            + "]";
    }

    private String name_;
    private Set<String> authorizedUsers_ = new HashSet<>();
    private Set<AccessLevel> parentLevels_ = new HashSet<>();
}

/*
 * Lists group names for new effects and new filters. Its checks treat a null list and an empty
 * list alike as absent.
 */
package com.prilaren.indieb.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

public class NewResource {

    public List<String> newEffectGroups;

    public List<String> newFilterGroups;

    @JsonIgnore
    public boolean isNewEffectGroupsNull() {
        return newEffectGroups == null || newEffectGroups.size() <= 0;
    }

    @JsonIgnore
    public boolean isNewFilterGroupsNull(){
        return newFilterGroups == null || newFilterGroups.size() <= 0;
    }
}

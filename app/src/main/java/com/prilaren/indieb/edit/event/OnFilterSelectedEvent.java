/*
 * EventBus payload carrying the chosen Effect; FilterEditFrag posts it when a new filter is
 * picked.
 */
package com.prilaren.indieb.edit.event;

import com.prilaren.indieb.bean.filter.Effect;

public class OnFilterSelectedEvent {

    public Effect filter;

    public OnFilterSelectedEvent(Effect effect) {
        this.filter = effect;
    }
}

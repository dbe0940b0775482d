package com.valmenex.terminal.events;

/**
 * Posted on the event bus when command completion is switched on for terminals.
 */
public class AutocompleteEnabledEvent {
}

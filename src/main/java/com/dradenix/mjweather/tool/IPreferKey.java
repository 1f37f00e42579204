/*
 * Key type for preferences; an enum satisfies name() with no further code.
 */
package com.dradenix.mjweather.tool;

public interface IPreferKey {
    String name();
}

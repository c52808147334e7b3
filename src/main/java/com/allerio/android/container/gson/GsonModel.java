/*
 * Base for Gson models, where each subclass names its entity through getEntity.
 */
package com.allerio.android.container.gson;

public abstract class GsonModel {
    public abstract String getEntity();
}

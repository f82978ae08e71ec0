package com.zaltatro.common.database;

/**
 * A table contract of the app's provider (authority com.zaltatro.viper.provider), whose URIs
 * end with the class name of the provider that owns the table.
 */
public interface ProviderConstants extends ViperProviderUris {
}

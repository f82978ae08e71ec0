package com.zaltatro.common.entity.viperconfig;

import java.io.Serializable;

/**
 * The new-year entry config, read with Gson from the store's general config (or the bundled
 * viper_new_entry_config) and cached as an object. No caller reads one of its values yet.
 */
public class ViperNewYearConfigEntity implements Serializable {
}

/*
 * Holds string keys shared between components: intent action names for starting and stopping a
 * media scan and for reporting its progress, plus extra keys for the auto-scan and full-scan
 * flags.
 */
package com.velnono.noranuko.mediarescanner.util;

public class Constant {

    /**
     * The key is built from the class name, e.g.
     * com.velnono.noranuko.mediarescanner.util.Constant:config_index.
     */
    public static final String EXTEND_CONFIG_INDEX = Constant.class.getName() + ":config_index";

    public static final String ACTION_START_MEDIASCAN = "ACTION_START_MEDIASCAN";
    public static final String ACTION_STOP_MEDIASCAN = "ACTION_STOP_MEDIASCAN";

    /**
     * The field names contain PROGRESS but the string values do not; receivers match on the
     * values.
     */
    public static final String ACTION_MEDIASCAN_PROGRESS_START = "ACTION_MEDIASCAN_START";
    public static final String ACTION_MEDIASCAN_PROGRESS_FINISHED = "ACTION_MEDIASCAN_FINISHED";
    public static final String ACTION_MEDIASCAN_PROGRESS_UPDATE = "ACTION_MEDIASCAN_UPDATE_PROGRESS";
    public static final String EXTRA_KEY_AUTO_MEDIASCAN = "auto_mediascan";
    public static final String EXTRA_IS_FULLSCAN_MODE = "is_fullscan_mode";

}

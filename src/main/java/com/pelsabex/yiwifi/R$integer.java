/*
 * Three constant int integer-resource ids; abc_config_activityShortDur holds the lowest value even
 * though it is declared second.
 */
package com.pelsabex.yiwifi;

public final class R$integer {
    public static final int abc_config_activityDefaultDur = 2131558401;
    public static final int abc_config_activityShortDur = 2131558400;
    public static final int abc_max_action_buttons = 2131558402;
}

package config

/**
 * The frame monitor's switches: one bit per monitor type, and whether reporting is on.
 */
class FeatureSwitch {
    @Volatile
    private var switch = 0

    @Volatile
    private var reportEnabled = false

    fun setSwitch(switch: Int) {
        this.switch = switch
    }

    fun isSwitchOn(type: Int): Boolean = switch and type != 0

    fun setReportEnabled(enabled: Boolean) {
        reportEnabled = enabled
    }

    fun isEnabled(): Boolean = reportEnabled
}

package com.e.monitor.callback

/**
 * Hook a monitor hands out for its reports; every callback is optional.
 */
interface ReportCallback

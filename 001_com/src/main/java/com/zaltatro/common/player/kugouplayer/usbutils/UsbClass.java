package com.zaltatro.common.player.kugouplayer.usbutils;

/**
 * Names of the USB base class codes that an interface or device descriptor reports.
 */
public class UsbClass {

    /**
     * The class name for a code; a byte read from a descriptor counts as unsigned.
     */
    public static String getUsbClass(int code) {
        switch (code & 0xFF) {
            case 0x00: return "Defined at interface level";
            case 0x01: return "Audio";
            case 0x02: return "Communications and CDC Control";
            case 0x03: return "HID (Human Interface Device)";
            case 0x05: return "Physical";
            case 0x06: return "Image";
            case 0x07: return "Printer";
            case 0x08: return "Mass Storage";
            case 0x09: return "Hub";
            case 0x0A: return "CDC-Data";
            case 0x0B: return "Smart Card";
            case 0x0D: return "Content Security";
            case 0x0E: return "Video";
            case 0x0F: return "Personal Healthcare";
            case 0x10: return "Audio/Video Devices";
            case 0xDC: return "Diagnostic Device";
            case 0xE0: return "Wireless Controller";
            case 0xEF: return "Miscellaneous";
            case 0xFE: return "Application Specific";
            case 0xFF: return "Vendor Specific";
            default: return "Unknown";
        }
    }
}

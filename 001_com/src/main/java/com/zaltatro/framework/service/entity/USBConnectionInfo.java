package com.zaltatro.framework.service.entity;

/**
 * The open USB audio device that the native USB output is set up with: the connection's file
 * descriptor, vendor and product ids, bus and device numbers, and the product name.
 */
public class USBConnectionInfo {
    private final int fd;
    private final int vendorId;
    private final int productId;
    private final int busNumber;
    private final int deviceNumber;
    private final String productName;

    public USBConnectionInfo(int fd, int vendorId, int productId, int busNumber, int deviceNumber, String productName) {
        this.fd = fd;
        this.vendorId = vendorId;
        this.productId = productId;
        this.busNumber = busNumber;
        this.deviceNumber = deviceNumber;
        this.productName = productName;
    }

    public int getFd() {
        return fd;
    }

    public int getVendorId() {
        return vendorId;
    }

    public int getProductId() {
        return productId;
    }

    public int getBusNumber() {
        return busNumber;
    }

    public int getDeviceNumber() {
        return deviceNumber;
    }

    public String getProductName() {
        return productName;
    }
}

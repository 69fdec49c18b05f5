/*
 * Carries a scan type and the scanned code as a plain event.
 */
package com.dorlaria.beans;

/**
 * 功能 QRCondeBean
 */
public class QRCodeEvent {
    public String scanType;

    public String qrCode;
}

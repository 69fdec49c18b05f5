/*
 * Carries a single result code as a plain event object.
 */
package com.dorlaria.beans;

public class QRResultEvent {
    public String resultCode;
}

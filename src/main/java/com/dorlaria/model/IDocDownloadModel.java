/*
 * Declares no methods, so implementing it requires nothing.
 */
package com.dorlaria.model;

public interface IDocDownloadModel {
}

/*
 * Declares an empty marker interface with no methods.
 */
package com.torraro.download;

public interface DownloadMarker {
}

/*
 * Callback with one method, taking a file name and a ctgCd string.
 */
package com.briderio.rrscs.smartgaganG2C.geo;

public interface ConfirmActionListener {
    void onConfirmDelete(String fileName, String ctgCd);
}

/*
 * Empty interface; ScanQRCodeView exposes a public field of this type.
 */
package com.dorvetec.ohbike.GUI;

public interface ScanListener {

}

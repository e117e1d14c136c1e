/*
 * Zero-argument callback that TIBooleanProperty runs when its status changes.
 */
package com.ti.et.phoenix.license.utils;

@FunctionalInterface
public interface TIPropertyCallback
{
	public void call();
}

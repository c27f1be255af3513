package com.obrelia.common.util.access;

/**
 * Base of the app's constant interfaces; it declares no values of its own.
 */
public interface Constant {
}

/*
 * Declares a final class that defines no fields, methods or constructors.
 */
package com.velvino;

public final class AppConstants {
}

/*
 * Declares an empty class with no fields or methods.
 */
package com.garrobex.bsp.app;

public class Methods {
}

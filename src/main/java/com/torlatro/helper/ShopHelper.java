/*
 * Declares an empty helper class with no members.
 */
package com.torlatro.helper;

public class ShopHelper {
}

/*
 * Declares JifuGroupShopActivity, a class with no fields or methods.
 */
package com.torlatro.ui;

public class JifuGroupShopActivity {
}

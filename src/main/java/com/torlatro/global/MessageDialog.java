/*
 * Declares a class with no members of its own.
 */
package com.torlatro.global;

public class MessageDialog {
}

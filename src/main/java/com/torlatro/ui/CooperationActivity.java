/*
 * Holds only an empty main method and no state.
 */
package com.torlatro.ui;

public class CooperationActivity {

	public static void main(String[] args) {
	}

}

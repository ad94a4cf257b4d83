/*
 * Converts input type to and from its code, 1 WM, 2 FM, 3 PS, 4 DP; 0 and any unknown code give
 * NO, which encodes as 0.
 */
package com.evreto.controllers.oasis.types;

public enum InputType {
	NO,
	WM,
	FM,
	PS,
	DP;

	public static InputType fromIDD(int value) {
		switch (value) {
		case 1:
			return InputType.WM;
		case 2:
			return InputType.FM;
		case 3:
			return InputType.PS;
		case 4:
			return InputType.DP;
		default:
			return InputType.NO;
		}
	}

	public int toIDD() {
		switch (this) {
		case WM:
			return 1;
		case FM:
			return 2;
		case PS:
			return 3;
		case DP:
			return 4;
		default:
			return 0;
		}
	}
}

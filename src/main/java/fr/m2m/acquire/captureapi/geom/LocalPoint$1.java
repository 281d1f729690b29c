package fr.m2m.acquire.captureapi.geom;

import java.util.Random;

public class LocalPoint$1 {
	// XORs each character with the masked key, which advances by one per character
	public static String endsWith(String text, int key) {
		char[] charArray = text.toCharArray();
		int length = charArray.length;
		int n;
		// Shift binds after addition, so mask is (4 << 5) - 1 ^ 0x20 = 0x5F; bit 0x20 and bits
		// above 0x7F never change.
		for (int index = 0, mask = (0x4 << 4 + 1) - 1 ^ 0x20; index != length; charArray[n] = (char)(charArray[n] ^ (key & mask)), ++key, ++index) {
			n = index;
		}
		return String.valueOf(charArray, 0, length);
	}

	public static int endsWith() {
		// Returns a value from 1 to 75 inclusive, never zero.
		return new Random().nextInt(75) + 1;
	}
}

/*
 * Looks up region names by six-digit code, loading a bundled regions.txt once into a lazily
 * created singleton. province and location find parent codes by zeroing low digits and join the
 * names they find, and an unknown code gives empty text.
 */
package com.taltanor.xiangyue.b;

import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/** Region directory: six-digit GB/T 2260 codes and their names, read from regions.txt. */
public class Regions {
	private static Regions instance;
	private final Map<Integer, String> names = new HashMap<Integer, String>();

	public static synchronized Regions get() {
		if (instance == null) {
			instance = new Regions();
		}
		return instance;
	}

	private Regions() {
		Scanner scanner = new Scanner(Regions.class.getResourceAsStream("regions.txt"), "UTF-8");
		// Each entry is an integer code followed by one name token with no spaces in it. Reading
		// stops at the first token that is not an integer.
		while (scanner.hasNextInt()) {
			names.put(scanner.nextInt(), scanner.next());
		}
		scanner.close();
	}

	private String name(int code) {
		String name = names.get(code);
		return name == null ? "" : name;
	}

	public String province(int code) {
		// Integer division zeroes the last four digits, so 440305 becomes 440000.
		return name(code / 10000 * 10000);
	}

	/** "province city" for code. */
	public String location(int code) {
		// A code ending in 0000 is itself a province, so it gets no city part. 440305 gives city
		// code 440300. When the city is empty, trim drops the trailing space, and code 0 yields
		// "".
		String city = code % 10000 == 0 ? "" : name(code / 100 * 100);
		return (province(code) + " " + city).trim();
	}
}

package com.taltanor.xiangyue.b;

import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/** Region directory: six-digit GB/T 2260 codes and their names, read from regions.txt. */
public class p {
	private static p instance;
	private final Map<Integer, String> names = new HashMap<Integer, String>();

	public static synchronized p c() {
		if (instance == null) {
			instance = new p();
		}
		return instance;
	}

	private p() {
		Scanner scanner = new Scanner(p.class.getResourceAsStream("regions.txt"), "UTF-8");
		while (scanner.hasNextInt()) {
			names.put(scanner.nextInt(), scanner.next());
		}
		scanner.close();
	}

	private String name(int code) {
		String name = names.get(code);
		return name == null ? "" : name;
	}

	/** The name of the province that holds code. */
	public String e(int code) {
		return name(code / 10000 * 10000);
	}

	/** "province city" for code. */
	public String f(int code) {
		String city = code % 10000 == 0 ? "" : name(code / 100 * 100);
		return (e(code) + " " + city).trim();
	}
}

package com.wellevex.service;

import java.security.SecureRandom;

import org.springframework.stereotype.Service;

@Service
public class CryptographyService {
	private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private final SecureRandom random = new SecureRandom();

	/**
	 * A random string of letters and digits of the given length, as the barcodes use.
	 */
	public String generateRandomString(int length) {
		StringBuilder builder = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			builder.append(ALPHANUMERIC.charAt(random.nextInt(ALPHANUMERIC.length())));
		}
		return builder.toString();
	}
}

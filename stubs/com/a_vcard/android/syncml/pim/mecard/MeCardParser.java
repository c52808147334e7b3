/*
 * Stand-in for the a_vcard PIM library's MeCardParser: reads the text of a MECARD code
 * ("MECARD:N:Doe,John;TEL:123;EMAIL:a@b.c;;") into the app's MeCardContact. The fields are split on
 * unescaped ';', the first TEL and ADR go to TEL1/ADR1 and the second to TEL2/ADR2, and a
 * "last,first" name becomes "first last".
 */
package com.a_vcard.android.syncml.pim.mecard;

import com.a_vcard.android.syncml.pim.vcard.VCardException;
import com.allerio.android.utils.qrcode.InterfaceCardContact;
import com.allerio.android.utils.qrcode.MeCardContact;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MeCardParser {

	private static final String PREFIX = "MECARD:";

	private final List<InterfaceCardContact> mContacts = new ArrayList<InterfaceCardContact>();

	/**
	 * Parses one MECARD. The text is already decoded, so the charset is not needed here.
	 *
	 * @return true when the card held at least one field
	 */
	public boolean parse(String text, String charset) throws VCardException, IOException {
		String card = text.trim();
		if (!card.startsWith(PREFIX)) {
			throw new VCardException("Not a MECARD: " + card);
		}
		MeCardContact contact = new MeCardContact();
		boolean any = false;
		for (String field : split(card.substring(PREFIX.length()), ';')) {
			int colon = indexOfUnescaped(field, ':');
			if (colon <= 0) {
				continue;
			}
			String key = field.substring(0, colon).trim().toUpperCase();
			String value = field.substring(colon + 1);
			if (key.equals("N")) {
				List<String> parts = split(value, ',');
				StringBuilder name = new StringBuilder();
				for (int i = parts.size() - 1; i >= 0; i--) {
					String part = unescape(parts.get(i)).trim();
					if (part.length() > 0) {
						name.append(name.length() > 0 ? " " : "").append(part);
					}
				}
				putFirst(contact, "N", name.toString());
			} else if (key.equals("TEL") || key.equals("ADR")) {
				putFirst(contact, contact.hasProperty(key + "1") ? key + "2" : key + "1", unescape(value));
			} else {
				putFirst(contact, key, unescape(value));
			}
			any = true;
		}
		if (any) {
			mContacts.add(contact);
		}
		return any;
	}

	public List<InterfaceCardContact> getContacts() {
		return mContacts;
	}

	private static void putFirst(MeCardContact contact, String key, String value) {
		if (!contact.hasProperty(key)) {
			contact.setProperty(key, value);
		}
	}

	/** Splits on the separator where it is not escaped by a backslash; escapes are kept. */
	private static List<String> split(String text, char separator) {
		List<String> parts = new ArrayList<String>();
		int start = 0;
		int at;
		while ((at = indexOfUnescaped(text.substring(start), separator)) >= 0) {
			parts.add(text.substring(start, start + at));
			start += at + 1;
		}
		parts.add(text.substring(start));
		return parts;
	}

	private static int indexOfUnescaped(String text, char c) {
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '\\') {
				i++;
			} else if (text.charAt(i) == c) {
				return i;
			}
		}
		return -1;
	}

	private static String unescape(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length()) {
				c = text.charAt(++i);
			}
			sb.append(c);
		}
		return sb.toString();
	}
}

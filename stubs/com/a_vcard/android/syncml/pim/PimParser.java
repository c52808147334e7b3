/*
 * Stand-in for the a_vcard PIM library's PimParser: reads the text of a scanned contact code into
 * the app's contact types. Text holding "BEGIN:VCARD" is read as vCard, one VCardContact per
 * BEGIN/END block (folded lines joined, quoted-printable values decoded); text starting with
 * "MECARD:" goes to MeCardContacts.
 */
package com.a_vcard.android.syncml.pim;

import com.allerio.android.utils.qrcode.InterfaceCardContact;
import com.allerio.android.utils.qrcode.MeCardContacts;
import com.allerio.android.utils.qrcode.VCardContact;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class PimParser {

	private final List<InterfaceCardContact> mContacts = new ArrayList<InterfaceCardContact>();
	private MeCardContacts mMeCard;

	public PimParser(String text) {
		if (text.contains("BEGIN:VCARD")) {
			parseVCard(text);
		} else if (text.startsWith("MECARD:")) {
			mMeCard = new MeCardContacts(text);
		}
	}

	/** The contact at the given index, or null when there is none. */
	public InterfaceCardContact getContact(int num) {
		if (mMeCard != null) {
			return mMeCard.getContact(num);
		}
		return num >= 0 && num < mContacts.size() ? mContacts.get(num) : null;
	}

	private void parseVCard(String text) {
		// Unfold: a line starting with a space or tab continues the one before.
		String[] lines = text.replace("\r\n", "\n").replace('\r', '\n').replaceAll("\n[ \t]", "").split("\n");
		VNode node = null;
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			int colon = line.indexOf(':');
			if (colon <= 0) {
				continue;
			}
			String[] head = line.substring(0, colon).split(";");
			String name = head[0].trim().toUpperCase();
			// A group prefix ("item1.EMAIL") is not part of the name.
			name = name.substring(name.lastIndexOf('.') + 1);
			String value = line.substring(colon + 1);

			if (name.equals("BEGIN") && value.trim().equalsIgnoreCase("VCARD")) {
				node = new VNode();
				continue;
			}
			if (name.equals("END") && value.trim().equalsIgnoreCase("VCARD")) {
				if (node != null) {
					mContacts.add(new VCardContact(node));
				}
				node = null;
				continue;
			}
			if (node == null) {
				continue;
			}

			PropertyNode property = new PropertyNode();
			property.propName = name;
			boolean quotedPrintable = false;
			String charset = "UTF-8";
			for (int p = 1; p < head.length; p++) {
				String param = head[p].trim();
				int eq = param.indexOf('=');
				String key = eq < 0 ? "" : param.substring(0, eq).trim().toUpperCase();
				String paramValue = (eq < 0 ? param : param.substring(eq + 1)).trim().toUpperCase();
				if (key.equals("ENCODING") || paramValue.equals("QUOTED-PRINTABLE")) {
					quotedPrintable |= paramValue.equals("QUOTED-PRINTABLE");
				} else if (key.equals("CHARSET")) {
					charset = paramValue;
				} else if (key.equals("TYPE") || key.length() == 0) {
					for (String type : paramValue.split(",")) {
						property.paramMap_TYPE.add(type.replace("\"", "").trim());
					}
				}
			}
			if (quotedPrintable) {
				// A quoted-printable line ending in '=' goes on in the next line.
				while (value.endsWith("=") && i + 1 < lines.length) {
					value = value.substring(0, value.length() - 1) + lines[++i];
				}
				value = decodeQuotedPrintable(value, charset);
			}
			property.propValue = unescape(value);
			node.propList.add(property);
		}
	}

	private static String decodeQuotedPrintable(String value, String charset) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '=' && i + 2 < value.length() && isHex(value.charAt(i + 1)) && isHex(value.charAt(i + 2))) {
				bytes.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				bytes.write(c);
			}
		}
		try {
			return bytes.toString(charset);
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	/** Undoes the vCard escapes "\n", "\," and "\\"; "\;" stays, since ';' parts the components. */
	private static String unescape(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < value.length()) {
				char next = value.charAt(i + 1);
				if (next == 'n' || next == 'N') {
					sb.append('\n');
					i++;
					continue;
				} else if (next == ',' || next == '\\') {
					sb.append(next);
					i++;
					continue;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}
}

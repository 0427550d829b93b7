package org.melmevik.oneconfig.api.config.v1.collect.impl;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * <p>
 *  Reflection does not guarantee any order, but the declaration order roughly
 *  correlates with the earliest line number in each class's methods.
 * </p>
 *
 */
final class DeclarationOrder {
	private DeclarationOrder() {
		// stateless
	}

	@SuppressWarnings("UseBulkOperation")
	static Class<?>[] sort(Class<?>[] classes) {
		// Lines are computed once per class so the comparator never rereads a class file.
		Map<Class<?>, Integer> lines = new IdentityHashMap<>();
		for (Class<?> cls : classes) lines.put(cls, firstLine(cls));
		Class<?>[] sorted = classes.clone();
		// Object sorting here is stable, so classes with equal lines, such as several at
		// MAX_VALUE, keep their input order.
		Arrays.sort(sorted, Comparator.comparingInt(lines::get));
		return sorted;
	}

	private static int firstLine(Class<?> cls) {
		ClassLoader loader = cls.getClassLoader();
		if (loader == null) return Integer.MAX_VALUE;
		try (InputStream in = loader.getResourceAsStream(cls.getName().replace('.', '/') + ".class")) {
			return in == null ? Integer.MAX_VALUE : firstLine(new DataInputStream(in));
		} catch (IOException e) {
			return Integer.MAX_VALUE;
		}
	}

	private static int firstLine(DataInputStream in) throws IOException {
		in.skipBytes(8); // magic + version, content not needed
		// The pool count is one more than the entries, and slot 0 is unused, so indexing starts at
		// 1.
		String[] utf8 = new String[in.readUnsignedShort()];
		for (int i = 1; i < utf8.length; i++) {
			int tag = in.readUnsignedByte();
			switch (tag) {
			case 1: utf8[i] = in.readUTF(); break; // CONSTANT_Utf8
			case 7: case 8: case 16: case 19: case 20: in.skipBytes(2); break; // class/string/type/module/package
			case 15: in.skipBytes(3); break; // method handle
			case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: in.skipBytes(4); break;
			// The extra increment skips the unused second slot after a long or double.
			case 5: case 6: in.skipBytes(8); i++; break; // long/double take two slots
			default: throw new IOException("Unknown constant pool tag " + tag);
			}
		}
		in.skipBytes(6); // flags + this + super
		in.skipBytes(in.readUnsignedShort() * 2); // interfaces
		int line = Integer.MAX_VALUE;
		for (int member = 0; member < 2; member++) { // fields, then methods
			for (int count = in.readUnsignedShort(); count > 0; count--) {
				in.skipBytes(6); // flags + name + descriptor
				for (int attrs = in.readUnsignedShort(); attrs > 0; attrs--) {
					String name = utf8[in.readUnsignedShort()];
					int length = in.readInt();
					// codeLine consumes exactly the Code attribute's bytes, keeping the stream
					// aligned for the next attribute.
					if (member == 1 && "Code".equals(name)) line = Math.min(line, codeLine(in, utf8));
					else in.skipBytes(length);
				}
			}
		}
		return line;
	}

	private static int codeLine(DataInputStream in, String[] utf8) throws IOException {
		in.skipBytes(4); // max stack + max locals
		in.skipBytes(in.readInt()); // code
		// Each exception-table entry is four two-byte values, so eight bytes.
		in.skipBytes(in.readUnsignedShort() * 8); // exception table
		int line = Integer.MAX_VALUE;
		for (int attrs = in.readUnsignedShort(); attrs > 0; attrs--) {
			String name = utf8[in.readUnsignedShort()];
			int length = in.readInt();
			if (!"LineNumberTable".equals(name)) {
				in.skipBytes(length);
				continue;
			}
			for (int entries = in.readUnsignedShort(); entries > 0; entries--) {
				in.skipBytes(2); // start pc
				line = Math.min(line, in.readUnsignedShort());
			}
		}
		return line;
	}
}

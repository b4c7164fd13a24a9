/*
 * Encodes a byte array as standard Base64 text using the A–Z, a–z, 0–9, '+', '/' alphabet with '='
 * padding. Static initializers fill a 64-entry encode table and a 128-entry ASCII decode table
 * once, at class load. encode reads only the encode table: it walks the input in whole 3-byte
 * groups, then handles a 1- or 2-byte tail.
 */
package unnamed;

/**
 * 封装 BASE64 编码算法
 */
public final class Base642 { // 不能被继承

	/**
	 * 根据Base64编码要求，64个编码字符应是：大写、小写字母各26个，加两个附加符号，还有数字
	 * ，由此组成 编码表ENCODE_TABLE。
	 */
	private static final char[] ENCODE_TABLE = new char[64];

	/**
	 * 在生成解码表时，不在编码表中的字符的解码值被设为-1；避免与解码值是0的A相混淆。
	 */
	private static final byte DECODE_TABLE[] = new byte[128];

	// 设置解码表中没有任何字符对应的值都为-1
	static {
		for (int i = 0; i < 128; i++) {
			// Every slot starts at -1, so the later blocks overwrite only the 64 alphabet
			// characters. This block must run before them, which Java ensures by running static
			// initializers in textual order.
			DECODE_TABLE[i] = (byte) -1;
		}
	}

	// 设置解码表中的大写字符（'A'--'Z'）对应的值为：字符值-'A'
	static {
		for (int i = 'A'; i <= 'Z'; i++) {
			DECODE_TABLE[i] = (byte) (i - 'A');
		}
	}

	// 设置解码表中的小写字母（'a'-'z'）对应的值为：字母值-'a'+26
	static {
		for (int i = 'z'; i >= 'a'; i--) {
			DECODE_TABLE[i] = (byte) (i - 'a' + 26);
		}
	}

	// 设置解码表中的数字（'0'-'9'）对应的值为：数字值-'0'+52
	static {
		for (int i = '9'; i >= '0'; i--) {
			DECODE_TABLE[i] = (byte) (i - '0' + 52);
		}
	}

	// 单独设置 解码表中的'+'、'/'对应值
	static {
		DECODE_TABLE['+'] = 62;
		DECODE_TABLE['/'] = 63;
	}

	// 设置编码字符表中的值
	static {
		// 设置大写字符A-Z的对应值
		for (int i = 0; i <= 25; i++) {
			ENCODE_TABLE[i] = (char) ('A' + i);
		}
		// 设置小写字母a-z的对应值
		for (int i = 26, j = 0; i <= 51; i++, j++) {
			ENCODE_TABLE[i] = (char) ('a' + j);
		}
		// 设置阿拉伯数字0-9的对应值
		for (int i = 52, j = 0; i <= 61; i++, j++) {
			ENCODE_TABLE[i] = (char) ('0' + j);
		}
		// 单独设定这两个字符的编码对应"+","/"
		ENCODE_TABLE[62] = '+';
		ENCODE_TABLE[63] = '/';
	}

	/**
	 * BASE64编码：每3个字节（24位）编码为4个字符，每个字符表示6位；
	 * 结尾不足3字节的数据用'='补齐。
	 * 
	 * @param data
	 *            需要BASE64编码的原数据
	 * @return 以BASE64编码后的字符串，data为null时返回null
	 */
	public static String encode(byte[] data) {
		// 数据是否为空
		if (data == null) {
			return null;
		}

		// 得到数据的总位数
		int totalBits = data.length * 8;
		// 位数是否为0
		if (totalBits == 0) {
			return "";
		}

		// 待编码的数据是以3字节（即24位）为单位进行编码的，
		// 6位（6bits）为一个BASE64编码，于是一帧数据就有4个编码。
		// 如有余数则需要加上一帧，来存放不足3字节的数据（即结尾数据）。
		int frameCount = (0 == totalBits % (3 * 8)) ? (totalBits / (3 * 8)) : (totalBits / (3 * 8) + 1);
		// 由于每3字节为一帧，所以，需要用4字节来存放最终编码后的数据
		char[] ecBytes = new char[4 * frameCount];
		// 保存编码数据的指针
		int ecPtr = 0;

		// 编码的上下文指针
		int i = 0;
		byte tmpByte = 0, v1, v2, v3;

		// 对满3字节进行编码
		for (; i < (totalBits / (3 * 8)); i++) {
			// 以每3个字节为单位循环编码；byte值右移后需去掉符号扩展产生的高位
			byte b1 = data[i * 3], b2 = data[i * 3 + 1], b3 = data[i * 3 + 2];
			tmpByte = (byte) (b2 & 0xF);
			byte lowBits = (byte) (b1 & 0x3);
			// Java's >> on a negative byte sign-extends, so the XOR clears the copied-in top bits.
			// For 0xFF, (-1 >> 2) ^ 0xC0 becomes 0x3F (63), the same as an unsigned shift.
			v1 = ((byte) (b1 & 0x80)) == 0 ? (byte) (b1 >> 2) : (byte) ((b1 >> 2) ^ 0xC0);
			v2 = ((byte) (b2 & 0x80)) == 0 ? (byte) (b2 >> 4) : (byte) ((b2 >> 4) ^ 0xF0);
			v3 = ((byte) (b3 & 0x80)) == 0 ? (byte) (b3 >> 6) : (byte) ((b3 >> 6) ^ 0xFC);
			// Example for "Man" (0x4D 0x61 0x6E): v1 = 19 gives 'T'; 6 | (1 << 4) = 22 gives 'W';
			// 1 | (1 << 2) = 5 gives 'F'; 0x6E & 0x3F = 46 gives 'u'. The result is "TWFu".
			ecBytes[ecPtr++] = ENCODE_TABLE[v1];
			ecBytes[ecPtr++] = ENCODE_TABLE[v2 | (lowBits << 4)];
			ecBytes[ecPtr++] = ENCODE_TABLE[v3 | (tmpByte << 2)];
			ecBytes[ecPtr++] = ENCODE_TABLE[b3 & 0x3F];
		}

		// 处理结尾不足3字节的数据，并用'='补齐
		// 统计剩余位数
		int rest = totalBits % (3 * 8);
		byte b1, b2, b3;
		if (8 == rest) {
			b1 = data[i * 3];
			tmpByte = (byte) (b1 & 0x3);
			v1 = ((byte) (b1 & 0x80)) == 0 ? (byte) (b1 >> 2) : (byte) ((b1 >> 2) ^ 0xC0);
			ecBytes[ecPtr++] = ENCODE_TABLE[v1];
			// A single leftover byte yields two characters, the second holding its low 2 bits
			// moved to the top of a 6-bit value, so 'M' (0x4D) encodes as "TQ==".
			ecBytes[ecPtr++] = ENCODE_TABLE[(tmpByte << 4)];
			ecBytes[ecPtr++] = '=';
			ecBytes[ecPtr++] = '=';
		} else if (16 == rest) {
			b1 = data[i * 3];
			b2 = data[i * 3 + 1];
			byte lowBits = (byte) (b1 & 0x3);
			tmpByte = (byte) (b2 & 0xf);
			v1 = ((byte) (b1 & 0x80)) == 0 ? (byte) (b1 >> 2) : (byte) ((b1 >> 2) ^ 0xc0);
			v2 = ((byte) (b2 & 0x80)) == 0 ? (byte) (b2 >> 4) : (byte) ((b2 >> 4) ^ 0xf0);
			ecBytes[ecPtr++] = ENCODE_TABLE[v1];
			ecBytes[ecPtr++] = ENCODE_TABLE[(v2 | (lowBits << 4))];
			ecBytes[ecPtr++] = ENCODE_TABLE[(tmpByte << 2)];
			ecBytes[ecPtr++] = '=';
		}

		return new String(ecBytes);
	}
}

/*
 * Computes a base-31 polynomial hash of a string, reduced modulo the fixed modulus after every
 * character.
 */
package com.zaltatro.common.datacollect.helper;

/**
 * 常用String的Hash算法工具类
 **/
public class StringHasher {

	static long modulus = 281474976710655L;
	public static long hash( String s) {
		 char[] value = s.toCharArray();
		 long hash = 0;
		 if (value.length > 0) {
		   char[] val = value;

		   for (int i = 0; i < value.length; i++) {
		     // Keeping hash below modulus stops 31 * hash from overflowing a long. For example,
		     // "ab" gives 97 * 31 + 98 = 3105.
		     hash = (31l * hash + val[i]) % modulus;
		   }
		 }

		 return hash;
	}
}

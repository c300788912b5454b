/*
 * Represents an expression node with a left and right operand and an operator that each subclass
 * supplies through getOperator. The operands are fixed at construction and read through getLeft
 * and getRight. toString joins left, a separator, the operator, another separator and right, and
 * decode produces both separators. equals and hashCode use the concrete class and both operands,
 * so nodes of different subclasses never compare equal, even when their operands match.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * Base class for all binary expression.
 *
 */
public abstract class BinaryExpression extends Expression {
	private Expression left;
	private Expression right;
	/**
	 * Static values shared by all instances, which several methods below rewrite as a sum modulo
	 * 128.
	 */
	private static int counter = 1;
	private static int index = 0;
	/**
	 * seed is the key for decode. The constructor stores the operands with no null checks, so
	 * either side may be null; equals and hashCode then treat two null sides as equal.
	 */
	private static long seed = 7327243352718835033L;	public BinaryExpression(Expression left, Expression right, TaggedValue tag) {
		super(tag);
		this.left = left;
		this.right = right;
	}

	public final Expression getLeft() {
		int i = index + 39;
		counter = i % 128;
		int i2 = i % 2;
		Expression expression = left;
		i = index + 15;
		counter = i % 128;
		int i3 = i % 2;
		return expression;
	}

	public final Expression getRight() {
		int i = index + 69;
		counter = i % 128;
		int i2 = i % 2;
		Expression expression;
		if ((i2 == 0 ? 76 : (char) 66) != 66) {
			expression = right;
			try {
				((BinaryExpression) null).superHashCode();
			} catch (Throwable th) {
				throw th;
			}
		} else {
			expression = right;
		}
		i = index + 65;
		counter = i % 128;
		int i3 = i % 2;
		return expression;
	}

	public abstract String getOperator();

	@Override
	public String toString() {
		 String str2 =  new StringBuilder().append(left).append(decode("\u6a62\u6a42\u936c\u5d41\ue0b9", -TextUtils.indexOf("", '0', 0, 0) ).intern()).append(getOperator()).append(decode("\u6a62\u6a42\u936c\u5d41\ue0b9",
				 Color.red(0) + 1 ).intern()).append(right).toString();
		int i = counter + 39;
		index = i % 128;
		int i2 = i % 2;
		return str2;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o != null) {
			int i = counter + 119;
			index = i % 128;
			boolean z = i % 2 == 0;
			if (z) {
				if (getClass() != o.getClass()) {
					return false;
				}
			} else {
				Class<?> c = getClass();
				Class<?> c1 = o.getClass();
				try {
					int i1 = 35 / 0;
				} catch (Throwable th) {
					throw th;
				}
				if (c != c1) {
					return false;
				}
			}
			BinaryExpression that = (BinaryExpression) o;
			// A null left operand matches only another null left operand; otherwise the left
			// expression's own equals decides.
			if (left != null ? !left.equals(that.left) : that.left != null) {
				return false;
			}
			if (right != null) {
				boolean equals = right.equals(that.right);
				i = counter + 99;
				index = i % 128;
				if (i % 2 != 0) {
					try {
						((BinaryExpression) null).superHashCode();
						return equals;
					} catch (Throwable th) {
						throw th;
					}
				}
				return equals;
			}
			return that.right == null;
		}
		return false;
	}

	@Override
	public int hashCode() {
		int i;
		if (left == null) {
			i = 0;
		} else {
			i = index + 13;
			counter = i % 128;
			if ((i % 2 == 0 ? 'R' : 'I') != 'R') {
				i = left.hashCode();
			} else {
				i = left.hashCode();
				try {
					((BinaryExpression) null).superHashCode();
				} catch (Throwable th) {
					throw th;
				}
			}
		}
		// Standard multiplier-31 combination: a left hash of 3 with a null right gives 3 * 31 + 0
		// = 93.
		int result = i * 31;
		if (right != null) {
			i = right.hashCode();
			int i3 = counter + 75;
			index = i3 % 128;
			int i4 = i3 % 2;
		} else {
			i = 0;
		}
		return result + i;
	}
	/**
	 * Works under CharShuffler.lock because the loop index and offset are shared static
	 * CharShuffler fields. It permutes the chars with this class's seed and the given key, XORs
	 * each char from index 4 on with one of the first four chars and with offset times seed, then
	 * returns everything after the first four chars.
	 */
	private static String decode(String text, int key) {
		final char[] textLocal = text != null ? text.toCharArray() : null;
		synchronized (CharShuffler.lock) {
			char[] chars = CharShuffler.permuteChars(seed, textLocal, key);
			CharShuffler.position = 4;
			while (CharShuffler.position < chars.length) {
				CharShuffler.offset = CharShuffler.position - 4;
				chars[CharShuffler.position] = (char) (int) (chars[CharShuffler.position] ^ chars[CharShuffler.position % 4] ^ CharShuffler.offset * seed);
				CharShuffler.position++;
			}
			return new String(chars, 4, chars.length - 4);
		}
	}

	// Direct call to the inherited hashCode.
	private int superHashCode() {
		return super.hashCode();
	}
}

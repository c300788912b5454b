/*
 * Reads a named field from the value its target expression resolves to. A BridgeContext target
 * answers through its own lookup of the name, and any other object is read by reflection on a
 * field declared in its runtime class. A missing or unreadable field, or a null target value,
 * gives an empty result instead of an error. equals and hashCode use the target and the field
 * name, and toString joins the target text, a decoded separator and the name.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;

/**
 * Field access expression.
 *
 */
public final class FieldAccess extends Expression {

	private Expression target;
	private String fieldName;
			/**
			 * Static values shared by all instances, which several methods below rewrite as a sum
			 * modulo 128.
			 */
			private static int counter = 0;
		private static int index = 1;
	private static long seed = -5261905149843477342L;	public FieldAccess(Expression target, String fieldName, TaggedValue tag) {
		super(tag);
		this.target = target;
		this.fieldName = fieldName;
	}

	@Override
	public final EvalResult evaluate(CallRequest request, BridgeContext context) {
		// The target is resolved first on every path. The BridgeContext check comes before
		// reflection, so names held by a context are answered by its lookup and never reach
		// getDeclaredField.
		int i = counter + 113;
		index = i % 128;
		Object targetValue;
		if ((i % 2 == 0 ? 'I' : 'c') != 'I') {
			targetValue = target.resolve(request, context).getValue();
			if (targetValue instanceof BridgeContext) {
				return new EvalResult(((BridgeContext)targetValue).lookup(fieldName));
			}
		} else {
			targetValue = target.resolve(request, context).getValue();
			boolean z = targetValue instanceof BridgeContext;
			try {
				int i2 = 34 / 0;
			} catch (Throwable th) {
				throw th;
			}
			if (z) {
				return new EvalResult(((BridgeContext)targetValue).lookup(fieldName));
            }
		}
		try {
			// getDeclaredField sees only fields declared on the exact runtime class, not inherited
			// ones, and no setAccessible call is made. A field the caller may not access therefore
			// throws and lands in the catch. A null target value throws a NullPointerException
			// here and is caught the same way.
			java.lang.reflect.Field field = targetValue.getClass().getDeclaredField(fieldName);
			Object res = field.get(targetValue);
			EvalResult evalResult = new EvalResult(res);
			i = index + 51;
			counter = i % 128;
			int i3 = i % 2;
			return evalResult;
		} catch (Exception ex) {
			// Field missing or not readable: the result is empty.
			return new EvalResult(null);
		}
	}

	@Override
	public final String toString() {
		String str2 = new StringBuilder().append(target.toString()).append(decode("\u86a0\u868e\uda36\u39ba\u61c1", TextUtils.indexOf("", "", 0) ).intern()).append(fieldName).toString();
		int i2 = index + 93;
		counter = i2 % 128;
		int i3 = i2 % 2;
		return str2;
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			int i = counter + 111;
			index = i % 128;
			int i2 = i % 2;
			i = index + 83;
			counter = i % 128;
			int i3 = i % 2;
			return true;
		}
		if (o != null) {
			// An exact class match is required, so a FieldAccess never equals an instance of
			// another class.
			if ((getClass() == o.getClass() ? 29 : 'A') != 29) {
				return false;
			}
			FieldAccess that = (FieldAccess) o;
			if (target != null) {
				int i = index + 125;
				counter = i % 128;
				if (i % 2 != 0) {
					boolean equals = target.equals(that.target);
					try {
						int i1 = 15 / 0;
					} catch (Throwable th) {
						throw th;
					}
					if (!equals) {
						return false;
					}
				} else if (!target.equals(that.target)) {
					return false;
				}
			} else if (that.target != null) {
				return false;
			}
			if (fieldName != null) {
				return fieldName.equals(that.fieldName);
			}
			return that.fieldName == null;
		}
		return false;
	}

	@Override
	public final int hashCode() {
		int i = counter + 121;
		index = i % 128;
		int i2 = i % 2;
		int hashCode = 0;
		boolean hasTarget;
		if (i2 == 0) {
			Object obj = target;
			try {
				((FieldAccess) null).superHashCode();
				hasTarget = obj != null;
			} catch (Throwable th) {
				throw th;
			}
		} else {
			hasTarget = target != null;
		}
		int result = 0;
		if (hasTarget) {
			result = target.hashCode();
			i = counter + 93;
			index = i % 128;
			int i3 = i % 2;
		}
		// Example: a target hash of 2 and a field name hash of 5 give 2 * 31 + 5 = 67; a null
		// target or a null name contributes 0.
		result *= 31;
		String str = fieldName;
		if (str != null) {
			hashCode = str.hashCode();
		}
		result += hashCode;
		i = index + 9;
		counter = i % 128;
		int i4 = i % 2;
		return result;
	}

	/**
	 * Same routine as in BinaryExpression but keyed by this class's seed. It must hold
	 * CharShuffler.lock because it writes the shared position and offset fields.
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

/*
 * Evaluates a method-call node: it evaluates the arguments, resolves the target expression, and
 * routes the call by the kind of value the target yields. A specific variable name sends the call
 * straight to the runtime's function registry. Invokable, Resolver and BridgeContext values handle
 * the name themselves. Any other object gets a reflective method lookup, and when no method
 * matches, the context's CommandDispatcher receives the call with the target added to the
 * arguments. format and argsText build the text form from the target, the name, the optional
 * argument expressions and the parameter values, with separators produced by decode.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Function call-expression.
 */
public final class FunctionCall extends NamedExpression {
	/**
	 * arguments stays null when the constructor gets a null list, and that null is what makes
	 * evaluate match methods by argument values instead of by types.
	 */
	private Expression target;
	private Expression[] arguments;
			/**
			 * Static values shared by all instances, which several methods below rewrite as a sum
			 * modulo 128.
			 */
			private static int counter = 1;
		private static int index = 0;
	/**
	 * Eighteen-word key for decode; decode reorders only a clone, so this shared table keeps its
	 * order.
	 */
	private static int[] keyTable = {

			325672065, -221450498, 1362547878, 1121748539,
			1920560034, 14700605, 1530309350, 1533323946,
			396288177, 1352135773, -1004679106, 2019518783,
			683469307, -166545207, 1275575186, 274934441,
			218257608, -1951276863
	};	public FunctionCall(Expression target, String name, List<Expression> arguments, List<Expression> typeArguments, TaggedValue tag) {
		// The list is copied into a new array, so later changes to the caller's list do not reach
		// this node.
		super(name, typeArguments, tag);
		this.target = target;
		if (arguments != null) {
			this.arguments = new Expression[arguments.size()];
			arguments.toArray(this.arguments);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public final EvalResult evaluate(CallRequest request, BridgeContext context) {
		// Arguments are evaluated before the target, so their side effects happen first, and every
		// route below reuses this same list.
		List<Object> args = evaluateArgs(request, context);
		// On a name match the target is never resolved; instead the function registered under this
		// call's name is fetched from the runtime and called with the current request and context.
		if (target instanceof VariableReference && ((VariableReference) target).getReference().equals(decode(new int[]{-457720924, 256496770, 2114269591, -1528368000}, View.MeasureSpec.getSize(0) + 5 ).intern())) {
            // This target is special-cased: the function registered under the name is called directly
            return context.getRuntime().getFunctions().find(getName()).call(request, context, args).withFlag(false);
        }
        // Resolve the target object.
		Object obj = target.resolve(request, context).getValue();

		// Requested function.
		String functionName = getName();
		if (obj instanceof Invokable) {
			Object result = ((Invokable) obj).invoke(functionName, args, context.getCallId());
			return new EvalResult(result);
		}

		if (obj instanceof Resolver) {
			Resolver resolver = (Resolver) obj;
			context.getCallId();
			Object result = resolver.handle(context, functionName, args, request);
			return new EvalResult(result);
		}

		if (obj instanceof BridgeContext) {
			// Locking the target context stops other code that synchronizes on that context from
			// interleaving with the lookup and the call. The call runs with that context's own
			// request, not the current one.
			synchronized (obj) {
				BridgeContext other = (BridgeContext)obj;
				Function f = other.lookup(functionName);
				if (f != null) {
					EvalResult result = f.call(other.getRequest(), other, args).withFlag(false);
					return result;
				}
				// If the context has no function of this name, the miss is logged and evaluation
				// falls through to the reflective lookup below, using the context object itself as
				// the target.
				ErrorLogger.log(context.getLogTag(), decode(new int[]{-742645576, 646166086, 1030878702, -94546162, 351774441, 2088437715, -18291568, -1402865242, 1613616340, 1536425516, 1716910366, -652238228}, Color.red(0) + 23 ).intern() + getName(), new NoSuchMethodException());
			}
		}
		try {
			Method method;
			// When argument expressions exist, they are resolved again as Class values so a method
			// can be chosen by its declared types. The invocation still passes the values from
			// evaluateArgs.
			if (arguments != null) {
				// Use type information to resolve the invocation target.
				List<Class> types = resolveArgTypes(arguments, request, context);
				method = ArrayUtils.findMethodByTypes(obj, getName(), types);
			} else {
				// Otherwise match a method against the evaluated argument values.
				method = ArrayUtils.findMethod(obj, getName(), args);
			}
			if (method != null) {
				Object result = method.invoke(obj, args.toArray());
				return new EvalResult(result);
			} else {
				// No matching Java method: hand the call to the context's dispatcher.
				// Note: the first element of the argument list is the target object.
				args.add(0, obj);
				CommandDispatcher bridge = context.getDispatcher();
				context.getCallId();
				Object result = bridge.dispatch(context, functionName, args, request);
				return new EvalResult(result);
			}
		} catch (IllegalAccessException ex) {
			// Access and argument mismatches are logged with this node's text, and evaluate then
			// returns null. Any other failure, including an exception thrown inside the invoked
			// method, is rethrown wrapped in a RuntimeException.
			ErrorLogger.log(context.getLogTag(), decode(new int[]{-742645576, 646166086, 1030878702, -94546162, 351774441, 2088437715, -18291568, -1402865242, 1613616340, 1536425516, 1716910366, -652238228}, ( ViewConfiguration.getDoubleTapTimeout() >> 16 ) + 23 ).intern() + this, ex);
		} catch (IllegalArgumentException ex) {
			ErrorLogger.log(context.getLogTag(), decode(new int[]{-742645576, 646166086, 1030878702, -94546162, 351774441, 2088437715, -18291568, -1402865242, 1613616340, 1536425516, 1716910366, -652238228}, TextUtils.lastIndexOf( "", '0', 0 ) + 24 ).intern() + this, ex);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		return null;
	}

	// Evaluates each argument expression to the Class it yields.
	private static List<Class> resolveArgTypes(Expression[] arguments,
											   CallRequest request, BridgeContext context) {
		// Each argument expression must resolve to a Class, and the list keeps the argument order.
		// A value of any other type throws ClassCastException, which evaluate wraps in a
		// RuntimeException.
		List<Class> result = new ArrayList<Class>();
		int length = arguments.length;
		int i;
		int i2 = index + 83;
		counter = i2 % 128;
		int i3 = i2 % 2;
		for (i = 0; i < length; i++) {
			i2 = index + 23;
			counter = i2 % 128;
			int i4 = i2 % 2;
			Expression e = arguments[i];
			EvalResult r = e.resolve(request, context);
			result.add((Class) r.getValue());
		}
		return result;
	}

	@Override
	public final String toString() {
		String str2;
		int i2 = counter + 53;
		index = i2 % 128;
		if ((i2 % 2 != 0 ? 'D' : 'b') != 'D') {
			str2 = format(getArgs());
		} else {
			str2 = format(getArgs());
			try {
				int length = ((Object[]) null).length;
			} catch (Throwable th) {
				throw th;
			}
		}
		i2 = counter + 111;
		index = i2 % 128;
		if ((i2 % 2 != 0 ? 0 : 1) != 0) {
			return str2;
		}
		try {
			int length = ((Object[]) null).length;
			return str2;
		} catch (Throwable th2) {
			throw th2;
		}
	}

	@Override
	final String format(Object[] params) {
		// Output order: the target, a separator, the name, the argument text from argsText, then
		// the described params between two more separators.
		String str2 = new StringBuilder().append(target).append(decode(new int[]{-392750881, -153412533}, View.combineMeasuredStates(0, 0) + 1 ).intern()).append(getName()).append(argsText()).append(decode(new int[]{2050321213, -908561687}, 1 - TextUtils.indexOf("", "", 0, 0)).intern()).append(describeArgs(params)).append(decode(new int[]{-1803266785, 1928312067}, -ExpandableListView.getPackedPositionChild(0L)).intern()).toString();
		int i2 = counter + 83;
		index = i2 % 128;
		int i3 = i2 % 2;
		return str2;
	}

	private String argsText()  {
		int i2 = index + 113;
		counter = i2 % 128;
		int i3 = i2 % 2;
		// With no argument expressions the text is empty, so format shows only the target, the
		// name and the params.
		if (arguments != null) {
			return new StringBuilder().append(decode(new int[]{1442550707, -1529922897}, Color.green(0) + 1 ).intern()).append(describeArgs(arguments)).append(decode( new int[]{-813308769, -2136025320}, 1 - Color.alpha(0) ).intern()).toString();
		}
		i2 = counter + 97;
		index = i2 % 128;
		if ((i2 % 2 != 0 ? 'E' : 'T') != 'T') {
			try {
				int i4 = 94 / 0;
			} catch (Throwable th) {
				throw th;
			}
		}
		return "";
	}

	@Override
	public final boolean equals(Object o) {
		int i2 = index + 39;
		counter = i2 % 128;
		int i3 = i2 % 2;
		boolean z = true;
		if ((this == o ? 1 : 0) != 1) {
			if ((o != null ? 0 : 1) != 1 && (getClass() != o.getClass() ? 0 : 1) == 1) {
				if (!super.equals(o)) {
					int i4 = counter + 57;
					int i5 = index = i4 % 128;
					int i6 = i4 % 2;
					int i7 = i5 + 77;
					counter = i7 % 128;
					int i8 = i7 % 2;
					return false;
				}
				FunctionCall that = (FunctionCall) o;
				if (target != null ? !target.equals(that.target) : that.target != null) {
					return false;
				}
				Expression[] expressionArr = this.arguments;
				Expression[] expressionArr2 = that.arguments;
				if (expressionArr != null) {
					return expressionArr.equals(expressionArr2);
				}
				if (expressionArr2 == null) {
					int i9 = counter + 99;
					index = i9 % 128;
					return i9 % 2 != 0 ? false : z;
				}
			}
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		int result;
		int i2 = index + 95;
		counter = i2 % 128;
		int i3 = i2 % 2;
		int argsHash = 0;
		int base;
		int hashCode;
		if (i3 == 0) {
			base = super.hashCode() * 31;
			if (target != null) {
				hashCode = target.hashCode();
			} else {
				hashCode = 0;
			}
		} else {
			base = super.hashCode() * 31;
			if (target != null) {
				hashCode = target.hashCode();
			} else {
				hashCode = 0;
			}
		}
		// The super hash, target hash and array hash are combined with multiplier 31: super 1,
		// target 2 and null arguments give (1 * 31 + 2) * 31 + 0 = 1023.
		result = (base + hashCode) * 31;
		Expression[] o = this.arguments;
		if (o != null) {
			argsHash = o.hashCode();
		} else {
			int i5 = counter + 113;
			index = i5 % 128;
			i5 %= 2;
		}
		return result + argsHash;
	}
	/**
	 * Each pair of ints forms one block split into two 32-bit halves. Sixteen rounds each XOR a
	 * key word into one half, mix its substituted value into the other half and swap the halves.
	 * The final swap is undone, the halves are XORed with the last two key words, and the block
	 * yields four chars. The input array length must be even, and keyIndex is the number of chars
	 * kept from the front.
	 */
	private static String decode(int[] value, int keyIndex) {
		synchronized (CipherUtils.lock) {
			char[] buffer = new char[4];
			char[] result = new char[value.length << 1];
			int[] localKeyTable = keyTable.clone();
			CipherUtils.counterC = 0;
			while(CipherUtils.counterC < value.length) {
				buffer[0] = (char) ( value[CipherUtils.counterC] >> 16 );
				buffer[1] = (char) value[CipherUtils.counterC];
				buffer[2] = (char) ( value[CipherUtils.counterC + 1] >> 16 );
				buffer[3] = (char) value[CipherUtils.counterC + 1];
				CipherUtils.counterA = ( buffer[0] << 16 ) + buffer[1];
				CipherUtils.counterB = ( buffer[2] << 16 ) + buffer[3];
				// The clone is reversed before each block and reversed back after it, so every
				// block uses the same reversed key order.
				CipherUtils.reverseArray(localKeyTable);
				for (int round = 0; round < 16; round++) {
					CipherUtils.counterB = CipherUtils.substituteWord(CipherUtils.counterA ^= localKeyTable[round]) ^ CipherUtils.counterB;
					int swap = CipherUtils.counterA;
					CipherUtils.counterA = CipherUtils.counterB;
					CipherUtils.counterB = swap;
				}
				int swap = CipherUtils.counterA;
				CipherUtils.counterA = CipherUtils.counterB;
				CipherUtils.counterB = swap;
				CipherUtils.counterB = swap ^ localKeyTable[16];
				CipherUtils.counterA ^= localKeyTable[17];
				buffer[0] = (char) ( CipherUtils.counterA >>> 16 );
				buffer[1] = (char) CipherUtils.counterA;
				buffer[2] = (char) ( CipherUtils.counterB >>> 16 );
				buffer[3] = (char) CipherUtils.counterB;
				CipherUtils.reverseArray(localKeyTable);
				result[CipherUtils.counterC << 1] = buffer[0];
				result[(CipherUtils.counterC << 1) + 1] = buffer[1];
				result[(CipherUtils.counterC << 1) + 2] = buffer[2];
				result[(CipherUtils.counterC << 1) + 3] = buffer[3];
				CipherUtils.counterC += 2;
			}
			return new String(result, 0, keyIndex);
		}
	}
}

/*
 * Holds one fixed value of any type and returns it in a new EvalResult on each evaluation.
 * Equality and hashing depend only on that value and the exact runtime class.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public class ConstantValue<T> extends Expression
{
    private T value;
    
    public ConstantValue(final T value, final TaggedValue taggedValue) {
        super(taggedValue);
        this.value = value;
    }
    
    @Override
    public final EvalResult evaluate(final CallRequest callRequest, final BridgeContext bridgeContext) {
        return new EvalResult(this.value);
    }
    
    @Override
    public String toString() {
        return new StringBuilder().append(this.value).toString();
    }
    
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass() rather than using instanceof means a subclass instance never equals
        // a plain ConstantValue holding the same value.
        if (o != null && this.getClass() == o.getClass()) {
            final T value = this.value;
            final Object value2 = ((ConstantValue)o).value;
            // Two null values count as equal.
            return (value != null) ? value.equals(value2) : (value2 == null);
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        final T value = this.value;
        int hashCode;
        if (value != null) {
            hashCode = value.hashCode();
        }
        else {
            // A null value hashes to 0, which keeps hashCode consistent with equals treating two
            // nulls as equal.
            hashCode = 0;
        }
        return hashCode;
    }
}

/*
 * Represents a list-literal expression. The constructor copies the given expressions into a fixed
 * array. evaluate executes them in array order against the request and bridge context and wraps
 * the collected values in one EvalResult. toString prints the children between a prefix and a
 * suffix produced by decode. equals and hashCode both work on the child array element by element,
 * so they stay consistent.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.AndroidCharacter;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ListNode extends Expression {

    private Expression[] children;
    private static int listIndex = 1;
    private static char mask;
    private static long seed;
    private static int offset = 0;
    private static int salt = -1250288257;

    public ListNode(List<Expression> list, TaggedValue token) {
        super(token);
        this.children = new Expression[list.size()];
        // The array already has the list's exact size, so toArray fills it in place instead of
        // allocating a new one.
        list.toArray(this.children);
    }

    @Override
    public EvalResult evaluate(CallRequest request, BridgeContext bridgeContext) {
        List arrayList = new ArrayList();
        Expression[] children = this.children;
        int length = children.length;
        int start = offset + 9;
        listIndex = start % 128;
        int i = 0;
        // Children run in array order, and the value of every child executed here is appended to
        // the result list in that order.
        while (i < length) {
            int step = offset + 41;
            listIndex = step % 128;
            if (step % 2 != 0) {
                arrayList.add(children[i].execute(request, bridgeContext).getValue());
                i++;
            } else {
                arrayList.add(children[i].execute(request, bridgeContext).getValue());
                i += 24;
            }
        }
        // The whole list becomes the value of a single result, so the caller sees one value rather
        // than one per child.
        EvalResult evalResult = new EvalResult(arrayList);
        int end = listIndex + 111;
        offset = end % 128;
        return evalResult;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The prefix and suffix strings are interned, so repeated toString calls share one
        // instance of each.
        sb.append(decode("\0\0\0\0", 166690499 - AndroidCharacter.getMirror('0'), "\u7a9b",
                (char) (8989 - (KeyEvent.getMaxKeyCode() >> 16)), "\u9351\uef7e\u1d09\ub723").intern());
        sb.append(join(children));
        sb.append(decode("\0\0\0\0", (byte) KeyEvent.getModifierMetaStateMask() - 1231003696, "\u16fc",
                (char) (44614 - View.MeasureSpec.getSize(0)), "\ucf19\ua05f\u46b6\uf9ae").intern());
        String result = sb.toString();
        int i = listIndex + 51;
        offset = i % 128;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj == null)) {
                int i = offset + 113;
                listIndex = i % 128;
                if (i % 2 != 0) {
                    if (!(getClass() == obj.getClass())) {
                        return false;
                    }
                } else {
                    int unused = ((Object[]) null).length;
                }
                ListNode listNode = (ListNode) obj;
                // Arrays.equals requires equal lengths and pairwise equal children at each index,
                // with null matching only null; the same children in another order are not equal.
                return Arrays.equals(this.children, listNode.children);
            }
            return false;
        }
        int i = listIndex + 27;
        offset = i % 128;
        return true;
    }

    @Override
    public int hashCode() {
        int i = offset + 59;
        listIndex = i % 128;
        // Arrays.hashCode hashes the children in order, which matches the equality test above.
        int hashCode = Arrays.hashCode(this.children);
        int j = offset + 57;
        listIndex = j % 128;
        if (j % 2 == 0) {
            ((ListNode) null).superHashCode();
        }
        return hashCode;
    }

    // Decodes an obfuscated string with a keyed stream over a four-char state.
    private static String decode(String state, int stateDelta, String data, char keyMask, String key) {
        char[] keyArr = key != null ? key.toCharArray() : null;
        char[] dataArr = data != null ? data.toCharArray() : null;
        char[] stateArr = state != null ? state.toCharArray() : null;
        String result;
        // The lock guards the shared static index and tempCounter in CipherState2 for the whole
        // loop.
        synchronized (CipherState2.lock) {
            char[] keyCopy = keyArr.clone();
            char[] stateCopy = stateArr.clone();
            // The key and the state must each hold at least four chars, because slots 0 to 3 are
            // read and written.
            keyCopy[0] = (char) (keyMask ^ keyCopy[0]);
            stateCopy[2] += (char) stateDelta;
            int length = dataArr.length;
            char[] decoded = new char[length];
            CipherState2.index = 0;
            while (CipherState2.index < length) {
                int source = (CipherState2.index + 2) % 4;
                int target = (CipherState2.index + 3) % 4;
                // For index 5, key slot 1 times 32718 plus state slot 0, taken modulo 65535,
                // becomes the new key char for slot 0; the quotient becomes state slot 0.
                CipherState2.tempCounter = (char) (((keyCopy[CipherState2.index % 4] * 32718) + stateCopy[source]) % 65535);
                stateCopy[target] = (char) (((keyCopy[target] * 32718) + stateCopy[source]) / 65535);
                keyCopy[target] = CipherState2.tempCounter;
                // Each output char XORs the new key char with the input char and the static seed,
                // salt and mask, so the output has the data's length.
                decoded[CipherState2.index] = (char) (keyCopy[target] ^ dataArr[CipherState2.index] ^ seed ^ salt ^ mask);
                CipherState2.index++;
            }
            result = new String(decoded);
        }
        return result;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}

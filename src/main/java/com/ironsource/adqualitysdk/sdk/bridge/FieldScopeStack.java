/*
 * Keeps a stack of field lists in which depth indexes the top list; the constructor pushes one
 * scope so addField works at once.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class FieldScopeStack {

    private List<List<Field>> scopes;
    private int depth;

    public FieldScopeStack() {
        scopes = new ArrayList<>();
        depth = -1;
        pushScope();
    }

    void addField(Field field){
        scopes.get(depth).add(field);
    }

    void removeField(Field field){
        scopes.get(depth).remove(field);
    }

    void pushScope() {
        scopes.add(++depth, new ArrayList<Field>());
    }

    /**
     * Popping the initial scope leaves depth at -1, so addField fails until pushScope runs again.
     */
    void popScope() {
        scopes.remove(depth);
        depth--;
    }

    List<List<Field>> getScopes() {
        return scopes;
    }
}

/*
 * Singleton Guava ordering that ranks objects by comparing their toString() strings, so the number
 * 10 sorts before 9.
 */
package app.kad.sdk;

import com.google.common.collect.Ordering;

import java.io.Serializable;

public final class UsingToStringOrdering extends Ordering implements Serializable
{
    static final UsingToStringOrdering INSTANCE;
    private static final long serialVersionUID = 0L;
    
    private UsingToStringOrdering() {
    }
    
    /**
     * Deserialization returns the shared INSTANCE instead of a new copy.
     */
    private Object readResolve() {
        return UsingToStringOrdering.INSTANCE;
    }
    
    @Override
    public int compare(final Object left, final Object right) {
        // A null argument throws NullPointerException at its toString call.
        return left.toString().compareTo(right.toString());
    }
    
    @Override
    public String toString() {
        return "Ordering.usingToString()";
    }
    
    static {
        INSTANCE = new UsingToStringOrdering();
    }
}

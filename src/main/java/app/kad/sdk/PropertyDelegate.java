/*
 * Callable Kotlin property type that returns its delegate for a receiver and has a callable
 * getter.
 */
package app.kad.sdk;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.KProperty;

public interface PropertyDelegate extends KProperty, Function1 {
    PropertyDelegate.Getter getGetter();
    
    Object getDelegate(final Object receiver);
    
    public interface Getter extends KProperty.Getter, Function1 {
    }
}

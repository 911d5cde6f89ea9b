package app.kad.sdk;

/**
 * Marker for a property reached by reflection; its Getter marks the property's read accessor.
 */
public interface ReflectProperty {
    interface Getter {
    }
}

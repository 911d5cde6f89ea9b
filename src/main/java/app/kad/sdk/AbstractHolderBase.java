/*
 * Empty abstract base class that declares no fields, constructors or methods.
 */
package app.kad.sdk;

public abstract class AbstractHolderBase {
}

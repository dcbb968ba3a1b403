/*
 * Empty base class with no fields or methods.
 */
package storage.base;

public class StorageBase {
}

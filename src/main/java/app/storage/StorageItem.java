package app.storage;

/**
 * Base of the entries of the storage list.
 */
public abstract class StorageItem {
}

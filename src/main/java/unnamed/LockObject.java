package unnamed;

/** Monitor de cada PersistentQueue. */
class LockObject {
}

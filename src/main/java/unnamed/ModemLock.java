package unnamed;

/** Monitor compartido por todos los GsmModem (GsmModem.LOCK). */
class ModemLock {
}

package co.kr.veldazo.sled;

/** Base of the sled readers; the API they serve is ISerialManager. */
public abstract class AbstractReader {
}

package co.kr.veldazo.sled;

/** Holder for the last tag reported; the protocol keeps one, nothing reads it. */
class TagInfo {
}

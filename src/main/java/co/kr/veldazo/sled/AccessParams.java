package co.kr.veldazo.sled;

/** Holder for the tag access in progress; the protocol keeps one, nothing reads it. */
class AccessParams {
}

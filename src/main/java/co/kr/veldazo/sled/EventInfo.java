package co.kr.veldazo.sled;

/** Holder for the last sled event on the R2000 path; the protocol keeps one, nothing reads it. */
class EventInfo {
}

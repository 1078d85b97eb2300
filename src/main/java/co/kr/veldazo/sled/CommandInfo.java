package co.kr.veldazo.sled;

/** Holder for the command in progress on the R2000 path; the protocol keeps one, nothing reads it. */
class CommandInfo {
}

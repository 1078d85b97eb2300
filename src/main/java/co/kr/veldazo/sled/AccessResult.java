package co.kr.veldazo.sled;

/**
 * Outcome of the tag access command in progress: tags seen, successful accesses, the module's and
 * the tag's error codes, the data read, and the retries made.
 */
class AccessResult {
    private static int tagCount, successCount, errorFlag, macError, tagError, retries;
    private static String data;

    static void reset() {
        tagCount = successCount = errorFlag = macError = tagError = retries = 0;
        data = null;
    }

    static void clear() {
        reset();
    }

    static void onTagRead() { tagCount++; }
    static int getTagCount() { return tagCount; }
    static void onAccessSuccess() { successCount++; }
    static int getSuccessCount() { return successCount; }
    static void setErrorFlag(int flag) { errorFlag = flag; }
    static int getErrorCount() { return errorFlag; }
    static void setMacError(int error) { macError = error; }
    static int getErrorCode() { return macError; }
    static void setTagError(int error) { tagError = error; }
    static int getTagError() { return tagError; }
    static void setData(String d) { data = d; }
    static String getData() { return data; }

    /** Nothing answered the access: no success, no error. */
    static boolean needsRetry() {
        return successCount == 0 && errorFlag == 0 && tagError == 0;
    }

    /** Counts one more retry when asked to, and tells whether the limit is used up. */
    static boolean isRetryLimitReached(int limit, boolean count) {
        if (count)
            retries++;
        return retries > limit;
    }
}

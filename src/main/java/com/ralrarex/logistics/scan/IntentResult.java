package com.ralrarex.logistics.scan;

/**
 * What a scanner app returned: the scanned text.
 */
public final class IntentResult {

    private final String mContents;

    IntentResult(String contents) {
        mContents = contents;
    }

    public String getContents() {
        return mContents;
    }
}

package com.minenia.vivense;

import android.content.Context;

/**
 * Created by MainActivity when the live screen starts; the code gives it no other use.
 */
public class SopCert {
    /**
     * The context is accepted and not kept. Constructing this has no effect.
     */
    public SopCert(Context context) {
    }
}

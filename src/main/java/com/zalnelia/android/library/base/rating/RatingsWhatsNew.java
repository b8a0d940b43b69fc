/*
 * Its only method, askWhatsNew, has an empty body and does nothing.
 */
package com.zalnelia.android.library.base.rating;

@SuppressWarnings("unused")
public class RatingsWhatsNew {

    public static void askWhatsNew() {
    }

}

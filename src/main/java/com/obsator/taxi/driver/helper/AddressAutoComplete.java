package com.obsator.taxi.driver.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/** An address input; HomeActivity only declares a field of this type. */
public class AddressAutoComplete extends AutoCompleteTextView {

    /**
     * Only the layout constructor exists, so this view is made from XML.
     */
    public AddressAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

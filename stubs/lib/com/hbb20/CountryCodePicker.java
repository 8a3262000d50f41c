// Stand-in for CountryCodePicker (com.hbb20): the only served version (2.7.0) is built on androidx,
// which can't sit beside support 28. A TextView showing the selected country calling code; it is
// 61 unless the layout sets app:ccp_defaultPhoneCode. It keeps no country table, so a full number
// is split only at the selected code.
package com.hbb20;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

public class CountryCodePicker extends TextView {

    private String selectedCode = "61";
    private EditText carrierNumberEditText;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountryCodePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("ccp_defaultPhoneCode".equals(attrs.getAttributeName(i))) {
                    selectedCode = String.valueOf(attrs.getAttributeIntValue(i, 61));
                }
            }
        }
        setGravity(Gravity.CENTER_VERTICAL);
        setText(getSelectedCountryCodeWithPlus());
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + selectedCode;
    }

    public void registerCarrierNumberEditText(EditText editTextCarrierNumber) {
        carrierNumberEditText = editTextCarrierNumber;
    }

    /** The selected code followed by the registered field's number, without "+". */
    public String getFullNumber() {
        String number = carrierNumberEditText == null ? "" : carrierNumberEditText.getText().toString();
        return selectedCode + number.replaceAll("[^0-9]", "");
    }

    /**
     * Puts the number after the selected code into the registered field: "+61412345678" gives
     * "412345678". A number that doesn't start with "+" and the selected code goes in whole.
     */
    public void setFullNumber(String fullNumber) {
        String number = fullNumber == null ? "" : fullNumber.trim();
        if (number.startsWith(getSelectedCountryCodeWithPlus())) {
            number = number.substring(getSelectedCountryCodeWithPlus().length());
        }
        if (carrierNumberEditText != null) carrierNumberEditText.setText(number);
    }
}

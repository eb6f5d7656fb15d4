/*
 * A variant of EcgHelpActivity that only supplies a different help string through helpText.
 */
package com.yc.pedometer.ecg.cs;

import com.yc.gloryfit.R;
import com.yc.pedometer.ecg.EcgHelpActivity;

public class CsEcgHelpActivity extends EcgHelpActivity {

    @Override
    protected int helpText() {
        return R.string.cs_ecg_help_text;
    }
}

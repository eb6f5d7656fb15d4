/*
 * A variant of EcgReportActivity that only swaps the report string. The time and rate still fill
 * it.
 */
package com.yc.pedometer.ecg.cs;

import com.yc.gloryfit.R;
import com.yc.pedometer.ecg.EcgReportActivity;

public class CsEcgReportActivity extends EcgReportActivity {

    @Override
    protected int reportText() {
        return R.string.cs_ecg_report_text;
    }
}

/*
 * Click handler that shows a wait dialog on the fragment's subscribeOption and sends a risk
 * confirmation for the fragment's riskId, tagged with RuleConfirmFragment's class name.
 */
package unnamed;

import android.view.View;

import com.valnolor.cpb.transaction.stock.page.mode.ConfRiskRes;

class RiskConfirmClickListener implements View.OnClickListener {

    final RuleConfirmFragment fragment;

    RiskConfirmClickListener(RuleConfirmFragment ruleConfirmFragment) {
        this.fragment = ruleConfirmFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.subscribeOption.showWaitDialog("");
        ConfRiskRes.confRisk(fragment.riskId, fragment.subscribeOption, RuleConfirmFragment.class.getName());
    }

}

package unnamed;

import android.view.View;

import com.valnolor.cpb.transaction.stock.page.mode.ConfRiskRes;

class RiskConfirmClickListener implements View.OnClickListener {

    final RuleConfirmFragment token;

    RiskConfirmClickListener(RuleConfirmFragment ruleConfirmFragment) {
        this.token = ruleConfirmFragment;
    }

    @Override
    public void onClick(View v) {
        // Shows the wait dialog, then sends the risk confirmation for the fragment's riskId.
        token.subscribeOption.showWaitDialog("");
        ConfRiskRes.confRisk(token.riskId, token.subscribeOption, RuleConfirmFragment.class.getName());
    }

}
